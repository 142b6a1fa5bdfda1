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
	 * Set by startScript: 5 when the text has no "[n]" suffix, otherwise the digit n in it.
	 */
	public static int mode=9;
	
	/**
	 * An index past the end gives null. A negative index still throws.
	 */
	public static app.data.ItemEntry getScript(int i) {		
		return (i < GameCore.itemEntries.length ? GameCore.itemEntries[i] : null);
	}

	/**
	 * Returns the first mission whose title matches exactly, or null.
	 */
	public static app.data.ItemEntry findScript(String name) {
		for (int i = 0; i < GameCore.itemEntries.length; i++) {
			if (GameCore.itemEntries[i].title.equals(name)) return GameCore.itemEntries[i];
		}
		return null;
	}

	public static app.npc.AnimatedSprite createActor(Game g, String name, int j, int x, int y, int layer, int k) {
		app.npc.AnimatedSprite _sprite = new app.npc.AnimatedSprite(name, k, j);
		_sprite.setPosition(x, y);
		g.battleState.world.addSprite(_sprite, layer);
		return _sprite;
	}

	public static game.sprite.SpriteEntry createSprite(String sfxName, String text, int color1, int color2, int frame, int type) {
		// Sprite assets are looked up under /rpg/sprite/.
		app.anim.AnimPlayer sfx = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(sfxName).toString());
		game.sprite.SpriteEntry entry =  new game.sprite.SpriteEntry(sfx, color2, frame, type, color1);
		entry.label = text;
		// The entry is queued and also returned, so the caller can still change it after it is
		// queued.
		GameCore.messageQueue.addElement(entry);
		return entry;
	}

	// global variables take precedence over the script's own ones
	protected static game.data.NamedValue findEntry(ScriptState s, final String key) {
		game.data.NamedValue i = findGlobal(key);
		return i == null ? findInList(s, key) : i;
	}
	
	/**
	 * Reads the file in a fixed order: end frame, map name, actors, events, track. Reordering any
	 * read shifts every field after it.
	 */
	public static app.scene2.CutsceneScene loadScene(Game g, String filename) {
		app.scene2.CutsceneScene context = g.creditsState;
		if (!filename.endsWith(".scene")) {
			filename = new StringBuilder(String.valueOf(filename)).append(".scene").toString();
			// Checked only when ".scene" had to be appended. matches() treats the name as a
			// regular expression.
			if (filename.matches("ZB3_1.scene")) {
				context.holding = true;
			}
		}
		try {
			DataInputStream dataInputStream;
			int i1;
			app.scene2.SpriteActor[] spriteActor;
			int k, l, n;
			byte b;
			dataInputStream = Util.openAsset(new StringBuilder("/rpg/scene/").append(filename).toString());
			context.endFrame = dataInputStream.readShort();
			String mapFile = dataInputStream.readUTF();
			// An empty map name means no map view; actors are then not placed on any map.
			if (mapFile.equals("")) {
				context.mode = 0;
				context.returnToMenu = false;
			} else {
				context.mode = 1;
				if (!mapFile.endsWith(".map")) {
					mapFile = new StringBuilder(String.valueOf(mapFile)).append(".map").toString();
				}
				// The current world is reused when it already holds this map. Only a freshly
				// loaded map sets returnToMenu.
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

			// The count is a signed byte, so 0..127 actors. A larger value turns negative and
			// array creation throws into the catch.
			b = dataInputStream.readByte();

			spriteActor = new app.scene2.SpriteActor[b];
			// First pass only counts per layer, so the three layer arrays can be sized exactly.
			k = l = n = 0;
			for (i1 = 0; i1 < b; i1++) {
				spriteActor[i1] = new app.scene2.SpriteActor(i1, context);
				spriteActor[i1].load(dataInputStream);
				// sceneLayer 0 is back and 1 is mid; any other value goes to the front.
				if (spriteActor[i1].sceneLayer == 0) {
					k++;
				} else if (spriteActor[i1].sceneLayer == 1) {
					l++;
				} else {
					n++;
				}
			}
			context.actors = spriteActor;
			
			context.midActors = new app.scene2.SpriteActor[l];
			context.backActors = new app.scene2.SpriteActor[k];
			context.frontActors = new app.scene2.SpriteActor[n];
			k = l = n = 0;
			// Second pass fills the layer arrays, keeping file order within each layer.
			for (i1 = 0; i1 < b; i1++) {
				if (spriteActor[i1].sceneLayer == 1) {
					context.midActors[l] = spriteActor[i1];
					l++;
				} else if (spriteActor[i1].sceneLayer == 0) {
					context.backActors[k] = spriteActor[i1];
					k++;
				} else {
					context.frontActors[n] = spriteActor[i1];
					n++;
				}
			}

			// Only a map scene hands its actors to the view, on layers 0, 1 and 2.
			if (context.mode == 1) {
				context.view.addSprites(context.backActors, 0);
				context.view.addSprites(context.midActors, 1);
				context.view.addSprites(context.frontActors, 2);
			}

			b = dataInputStream.readByte();

			context.events = new app.scene.event.SceneEvent[b];
			for (i1 = 0; i1 < b; i1++) {
				app.scene.event.SceneEvent sceneEvent = null;
				// Type 0 is a dialog and 1 a state change. Any other code leaves a null slot.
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
			
			context.track = new app.scene2.SegmentTrack();

			context.track.load(dataInputStream, context);
			dataInputStream.close();
		} catch (Exception exception) {
			Cleanup.reset();
		}
		context.running = true;
		context.frame = 0;
		// The state-switch flags depend on whether a new map was loaded.
		if (context.returnToMenu) {
			context.game.setGameState(context.game.creditsState, true, true, true);
		} else {
			context.game.setGameState(context.game.creditsState, false, true, false);
		}
		DebugConfig.viewDistance = 50;
		return g.creditsState;
	}

	public static void logUnwritten() {
		if (DebugConfig.debugEnabled) System.out.println("尚未编写");
	}

	public static void startCountdown(int l, int amp) {
		// A shake already running is not restarted or extended.
		if (Game.shakeTimer > 0) return;
		Game.shakeTimer = l;
		// Amplitude is truncated to a byte, -128..127.
		Game.shakeAmplitude = (byte) amp;
		Game.shakeOffset = 0;
		Game.phase = 1;
	}

	public static void setViewParams(int phase, int duration, int color) {
		// Only this exact color clears flashFlag.
		if (color == 6636321) {
			Game.flashStep = 0;
		} else {
			Game.flashStep = 1;
		}
		// Phase is stored doubled; phase 3 gives flashPhase 6.
		Game.flashPhase = (phase << 1);
		Game.flashColorA = duration;
		Game.flashColorB = color;
	}

	public static void loadRoleSprite(int l, int layer, String text) {
		// The role index is stored in gold, even when negative.
		GameCore.gold = l;
		// A negative index skips loading the portrait, but the name banner is still shown.
		if (l >= 0) {
			String name = GameCore.stringTriples[l].value;
			Game.nameText = GameCore.stringTriples[l].key;
			// A role with no sprite name falls back to H_06.
			if (name.equals("")) {
				// The previous effect is released before it is replaced.
				if (Game.loadingEffect != null) {
					Game.loadingEffect.release();
					Game.loadingEffect = null;
				}
				Game.loadingEffect = new app.anim.AnimPlayer("/rpg/sprite/H_06");
				Game.loadingEffect.update(layer, 1);
				Util.setWrapWidths(Game.loadingEffect, layer);
				Game.barRects = Game.loadingEffect.getFrame(layer).getRects();
				int width = GameCore.screenWidth;
				int padding = Game.panelPadding;
				// Unlike startScript, the text gets no "[name]" expansion.
				parseText(text);
			} else {
				if (Game.loadingEffect != null) {
					Game.loadingEffect.release();
					Game.loadingEffect = null;
				}
				Game.loadingEffect = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(name).toString());
				Game.loadingEffect.update(layer, 1);
				Util.setWrapWidths(Game.loadingEffect, layer);
				Game.barRects = Game.loadingEffect.getFrame(layer).getRects();
				int width = GameCore.screenWidth;
				int padding = Game.panelPadding;
				parseText(text);
			}
		}
		Game.showNameBanner = true;
		Game.charsShown = 0;
		GameCore.resetInput();
	}

	public static void startAction(app.scene.TownScene c, int i1) {
		c.setMainHero(i1);
	}

	public static void moveTo(app.scene.TownScene c, int i1, int i2, int i3) {
		c.setEffect(i1, i2, i3);
	}

	public static void addRoleToMap(game.common.MapScreen g, int i, int j, int k, int l, int type, boolean flag, String scriptName, int roleIndex, boolean active) {
		app.npc.MapActor civilian = g.entities.getById(roleIndex);

		ScriptRunner.load(scriptName, civilian, active);
		if (DebugConfig.debugEnabled) System.out.println(new StringBuilder("find role ").append(civilian.spriteId).toString());
		app.event.ScriptEvent event = new app.event.ScriptEvent(flag, civilian);
		event.scriptName = scriptName;
		event.area = new Rect(i, j, k, l);
		event.setActive(active);
		app.scene.TownScene towncontent = g.world;
		event.type = type;
		g.effectList.addElement(event);
	}

	public static void applyMove(app.npc.MapActor actor, int i1, int i2) {
		actor.pathfinder.findPath(actor, i1, i2);
	}

	public static void updateFlags(Game g) {
		// Only hides slots. Slots that are valid are not shown again here.
		for (int idx = 0; idx < GameCore.slotValid.length; idx++) {
			if (!GameCore.slotValid[idx]) {
				g.effectSet.hideSlot(idx);
			}
		}
	}

	public static void refreshMapWith(Game g, int slot) {
		g.effectSet.loadSlot(slot);
		// Different switch flags when the battle state was the previous state.
		if (g.battleState.equals(g.previousState)) g.setGameState(g.battleState, false, false, true);
		else g.setGameState(g.battleState, true, true, true);
	}

	public static void markRoleAwake(Game g, int idx, int frame) {
		// A negative frame, or a role id not on the map, does nothing.
		if (frame >= 0) {
			app.npc.MapActor role = g.battleState.world.entities.getById(idx);
			if (role != null) {
				role.effectActive = true;
				role.effectFrame = frame;
			}
		}
	}

	public static void setViewBounds(Game g, int cx, int cy, int viewWidth, int viewHeight) {
		// Percentages of the screen, multiplied before dividing to keep precision: cx 50 on a
		// 240-wide screen gives 120.
		g.targetX = (GameCore.screenWidth * cx / 100);
		g.targetY = (GameCore.screenHeight * cy / 100);
		g.viewW = (GameCore.screenWidth * viewWidth / 100);
		g.viewH = (GameCore.screenHeight * viewHeight / 100);
	}

	public static void setSpriteFlag(Game g, int layer, int index, boolean active) {
		// Layer 0 is back, 1 main, 2 front. Other layers are ignored; the index is not
		// range-checked.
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

	public static void runScriptBlock(Game g, ScriptState script) {
		String spriteName = script.getString(0);
		// An empty sprite name keeps the previous credits effect.
		if (!spriteName.equals("")) {
			g.creditsEffect = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(spriteName).toString());
		}
		// Width is the screen minus padding on both sides: 240 with padding 8 gives 224.
		showText(script, script.getString(1), GameCore.screenWidth - Game.panelPadding * 2);
		GameCore.inMenu = true;
		GameCore.menuIndex = 20;
		GameCore.selectedSlot = GameCore.screenHeight;
	}

	public static void showScene(Game g, String mapId, int cx, int cy) {
		ScriptRunner.clearRegistered();
		g.battleState.world.loadMap(mapId, cx, cy, false, true);
	}

	public static void setPause(Game g, boolean paused) {
		g.setWaiting(paused);
	}

	public static void startScript(ScriptState script, int l, int layer, String text) {
		// a trailing "[n]" with a digit n selects the mode; a "[name]" variable is no suffix
		if (!text.endsWith("]") || !Character.isDigit(text.charAt(text.length() - 2))
				|| text.charAt(text.length() - 3) != '[') {
			mode=5;
		} else {
			String b1=text.substring(0, text.length() - 3);
			String mode2 = text.substring(text.length() - 2,
					text.length() - 1);
			System.out.println(new StringBuilder(String.valueOf(b1)).append(" ").append(mode2).toString());

			mode = Integer.valueOf(mode2).intValue();
			text = b1;
		}

		GameCore.gold = l;
		if (l >= 0) {
			String name = GameCore.stringTriples[l].value;
			Game.nameText = GameCore.stringTriples[l].key;
			if (name.equals("")) {
				if (Game.loadingEffect != null) {
					Game.loadingEffect.release();
					Game.loadingEffect = null;
				}
				Game.loadingEffect = new app.anim.AnimPlayer("/rpg/sprite/H_06");
				Game.loadingEffect.update(layer, 1);
				Util.setWrapWidths(Game.loadingEffect, layer);
				Game.barRects = Game.loadingEffect.getFrame(layer).getRects();
				int width = GameCore.screenWidth;
				int padding = Game.panelPadding;
				expandAndParse(script, text);
			} else {
				if (Game.loadingEffect != null) {
					Game.loadingEffect.release();
					Game.loadingEffect = null;
				}
				Game.loadingEffect = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(name).toString());
				Game.loadingEffect.update(layer, 1);
				Util.setWrapWidths(Game.loadingEffect, layer);
				Game.barRects = Game.loadingEffect.getFrame(layer).getRects();
				int width = GameCore.screenWidth;
				int padding = Game.panelPadding;
				expandAndParse(script, text);
			}
		}
		GameCore.soundOn = true;
		Game.charsShown = 0;
		GameCore.resetInput();
	}

	public static void showDialog(ScriptState script, String text, String name, String stateName) {
		if (Game.loadingEffect != null) {
			Game.loadingEffect.release();
			Game.loadingEffect = null;
		}
		Game.loadingEffect = new app.anim.AnimPlayer("/rpg/sprite/CHIFAN");
		Game.loadingEffect.update(0, 1);
		// 'D' is the default color code, prefixed to the dialog text.
		showText(script, new StringBuilder("D").append(text).toString(), GameCore.screenWidth - Game.panelPadding * 2);
		GameCore.title = name;
		GameCore.subtitle = stateName;
		GameCore.saveOk = true;
		Game.charsShown = 0;
	}

	public static void showChoices(ScriptState script, String text, String[] choices) {
		boolean flag = false;
		for (int i1 = 0; i1 < Colors.colorCodes.length; i1++) {
			// charAt(0) throws on empty text.
			if (text.charAt(0) == Colors.colorCodes[i1]) {
				flag = true;
				break;
			}
		}
		// text not starting with a color code gets the default 'D' code
		showText(script, flag == false ? new StringBuilder(String.valueOf('D')).append(text).toString() : text, (GameCore.screenWidth >> 2)*3 - Game.panelPadding * 2);
		GameCore.labels = choices;
		GameCore.vibrateOn = true;
	}

	private static void showText(ScriptState state, String text, int maxWidth) {
		int i1 = 0;
		int j1 = 0;
		String text2 = expandBrackets(state, text);
		// The first pass counts color codes, so both arrays match the number of codes.
		for (int j = 0; j < text2.length(); j++)
			if (Colors.indexOfCode(text2.charAt(j)) != -1) j1++;
		GameCore.values = new int[j1];
		GameCore.offsets = new int[j1];
		StringBuffer stringbuffer = new StringBuffer();
		for (int k1 = 0; k1 < text2.length(); k1++) {
			char ch1 = text2.charAt(k1);
			int j = Colors.indexOfCode(ch1);
			if (j != -1) {
				GameCore.values[i1] = Colors.colorValues[j];
				// Stores the code's position in the stripped text: in "aDb" with D as a code, D is
				// at 1.
				GameCore.offsets[i1] = k1 - i1;
				i1++;
			} else {
				stringbuffer.append(ch1);
			}
		}

		GameCore.itemNames = Util.wrapTextToWidth(GameCore.smallFont,
				stringbuffer.toString(), maxWidth);

		for (int j = 0; j < GameCore.itemNames.length; j++)
			if (DebugConfig.debugEnabled) System.out.println(GameCore.itemNames[j]);
	}

	public static void addMessage(String s, boolean waitable, boolean flag) {
		game.message.Message i = new game.message.Message(s, waitable);
		GameCore.eventQueue.addElement(i);
		// Polls only when this is the sole queued message, so a dialog already showing is not cut
		// off.
		if (flag && GameCore.eventQueue.size() == 1) {
			Game.pollDialog();
		}
	}

	protected static game.data.NamedValue findInList(ScriptState state, final String key) {
		// Role variables are searched before item variables; the first match wins.
		for (int k = 0; k < state.roleList.size(); k++) {
			if (((game.data.NamedValue) state.roleList.elementAt(k)).key.equals(key)) {
				return ((game.data.NamedValue) state.roleList.elementAt(k));
			}
		}

		for (int k = 0; k < state.itemList.size(); k++) {
			if (((game.data.NamedValue) state.itemList.elementAt(k)).key.equals(key)) {
				return ((game.data.NamedValue) state.itemList.elementAt(k));
			}
		}
		return null;
	}

	public static game.data.NamedValue findGlobal(String key) {
		return ((game.data.NamedValue) GameCore.variables.get(key));
	}

	public static void logUnwritten2() {
		if (DebugConfig.debugEnabled) System.out.println("尚未编写");
	}

	public static void setCurrentIndex(int i) {
		Game.effectTimer = i;
	}

	public static void setCursor(int i1, int k) {
		Game.pauseTimer = i1;
		Game.frameCounter = k;
	}

	public static void spawnEffect(app.scene.TownScene c, int l, int j2, int j4) {
		app.battle.effect.Fighter civilian = new app.battle.effect.Fighter(c.getMainHero(), c.controller, c.world);
		String s = "E0".concat(String.valueOf(l));
		// Tile to pixel: x tile 3 gives 3*16+8 = 56, and y gets +6.
		civilian.enterLevel(l, j2 * 16 + 8, j4 * 16 + 6);
		c.world.addNpc(civilian);
		// charIndex 0..3 marks battle. The first such fighter becomes the hero sprite, with its
		// health hidden.
		if (civilian.charIndex >= 0 && civilian.charIndex <= 3) {
			c.world.inBattle = true;
			if (c.world.boss == null) {
				c.world.boss = civilian;
				c.world.boss.showName = false;
			}
		}
	}

	public static void moveRole(app.npc.MapActor actor, int i1, int i2) {
		actor.playAnimation(i1, i2);
	}

	public static void activateMenu(Game g) {
		app.intro.MainMenuScreen glslmainmenuscreen = g.titleState;
		// The menu state is set before switching, so the menu opens in state 10.
		app.intro.MainMenuScreen.state=10;
		g.setGameState(g.titleState, true, true, true);
	}

	public static void startMusic(Game g, String musicName) {
		// The old player is stopped and closed before the new one starts.
		if (g.currentMusic != null) {
			g.currentMusic.stop();
			g.currentMusic.close();
			g.currentMusic = null;
		}
		g.currentMusic = new game.audio.MidiPlayer(musicName, (byte) 0);
		g.currentMusic.play();
	}

	public static void setMapFlag(Game g, boolean flag) {
		g.battleState.world.spritesOnly = flag;
	}

	public static void centerCamera(Game g, int l, int j2) {
		GameCore.cameraX = l - ((GameCore.screenWidth + game.common.MapScreen
				.getTileSize()) >> 1)
				- g.battleState.world.viewX;
		GameCore.cameraY = j2 - ((GameCore.screenHeight + game.common.MapScreen
				.getTileHeight()) >> 1)
				- g.battleState.world.viewY;
	}

	public static game.data.ValueListener lookupEntry(ScriptState state, String name) {
		return findEntry(state, name);
	}

	public static void logUnwritten3() {
		if (DebugConfig.debugEnabled) System.out.println("尚未编写");
	}

	public static void enableInput(Game g) {
		GameCore.inputEnabled = true;
	}

	public static void setCameraCenter(Game g, int cx, int cy) {
		g.battleState.world.viewX = (cx - (GameCore.viewWidth >> 1));
		g.battleState.world.viewY = (cy - (GameCore.screenHeight >> 1));
		// Clamped after centering, so the view stays within the map.
		g.battleState.world.clampView();
	}

	public static void queueNote(String text) {
		GameCore.shopList.addElement(text);
		GameCore.battleMode = true;
		GameCore.turnCount = 31;
	}

	// replaces each "[name]" with the value of that variable
	public static String expandBrackets(ScriptState state, String text) {
		int close = 0;
		if (text.indexOf('[') == -1) return text;
		StringBuffer stringbuffer = new StringBuffer();
		int i1 = text.indexOf('[');
		stringbuffer.append(text.substring(0, i1));
		for (int j1 = i1 + 1; j1 < text.length(); j1++) {
			if (text.charAt(j1) == ']') {
				// Each bracketed name must exist; a missing one gives null and throws here. "Hi
				// [a]!" becomes "Hi " + a's value + "!".
				stringbuffer.append(findEntry(state, text.substring(i1 + 1, j1)).resolve());
				close = j1;
			}
			if (text.charAt(j1) == '[') {
				// Copies the literal text between the previous "]" and this "[".
				stringbuffer.append(text.substring(close + 1, j1));
				i1 = j1;
			}
		}

		// Appends the text after the last "]".
		stringbuffer.append(text.substring(text.lastIndexOf(']') + 1));
		text = stringbuffer.toString();

		return text;
	}

	public static void noop() {
	}

	/**
	 * Reloads the saved game into memory after a reset: slot 0, when it holds a save, and the
	 * purchase store. The flag is not read.
	 */
	public static void loadGame(Game g, boolean flag) {
		if (GameCore.slotValid[0]) {
			g.effectSet.loadSlot(0);
		}
		Game.loadProgress();
	}

	public static void stopMusic(Game g) {
		if (g.currentMusic != null) g.currentMusic.stop();
	}

	public static void runScriptFile(String filename) {
		ScriptState state = ScriptRunner.load("/rpg/script/" + filename, GameCore.renderer, false);
		// Marked ended before it is started.
		state.ended = true;
		ScriptRunner.register(state);
	}

	private static void parseText(String text) {
		String s = text;
		GameCore.itemNames = extractSymbols(s);
		for (int j = 0; j < GameCore.itemNames.length; j++)
			if (DebugConfig.debugEnabled) System.out.println(GameCore.itemNames[j]);
	}

	/**
	 * Same as parseText, but "[name]" variables are expanded first.
	 */
	private static void expandAndParse(ScriptState state, String text) {
		text = expandBrackets(state, text);
		String s = text;
		GameCore.itemNames = extractSymbols(s);
		for (int j = 0; j < GameCore.itemNames.length; j++)
			;
	}

	// strips color codes, recording their values and positions, and wraps the rest
	private static String[] extractSymbols(String s) {
		int i1 = 0;
		int j1 = 0;
		for (int j = 0; j < s.length(); j++)
			if (Colors.indexOfCode(s.charAt(j)) != -1) j1++;
		GameCore.values = new int[j1];
		GameCore.offsets = new int[j1];
		StringBuffer stringbuffer = new StringBuffer();
		for (int k1 = 0; k1 < s.length(); k1++) {
			char ch1 = s.charAt(k1);
			int j = Colors.indexOfCode(ch1);
			if (j != -1) {
				GameCore.values[i1] = Colors.colorValues[j];
				GameCore.offsets[i1] = k1 - i1;
				i1++;
			} else {
				stringbuffer.append(ch1);
			}
		}
		// Wraps with no explicit width, unlike showText.
		return Util.wrapText(GameCore.smallFont, stringbuffer.toString());
	}
}
