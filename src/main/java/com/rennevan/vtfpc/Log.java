/*
 * Logs to standard output by printing the tag and the message joined with no separator.
 */
package com.rennevan.vtfpc;

public class Log {
	public static void i(String head, String msg) {
		System.out.println(head + msg);
	}
}
