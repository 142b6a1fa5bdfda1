/*
 * Static helpers that script commands call to change shared game state: mission and variable
 * lookups, loading a scene file into the cutscene state, and starting dialogs, shakes, flashes,
 * music and camera moves. Variables resolve through findEntry, which checks the global table
 * before the script's own lists. expandBrackets uses it to fill "[name]" placeholders;
 * extractSymbols or showText then strip colour codes into GameCore.textColors and colorOffsets and
 * wrap the rest into GameCore.textLines. loadScene reads a binary stream in a fixed order (end
 * frame, map name, actors, events, segment track) and then switches the game to the cutscene
 * state.
 */
package game.script;

import app.game.GameCore;
import app.game.DebugConfig;
import app.game.Game;
import app.gfx.Cleanup;
import app.gfx.Rect;
import app.gfx.Util;
import game.data.Colors;

import java.io.DataInputStream;

/**
 * Script and scene helpers. Most calls write straight into shared static state on GameCore and
 * Game, so call order decides what is shown.
 */
public final class GameLoader {
	/**
	 * Set by startTalk: 5 when the text has no "[n]" suffix, otherwise the digit n in it.
	 */
	public static int promptDigit=9;
	
	/**
	 * Returns null for an index past the end of the table instead of throwing.
	 */
	public static app.data.ItemEntry getTask(int i) {		
		return (i < GameCore.missionTable.length ? GameCore.missionTable[i] : null);
	}

	/**
	 * Linear search by title; the first matching entry is returned, null when none matches.
	 */
	public static app.data.ItemEntry findTask(String name) {
		for (int i = 0; i < GameCore.missionTable.length; i++) {
			if (GameCore.missionTable[i].title.equals(name)) return GameCore.missionTable[i];
		}
		return null;
	}

	/**
	 * The sprite goes onto the given layer of the battle state's world, so a world must already be
	 * loaded.
	 */
	public static app.npc.AnimatedSprite createActor(Game g, String name, int delay, int x, int y, int layer, int startAnim) {
		app.npc.AnimatedSprite sprite = new app.npc.AnimatedSprite(name, startAnim, delay);
		sprite.setPosition(x, y);
		g.battleState.world.addSprite(sprite, layer);
		return sprite;
	}

