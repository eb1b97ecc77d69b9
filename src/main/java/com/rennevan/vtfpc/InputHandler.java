/*
 * Global press state shared by GamepadHandler and KeyboardHandler, held as public static booleans
 * that all start false. Both handlers read and write the same fields, so a press recorded by one
 * is already marked as held when the other runs.
 */
package com.rennevan.vtfpc;

// Held-state flags: true while the matching key or button is down,
// used to detect press and release edges.

public class InputHandler {

    public static boolean STATE_A = false;
    public static boolean STATE_B = false;
    public static boolean STATE_P = false;
    public static boolean STATE_M = false;
    public static boolean STATE_F = false;
    public static boolean STATE_R = false;
    public static boolean STATE_G = false;
    public static boolean STATE_X = false;
    public static boolean STATE_D = false;

    /**
     * One flag per arrow key; the handlers pair each with the matching direction button.
     */
    public static boolean STATE_DPAD_UP = false;
    public static boolean STATE_DPAD_DOWN = false;
    public static boolean STATE_DPAD_RIGHT = false;
    public static boolean STATE_DPAD_LEFT = false;

    /**
     * Digit flags are set by top-row digits in GamepadHandler and by numpad digits in
     * KeyboardHandler, so either key moves the same flag.
     */
    public static boolean STATE_1 = false;
    public static boolean STATE_2 = false;
    public static boolean STATE_3 = false;
    public static boolean STATE_4 = false;
    public static boolean STATE_5 = false;
    public static boolean STATE_6 = false;
    public static boolean STATE_7 = false;
    public static boolean STATE_8 = false;
    public static boolean STATE_9 = false;

    public static boolean ESC_FOR_B = false;

    /**
     * Flags for special and function keys, kept here alongside the movement and action flags as
     * public statics.
     */
    public static boolean STATE_ESCAPE    = false;
    public static boolean STATE_BACKSPACE = false;
    public static boolean STATE_ENTER     = false;
    public static boolean STATE_TAB       = false;
    public static boolean STATE_ESC        = false;
    public static boolean STATE_F1        = false;
    public static boolean STATE_F2        = false;

    public static boolean STATE_F5     = false;
    public static boolean STATE_F6     = false;
    public static boolean STATE_F7     = false;
    public static boolean STATE_F8     = false;
    public static boolean STATE_F9     = false;
    public static boolean STATE_F10     = false;
    public static boolean STATE_F11     = false;
    public static boolean STATE_F12     = false;

}
