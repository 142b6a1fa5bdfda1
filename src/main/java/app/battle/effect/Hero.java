/*
 * Runs the player hero on the battle map as a state machine keyed on moveState. interact,
 * castSkill and tryToggleForm start actions: they pick a motion row with startMotion and then
 * enter a state with setMoveState. isBlockedBy is the update step: it advances the sprite, moves
 * the hero by stepTable, spawns effects from effectTable and calls onSpawn at each animation end
 * to move to the next motion cell. onCollide takes hits from other actors, lowers hp in the shared
 * stage stats and starts a stagger (state 12) or a knockback arc (state 13). Form changes swap
 * sprite between baseFormSprite and formSprite, write HeroStats static fields and reload
 * motionCells.
 */
package app.battle.effect;

import app.anim.AnimPlayer;
import app.game.GameCore;
import app.game.DebugConfig;
import app.game.Game;
import app.game.SharedFlags;
import app.gfx.Util;
import app.npc.MapActor;
import app.pathing.Pathfinder;
import game.common.MapScreen;
import game.script.GameLoader;
import game.script.ScriptRunner;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The moveState values handled here are 0 and 1 (not animated by isBlockedBy), 2 to 6 (plain
 * animations), 7 to 10 (skills from castSkill), 11 (defeat), 12 (stagger), 13 (knockback), 14
 * (ghost slide), 16 (reset at once to 0) and 17 (the combo from interact).
 */
public final class Hero extends MapActor {

    /**
     * Loaded once when the class loads and shared by every Hero. paint draws it at groundY during
     * knockback.
     */
    static Image groundMarkImage = Util.loadImage("/rpg/sprite/N_05");
    /**
     * Shared by all heroes and null until startMotion meets a cell with pauseTicks 7. paint draws
     * and moves it only while Game.pauseTimer is positive.
     */
    public static BattleEffect hintEffect = null;
    /**
     * Animation currently selected on sprite. It is also the second index into
     * stepTable[currentForm], so every value must have a row there.
     */
    public int actionIndex;
    /**
     * Sprite for the job form chosen by HeroStats.jobCode. applyForm makes it the shown sprite
     * when toggleState is nonzero.
     */
    public AnimPlayer formSprite;
    /**
     * Sprite for the current tier, rebuilt by onUpdate and loadSprite. applyForm and dropForm
     * switch back to it.
     */
    public AnimPlayer baseFormSprite;
    /**
     * Set by startBurst and cleared by drawFlash when the burst animation reaches its end.
     */
    public boolean showingBurst = false;
    public AnimPlayer burstSprite;
    /**
     * While true, paint plays emoteSprite, isSolid returns false and tryToggleForm ignores further
     * requests. isBlockedBy applies the pending form partway through the emote.
     */
    public boolean emoting = false;
    public AnimPlayer emoteSprite;
    /**
     * Form to apply next: 0 for the base form or the value of HeroStats.jobCode. tryToggleForm
     * flips it and applyForm reads it.
     */
    public int toggleState = 0;
    /**
     * First index into effectTable and stepTable. Both tables have 4 rows, so it must stay in 0 to
     * 3. applyForm copies toggleState here and dropForm resets it to 0.
     */
    int currentForm = 0;
    /**
     * Input buffer for the combo. interact sets it to 3, onArrive counts it down to 0, and onSpawn
     * ends the combo at an animation end only when it has reached 0.
     */
    int waitFrames = 0;
    int[] comboStartRows;
    int idleCounter;
    boolean idleFlag = false;
    int chargeCounter;
    boolean chargeFlag = false;
    int guardCounter;
    boolean guardFlag = false;
    int dashCounter;
    boolean dashFlag = false;
    int ghostCounter;
    /**
     * Set when a hit leaves hp below 0. When the knockback lands, it sends the hero to state 11
     * instead of letting him get up.
     */
    public boolean defeated;
    /**
     * isBlockedBy lowers it by one per call. A value of 8 therefore blocks hits for 8 calls after
     * getting up.
     */
    public int invulnFrames;
    /**
     * Countdown used in state 11 when scriptedDefeat is set. It is reset to 20 after each scripted
     * recovery.
     */
    int retreatTimer;
    /**
     * Aura drawn over the hero while HeroStats.modifiersOn is set, except in states 7, 13 and 14.
     */
    public AnimPlayer formAuraSprite;
    // per form: animation, frame, effect sprite and effect action, each padded with tabs
    String[][][] effectTable;
    // per form and action: per-frame movement offsets
    int[][][][] stepTable;

