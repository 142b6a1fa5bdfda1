/*
 * Draws strings from bitmap glyph sheets. Each public method lazily loads its sheet and character
 * table into static fields on first use, derives the cell size and delegates to drawGlyphs, which
 * finds each character's index in the table, clips to one cell and shifts the sheet so only that
 * glyph shows. Table order must match glyph order in the sheet.
 */
package app.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

	private static char[] largeDigits;

	private static Image largeDigitImage;

	private static char[] smallDigits;

	private static Image smallDigitImage;

	public static char[] cjkChars;

	public static int cellSize = 14;

	public static Image cjkImage;

	public static void drawLargeNumber(Graphics g, String text, int x, int y) {
		if (largeDigitImage == null) {
			largeDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
			largeDigitImage = Util.loadImage("/rpg/add/US4.png");
		}
		// One row of ten equal cells, so cell width is sheet width over ten; digits are anchored
		// right and bottom at (x, y).
		int w = largeDigitImage.getWidth() / largeDigits.length;
		int h = largeDigitImage.getHeight();
		TextRenderer.drawGlyphs(g, largeDigitImage, largeDigits, w, h, text, x, y, 8, 32);
	}

	public static void drawSymbolText(Graphics g, String text, int x, int y, int hAnchor, int vAnchor, int fontType) {
		if (symbolImages == null) {
			symbolChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#', '/' };
			symbolImages = new Image[3];
			for (int i = 0; i < 3; i++) {
				symbolImages[i] = Util.loadImage("/rpg/add/US" + i + ".png");
			}
		}
		// fontType selects one of the three sheets loaded above and must be 0 to 2; each holds the
		// 13 symbols in one row.
		int w = symbolImages[fontType].getWidth() / symbolChars.length;
		int h = symbolImages[fontType].getHeight();
		TextRenderer.drawGlyphs(g, symbolImages[fontType], symbolChars, w, h, text, x, y, hAnchor, vAnchor);
	}

	public static void drawCjkText(Graphics g, String text, int x, int y, Rect box) {
		int cx = x + box.x + (box.width / 2);
		int cy = y + box.y + (box.height / 2);
		if (cjkImage == null) {
			cjkChars = new char[] { 
					'\u751f', '\u547d', '\u6012', '\u6c14', '\u653b', '\u51fb', '\u9632', '\u5fa1', '\u66b4', '\u7b49',
					'\u7ea7', '\u7ecf', '\u9a8c', '\u8865', '\u8840', '\u5347', '\u8bbe', '\u7f6e', '\u7ee7', '\u7eed', 
					'\u6e38', '\u620f', '\u5b58', '\u6863', '\u97f3', '\u4e50', '\u5e2e', '\u52a9', '\u8fd4', '\u56de',
					'\u4e3b', '\u83dc', '\u5355', '\u5b9d', '\u77f3', '\u4e00', '\u4e8c', '\u81ea', '\u52a8', '\u51fa',
					'\u552e', '\u8d2d', '\u4e70', '\u5582', '\u517b', '\u88c5', '\u5907', '\u662f', '\u5426', '\u5f00',
					'\u5173' };
			cjkImage = Util.loadImage("/rpg/img/word.png");
		}
		TextRenderer.drawGlyphs(g, cjkImage, cjkChars, cellSize, cellSize, text, cx, cy, 1, 2);
	}

	private static void drawGlyphs(Graphics g, Image glyphSheet, char[] glyphTable, int cellW, int cellH,
			String text, int x, int y, int hAnchor, int vAnchor) {
		int orgClipX = g.getClipX();
		int orgClipY = g.getClipY();
		int orgClipW = g.getClipWidth();
		int orgClipH = g.getClipHeight();
		// Glyph j sits at column j % cols, row j / cols; with a 140-pixel sheet and 14-pixel
		// cells, j = 12 is column 2, row 1.
		int cols = glyphSheet.getWidth() / cellW;
		char[] chars = text.toCharArray();
		switch (hAnchor) {
		case 1:
			// Anchors follow Graphics: 1 centers, 8 right-aligns, else left; three 8-pixel digits
			// centered move x left by 12.
			x -= (chars.length * cellW) / 2;
			break;
		case 8:
			x -= chars.length * cellW;
			break;
		default:
			break;
		}
		int clipYOffset = 0;
		int top;
		switch (vAnchor) {
		case 2:
			// Vertical anchors 2 and 32 raise the cell top by half or a full cell; otherwise y is
			// the top.
			clipYOffset = cellH >> 1;
			top = y - clipYOffset;
			break;
		case 32:
			top = y - cellH;
			clipYOffset = cellH;
			break;
		default:
			top = y;
			break;
		}
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			boolean found = false;
			for (int j = 0; j < glyphTable.length; j++) {
				if (glyphTable[j] == ch) {
					g.setClip(x + i * cellW, top, cellW, cellH);
					// Shifting the sheet by the glyph's column and row puts it in the clipped
					// cell: for j = 12 above, the sheet is drawn 28 pixels left and 14 above the
					// cell top.
					g.drawImage(glyphSheet, (x + i * cellW) - (j % cols) * cellW,
							(y - (j / cols) * cellH) - clipYOffset, 20);
					found = true;
					break;
				}
			}
			// characters missing from the glyph sheet fall back to the system font
			if (!found) {
				g.setClip(x + i * cellW, top, cellW, cellH);
				// The color is not restored afterwards, so the caller's Graphics stays yellow
				// after a fallback.
				g.setColor(0xFFFF00);
				g.drawChar(ch, x + i * cellW, top, 20);
			}
		}
		// setClip replaces rather than intersects, so cells ignore the caller's clip; this
		// restores it exactly.
		g.setClip(orgClipX, orgClipY, orgClipW, orgClipH);
	}

	public static void drawSmallNumber(Graphics g, String text, int x, int y) {
		if (smallDigitImage == null) {
			smallDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
			smallDigitImage = Util.loadImage("/rpg/add/US3.png");
		}
		int w = smallDigitImage.getWidth() / smallDigits.length;
		int h = smallDigitImage.getHeight();
		// Anchors 0 take the defaults, so (x, y) is the top-left of the first digit.
		TextRenderer.drawGlyphs(g, smallDigitImage, smallDigits, w, h, text, x, y, 0, 0);
	}

	private static char[] symbolChars;

	private static Image[] symbolImages;
}
