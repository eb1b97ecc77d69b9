/*
 * Plain data holder for a rescue code: time fields, timestamp and hash strings, and a world and
 * floor number.
 */
package com.rennevan.vtfpc;

public class RescueCode {
	public int mYear;
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMin;
	public int mSec;
	public int mMillisec;
	public String mTimestamp;
	public String mHashCode;
	public int mWorld;
	public int mFloor;



}