    /**
     * Builds the hero with the base form's combo and movement tables, fixed speeds 8 and 6, the
     * shared GameCore.heroStats as its stats, and facing 3.
     */
    public Hero(int spriteId, Pathfinder pathfinder, MapScreen mapScreen) {
        super(spriteId, null, pathfinder, mapScreen);
        // Indexed by HeroStats.getTier() to pick the combo's opening row. Variants 3 to 7
        // share row 3, and a variant above 7 throws.
        comboStartRows = new int[]{0, 1, 2, 3, 3, 3, 3, 3};
        // The hero starts alive and immune to hits for 8 calls of isBlockedBy.
        defeated = false;
        invulnFrames = 8;
        retreatTimer = 20;
        // isBlockedBy reads each entry after stripTabs, so the number of tabs does not matter. For
        // example, form 0's row {"\t\t13\t", "\t19\t", ...} fires when animation 13 reaches frame
        // 19 and plays its effect with action 4. Two rows can match the same animation and frame,
        // and then both effects spawn.
        effectTable = new String[][][]{
            {{"\t\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t\t3\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t\t6\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t\t7\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t\t9\t", "\t1\t", "\tEG15\t", "\t3\t"}, {"\t\t10\t", "\t2\t", "\tEG15\t", "\t3\t"}, {"\t\t11\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t\t12\t", "\t2\t", "\tEG15\t", "\t3\t"}, {"\t\t13\t", "\t0\t", "\tEG15\t", "\t0\t"}, {"\t\t13\t", "\t19\t", "\tEG15\t", "\t4\t"}, {"\t\t14\t", "\t0\t", "\tEG07\t", "\t0\t"}, {"\t\t14\t", "\t0\t", "\tEG15\t", "\t6\t"}, {"\t\t18\t", "\t1\t", "\tEG15\t", "\t1\t"}, {"\t\t19\t", "\t1\t", "\tEG15\t", "\t1\t"}, {"\t\t20\t", "\t1\t", "\tEG15\t", "\t1\t"}, {"\t\t20\t", "\t7\t", "\tEG15\t", "\t1\t"}, {"\t\t20\t", "\t7\t", "\tEG15\t", "\t7\t"}, {"\t\t21\t", "\t1\t", "\tEG15\t", "\t3\t"}, {"\t\t22\t", "\t1\t", "\tEG15\t", "\t3\t"}, {"\t\t23\t", "\t1\t", "\tEG15\t", "\t3\t"}, {"\t\t24\t", "\t0\t", "\tEG15\t", "\t6\t"}, {"\t\t24\t", "\t0\t", "\tEG15\t", "\t3\t"}, {"\t\t30\t", "\t0\t", "\tEG15\t", "\t3\t"}},
            {{"\t\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t\t3\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t\t6\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t\t7\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t\t9\t", "\t3\t", "\tEG15\t", "\t5\t"}, {"\t\t10\t", "\t2\t", "\tEG15\t", "\t1\t"}, {"\t\t10\t", "\t2\t", "\tEG15\t", "\t7\t"}},
            {{"\t\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t\t3\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t\t6\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t\t7\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t\t9\t", "\t5\t", "\tEG15\t", "\t1\t"}, {"\t\t10\t", "\t2\t", "\tEG15\t", "\t1\t"}, {"\t\t11\t", "\t6\t", "\tEG15\t", "\t1\t"}, {"\t\t12\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t\t12\t", "\t0\t", "\tEG15\t", "\t7\t"}},
            {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t6\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"}, {"\t9\t", "\t1\t", "\tEG15\t", "\t3\t"}, {"\t9\t", "\t2\t", "\tEG15\t", "\t1\t"}, {"\t10\t", "\t0\t", "\tEG15\t", "\t3\t"}, {"\t11\t", "\t1\t", "\tEG15\t", "\t4\t"}, {"\t11\t", "\t1\t", "\tEG15\t", "\t7\t"}, {"\t12\t", "\t14\t", "\tEG15\t", "\t4\t"}, {"\t12\t", "\t14\t", "\tEG15\t", "\t1\t"}, {"\t13\t", "\t0\t", "\tEG15\t", "\t0\t"}}
        };
        // isBlockedBy reads only stepTable[currentForm][actionIndex][0][frameIndex] and negates
        // it. Form 0, action 2, frame 1 holds 5, so that frame steps by -5. Each first array must
        // be at least as long as its animation's frame count.
        stepTable = new int[][][][]{
            {
                {new int[8], new int[8]},
                {new int[6], new int[6]},
                {{0, 5, -1, 2, 0}, new int[5]},
                {{0, 5, -1, 2, 0}, new int[5]},
                {new int[1], new int[1]},
                {new int[1], new int[1]},
                {new int[7], new int[7]},
                {{15}, new int[1]},
                {new int[1], new int[1]},
                {{0, -6, -1, 0, 0}, new int[5]},
                {{0, 0, -8, -1, 0, 0}, new int[6]},
                {{-10, 0, 10, 10, 6, 1, 1, 1}, new int[8]},
                {{-10, -10, -10, -7, -7, -7, -7, -7, -7, -7, -7, -7, -5, -2, -1, -1}, new int[16]},
                {{0, -100, -3, -2, -1, -1, -1, 0, 0, 0, 0, 0, 2, 1, 1, 1, 0, 0, -100, -4}, new int[20]},
                {{-4, -4, -3, -2, -2, -1, 0, 0}, new int[8]},
                {new int[30], new int[30]},
                {new int[34], new int[34]},
                {new int[37], new int[37]},
                {{0, 10, 5, 3, 1, 0, 1, 1, 1}, new int[9]},
                {{0, 10, 5, 5, 3, 1, 1, 1, 1, 1, 0}, new int[11]},
                {{0, 6, 0, 1, 1, 1, 1, 10, 6, 4, 2, 0, 1, 1, 0}, new int[15]},
                {{-10, -10, -7, -7, -7, -7, -7, -7, -7, -7, -7, -5, -2, -1, -1, 0}, new int[16]},
                {{-10, -10, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7, -5, -2, -1, -1, 0}, new int[19]},
                {{-10, -10, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7, -5, -2, -1, -1, 0}, new int[22]},
                {new int[3], new int[3]},
                {new int[1], new int[1]},
                {{-10}, new int[1]},
                {new int[1], new int[1]},
                {new int[4], new int[4]},
                {new int[4], new int[4]},
                {{15, 6, 4, 1, 1, 1, 0}, new int[7]}
            },
            {
                {new int[6], new int[6]},
                {new int[3], new int[3]},
                {{0, 2, -1, 2, 0}, new int[5]},
                {{0, 2, -1, 2, 0}, new int[5]},
                {new int[1], new int[1]},
                {new int[1], new int[1]},
                {new int[10], new int[10]},
                {{15}, new int[1]},
                {new int[1], new int[1]},
                {{0, 0, 0, 0, 5, 2, 1, 0}, new int[8]},
                {{0, 0, 15, 5, 2, 1, 1, 0, 0}, new int[9]},
                {new int[7], new int[7]},
                {new int[1], new int[1]},
                {new int[4], new int[4]},
                {new int[4], new int[4]},
                {new int[12], new int[12]},
                {{0, 0, 0, 0, 0, 0, 0, 0, 10, 5, 2, 0}, new int[12]},
                {new int[6], new int[6]},
                {{0, 0, -15, -5, -2, -1, -1, 0, 0}, new int[9]}
            },
            {
                {new int[4], new int[4]},
                {new int[5], new int[5]},
                {{0, 2, -1, 2, 0}, new int[5]},
                {{0, 2, -1, 2, 0}, new int[5]},
                {new int[1], new int[1]},
                {new int[1], new int[1]},
                {new int[7], new int[7]},
                {{15}, new int[1]},
                {new int[1], new int[1]},
                {{0, 0, 0, 0, -10, -1, 0, 0, 0}, new int[9]},
                {{0, 0, -10, 0, 0, 0}, new int[6]},
                {{0, 0, 0, -50, 0, 0, 0, 0}, new int[8]},
                {{0, -25, -25, -20, -20, -15, -15, -10, -10, -5, -2, -1, 0}, new int[13]},
                {new int[1], new int[1]},
                {new int[16], new int[16]},
                {{0, 0, 0, 0, 0, -10, -1, 0, 0}, new int[9]},
                {{0, 0, 0, 10, 1, 0, 0, 0}, new int[8]},
                {new int[4], new int[4]},
                {{0, 0, 10, 0, 0}, new int[5]},
                {{0, -2, 1, -2, 0}, new int[5]},
                {new int[36], new int[36]},
                {new int[1], new int[1]}
            },
            {
                {new int[5], new int[5]},
                {new int[4], new int[4]},
                {{0, 2, -1, 2, 0}, new int[5]},
                {{0, 2, -1, 2, 0}, new int[5]},
                {new int[1], new int[1]},
                {new int[1], new int[1]},
                {new int[7], new int[7]},
                {{15}, new int[1]},
                {new int[1], new int[1]},
                {{0, -10, -10, -10, 0, 0, 0}, new int[7]},
                {{-20, 0, 0, 0}, new int[4]},
                {{0, 0, -5, -4, -3, -2, -1, -1, 0, 0}, new int[10]},
                {{-40, -20, -15, -15, -10, -10, -10, -10, -10, -10, -10, -10, -10, -1, 0}, new int[15]},
                {new int[1], new int[1]},
                {{0, -20, -15}, new int[3]},
                {new int[5], new int[5]},
                {{-10, -10, -10, 0, 0, 0}, new int[6]}
            }
        };
        // The speeds 8 and 6 match those that applyForm and dropForm restore for the base form.
        baseSpeed = 1;
        setSpeeds(8, 6);
        // The hero shares the GameCore.heroStats object, so damage taken in onCollide changes that
        // object's hp directly.
        stage = GameCore.heroStats;
        burstSprite = new AnimPlayer("/rpg/sprite/SJ");
        emoteSprite = new AnimPlayer("/rpg/sprite/EG06");
        formAuraSprite = new AnimPlayer("/rpg/sprite/BZJT");
        facingDirection = 3;
        // motionCells supplies the cells that startMotion and onSpawn walk, one row per motion.
        motionCells = MotionTable.load(spriteId, HeroStats.currentForm);
    }

    // removes the tab padding of a table entry
    private static String stripTabs(String s) {
        // Copies every character except tabs, wherever they appear. For example, "\tEG15\t"
        // becomes "EG15" and "\t\t13\t" becomes "13".
        char[] chars = s.toCharArray();
        StringBuffer stringbuffer = new StringBuffer();
        for (int index = 0; index < chars.length; index++) {
            if (chars[index] != '\t') {
                stringbuffer.append(chars[index]);
            }
        }
        return stringbuffer.toString();
    }

    // sets the knock-back velocity for a hit of the given strength
    private void applyKnockback(int direction, int strength) {
        // Only the sign of direction is used. Strength 1 is light (5 sideways, -5 up), 2 medium
        // (10, -25), anything else heavy (15, -45 from the ground, -35 while airborne). A fresh
        // launch enters state 13 in the launch pose and records groundY as the ground line.
        if (moveState != 13) {
            // setMoveState runs refreshAction before knockbackPose is set to 7. isBlockedBy then
            // sees the mismatch on its next call and selects the launch pose.
            setMoveState(13);
            knockbackPose = 7;
            if (strength == 1) {
                if (direction < 0) {
                    pushX = -5;
                } else {
                    pushX = 5;
                }
                // Speeds are kept times 1000, so pushX 5 gives slideSpeed 5000 and pushY -5 gives
                // fallSpeed -5000.
                slideSpeed = pushX * 1000;
                pushY = -5;
                fallSpeed = pushY * 1000;
                gold = 7500;
            } else if (strength == 2) {
                if (direction < 0) {
                    pushX = -10;
                } else {
                    pushX = 10;
                }
                slideSpeed = pushX * 1000;
                pushY = -25;
                fallSpeed = pushY * 1000;
                fallGravity = 7500;
            } else {
                if (direction < 0) {
                    pushX = -15;
                } else {
                    pushX = 15;
                }
                slideSpeed = pushX * 1000;
                pushY = -45;
                fallSpeed = pushY * 1000;
                fallGravity = 6500;
            }
            // Only a fresh launch records the ground line. Hits while airborne keep the original
            // groundY, so the arc still lands where it began.
            groundY = y;
        } else if (strength == 1) {
            if (direction < 0) {
                pushX = -5;
            } else {
                pushX = 5;
            }
            slideSpeed = pushX * 1000;
            pushY = -5;
            fallSpeed = pushY * 1000;
            fallGravity = 7500;
        } else if (strength == 2) {
            if (direction < 0) {
                pushX = -10;
            } else {
                pushX = 10;
            }
            slideSpeed = pushX * 1000;
            pushY = -25;
            fallSpeed = pushY * 1000;
            fallGravity = 7500;
        } else {
            if (direction < 0) {
                pushX = -15;
            } else {
                pushX = 15;
            }
            slideSpeed = pushX * 1000;
            pushY = -35;
            fallSpeed = pushY * 1000;
            fallGravity = 6500;
        }
    }

    /**
     * Starts row motion at its first cell. A cell with pauseTicks 7 also places the shared hint
     * effect at the hero, creating it on first use.
     */
    private void startMotion(int motion) {
        // motion must be a valid row of motionCells and that row must hold at least one cell, or
        // the lookup throws.
        motionIndex = motion;
        cellIndex = 0;
        currentCell = motionCells[motionIndex][cellIndex];
        cellAnimation = currentCell.animation;
        cellHitLanded = false;
        // Clearing cellHitLanded and every fighter's cellHitTaken lets the new cell hit targets again.
        for (int index = 0; index < map.scene.fighters.size(); index++) {
            ((Fighter) map.scene.fighters.elementAt(index)).cellHitTaken = false;
        }
        if (currentCell.pauseTicks == 7) {
            // The attack pause here passes 1 as the second argument, where onCollide passes 0 for
            // pauses caused by hits.
            GameLoader.setPauseTimer(currentCell.pauseTicks, 1);
            if (hintEffect == null) {
                hintEffect = new BattleEffect(null);
                hintEffect.init(2, 0, x, y, 0, "EG11");
            }
            // One effect is reused: each time it is moved to the hero's current position and its
            // animation starts again.
            hintEffect.setPosition(x, y);
            hintEffect.setAnimation(0, 0);
        }
    }

    /**
     * Calling this has side effects, because computeActionIndex itself changes moveState and
     * knockbackPose when the state is 16.
     */
    private void refreshAction() {
        actionIndex = computeActionIndex();
        sprite.selectAnimation(actionIndex);
    }

    /**
     * Maps moveState to a sprite animation index. States not listed, such as 0, 1 and 14, map to
     * animation 0.
     */
    private int computeActionIndex() {
        int index = 0;
        switch (moveState) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // States 2 to 6 use their own number as the animation index.
                index = moveState;
                break;

            case 7:
            case 8:
            case 9:
            case 10:
            case 17:
                // cellAnimation is the animation of the current motion cell. startMotion must run
                // before setMoveState enters any of these states, or the previous cell's animation is
                // picked.
                index = cellAnimation;
                break;

            case 11:
                // The defeat state 11 always uses animation 6, and isBlockedBy holds it on its
                // last frame.
                index = 6;
                break;

            case 12:
                // The stagger state 12 uses animation 2. isBlockedBy ends the stagger when that
                // animation reaches its last frame.
                index = 2;
                break;

            case 13:
                index = knockbackPose;
                break;

            // Entering state 16 never sticks. This resets knockbackPose to 7 and moveState to 0, so
            // setMoveState(16) ends in state 0 with currentCell cleared.
            case 16:
                knockbackPose = 7;
                moveState = 0;
                break;

            default:
                break;
        }
        return index;
    }

