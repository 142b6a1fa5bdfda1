package app.battle.effect;

import app.gfx.Util;

import java.io.DataInputStream;

/**
 * One step (cell) of an attack motion; a grid holds [motion][step].
 */
public final class MotionTable {
   public int animation; // animation index played during the cell
   public int depthRange; // a hit needs |y difference| <= depthRange
   public int hitType; // 0..3
   public int shake; // screen shake amplitude
   public int pauseTicks; // hit pause
   public int effectTimer;
   public int flashStyle; // 1 or 2
   public int knockback;
   public int damagePercent;
   public boolean superArmor; // no hit reaction
   public boolean interruptible;

   /**
    * Reads /rpg/def/motion{owner}_{group}.bin (owner -50 for enemies, the hero id for heroes):
    * int motion count; per motion an int cell count; per cell the nine ints animation, depthRange,
    * hitType, shake, pauseTicks, effectTimer, flashStyle, knockback, damagePercent, then the
    * booleans superArmor and interruptible. A bad file leaves the rest of the grid null.
    */
   public static MotionTable[][] load(int owner, int group) {
      MotionTable[][] grid = null;
      try {
         DataInputStream in = Util.openAsset("/rpg/def/motion" + owner + "_" + group + ".bin");
         grid = new MotionTable[in.readInt()][];
         for (int i = 0; i < grid.length; i++) {
            grid[i] = new MotionTable[in.readInt()];
            for (int j = 0; j < grid[i].length; j++) {
               MotionTable c = grid[i][j] = new MotionTable();
               c.animation = in.readInt();
               c.depthRange = in.readInt();
               c.hitType = in.readInt();
               c.shake = in.readInt();
               c.pauseTicks = in.readInt();
               c.effectTimer = in.readInt();
               c.flashStyle = in.readInt();
               c.knockback = in.readInt();
               c.damagePercent = in.readInt();
               c.superArmor = in.readBoolean();
               c.interruptible = in.readBoolean();
            }
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return grid;
   }
}
