/*
 * Empty reset and release hooks plus a public counter; image loaders call reset after a load
 * failure.
 */
package app.gfx;

public final class Cleanup {

	public static int count = 0;

	public static final void reset() {
	}

	public static final void release() {
	}
}
