/*
 * Runs one battle effect from setup to disappearance: configure places it and sets a per-tick
 * velocity, then each call to updateMovement advances a position kept in thousandths of a pixel,
 * adds kind-specific pushes, and hides the effect by range, by animation end or through a per-kind
 * state machine. The state field is written only through setAnimation and carries the kind 21 and
 * 299 sequences from tick to tick. Any reposition that should restart the range check must be
 * followed by markOrigin, so the accumulator and origin agree. A team 1 kind 300 effect creates
 * one or four new Skill objects when its animation ends and hands them to the stage with addSkill.
 */
package app.battle.effect;

import app.game.GameCore;
import app.anim.AnimPlayer;
import game.common.MapScreen;
import app.npc.MapActor;
import app.gfx.Util;
import app.pathing.Pathfinder;

import javax.microedition.lcdui.Graphics;

/**
 * A short-lived battle effect that moves in fixed-point steps from where it was configured. It
 * hides itself when it leaves its range or its animation ends. Team and kind together choose its
 * placement in configure and its behaviour in updateMovement.
 */
public final class Skill extends MapActor
{
  static  int[][] presets =
  {
    {
      15, 112, 1
    },
    {
      20, 128, 2
    },
    {
      10, 225, 2
    },
    {
      20, 200, 25
    },
    {
      15, 120, 15
    },
    {
      15, 150, 15
    }
  };

  static  int[][] spawnRates =
  {
    {
      10, 190, 3
    },
    {
      15, 190, 3
    },
    {
      4, 150, 3
    },
    {
      4, 150, 3
    },
    {
      5, 190, 5
    },
    {
      15, 180, 5
    },
    {
      10, 180, 2
    },
    {
      17, 150, 3
    },
    {
      17, 190, 5
    },
    {
      17, 190, 3
    },
    {
      10, 190, 3
    },
    {
      15, 190, 8
    },
    {
      15, 190, 3
    },
    {
      5, 190, 5
    }
  };
  /**
   * Selects the placement branch in configure and the behaviour in updateMovement, hitTest and
   * draw; its meaning depends on team.
   */
  public  int kind;
  int speed;
  /**
   * Degrees for kinds 0, 21 and 22; for team 1 kinds 2 and 3 it is instead a frameDeltas row from
   * 0 to 3, so it must stay in that range there.
   */
  public  int angle;
  /**
   * Degrees for kind 21; for kinds 2 and 3 it pairs with angle; for kind 300 it holds the
   * configure direction and picks which follow-up effects spawn.
   */
  public  int heading;
  /**
   * Velocity in thousandths of a pixel per tick, added to posX and posY on each visible tick; for
   * example dx = -15000 moves 15 px toward smaller x per tick.
   */
  int dx;
  int dy;
  /**
   * Range radius in pixels from startX, startY; reaching it hides the effect. configure sets it to
   * 300, 400 or 500 depending on team and kind.
   */
  int maxDist;
  public  int team;
  int startX;
  int startY;
  /**
   * Position in thousandths of a pixel. Dividing by 1000 gives the pixel spot, so fractions carry
   * across ticks: with dx = 1500 from 0, posX goes 1500, 3000, 4500 and x goes 1, 3, 4.
   */
  int posX;
  int posY;
  int counter = 0;
  String spriteName = "dan1";
  int frameCount = 3;
  int[][] frameOffsets =
  {
    new int[0],
    {
      32, 32
    },
    {
      48, 32
    },
    {
      48, 48
    },
    {
      64, 48
    },
    {
      64, 64
    },
    {
      64, 64
    }
  };
  int unused = 0;
  /**
   * Last sequence given to setAnimation, passed to sprite.update every tick; kinds 21 and 299
   * branch on it.
   */
  int state = 0;
  public  boolean finished = false;
  /**
   * Per-frame pushes in pixels for team 1 kinds 2 and 3, indexed [angle][axis][sprite frame];
   * updateMovement multiplies them by 1000. Rows 0 and 1 push along y (down, up) and rows 2 and 3 along x
   * (right, left), from frame 15 on. Each row holds 28 entries, so the sprite's frame index must
   * stay below 28.
   */
  int[][][] frameDeltas =
  {
    {
      new int[28], {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        20, 40, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60
      }
    },
    {
      new int[28], {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        -20, -40, -60, -60, -60, -60, -60, -60, -60, -60, -60, -60, -60
      }
    },
    {
      {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        20, 40, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60
      },
      new int[28]
    },
    {
      {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        -20, -40, -60, -60, -60, -60, -60, -60, -60, -60, -60, -60, -60
      },
      new int[28]
    }
  };
  /**
   * Replays already done by a kind 302 effect; configure resets it for kinds 301 to 303.
   */
  private  int hitCount = 0;
  boolean alive = true;

