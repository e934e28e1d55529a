/*
 * Callback carrying the saved text image's path, which may be null.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.listeners;

/**
 * Told by TextDialog where the image of the typed text was saved.
 */
public interface TextDoneListener {

    void onTextDone(String path);
}
