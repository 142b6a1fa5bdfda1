package app.battle.effect;

import app.anim.AnimPlayer;
import game.common.MapScreen;
import app.npc.MapActor;
import app.gfx.Util;

import javax.microedition.lcdui.Graphics;

/**
 * A dropped item that falls, then drifts toward the target once within 60 px. done is set on
 * pickup within 16 px or after 100 grounded ticks; hit only on pickup.
 */
public final class Spark extends MapActor
{
  public  ItemData source;
  int vx;
  int vy;
  public  int x2;
  public  int y2;
  int height2 = 0;
  int verticalSpeed = 0;
  int gravity = -5;
  public  boolean done = false;
  public  boolean hit = false;
  int speed = 6;
  boolean grounded = false;
   static  AnimPlayer sprite2 = new AnimPlayer("/rpg/sprite/DJ");
  int age = 0;

  // Squared cosine of the direction between the two points, scaled by 1000000.
  private static  long tryMoveTo( int enemyX,  int enemyY,  int x,  int y)
  {
    // Called only with differing x values, so the denominator is non-zero.
    return Math.abs(enemyX - x) * 1000L * Math.abs(enemyX - x) * 1000L / (Math.abs(enemyX - x) * Math.abs(enemyX - x) + Math.abs(enemyY - y) * Math.abs(enemyY - y));
  }

  public Spark(MapActor follower, MapScreen stage)
  {
    super(-200, follower, null, stage);
  }

  public final void launch( ItemData data,  int col,  int row)
  {
    source = data;
    setPosition(col, row);
    // Thousandths of a pixel, as in Skill; launch takes one step in a random direction at once.
    x2 = (col * 1000);
    y2 = (row * 1000);

     int angle = Util.randomBelow(360);
    speed = 8 + Util.randomMod(2);
    vx = speed * MathTables.cosTable[((angle + 360) % 360 / 5)];
    vy = -(MathTables.sinTable[((angle + 360) % 360 / 5)] * speed);
    height2 = (12 + Util.randomMod(2));
    x2 += vx;
    y2 += vy;
    age = Util.randomMod(2);
  }

  @Override
  public final void paint(Graphics g,  int camX,  int camY)
  {
     int dx2 = x2 / 1000 - camX;
     int dy2 = y2 / 1000 - camY;

    // Skips even ages past 85, so it blinks before timing out.
    if ((map.hideOverlay) || ((age > 85) && (age % 2 == 0)))
      return;
    // sprite2 is static and shared; frame 20 draws at ground level, the item frame height2 px
    // above it.
    sprite2.getFrame(20).draw(g, dx2, dy2);
    sprite2.getFrame(source.itemIndex).draw(g, dx2, dy2 - height2);
  }

  public final void tick() {
    if (!grounded) {
      // Starting at rest with gravity -5, height 12 reads 12, 7, then -3, landing on the third
      // tick.
      height2 += verticalSpeed;
      verticalSpeed += gravity;

      if (height2 < 0) {
        grounded = true;
        height2 = 0;
        vx = 0;
        vy = 0;
        setPosition(x2 / 1000, y2 / 1000);
      }

    }
    else
    {
      // The homing step is twice this speed, using the same heading scan as Skill.angleToward.
      speed = 6;

      if (isNearUnblocked(target, 60)) {
         int enemyX = x;
         int i = y;
         MapActor enemy = target;
         int enemyX1 = enemy.x;
         int enemyY1 = enemy.y;

         int angle = 90;

        if (enemyY1 > i)
        {
          if (enemyX1 < enemyX)
          {
            angle = 270;
            for (int j = 1; j < 20; j++)
            {
              if (tryMoveTo(enemyX1, enemyY1, enemyX, i) >= MathTables.cosTable[j] * MathTables.cosTable[j]) continue;
              angle = 180 + (j - 1) * 5;
              break;
            }
          }
          else if (enemyX1 > enemyX) {
            for (int j = 1; j < 20; j++)
              if (tryMoveTo(enemyX1, enemyY1, enemyX, i) < MathTables.cosTable[j] * MathTables.cosTable[j])
              {
                angle = 180 - (j - 1) * 5;
                break;
              }
          }
          else
          {
            angle = 180;
          }
        }
        else if (enemyY1 <= i) {
          if (enemyX1 < enemyX)
          {
            angle = -90;
            for (int j = 1; j < 20; j++)
            {
              if (tryMoveTo(enemyX1, enemyY1, enemyX, i) >= MathTables.cosTable[j] * MathTables.cosTable[j]) continue;
              angle = 0 - (j - 1) * 5;
              break;
            }
          }
          else if (enemyX1 > enemyX) {
            for (int j = 1; j < 20; j++)
          {
            if (tryMoveTo(enemyX1, enemyY1, enemyX, i) < MathTables.cosTable[j] * MathTables.cosTable[j])
            {
              angle = (j - 1) * 5;
              break;
            }
          }
          }
          else
          {
            angle = 0;
          }
        }
        else angle = 180;

        vx = speed * MathTables.cosTable[((angle + 360) % 360 / 5)] * 2;
        vy = -(MathTables.sinTable[((angle + 360) % 360 / 5)] * speed * 2);
        x2 += vx;
        y2 += vy;
        setPosition(x2 / 1000, y2 / 1000);

        if (isNearUnblocked(target, 16)) {
          done = true;
          hit = true;
        }
      }

      // age counts only grounded ticks.
      age += 1;
      if (age > 100)
        done = true;
    }
  }
}
