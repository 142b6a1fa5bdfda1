/*
 * Implements short-lived battle visuals as one MapActor whose behaviour is chosen by the integer
 * type that init stores: a sprite drifting in one of four directions (0), a thrown number drawn
 * from digit strips (1), sprites that play until their frame end (2, 20, 22), timed offset or
 * countdown effects (3, 4), and a sprite that homes in on target (222). init loads the sprite for
 * the sprite types and resets phase, timer, animIndex and finished, so a reused object is set up
 * by calling init first. Each frame, updateMovement and tick advance state, and paint draws at the
 * position minus the offsets passed to it. finished is the shared flag each type sets when it is
 * done. Types 1 and 222 keep positions in thousandths of a pixel, and for 222 tick picks the
 * speeds that updateMovement then applies.
 */
package app.battle.effect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.anim.AnimPlayer;
import game.common.MapScreen;
import app.npc.MapActor;
import app.gfx.Util;

public final class BattleEffect extends MapActor {
    /**
     * Style 0 numbers are drawn from digitImage and style 1 numbers from critDigitImage. Both load
     * during class initialisation: this one from its field initializer and critDigitImage later,
     * in the static block at the end of the class.
     */
    public static Image digitImage = Util.loadImage("/rpg/img/SH");
    public static Image critDigitImage;
    public int type;
    public String spriteName;
    /**
     * For type 0, mode picks the travel direction. For type 1, it holds the number that paint
     * shows.
     */
    int mode;
    int style;
    int offsetY;
    int speedX;
    int speedY;
    public int phase;
    /**
     * Fixed-point positions in thousandths of a pixel, used by types 1 and 222.
     */
    int posX;
    int posY;
    int animIndex;
    int direction;
    int power;
    int bounce;
    int gravity;
    int acceleration;
    int extra;
    int timer;
    public boolean finished;

    public BattleEffect(MapActor owner) {
        super(-150, owner, null, null);
        animIndex = 0;
        direction = 0;
        // init overwrites power and bounce for type 1, and power for type 222. gravity and
        // acceleration are read only by type 1 in tick.
        power = 6;
        bounce = 10;
        gravity = -3;
        acceleration = 6500;
        extra = 0;
        timer = 0;
        finished = false;
        super.baseSpeed = 5;
    }

    // Squared cosine of the angle between the line (i, j)-(k, l) and the x axis, scaled by 1000000
    private static long cosSquared(int i, int j, int k, int l) {
        // Worked example: (0, 0) and (3, 4) give 3000 * 3000 / (9 + 16) = 360000, that is 0.36.
        // tick only passes points with different x, so the divisor is never zero there.
        return Math.abs(i - k) * 1000L * Math.abs(i - k) * 1000L
                / (Math.abs(i - k) * Math.abs(i - k) + Math.abs(j - l) * Math.abs(j - l));
    }

    public final void setAnimation(int i, int j) {
        // animIndex must match the selected animation, because sprite.update and the type 222
        // switch both use it.
        sprite.selectAnimation(i);
        direction = j;
        animIndex = i;
    }

