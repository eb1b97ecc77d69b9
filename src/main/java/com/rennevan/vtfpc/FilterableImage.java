package com.rennevan.vtfpc;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

/**
 * An image drawn with the filter it is built with (Image.FILTER_NEAREST keeps scaled pixels sharp).
 */
public class FilterableImage extends Image {

	public FilterableImage(String ref, int filter) throws SlickException {
		super(ref, false, filter);
	}

	public FilterableImage(int width, int height, int filter) throws SlickException {
		super(width, height, filter);
	}
}
