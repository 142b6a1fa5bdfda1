/*
 * Labels pair by index with the three keys.
 */
package game.script;

public interface ScriptKeywords {
	String[] labels = { "输入", "战斗结果", "选项" };

	String[] keys = { "input", "fightResult", "choice"};
}
