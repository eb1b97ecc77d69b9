/*
 * Holds one pad's button state as an int of bits, starting at zero.
 */
package com.rennevan.vtfpc;

public class Pad {
		public int ButtonBits=0;

}
