/*
 * Runs the rescue exchange through GameThread.process_command: a time stamp goes in text buffer 1,
 * a request code is built onto the system clipboard, read back as the helper's input, answered
 * with a rescue code on the clipboard, and accepted back by the defeated player. Results show up
 * as the crow comment once Hardware.ProcessRequest has run, so each test first drains pending
 * requests and clears the comment.
 */
package com.rennevan.vtfpc;

import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rescue codes: a defeated player's request code, the helper's rescue code, and the engine
 * commands that pass them through the clipboard.
 */
public class RescueTest {

	private static final String STAMP = "2026-12-17 21:00:08.101";
	private static GameThread gt;

	@BeforeClass
	public static void openScreen() throws Exception {
		TestScreen.open();
		gt = new GameThread(".");
	}

	@Before
	public void clearComments() {
		Hardware.ProcessRequest();
		Hardware.CrowCommentStr = null;
	}

	private static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	private static void toClipboard(String code) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(code), null);
	}

	private static String crow() {
		Hardware.ProcessRequest();
		return Hardware.CrowCommentStr;
	}

	private static void stamp() {
		byte[] b = STAMP.getBytes();
		System.arraycopy(b, 0, GameThread.textbuffers[1], 0, b.length);
		// The second argument of process_command picks the text buffer, here 1 to match where the
		// stamp was copied.
		gt.process_command(TestScreen.pack(GameThread.PALIB_CMD_RESCUE_TIMESTAMP_TEXT, 0, 0, b.length), 1);
	}

	@Test
	public void requestAndRescueCodesTravelThroughTheClipboard() throws Exception {
		// the defeated player: world 3, floor 12
		stamp();
		gt.process_command(TestScreen.pack(GameThread.PALIB_CMD_MAKEREQUESTCODE, 1, 3, 12), 0);
		String request = clipboard();
		assertEquals(54, request.length());
		assertTrue(request.endsWith("030c07ea0c11150008" + "0065"));

		// the helper enters it
		Rescue.sRescueWorld = 0;
		gt.process_command(TestScreen.pack(GameThread.PALIB_CMD_GET_CODE_INPUT), 0);
		assertEquals("Code Verified!", crow());
		assertEquals(3, Rescue.sRescueWorld);
		assertEquals(12, Rescue.sRescueFloor);
		// The long code is shown cut down: its first 12 characters, three dots, then the last 12
		// from index 42, 27 characters in all.
		assertEquals(request.substring(0, 12) + "..." + request.substring(42), Hardware.InvTextLines[12]);

		gt.process_command(TestScreen.pack(GameThread.PALIB_CMD_MAKERESCUECODE), 0);
		String rescue = clipboard();
		assertNotEquals(request, rescue);
		assertTrue(Rescue.verifyRescueCode(rescue));

		// back with the defeated player, the rescue code matches the current defeat
		stamp();
		// The clipboard still holds the rescue code from MAKERESCUECODE, and the stamp is sent
		// again with the same world and floor.
		gt.process_command(TestScreen.pack(GameThread.PALIB_CMD_ACCEPTRESCUECODE, 1, 3, 12), 0);
		assertEquals("Rescue Completed, Now Go Forth!", crow());

		// but not another defeat
		toClipboard(rescue);
		gt.process_command(TestScreen.pack(GameThread.PALIB_CMD_ACCEPTRESCUECODE, 1, 3, 13), 0);
		assertEquals("Invalid Code...", crow());
	}

	@Test
	public void badRequestCodesAreRefused() throws Exception {
		Rescue.buildRequestCode(2, 5, STAMP, true);
		String good = clipboard();
		assertTrue(Rescue.verifyRequestCode("  " + good + "\n"));
		// The first 32 characters are the token and the rest the hex fields; characters 2 and 3 of
		// the fields hold the floor, so 05 becomes 06 below.
		String token = good.substring(0, 32), fields = good.substring(32);
		// String.replace swaps every occurrence of the token's first character, to b if it was a
		// and to a otherwise, so the token changes.
		assertFalse("wrong token", Rescue.verifyRequestCode(token.replace(token.charAt(0), token.charAt(0) == 'a' ? 'b' : 'a') + fields));
		assertFalse("other floor", Rescue.verifyRequestCode(token + fields.substring(0, 2) + "06" + fields.substring(4)));
		assertFalse("too short", Rescue.verifyRequestCode(fields.substring(0, 20)));
		assertFalse("not hex", Rescue.verifyRequestCode(token + "zz" + fields.substring(2)));
		assertFalse(Rescue.verifyRescueCode(good));

		toClipboard("not a code");
		gt.process_command(TestScreen.pack(GameThread.PALIB_CMD_GET_CODE_INPUT), 0);
		assertEquals("Invalid Code...", crow());
	}

	@Test
	public void theFixedCodeIsAlwaysAccepted() {
		// With no stored hash the fixed string is accepted; unlike request codes, a leading space
		// is not trimmed away.
		Rescue.sDEFEAT_REQUEST.mHashCode = null;
		assertTrue(Rescue.acceptRescueCode(1, 1, STAMP, "dnalraFoTegayoV"));
		assertFalse(Rescue.acceptRescueCode(1, 1, STAMP, " dnalraFoTegayoV"));
	}
}
