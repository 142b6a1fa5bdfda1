/*
 * Labels pair by index with the first four of the ten keys.
 */
package game.script;

public interface VarNames {
	String[] labels = { "当前地图编号", "金钱", "等级", "经验" };

	String[] keys = { "curMapNo", "money", "lv", "exp", "Weapon", "Armor", "Boots", "allBossDead", "bangmax", "bangtop"};
}
