package game.script;

import app.game.GameData;
import app.game.GameSettings;
import app.game.MainGame;
import app.gfx.Cleanup;
import app.gfx.Rect2;
import app.gfx.Util;
import game.data.Colors;

import java.io.DataInputStream;

/**
 * Script and scene helpers. Most calls write straight into shared static state on GameData and
 * MainGame, so call order decides what is shown.
 */
public final class GameLoader {
	/**
	 * Set by startScript: 5 when the text has no "[", otherwise the digit in the text's "[n]"
	 * suffix.
	 */
	public static int mode=9;
	
	/**
	 * An index past the end gives null. A negative index still throws.
	 */
	public static app.data.ItemEntry getScript(int i) {		
		return (i < GameData.missions.length ? GameData.missions[i] : null);
	}

	/**
	 * Returns the first mission whose title matches exactly, or null.
	 */
	public static app.data.ItemEntry findScript(String name) {
		for (int i = 0; i < GameData.missions.length; i++) {
			if (GameData.missions[i].title.equals(name)) return GameData.missions[i];
		}
		return null;
	}

	public static app.npc.AnimatedSprite createActor(MainGame g, String name, int j, int x, int y, int layer, int k) {
		app.npc.AnimatedSprite _sprite = new app.npc.AnimatedSprite(name, k, j);
		_sprite.setPosition(x, y);
		g.battleState.world.addObject(_sprite, layer);
		return _sprite;
	}

