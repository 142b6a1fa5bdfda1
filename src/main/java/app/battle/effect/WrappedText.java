/*
 * Splits text with inline color-code characters into lines that fit a pixel width, then draws it
 * one character at a time in color. layout strips the codes into a plain string, notes in
 * colorCodes which code comes before each visible character, and breaks lines by measured width or
 * at '|'. draw and drawLine keep a running charIndex into colorCodes, so they must walk every line
 * in order to keep the colors lined up.
 */
package app.battle.effect;

import app.game.GameCore;
import game.data.Colors;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class WrappedText {
	int width;
	public int height;
	char[] colorCodes;
	Vector lines = new Vector();
	int charIndex = 0;
	int currentColor = 16777215;

	public WrappedText(String text, int maxWidth, int mode) {
		this.layout(text, maxWidth, mode);
	}

	/**
	 * text must be non-empty, because its first character is read to decide on the prefix.
	 */
	private void layout(String text, int maxWidth, int mode) {
		this.lines = null;
		this.lines = new Vector();
		this.lines.removeAllElements();
		// text that does not start with a color code gets the default code 'D'
		boolean needsPrefix = true;
		for(int i = 0; i < Colors.colorCodes.length; ++i) {
			if(text.charAt(0) == Colors.colorCodes[i]) {
				needsPrefix = false;
				break;
			}
		}

		if(needsPrefix) {
			text = 'D' + text;
		}

		StringBuffer target = new StringBuffer();

		int charPos;
		for(charPos = 0; charPos < text.length(); ++charPos) {
			int code = Colors.indexOfCode(text.charAt(charPos));
			if(code == -1) {
				target.append(text.charAt(charPos));
			}
		}

		String plain = target.toString();
		// Indexed by visible character with '|' left out. A code sets the entry for the next
		// visible character, a later code at the same spot overwrites it, and other entries stay
		// zero. For "Ab|cd" with no code, text becomes "DAb|cd", entry 0 is 'D', and the lines are
		// "Ab" and "cd".
		this.colorCodes = new char[plain.length() + 1];
		charPos = 0;

		// remember the last color code seen before each visible character
		for(int i = 0; i < text.length(); ++i) {
			if(Colors.indexOfCode(text.charAt(i)) != -1) {
				this.colorCodes[charPos] = text.charAt(i);
			} else if(text.charAt(i) != '|') {
				++charPos;
			}
		}

		int lineWidth = maxWidth;
		target = new StringBuffer();

		// '|' forces a line break
		for(int i = 0; i < plain.length(); ++i) {
			// Width is measured before the character is added, so a line can end one character
			// past lineWidth - 25. In mode 2 only the first break uses the width; after that only
			// '|' breaks.
			if(GameCore.smallFont.stringWidth(target.toString()) > lineWidth - 25 || plain.charAt(i) == '|') {
				this.lines.addElement(target.toString());
				target.delete(0, target.toString().length());
				if(plain.charAt(i) != '|') {
					target.append(plain.charAt(i));
				}

				if(mode == 2) {
					lineWidth = Integer.MAX_VALUE;
				}
			} else {
				target.append(plain.charAt(i));
			}
		}

		this.lines.addElement(target.toString());
		if(((String)this.lines.lastElement()).length() == 0) {
			this.lines.removeElement(this.lines.lastElement());
		}

		this.charIndex = 0;
		this.currentColor = 16777215;
		this.height = this.lines.size() * GameCore.smallFontHeight + 6;
		if(maxWidth == Integer.MAX_VALUE) {
			this.width = GameCore.smallFont.stringWidth(target.toString());
		}

	}

	public final void draw(Graphics g, int startX, int startY) {
		g.setColor(16777215);
		this.charIndex = 0;

		for(int lineNo = 0; lineNo < this.lines.size(); ++lineNo) {
			String line = (String)this.lines.elementAt(lineNo);
			int x = startX + 10;

			for(int i = 0; i < line.length(); ++i) {
				char ch = line.charAt(i);
				// Entries without a code leave the last color set in place.
				if(Colors.indexOfCode(this.colorCodes[this.charIndex]) != -1) {
					g.setColor(Colors.colorValues[Colors.indexOfCode(this.colorCodes[this.charIndex])]);
				}

				g.drawChar(ch, x, startY + 6 + GameCore.smallFont.getHeight() * lineNo, 0);
				x += g.getFont().charWidth(ch);
				++this.charIndex;
			}
		}

	}

	public final void drawLine(Graphics g, int startX, int startY, int lineIndex) {
		g.setColor(16777215);
		this.charIndex = 0;

		for(int lineNo = 0; lineNo < this.lines.size(); ++lineNo) {
			String line = (String)this.lines.elementAt(lineNo);
			int x = startX;

			for(int i = 0; i < line.length(); ++i) {
				char ch = line.charAt(i);
				if(Colors.indexOfCode(this.colorCodes[this.charIndex]) != -1) {
					g.setColor(Colors.colorValues[Colors.indexOfCode(this.colorCodes[this.charIndex])]);
				}

				// Other lines are still walked so that charIndex and the color are correct when
				// lineIndex is reached.
				if(lineNo == lineIndex) {
					g.drawChar(ch, x, startY + 2 + GameCore.smallFont.getHeight() * 0, 0);
				}

				x += g.getFont().charWidth(ch);
				++this.charIndex;
			}
		}

	}
}
