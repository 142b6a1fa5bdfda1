/*
 * Runs a named script when its trigger condition on the town scene holds, and for one-shot types
 * removes itself from the map's event list. trigger returns true only when a MULTIPLE, LEAVE or
 * DIALOG event fired. USER and START_MAP fire on the first call but still return false.
 */
package app.event;

import app.game.GameCore;
import app.gfx.Rect;
import app.npc.MapActor;
import app.scene.TownScene;
import game.common.MapScreen;
import game.script.ScriptRunner;
import game.script.ScriptState;

public final class ScriptEvent {
	public static final int MULTIPLE = 0;
	public static final int DIALOG = 2;
	public static final int USER = 1;
	public static final int LEAVE = 4;
	public static final int START_MAP = 3;
	public String scriptName;
	public Rect area;
	public MapActor npc;
	public int type;
	public boolean repeatable;
	boolean active;

	public ScriptEvent(boolean repeatable, MapActor npc) {
		this.repeatable = repeatable;
		this.npc = npc;
	}

	/**
	 * Removes this event from the map's scriptEvents so it is not triggered again.
	 */
	private synchronized void detach(MapScreen map) {
		map.scriptEvents.removeElement(this);
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean trigger(TownScene scene) {
		MapActor hero = scene.getMainHero();
		MapScreen map = scene.world;
		if(this.type == USER) {
			ScriptRunner.register(ScriptRunner.load(this.scriptName, this.npc, this.active));
			this.detach(map);
		} else if(this.type == MULTIPLE && hero.moved) {
			if(this.area.contains(hero.x, hero.y)) {
				ScriptRunner.register(ScriptRunner.load(this.scriptName, this.npc, this.active));
				return true;
			}
		} else if(this.type == LEAVE) {
			if(this.area.contains(hero.x, hero.y)) {
				ScriptRunner.register(ScriptRunner.load(this.scriptName, this.npc, this.active));
				this.detach(map);
				return true;
			}
		} else if(this.type == DIALOG) {
			if(!this.npc.isVisible() || hero.equals(this.npc)) {
				return false;
			}

			boolean inRange;
			if(hero.distanceTo(this.npc) < 32) {
				inRange = true;
			} else {
				inRange = false;
			}

			if(inRange && GameCore.isOkPressed()) {
				ScriptRunner.register(ScriptRunner.load(this.scriptName, this.npc, this.active));
				// Clears input so the press that started the script is not read as pressed again.
				GameCore.resetInput();
				return true;
			}
		} else if(this.type == START_MAP) {
			ScriptState state = ScriptRunner.load(this.scriptName, this.npc, this.active);
			// The state is marked autoStarted before it is run.
			state.autoStarted = true;
			ScriptRunner.register(state);
			this.detach(map);
		}

		return false;
	}

	@Override
	public final String toString() {
		// npc must be non-null here, as its spriteId is read.
		return "event[script=" + this.scriptName + " npc=" + this.npc.spriteId + " rect=" + this.area + " stype=" + this.type + "]";
	}
}