	public static game.sprite.SpriteEntry createSprite(String sfxName, String text, int color1, int color2, int frame, int type) {
		// Sprite assets are looked up under /rpg/sprite/.
		app.anim.AnimPlayer sfx = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(sfxName).toString());
		game.sprite.SpriteEntry entry =  new game.sprite.SpriteEntry(sfx, color2, frame, type, color1);
		entry.label = text;
		// The entry is queued and also returned, so the caller can still change it after it is
		// queued.
		GameData.messageQueue.addElement(entry);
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
	public static app.scene2.CutsceneScene loadScene(MainGame g, String filename) {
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
				if (context.game.battleState.world == null || !mapFile.equals(context.game.battleState.world.mapName)) {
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
				// layer2 0 is back and 1 is mid; any other value goes to the front.
				if (spriteActor[i1].layer2 == 0) {
					k++;
				} else if (spriteActor[i1].layer2 == 1) {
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
				if (spriteActor[i1].layer2 == 1) {
					context.midActors[l] = spriteActor[i1];
					l++;
				} else if (spriteActor[i1].layer2 == 0) {
					context.backActors[k] = spriteActor[i1];
					k++;
				} else {
					context.frontActors[n] = spriteActor[i1];
					n++;
				}
			}

			// Only a map scene hands its actors to the view, on layers 0, 1 and 2.
			if (context.mode == 1) {
				context.view.appendObjects(context.backActors, 0);
				context.view.appendObjects(context.midActors, 1);
				context.view.appendObjects(context.frontActors, 2);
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
		GameSettings.viewDistance = 50;
		return g.creditsState;
	}

	public static void logUnwritten() {
		if (GameSettings.debugEnabled) System.out.println("尚未编写");
	}

	public static void startCountdown(int l, int amp) {
		// A shake already running is not restarted or extended.
		if (MainGame.shakeTimer > 0) return;
		MainGame.shakeTimer = l;
		// Amplitude is truncated to a byte, -128..127.
		MainGame.shakeAmplitude = (byte) amp;
		MainGame.shakeOffset = 0;
		MainGame.phase = 1;
	}

	public static void setViewParams(int phase, int duration, int color) {
		// Only this exact color clears flashFlag.
		if (color == 6636321) {
			MainGame.flashFlag = 0;
		} else {
			MainGame.flashFlag = 1;
		}
		// Phase is stored doubled; phase 3 gives flashPhase 6.
		MainGame.flashPhase = (phase << 1);
		MainGame.flashColorA = duration;
		MainGame.flashColorB = color;
	}

	public static void loadRoleSprite(int l, int layer, String text) {
		// The role index is stored in gold, even when negative.
		GameData.gold = l;
		// A negative index skips loading the portrait, but the name banner is still shown.
		if (l >= 0) {
			String name = GameData.roleEntries[l].spriteName;
			MainGame.nameText = GameData.roleEntries[l].displayName;
			// A role with no sprite name falls back to H_06.
			if (name.equals("")) {
				// The previous effect is released before it is replaced.
				if (MainGame.loadingEffect != null) {
					MainGame.loadingEffect.release();
					MainGame.loadingEffect = null;
				}
				MainGame.loadingEffect = new app.anim.AnimPlayer("/rpg/sprite/H_06");
				MainGame.loadingEffect.update(layer, 1);
				Util.setWrapWidths(MainGame.loadingEffect, layer);
				MainGame.barRects = MainGame.loadingEffect.getFrame(layer).getBounds();
				int width = GameData.screenWidth;
				int padding = MainGame.panelPadding;
				// Unlike startScript, the text gets no "[name]" expansion.
				parseText(text);
			} else {
				if (MainGame.loadingEffect != null) {
					MainGame.loadingEffect.release();
					MainGame.loadingEffect = null;
				}
				MainGame.loadingEffect = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(name).toString());
				MainGame.loadingEffect.update(layer, 1);
				Util.setWrapWidths(MainGame.loadingEffect, layer);
				MainGame.barRects = MainGame.loadingEffect.getFrame(layer).getBounds();
				int width = GameData.screenWidth;
				int padding = MainGame.panelPadding;
				parseText(text);
			}
		}
		MainGame.showNameBanner = true;
		MainGame.charsShown = 0;
		GameData.resetInput();
	}

	public static void startAction(app.scene.TownScene c, int i1) {
		c.setMainHero(i1);
	}

	public static void moveTo(app.scene.TownScene c, int i1, int i2, int i3) {
		c.setEffect(i1, i2, i3);
	}

	public static void addRoleToMap(game.common.MapScreen g, int i, int j, int k, int l, int type, boolean flag, String scriptName, int roleIndex, boolean active) {
		app.npc.MapActor civilian = g.entities.findById(roleIndex);

		ScriptRunner.bindRole(scriptName, civilian, active);
		if (GameSettings.debugEnabled) System.out.println(new StringBuilder("find role ").append(civilian.roleId).toString());
		app.event.ScriptEvent event = new app.event.ScriptEvent(flag, civilian);
		event.scriptName = scriptName;
		event.area = new Rect2(i, j, k, l);
		event.setActive(active);
		app.scene.TownScene towncontent = g.content;
		event.type = type;
		g.effectList.addElement(event);
	}

	public static void applyMove(app.npc.MapActor actor, int i1, int i2) {
		actor.context.applyMove(actor, i1, i2);
	}

	public static void updateFlags(MainGame g) {
		// Only hides slots. Slots that are valid are not shown again here.
		for (int idx = 0; idx < GameData.slotValid.length; idx++) {
			if (!GameData.slotValid[idx]) {
				g.effectSet.hideSlot(idx);
			}
		}
	}

	public static void refreshMapWith(MainGame g, int slot) {
		g.effectSet.showSlot(slot);
		// Different switch flags when the battle state was the previous state.
		if (g.battleState.equals(g.previousState)) g.setGameState(g.battleState, false, false, true);
		else g.setGameState(g.battleState, true, true, true);
	}

	public static void markRoleAwake(MainGame g, int idx, int frame) {
		// A negative frame, or a role id not on the map, does nothing.
		if (frame >= 0) {
			app.npc.MapActor role = g.battleState.world.entities.findById(idx);
			if (role != null) {
				role.effectActive = true;
				role.effectFrame = frame;
			}
		}
	}

	public static void setViewBounds(MainGame g, int cx, int cy, int viewWidth, int viewHeight) {
		// Percentages of the screen, multiplied before dividing to keep precision: cx 50 on a
		// 240-wide screen gives 120.
		g.targetX = (GameData.screenWidth * cx / 100);
		g.targetY = (GameData.screenHeight * cy / 100);
		g.viewW = (GameData.screenWidth * viewWidth / 100);
		g.viewH = (GameData.screenHeight * viewHeight / 100);
	}

	public static void setSpriteFlag(MainGame g, int layer, int index, boolean active) {
		// Layer 0 is back, 1 main, 2 front. Other layers are ignored; the index is not
		// range-checked.
		switch (layer) {
		case 0:
			g.battleState.world.backObjects[index].setVisible(active);
			break;
		case 1:
			g.battleState.world.mainObjects[index].setVisible(active);
			break;
		case 2:
			g.battleState.world.frontObjects[index].setVisible(active);
			break;
		}
	}

	public static void runScriptBlock(MainGame g, ScriptState script) {
		String spriteName = script.getString(0);
		// An empty sprite name keeps the previous credits effect.
		if (!spriteName.equals("")) {
			g.creditsEffect = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(spriteName).toString());
		}
		// Width is the screen minus padding on both sides: 240 with padding 8 gives 224.
		showText(script, script.getString(1), GameData.screenWidth - MainGame.panelPadding * 2);
		GameData.inMenu = true;
		GameData.menuIndex = 20;
		GameData.selectedSlot = GameData.screenHeight;
	}

