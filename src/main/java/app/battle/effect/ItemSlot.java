/*
 * Pairs an item with a count that starts at zero.
 */
package app.battle.effect;

public final class ItemSlot
{
    public ItemData item;
    public int count;

    public ItemSlot(ItemData item)
    {
        this.item = item;
        this.count = 0;
    }
}
