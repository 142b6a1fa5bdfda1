package app.gfx;

public final class Rect {

	public int x;

	public int y;

	public int width;

	public int height;

	/** Box kind in a sprite frame; AnimPlayer tests 0 and 1 (1 = trigger box). */
	public int kind;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Whether the point lies inside this rectangle; the edge checks also guard against overflow. */
	public final boolean contains(int px, int py) {
		int w = width;
		int h = height;
		// True only when neither width nor height is negative.
		if ((w | h) >= 0) {
			int left = x;
			int top = y;
			if (px >= left && py >= top) {
				int right = left + w;
				int bottom = top + h;
				// right < left means the sum overflowed; the right and bottom edges themselves are
				// outside.
				if ((right < left || right > px) && (bottom < top || bottom > py)) {
					return true;
				}
			}
		}
		return false;
	}
}