    /**
     * Clears finished, phase, timer and animIndex so a reused effect runs again. Types without a
     * branch here only store type.
     */
    public final void init(int i, int j, int k, int l, int fontStyle, String s) {
        int angle = 3;
        type = i;
        if (type == 0) {
            spriteName = s;
            sprite = new AnimPlayer("/rpg/sprite/" + spriteName);
            // Each of modes 0 to 3 starts the sprite 10 px along its direction and moves it 10 px
            // per updateMovement call that way. Any other mode leaves both speeds at zero and does
            // not call setPosition.
            mode = j;
            speedX = 0;
            speedY = 0;
            switch (mode) {
                case 0:
                    speedY = 10;
                    setPosition(k, speedY + l);
                    break;
                case 1:
                    speedY = -10;
                    setPosition(k, speedY + l);
                    break;
                case 2:
                    speedX = -10;
                    setPosition(speedX + k, l);
                    break;
                case 3:
                    speedX = 10;
                    setPosition(speedX + k, l);
                    break;
            }
        } else if (type == 1) {
            // The value to show arrives in j and is kept in mode, because j is reused below for
            // the random angle.
            mode = j;
            style = fontStyle;
            setPosition(k, l);
            phase = 0;
            power = Util.randomMod(3) + 40;
            bounce = Util.randomMod(2) + 10;
            // tick moves posX and posY, and paint divides them by 1000. x and y stay at the start
            // point for the landing test in tick.
            posX = k * 1000;
            posY = l * 1000;
            j = Util.randomMod(7);
            // Random values 0 to 2 keep the default of 3 degrees, and -1 or -2 become -3. The
            // launch is therefore at least 3 degrees from vertical.
            if (j < 0 || j >= 3) {
                if (j < 0 && j > -3) angle = j = -3;
                else angle = j;
            }
            // The angle is wrapped into 0..359 before indexing. speedY is negated because screen y
            // grows downward, so bearings near 0 rise.
            speedX = power * MathTables.cosDegree[(angle + 360) % 360];
            speedY = -(power * MathTables.sinDegree[(angle + 360) % 360]);
        } else if (type == 2 || type == 20 || type == 22) {
            spriteName = s;
            sprite = new AnimPlayer("/rpg/sprite/" + spriteName);
            setPosition(k, l);
        } else if (type == 222) {
            spriteName = s;
            sprite = new AnimPlayer("/rpg/sprite/" + spriteName);
            setPosition(k, l);
            speedX = 0;
            speedY = 0;
            // Speeds stay zero until animIndex reaches 2, when tick steers with them scaled by
            // this power.
            power = 8;
        }
        phase = 0;
        timer = 0;
        animIndex = 0;
        finished = false;
    }

    @Override
    public final void updateMovement(MapScreen mapscreen) {
        if (type == 0) {
            sprite.update(animIndex, -1);
            // Moves in whole pixels at the speeds chosen from mode in init.
            setPosition(x + speedX, y + speedY);
        } else if (type == 2 || type == 20 || type == 22) {
            sprite.update(animIndex, -1);
            if (sprite.isFrameEnd()) finished = true;
        } else if (type == 3) {
            // phase runs from 1 to 10. offsetY decreases by 4 on each of the first six calls (to
            // -24) and increases by 4 on each of the next four, and the eleventh call sets
            // finished.
            if (phase >= 10) {
                finished = true;
            } else {
                phase++;
                if (phase <= 6) offsetY -= 4;
                else offsetY += 4;
            }
        } else if (type == 4) {
            // timer starts at 0 from init, so this ends after eight calls, at -16.
            timer -= 2;
            if (timer < -14) finished = true;
        } else if (type == 222) {
            // posX is rebuilt from the whole-pixel x on every call, so any remainder under 1000 is
            // dropped rather than carried. Example: a speedX of 2400 moves x by 2.
            posX = x * 1000 + speedX;
            posY = y * 1000 + speedY;
            setPosition(posX / 1000, posY / 1000);
        }
    }

    @Override
    public final void paint(Graphics g, int i, int j) {
        if (type == 0) {
            sprite.draw(g, x - i, getBottom() - j);
        } else if (type == 1) {
            // draws the absolute value of mode as a row of digits
            int drawX = posX / 1000 - i;
            int drawY = posY / 1000 - j;
            char[] cs = String.valueOf(Math.abs(mode)).toCharArray();
            if (style == 0) {
                for (int index = 0; index < cs.length; index++) {
                    // The third argument steps by 14 per digit value. Centring example: three
                    // digits give offsets -21, -7 and 7 from drawX.
                    ImageDrawer.drawRegion(g, digitImage, (cs[index] - '0') * 14, 14, 20, drawX + index * 14 - 14 * cs.length / 2, drawY);
                }
            } else if (style == 1) {
                for (int index = 0; index < cs.length; index++) {
                    // Here digits step 16 px apart while the start moves left by 20 * length / 2,
                    // so three digits give offsets -30, -14 and 2.
                    ImageDrawer.drawRegion(g, critDigitImage, (cs[index] - '0') * 20, 20, 22, drawX + index * 16 - 20 * cs.length / 2, drawY);
                }
            }
        } else if (type == 2) {
            // Drawn 20 px above its bottom. A nonzero direction selects drawMirrored.
            if (direction == 0) sprite.draw(g, x - i, getBottom() - 20 - j);
            else sprite.drawMirrored(g, x - i, getBottom() - 20 - j);
        } else if (type == 20) {
            // Draws at y directly, while getBottom for type 20 lies 40 px lower.
            sprite.draw(g, x - i, y - j);
        } else if (type == 22 || type == 222) {
            if (direction == 0) sprite.draw(g, x - i, getBottom() - j);
            else sprite.drawMirrored(g, x - i, getBottom() - j);
        }
    }

