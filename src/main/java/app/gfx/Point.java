/*
 * Mutable integer x/y pair whose toString prints "pt x y" for debugging.
 */
package app.gfx;

public final class Point {

	public int x;

	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public final String toString() {
		return (new StringBuilder("pt ")).append(x).append(" ").append(y).toString();
	}
}