	public static void showScene(MainGame g, String mapId, int cx, int cy) {
		ScriptRunner.reset();
		g.battleState.world.loadMap(mapId, cx, cy, false, true);
	}

	public static void setPause(MainGame g, boolean paused) {
		g.setWaiting(paused);
	}

	public static void startScript(ScriptState script, int l, int layer, String text) {
		// a trailing "[n]" on the text selects the mode
		if (text.indexOf("[") == -1) {
			mode=5;
		} else {
			String b1=text.substring(0, text.length() - 3);
			String mode2 = text.substring(text.length() - 2,
					text.length() - 1);
			System.out.println(new StringBuilder(String.valueOf(b1)).append(" ").append(mode2).toString());

			mode = Integer.valueOf(mode2).intValue();
			text = b1;
		}

		GameData.gold = l;
		if (l >= 0) {
			String name = GameData.roleEntries[l].spriteName;
			MainGame.nameText = GameData.roleEntries[l].displayName;
			if (name.equals("")) {
				if (MainGame.loadingEffect != null) {
					MainGame.loadingEffect.release();
					MainGame.loadingEffect = null;
				}
				MainGame.loadingEffect = new app.anim.AnimPlayer("/rpg/sprite/H_06");
				MainGame.loadingEffect.update(layer, 1);
				Util.setWrapWidths(MainGame.loadingEffect, layer);
				MainGame.barRects = MainGame.loadingEffect.getFrame(layer).getBounds();
				int width = GameData.screenWidth;
				int padding = MainGame.panelPadding;
				expandAndParse(script, text);
			} else {
				if (MainGame.loadingEffect != null) {
					MainGame.loadingEffect.release();
					MainGame.loadingEffect = null;
				}
				MainGame.loadingEffect = new app.anim.AnimPlayer(new StringBuilder("/rpg/sprite/").append(name).toString());
				MainGame.loadingEffect.update(layer, 1);
				Util.setWrapWidths(MainGame.loadingEffect, layer);
				MainGame.barRects = MainGame.loadingEffect.getFrame(layer).getBounds();
				int width = GameData.screenWidth;
				int padding = MainGame.panelPadding;
				expandAndParse(script, text);
			}
		}
		GameData.soundOn = true;
		MainGame.charsShown = 0;
		GameData.resetInput();
	}