    public final void tick() {
        int angle = 90;
        if (type == 1) {
            // When offsetY is 0 or below, bounce reverses and keeps 60% of its size, so -10
            // becomes 6. Otherwise gravity lowers bounce by 3 each tick.
            offsetY += bounce;
            if (offsetY <= 0) bounce = -bounce * 6 / 10;
            else bounce += gravity;
            // Adding 6500 per tick turns the upward launch speed from init downward after enough
            // ticks.
            speedY += acceleration;
            posX += speedX;
            posY += speedY;
            // Ends only on the way down, once the pixel y of the number is lower than 50 px above
            // the start y.
            if (speedY > 0 && posY / 1000 > y - 50) finished = true;
        } else if (type == 222) {
            sprite.update(animIndex, -1);
            // Animations 0 and 1 each play through once before the next one is chosen. Steering
            // happens only in animation 2, on every tick after that.
            switch (animIndex) {
                case 0:
                    if (sprite.isFrameEnd()) setAnimation(1, 0);
                    break;
                case 1:
                    if (sprite.isFrameEnd()) setAnimation(2, 0);
                    break;
                case 2:
                {
                    // steer towards the followed actor in 5 degree steps
                    int i = x;
                    int j = y;
                    int k = target.x;
                    int l = target.y;
                    // The branches pick a quadrant from the target's offset. Each loop takes the
                    // first step whose squared cosTable entry exceeds the line's squared cosine, and
                    // shifts the base angle by (step - 1) * 5. If no step in 1..19 matches, the
                    // preset angle stays.
                    if (l > j) {
                        if (k < i) {
                            // Preset angles used when no step matches: 270 for below-left, -90 for
                            // above-left, and the initial 90 for both right-hand cases.
                            angle = 270;
                            for (int step = 1; step < 20; step++) {
                                if (cosSquared(k, l, i, j) < MathTables.cosTable[step] * MathTables.cosTable[step]) {
                                    angle = 180 + (step - 1) * 5;
                                    break;
                                }
                            }
                        } else if (k > i) {
                            for (int step = 1; step < 20; step++) {
                                if (cosSquared(k, l, i, j) < MathTables.cosTable[step] * MathTables.cosTable[step]) {
                                    angle = 180 - (step - 1) * 5;
                                    break;
                                }
                            }
                        } else {
                            angle = 180;
                        }
                    } else {
                        if (k < i) {
                            angle = -90;
                            for (int step = 1; step < 20; step++) {
                                if (cosSquared(k, l, i, j) < MathTables.cosTable[step] * MathTables.cosTable[step]) {
                                    // Negative results are wrapped later. Example: step 4 gives
                                    // -15, which becomes 345 and index 69.
                                    angle = 0 - (step - 1) * 5;
                                    break;
                                }
                            }
                        } else if (k > i) {
                            for (int step = 1; step < 20; step++) {
                                if (cosSquared(k, l, i, j) < MathTables.cosTable[step] * MathTables.cosTable[step]) {
                                    angle = (step - 1) * 5;
                                    break;
                                }
                            }
                        } else {
                            angle = 0;
                        }
                    }
                    // The wrapped angle divided by 5 gives an index from 0 to 71. The speed is in
                    // thousandths of a pixel, because updateMovement adds it to x * 1000.
                    speedX = power * MathTables.cosTable[((angle + 360) % 360) / 5] * 2;
                    speedY = -(power * MathTables.sinTable[((angle + 360) % 360) / 5] * 2);
                    break;
                }
            }
            // This check runs on every type 222 tick, whatever the animation stage, so it can end
            // the effect before steering starts.
            if (isCloserThan(target, 10)) finished = true;
        }
    }

    @Override
    public final int getBottom() {
        int i = y + bottomPadding;
        // The extra 40 px applies to every caller of getBottom, including the type 20 case in
        // paint.
        if (type == 20) i += 40;
        return i;
    }

    static {
        critDigitImage = Util.loadImage("/rpg/img/BJ");
    }
}
