/*
 * Builds and checks text codes that pass a world, floor and timestamp between a defeated player
 * and a helper, plus file-copy and string-scrambling helpers. Each code is a 32-character
 * lowercase MD5 hex of the world, floor and timestamp wrapped in HASH_PREFIX and HASH_SUFFIX,
 * followed by a 22-hex-digit tail holding the same fields. The defeated side calls
 * buildRequestCode, the helper calls verifyRequestCode (filling sHERO_REQUEST) and then
 * buildRescueCode, and the defeated side finally calls acceptRescueCode, which compares against
 * what buildRequestCode stored. All state lives in static fields shared by every method, so this
 * call order decides what each check sees.
 */
package com.rennevan.vtfpc;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Rescue
{
	/** Paths to the savedata **/
	public static String sSaveFilePath;
	public static String sFallenFilePath;
	public static String sRescueFilePath;
	
	/**
	 * Written only when verifyRequestCode or verifyRescueCode succeeds; both hold the plain world
	 * and floor, with any XOR mask already removed.
	 */
	public static int sRescueWorld = 0;
	public static int sRescueFloor = 0;
	
	/**
	 * Written by buildRequestCode and read by acceptRescueCode; its mHashCode is set only when the
	 * request was built with pastetoclip false.
	 */
	public static RescueCode sDEFEAT_REQUEST = new RescueCode(); 
	/**
	 * Written only by a successful verifyRescueCode.
	 */
	public static RescueCode sDEFEAT_RESCUE  = new RescueCode(); 
	/**
	 * Written by a successful verifyRequestCode and read by buildRescueCode, so a request must be
	 * verified before a rescue code is built.
	 */
	public static RescueCode sHERO_REQUEST   = new RescueCode(); 
	/**
	 * Written only by buildRescueCode, copying from sHERO_REQUEST.
	 */
	public static RescueCode sHERO_RESCUE    = new RescueCode(); 
	
	
	/**
	 * Every hash is taken over prefix + code + suffix, so builders and verifiers must keep these
	 * two strings identical or every code stops matching.
	 */
	private final static String HASH_PREFIX =  "fushigi";
	private final static String HASH_SUFFIX = "danjon";
	
	/**
	 * Must run before copySaveToFallen, whose File constructors need non-null paths.
	 */
	public static void setFilePaths(String save, String fallen, String rescue)
	{
		sSaveFilePath = save;
		sFallenFilePath = fallen;
		sRescueFilePath = rescue;
	}
	
	/** Copy the save file over the fallen file **/
	public static void copySaveToFallen()
	{
		// IOExceptions are printed here and not rethrown, so the caller cannot tell whether the
		// copy happened.
		File savefile = new File(sSaveFilePath);
		File fallenfile = new File(sFallenFilePath);
		try
		{
			copyFile(savefile, fallenfile);
		}
		
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/** Copy an entire file                               **/
	public static void copyFile(File sourceFile, File destFile) throws IOException 
	{
		// createNewFile is only a convenience, because the FileOutputStream below would create the
		// file anyway.
		if(!destFile.exists()) 
		{
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(sourceFile).getChannel();
			// FileOutputStream truncates an existing destination, so its old contents are
			// replaced, not merged.
			destination = new FileOutputStream(destFile).getChannel();
			// A single transferFrom call of source.size() bytes, starting at destination offset 0.
			destination.transferFrom(source, 0, source.size());
		} 
		finally 
		{
			// Both channels are closed in finally so that open file handles are released even when
			// the transfer throws.
			if(source != null) 
			{
				source.close();
			}
		if(destination != null) 
		{
			destination.close();
		} 
    }
}
	
	
	/** Returns true if the given string is a valid Request Code                             **/
	/** NOT TO BE CONFUSED WITH RESCUE CODE !!!!!                                           **/
	public static boolean verifyRequestCode(String codestuff)
	{
		// Splits a request code into hash and tail, rebuilds the hashed text from the tail and
		// compares. On success it fills sHERO_REQUEST and sRescueWorld/sRescueFloor; on failure
		// nothing is written.
		System.out.println("*************  VERIFYING DEFEATED RESCUE REQUEST CODE **********");
		boolean verified = false;
		String code = codestuff.trim(); // remove the surrounding whitespace
		int codelen = code.length();

		// Needs the 22-character tail plus at least two hash characters; a hash shorter than 32
		// characters cannot equal the MD5 text and fails later.
		if(codelen<24) return false;
		// The tail is always the last 22 characters, so everything before it counts as the hash.
		String v = code.substring(codelen-22, codelen);
		String Token = code.substring(0, codelen-22);
		
		System.out.println("VERIFYING REQUEST CODE");
		System.out.println("TOKEN=" + Token);
		System.out.println("v=" + v);
		
		int world;
		int floor;
		int year;
		int month;
		int day;
		int hour;
		int min;
		int sec;
		int millisec;

		// verify all the parts are parsible
		try 
		{
			// Fixed offsets mirror the tail written by buildRequestCode: 2+2+4+2+2+2+2+2+4 hex
			// digits. A non-hex digit lands in the catch and returns false.
			world    = Integer.parseInt(v.substring(0,2), 16);
			floor    = Integer.parseInt(v.substring(2,4), 16);
			year     = Integer.parseInt(v.substring(4,8), 16);
			month    = Integer.parseInt(v.substring(8,10), 16);
			day      = Integer.parseInt(v.substring(10,12), 16);
			hour     = Integer.parseInt(v.substring(12,14), 16);
			min      = Integer.parseInt(v.substring(14,16), 16);
			sec      = Integer.parseInt(v.substring(16,18), 16);
			millisec = Integer.parseInt(v.substring(18,22), 16);
		} 
		catch (NumberFormatException e) 
		{
			return false;
		}
		
		System.out.println("Year=" + year + " Month="+month+ " Day=" + day + " hour=" + hour + " min=" + min + " sec=" + sec + " msec=" + millisec);
		// rebuild the timestamp and verify it
		String timestamp = String.format("%04d", year)+ "-";
		timestamp = timestamp + String.format("%02d", month) + "-";
		timestamp = timestamp + String.format("%02d", day) + " ";
		timestamp = timestamp + String.format("%02d", hour) + ":";
		timestamp = timestamp + String.format("%02d", min) + ":";
		timestamp = timestamp + String.format("%02d", sec) + ".";
		timestamp = timestamp + String.format("%d", millisec);
		System.out.println("OR |" + timestamp + "|");	
		// World and floor go into the hash as two lowercase hex digits each, for example world 3
		// and floor 12 give "030c".
		String newcode = String.format("%02x", world) + String.format("%02x", floor);
		newcode += timestamp;
		String CheckToken = getMd5Hash(HASH_PREFIX +  newcode + HASH_SUFFIX);
		System.out.println("REQUEST HASH = |" + CheckToken + "|");
		// Exact comparison against lowercase hex, so a code whose hash was uppercased does not
		// verify.
		if (CheckToken.equals(Token)==true)
		{
			verified = true;
			System.out.println("CODE VERIFIED!");
			sRescueWorld = world;
			sRescueFloor = floor;
			sHERO_REQUEST.mTimestamp = timestamp;
			sHERO_REQUEST.mWorld = world;
			sHERO_REQUEST.mFloor = floor;
			sHERO_REQUEST.mYear  = year;
			sHERO_REQUEST.mMonth = month;
			sHERO_REQUEST.mDay = day;
			sHERO_REQUEST.mHour = hour;
			sHERO_REQUEST.mMin = min;
			sHERO_REQUEST.mSec = sec;
			sHERO_REQUEST.mMillisec = millisec;
			
		}
		else
		{
			System.out.println("CODE NOT VERIFIED...");
		}
		return verified;
		
	}
	
	/** Returns true if the given string is a valid Rescue Code (its hash matches its contents). **/
	public static boolean verifyRescueCode(String codestuff)
	{
		// Same layout as a request code, but the tail's timestamp fields carry an XOR mask, and
		// world and floor are hashed in their masked form. On success it fills sDEFEAT_RESCUE and
		// sRescueWorld/sRescueFloor.
		System.out.println("*************  VERIFYING RESCUE CODE **********");
		boolean verified = false;
		String code = codestuff.trim(); // remove the surrounding whitespace
		int codelen = code.length();

		if(codelen<24) return false;
		String v = code.substring(codelen-22, codelen);
		String Token = code.substring(0, codelen-22);
		
		System.out.println("VERIFYING RESCUE CODE");
		System.out.println("TOKEN=" + Token);
		System.out.println("v=" + v);
		
		int world;
		int floor;
		int year;
		int month;
		int day;
		int hour;
		int min;
		int sec;
		int millisec;

		// verify all the parts are parsible
		try 
		{
			// World and floor are kept as written here because buildRescueCode hashed their masked
			// bytes; the mask comes off only after the hash matches.
			world    = Integer.parseInt(v.substring(0,2), 16);
			floor    = Integer.parseInt(v.substring(2,4), 16);
			// XORing with the mask and then taking the low bits restores the field. Milliseconds
			// 45 were written as "aa87"; 0xAA87 ^ 0xAAAAAAAA is 0xAAAA002D, and & 0xFFFF gives 45.
			year     = Integer.parseInt(v.substring(4,8), 16) ^ 0xAAAAAAAA;
			month    = Integer.parseInt(v.substring(8,10), 16) ^ 0xAAAAAAAA;
			day      = Integer.parseInt(v.substring(10,12), 16) ^ 0xAAAAAAAA;
			hour     = Integer.parseInt(v.substring(12,14), 16) ^ 0xAAAAAAAA;
			min      = Integer.parseInt(v.substring(14,16), 16) ^ 0xAAAAAAAA;
			sec      = Integer.parseInt(v.substring(16,18), 16) ^ 0xAAAAAAAA;
			millisec = Integer.parseInt(v.substring(18,22), 16) ^ 0xAAAAAAAA;
		} 
		catch (NumberFormatException e) 
		{
			return false;
		}
		
		System.out.println("Year=" + year + " Month="+month+ " Day=" + day + " hour=" + hour + " min=" + min + " sec=" + sec + " msec=" + millisec);
		// rebuild the timestamp and verify it
		String timestamp = String.format("%04d", year & 0xFFFF)+ "-";
		timestamp = timestamp + String.format("%02d", month & 0xFF) + "-";
		timestamp = timestamp + String.format("%02d", day & 0xFF) + " ";
		timestamp = timestamp + String.format("%02d", hour & 0xFF) + ":";
		timestamp = timestamp + String.format("%02d", min & 0xFF) + ":";
		timestamp = timestamp + String.format("%02d", sec & 0xFF) + ".";
		timestamp = timestamp + String.format("%d", millisec & 0xFFFF);
		System.out.println("OR |" + timestamp + "|");	
		// World 3 was written as 3 ^ 0xAA = 0xA9, so "a9" is hashed here, matching the hash
		// buildRescueCode made.
		String newcode = String.format("%02x", world & 0xFF) + String.format("%02x", floor & 0xFF);
		newcode += timestamp;
		String CheckToken = getMd5Hash(HASH_PREFIX +  newcode + HASH_SUFFIX);
		System.out.println("REQUEST HASH = |" + CheckToken + "|");
		if (CheckToken.equals(Token)==true)
		{
			verified = true;
			System.out.println("CODE VERIFIED!");
			// Removes the mask: (0xA9 ^ 0xAAAAAAAA) & 0xFF gives 3 again.
			sRescueWorld = (world ^ 0xAAAAAAAA) & 0xFF;
			sRescueFloor = (floor ^ 0xAAAAAAAA) & 0xFF;
			sDEFEAT_RESCUE.mTimestamp = timestamp;
			sDEFEAT_RESCUE.mWorld     = (world ^ 0xAAAAAAAA) & 0xFF;
			sDEFEAT_RESCUE.mFloor     = (floor ^ 0xAAAAAAAA) & 0xFF;
			// These fields keep the full XOR result, including the mask's upper bits; only
			// mTimestamp holds the masked-down values.
			sDEFEAT_RESCUE.mYear      = year;
			sDEFEAT_RESCUE.mMonth     = month;
			sDEFEAT_RESCUE.mDay       = day;
			sDEFEAT_RESCUE.mHour      = hour;
			sDEFEAT_RESCUE.mMin       = min;
			sDEFEAT_RESCUE.mSec       = sec;
			sDEFEAT_RESCUE.mMillisec  = millisec;
			
		}
		else
		{
			System.out.println("CODE NOT VERIFIED...");
		}
		return verified;
		
	}
	
	/** Returns true if the given Rescue Code matches the current defeat request.
	 *  We also support an Easter Egg code.
	 **/
	public static boolean acceptRescueCode(int cworld, int cfloor, String ctimestamp, String codestuff)
	{
		// Accepts a rescue code only if it verifies as a rescue code and also reproduces the hash
		// and every field that buildRequestCode stored in sDEFEAT_REQUEST for the current defeat.
		System.out.println("*************  ACCEPTING RESCUE CODE **********");
		boolean verified = false;
		String code = codestuff.trim(); // remove the surrounding whitespace
		// The comparison uses the untrimmed argument and returns true before any other check or
		// state change.
		if(codestuff.equals("dnalraFoTegayoV"))
		{
			System.out.println("EASTER EGG CODE!");
			return true;
		}
		
		int codelen = code.length();
		if(codelen<24) return false;

		// Besides checking the rescue hash, this call overwrites sDEFEAT_RESCUE and
		// sRescueWorld/sRescueFloor.
		if(verifyRescueCode(codestuff)==false) return false;
		
		String v = code.substring(codelen-22, codelen);
		String Token = code.substring(0, codelen-22);
		
		System.out.println("VERIFYING RESCUE CODE");
		System.out.println("TOKEN=" + Token);
		System.out.println("v=" + v);
		
		int world;
		int floor;
		int year;
		int month;
		int day;
		int hour;
		int min;
		int sec;
		int millisec;

		// verify all the parts are parsible
		try 
		{
			// Unlike verifyRescueCode, world and floor are unmasked too, so each field here is
			// back to the value the defeated player sent.
			world    = (Integer.parseInt(v.substring(0,2), 16) ^ 0xAAAAAAAA) & 0xFF;
			floor    = (Integer.parseInt(v.substring(2,4), 16) ^ 0xAAAAAAAA) & 0xFF;
			year     = (Integer.parseInt(v.substring(4,8), 16) ^ 0xAAAAAAAA) & 0xFFFF;
			month    = (Integer.parseInt(v.substring(8,10), 16) ^ 0xAAAAAAAA) & 0xFF;
			day      = (Integer.parseInt(v.substring(10,12), 16) ^ 0xAAAAAAAA) & 0xFF;
			hour     = (Integer.parseInt(v.substring(12,14), 16) ^ 0xAAAAAAAA) & 0xFF;
			min      = (Integer.parseInt(v.substring(14,16), 16) ^ 0xAAAAAAAA) & 0xFF;
			sec      = (Integer.parseInt(v.substring(16,18), 16) ^ 0xAAAAAAAA) & 0xFF;
			millisec = (Integer.parseInt(v.substring(18,22), 16) ^ 0xAAAAAAAA) & 0xFFFF;
		} 
		catch (NumberFormatException e) 
		{
			return false;
		}
		
		System.out.println("World=" + world + " Floor=" + floor + " Year=" + year + " Month="+month+ " Day=" + day + " hour=" + hour + " min=" + min + " sec=" + sec + " msec=" + millisec);
		// rebuild the timestamp and verify it
		String timestamp = String.format("%04d", year & 0xFFFF)+ "-";
		timestamp = timestamp + String.format("%02d", month & 0xFF) + "-";
		timestamp = timestamp + String.format("%02d", day & 0xFF) + " ";
		timestamp = timestamp + String.format("%02d", hour & 0xFF) + ":";
		timestamp = timestamp + String.format("%02d", min & 0xFF) + ":";
		timestamp = timestamp + String.format("%02d", sec & 0xFF) + ".";
		timestamp = timestamp + String.format("%d", millisec & 0xFFFF);
		System.out.println("OR |" + timestamp + "|");	
		// Built from the unmasked world and floor, this equals the hash of the original request,
		// not the token inside the rescue code; world 3 is hashed as "03", not "a9".
		String newcode = String.format("%02x", world & 0xFF) + String.format("%02x", floor & 0xFF);
		newcode += timestamp;
		String CheckToken = getMd5Hash(HASH_PREFIX +  newcode + HASH_SUFFIX);
		System.out.println("REQUEST HASH = |" + CheckToken + "|");

		System.out.println("----------- HOW DO THEY MATCH UP?? ------------");
		System.out.println("world " + sDEFEAT_REQUEST.mWorld +  "," + world);
		System.out.println("floor " + sDEFEAT_REQUEST.mFloor + "," + floor);
		System.out.println("timestamp " + sDEFEAT_REQUEST.mTimestamp +  "," + timestamp);
		System.out.println("year " + sDEFEAT_REQUEST.mYear +  "," + year);
		System.out.println("month " + sDEFEAT_REQUEST.mMonth +  "," + month);
		System.out.println("day " + sDEFEAT_REQUEST.mDay +  "," + day);
		System.out.println("hour " + sDEFEAT_REQUEST.mHour +  "," + hour);
		System.out.println("min " + sDEFEAT_REQUEST.mMin +  "," + min);
		System.out.println("sec " + sDEFEAT_REQUEST.mSec +  "," + sec);
		System.out.println("msec " + sDEFEAT_REQUEST.mMillisec +  "," + millisec);
		

		
		// mHashCode exists only if buildRequestCode ran with pastetoclip false; otherwise it is
		// null, equals returns false, and the code is refused.
		if (CheckToken.equals(sDEFEAT_REQUEST.mHashCode)==true)
		{
			System.out.println("CODE VERIFIED!");
			System.out.println("----------- NOW MATCHING TO CURRENT DEFEAT ------------");
			// Every field must match the stored request, so a valid rescue code for a different
			// defeat is still refused.
			if((sDEFEAT_REQUEST.mWorld == world) &&
			   (sDEFEAT_REQUEST.mFloor == floor) &&
			   (sDEFEAT_REQUEST.mTimestamp.equals(timestamp)) &&
			   (sDEFEAT_REQUEST.mYear == year) &&
			   (sDEFEAT_REQUEST.mMonth == month) &&
			   (sDEFEAT_REQUEST.mDay == day) &&
			   (sDEFEAT_REQUEST.mHour == hour) &&
			   (sDEFEAT_REQUEST.mMin == min) &&
			   (sDEFEAT_REQUEST.mSec == sec) &&
			   (sDEFEAT_REQUEST.mMillisec == millisec)
			   )
			{
				verified = true;
				System.out.println("----------- RESCUE CODE MATCHES CURRENT DEFEAT !!! ------------");
				Hardware.CrowComment("Rescue Completed, Now Go Forth!");
				
			}
			else
			{
				System.out.println("----------- RESCUE CODE ****DOESN'T MATCH**** CURRENT DEFEAT !!! ------------");
			}
		}
		else
		{
			System.out.println("CODE NOT VERIFIED...");
		}
		return verified;
				
	}
	
	/** Use this to build a REQUEST CODE for the given world/floor/timestamp,
	 *  either pasting it to the clipboard or keeping its hash internally.
	 **/
	public static String buildRequestCode(int world, int floor, String timestamp, boolean pastetoclip)
	{
		// Fills sDEFEAT_REQUEST, builds hash + tail, then either copies the full code to the
		// clipboard or keeps the hash for acceptRescueCode. The timestamp must be laid out as
		// year-month-day hour:min:sec.millis.
		System.out.println("*************  BUILDING DEFEATED RESCUE REQUEST **********");

		sDEFEAT_REQUEST.mTimestamp = timestamp;
		sDEFEAT_REQUEST.mWorld = world;
		sDEFEAT_REQUEST.mFloor = floor;
		// This hashed text, not the full code, is what the method returns.
		String code = String.format("%02x", world) + String.format("%02x", floor);
		code += timestamp;
		System.out.println("REQUEST CODE = |" + code + "|");
		String Token = getMd5Hash(HASH_PREFIX +  code + HASH_SUFFIX);
		System.out.println("REQUEST HASH = |" + Token + "|");
		System.out.println("Timestamp      is |" + timestamp + "|");
		
		// The bfot13/unbfot13 round trip is only printed; neither result is used.
		String o1 = bfot13(timestamp);
		
		System.out.println("Bot13          is |" + o1 + "|");
		String o2 = unbfot13(o1);
		System.out.println("Bot13(Bot13()) is |" + o2 + "|");
		
		// Splits on '-', '-', ' ', ':', ':' and '.' in that order. A missing separator makes
		// indexOf return -1 and substring throw; a non-numeric part makes parseInt throw. Neither
		// is caught.
		int s = 0;
		int e = timestamp.indexOf("-", s);
		int year = Integer.parseInt(timestamp.substring(s,e));
		s = e + 1;
		e = timestamp.indexOf("-", s);
		int month = Integer.parseInt(timestamp.substring(s,e));
		s = e + 1;
		e = timestamp.indexOf(" ", s);
		int day = Integer.parseInt(timestamp.substring(s,e));
		s = e + 1;
		e = timestamp.indexOf(":", s);
		int hour = Integer.parseInt(timestamp.substring(s,e));
		s = e + 1;
		e = timestamp.indexOf(":", s);
		int min = Integer.parseInt(timestamp.substring(s,e));
		s = e + 1;
		e = timestamp.indexOf(".", s);
		int sec = Integer.parseInt(timestamp.substring(s,e));
		s = e + 1;
		int millisec = Integer.parseInt(timestamp.substring(s,timestamp.length()));
		
		System.out.println("Year=" + year + " Month="+month+ " Day=" + day + " hour=" + hour + " min=" + min + " sec=" + sec + " msec=" + millisec);
		
		// The tail is 22 hex digits for values up to 255, or up to 65535 for year and
		// milliseconds. Larger values widen it and shift the fixed offsets the verifiers read.
		String shorter = String.format("%02x", world);
		shorter = shorter + String.format("%02x", floor);
		shorter = shorter + String.format("%04x", year);
		shorter = shorter + String.format("%02x", month);
		shorter = shorter + String.format("%02x", day);
		shorter = shorter + String.format("%02x", hour);
		shorter = shorter + String.format("%02x", min);
		shorter = shorter + String.format("%02x", sec);
		shorter = shorter + String.format("%04x", millisec);
		System.out.println("SHORTER : " + shorter);
		
		// Full code = 32 hash characters + 22 tail characters.
		String FullCode = Token + shorter;
		System.out.println("FULL : " + FullCode);
		
		if(pastetoclip)
		{
			// put in clippy board
			StringSelection stringSelection = new StringSelection (FullCode);
			Clipboard clpbrd = Toolkit.getDefaultToolkit ().getSystemClipboard ();
			clpbrd.setContents (stringSelection, null);
			Hardware.CrowComment("Request Code Copied to Clipboard!");
		}
		else
		{
			/** Save the internal hash values for checking */
			System.out.println("SAVING INTERNAL HASH CODE : " + Token);
			// Only this branch keeps the hash, so acceptRescueCode can succeed only after a build
			// with pastetoclip false.
			sDEFEAT_REQUEST.mHashCode = Token;
		}
		
		/** Verify the code here as a self-test **/
		verifyRequestCode(FullCode);
		
		// The self-test call just before this also writes sHERO_REQUEST and
		// sRescueWorld/sRescueFloor on this machine when it passes. The parsed fields are stored
		// only after it.
		sDEFEAT_REQUEST.mYear = year;
		sDEFEAT_REQUEST.mMonth = month;
		sDEFEAT_REQUEST.mDay = day;
		sDEFEAT_REQUEST.mHour = hour;
		sDEFEAT_REQUEST.mMin = min;
		sDEFEAT_REQUEST.mSec = sec;
		sDEFEAT_REQUEST.mMillisec = millisec;
		
		// Returns the unhashed world/floor/timestamp text; the full code exists only on the
		// clipboard and in the console.
		return code;
	}
	
	/** Use this to build and paste to clipboard a RESCUE CODE
	 * 	for the last verified request
	 **/
	public static String buildRescueCode()
	{
		// Turns the request last verified into sHERO_REQUEST into a rescue code and copies it to
		// the clipboard. If no request has been verified, the timestamp is null and the scrambling
		// call below throws.
		System.out.println("*************  BUILDING SUCCESSFUL RESCUE CODE **********");

		sHERO_RESCUE.mTimestamp = sHERO_REQUEST.mTimestamp;
		sHERO_RESCUE.mWorld     = sHERO_REQUEST.mWorld;
		sHERO_RESCUE.mFloor     = sHERO_REQUEST.mFloor;
		
		// World and floor are masked before hashing, so the rescue hash differs from the request
		// hash for the same fields.
		int world   = (sHERO_REQUEST.mWorld ^ 0xAAAAAAAA);
		int floor   = (sHERO_REQUEST.mFloor ^ 0xAAAAAAAA);
		String timestamp    = sHERO_REQUEST.mTimestamp;
		String code = String.format("%02x", world & 0xFF) + String.format("%02x", floor & 0xFF);
		code += timestamp;
		System.out.println("REQUEST CODE = |" + code + "|");
		String Token = getMd5Hash(HASH_PREFIX +  code + HASH_SUFFIX);
		System.out.println("REQUEST HASH = |" + Token + "|");
		System.out.println("Timestamp      is |" + timestamp + "|");
		
		String o1 = bfot13(timestamp);
		
		System.out.println("Bot13          is |" + o1 + "|");
		String o2 = unbfot13(o1);
		System.out.println("Bot13(Bot13()) is |" + o2 + "|");
		
		int s = 0;
		int e = timestamp.indexOf("-", s);
		// Each timestamp field is masked before it is written to the tail; verifyRescueCode
		// applies the same XOR again to restore it.
		int year = (Integer.parseInt(timestamp.substring(s,e)) ^ 0xAAAAAAAA);
		s = e + 1;
		e = timestamp.indexOf("-", s);
		int month = (Integer.parseInt(timestamp.substring(s,e)) ^ 0xAAAAAAAA);
		s = e + 1;
		e = timestamp.indexOf(" ", s);
		int day = (Integer.parseInt(timestamp.substring(s,e)) ^ 0xAAAAAAAA);
		s = e + 1;
		e = timestamp.indexOf(":", s);
		int hour = (Integer.parseInt(timestamp.substring(s,e)) ^ 0xAAAAAAAA);
		s = e + 1;
		e = timestamp.indexOf(":", s);
		int min = (Integer.parseInt(timestamp.substring(s,e)) ^ 0xAAAAAAAA);
		s = e + 1;
		e = timestamp.indexOf(".", s);
		int sec = (Integer.parseInt(timestamp.substring(s,e)) ^ 0xAAAAAAAA);
		s = e + 1;
		int millisec = (Integer.parseInt(timestamp.substring(s,timestamp.length())) ^ 0xAAAAAAAA);
		
		System.out.println("Year=" + year + " Month="+month+ " Day=" + day + " hour=" + hour + " min=" + min + " sec=" + sec + " msec=" + millisec);
		
		// The masks keep each field to its two or four hex digits, so the tail stays 22 characters
		// long.
		String shorter = String.format("%02x", world & 0xFF);
		shorter = shorter + String.format("%02x", floor & 0xFF);
		shorter = shorter + String.format("%04x", year & 0xFFFF);
		shorter = shorter + String.format("%02x", month & 0xFF);
		shorter = shorter + String.format("%02x", day & 0xFF);
		shorter = shorter + String.format("%02x", hour & 0xFF);
		shorter = shorter + String.format("%02x", min & 0xFF);
		shorter = shorter + String.format("%02x", sec & 0xFF);
		shorter = shorter + String.format("%04x", millisec & 0xFFFF);
		System.out.println("SHORTER : " + shorter);
		
		String FullCode = Token + shorter;
		System.out.println("FULL : " + FullCode);
		
		// put in clippy board
		StringSelection stringSelection = new StringSelection (FullCode);
		// The clipboard copy is unconditional here, unlike buildRequestCode.
		Clipboard clpbrd = Toolkit.getDefaultToolkit ().getSystemClipboard ();
		clpbrd.setContents (stringSelection, null);
		Hardware.CrowComment("Rescue Code Copied to Clipboard!");

		/** Verify the code here as a self-test **/
		verifyRescueCode(FullCode);
		
		// XORing with the same mask twice restores the parsed timestamp fields, so sHERO_RESCUE
		// holds plain values.
		sHERO_RESCUE.mYear = year ^ 0xAAAAAAAA;
		sHERO_RESCUE.mMonth = month ^ 0xAAAAAAAA;
		sHERO_RESCUE.mDay = day ^ 0xAAAAAAAA;
		sHERO_RESCUE.mHour = hour ^ 0xAAAAAAAA;
		sHERO_RESCUE.mMin = min ^ 0xAAAAAAAA;
		sHERO_RESCUE.mSec = sec ^ 0xAAAAAAAA;
		sHERO_RESCUE.mMillisec = millisec ^ 0xAAAAAAAA;
		
		// Returns the hashed text containing the masked world and floor, not the full code.
		return code;
	}
	
	/** Static file obfus, shift letters by rot13 **/
	public static String rot13(String text)
	{
		// Rotates ASCII letters by 13 and keeps case, leaving all other characters unchanged;
		// applying it twice restores the input, for example 'a' to 'n' and back.
		char[] obf = new char[text.length()];
		for(int i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			if (c >= 'a' && c <= 'm') c += 13;
	        else if (c >= 'A' && c <= 'M') c += 13;
	        else if (c >= 'n' && c <= 'z') c -= 13;
	        else if (c >= 'N' && c <= 'Z') c -= 13;
	        obf[i] = c;
		}
		return new String(obf);
	}
	
	/** Static file obfus, XOR every byte by aa **/
	public static String bot13(String text)
	{
		// Flips the low eight bits of each char; applying it twice restores the input.
		char[] obf = new char[text.length()];
		for(int i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			c ^= 0xAA;
			obf[i] = c;
		}
		return new String(obf);
	}
	
	/** Creates a 8-bit obfuscated string by:                               **/
	/** 1)XOR each byte by aa, 2) treating as nibbles and forming bytes 2x  **/
	public static String fot13(String text)
	{
		// Each char becomes two hex digits, low nibble first. 'A' (0x41) ^ 0xAA = 0xEB gives "be",
		// so the output is twice the input length.
		String obf = "";
		for(int i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			c ^= 0xAA;
			obf += Integer.toString(c & 0xf, 16);
			obf += Integer.toString((c & 0xf0)>>4, 16);
		}
		return new String(obf);
	}
	
	/** Creates a 8-bit obfuscated string by:                               **/
	/** 1)XOR each byte by aa, 2) treating as nibbles and forming bytes 2x  **/
	public static String bfot13(String text)
	{
		// Casting to byte keeps only the low eight bits, which are the only bits fot13 reads
		// anyway, so both give the same hex.
		String obf = "";
		for(int i=0; i<text.length(); i++)
		{
			byte c = (byte) text.charAt(i);
			c ^= 0xAA;
			obf += Integer.toString(c & 0xf, 16);
			obf += Integer.toString((c & 0xf0)>>4, 16);
		}
		return new String(obf);
	}
	
	/** Reverses a 8-bit obfuscated string by:                              **/
	/** 1)take 2 bytes 2) shift             **/
	public static String unfot13(String text)
	{
		// An odd length prints a message and returns empty. Each digit pair is rebuilt into the
		// byte and unmasked, but only its low nibble is written out as one hex digit, so "be"
		// gives "1". A non-hex digit throws NumberFormatException.
		String unobf = "";
		if((text.length()&1)==1)
		{
			System.out.println("FOTCODE is currupted...");
			return unobf;
		}
		
		for(int i=0; i<text.length(); i+=2)
		{
			String sl = text.substring(i, i+1);
			int nl = Integer.parseInt(sl, 16);
			String sh = text.substring(i+1, i+2);
			int nh = Integer.parseInt(sh, 16);
			unobf += Integer.toString((((nl | nh<<4)&0xFF)^0xAA)&0xF, 16);
		}
		return new String(unobf);
	}
	
	/** Reverses a 8-bit obfuscated string by:                              **/
	/** 1)take 2 bytes 2) shift             **/
	public static String unbfot13(String text)
	{
		// Same pairing as unfot13 but emits the whole unmasked byte as a char, so "be" gives "A".
		// This reverses bfot13 for characters below 256.
		String unobf = "";
		if((text.length()&1)==1)
		{
			System.out.println("FOTCODE is currupted...");
			return unobf;
		}
		
		for(int i=0; i<text.length(); i+=2)
		{
			String sl = text.substring(i, i+1);
			int nl = Integer.parseInt(sl, 16);
			String sh = text.substring(i+1, i+2);
			int nh = Integer.parseInt(sh, 16);
			unobf += (char) ((((nl | nh<<4)&0xFF)^0xAA)&0xFF);
		}
		return new String(unobf);
	}
	
	/**
	 * Returns lowercase hex of the MD5 digest of input.getBytes(), which uses the platform default
	 * charset. Verifiers compare this text exactly against the hash part of a code.
	 */
	public static String getMd5Hash(String input)
	{
		 try 
	     {
	            // Static getInstance method is called with hashing MD5
	            MessageDigest md = MessageDigest.getInstance("MD5");

	            // digest() method is called to calculate message digest
	            // of an input digest() return array of byte
	            byte[] messageDigest = md.digest(input.getBytes());

	            // Convert byte array into signum representation
	            BigInteger number = new BigInteger(1, messageDigest);

	            // Convert message digest into hex value
	            String md5 = number.toString(16);
	            // BigInteger drops leading zero digits, so padding keeps the result at 32
	            // characters and the code's hash/tail split intact.
	            while (md5.length() < 32)
	                md5 = "0" + md5;
	            return md5;
	     }
	     catch (NoSuchAlgorithmException e)
	     {
	         System.out.println("MD5 : " + e.getMessage());
	         // Returns null only when the runtime offers no MD5 digest.
	         return null;
	     }
	}
}