	/**
	 * The entry is appended to messageQueue and also returned, so the caller can adjust it after
	 * it is queued.
	 */
	public static game.sprite.SpriteEntry createSprite(String sfxName, String text, int textColor, int outlineColor, int action, int loops) {
		app.anim.AnimPlayer sfx = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(sfxName).toString());
		game.sprite.SpriteEntry entry =  new game.sprite.SpriteEntry(sfx, outlineColor, action, loops, textColor);
		entry.label = text;
		GameCore.messageQueue.addElement(entry);
		return entry;
	}

	// global variables take precedence over the script's own ones
	protected static game.data.NamedValue findEntry(ScriptState s, final String key) {
		game.data.NamedValue global = findGlobal(key);
		return global == null ? findInList(s, key) : global;
	}
	
	/**
	 * A name without ".scene" gets the extension added. Only such a name, when it becomes
	 * ZB3_1.scene, sets holding; passing "ZB3_1.scene" directly leaves holding unchanged.
	 */
	public static app.scene2.CutsceneScene loadScene(Game g, String filename) {
		app.scene2.CutsceneScene context = g.cutsceneState;
		if (!filename.endsWith(".scene")) {
			filename = new StringBuilder(String.valueOf(filename)).append(".scene").toString();
			if (filename.matches("ZB3_1.scene")) {
				context.holding = true;
			}
		}
		try {
			DataInputStream dataInputStream;
			int i1;
			app.scene2.SpriteActor[] spriteActor;
			int back, mid, front;
			byte count;
			// The stream is read strictly in order, so each block below depends on the previous
			// one consuming exactly its bytes.
			dataInputStream = Util.openAsset(new StringBuilder("/rpg/scene/").append(filename).toString());
			context.endFrame = dataInputStream.readShort();
			String mapFile = dataInputStream.readUTF();
			// An empty map name gives mode 0, a cutscene with no map view; any other name gives
			// mode 1 with a map view.
			if (mapFile.equals("")) {
				context.mode = 0;
				context.returnToMenu = false;
			} else {
				context.mode = 1;
				if (!mapFile.endsWith(".map")) {
					mapFile = new StringBuilder(String.valueOf(mapFile)).append(".map").toString();
				}
				// The current world is reused when it already shows this map. Otherwise a fresh
				// MapScreen is loaded and returnToMenu is set, which chooses the setGameState
				// flags at the end.
				if (context.game.battleState.world == null || !mapFile.equals(context.game.battleState.world.name)) {
					context.view = new game.common.MapScreen(context.game.battleState);
					context.view.loadMap(mapFile, 0, 0, true, false);
					context.returnToMenu = true;
				} else {
					context.view = context.game.battleState.world;
					context.view.hideOverlay = true;
					context.returnToMenu = false;
				}
			}

			// The actor count is stored as one byte.
			count = dataInputStream.readByte();

			spriteActor = new app.scene2.SpriteActor[count];
			// Two passes: this one counts actors per layer to size the layer arrays, and the
			// second fills them in file order.
			back = mid = front = 0;
			for (i1 = 0; i1 < count; i1++) {
				spriteActor[i1] = new app.scene2.SpriteActor(i1, context);
				spriteActor[i1].load(dataInputStream);
				// sceneLayer 0 is back and 1 is mid; any other value goes to the front.
				if (spriteActor[i1].sceneLayer == 0) {
					back++;
				} else if (spriteActor[i1].sceneLayer == 1) {
					mid++;
				} else {
					front++;
				}
			}
			context.actors = spriteActor;
			
			context.midActors = new app.scene2.SpriteActor[mid];
			context.backActors = new app.scene2.SpriteActor[back];
			context.frontActors = new app.scene2.SpriteActor[front];
			back = mid = front = 0;
			// Example: actors with layers 0, 2, 0 give backActors = {actor 0, actor 2} and
			// frontActors = {actor 1}.
			for (i1 = 0; i1 < count; i1++) {
				if (spriteActor[i1].sceneLayer == 1) {
					context.midActors[mid] = spriteActor[i1];
					mid++;
				} else if (spriteActor[i1].sceneLayer == 0) {
					context.backActors[back] = spriteActor[i1];
					back++;
				} else {
					context.frontActors[front] = spriteActor[i1];
					front++;
				}
			}

			// Only mode 1 has a view to draw the actors; in mode 0 they stay only in the scene's
			// own arrays.
			if (context.mode == 1) {
				context.view.addSprites(context.backActors, 0);
				context.view.addSprites(context.midActors, 1);
				context.view.addSprites(context.frontActors, 2);
			}

			count = dataInputStream.readByte();

			// The event type byte selects 0 for a dialog and 1 for a state event. Any other type
			// reads no body and leaves null in that slot.
			context.events = new app.scene.event.SceneEvent[count];
			for (i1 = 0; i1 < count; i1++) {
				app.scene.event.SceneEvent sceneEvent = null;
				switch (dataInputStream.readByte()) {
				case 0: {
					sceneEvent = new app.scene.event.DialogEvent();
					sceneEvent.load(dataInputStream);
					break;
				}
				case 1: {
					sceneEvent = new app.scene.event.StateEvent();
					sceneEvent.load(dataInputStream);
					break;
				}
				}
				context.events[i1] = sceneEvent;
			}
			
			// The track is read last and consumes the rest of the stream.
			context.track = new app.scene2.SegmentTrack();

			context.track.load(dataInputStream, context);
			dataInputStream.close();
		} catch (Exception exception) {
			Cleanup.reset();
		}
		context.running = true;
		context.frame = 0;
		// returnToMenu is true only when a new map was loaded for this scene, and that choice
		// changes the transition flags.
		if (context.returnToMenu) {
			context.game.setGameState(context.game.cutsceneState, true, true, true);
		} else {
			context.game.setGameState(context.game.cutsceneState, false, true, false);
		}
		// Every scene start sets the time step to 50, whether or not loading succeeded.
		DebugConfig.timeStep = 50;
		return g.cutsceneState;
	}

	public static void logNop31() {
		if (DebugConfig.debugEnabled) System.out.println("尚未编写");
	}

	/**
	 * A new shake is ignored while shakeTimer is still running. The amplitude is stored as a byte.
	 */
	public static void startShake(int frames, int amp) {
		if (Game.shakeTimer > 0) return;
		Game.shakeTimer = frames;
		Game.shakeAmplitude = (byte) amp;
		Game.shakeOffsetY = 0;
		Game.shakeMode = 1;
	}

	/**
	 * flashPhase is stored doubled, so phase 3 becomes 6.
	 */
	public static void startFlash(int phase, int colorA, int colorB) {
		// Only this exact colorB clears flashStep.
		if (colorB == 6636321) {
			Game.flashStep = 0;
		} else {
			Game.flashStep = 1;
		}
		Game.flashPhase = (phase << 1);
		Game.flashColorA = colorA;
		Game.flashColorB = colorB;
	}

	/**
	 * A negative roleIndex only records the speaker and resets the banner and input; the current
	 * dialog sprite and text are kept. npcTable keys give the shown name and values give the
	 * sprite name, and an empty value falls back to H_06. The old sprite is released before it is
	 * replaced.
	 */
	public static void loadRoleSprite(int roleIndex, int layer, String text) {
		GameCore.speakerIndex = roleIndex;
		if (roleIndex >= 0) {
			String name = GameCore.npcTable[roleIndex].value;
			Game.nameText = GameCore.npcTable[roleIndex].key;
			if (name.equals("")) {
				if (Game.dialogSprite != null) {
					Game.dialogSprite.release();
					Game.dialogSprite = null;
				}
				Game.dialogSprite = new app.anim.AnimPlayer("/rpg/sprite/H_06");
				Game.dialogSprite.update(layer, 1);
				Util.setWrapWidths(Game.dialogSprite, layer);
				Game.barRects = Game.dialogSprite.getFrame(layer).getRects();
				// Unlike startTalk, the text gets no "[name]" expansion.
				parseText(text);
			} else {
				if (Game.dialogSprite != null) {
					Game.dialogSprite.release();
					Game.dialogSprite = null;
				}
				Game.dialogSprite = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(name).toString());
				Game.dialogSprite.update(layer, 1);
				Util.setWrapWidths(Game.dialogSprite, layer);
				Game.barRects = Game.dialogSprite.getFrame(layer).getRects();
				parseText(text);
			}
		}
		Game.showNameBanner = true;
		Game.charsShown = 0;
		GameCore.resetInput();
	}

	public static void setMainHero(app.scene.TownScene c, int index) {
		c.setMainHero(index);
	}

	public static void setEffect(app.scene.TownScene c, int type, int count, int level) {
		c.setEffect(type, count, level);
	}

	/**
	 * The actor is looked up by roleIndex and gets the script loaded for it. The event then fires
	 * within the given rectangle and is appended to the map's scriptEvents.
	 */
	public static void addScriptTrigger(game.common.MapScreen g, int x, int y, int width, int height, int type, boolean repeatable, String scriptName, int roleIndex, boolean active) {
		app.npc.MapActor actor = g.entities.getById(roleIndex);

		ScriptRunner.load(scriptName, actor, active);
		if (DebugConfig.debugEnabled) System.out.println(new StringBuilder("find role ").append(actor.spriteId).toString());
		app.event.ScriptEvent event = new app.event.ScriptEvent(repeatable, actor);
		event.scriptName = scriptName;
		event.area = new Rect(x, y, width, height);
		event.setActive(active);
		event.type = type;
		g.scriptEvents.addElement(event);
	}

	public static void applyMove(app.npc.MapActor actor, int x, int y) {
		actor.pathfinder.findPath(actor, x, y);
	}

	/**
	 * Hides each save slot whose slotValid entry is false.
	 */
	public static void hideInvalidSlots(Game g) {
		for (int idx = 0; idx < GameCore.slotValid.length; idx++) {
			if (!GameCore.slotValid[idx]) {
				g.saveManager.hideSlot(idx);
			}
		}
	}

	/**
	 * When the battle state was already the previous state, the switch uses lighter flags than
	 * when it comes from another state.
	 */
	public static void resumeFromSlot(Game g, int slot) {
		g.saveManager.loadSlot(slot);
		if (g.battleState.equals(g.previousState)) g.setGameState(g.battleState, false, false, true);
		else g.setGameState(g.battleState, true, true, true);
	}

	/**
	 * A negative frame or an unknown actor id leaves every actor unchanged.
	 */
	public static void showEmote(Game g, int idx, int frame) {
		if (frame >= 0) {
			app.npc.MapActor role = g.battleState.world.entities.getById(idx);
			if (role != null) {
				role.effectActive = true;
				role.effectFrame = frame;
			}
		}
	}

	/**
	 * All four arguments are percentages of the screen size; with a width of 240, cx = 25 gives
	 * targetLeft = 60.
	 */
	public static void setViewBounds(Game g, int cx, int cy, int viewWidth, int viewHeight) {
		g.targetLeft = (GameCore.screenWidth * cx / 100);
		g.targetTop = (GameCore.screenHeight * cy / 100);
		g.targetRight = (GameCore.screenWidth * viewWidth / 100);
		g.targetBottom = (GameCore.screenHeight * viewHeight / 100);
	}

	/**
	 * Layer 0 is back, 1 is mid and 2 is front; other layer values do nothing.
	 */
	public static void setSpriteVisible(Game g, int layer, int index, boolean active) {
		switch (layer) {
		case 0:
			g.battleState.world.backSprites[index].setVisible(active);
			break;
		case 1:
			g.battleState.world.midSprites[index].setVisible(active);
			break;
		case 2:
			g.battleState.world.frontSprites[index].setVisible(active);
			break;
		}
	}

	/**
	 * The first string argument names the sprite, and an empty name keeps the current
	 * creditsEffect. The second is the text, wrapped to the screen width minus the padding on both
	 * sides. Credits start at x 20 with y at screenHeight, the bottom edge.
	 */
	public static void showCredits(Game g, ScriptState script) {
		String spriteName = script.getString(0);
		if (!spriteName.equals("")) {
			g.creditsEffect = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(spriteName).toString());
		}
		showText(script, script.getString(1), GameCore.screenWidth - Game.panelPadding * 2);
		GameCore.creditsShown = true;
		GameCore.creditsX = 20;
		GameCore.creditsY = GameCore.screenHeight;
	}

	/**
	 * Registered scripts are cleared before the new map loads its own.
	 */
	public static void enterMap(Game g, String mapId, int cx, int cy) {
		ScriptRunner.clearRegistered();
		g.battleState.world.loadMap(mapId, cx, cy, false, true);
	}

	public static void setPause(Game g, boolean paused) {
		g.setWaiting(paused);
	}

	/**
	 * Example: "Hello[3]" gives promptDigit 3 and the text "Hello". "Hi [hero]" ends in ']' but
	 * has no digit before it, so promptDigit becomes 5 and the text is kept for placeholder
	 * expansion.
	 */
	public static void startTalk(ScriptState script, int roleIndex, int layer, String text) {
		// a trailing "[n]" with a digit n sets promptDigit; a "[name]" variable is no suffix
		if (!text.endsWith("]") || !Character.isDigit(text.charAt(text.length() - 2))
				|| text.charAt(text.length() - 3) != '[') {
			promptDigit=5;
		} else {
			// Drops the three suffix characters "[n]".
			String body=text.substring(0, text.length() - 3);
			String digit = text.substring(text.length() - 2,
					text.length() - 1);
			System.out.println(new StringBuilder(String.valueOf(body)).append(" ").append(digit).toString());

			promptDigit = Integer.valueOf(digit).intValue();
			text = body;
		}

		// Follows the same sprite steps as loadRoleSprite, but the text gets "[name]" expansion
		// and talkShown is set instead of showNameBanner.
		GameCore.speakerIndex = roleIndex;
		if (roleIndex >= 0) {
			String name = GameCore.npcTable[roleIndex].value;
			Game.nameText = GameCore.npcTable[roleIndex].key;
			if (name.equals("")) {
				if (Game.dialogSprite != null) {
					Game.dialogSprite.release();
					Game.dialogSprite = null;
				}
				Game.dialogSprite = new app.anim.AnimPlayer("/rpg/sprite/H_06");
				Game.dialogSprite.update(layer, 1);
				Util.setWrapWidths(Game.dialogSprite, layer);
				Game.barRects = Game.dialogSprite.getFrame(layer).getRects();
				expandAndParse(script, text);
			} else {
				if (Game.dialogSprite != null) {
					Game.dialogSprite.release();
					Game.dialogSprite = null;
				}
				Game.dialogSprite = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(name).toString());
				Game.dialogSprite.update(layer, 1);
				Util.setWrapWidths(Game.dialogSprite, layer);
				Game.barRects = Game.dialogSprite.getFrame(layer).getRects();
				expandAndParse(script, text);
			}
		}
		GameCore.talkShown = true;
		Game.charsShown = 0;
		GameCore.resetInput();
	}

	/**
	 * Always uses the CHIFAN sprite at frame 0. The 'D' prefix gives the text the default colour
	 * code.
	 */
	public static void showDialog(ScriptState script, String text, String name, String stateName) {
		if (Game.dialogSprite != null) {
			Game.dialogSprite.release();
			Game.dialogSprite = null;
		}
		Game.dialogSprite = new app.anim.AnimPlayer("/rpg/sprite/CHIFAN");
		Game.dialogSprite.update(0, 1);
		showText(script, new StringBuilder("D").append(text).toString(), GameCore.screenWidth - Game.panelPadding * 2);
		GameCore.title = name;
		GameCore.subtitle = stateName;
		GameCore.confirmShown = true;
		Game.charsShown = 0;
	}

	/**
	 * The choice text wraps to three quarters of the screen width minus padding; a width of 240
	 * gives 180 before padding.
	 */
	public static void showChoices(ScriptState script, String text, String[] choices) {
		boolean hasColorCode = false;
		for (int i1 = 0; i1 < Colors.colorCodes.length; i1++) {
			if (text.charAt(0) == Colors.colorCodes[i1]) {
				hasColorCode = true;
				break;
			}
		}
		// text not starting with a color code gets the default 'D' code
		showText(script, hasColorCode == false ? new StringBuilder(String.valueOf('D')).append(text).toString() : text, (GameCore.screenWidth >> 2)*3 - Game.panelPadding * 2);
		GameCore.labels = choices;
		GameCore.choicesShown = true;
	}

	/**
	 * Works like extractSymbols, but expands placeholders first and wraps to maxWidth. Each offset
	 * is a position in the stripped text: codes at indices 0 and 3 give offsets 0 and 2.
	 */
	private static void showText(ScriptState state, String text, int maxWidth) {
		int codeIndex = 0;
		int codeCount = 0;
		String text2 = expandBrackets(state, text);
		for (int j = 0; j < text2.length(); j++)
			if (Colors.indexOfCode(text2.charAt(j)) != -1) codeCount++;
		GameCore.textColors = new int[codeCount];
		GameCore.colorOffsets = new int[codeCount];
		StringBuffer stringbuffer = new StringBuffer();
		for (int k1 = 0; k1 < text2.length(); k1++) {
			char ch1 = text2.charAt(k1);
			int j = Colors.indexOfCode(ch1);
			if (j != -1) {
				GameCore.textColors[codeIndex] = Colors.colorValues[j];
				GameCore.colorOffsets[codeIndex] = k1 - codeIndex;
				codeIndex++;
			} else {
				stringbuffer.append(ch1);
			}
		}

		GameCore.textLines = Util.wrapTextToWidth(GameCore.smallFont,
				stringbuffer.toString(), maxWidth);

		for (int j = 0; j < GameCore.textLines.length; j++)
			if (DebugConfig.debugEnabled) System.out.println(GameCore.textLines[j]);
	}

	/**
	 * pollDialog runs only when the new message is the only one queued, so a queue already being
	 * shown is not interrupted.
	 */
	public static void addMessage(String s, boolean waitable, boolean showNow) {
		game.message.Message message = new game.message.Message(s, waitable);
		GameCore.eventQueue.addElement(message);
		if (showNow && GameCore.eventQueue.size() == 1) {
			Game.pollDialog();
		}
	}

	protected static game.data.NamedValue findInList(ScriptState state, final String key) {
		// scriptVars are searched before localVars; the first match wins.
		for (int k = 0; k < state.scriptVars.size(); k++) {
			if (((game.data.NamedValue) state.scriptVars.elementAt(k)).key.equals(key)) {
				return ((game.data.NamedValue) state.scriptVars.elementAt(k));
			}
		}

		for (int k = 0; k < state.localVars.size(); k++) {
			if (((game.data.NamedValue) state.localVars.elementAt(k)).key.equals(key)) {
				return ((game.data.NamedValue) state.localVars.elementAt(k));
			}
		}
		return null;
	}

	/**
	 * A Hashtable lookup by key; it returns null when the key is absent.
	 */
	public static game.data.NamedValue findGlobal(String key) {
		return ((game.data.NamedValue) GameCore.variables.get(key));
	}

	public static void logNop32() {
		if (DebugConfig.debugEnabled) System.out.println("尚未编写");
	}

	public static void setEffectTimer(int frames) {
		Game.effectTimer = frames;
	}

	/**
	 * Sets the pause length and the shared frame counter together.
	 */
	public static void setPauseTimer(int frames, int frameCounter) {
		Game.pauseTimer = frames;
		Game.frameCounter = frameCounter;
	}

	/**
	 * Tile coordinates become pixels with 16-pixel tiles, offset by 8 in x and 6 in y, so tileX 3
	 * gives x 56. A fighter with charIndex 0 to 3 starts battle mode, and the first such fighter
	 * becomes the boss with its name hidden.
	 */
	public static void spawnEnemy(app.scene.TownScene c, int type, int tileX, int tileY) {
		app.battle.effect.Fighter fighter = new app.battle.effect.Fighter(c.getMainHero(), c.controller, c.world);
		fighter.enterLevel(type, tileX * 16 + 8, tileY * 16 + 6);
		c.world.addNpc(fighter);
		if (fighter.charIndex >= 0 && fighter.charIndex <= 3) {
			c.world.inBattle = true;
			if (c.world.boss == null) {
				c.world.boss = fighter;
				c.world.boss.showName = false;
			}
		}
	}

	public static void playAnimation(app.npc.MapActor actor, int animIndex, int loops) {
		actor.playAnimation(animIndex, loops);
	}

	public static void showGameOver(Game g) {
		// The menu state is set before switching, so the menu opens on its game-over screen, state 10.
		app.intro.MainMenuScreen.state=10;
		g.setGameState(g.titleState, true, true, true);
	}

	/**
	 * The previous player is stopped and closed before the new one starts, so only one player is
	 * held at a time.
	 */
	public static void startMusic(Game g, String musicName) {
		if (g.currentMusic != null) {
			g.currentMusic.stop();
			g.currentMusic.close();
			g.currentMusic = null;
		}
		g.currentMusic = new game.audio.MidiPlayer(musicName, (byte) 0);
		g.currentMusic.play();
	}

	public static void setSpritesOnly(Game g, boolean flag) {
		g.battleState.world.spritesOnly = flag;
	}

	/**
	 * The result is relative to the current view. With a screen width of 240, a tile size of 16,
	 * viewX 0 and x 200, cameraX is 200 - 128 = 72.
	 */
	public static void centerCamera(Game g, int x, int y) {
		GameCore.cameraX = x - ((GameCore.screenWidth + game.common.MapScreen
				.getTileSize()) >> 1)
				- g.battleState.world.viewX;
		GameCore.cameraY = y - ((GameCore.screenHeight + game.common.MapScreen
				.getTileHeight()) >> 1)
				- g.battleState.world.viewY;
	}

	public static game.data.ValueListener lookupEntry(ScriptState state, String name) {
		return findEntry(state, name);
	}

	public static void logRefresh() {
		if (DebugConfig.debugEnabled) System.out.println("尚未编写");
	}

	public static void enableInput(Game g) {
		GameCore.inputEnabled = true;
	}

	/**
	 * Uses viewWidth horizontally but screenHeight vertically. With cx 100 and viewWidth 240,
	 * viewX is -20 until clampView adjusts it.
	 */
	public static void setCameraCenter(Game g, int cx, int cy) {
		g.battleState.world.viewX = (cx - (GameCore.viewWidth >> 1));
		g.battleState.world.viewY = (cy - (GameCore.screenHeight >> 1));
		g.battleState.world.clampView();
	}

	/**
	 * The note is queued and shown at once, with its timer restarted at 31.
	 */
	public static void queueNote(String text) {
		GameCore.noteQueue.addElement(text);
		GameCore.noteShowing = true;
		GameCore.noteTimer = 31;
	}

	// replaces each "[name]" with the value of that variable
	public static String expandBrackets(ScriptState state, String text) {
		int close = 0;
		if (text.indexOf('[') == -1) return text;
		StringBuffer stringbuffer = new StringBuffer();
		int open = text.indexOf('[');
		stringbuffer.append(text.substring(0, open));
		for (int j1 = open + 1; j1 < text.length(); j1++) {
			if (text.charAt(j1) == ']') {
				stringbuffer.append(findEntry(state, text.substring(open + 1, j1)).resolve());
				close = j1;
			}
			if (text.charAt(j1) == '[') {
				stringbuffer.append(text.substring(close + 1, j1));
				open = j1;
			}
		}

		stringbuffer.append(text.substring(text.lastIndexOf(']') + 1));
		return stringbuffer.toString();
	}

	public static void noop() {
	}

	/**
	 * Reloads the saved game into memory after a reset: slot 0, when it holds a save, and the
	 * purchase store. The flag is not read.
	 */
	public static void loadGame(Game g, boolean flag) {
		// Slot 0 is loaded only when slotValid marks it as holding a save; progress is loaded
		// either way.
		if (GameCore.slotValid[0]) {
			g.saveManager.loadSlot(0);
		}
		Game.loadProgress();
	}

	/**
	 * Stops the music but keeps the player, unlike startMusic, which also closes it.
	 */
	public static void stopMusic(Game g) {
		if (g.currentMusic != null) g.currentMusic.stop();
	}

	/**
	 * The script is read from /rpg/script/ and owned by the main hero.
	 */
	public static void runScriptFile(String filename) {
		ScriptState state = ScriptRunner.load("/rpg/script/" + filename, GameCore.mainHero, false);
		// Marked autoStarted before it is registered.
		state.autoStarted = true;
		ScriptRunner.register(state);
	}

	/**
	 * Wraps with Util.wrapText and no explicit width, and does no placeholder expansion.
	 */
	private static void parseText(String text) {
		GameCore.textLines = extractSymbols(text);
		for (int j = 0; j < GameCore.textLines.length; j++)
			if (DebugConfig.debugEnabled) System.out.println(GameCore.textLines[j]);
	}

	private static void expandAndParse(ScriptState state, String text) {
		text = expandBrackets(state, text);
		GameCore.textLines = extractSymbols(text);
	}

	// strips color codes, recording their values and positions, and wraps the rest
	private static String[] extractSymbols(String s) {
		int codeIndex = 0;
		int codeCount = 0;
		for (int j = 0; j < s.length(); j++)
			if (Colors.indexOfCode(s.charAt(j)) != -1) codeCount++;
		GameCore.textColors = new int[codeCount];
		GameCore.colorOffsets = new int[codeCount];
		StringBuffer stringbuffer = new StringBuffer();
		for (int k1 = 0; k1 < s.length(); k1++) {
			char ch1 = s.charAt(k1);
			int j = Colors.indexOfCode(ch1);
			if (j != -1) {
				GameCore.textColors[codeIndex] = Colors.colorValues[j];
				// Subtracting codeIndex removes the code characters already skipped, so the offset
				// indexes the stripped text.
				GameCore.colorOffsets[codeIndex] = k1 - codeIndex;
				codeIndex++;
			} else {
				stringbuffer.append(ch1);
			}
		}
		return Util.wrapText(GameCore.smallFont, stringbuffer.toString());
	}
}
