/*
 * Subclasses FileProvider without adding anything, so it behaves exactly as FileProvider.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
