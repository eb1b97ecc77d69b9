package com.rennevan.vtfpc;

/**
 * An integer rectangle given by its four edges; right and bottom lie just past the last pixel.
 */
public class Rect {
	public int left, top, right, bottom;

	public Rect() {
	}

	public Rect(int left, int top, int right, int bottom) {
		set(left, top, right, bottom);
	}

	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