    @Override
    public final void onUpdate() {
        int active = 0;
        // If the base form sprite is on screen, sprite is repointed to its replacement after the
        // old one is released.
        if (baseFormSprite != null && baseFormSprite.equals(sprite)) {
            active = 1;
        }
        if (baseFormSprite != null) {
            baseFormSprite.release();
            baseFormSprite = null;
            if (active != 0) {
                sprite = null;
            }
        }
        // For example, tier 2 gives animKey "N_00-2" and the path "/rpg/sprite/N_00-2".
        animKey = (new StringBuilder()).append("N_00-").append(HeroStats.getTier()).toString();
        baseFormSprite = new AnimPlayer((new StringBuilder()).append("/rpg/sprite/").append(animKey).toString());
        if (active != 0) {
            sprite = baseFormSprite;
        }
    }

    /**
     * Same swap for formSprite. Forms 2 and 3 use their second sprite once rank is above 2. The
     * selected form is stored even while no form is active.
     */
    public final void selectForm(int form) {
        int active = 0;
        if (formSprite != null && formSprite.equals(sprite)) {
            active = 1;
        }
        if (formSprite != null) {
            formSprite.release();
            formSprite = null;
            if (active != 0) {
                sprite = null;
            }
        }
        // This writes the shared HeroStats.jobCode but does not call applyForm. The hero only
        // shows the new sprite at once if formSprite was already on screen.
        HeroStats.jobCode = form;
        // For example, form 2 with growthTable[2] equal to 3 gives variant 1. Form 1 always gives
        // variant 0.
        int variant = (form == 2 || form == 3) && HeroStats.growthTable[HeroStats.jobCode] > 2 ? 1 : 0;
        formSprite = new AnimPlayer((new StringBuilder()).append("/rpg/sprite/").append(animKeys[HeroStats.jobCode][variant]).toString());
        if (active != 0) {
            sprite = formSprite;
        }
    }

