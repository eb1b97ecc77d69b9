package com.rennevan.vtfpc;

/**
 * The native library must be loaded before first is called.
 */
public class MyFirstWrapper {
    // native method to be wrapped
	
    public static native String first(String msg);
}
