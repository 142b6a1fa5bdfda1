/*
 * Holds three strings, key, value and hint, all set by the constructor.
 */
package app.data;

public final class StringTriple {
    public String key;
    public String value;
    public String hint;

    public StringTriple(final String key, final String value, final String hint) {
        this.key = key;
        this.value = value;
        this.hint = hint;
    }
}