    /**
     * Applies a hit from npc. The steps are: the gate and once-per-step check, screen feedback
     * from the attacker's cell, the reaction chosen by hitType (unless the hero is a ghost or has
     * super armor), an optional split of a Skill attacker, then damage, the hp change, defeat and
     * a spark. A hero that is a ghost or has super armor still takes damage.
     */
    @Override
    public final void onCollide(int side, int force, MapActor npc) {
        // Hits land only after invulnFrames has run down to zero or below, from a visible attacker
        // within its cell's depthRange of groundY. groundY is the ground line while airborne and y
        // otherwise.
        if (invulnFrames <= 0 && Math.abs(npc.y - groundY) <= npc.currentCell.depthRange && npc.isVisible()) {
            if (npc.currentCell.hitType == 0 || npc.currentCell.hitType == 2 || npc.currentCell.hitType == 3) {
                // these attacks hit only once per attack step
                if (npc.cellHitLanded) {
                    return;
                }
                npc.cellHitLanded = true;
            }
            if (npc.currentCell != null) {

                // Shake, pause, flash and effect timer each come from the attacker's current cell,
                // and each is skipped when its field is 0.
                if (npc.currentCell.shake != 0) {
                    GameLoader.startShake(5, npc.currentCell.shake);
                }

                if (npc.currentCell.pauseTicks != 0) {
                    GameLoader.setPauseTimer(npc.currentCell.pauseTicks, 0);
                }

                if (npc.currentCell.flashStyle == 1) {
                    GameLoader.startFlash(1, 0, 6636321);
                } else if (npc.currentCell.flashStyle == 2) {
                    GameLoader.startFlash(1, 16777215, 16711680);
                }

                if (npc.currentCell.effectTimer != 0) {
                    GameLoader.setEffectTimer(npc.currentCell.effectTimer);
                }
            }

            // The push magnitude comes from the attacker's cell. Only its sign matters later,
            // because applyKnockback and case 2 choose fixed speeds.
            int knockback = npc.currentCell.knockback;
            // Attacker directionIndex 0 pushes with negative sideways speed and 1 with positive.
            // Any other value keeps pushX from before.
            switch (npc.directionIndex) {
                case 0:
                    pushX = -knockback;
                    break;

                case 1:
                    pushX = knockback;
                    break;

                default:
                    break;
            }
            pushY = force;
            // While ghost-sliding, only a hitType 1 hit with force 1000 has any reaction. It ends
            // the slide and launches a medium knockback. Every other hit type gets no reaction.
            if (ghost) {
                switch (npc.currentCell.hitType) {
                    case 1:
                        if (force == 1000) {
                            endGhostSlide();
                            applyKnockback(pushX, 2);
                        }
                        break;

                    default:
                        break;
                }
            } else if (currentCell == null || !currentCell.superArmor) {
                switch (npc.currentCell.hitType) {
                    // hitType 0 staggers a hero on the ground. An airborne hero is relaunched at
                    // medium strength instead.
                    case 0:
                        if (moveState == 13) {
                            applyKnockback(pushX, 2);
                        } else {
                            setMoveState(12);
                            refreshAction();
                        }
                        break;

                    // Force 1000 always gives a medium launch. Otherwise a light relaunch happens
                    // in the air and a stagger on the ground.
                    case 1:
                        if (force == 1000) {
                            applyKnockback(pushX, 2);
                        } else if (moveState == 13) {
                            applyKnockback(pushX, 1);
                        } else {
                            setMoveState(12);
                            refreshAction();
                        }
                        break;

                    // A medium launch without applyKnockback: 10 sideways and -25 up on a fresh
                    // launch, which also records groundY; 8 sideways and -25 up when already
                    // airborne. The break inside the if leaves the switch.
                    case 2: {
                        int direction = pushX;
                        if (moveState != 13) {
                            knockbackPose = 7;
                            setMoveState(13);
                            if (direction < 0) {
                                pushX = -10;
                            } else {
                                pushX = 10;
                            }
                            slideSpeed = pushX * 1000;
                            pushY = -25;
                            fallSpeed = pushY * 1000;
                            groundY = y;
                            break;
                        }
                        if (direction < 0) {
                            pushX = -8;
                        } else {
                            pushX = 8;
                        }
                        slideSpeed = pushX * 1000;
                        pushY = -25;
                        fallSpeed = pushY * 1000;
                        break;
                    }

                    // Here hitType itself is the strength. Values 1 and 2 never reach this branch,
                    // so 3 and above (or negative values) take the heavy branch of applyKnockback.
                    default:
                        applyKnockback(pushX, npc.currentCell.hitType);
                        break;
                }
            } else {
                pushY = 0;
            }
            // spriteId -100 marks the attacker as a Skill. A team 1, kind 0 skill is finished on
            // contact and replaced by a new Skill at its position. The new Skill uses motion row
            // 8, cell 0 of the original's motionCells and shares its stage.
            if (npc.spriteId == -100) {
                Skill skill = (Skill) npc;
                if (skill.team == 1 && skill.kind == 0) {
                    // Zeroing pushY here matters because a stagger applies pushY on every call
                    // until its animation ends.
                    pushY = 0;
                    skill.finished = true;
                    Skill split = new Skill(target, pathfinder, map);
                    split.configure(skill.x, skill.y, 1, 0, 1, "E06");
                    split.setAnimation(14, skill.directionIndex);
                    split.stage = skill.stage;
                    split.motionCells = skill.motionCells;
                    split.currentCell = skill.motionCells[8][0];
                    map.addSkill(split);
                }
            }
            // Worked example: attacker stat 3 = 100, random part 4 and hero stat 4 = 40 give 64. A
            // damagePercent of 150 then gives 64 * 150 / 100 = 96 with integer division.
            int damage = npc.stage.getStat(3) + Util.randomRange(3, 5) - stage.getStat(4);
            damage = damage * npc.currentCell.damagePercent / 100;
            // A negative result becomes a small random amount. Damage above 1500 has its excess
            // divided by three: 3000 becomes (1500 / 3) + 1500 + r = 2000 + r.
            if (damage < 0) {
                damage = Util.randomRange(3, 5);
            } else if (damage > 1500) {
                damage -= 1500;
                damage = damage / 3 + 1500 + Util.randomRange(3, 5);
            }
            // The critical chance is a percentage: the attacker's stat 5 after
            // HeroStats.applyBonus is compared against a roll below 100. For example, 96 becomes
            // 96 * 130 / 100 + 10 + r = 134 + r.
            boolean critical = false;
            if (Util.randomBelow(100) < HeroStats.applyBonus(npc.stage.getStat(5), 2)) {
                damage = damage * 130 / 100 + 10 + Util.randomRange(3, 5);
                critical = true;
            }
            // A final bonus is applied, and any result of zero or less is raised to a small random
            // amount so a landed hit always shows damage.
            damage = HeroStats.applyBonus(damage, 1);
            if (damage <= 0) {
                damage = Util.randomRange(3, 5);
            }
            // hp is left alone while GameCore.battleIn or SharedFlags.active is set, but the
            // number is still shown.
            if (!GameCore.battleIn && !SharedFlags.active) {
                stage.hp -= damage;
            }
            BattleEffect damageText = new BattleEffect(null);
            damageText.init(1, damage, x, y + 2, (critical ? 1 : 0), null);
            map.addEffect(damageText);
            // Only hp below 0 counts as defeat, so hp of exactly 0 does not. The ghost slide ends
            // first so the hero is visible again, and hp is pinned at -1.
            if (stage.hp < 0) {
                if (moveState == 14) {
                    endGhostSlide();
                }
                stage.hp = -1;
                applyKnockback(pushX, 2);
                defeated = true;
            }
            // A spark with a random animation, 0 or 1, appears on any hit that leaves the hero
            // staggered or knocked back.
            if (moveState == 12 || moveState == 13) {
                BattleEffect spark = new BattleEffect(null);
                spark.init(2, 0, x, y + 1, 0, "EG10");
                spark.setAnimation(Util.randomBelow(2), 0);
                map.addEffect(spark);
            }
        }
    }

