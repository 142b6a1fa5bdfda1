/*
 * Single callback through which a holder receives a new int value.
 */
package game.data;

public interface ValueListener {
	void setValue(int newValue);
}
