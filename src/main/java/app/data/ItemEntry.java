/*
 * Plain item record whose toString returns the title, so any list that shows it displays the
 * title. The constructor does not set level, which stays 0 until assigned.
 */
package app.data;

public final class ItemEntry {
    public int level;
    public int category;
    public int value;
    public String title;
    public String description;

    public ItemEntry(final int category, final int value, final String title, final String description) {
        this.category = category;
        this.value = value;
        this.title = title;
        this.description = description;
    }

    @Override
    public final String toString() {
        return this.title;
    }
}
