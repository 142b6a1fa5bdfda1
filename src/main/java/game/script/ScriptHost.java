package game.script;

/**
 * Opcode tables of the .sc format, indexed by opcode: a name for debug output, and the number of
 * string and int arguments each command reads (-1: the count is stored in the file as an int).
 */
public interface ScriptHost {
	String[] commandNames = { "set", "ifNe", "ifLe", "ifGe", "calc", "setPos", "moveBy", "setState",
		"moveTo", "talk", "endBanner", "credits", "endCredits", "delay", "goto", "choice", "endChoice",
		"confirm", "endDialog", "waitKey", "takeTask", "doneTask", "setScreen", "spawnEnemy", "addTrigger",
		"nop25", "panCamera", "loadMap", "setMarker", "nop29", "random", "nop31", "nop32", "hideSlots",
		"showSlot", "message", "popDialog", "openMenu", "addSprite", "layerVisible", "playMusic",
		"stopMusic", "setVisible", "focus", "option", "pressKey", "walkTo", "dropTask", "setHero", "lock",
		"spawnObject", "cutscene", "end", "behaviour", "refresh", "enableInput", "gameOver", "preload",
		"pause", "queueSprite", "setLocal", "push", "pop", "return", "nop64", "lookup", "pushScope",
		"delete", "shake", "flash", "spritesOnly", "system", "viewBounds", "ifEq", "stopSprite",
		"centerCamera", "ifLt", "ifGt", "runScript", "nop79", "playAction" };

	int[] stringArgCounts = { 1, 1, 1, 1, -1, 0, 0, 0, 0, 1, 0, 2, 0, 0, 0, -1, 0, 3, 0, 0, 0, 0, 0, 0, 1,
		0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0,
		2, 1, 1, 1, 0, 0, 1, 0, 1, 0, 2, 0, -1, 0, 1, 1, 0, 1, 1, 1, 0, 0 };

	int[] intArgCounts = { 1, 2, 2, 2, 0, 3, 3, 2, 3, 2, 0, 0, 0, 1, 1, 0, 0, 0, 0, -1, 1, 1, 1, 3, 8,
		0, 2, 2, 2, 0, 2, 1, 1, 0, 1, 1, 0, 1, 6, 3, 1, 0, 2, 1, 2, 1, 3, 1, 1, 1, 3, 0, 0, 2, 0, 0, 0, 11, 1,
		5, 1, 0, 0, 0, 0, 1, 0, 0, 2, 1, 1, 1, 4, 2, 0, 2, 2, 2, 0, 0, 3 };
}
