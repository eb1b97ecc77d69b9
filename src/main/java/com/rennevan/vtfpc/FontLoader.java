/*
 * Builds a Slick UnicodeFont from a TrueType stream at the given size, drawn in white, with the
 * ASCII glyphs loaded before it returns.
 */
package com.rennevan.vtfpc;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;

import org.newdawn.slick.SlickException;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.effects.ColorEffect;

public class FontLoader {

	public static UnicodeFont loadFont(InputStream pLocation, int pFontSize) throws SlickException, FontFormatException, IOException {

		Font startFont = java.awt.Font.createFont(Font.TRUETYPE_FONT, pLocation);
		// The stream is closed here as soon as the font is read, so callers must not use it
		// afterwards.
		pLocation.close();
		Font baseFont = startFont.deriveFont(Font.PLAIN, pFontSize);
		UnicodeFont tFont = new UnicodeFont(baseFont);

		tFont.getEffects().add(new ColorEffect(java.awt.Color.white));

		tFont.addAsciiGlyphs();

		tFont.loadGlyphs();
		return tFont;

	}
}
