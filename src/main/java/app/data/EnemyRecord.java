package app.data;

/**
 * One row of the enemy table, filled by GameCore.loadEnemyTable in field order.
 */
public final class EnemyRecord {
   public int id;
   public String name;
   public int level, hp, mp;
   public String spriteName, description;
   public int attack, defense, speed, hitRate, dodgeRate, critRate, exp, gold, dropItem, dropRate;
   public String skillList, dialogue;
}
