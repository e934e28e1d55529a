/*
 * Three directory kinds; CAMERA is passed to createTempFile for captured photos.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame;

public enum DirType {
    TEXT, CAMERA, GALLERY
}
