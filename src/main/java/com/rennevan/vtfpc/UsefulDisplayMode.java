/*
 * Holds a width and height with a name built as width "x" height, so 1280 and 720 give "1280x720".
 */
package com.rennevan.vtfpc;

public class UsefulDisplayMode  {
    public int mWidth;
    public int mHeight;
    public String mModeName;

    public UsefulDisplayMode(final int w, final int h) {
        mWidth = w;
        mHeight = h;
        mModeName = Integer.toString(w)+"x"+Integer.toString(h);
    }
    
}
