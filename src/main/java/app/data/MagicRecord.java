package app.data;

/**
 * One row of the magic table, filled by GameCore.loadMagicTable in field order.
 */
public final class MagicRecord {
   public int id;
   public String name, description;
   public int mpCost, power, hitRate, level, price, animationId, effectId, duration, range, cooldown;
   public byte targetType, element, category;
   public int soundId, iconId;
   public byte hitCount, flags;
}
