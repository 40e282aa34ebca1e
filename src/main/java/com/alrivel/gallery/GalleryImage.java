/*
 * Holds one image's file path and its selection flag.
 */
package com.alrivel.gallery;

public class GalleryImage {

	public String path;
	public boolean selected = false;

}
