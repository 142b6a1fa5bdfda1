/*
 * Simulates a dropped item in two phases driven by tick. launch stores the item data, places it
 * and applies one random-direction step, and while airborne tick only lowers altitude under
 * gravity until it drops below zero. Once grounded, each tick steers toward target at twice speed
 * when within 60 px and ages the item; done and hit tell the owner when to remove it and whether
 * it was collected. paint draws a ground frame and the item frame raised by altitude from the
 * shared sprite.
 */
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
  public  int posX;
  public  int posY;
  /**
   * Height in pixels above the ground point, drawn as an upward offset; tick lowers it until it
   * goes negative.
   */
  int altitude = 0;
  int verticalSpeed = 0;
  int gravity = -5;
  public  boolean done = false;
  public  boolean hit = false;
  int speed = 6;
  boolean grounded = false;
   static  AnimPlayer itemSprite = new AnimPlayer("/rpg/sprite/DJ");
  int age = 0;

  // Squared cosine of the direction between the two points, scaled by 1000000.
  private static  long cosSquared( int x1,  int y1,  int x2,  int y2)
  {
    return Math.abs(x1 - x2) * 1000L * Math.abs(x1 - x2) * 1000L / (Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
  }

  public Spark(MapActor follower, MapScreen stage)
  {
    super(-200, follower, null, stage);
  }

  public final void launch( ItemData data,  int col,  int row)
  {
    source = data;
    setPosition(col, row);
    posX = (col * 1000);
    posY = (row * 1000);

     int angle = Util.randomBelow(360);
    speed = 8 + Util.randomMod(2);
    vx = speed * MathTables.cosTable[((angle + 360) % 360 / 5)];
    vy = -(MathTables.sinTable[((angle + 360) % 360 / 5)] * speed);
    // With altitude 12 and verticalSpeed 0, the heights go 12, 7, -3, so the item lands on its
    // third tick.
    altitude = (12 + Util.randomMod(2));
    // This single step is the only horizontal move before landing, since the airborne branch of
    // tick changes altitude alone.
    posX += vx;
    posY += vy;
    age = Util.randomMod(2);
  }

  @Override
  public final void paint(Graphics g,  int camX,  int camY)
  {
     int drawX = posX / 1000 - camX;
     int drawY = posY / 1000 - camY;

    // When map.hideOverlay is set nothing is drawn; past age 85 every even age is skipped, so the
    // item blinks until it expires.
    if ((map.hideOverlay) || ((age > 85) && (age % 2 == 0)))
      return;
    // itemSprite is static and shared; frame 20 draws at ground level, the item frame altitude px
    // above it.
    itemSprite.getFrame(20).draw(g, drawX, drawY);
    itemSprite.getFrame(source.itemIndex).draw(g, drawX, drawY - altitude);
  }

  public final void tick() {
    if (!grounded) {
      altitude += verticalSpeed;
      verticalSpeed += gravity;

      // Landing zeroes the velocity and syncs x, y with the fixed-point position, which the
      // distance tests below use.
      if (altitude < 0) {
        grounded = true;
        altitude = 0;
        vx = 0;
        vy = 0;
        setPosition(posX / 1000, posY / 1000);
      }

    }
    else
    {
      speed = 6;

      // The same 5-degree quadrant scan as Skill's angleToward, written inline; the continue form
      // behaves the same as the direct test.
      if (isNearUnblocked(target, 60)) {
         int fromX = x;
         int fromY = y;
         int toX = target.x;
         int toY = target.y;

         int angle = 90;

        if (toY > fromY)
        {
          if (toX < fromX)
          {
            angle = 270;
            for (int j = 1; j < 20; j++)
            {
              if (cosSquared(toX, toY, fromX, fromY) >= MathTables.cosTable[j] * MathTables.cosTable[j]) continue;
              angle = 180 + (j - 1) * 5;
              break;
            }
          }
          else if (toX > fromX) {
            for (int j = 1; j < 20; j++)
              if (cosSquared(toX, toY, fromX, fromY) < MathTables.cosTable[j] * MathTables.cosTable[j])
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
        else if (toY <= fromY) {
          if (toX < fromX)
          {
            angle = -90;
            for (int j = 1; j < 20; j++)
            {
              if (cosSquared(toX, toY, fromX, fromY) >= MathTables.cosTable[j] * MathTables.cosTable[j]) continue;
              angle = 0 - (j - 1) * 5;
              break;
            }
          }
          else if (toX > fromX) {
            for (int j = 1; j < 20; j++)
          {
            if (cosSquared(toX, toY, fromX, fromY) < MathTables.cosTable[j] * MathTables.cosTable[j])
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

        // Twice speed: with speed 6 the step is 12 times the table entry, in thousandths of a
        // pixel.
        vx = speed * MathTables.cosTable[((angle + 360) % 360 / 5)] * 2;
        vy = -(MathTables.sinTable[((angle + 360) % 360 / 5)] * speed * 2);
        posX += vx;
        posY += vy;
        setPosition(posX / 1000, posY / 1000);

        // Pickup sets both flags; expiry below sets only done.
        if (isNearUnblocked(target, 16)) {
          done = true;
          hit = true;
        }
      }

      // age advances only on grounded ticks, so expiry comes once it passes 100.
      age += 1;
      if (age > 100)
        done = true;
    }
  }
}