	public static void showDialog(ScriptState script, String text, String name, String stateName) {
		if (MainGame.loadingEffect != null) {
			MainGame.loadingEffect.release();
			MainGame.loadingEffect = null;
		}
		MainGame.loadingEffect = new app.anim.AnimPlayer("/rpg/sprite/CHIFAN");
		MainGame.loadingEffect.update(0, 1);
		// 'D' is the default color code, prefixed to the dialog text.
		showText(script, new StringBuilder("D").append(text).toString(), GameData.screenWidth - MainGame.panelPadding * 2);
		GameData.playerName = name;
		GameData.stateName = stateName;
		GameData.saveOk = true;
		MainGame.charsShown = 0;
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
		showText(script, flag == false ? new StringBuilder(String.valueOf('D')).append(text).toString() : text, (GameData.screenWidth >> 2)*3 - MainGame.panelPadding * 2);
		GameData.labels = choices;
		GameData.vibrateOn = true;
	}

	private static void showText(ScriptState state, String text, int maxWidth) {
		int i1 = 0;
		int j1 = 0;
		String text2 = expandBrackets(state, text);
		// The first pass counts color codes, so both arrays match the number of codes.
		for (int j = 0; j < text2.length(); j++)
			if (Colors.indexOfCode(text2.charAt(j)) != -1) j1++;
		GameData.itemCounts = new int[j1];
		GameData.itemIds = new int[j1];
		StringBuffer stringbuffer = new StringBuffer();
		for (int k1 = 0; k1 < text2.length(); k1++) {
			char ch1 = text2.charAt(k1);
			int j = Colors.indexOfCode(ch1);
			if (j != -1) {
				GameData.itemCounts[i1] = Colors.colorValues[j];
				// Stores the code's position in the stripped text: in "aDb" with D as a code, D is
				// at 1.
				GameData.itemIds[i1] = k1 - i1;
				i1++;
			} else {
				stringbuffer.append(ch1);
			}
		}

		GameData.itemNames = Util.wrapTextToWidth(GameData.smallFont,
				stringbuffer.toString(), maxWidth);

		for (int j = 0; j < GameData.itemNames.length; j++)
			if (GameSettings.debugEnabled) System.out.println(GameData.itemNames[j]);
	}

