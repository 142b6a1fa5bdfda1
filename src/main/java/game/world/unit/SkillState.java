package game.world.unit;

/**
 * Skill slots the map HUD shows; level picks the icon, 1 to 3.
 */
public final class SkillState {
   public static boolean active;
   public static int[] slots = new int[2];
   public static int level;
}
