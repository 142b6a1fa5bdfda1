/*
 * Loads compiled script files into cached ScriptState objects and interprets their commands
 * against the game's map, dialog and battle state. load reads each command's opcode and arguments,
 * then the label, global and local tables. register adds a script to the static scripts vector and
 * runs a first pass, and runAll steps every registered script in order. Before dispatching, run
 * waits on open dialogs, cutscenes, camera scrolls, animations and moving sprites. The scripts
 * vector, the cache and the GameCore globals are static. valueStack and the pending waits belong
 * to the runner stored in instance, which register needs. writeTo and readFrom save and restore
 * autoStarted scripts.
 */
package game.script;

import app.anim.AnimPlayer;
import app.battle.effect.Hero;
import app.battle.effect.HeroStats;
import app.battle.effect.ItemData;
import app.battle.effect.MapState;
import app.data.ItemEntry;
import app.game.DebugConfig;
import app.game.Game;
import app.game.GameCore;
import app.game.Screen;
import app.gfx.Cleanup;
import app.gfx.Util;
import app.npc.AnimatedSprite;
import app.npc.MapActor;
import app.scene2.CutsceneScene;
import game.message.Message;
import game.common.MapScreen;
import game.data.NamedValue;
import game.data.SlotEntry;
import game.data.ValueListener;
import game.sprite.SpriteEntry;
import game.storage.RecordWriter;
import game.storage.Saveable;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ScriptRunner implements ScriptHost, Saveable
{
    public static boolean enabled;
    public static boolean busy;
    /**
     * Last actor looked up by commands 5, 6, 7, 8, 28 and 46. While it still has a path or a
     * nonzero pendingX or pendingY, run holds every script that is not hidden before its next
     * command. A failed lookup stores null, which releases that wait.
     */
    public MapActor currentSprite;
    /**
     * Set by commands 59 and 38 when their wait flag is nonzero. run holds scripts that are not
     * hidden until isStopped reports true, then clears the field.
     */
    public AnimPlayer pendingAnimation;
    /**
     * Set by command 51. run holds scripts that are not hidden while its running flag is set, then
     * drops the reference.
     */
    public CutsceneScene pendingCutscene;
    /**
     * Opcode of the last command that finished a dispatch. Command 52 returns before this
     * assignment, so it never records 52.
     */
    public int lastCmd;
    /**
     * One stack for the whole runner, shared by every script it runs. Command 61 pushes Integers,
     * 62 pops one into a new local, and 63 pops one as the line to resume at. Values left by one
     * script can therefore be taken by another.
     */
    private Stack valueStack;
    /**
     * Written by the constructor and read by the static register method to run a script's first
     * pass.
     */
    private static ScriptRunner instance;
    private Game game;

    /**
     * Registered scripts, in the order runAll steps them. register appends, unregister removes,
     * and writeTo saves the autoStarted ones.
     */
    public static Vector scripts = new Vector();
    /**
     * Keyed by asset name with the ".sc" suffix. A cached ScriptState is handed back as the same
     * object, so its currentIndex, flags and variable lists carry over into the next use.
     */
    private static Hashtable scriptCache = new Hashtable();

    /**
     * Set at the top of every pass in run, so it names the script being stepped. stopCurrent acts
     * on it.
     */
    public static ScriptState currentScript = null;

    public ScriptRunner(Game game)
    {
        this.valueStack = new Stack();

        this.game = game;
        initGlobals();
        // register runs scripts through this static reference, so a runner must be constructed
        // before any script is registered. A second construction replaces the earlier runner for
        // all later calls.
        instance = this;
    }

    /**
     * A token counts as a literal when its first character is a digit or a minus sign, so "-5",
     * such as a negative result pushed back by evalExpression, is read as a number. An unknown
     * name yields 0. An empty token throws StringIndexOutOfBoundsException from charAt.
     */
    private static int resolveValue(ScriptState ctx, String expr)
    {
        int result = 0;

        if (Character.isDigit(expr.charAt(0)) || expr.charAt(0) == '-')
        {
            // parseInt throws NumberFormatException for tokens such as "-" alone or "3x", because
            // the first-character test only picks the branch.
            result = Integer.parseInt(expr);
        }
        else
        {
            // Any token that is not a literal is treated as a variable name and looked up with the
            // script context.
            NamedValue listener = GameLoader.findEntry(ctx, expr);

            if (listener != null)
            {
                result = listener.resolve();
            }
            else if (DebugConfig.debugEnabled)
            {
                System.out.println("get null of calc var");
            }
        }

        return result;
    }
    /**
     * Returns the cached ScriptState when the name was loaded before, and then the owner and
     * locked arguments are ignored. Otherwise it reads the file and caches the result only after
     * the whole file has been read. On an IOException, Cleanup.reset runs and the partly filled
     * state is returned without being cached, so a later load reads the file again.
     */
    public static ScriptState load(String assetName, MapActor owner, boolean locked)
    {
        ScriptState script = null;

        // Adding the suffix makes "town" and "town.sc" share one cache key.
        if (!assetName.endsWith(".sc")) {
            assetName = assetName + ".sc";
        }

        if (scriptCache.containsKey(assetName)) {
            script = (ScriptState)scriptCache.get(assetName);
        } else {
            try {
                script = new ScriptState(owner);
                script.name = assetName;
                script.locked = locked;

                if (DebugConfig.debugEnabled) {
                    System.out.println(assetName);
                }

                // File layout: a short command count, then each command's opcode and arguments,
                // then the label table, then the global variable table, and last the local
                // variable table.
                DataInputStream in = Util.openAsset(assetName);
                short count = in.readShort();

                // lineCount is the number of command slots, and run never dispatches the last one.
                script.lineCount = count;
                script.opcodes = new short[count];
                script.ints = new int[count][];
                script.strings = new String[count][];

                for (int i = 0; i < count; i++)
                {
                    int cmd = in.readShort();
                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("line=" + i + " " + commandNames[cmd]);
                    }

                    script.opcodes[i] = (short)cmd;

                    // Argument counts come from tables indexed by opcode. A count of -1 means the
                    // count is stored in the file. Both stored counts are read before any
                    // argument. For a command with a variable string count and two fixed ints, the
                    // file holds an int N, then N UTF strings, then two ints.
                    int numStrings = stringArgCounts[cmd];
                    int numInts = intArgCounts[cmd];

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println(" cmd var " + numStrings + " " + numInts);
                    }

                    if (numStrings == -1)
                    {
                        numStrings = in.readInt();
                    }

                    script.strings[i] = new String[numStrings];

                    if (numInts == -1)
                    {
                        numInts = in.readInt();
                    }

                    script.ints[i] = new int[numInts];

                    // Fills the arrays just sized, strings first and then ints, so the file order
                    // must match.
                    readCommandArgs(script, i, in);
                }

                // Each label stores a name, a level byte and a line. A repeated name replaces the
                // earlier entry in labelTable.
                count = in.readShort();
                for (int i = 0; i < count; i++)
                {
                    String key = in.readUTF();
                    byte lvl = in.readByte();
                    short line = in.readShort();
                    script.labelTable.put(key, new SlotEntry(key, lvl, line));
                }

                count = in.readShort();
                for (int i = 0; i < count; i++)
                {
                    String key = in.readUTF();
                    int value = in.readInt();
                    NamedValue entry = new NamedValue(key, value);

                    // Globals from the file replace any existing flag of the same name, so each
                    // uncached load resets those values. They are also kept in scriptVars.
                    GameCore.variables.put(key, entry);
                    script.scriptVars.addElement(entry);
                }

                count = in.readShort();
                for (int i = 0; i < count; i++)
                {
                    String key = in.readUTF();
                    int value = in.readInt();
                    NamedValue entry = new NamedValue(key, value);

                    // Locals from the file go only into scriptVars.
                    script.scriptVars.addElement(entry);
                }

                in.close();
                // The cache entry is added only here, after every table has been read.
                scriptCache.put(assetName, script);
            }
            catch (IOException err)
            {
                Cleanup.reset();
            }
        }

        return script;
    }


    /**
     * Creates a zero-valued global for each name in ScriptKeywords.keys and VarNames.keys that
     * findGlobal does not already find. Existing values are kept, so repeated calls leave set
     * values unchanged.
     */
    public static void initGlobals()
    {
        // ScriptKeywords.keys[0] is also the name under which scanKey stores the accepted key
        // code.
        for (int i = 0; i < ScriptKeywords.keys.length; i++)
        {
            if (GameLoader.findGlobal(ScriptKeywords.keys[i]) == null)
            {
                NamedValue entry = new NamedValue(ScriptKeywords.keys[i], 0);
                GameCore.variables.put(ScriptKeywords.keys[i], entry);
            }
        }

        for (int i = 0; i < VarNames.keys.length; i++)
        {
            if (GameLoader.findGlobal(VarNames.keys[i]) == null)
            {
                NamedValue entry = new NamedValue(VarNames.keys[i], 0);
                GameCore.variables.put(VarNames.keys[i], entry);
            }
        }
    }

    /**
     * Ignores a script that is already registered. Otherwise it marks the script running, calls
     * gotoMain, appends it, and runs one pass at once through instance. For a script without
     * autoStarted, textboxShown is then set to the inverse of running, so it ends true when that
     * first pass already finished the script.
     */
    public static void register(ScriptState ctx)
    {
        if (!scripts.contains(ctx))
        {
            ctx.running = true;
            ctx.gotoMain();
            scripts.addElement(ctx);

            if (DebugConfig.debugEnabled)
            {
                System.out.println("===================reg================");
            }

            // With debug output off, this loop only walks the opcodes and has no effect.
            for (int i = 0; i < ctx.opcodes.length; i++)
            {
                if (DebugConfig.debugEnabled)
                {
                    System.out.println(i + " " + commandNames[ctx.opcodes[i]]);
                }
            }

            instance.run(ctx);
            if (!ctx.autoStarted)
            {
                GameCore.textboxShown = !ctx.running;
            }
        }
        else if (DebugConfig.debugEnabled)
        {
            System.out.println("script have been reg-ed already");
        }
    }

    /**
     * Reads the strings first and then the ints of one command, filling arrays whose lengths load
     * has already fixed.
     */
    private static void readCommandArgs(ScriptState ctx, int cmdIdx, DataInputStream in) throws IOException
    {
        int i;

        for (i = 0; i < ctx.strings[cmdIdx].length; i++)
        {
            ctx.strings[cmdIdx][i] = in.readUTF();

            if (DebugConfig.debugEnabled)
            {
                System.out.print(ctx.strings[cmdIdx][i] + " ");
            }
        }

        for (i = 0; i < ctx.ints[cmdIdx].length; i++)
        {
            ctx.ints[cmdIdx][i] = in.readInt();

            if (DebugConfig.debugEnabled)
            {
                System.out.print(ctx.ints[cmdIdx][i] + " ");
            }
        }

        if (DebugConfig.debugEnabled)
        {
            System.out.println();
        }
    }

    /**
     * tokens[0] names the destination, and the rest is a postfix expression. Names and literals
     * are pushed as text and resolved only when an operator pops them. For
     * ["hp","hp","10","+","2","*"] with hp at 5, the "+" leaves "15", the "*" leaves "30", and hp
     * is set to 30. Division truncates toward zero, so 7 2 / gives 3. Too few operands make pop
     * throw EmptyStackException.
     */
    private static void evalExpression(ScriptState ctx, String[] tokens)
    {
        int i;
        Stack stack = new Stack();
        ValueListener dst = GameLoader.lookupEntry(ctx, tokens[0]);

        for (i = 1; i < tokens.length; i++)
        {
            String token = tokens[i];
            boolean isOp = token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/");

            if (isOp)
            {
                // The right operand is popped first, so "10 3 -" gives 7 and not -7.
                int right = resolveValue(ctx, (String)stack.pop());
                int left = resolveValue(ctx, (String)stack.pop());
                int result;

                if (token.equals("+"))
                {
                    result = left + right;
                }
                else if (token.equals("-"))
                {
                    result = left - right;
                }
                else if (token.equals("*"))
                {
                    result = left * right;
                }
                else
                {
                    result = left / right;
                }

                // The result goes back as text, and resolveValue parses it again later. A negative
                // result such as "-4" takes its minus-sign literal branch.
                stack.push(new Integer(result).toString());
            }
            else
            {
                stack.push(token);
            }
        }

        // With a single token after the destination, nothing is computed and that token's value is
        // stored. For ["x","y"], x gets y's value.
        dst.setValue(resolveValue(ctx, (String)stack.pop()));
    }

    /**
     * Empties the vector without touching each script's running flag or scriptVars, unlike
     * unregister.
     */
    public static void clearRegistered()
    {
        scripts.removeAllElements();
    }

    /**
     * Clearing scriptVars also affects the cached object, so a later cached load returns this
     * state with an empty scriptVars. Any globals it loaded remain in GameCore.variables.
     */
    private static void unregister(ScriptState ctx)
    {
        scripts.removeElement(ctx);
        ctx.scriptVars.removeAllElements();
    }

    /**
     * currentScript is left as it was, so a repeated call finds the script already gone and
     * removes nothing.
     */
    public static void stopCurrent()
    {
        if (currentScript != null)
        {
            unregister(currentScript);
        }
    }

    /**
     * Runs one pass of one script. running is true while the script still has work, and a script
     * found with running cleared at the top of a pass is unregistered. Any break before the switch
     * leaves currentIndex unchanged, so the same command is tried again on the next pass. With
     * locked false, one command runs per call. With locked true, commands keep running until a
     * wait condition breaks out or command 13 ends the pass.
     */
    private void run(ScriptState ctx)
    {
        short cmd;

        do
        {
            // Set before any check, so commands and stopCurrent see this script even on a pass
            // that only waits.
            ScriptRunner.currentScript = ctx;

            if (!ctx.running)
            {
                unregister(ctx);

                break;
            }

            // autoStarted scripts leave textboxShown untouched, and other scripts clear it on
            // every pass they reach.
            if (!ctx.autoStarted)
            {
                GameCore.textboxShown = false;
            }

            // The last slot, index lineCount - 1, is never dispatched. Reaching it clears running,
            // and the script is unregistered on its next pass, so a script with only one command
            // ends without running anything.
            if (ctx.currentIndex >= ctx.lineCount - 1)
            {
                ctx.running = false;

                if (DebugConfig.debugEnabled)
                {
                    System.out.println("脚本结束");
                }

                break;
            }

            // Restores running on every pass that gets past the end check.
            ctx.running = true;

            // count down a delay set by command 13
            if (ctx.delaying)
            {
                // Each pass subtracts DebugConfig.timeStep until the counter goes negative.
                // With a threshold of 100 and a step of 30, the counter reads 70, 40 and 10 on
                // three blocked passes and -20 on the fourth, which clears the delay and lets the
                // next command run. This countdown runs even when hidden is set.
                ctx.delayLeft = ctx.delayLeft - DebugConfig.timeStep;

                if (ctx.delayLeft >= 0)
                {
                    break;
                }

                ctx.delaying = false;
            }

            if (!ctx.hidden)
            {

                // Commands 10, 16, 18 and 12 clear talkShown, choicesShown, confirmShown and
                // creditsShown. When hidden is false, this check stops the script before it can
                // reach them, so such a script cannot clear a flag that is already blocking it.
                if (GameCore.talkShown || GameCore.choicesShown || GameCore.confirmShown || GameCore.creditsShown || (GameCore.paused && GameCore.currentMessage.blocking))
                {
                    break;
                }

                // A finished cutscene is dropped here, so its command's successor runs on this
                // same pass.
                if (this.pendingCutscene != null)
                {
                    if (this.pendingCutscene.running)
                    {
                        break;
                    }

                    this.pendingCutscene = null;
                }

                //相机位置跟目标位置记录
                if (game.targetLeft != game.cropLeft || game.targetTop != game.cropTop || game.targetRight != game.cropRight || game.targetBottom != game.cropBottom)
                {
                    break;
                }

                // A stopped animation is cleared here, and the next command runs on this same
                // pass.
                if (this.pendingAnimation != null)
                {
                    if (!this.pendingAnimation.isStopped())
                    {
                        break;
                    }

                    this.pendingAnimation = null;
                }

                // Waits while the current actor still walks a path or has a move offset to
                // consume.
                if ((this.currentSprite != null && this.currentSprite.hasPathLeft()) || (this.currentSprite != null && (this.currentSprite.pendingX != 0 || this.currentSprite.pendingY != 0)))
                {
                    break;
                }

                // Scrolls the map by up to 10 pixels per pass, with cameraX driving viewX and
                // cameraY driving viewY. The counters drop by one per step even when the view is
                // already at the map edge, so the scroll always finishes. With cameraX at 25
                // the passes leave 15, 5 and 0. Because this block always breaks, the next command
                // waits until a fourth pass.
                if (GameCore.cameraX != 0 || GameCore.cameraY != 0)
                {
                    MapScreen map = this.game.battleState.world;

                    for (int i = 0; i < 10; i++)
                    {
                        if (GameCore.cameraX > 0)
                        {
                            GameCore.cameraX--;

                            if (map.viewX < map.pixelWidth - GameCore.screenWidth)
                            {
                                map.viewX++;
                            }
                        }
                        else if (GameCore.cameraX < 0)
                        {
                            GameCore.cameraX++;

                            if (map.viewX > 0)
                            {
                                map.viewX--;
                            }
                        }

                        if (GameCore.cameraY > 0)
                        {
                            GameCore.cameraY--;

                            if (map.viewY < map.pixelHeight - GameCore.screenHeight)
                            {
                                map.viewY++;
                            }
                        }
                        else if (GameCore.cameraY < 0)
                        {
                            GameCore.cameraY++;

                            if (map.viewY > 0)
                            {
                                map.viewY--;
                            }
                        }
                    }

                    map.viewDirty = true;
                    map.centerCamera = false;

                    break;
                }

                // Waits while the name banner is shown.
                if (Game.showNameBanner)
                {
                    break;
                }
            }

            // currentIndex now names a slot below lineCount - 1, which the end check above
            // guarantees.
            cmd = ctx.opcodes[ctx.currentIndex];

            if (DebugConfig.debugEnabled)
            {
                System.out.println("run. cmd " + ctx.currentIndex + " " + commandNames[cmd] + " " + ctx.toString());
            }

            switch (cmd)
            {
                // Jumps when the value differs from the expected value, so the next command runs
                // only on equality. A name that is neither a variable nor a task always jumps. The
                // target is stored minus one because the increment after the switch adds it back:
                // target 12 runs command 12 next.
                case 1:
                    String key = ctx.getString(0);
                    int expectedValue = ctx.resolveInt(0);
                    int targetLine = ctx.resolveInt(1);
                    NamedValue entry = GameLoader.findEntry(ctx, key);

                    if (entry != null)
                    {
                        if (entry.resolve() != expectedValue)
                        {
                            ctx.currentIndex = targetLine - 1;
                        }
                    }
                    else
                    {
                        ItemEntry task = GameLoader.findTask(key);

                        if (task != null)
                        {
                            if (task.level != expectedValue)
                            {
                                ctx.currentIndex = targetLine - 1;
                            }
                        }
                        else
                        {
                            ctx.currentIndex = targetLine - 1;
                        }
                    }

                    break;
                // Jumps when the value is at most the expected value, so only a larger value
                // continues. With a value of 5 and an expected value of 5, the script jumps. An
                // unknown name jumps.
                case 2:
                    key = ctx.getString(0);
                    expectedValue = ctx.resolveInt(0);
                    targetLine = ctx.resolveInt(1);
                    entry = GameLoader.findEntry(ctx, key);

                    if (entry != null)
                    {
                        if (entry.resolve() <= expectedValue)
                        {
                            ctx.currentIndex = targetLine - 1;
                        }
                    }
                    else
                    {
                        ItemEntry task = GameLoader.findTask(key);

                        if (task != null)
                        {
                            if (task.level <= expectedValue)
                            {
                                ctx.currentIndex = targetLine - 1;
                            }
                        }
                        else
                        {
                            ctx.currentIndex = targetLine - 1;
                        }
                    }

                    break;
                // Jumps when the value is at least the expected value. Task names compare the task
                // level, and an unknown name jumps.
                case 3:
                    key = ctx.getString(0);
                    expectedValue = ctx.resolveInt(0);
                    targetLine = ctx.resolveInt(1);

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("jms " + key + " " + expectedValue + " " + targetLine);
                    }

                    entry = GameLoader.findEntry(ctx, key);

                    if (entry != null)
                    {
                        if (DebugConfig.debugEnabled)
                        {
                            System.out.println(entry.key + "=" + entry.resolve() + "?" + expectedValue);
                        }

                        if (entry.resolve() >= expectedValue)
                        {
                            ctx.currentIndex = targetLine - 1;

                            if (DebugConfig.debugEnabled)
                            {
                                System.out.println("jump to line " + ctx.currentIndex);
                            }
                        }
                    }
                    else
                    {
                        ItemEntry task = GameLoader.findTask(key);

                        if (task != null)
                        {
                            if (task.level >= expectedValue)
                            {
                                ctx.currentIndex = targetLine - 1;
                            }
                        }
                        else
                        {
                            ctx.currentIndex = targetLine - 1;
                        }
                    }

                    break;
                case 65:
                    ctx.resolveInt(0);
                    String name = ctx.getString(0);
                    GameLoader.findInList(ctx, name);
                    break;
                // If findEntry finds an entry for the name, its value is overwritten in place.
                // Only when nothing is found is a new global created in GameCore.variables.
                case 0:
                    // Reads one string for the name and one int for the value.
                    name = ctx.getString(0);
                    int val = ctx.resolveInt(0);
                    entry = GameLoader.findEntry(ctx, name);

                    if (entry == null)
                    {
                        entry = new NamedValue(name, val);
                        GameCore.variables.put(name, entry);
                    }
                    else
                    {
                        entry.setValue(val);
                    }

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("def " + name + " " + val);
                    }
                    break;
                // Local counterpart of command 0. It searches only this script's variables and
                // adds new ones to localVars.
                case 60:
                    name = ctx.getString(0);
                    val = ctx.resolveInt(0);
                    entry = ctx.findVariable(name);

                    if (entry == null)
                    {
                        entry = new NamedValue(name, val);
                        ctx.localVars.addElement(entry);
                    }
                    else
                    {
                        entry.setValue(val);
                    }

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("def local " + name + " " + val);
                    }
                    break;
                case 67:
                    // Removes a global by name, and this script's locals stay as they are. A later
                    // lookup of that name falls back to whatever findEntry finds elsewhere.
                    GameCore.variables.remove(ctx.getString(0));
                    break;
                case 36:
                    Game.pollDialog();

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("不建议使用");
                    }
                    break;
                case 71:
                    // Dispatches on a subcommand number; see runSystemCommand.
                    runSystemCommand(ctx);
                    break;
                case 24:
                    // Places a script trigger on the map; see addTrigger.
                    addTrigger(ctx);
                    break;
                // A nonzero mode makes the script wait on the new sprite's animation through
                // pendingAnimation.
                case 59:
                    name = ctx.getString(0);
                    String caption = ctx.getString(1);
                    int textColor = ctx.resolveInt(0);
                    int outlineColor = ctx.resolveInt(1);
                    int action = ctx.resolveInt(2);
                    int loops = ctx.resolveInt(3);
                    int mode = ctx.resolveInt(4);
                    boolean wait = mode != 0;

                    SpriteEntry spriteEntry = GameLoader.createSprite(name, caption, textColor, outlineColor, action, loops);
                    if (wait)
                    {
                        this.pendingAnimation = spriteEntry.animation;
                    }
                    break;
                case 18:
                    GameCore.confirmShown = false;
                    break;
                case 45:
                    // Feeds a key code to the game as if pressed, then updates the screen at once.
                    int button = ctx.resolveInt(0);
                    game.keyPressed(button);

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("press " + button);
                    }

                    game.updateScreen();

                    break;
                case 17:
                    // Passes the command's first three strings to the dialog.
                    GameLoader.showDialog(ctx, ctx.getString(0), ctx.getString(1), ctx.getString(2));
                    break;
                case 5:
                    // Places the actor at the center of a tile. Half the tile size is added to
                    // each pixel argument, so with a 16-pixel tile an x argument of 32 gives x 40.
                    // The actor list is re-sorted and the camera recenters.
                    int actorId = ctx.resolveInt(0);
                    this.currentSprite = this.game.battleState.world.entities.getById(actorId);
                    if (this.currentSprite != null)
                    {
                        if (DebugConfig.debugEnabled)
                        {
                            System.out.println("setpos owner=" + this.currentSprite.spriteId);
                        }

                        this.currentSprite.x = ctx.resolveInt(1) + (game.battleState.world.getTileSize() >> 1);
                        this.currentSprite.y = ctx.resolveInt(2) + (game.battleState.world.getTileHeight() >> 1);

                        game.battleState.world.sortNeeded = true;
                        game.battleState.world.centerCamera = true;

                        if (DebugConfig.debugEnabled)
                        {
                            System.out.println("setpos loc=" + this.currentSprite.x + " " + this.currentSprite.y);
                        }
                    }

                    break;
                case 4:
                    // The command's whole string array is the expression, with the destination
                    // name first.
                    evalExpression(ctx, ctx.strings[ctx.currentIndex]);
                    break;
                case 15:
                    // Opens a choice list; see showChoice.
                    showChoice(ctx);
                    break;
                case 52:
                    // Returns without the increment and without recording lastCmd. Because running
                    // is false, the next pass unregisters the script.
                    ctx.running = false;

                    return;
                // Pops the top of valueStack into a new local that goes into both localVars and
                // scriptVars. Values are taken last in, first out, so the first 62 after two pushes
                // receives the second value pushed.
                case 62:
                    name = ctx.getString(0);
                    int value2 = (Integer)this.valueStack.pop();
                    NamedValue var = new NamedValue(name, value2);
                    ctx.localVars.addElement(var);
                    ctx.scriptVars.addElement(var);
                    break;
                // Pushes a number onto valueStack. As in resolveValue, a leading minus sign is
                // accepted, so "-3" is pushed as a literal. Any other text that does not parse is
                // read as a variable name.
                case 61:
                    name = ctx.getString(0);
                    int intValue;
                    try
                    {
                        intValue = Integer.parseInt(name);
                    }
                    catch (Exception err)
                    {
                        intValue = GameLoader.findEntry(ctx, name).resolve();
                    }

                    this.valueStack.push(new Integer(intValue));
                    break;
                case 63:
                    // An empty stack ends the script. The break leaves only this switch, so
                    // currentIndex still advances, and the next pass unregisters the script.
                    if (this.valueStack.isEmpty())
                    {
                        ctx.running = false;

                        if (DebugConfig.debugEnabled)
                        {
                            System.out.println("script end!");
                        }

                        break;
                    }

                    // popScope runs first. The popped number is a line, stored minus one like a
                    // jump target.
                    ctx.popScope();
                    ctx.currentIndex = ((Integer)this.valueStack.pop()).intValue() - 1;
                    break;
                case 66:
                    ctx.pushScope();
                    break;
                case 14:
                    // Unconditional jump. A target of 1 stores 0, and the increment then selects
                    // command 1.
                    ctx.currentIndex = ctx.resolveInt(0) - 1;
                    break;
                case 8:
                    actorId = ctx.resolveInt(0);
                    this.currentSprite = this.game.battleState.world.entities.getById(actorId);

                    if (this.currentSprite != null)
                    {
                        // The target is a pixel position centered in its tile, stored as an offset
                        // from the current position. With x 40, an argument of 64 and a 16-pixel
                        // tile, pendingX becomes 72 - 40 = 32. run then waits until the offsets
                        // are used up.
                        int nextX = ctx.resolveInt(1) + (game.battleState.world.getTileSize() >> 1);
                        int nextY = ctx.resolveInt(2) + (game.battleState.world.getTileHeight() >> 1);
                        this.currentSprite.pendingX = nextX - this.currentSprite.x;
                        this.currentSprite.pendingY = nextY - this.currentSprite.y;

                        if (DebugConfig.debugEnabled)
                        {
                            System.out.println("move x=" + this.currentSprite.pendingX + " y=" + this.currentSprite.pendingY);
                        }
                    }

                    break;
                case 46:
                    actorId = ctx.resolveInt(0);
                    this.currentSprite = this.game.battleState.world.entities.getById(actorId);

                    if (this.currentSprite != null)
                    {
                        // Same tile-center target as command 8, but handed to applyMove instead of
                        // pending offsets.
                        int nextX = ctx.resolveInt(1) + (game.battleState.world.getTileSize() >> 1);
                        int nextY = ctx.resolveInt(2);
                        nextY += game.battleState.world.getTileHeight() >> 1;
                        GameLoader.applyMove(this.currentSprite, nextX, nextY);
                    }

                    break;
                case 6:
                    actorId = ctx.resolveInt(0);
                    // Sets the offsets directly, without the half-tile adjustment of commands 5
                    // and 8.
                    this.currentSprite = this.game.battleState.world.entities.getById(actorId);
                    this.currentSprite.pendingX = ctx.resolveInt(1);
                    this.currentSprite.pendingY = ctx.resolveInt(2);
                    break;
                case 69:
                    // Both strings are parsed as hexadecimal, so "ff" gives 255.
                    GameLoader.startFlash(ctx.resolveInt(0),Integer.parseInt(ctx.getString(0), 16), Integer.parseInt(ctx.getString(1), 16));
                    break;
                case 7:
                    actorId = ctx.resolveInt(0);
                    this.currentSprite = this.game.battleState.world.entities.getById(actorId);

                    if (this.currentSprite != null)
                    {
                        // Sets the actor's state to the second number and skips an actor that is
                        // not found.
                        this.currentSprite.setState(ctx.resolveInt(1));
                    }

                    break;
                case 12:
                    GameCore.creditsShown = false;
                    break;
                case 75:
                    // Passes the two numbers to setCameraCenter.
                    GameLoader.setCameraCenter(game, ctx.resolveInt(0), ctx.resolveInt(1));
                    break;
                // The first number selects a screen. At HeroStats.currentIndex 23, option 1 only
                // shows a message. Values other than 0, 1 and 2 do nothing.
                case 37:

                    switch (ctx.resolveInt(0))
                    {
                        case 0:
                            game.setGameState(game.gameMenuState, false, true, true);
                            game.gameMenuState.setMode(28);
                            game.gameMenuState.bulkBuy = false;
                            break;
                        case 1:
                            if (HeroStats.currentIndex == 23)
                            {
                                GameLoader.addMessage("武器已满级，无需进化", true, false);
                                break;
                            }

                            game.setGameState(game.gameMenuState, false, true, true);
                            game.gameMenuState.setMode(26);
                            break;
                        case 2:
                            game.setGameState(game.gameMenuState, false, true, true);
                            game.gameMenuState.setMode(10);
                            break;
                    }

                    break;
                case 10:
                    GameCore.talkShown = false;
                    break;
                case 23:

                    // The first number selects the enemy type and the next two a tile position.
                    int enemyType = ctx.resolveInt(0);
                    int tileX = ctx.resolveInt(1);
                    int tileY = ctx.resolveInt(2);
                    GameLoader.spawnEnemy(game.battleState, enemyType, tileX, tileY);
                    break;
                case 13:
                    // Starts the countdown that run applies at the top of later passes. The loop
                    // condition stops after command 13 even when locked, so the countdown begins
                    // on the next pass.
                    int threshold = ctx.resolveInt(0);
                    ctx.delaying = true;
                    ctx.delayLeft = threshold;
                    break;
                case 27:
                    // One string for the map name and two numbers for the start position.
                    String mapName = ctx.getString(0);
                    int sx = ctx.resolveInt(0);
                    int sy = ctx.resolveInt(1);
                    GameLoader.enterMap(game, mapName, sx, sy);
                    break;
                case 16:
                    GameCore.choicesShown = false;
                    break;
                case 19:
                    // Waits for a key; see scanKey.
                    scanKey(ctx);
                    break;
                case 22:
                    // The first number is an index into game.screens.
                    game.setGameState((Screen)game.screens.elementAt(ctx.resolveInt(0)), true, true, true);

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("不建议使用!");
                    }
                    break;
                case 20:
                    // Task levels move from 0 to 1 here, to 2 with command 21 and to 3 with
                    // command 47. The conditional jumps compare against these levels. Only a task
                    // at level 0 is raised.
                    ItemEntry task = GameLoader.getTask(ctx.resolveInt(0));

                    if (task.level == 0)
                    {
                        task.level = 1;
                    }
                    else if (DebugConfig.debugEnabled)
                    {
                        System.out.println("脚本逻辑错误：已经领取任务！");
                    }

                    break;
                case 21:
                    task = GameLoader.getTask(ctx.resolveInt(0));

                    if (task != null)
                    {
                        // Sets level 2 whatever the current level is.
                        task.level = 2;
                    }
                    else if (DebugConfig.debugEnabled)
                    {
                        System.out.println("脚本逻辑错误：未领取此任务！");
                    }

                    break;
                case 47:
                    task = GameLoader.getTask(ctx.resolveInt(0));

                    if (task != null)
                    {
                        // Sets level 3, and queues a message naming the task when its value is 0.
                        task.level = 3;

                        if (task.value == 0) {
                            GameCore.eventQueue.addElement(new Message("放弃任务：" + task.title));
                        }
                    }
                    else if (DebugConfig.debugEnabled)
                    {
                        System.out.println("脚本逻辑错误：未领取此任务！");
                    }

                    break;

                case 35:
                    // The second argument is true when the first number is nonzero.
                    GameLoader.addMessage(ctx.getString(0), ctx.resolveInt(0) != 0, true);
                    break;
                case 48:
                    int spriteId = ctx.resolveInt(0);
                    GameLoader.setMainHero(this.game.battleState, spriteId);
                    break;
                case 34:
                    // The first number selects the slot passed to resumeFromSlot.
                    GameLoader.resumeFromSlot(game, ctx.resolveInt(0));
                    break;
                case 42:
                    actorId = ctx.resolveInt(0);
                    // A nonzero second number shows the actor and zero hides it. An unknown id is
                    // ignored.
                    boolean flag = ctx.resolveInt(1) != 0;
                    MapActor entity = this.game.battleState.world.entities.getById(actorId);

                    if (entity != null)
                    {
                        entity.setVisible(flag);
                    }
                    break;
                case 70:
                    // firstArgTrue supplies the flag passed on.
                    GameLoader.setSpritesOnly(this.game, ctx.firstArgTrue());
                    break;
                case 72:
                    // Four numbers are passed through as the view bounds.
                    GameLoader.setViewBounds(game, ctx.resolveInt(0), ctx.resolveInt(1), ctx.resolveInt(2), ctx.resolveInt(3));
                    break;
                case 33:
                    GameLoader.hideInvalidSlots(game);
                    break;
                case 40:
                    // With music off, the command does nothing, its arguments are not read, and
                    // the script moves on.
                    if (GameCore.musicOn)
                    {
                        if (DebugConfig.debugEnabled)
                        {
                            System.out.println("ScInterPreter.PlaySound()");
                        }

                        name = ctx.getString(0);
                        // The int argument is read and dropped.
                        ctx.resolveInt(0);
                        GameLoader.startMusic(game, name);
                    }

                    break;
                case 41:
                    GameLoader.stopMusic(game);
                    break;
                // The text gets a "D" prefix before it is passed on.
                case 9:
                    name = ctx.getString(0);
                    int roleIndex = ctx.resolveInt(0);
                    int animIndex = ctx.resolveInt(1);
                    GameLoader.startTalk(ctx, roleIndex, animIndex, "D" + name);
                    break;
                case 30:
                    // Sets the named variable to a value from Util.randomRange between the two
                    // numbers. A missing name becomes a new global first, and an existing variable
                    // of any scope is updated in place.
                    key = ctx.getString(0);
                    int min = ctx.resolveInt(0);
                    int max = ctx.resolveInt(1);
                    entry = GameLoader.findEntry(ctx, key);

                    if (entry == null)
                    {
                        entry = new NamedValue(key, 0);
                        GameCore.variables.put(key, entry);
                    }

                    entry.setValue(Util.randomRange(min, max));

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("random " + entry.resolve());
                    }
                    break;
                case 53:
                    actorId = ctx.resolveInt(0);
                    // The second number is passed to the actor's setBehavior.
                    int behavior = ctx.resolveInt(1);
                    this.game.battleState.world.entities.getById(actorId).setBehavior(behavior);
                    break;
                // A nonzero sixth number makes the script wait on the actor's animation through
                // pendingAnimation.
                case 38:
                    name = ctx.getString(0);
                    int delay = ctx.resolveInt(0);
                    int x = ctx.resolveInt(1);
                    int y = ctx.resolveInt(2);
                    int layer = ctx.resolveInt(3);
                    int startAnim = ctx.resolveInt(4);
                    wait = ctx.resolveInt(5) != 0;
                    AnimatedSprite animatedSprite = GameLoader.createActor(game, name, delay, x, y, layer, startAnim);

                    if (wait)
                    {
                        this.pendingAnimation = animatedSprite.animation;
                    }
                    break;
                case 73:
                    key = ctx.getString(0);
                    // Jumps only when the value equals the expected value, the reverse of command
                    // 1. A task compares its level, and an unknown name jumps.
                    expectedValue = ctx.resolveInt(0);
                    targetLine = ctx.resolveInt(1);

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("jms " + key + " " + expectedValue + " " + targetLine);
                    }

                    entry = GameLoader.findEntry(ctx, key);

                    if (entry != null)
                    {
                        if (DebugConfig.debugEnabled)
                        {
                            System.out.println(entry.key + "=" + entry.resolve() + "?" + expectedValue);
                        }

                        if (entry.resolve() == expectedValue)
                        {
                            ctx.currentIndex = targetLine - 1;

                            if (DebugConfig.debugEnabled)
                            {
                                System.out.println("jump to line " + ctx.currentIndex);
                            }
                        }
                    }
                    else
                    {
                        task = GameLoader.findTask(key);

                        if (task != null)
                        {
                            if (task.level == expectedValue)
                            {
                                ctx.currentIndex = targetLine - 1;
                            }
                        }
                        else
                        {
                            ctx.currentIndex = targetLine - 1;
                        }
                    }

                    break;
                case 80:
                    // Plays animation index and loop count on the actor and ignores unknown ids.
                    actorId = ctx.resolveInt(0);
                    animIndex = ctx.resolveInt(1);
                    loops = ctx.resolveInt(2);
                    MapActor actor = this.game.battleState.world.entities.getById(actorId);

                    if (actor != null)
                    {
                        GameLoader.playAnimation(actor, animIndex, loops);
                    }

                    break;
                case 76:
                    key = ctx.getString(0);
                    // Jumps when the value is below the expected value. A task compares its level,
                    // and an unknown name jumps.
                    expectedValue = ctx.resolveInt(0);
                    targetLine = ctx.resolveInt(1);

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("jms " + key + " " + expectedValue + " " + targetLine);
                    }

                    entry = GameLoader.findEntry(ctx, key);

                    if (entry != null)
                    {
                        if (DebugConfig.debugEnabled)
                        {
                            System.out.println(entry.key + "=" + entry.resolve() + "?" + expectedValue);
                        }

                        if (entry.resolve() < expectedValue)
                        {
                            ctx.currentIndex = targetLine - 1;

                            if (DebugConfig.debugEnabled)
                            {
                                System.out.println("jump to line " + ctx.currentIndex);
                            }
                        }
                    }
                    else
                    {
                        task = GameLoader.findTask(key);

                        if (task != null)
                        {
                            if (task.level < expectedValue)
                            {
                                ctx.currentIndex = targetLine - 1;
                            }
                        }
                        else
                        {
                            ctx.currentIndex = targetLine - 1;
                        }
                    }

                    break;
                case 39:
                    // The third number becomes the visibility flag, and the first two are passed
                    // as given.
                    GameLoader.setSpriteVisible(game, ctx.resolveInt(0), ctx.resolveInt(1), ctx.resolveInt(2) != 0);
                    break;
                case 31:
                    ctx.resolveInt(0);
                    GameLoader.logNop31();
                    break;
                case 32:
                    ctx.resolveInt(0);
                    GameLoader.logNop32();
                    break;
                case 77:
                    // Jumps when the value is above the expected value. A task compares its level,
                    // and an unknown name jumps.
                    key = ctx.getString(0);
                    expectedValue = ctx.resolveInt(0);
                    targetLine = ctx.resolveInt(1);
                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("jms " + key + " " + expectedValue + " " + targetLine);
                    }

                    entry = GameLoader.findEntry(ctx, key);

                    if (entry != null)
                    {
                        if (DebugConfig.debugEnabled)
                        {
                            System.out.println(entry.key + "=" + entry.resolve() + "?" + expectedValue);
                        }

                        if (entry.resolve() > expectedValue)
                        {
                            ctx.currentIndex = targetLine - 1;

                            if (DebugConfig.debugEnabled)
                            {
                                System.out.println("jump to line " + ctx.currentIndex);
                            }
                        }
                    }
                    else
                    {
                        task = GameLoader.findTask(key);

                        if (task != null)
                        {
                            if (task.level > expectedValue)
                            {
                                ctx.currentIndex = targetLine - 1;
                            }
                        }
                        else
                        {
                            ctx.currentIndex = targetLine - 1;
                        }
                    }

                    break;
                case 74:
                    // Removes queued sprite entries by label; see stopSprites.
                    stopSprites(ctx);
                    break;
                case 56:
                    GameLoader.showGameOver(game);
                    break;
                case 68:
                    // The two numbers are passed to startShake.
                    GameLoader.startShake(ctx.resolveInt(0), ctx.resolveInt(1));
                    break;
                case 49:
                    // One flag sets both hidden and locked. Nonzero makes the script run commands
                    // back to back and skip the dialog, camera and animation waits. The loop
                    // condition reads locked after this change, so it applies within the same
                    // pass.
                    flag = ctx.resolveInt(0) != 0;
                    ctx.hidden = ctx.locked = flag;
                    break;
                case 78:
                    // The first string is the name passed to runScriptFile.
                    GameLoader.runScriptFile(ctx.getString(0));
                    break;
                case 26:
                    // Any nonzero cameraX or cameraY left afterwards is consumed by the scroll
                    // block in run, ten pixels per pass.
                    GameLoader.centerCamera(game, ctx.resolveInt(0), ctx.resolveInt(1));

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("Global.focusMoveX=" + GameCore.cameraX);
                    }

                    if (DebugConfig.debugEnabled)
                    {
                        System.out.println("Global.focusMoveY=" + GameCore.cameraY);
                    }

                    break;
                case 28:
                    actorId = ctx.resolveInt(0);
                    this.currentSprite = this.game.battleState.world.entities.getById(actorId);

                    if (this.currentSprite != null)
                    {
                        // Sets the actor's markerFrame to the second number when the actor exists.
                        this.currentSprite.markerFrame = ctx.resolveInt(1);
                    }

                    break;
                case 11:
                    // Passes the game and this script to showCredits.
                    GameLoader.showCredits(game, ctx);
                    break;
                case 55:
                    GameLoader.enableInput(game);
                    break;
                case 58:
                    boolean waiting = ctx.resolveInt(0) != 0;
                    // A nonzero first number is passed as true.
                    GameLoader.setPause(game, waiting);
                    break;
                case 43:
                    // Stores the actor id to focus and requests a camera recenter.
                    GameCore.focusId = ctx.resolveInt(0);
                    game.battleState.world.centerCamera = true;
                    break;
                case 44:
                    actorId = ctx.resolveInt(0);
                    int frame = ctx.resolveInt(1);
                    // Shows the emote frame over the given actor.
                    GameLoader.showEmote(game, actorId, frame);
                    break;
                case 50:
                    int effectType = ctx.resolveInt(0);
                    int effectCount = ctx.resolveInt(1);
                    // Three numbers pass through as type, count and level.
                    int effectLevel = ctx.resolveInt(2);
                    GameLoader.setEffect(game.battleState, effectType, effectCount, effectLevel);
                    break;
                // The cutscene is held in pendingCutscene, and run waits while it is running.
                case 51:
                    name = ctx.getString(0);
                    this.pendingCutscene = GameLoader.loadScene(game, name);
                    break;
                case 54:
                    // Calls logRefresh and advances.
                    GameLoader.logRefresh();
                    break;
                case 57:
                    // the eleven numeric arguments are read but not used
                    ctx.resolveInt(0);
                    ctx.resolveInt(1);
                    ctx.resolveInt(2);
                    ctx.resolveInt(3);
                    ctx.resolveInt(4);
                    ctx.resolveInt(5);
                    ctx.resolveInt(6);
                    ctx.resolveInt(7);
                    ctx.resolveInt(8);
                    ctx.resolveInt(9);
                    ctx.resolveInt(10);
                    name = ctx.getString(0);
                    new AnimPlayer("/rpg/sprite/" + name);
                    GameLoader.noop();
                    break;
                // An opcode without a case does nothing and the script advances.
                default:
                    break;
            }

            this.lastCmd = cmd;
            // Every dispatched command ends here. Jumps store their target minus one, and scanKey
            // steps back one, so this increment lands on the intended command.
            ctx.currentIndex++;
        } while (ctx.locked && cmd != 13);
    }

    /**
     * After clearing, the next load of any script reads its file again and resets that file's
     * globals in GameCore.variables.
     */
    public static void clearCache()
    {
        scriptCache.clear();
    }

    /**
     * Stops and removes queued SpriteEntry items whose label equals the first string argument.
     */
    private static void stopSprites(ScriptState ctx)
    {
        String label = ctx.getString(0);

        for (int i = 0; i < GameCore.messageQueue.size(); i++)  // 遍历队列里面的全部消息
        {
            SpriteEntry sprite = (SpriteEntry)GameCore.messageQueue.elementAt(i);

            if (label.equals(sprite.label))
            {
                sprite.stop();
                GameCore.messageQueue.removeElementAt(i);
                // Stepping back keeps the element that shifted into slot i from being skipped.
                i--;
            }
        }
    }

    /**
     * Reads numbers 0 to 4 as trigger type, tile x, tile y, width and height. A -1 in either
     * coordinate replaces both with a random tile in the top-left quarter whose blockMap cell is
     * 0. With widthTiles 40, x falls in 0 to 19. Numbers 5 to 7 give the repeatable flag, the role
     * index and the active flag, and string 0 the script to run.
     */
    private void addTrigger(ScriptState ctx)
    {
        int triggerType = ctx.resolveInt(0);
        int tileX = ctx.resolveInt(1);
        int tileY = ctx.resolveInt(2);
        int width = ctx.resolveInt(3);
        int height = ctx.resolveInt(4);

        if (tileX == -1 || tileY == -1)
        {
            tileX = Util.nextPositive() % (game.battleState.world.widthTiles >> 1);
            tileY = Util.nextPositive() % (game.battleState.world.heightTiles >> 1);

            // Draws again until the chosen cell is 0 in blockMap.
            while (game.battleState.world.blockMap[tileY][tileX] != 0)
            {
                tileX = Util.nextPositive() % (game.battleState.world.widthTiles >> 1);
                tileY = Util.nextPositive() % (game.battleState.world.heightTiles >> 1);
            }

            if (DebugConfig.debugEnabled)
            {
                System.out.println("x=" + tileX + " y=" + tileY);
            }
        }

        String scriptName = ctx.getString(0);
        boolean repeatable = ctx.resolveInt(5) != 0;
        int roleIndex = ctx.resolveInt(6);
        boolean active = ctx.resolveInt(7) != 0;

        GameLoader.addScriptTrigger(game.battleState.world, tileX, tileY, width, height, triggerType, repeatable, scriptName, roleIndex, active);

        if (DebugConfig.debugEnabled)
        {
            System.out.println(scriptName);
        }
    }

    /**
     * Sets keyCapture while waiting. With int arguments, only those key codes are accepted.
     * Without any, any nonzero pendingKey is accepted. An accepted key is stored in the global
     * named ScriptKeywords.keys[0], and keyCapture and pendingKey are cleared.
     */
    private static void scanKey(ScriptState ctx)
    {
        // The number of int arguments decides whether specific keys are listened for.
        int count = ctx.ints[ctx.currentIndex].length;
        GameCore.keyCapture = true;

        if (count != 0)
        {
            int[] buttonCodes = new int[count];

            for (int j = 0; j < buttonCodes.length; j++)
            {
                buttonCodes[j] = ctx.resolveInt(j);
            }

            boolean keyPressed = false;

            for (int j = 0; j < buttonCodes.length; j++)
            {
                // Each listed code is compared, and any one match accepts the key.
                if (GameCore.pendingKey == buttonCodes[j])
                {
                    keyPressed = true;
                }
            }

            if (keyPressed)
            {
                int pressedButton = GameCore.pendingKey;
                NamedValue listener = GameLoader.findEntry(ctx, ScriptKeywords.keys[0]);

                if (listener == null)
                {
                    listener = new NamedValue(ScriptKeywords.keys[0], pressedButton);
                }
                else
                {
                    listener.setValue(pressedButton);
                }

                // put makes sure an entry just created here is registered in the globals.
                GameCore.variables.put(ScriptKeywords.keys[0], listener);
                GameCore.keyCapture = false;
                GameCore.pendingKey = 0;
            }
            else
            {
                // Stepping back lets the increment in run land on this same command, so the key
                // check repeats on the next pass.
                ctx.currentIndex--;
            }
        }
        else if (GameCore.pendingKey != 0)
        {
            int pressedButton = GameCore.pendingKey;
            NamedValue listener = GameLoader.findEntry(ctx, ScriptKeywords.keys[0]);

            if (listener == null)
            {
                listener = new NamedValue(ScriptKeywords.keys[0], pressedButton);
            }
            else
            {
                listener.setValue(pressedButton);
            }

            GameCore.variables.put(ScriptKeywords.keys[0], listener);
            GameCore.keyCapture = false;
            GameCore.pendingKey = 0;
        }
        else
        {
            ctx.currentIndex--;
        }

        if (DebugConfig.debugEnabled)
        {
            System.out.println("scan key=" + GameCore.pendingKey);
        }
    }

    /**
     * String 0 is the label and the remaining strings are the options. For strings "Q", "Yes",
     * "No", the options are "Yes" and "No".
     */
    private static void showChoice(ScriptState ctx)
    {
        String label = ctx.getString(0);
        String[] options = new String[ctx.strings[ctx.currentIndex].length - 1];

        for (int i = 0; i < options.length; i++)
        {
            options[i] = ctx.getString(i + 1);
        }

        GameLoader.showChoices(ctx, label, options);
    }

    /**
     * Number 0 selects the subcommand and string 0 carries its argument, parsed as a decimal
     * integer by most subcommands. Other type values do nothing.
     */
    private void runSystemCommand(ScriptState ctx)
    {
        int cmdType = ctx.resolveInt(0);
        String argStr = ctx.getString(0);

        switch (cmdType)
        {
            case 0:
                game.battleState.setTransition(Integer.valueOf(argStr).intValue());
                break;
            case 1:
                boolean visible = Integer.valueOf(argStr).intValue() != 0;
                game.battleState.setActive(visible);
                break;
            case 2:
                boolean enabled = Integer.valueOf(argStr).intValue() != 0;
                game.battleState.setEntranceLight(enabled);
                break;
            case 3:
                int roleId = Integer.valueOf(argStr).intValue();
                game.battleState.setMainHero(roleId);
                break;
            case 4:
                boolean debugMode = Integer.valueOf(argStr).intValue() != 0;
                GameCore.setDebugMode(debugMode);
                break;
            case 5:
                // The argument reads "itemId,count". For "12,3", the same ItemData object is added
                // three times and one message reports the count.
                String[] tokens = Util.split(argStr, ",");
                int itemId = Integer.valueOf(tokens[0]).intValue();
                int count = Integer.valueOf(tokens[1]).intValue();
                ItemData item = new ItemData(itemId);

                for (int i = 0; i < count; i++)
                {
                    GameCore.inventory.addItem(item);
                }

                GameLoader.addMessage("得到" + count + "个" + item.name, false, false);
                break;
            case 6:
                tokens = Util.split(argStr, ",");
                // The argument reads "pathId,flag", and a nonzero flag marks the exit reachable.
                int pathId = Integer.valueOf(tokens[0]).intValue();
                boolean reachable = Integer.valueOf(tokens[1]).intValue() != 0;
                game.battleState.world.setExitActive(pathId, reachable);
                break;
            case 7:
                // Uses strings 0 to 3 as role index, animation index, text and fade wait. The
                // text gets a "D" prefix.
                String text = ctx.getString(2);
                int roleIndex = Integer.valueOf(ctx.getString(0)).intValue();
                int animIndex = Integer.valueOf(ctx.getString(1)).intValue();
                Game.fadeWait = Integer.valueOf(ctx.getString(3)).intValue();
                GameLoader.loadRoleSprite(roleIndex, animIndex, "D" + text);
                break;
            case 8:
                boolean battleActive = Integer.valueOf(argStr).intValue() != 0;
                // The battle flag is set first, and the refresh below depends on the value
                // GameCore.battleIn has afterwards.
                GameCore.setBattleActive(battleActive);

                // Switching battle mode off resets currentIndex to 0 and refreshes the hero and
                // hero stats.
                if (!GameCore.battleIn)
                {
                    HeroStats.currentIndex = 0;
                    game.battleState.getMainHero().onUpdate();
                    GameCore.heroStats.refreshHpMp();
                }

                break;
            case 9:
                // A nonzero argument sets removed on the main hero.
                game.battleState.getMainHero().removed = Integer.valueOf(argStr).intValue() != 0;
                break;
            case 10:
                // When set, string 1 becomes the hero's defeat script.
                game.battleState.getMainHero().scriptedDefeat = Integer.valueOf(argStr).intValue() != 0;

                if (game.battleState.getMainHero().scriptedDefeat)
                {
                    game.battleState.getMainHero().defeatScript = ctx.getString(1);
                }

                break;
            case 11:
                boolean shopVisible = Integer.valueOf(argStr).intValue() != 0;
                GameCore.setShopOpen(shopVisible);
                break;
            case 12:
                // Value 100 only sets screenState to 3 and skips the map change.
                if (Integer.valueOf(argStr).intValue() == 100)
                {
                    game.battleState.screenState = 3;
                    break;
                }

                // A different level is loaded and autoSave is requested, and the same level is
                // kept. In both cases the cell code comes from string 1 and the start position
                // from strings 2 and 3.
                if (Integer.valueOf(argStr).intValue() != MapState.level)
                {
                    MapState.loadLevel(Integer.valueOf(argStr).intValue());
                    GameCore.autoSave = true;
                }

                MapState.findCellByCode(Integer.valueOf(ctx.getString(1)).intValue());
                MapScreen.startX = Integer.valueOf(ctx.getString(2)).intValue();
                MapScreen.startY = Integer.valueOf(ctx.getString(3)).intValue();
                // Passing -1, -1 leaves the position to MapScreen.startX and startY set just
                // above.
                GameLoader.enterMap(game, MapState.currentCell.mapName, -1, -1);

                if (GameCore.musicOn)
                {
                    game.updateMusic();
                }
                break;
            case 13:
                // Nonzero selects a form and stores it as toggleState. Zero resets toggleState.
                // applyForm runs in both cases.
                if (Integer.valueOf(argStr).intValue() != 0)
                {
                    ((Hero)game.battleState.getMainHero()).selectForm(Integer.valueOf(argStr).intValue());
                    ((Hero)game.battleState.getMainHero()).toggleState = Integer.valueOf(argStr).intValue();
                    ((Hero)game.battleState.getMainHero()).applyForm();
                }
                else
                {
                    ((Hero)game.battleState.getMainHero()).toggleState = 0;
                    ((Hero)game.battleState.getMainHero()).applyForm();
                }

                break;
            case 14:
                game.battleState.startMovie();
                break;
            case 15:
                // Sets the hero level index and updates the hero before the skill check.
                HeroStats.currentIndex = Integer.valueOf(argStr).intValue();
                game.battleState.getMainHero().onUpdate();

                // Levels 3 and 6 teach skills 1 and 2, at their level 0.
                if (HeroStats.currentIndex == 3)
                {
                    GameCore.skillLevels[1] = 0;
                }
                else if (HeroStats.currentIndex == 6)
                {
                    GameCore.skillLevels[2] = 0;
                }

                GameCore.heroStats.refreshHpMp();
                break;
            case 16:
                GameCore.heroStats.refreshHpMp();
                break;
            case 17:
                // A value of 0 leaves growthTable untouched. Any other value is the index set to 1.
                if (Integer.valueOf(argStr).intValue() != 0)
                {
                    HeroStats.growthTable[Integer.valueOf(argStr).intValue()] = 1;
                }

                break;
            case 18:
                // 1 opens the status flag. 2 opens the dialog flag, adds 300 money and adds an
                // item by name. Other values do nothing.
                if (Integer.valueOf(argStr).intValue() == 1)
                {
                    GameCore.statusOpen = true;
                }
                else if (Integer.valueOf(argStr).intValue() == 2)
                {
                    GameCore.dialogOpen = true;
                    HeroStats.money += 300;
                    GameCore.inventory.addItem(new ItemData("辉龙神符"));
                }

                break;
            case 19:
                GameCore.classChangeOpen = true;
                break;
        }
    }

    /**
     * Only scripts with autoStarted set are written. The count is stored in one byte and read back
     * signed, so it stays correct only up to 127. Each record is written as owner id, name, then
     * line index.
     */
    @Override
    public final void writeTo(RecordWriter record)
    {
        int savedCount = 0;
        for (int j = 0; j < this.scripts.size(); j++)
        {
            if (((ScriptState)this.scripts.elementAt(j)).autoStarted)
            {
                savedCount++;
            }
        }

        // The count goes first so that readFrom knows how many records follow.
        record.writeByte((byte)savedCount);

        for (int i = 0; i < this.scripts.size(); i++)
        {
            ScriptState script = (ScriptState)this.scripts.elementAt(i);

            if (script.autoStarted)
            {
                // Only the owner's sprite id is stored, and readFrom looks the actor up again by
                // that id.
                record.writeShort(script.owner.spriteId);
                record.writeUtf(script.name);
                record.writeShort(script.currentIndex);
            }
        }
    }

    /**
     * Each record is loaded with locked false and gets its saved line back. When the name is
     * already cached, the cached state is reused and the owner read here is not applied. Nothing
     * here registers the loaded scripts.
     */
    @Override
    public final void readFrom(DataInputStream in) throws IOException
    {
        byte count = in.readByte();

        for (int i = 0; i < count; i++)
        {
            int spriteId = in.readShort();
            MapActor sprite = game.battleState.world.entities.getById(spriteId);
            String assetName = in.readUTF();
            ScriptState script = load(assetName, sprite, false);
            script.currentIndex = in.readShort();
        }
    }

    /**
     * textboxShown is set before the pass, and run clears it again for each script that does not
     * have autoStarted set.
     */
    public final void runAll()
    {
        GameCore.textboxShown = true;

        for (int i = 0; i < scripts.size(); i++)
        {
            ScriptState script = (ScriptState)scripts.elementAt(i);
            // run may unregister this script or change the vector.
            run(script);

            // An unregistered script leaves the vector, and the next one takes its index.
            if (!scripts.contains(script))
            {
                i--;
            }
        }
    }
}
