/*
 * Pairs a display label with the Slick keycode polled for it.
 */
package com.rennevan.vtfpc;

public class Key {
    public String mText;
    public int    mKeycode;
    
    
    public Key( String text, int keycode) {
        mText = text;
        mKeycode = keycode;
    }

}