  /**
   * Picks a heading in 5-degree steps from the first j in 1..19 where the line's squared cosine
   * falls below cosTable[j] squared. When no j matches, the preset for that quadrant stays (270,
   * 90 or -90). The equal-x cases skip the scan, which keeps cosSquared off a zero denominator.
   */
  private static  int angleToward( int x,  int y,  MapActor target)
  {
     int targetX = target.x;
     int targetY = target.y;

     int angle = 90;

    // A target with larger y lands on the 180 side of the scale, one with equal or smaller y on
    // the 0 side; the x comparison then picks which way the 5-degree steps run from there.
    if (targetY > y) {
      if (targetX < x) {
        angle = 270;
        for (int j = 1; j < 20; j++)
          if (cosSquared(targetX, targetY, x, y) < MathTables.cosTable[j] * MathTables.cosTable[j])
          {
            angle = 180 + (j - 1) * 5;
            break;
          }
      }
      else if (targetX > x) {
        for (int j = 1; j < 20; j++)
          if (cosSquared(targetX, targetY, x, y) < MathTables.cosTable[j] * MathTables.cosTable[j])
          {
            angle = 180 - (j - 1) * 5;
            break;
          }
      }
      else {
        angle = 180;
      }
    }
    else if (targetY <= y) {
      if (targetX < x) {
        angle = -90;
        for (int j = 1; j < 20; j++)
          if (cosSquared(targetX, targetY, x, y) < MathTables.cosTable[j] * MathTables.cosTable[j])
          {
            angle = 0 - (j - 1) * 5;
            break;
          }
      }
      else if (targetX > x) {
        for (int j = 1; j < 20; j++)
        {
          if (cosSquared(targetX, targetY, x, y) < MathTables.cosTable[j] * MathTables.cosTable[j])
          {
            angle = (j - 1) * 5;
            break;
          }
        }
      }
      else {
        angle = 0;
      }
    } else angle = 180;

    return angle;
  }

