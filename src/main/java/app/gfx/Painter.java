package app.gfx;

import javax.microedition.lcdui.Graphics;

public final class Painter {

	/** Fill a dark panel background with color 0x391511. */
	public static void fillPanel(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x391511);
		g.fillRect(x, y, width, height);
	}

	/** Draw a rounded-rect with outer border and inner fill. */
	public static void drawRoundedBox(Graphics g, int x, int y, int width, int height, int borderColor, int fillColor) {
		g.setColor(borderColor);
		// The inner box is inset by 2 pixels on each side, leaving a 2-pixel border; width and
		// height need to be at least 4.
		g.fillRoundRect(x, y, width, height, 5, 5);
		g.setColor(fillColor);
		g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 5, 5);
	}

	/** Draw plain text. */
	public static void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor);
	}

	/** Draw outlined text: 8-direction outline in outlineColor, then fill in textColor. */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor,
			int textColor) {
		// The eight offset copies form a 1-pixel outline; the fill goes last so it stays on top.
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}
}