    /**
     * Plays the burst once centred on screen, then rewinds it for the next startBurst.
     */
    public final void drawFlash(Graphics g) {
        if (showingBurst) {
            burstSprite.update(0, 1);
            burstSprite.draw(g, GameCore.screenWidth / 2, GameCore.screenHeight / 2);
            if (burstSprite.isFrameEnd()) {
                showingBurst = false;
                burstSprite.selectAnimation(0);
            }
        }
    }

    /**
     * Does the hero's update for this call. It lowers invulnFrames, sets sightRange, tracks
     * groundY and applies a pending form. For states 2 and up it also advances the sprite and
     * steps along stepTable. It then runs the knockback, stagger and ghost physics, the
     * form-specific attacks and the table effects, and finally the transitions at an animation's
     * end.
     */
    @Override
    public final boolean isBlockedBy(MapScreen screen) {
        boolean flag = false;
        // The -120 floor keeps the counter from falling without limit while no hit arrives.
        invulnFrames--;
        if (invulnFrames < -120) {
            invulnFrames = -120;
        }
        if (moveState == 10) {
            sightRange = 80;
        } else {
            sightRange = 50;
        }
        // Outside knockback groundY follows y, so it holds the ground line from the moment of launch.
        if (moveState != 13) {
            groundY = y;
        }
        // The form switch asked for by tryToggleForm happens here, once, on the tick frame 3 of
        // the emote starts.
        if (emoting && emoteSprite.frameIndex == 3 && emoteSprite.elapsed == DebugConfig.timeStep) {
            applyForm();
        }
        // Only states 2 and up are animated and moved here; isBlockedBy returns true for them and false
        // for 0 and 1.
        if (moveState < 2) {
            actionIndex = moveState;
        } else {
            if (moveState >= 2) {
                // The index is compared first, so selectAnimation only runs when the mapped
                // animation changes, for example when knockbackPose moves from 7 to 5. The
                // comparison can also turn state 16 into state 0.
                if (actionIndex != computeActionIndex()) {
                    refreshAction();
                }
                sprite.update(actionIndex, -1);
                switch (getFacingDirection()) {
                    case 0:
                        // Table movement happens once per animation frame, on the tick where
                        // elapsed equals DebugConfig.timeStep. The table value is negated
                        // before stepping.
                        if (sprite.elapsed == DebugConfig.timeStep) {
                            if (directionIndex == 1) {
                                stepRightChecked(screen, -stepTable[currentForm][actionIndex][0][sprite.frameIndex], true);
                            } else if (directionIndex == 0) {
                                stepLeft(screen, -stepTable[currentForm][actionIndex][0][sprite.frameIndex], true);
                            }
                        }
                        break;

                    case 1:
                        if (sprite.elapsed == DebugConfig.timeStep) {
                            if (directionIndex == 1) {
                                stepRightChecked(screen, -stepTable[currentForm][actionIndex][0][sprite.frameIndex], true);
                            } else if (directionIndex == 0) {
                                stepLeft(screen, -stepTable[currentForm][actionIndex][0][sprite.frameIndex], true);
                            }
                        }
                        break;

                    // Facings 2 and 3 step on every call and pass 0 between frames. Facings 0 and
                    // 1 only step on a frame's first tick, with the side set by directionIndex.
                    case 2:
                        stepLeft(screen, sprite.elapsed == DebugConfig.timeStep ? -stepTable[currentForm][actionIndex][0][sprite.frameIndex] : 0, true);
                        break;

                    case 3:
                        stepRightChecked(screen, sprite.elapsed == DebugConfig.timeStep ? -stepTable[currentForm][actionIndex][0][sprite.frameIndex] : 0, true);
                        break;

                    default:
                        break;
                }
                if (moveState == 13) {
                    // knockbackPose 7 is the launch pose and plays to its last frame before any
                    // motion. After that knockbackPose is the animation index: 5 while fallSpeed is
                    // positive, 4 otherwise, and 8 once resting.
                    if (knockbackPose == 7) {
                        if (sprite.isFrameEnd()) {
                            if (fallSpeed > 0) {
                                knockbackPose = 5;
                            } else {
                                knockbackPose = 4;
                            }
                        }
                    } else {
                        // Knockback speeds are kept times 1000: slideSpeed is the sideways speed and
                        // fallSpeed the vertical one. Sideways speed loses 800 a tick but is
                        // reset to 1000 when it would cross zero. From 5000 it runs 4200, 3400,
                        // 2600, 1800, 1000, 200, then alternates 1000 and 200, a drift of 1 and 0
                        // per tick. On the ground each tick ends with it zeroed.
                        if (pushX != 0) {
                            // The sideways step is slideSpeed / 1000 with truncation, so 4200
                            // moves 4 and 200 moves 0.
                            stepRight(screen, slideSpeed / 1000);
                        }
                        if (pushX > 0) {
                            slideSpeed -= 800;
                            if (slideSpeed < 0) {
                                slideSpeed = 1000;
                            }
                        } else if (pushX < 0) {
                            slideSpeed += 800;
                            if (slideSpeed > 0) {
                                slideSpeed = -1000;
                            }
                        }
                        // The vertical step is truncated the same way. From -25000 the steps are
                        // -25, -17, -10, -2, 5, 12 and so on, as 7500 is added after each step.
                        stepVertical(screen, fallSpeed / 1000);
                        fallSpeed += 7500;
                        // groundY holds the ground line recorded at launch. Reaching or passing it
                        // snaps back by groundY - y and reverses the vertical speed at 15%. Landing
                        // at 30000 bounces at -4500 and at 20000 at -3000, which bounces again. At
                        // 19999 the result is -2999, under 3000, so the fall ends and one resting
                        // tick is counted.
                        if (y >= groundY) {
                            stepDownChecked(screen, groundY - y);
                            fallSpeed = (-fallSpeed * 15) / 100;
                            if (Math.abs(fallSpeed) < 3000) {
                                fallSpeed = 0;
                                restTicks++;
                                slideSpeed = 0;
                            }
                        }
                        if (fallSpeed > 0) {
                            knockbackPose = 5;
                        } else {
                            knockbackPose = 4;
                        }
                        if (restTicks > 0) {
                            knockbackPose = 8;
                        }
                        // restTicks counts resting ticks. Once it passes 9, a defeated hero goes
                        // to state 11 and any other gets up in state 0 with 8 ticks of
                        // invulnerability.
                        if (restTicks > 9) {
                            restTicks = 0;
                            if (defeated) {
                                // The state is set directly, without setMoveState. The next call's
                                // comparison in isBlockedBy then selects animation 6.
                                moveState = 11;
                            } else {
                                restTicks = 0;
                                setMoveState(0);
                                currentCell = null;
                                invulnFrames = 8;
                            }
                        }
                    }
                }
                // Stagger applies the sideways push once and clears it. pushY is applied
                // every tick until the animation ends.
                if (moveState == 12) {
                    if (pushX != 0) {
                        if (pushX < 0) {
                            stepLeft(screen, -pushX, false);
                        } else {
                            stepRightChecked(screen, pushX, false);
                        }
                        pushX = 0;
                    }
                    if (pushY != 0) {
                        if (pushY < 0) {
                            stepUp(screen, -pushY);
                        } else {
                            stepDownChecked(screen, pushY);
                        }
                    }
                    // At the end of the stagger, setMoveState(0) also clears currentCell, so the
                    // hero can act again.
                    if (sprite.isFrameEnd()) {
                        setMoveState(0);
                    }
                }
                // The ghost slide moves by the shared Skill.offsets entry each call. The sign
                // flips with directionIndex, and both sides go through stepLeft.
                if (moveState == 14) {
                    if (directionIndex == 1) {
                        stepLeft(screen, -Skill.offsets[Skill.offsetIndex], false);
                    } else {
                        stepLeft(screen, Skill.offsets[Skill.offsetIndex], false);
                    }
                }
                // In form 1 the combo spawns a projectile Skill once, on the first tick of
                // animation 9, frame 3. It uses motion row 7, cell 0 of the hero's motionCells and
                // shares the hero's stage.
                if (HeroStats.modifiersOn && HeroStats.currentForm == 1 && moveState == 17 && sprite.animIndex == 9 && sprite.frameIndex == 3 && sprite.elapsed == DebugConfig.timeStep) {
                    Skill skill = new Skill(target, pathfinder, screen);
                    skill.configure(x, y, 0, facingDirection, 0, "E06");
                    skill.setAnimation(13, directionIndex);
                    skill.stage = stage;
                    skill.motionCells = motionCells;
                    skill.currentCell = motionCells[7][0];
                    screen.addSkill(skill);
                }
                // In form 2 the combo's trigger frame hits every fighter with charIndex 7 or 3
                // that is less than 50 away sideways and less than 30 away in depth. It does this
                // by calling that fighter's onCollide with this hero as the attacker and force 0.
                if (HeroStats.modifiersOn && HeroStats.currentForm == 2 && moveState == 17 && sprite.isTriggerFrame() && sprite.elapsed == DebugConfig.timeStep) {
                    for (int index = 0; index < screen.scene.fighters.size(); index++) {
                        Fighter fighter = (Fighter) screen.scene.fighters.elementAt(index);
                        if ((fighter.charIndex == 7 || fighter.charIndex == 3) && Math.abs(x - fighter.x) < 50 && Math.abs(y - fighter.y) < 30) {
                            fighter.onCollide(getFacingDirection(), 0, this);
                        }
                    }
                }
                // Every row of the current form is parsed again on each call. A row spawns its
                // effect only on the first tick of the frame it names.
                for (int index = 0; index < effectTable[currentForm].length; index++) {
                    if (Integer.valueOf(stripTabs(effectTable[currentForm][index][0])).intValue() == sprite.animIndex && Integer.valueOf(stripTabs(effectTable[currentForm][index][1])).intValue() == sprite.frameIndex && sprite.elapsed == DebugConfig.timeStep) {
                        BattleEffect effect = new BattleEffect(null);
                        effect.init(22, 0, x, y, 0, stripTabs(effectTable[currentForm][index][2]));
                        effect.setAnimation(Integer.valueOf(stripTabs(effectTable[currentForm][index][3])).intValue(), directionIndex);
                        map.addEffect(effect);
                    }
                }
                // At an animation's end, the motion states 7 to 10 and 17 go to the next cell
                // through onSpawn. onSpawn may return the hero to state 0.
                if (sprite.isFrameEnd()) {
                    if (moveState == 17) {
                        onSpawn();
                    } else if (moveState == 7) {
                        onSpawn();
                    } else if (moveState == 8) {
                        onSpawn();
                    } else if (moveState == 9) {
                        onSpawn();
                        // Chains into state 10 with row skillLevels[2] + 4 only when state 9's motion
                        // has finished and cellHitLanded is still set.
                        if (moveState == 0 && cellHitLanded) {
                            startMotion(GameCore.skillLevels[2] + 4);
                            setMoveState(10);
                        }
                    } else if (moveState == 10) {
                        onSpawn();
                    } else if (moveState != 14 && moveState != 16 && moveState != 13 && moveState != 12) {
                        // Defeat holds the last frame. With scriptedDefeat set it waits 21 ticks (20
                        // down to -1), restores hp to stat 7, gets up and runs the script named by
                        // defeatScript. Without it the level shows its revive panel (screenState 7).
                        if (moveState == 11) {
                            sprite.gotoLastFrame();
                            if (scriptedDefeat) {
                                retreatTimer--;
                                if (retreatTimer < 0) {
                                    stage.hp = stage.getStat(7);
                                    moveState = 0;
                                    defeated = false;
                                    retreatTimer = 20;
                                    // The script is loaded from "/rpg/script/" plus defeatScript
                                    // and registered with ScriptRunner. The hero is already back
                                    // in state 0 with full hp.
                                    ScriptRunner.register(ScriptRunner.load("/rpg/script/" + defeatScript, this, false));
                                }
                            } else {
                                screen.scene.screenState = 7;
                            }
                        } else {
                            // States 2 to 6, and any other state not named above, return to state
                            // 0 when their animation ends.
                            setMoveState(0);
                        }
                    }
                }
                return true;
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Stores the state before refreshAction so that the animation is mapped from the new state.
     */
    public final void setMoveState(int state) {
        moveState = state;
        refreshAction();
        // Clearing currentCell in state 0 lets isSolid and tryToggleForm treat the hero as free
        // again.
        if (moveState == 0) {
            currentCell = null;
        }
    }

    /**
     * Draws the shared hint effect during a pause, then the ground mark, the hero, the aura and
     * the emote, in that order, so later ones appear on top.
     */
    @Override
    public final void paint(Graphics g, int offsetX, int offsetY) {
        // hintEffect is drawn and moved only on calls where Game.frameCounter is 1 while the pause
        // timer runs.
        if (Game.pauseTimer > 0 && Game.frameCounter == 1) {
            hintEffect.paint(g, offsetX, offsetY);
            hintEffect.updateMovement(map);
        }
        // While knocked back, groundMarkImage marks the ground line under the airborne hero.
        if (moveState != 14 && moveState == 13) {
            g.drawImage(groundMarkImage, x - offsetX, groundY - offsetY, 3);
        }
        super.paint(g, offsetX, offsetY);
        // The aura is drawn after super.paint so it sits over the hero. It is drawn only while a
        // form's modifiers are on.
        if (moveState != 14 && moveState != 13 && moveState != 7) {
            if (HeroStats.modifiersOn) {
                formAuraSprite.update(0, -1);
                formAuraSprite.draw(g, x - offsetX, y - offsetY);
            }
        }
        // The emote plays once at the hero's bottom edge. isBlockedBy has already applied the form
        // change at its frame 3.
        if (emoting) {
            emoteSprite.update(0, 1);
            emoteSprite.draw(g, x - offsetX, getBottom() - offsetY);
            if (emoteSprite.isFrameEnd()) {
                emoting = false;
                emoteSprite.selectAnimation(0);
            }
        }
    }

    @Override
    public final void dispose() {
        if (markerSprite != null) {
            markerSprite.release();
            markerSprite = null;
        }
        if (effectSprite != null) {
            effectSprite.release();
            effectSprite = null;
        }
        if (baseFormSprite != null) {
            baseFormSprite.release();
            baseFormSprite = null;
        }
        if (formSprite != null) {
            formSprite.release();
            formSprite = null;
        }
        // sprite pointed at one of the players just released, so it is cleared as well.
        sprite = null;
    }

    /**
     * Starts a skill by choosing a motion row, then entering a skill state. startMotion must come
     * first so that computeActionIndex reads the new cell's animation.
     */
    @Override
    public final void castSkill(int kind) {
        // In the base form, kind 1 uses row skillLevels[1] + 9 in state 8, kind 0 uses row
        // skillLevels[0] + 14 in state 7, and kind 2 uses row 19 in state 9. For example,
        // skillLevels[0] = 2 selects row 16. Other kinds do nothing.
        if (currentForm == 0) {
            if (kind == 1) {
                startMotion(GameCore.skillLevels[1] + 9);
                setMoveState(8);
            } else if (kind == 0) {
                startMotion(GameCore.skillLevels[0] + 14);
                setMoveState(7);
            } else if (kind == 2) {
                startMotion(19);
                setMoveState(9);
            }
        } else {
            // In any other form every kind plays motion row 4 in state 7.
            startMotion(4);
            setMoveState(7);
        }
    }

    /**
     * Requests a form switch when no cell is running or the cell allows interruption, and no emote
     * is playing. The switch itself happens later, in isBlockedBy, during the emote.
     */
    public final void tryToggleForm() {
        if (currentCell == null || currentCell.interruptible) {
            if (!emoting) {
                // For example, with jobCode 2 the value alternates 0, 2, 0. With jobCode 0 it
                // stays 0.
                toggleState = (toggleState == HeroStats.jobCode ? 0 : HeroStats.jobCode);
                emoting = true;
            }
        }
    }

    /**
     * Builds the display name, the base sprite and the form sprite for this hero. A negative
     * spriteId skips all of it.
     */
    @Override
    public final void loadSprite() {
        if (spriteId >= 0) {
            displayName = GameCore.npcTable[spriteId].key;
            // Both are released together, so formSprite must exist whenever baseFormSprite does.
            if (baseFormSprite != null) {
                baseFormSprite.release();
                formSprite.release();
                sprite = null;
            }
            animKey = (new StringBuilder()).append("N_00-").append(HeroStats.getTier()).toString();
            baseFormSprite = new AnimPlayer((new StringBuilder()).append("/rpg/sprite/").append(animKey).toString());
            updateAnimation();
            sprite = baseFormSprite;
            updateSize();
            // The same variant rule as selectForm: jobs 2 and 3 use their second sprite once their
            // growthTable entry is above 2.
            int variant = (HeroStats.jobCode == 2 || HeroStats.jobCode == 3) && HeroStats.growthTable[HeroStats.jobCode] > 2 ? 1 : 0;
            formSprite = new AnimPlayer((new StringBuilder()).append("/rpg/sprite/").append(animKeys[HeroStats.jobCode][variant]).toString());
            // If modifiers were already on, the form is applied again so that the form sprite and
            // speeds match HeroStats.
            if (HeroStats.modifiersOn) {
                toggleState = HeroStats.jobCode;
                applyForm();
            }
        }
    }

    /**
     * Faces away from the side (0 and 1 swap, as do 2 and 3), then slides invisibly as a ghost
     * until endGhostSlide.
     */
    public final void setDirection(int side) {
        switch (side) {
            case 0:
                faceIfFree(1);
                break;

            case 1:
                faceIfFree(0);
                break;

            case 2:
                faceIfFree(3);
                break;

            case 3:
                faceIfFree(2);
                break;

            default:
                break;
        }
        // State 14 is slid each call by isBlockedBy. While ghost is true, onCollide reacts only to
        // a hitType 1 hit with force 1000.
        setMoveState(14);
        setVisible(false);
        ghost = true;
        ghostCounter = 0;
    }

    /**
     * Applies toggleState as the active form. It sets the sprite, the modifiers flag and the
     * speeds, then reloads the motion tables for that form.
     */
    public final void applyForm() {
        if (toggleState != 0) {
            sprite = formSprite;
            HeroStats.modifiersOn = true;
            // When the job's rateTable entry is below 25, both speeds drop by 2. For example,
            // sizeTable {10, 8} gives setSpeeds(8, 6).
            if (HeroStats.rateTable[HeroStats.jobCode] < 25) {
                setSpeeds(HeroStats.sizeTable[HeroStats.jobCode][0] - 2, HeroStats.sizeTable[HeroStats.jobCode][1] - 2);
            } else {
                setSpeeds(HeroStats.sizeTable[HeroStats.jobCode][0], HeroStats.sizeTable[HeroStats.jobCode][1]);
            }
        } else if (toggleState == 0) {
            sprite = baseFormSprite;
            HeroStats.modifiersOn = false;
            setSpeeds(8, 6);
        }
        // The shared HeroStats.currentForm is kept equal to the field, which also selects the rows
        // of effectTable and stepTable.
        currentForm = toggleState;
        HeroStats.currentForm = currentForm;
        updateAnimation();
        updateSize();
        // motionCells is replaced by the new form's table.
        motionCells = MotionTable.load(spriteId, currentForm);
        // In the middle of a combo, the current row is restarted from its first cell so that
        // currentCell points into the new table.
        if (moveState == 17) {
            startMotion(motionIndex);
        }
    }

    /**
     * Returns to the base form, doing the same work as applyForm with form 0. toggleState is left
     * as it was, so if it still equals jobCode, the next tryToggleForm sets it to 0.
     */
    public final void dropForm() {
        sprite = baseFormSprite;
        HeroStats.modifiersOn = false;
        setSpeeds(8, 6);
        currentForm = 0;
        HeroStats.currentForm = currentForm;
        updateAnimation();
        updateSize();
        motionCells = MotionTable.load(spriteId, currentForm);
        if (moveState == 17) {
            startMotion(motionIndex);
        }
    }

    /**
     * Only raises the flag. drawFlash plays the burst and clears it.
     */
    public final void startBurst() {
        if (!showingBurst) {
            showingBurst = true;
        }
    }

    /**
     * Called at each motion animation's end. It ends the combo when no further input is buffered,
     * or moves to the row's next cell, or ends the motion after the last cell.
     */
    @Override
    public final void onSpawn() {
        // For example, interact in the middle of the combo sets waitFrames to 3. If fewer than 3
        // onArrive calls happen before the animation ends, the combo goes on to the next cell.
        if (moveState == 17 && waitFrames == 0) {
            setMoveState(0);
            currentCell = null;
        } else {
            // As in startMotion, a new cell clears cellHitLanded and every fighter's cellHitTaken
            // so that it can hit again.
            cellIndex++;
            // Ending here leaves cellHitLanded as it was, so the state 9 check at frame end can still
            // read it.
            if (cellIndex >= motionCells[motionIndex].length) {
                setMoveState(0);
                currentCell = null;
            } else {
                currentCell = motionCells[motionIndex][cellIndex];
                cellAnimation = currentCell.animation;
                cellHitLanded = false;
                for (int index = 0; index < map.scene.fighters.size(); index++) {
                    ((Fighter) map.scene.fighters.elementAt(index)).cellHitTaken = false;
                }
            }
        }
    }

    @Override
    public final void onArrive() {
        waitFrames--;
        if (waitFrames < 0) {
            waitFrames = 0;
        }
    }

    /**
     * Starts or extends the attack combo, only while MapState.level is below 19.
     */
    @Override
    public final void interact() {
        if (MapState.level < 19) {
            if (moveState == 17) {
                // In the middle of the combo, the press is only buffered. onSpawn uses it at the
                // next animation end.
                waitFrames = 3;
            } else if (moveState <= 1) {
                // The combo can start only from states 0 and 1, so input during a skill, stagger
                // or knockback is ignored.
                startMotion(comboStartRows[HeroStats.getTier()]);
                setMoveState(17);
            }
        }
    }

    /**
     * Reports true only in states up to 2 or in the combo, between cells or in an interruptible
     * cell, and never while emoting.
     */
    @Override
    public final boolean isSolid() {
        // For example, state 12 or 13 always gives false, and state 17 gives false inside a cell
        // that cannot be interrupted.
        return (moveState == 17 || moveState <= 2) && (currentCell == null || currentCell.interruptible) && !emoting;
    }

    /**
     * Ends the ghost slide. setMoveState(16) settles in state 0 with currentCell cleared, and the
     * hero becomes visible and can be hit normally again.
     */
    public final void endGhostSlide() {
        setMoveState(16);
        setVisible(true);
        ghost = false;
    }
}