	public static void addMessage(String s, boolean waitable, boolean flag) {
		game.message.Message i = new game.message.Message(s, waitable);
		GameData.eventQueue.addElement(i);
		// Polls only when this is the sole queued message, so a dialog already showing is not cut
		// off.
		if (flag && GameData.eventQueue.size() == 1) {
			MainGame.pollDialog();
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
		return ((game.data.NamedValue) GameData.flags.get(key));
	}

	public static void logUnwritten2() {
		if (GameSettings.debugEnabled) System.out.println("尚未编写");
	}

	public static void setCurrentIndex(int i) {
		MainGame.effectTimer = i;
	}

	public static void setCursor(int i1, int k) {
		MainGame.pauseTimer = i1;
		MainGame.frameCounter = k;
	}

	public static void spawnEffect(app.scene.TownScene c, int l, int j2, int j4) {
		app.battle.effect.Fighter civilian = new app.battle.effect.Fighter(c.getMainHero(), c.controller, c.world);
		String s = "E0".concat(String.valueOf(l));
		// Tile to pixel: x tile 3 gives 3*16+8 = 56, and y gets +6.
		civilian.enterLevel(l, j2 * 16 + 8, j4 * 16 + 6);
		c.world.addSolid(civilian);
		// charIndex 0..3 marks battle. The first such fighter becomes the hero sprite, with its
		// health hidden.
		if (civilian.charIndex >= 0 && civilian.charIndex <= 3) {
			c.world.inBattle = true;
			if (c.world.heroSprite == null) {
				c.world.heroSprite = civilian;
				c.world.heroSprite.showHealth = false;
			}
		}
	}

	public static void moveRole(app.npc.MapActor actor, int i1, int i2) {
		actor.playAnimation(i1, i2);
	}

	public static void activateMenu(MainGame g) {
		app.intro.MainMenuScreen glslmainmenuscreen = g.titleState;
		// The menu state is set before switching, so the menu opens in state 10.
		app.intro.MainMenuScreen.state=10;
		g.setGameState(g.titleState, true, true, true);
	}

	public static void startMusic(MainGame g, String musicName) {
		// The old player is stopped and closed before the new one starts.
		if (g.currentMusic != null) {
			g.currentMusic.stop();
			g.currentMusic.close();
			g.currentMusic = null;
		}
		g.currentMusic = new game.audio.MidiPlayer(musicName, (byte) 0);
		g.currentMusic.play();
	}

	public static void setMapFlag(MainGame g, boolean flag) {
		g.battleState.world.spritesOnly = flag;
	}

	public static void centerCamera(MainGame g, int l, int j2) {
		GameData.sceneHeight = l - ((GameData.screenWidth + game.common.MapScreen
				.getTileSize()) >> 1)
				- g.battleState.world.viewX;
		GameData.cameraX = j2 - ((GameData.screenHeight + game.common.MapScreen
				.getTileSizeCopy()) >> 1)
				- g.battleState.world.viewY;
	}

	public static game.data.ValueListener lookupEntry(ScriptState state, String name) {
		return findEntry(state, name);
	}

	public static void logUnwritten3() {
		if (GameSettings.debugEnabled) System.out.println("尚未编写");
	}

	public static void enableInput(MainGame g) {
		g.inputState.enabled = true;
	}

	public static void setCameraCenter(MainGame g, int cx, int cy) {
		g.battleState.world.viewX = (cx - (GameData.viewWidth >> 1));
		g.battleState.world.viewY = (cy - (GameData.screenHeight >> 1));
		// Clamped after centering, so the view stays within the map.
		g.battleState.world.clampView();
	}

	public static void queueNote(String text) {
		GameData.shopList.addElement(text);
		GameData.battleMode = true;
		GameData.turnCount = 31;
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

	public static void stopMusic(MainGame g) {
		if (g.currentMusic != null) g.currentMusic.stop();
	}

	public static void runScriptFile(String filename) {
		ScriptState state = ScriptRunner.compile("/rpg/script/" + filename, GameData.renderer, false);
		// Marked ended before it is started.
		state.ended = true;
		ScriptRunner.start(state);
	}

	private static void parseText(String text) {
		String s = text;
		GameData.itemNames = extractSymbols(s);
		for (int j = 0; j < GameData.itemNames.length; j++)
			if (GameSettings.debugEnabled) System.out.println(GameData.itemNames[j]);
	}

	/**
	 * Same as parseText, but "[name]" variables are expanded first.
	 */
	private static void expandAndParse(ScriptState state, String text) {
		text = expandBrackets(state, text);
		String s = text;
		GameData.itemNames = extractSymbols(s);
		for (int j = 0; j < GameData.itemNames.length; j++)
			;
	}

	// strips color codes, recording their values and positions, and wraps the rest
	private static String[] extractSymbols(String s) {
		int i1 = 0;
		int j1 = 0;
		for (int j = 0; j < s.length(); j++)
			if (Colors.indexOfCode(s.charAt(j)) != -1) j1++;
		GameData.itemCounts = new int[j1];
		GameData.itemIds = new int[j1];
		StringBuffer stringbuffer = new StringBuffer();
		for (int k1 = 0; k1 < s.length(); k1++) {
			char ch1 = s.charAt(k1);
			int j = Colors.indexOfCode(ch1);
			if (j != -1) {
				GameData.itemCounts[i1] = Colors.colorValues[j];
				GameData.itemIds[i1] = k1 - i1;
				i1++;
			} else {
				stringbuffer.append(ch1);
			}
		}
		// Wraps with no explicit width, unlike showText.
		return Util.wrapText(GameData.smallFont, stringbuffer.toString());
	}
}
