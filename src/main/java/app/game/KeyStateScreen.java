/*
 * Base screen that turns key events into the shared input state. pressedKeys keeps held keys in
 * press order, keyMask has one bit per held key, and GameCore.pendingCommand holds the latest key.
 * paint is final and only calls drawContent.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class KeyStateScreen implements KeyEventListener {

	public static boolean keyPressedFlag;

	public static int keyMask = 0;

	// Keys currently held down, in the order they were pressed
	static Vector pressedKeys = new Vector();

	@Override
	public void pointerPressed(int x, int y) {}

	@Override
	public void pointerDragged(int x, int y) {}

	@Override
	public void pointerReleased(int x, int y) {}

	// Bit in keyMask that stands for a normalized key code
	private static int keyToMask(int key) {
		switch (key) {
		case -7:
			return 131072;
		case -6:
			return 262144;
		case -5:
			return 65536;
		case -4:
			return 32768;
		case -3:
			return 16384;
		case -2:
			return 8192;
		case -1:
			return 4096;
		case 35:
			return 2048;
		case 42:
			return 1024;
		case 48:
			return 1;
		case 49:
			return 2;
		case 50:
			return 4;
		case 51:
			return 8;
		case 52:
			return 16;
		case 53:
			return 32;
		case 54:
			return 64;
		case 55:
			return 128;
		case 56:
			return 256;
		case 57:
			return 512;
		default:
			return 524288;
		}
	}

	@Override
	public void keyPressed(int keyCode) {
		System.out.println("keyPressed.............记录按键顺序");
		int key = GameCore.normalizeKey(keyCode);
		keyPressedFlag = true;
		if (GameCore.keyCapture) {
			GameCore.pendingKey = key;
		} else {
			Integer boxedKey = new Integer(key);
			// A repeated press of a key already held is not added again, so a single release
			// removes it.
			if (!pressedKeys.contains(boxedKey)) {
				pressedKeys.addElement(boxedKey);
			}

			GameCore.pendingCommand = key;
			keyMask |= keyToMask(key);
		}

	}

	@Override
	public final void paint(Graphics graphics) {
		this.drawContent(graphics);
	}

	@Override
	public void keyReleased(int keyCode) {
		int key = GameCore.normalizeKey(keyCode);
		keyMask &= ~keyToMask(key);
		pressedKeys.removeElement(new Integer(key));
		// With '2' and then '6' held, releasing '6' sets pendingCommand back to 50, because the
		// remaining keys keep their press order.
		if (!pressedKeys.isEmpty()) {
			GameCore.pendingCommand = ((Integer)pressedKeys.lastElement()).intValue();
		} else {
			GameCore.resetInput();
		}

	}

	public abstract void drawContent(Graphics graphics);

	public KeyStateScreen() {
		GameCore.viewWidth = GameCore.screenWidth;
		GameCore.viewHeight = GameCore.screenHeight;
	}
}