  // Squared cosine of the direction between the two points, scaled by 1000000.
  private static  long cosSquared( int x1,  int y1,  int x2,  int y2)
  {
    // Example: a difference of 3 in x and 4 in y gives 9 * 1000000 / 25 = 360000, the squared
    // cosine 0.36 scaled up.
    return Math.abs(x1 - x2) * 1000L * Math.abs(x1 - x2) * 1000L / (Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
  }


  /**
   * Records the current spot as the range origin and seeds the thousandths position that updateMovement
   * accumulates. Call it after the last setPosition, or the next tick snaps back to the old spot.
   */
  private void markOrigin()
  {
    startX = x;
    startY = y;
    posX = (x * 1000);
    posY = (y * 1000);
  }

  /**
   * state mirrors the chosen sequence so updateMovement can run the kind 299 and kind 21 state machines
   * off it.
   */
  public final void setAnimation( int seqIndex,  int dir)
  {
    sprite.selectAnimation(seqIndex);
    directionIndex = dir;
    state = seqIndex;
  }

  public Skill(MapActor follower, Pathfinder backendInterface, MapScreen stage)
  {
    super(-100, follower, backendInterface, stage);
    baseSpeed = 4;
  }

  /**
   * Resets kind, team and sprite, then places the effect and sets dx and dy by team and kind. Team
   * 0 handles kinds 0 to 3 and returns early for any other kind; every nonzero team takes the
   * second branch. speed defaults to 30 for nonzero teams, which kind 21 uses; kinds 0, 1, 200 and
   * 299 overwrite it.
   */
  public final void configure( int col,  int row,  int skillId,  int direction,  int team,  String spritePath)
  {
    spriteName = spritePath;
    kind = skillId;
    this.team = team;
    if (this.team != 0) {
      speed = 30;
    }
    maxDist = 400;

    setVisible(true);
    sprite = new AnimPlayer("/rpg/sprite/" + spriteName);

    if (team == 0) {
      if (kind == 0)
      {
        maxDist = 300;
        speed = 15;
        // Directions 0 to 3 map to 180, 0, 270 and 90 degrees; any other value keeps the previous
        // angle.
        switch (direction)
        {
        case 0:
         angle = 180;

          break;
        case 1:
         angle = 0;

          break;
        case 2:
         angle = 270;

          break;
      case 3:
         angle = 90;
      }

       // The table index is the angle wrapped into 0..359 and divided by 5, e.g. 270 gives 54. dy
       // is negated, so angle 0 moves toward smaller y.
        dx = speed * MathTables.cosTable[((angle + 360) % 360 / 5)];
        dy = -(speed * MathTables.sinTable[((angle + 360) % 360 / 5)]);
        // No markOrigin here; the one after all branches records this spot as the origin.
        setPosition(col, row);
      }
      else if (kind == 1)
      {
        setPosition(col, row);
        markOrigin();
        maxDist = 300;
        // With speed 0 both products below are 0, so the effect stays still; it hides at animation
        // end in updateMovement.
        speed = 0;

        dx = speed * MathTables.cosTable[((direction + 360) % 360 / 5)];
        dy = -(speed * MathTables.sinTable[((direction + 360) % 360 / 5)]);
      }
      else if (kind == 2)
      {
        setPosition(col, row);
        markOrigin();
        maxDist = 500;
        speed = 50;
        // dy = -50000 moves 50 px toward smaller y per tick, so with maxDist 500 the tenth tick
        // reaches 500 and hides it.
        dy = -speed * 1000;
      }

      else if (kind == 3)
      {
        maxDist = 500;

        dx = 0;
        dy = 0;
        // Offset from col, row by Util.randomMod of half the view width and height; with dx and dy
        // 0 it stays there.
        setPosition(Util.randomMod(GameCore.viewWidth / 2) + col, Util.randomMod(GameCore.viewHeight / 2) + row);
      }
      else
      {
        // Returns before the final markOrigin, so the range origin and fixed-point
        // position keep their earlier values.
        return;
      }
    }
    else
    {
      maxDist = 400;
      if (kind == 0)
      {
        maxDist = 300;
        speed = 15;
        switch (direction)
        {
        case 0:
         angle = 180;

          break;
        case 1:
         angle = 0;

          break;
        case 2:
         angle = 270;

          break;
      case 3:
         angle = 90;
      }

        dx = speed * MathTables.cosTable[((angle + 360) % 360 / 5)];
        dy = -(speed * MathTables.sinTable[((angle + 360) % 360 / 5)]);
        setPosition(col, row);
        markOrigin();
      }
      else if (kind == 1)
      {
        setPosition(col, row);
        markOrigin();
        maxDist = 300;
        speed = 0;

        dx = speed * MathTables.cosTable[((direction + 360) % 360 / 5)];
        dy = -(speed * MathTables.sinTable[((direction + 360) % 360 / 5)]);
      }
      else
      {
        if (kind == 2)
        {
          // Starts 60 px off col, row on the side named by direction; if that spot fails hitTest
          // against the screen at map.viewX, map.viewY it flips to the opposite side. angle then
          // picks the frameDeltas row that pushes back toward col, row, and the pushes at frames
          // 15 and 16 add up to 60, matching the offset. A direction outside 0..3 skips the switch
          // entirely.
          switch (direction)
          {
          case 0:
            angle = 0;
            heading = 180;
            setPosition(col, row - 60);
            if (!hitTest(map.viewX, map.viewY, GameCore.screenWidth, GameCore.screenHeight)) {
              angle = 1;
              heading = 0;
              setPosition(col, row + 60);
            }
            setAnimation(angle + 21, 0);
            break;
          case 1:
           angle = 1;
            heading = 0;
            setPosition(col, row + 60);

            if (!hitTest(map.viewX, map.viewY, GameCore.screenWidth, GameCore.screenHeight)) {
              angle = 0;
              heading = 180;
              setPosition(col, row - 60);
            }
            setAnimation(angle + 21, 0);
            break;
          case 2:
           angle = 2;
            heading = 90;
            setPosition(col - 60, row);

            if (!hitTest(map.viewX, map.viewY, GameCore.screenWidth, GameCore.screenHeight)) {
              angle = 3;
              heading = 270;
              setPosition(col + 60, row);
            }
            setAnimation(angle + 21, 0);
            break;
          case 3:
           angle = 3;
            heading = 270;
            setPosition(col + 60, row);

            if (!hitTest(map.viewX, map.viewY, GameCore.screenWidth, GameCore.screenHeight)) {
              angle = 2;
              heading = 90;
              setPosition(col - 60, row);
            }
            setAnimation(angle + 21, 0);
          }

          // Motion comes only from frameDeltas in updateMovement, so the base velocity is zero.
          dx = 0;
          dy = 0;
        }
        else if (kind == 3)
        {
          // Placed at col, row itself, so the frameDeltas push carries it away: direction 0 down,
          // 1 up, 2 left through row 3, 3 right through row 2. Unlike kind 2, no animation is
          // chosen here.
          switch (direction)
          {
          case 0:
            angle = 0;
            heading = 180;
            setPosition(col, row);
            break;
          case 1:
           angle = 1;
            heading = 0;
            setPosition(col, row);
            break;
          case 2:
           angle = 3;
            heading = 270;
            setPosition(col, row);
            break;
          case 3:
           angle = 2;
            heading = 90;
            setPosition(col, row);
          }
          dx = 0;
          dy = 0;
        } else {
          if (kind == 20) {
            // Scattered by Util.randomMod(64) on each axis and held still; it hides at animation
            // end.
            setPosition(Util.randomMod(64) + col, Util.randomMod(64) + row);
            dx = 0;
            dy = 0;
          } else if (kind == 21) {
            setPosition(col, row);
            // Aims at the target at the team speed set above, then pre-shifts the start by one
            // step: along y for directions 0 and 1, along x for 2 and 3.
            angle = angleToward(col, row, target);
            heading = angle;

            dx = speed * MathTables.cosTable[((angle + 360) % 360 / 5)];
            dy = -(speed * MathTables.sinTable[((angle + 360) % 360 / 5)]);
            switch (direction) {
            case 0:
              setPosition(col, dy / 1000 + row);
              break;
            case 1:
              setPosition(col, dy / 1000 + row);
              break;
            case 2:
              setPosition(dx / 1000 + col, row);
              break;
            case 3:
              setPosition(dx / 1000 + col, row);
            }
          }
          else if (kind == 22) {
            setPosition(col, row);
            // Passing the target's own y as the start y leaves only the horizontal side to
            // decide. Wrapped angles below 180 send it toward larger x at 8 px per tick with
            // directionIndex 1; all others go the other way.
            angle = angleToward(col, target.y, target);
            angle = (angle + 360) % 360;

            // dy is not set in this branch, so it keeps its current value, 0 for a new effect.
            if (angle < 180) {
              directionIndex = 1;
              dx = 8000;
            } else {
              directionIndex = 0;
              dx = -8000;
            }
          }
          else if (kind == 200) {
            setPosition(col, row);
            // offsetIndex is static, so this restarts the step counter shared by every kind 200
            // effect; speed 0 zeroes dx and dy, and stepLeft in updateMovement moves it instead.
            offsetIndex = 0;
            speed = 0;

            dx = speed * MathTables.cosTable[((direction + 360) % 360 / 5)];
            dy = -(speed * MathTables.sinTable[((direction + 360) % 360 / 5)]);
          }
          else if (kind == 300) {
            // Starts on the target; draw keeps it at a fixed screen spot, and heading, copied from
            // direction, picks the follow-ups spawned in updateMovement.
            setPosition(target.x, target.y);
            bottomPadding = 1000;
            heading = direction;
          } else if ((kind == 301) || (kind == 302) || (kind == 303)) {
            setPosition(col, row);
            hitCount = 0;
          }
          else if (kind == 299) {
            setPosition(col, row);
            // The speed matters only from state 2, where updateMovement re-aims at twice this
            // value; until then dx and dy keep their current values.
            speed = 8;
          }
        }
      }
    }

    // Reached by every branch except team 0's early return, so the range origin and posX, posY
    // match the final placement, including kind 21's pre-shifted start.
    markOrigin();
  }

  /**
   * Kind 300 ignores its world position and draws centred horizontally, 100 px above the screen's
   * vertical middle. Others anchor at x and getBottom() shifted by the view origin, mirrored
   * unless directionIndex is 0.
   */
  @Override
  public final void draw(Graphics g, int vx, int vy)
  {
    if (kind == 300) {
      sprite.draw(g, GameCore.screenWidth / 2, GameCore.screenHeight / 2 - 100);
    }
    else if (directionIndex == 0) {
      sprite.draw(g, x - vx, getBottom() - vy);
    } else {
      sprite.drawMirrored(g, x - vx, getBottom() - vy);
    }
  }

  @Override
  public final boolean hitTest( int camX,  int camY,  int pixelWidth,  int pixelHeight)
  {
    // Kinds 200, 299 and 300 always count as on screen; others need their box to overlap the view,
    // edges inclusive. Example: x = -10, width 20 and camX 0 give x + width = 10 >= 0, so the left
    // edge check passes.
    return (kind == 300) || (kind == 200) || (kind == 299) || ((x + width >= camX) && (x <= camX + pixelWidth) && (y + height >= camY) && (y <= camY + pixelHeight));
  }

  /**
   * Does nothing while hidden. Each tick plays state's sequence, adds dx, dy and any frame push to
   * the fixed-point position, moves there, hides by range or animation end, then runs the per-kind
   * steps; a setVisible(false) earlier in the tick does not stop the later steps.
   */
  @Override
  public final void updateMovement(MapScreen stage)
  {
    if (isVisible()) {
      sprite.update(state, (-1));

      posX += dx;
      posY += dy;
      if ((team == 1) && ((kind == 2) || (kind == 3)))
      {
        // The table values are pixels, so they are scaled to thousandths before adding.
        posX += frameDeltas[angle][0][sprite.frameIndex] * 1000;
        posY += frameDeltas[angle][1][sprite.frameIndex] * 1000;
      }
       // Integer division truncates toward zero, so negative positions round up: posX = -1500
       // gives -1.
       int curX = posX / 1000;
       int curY = posY / 1000;

      // Team 1 kind 200 is moved only by stepLeft below, so the accumulator is not applied to it.
      if ((team != 1) || (kind != 200)) {
        setPosition(curX, curY);
      }
       int offX = Math.abs(curX - startX);
       int offY = Math.abs(curY - startY);
      // Squared distances avoid a square root. Example with maxDist 300: offsets of 240 and 180
      // give 57600 + 32400 = 90000, which is 300 squared, so it hides.
      if (offX * offX + offY * offY >= maxDist * maxDist) {
        setVisible(false);
      }
      if ((team == 0) && (kind == 1) && (sprite.isFrameEnd())) {
        setVisible(false);
      }
      if ((team == 1) && ((kind == 1) || (kind == 2) || (kind == 3) || (kind == 20)) && (sprite.isFrameEnd()))
      {
        setVisible(false);
      }

      // Moves from sequence 0 to 1 to 2 at each animation end; setAnimation also sets
      // directionIndex to 0, so these sequences draw unmirrored.
      if ((team == 1) && (kind == 299)) {
        switch (state)
        {
        case 0:
          if (sprite.isFrameEnd()) {
            setAnimation(1, 0);
          }

          break;
        case 1:
          if (sprite.isFrameEnd()) {
            setAnimation(2, 0);
          }

          break;
        case 2:
         int dir = angleToward(x, y, target);
          // In state 2 it re-aims at the target every tick at twice its speed.
          dx = speed * MathTables.cosTable[((dir + 360) % 360 / 5)] * 2;
          dy = -(MathTables.sinTable[((dir + 360) % 360 / 5)] * speed * 2);
        }

      }

      if ((team == 1) && (kind >= 300))
        switch (kind)
        {
        case 300:
          if (sprite.isFrameEnd()) {
            // Hiding first matters: updateMovement skips hidden effects, so the follow-ups are
            // created only once. heading 0 spawns one kind 301, heading 1 one kind 302 at groundY,
            // heading 2 four kind 303 at 50 px left and right and 30 px above and below the
            // target's groundY; any other heading spawns none.
            setVisible(false);

            switch (heading)
            {
            case 0:
             // Each follow-up is team 1 and gets this effect's stage and motionCells, but only after
             // configure has run.
             Skill skill = new Skill(target, pathfinder, stage);
              skill.configure(target.x, target.y, 301, facingDirection, 1, "EG02");
              skill.setAnimation(0, directionIndex);
              skill.stage = this.stage;
              skill.motionCells = motionCells;
              skill.currentCell = motionCells[6][0];
              stage.addSkill(skill);
              break;
            case 1:
              skill = new Skill(target, pathfinder, stage);
              skill.configure(target.x, target.groundY, 302, facingDirection, 1, "EG09");
              skill.setAnimation(0, directionIndex);
              skill.stage = this.stage;
              skill.motionCells = motionCells;
              skill.currentCell = motionCells[7][0];
              stage.addSkill(skill);
              break;
            case 2:
              skill = new Skill(target, pathfinder, stage);
              skill.configure(target.x - 50, target.groundY, 303, facingDirection, 1, "E01");
              skill.setAnimation(17, directionIndex);
              skill.stage = this.stage;
              skill.motionCells = motionCells;
              skill.currentCell = motionCells[7][0];
              stage.addSkill(skill);

              skill = new Skill(target, pathfinder, stage);
              skill.configure(target.x + 50, target.groundY, 303, facingDirection, 1, "E01");
              skill.setAnimation(17, directionIndex);
              skill.stage = this.stage;
              skill.motionCells = motionCells;
              skill.currentCell = motionCells[7][0];
              stage.addSkill(skill);

              skill = new Skill(target, pathfinder, stage);
              skill.configure(target.x, target.groundY - 30, 303, facingDirection, 1, "E01");
              skill.setAnimation(17, directionIndex);
              skill.stage = this.stage;
              skill.motionCells = motionCells;
              skill.currentCell = motionCells[7][0];
              stage.addSkill(skill);

              skill = new Skill(target, pathfinder, stage);
              skill.configure(target.x, target.groundY + 30, 303, facingDirection, 1, "E01");
              skill.setAnimation(17, directionIndex);
              skill.stage = this.stage;
              skill.motionCells = motionCells;
              skill.currentCell = motionCells[7][0];
              stage.addSkill(skill);
            }
          }

          break;
        case 301:
        case 303:
          if (sprite.isFrameEnd()) {
            setVisible(false);
          }

          break;
        case 302:
          if (sprite.isFrameEnd()) {
            // Replays while hitCount is 0, 1 or 2, so the animation plays four times before the
            // effect hides; each replay follows the target to its groundY, restarts the range
            // origin and sets cellHitLanded back to false.
            if (hitCount > 2) {
              setVisible(false);
            } else {
              hitCount += 1;
              setPosition(target.x, target.groundY);
              markOrigin();
              setAnimation(0, directionIndex);
              cellHitLanded = false;
            }
          }

        }

      if ((team == 1) && (kind == 200)) {
        // Steps by the current shared offset, negated unless directionIndex is 1, then hides after
        // the last of the 45 entries and rewinds the static index.
        if (directionIndex == 1)
          stepLeft(stage, offsets[offsetIndex], false);
        else {
          stepLeft(stage, -offsets[offsetIndex], false);
        }
        offsetIndex += 1;
        if (offsetIndex >= offsets.length) {
          setVisible(false);
          offsetIndex = 0;
        }
      }

      if ((team == 1) && (kind == 21)) {
        // Reacts only to sequences 7 to 11 set through setAnimation. Within 32 of the target it
        // stops 10 px above it and plays 8; on an unwalkable tile it vanishes. Sequence 8 leads to
        // 9 then 11 if still near, otherwise to 10.
        if (state == 7) {
          // Snapping to 10 px above the target and calling markOrigin restarts the range check
          // from there; dx and dy are cleared so it stays put.
          if (isNearUnblocked(target, 32)) {
            dx = 0;
            dy = 0;
            setPosition(target.x, target.y - 10);
            markOrigin();
            setAnimation(8, 0);
          }
          else if (!stage.isWalkable(tileX, tileY)) {
            setVisible(false);
          }
        }
        else if (state == 8) {
          if (sprite.isFrameEnd()) {
            if (isNearUnblocked(target, 32)) {
              setAnimation(9, 0);
            } else {
              setAnimation(10, 0);
            }
          }
        }
        else if (state == 9) {
          if (sprite.isFrameEnd()) {
            setAnimation(11, 0);
          }
        }
        else if (state == 11) {
          if (sprite.isFrameEnd()) {
            // Ending state 11 needs the target to be a Hero, or the cast throws
            // ClassCastException.
            setVisible(false);
            ((Hero)target).endGhostSlide();
          }
        } else if (state == 10) {
          if (sprite.isFrameEnd()) {
            setVisible(false);
          }
        }
      }
    }
  }

  /**
   * Per-tick step sizes for kind 200: 45 entries whose sum is 0 (-100 + 200 - 240 + 140).
   */
  public static  int[] offsets =
  {
    0, 0, 0, 0, 0, 0, -20, -20, -20, -20, -20, 0, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20, 20, 20, 20, 20, 20, 20, 20, 0, 0, 0, 0
  };
  /**
   * Static, so every Skill shares it; configure for kind 200 resets it and updateMovement advances
   * it.
   */
  public static  int offsetIndex = 0;
}
