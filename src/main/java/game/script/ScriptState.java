/*
 * Holds one loaded script: per-line opcodes with their string and int arguments, the current line,
 * the label table and the variable scopes. Argument readers such as getString, resolveInt,
 * firstArgTrue and toString all read the line at currentIndex. pushScope and popScope must pair,
 * saving the caller's localVars on callStack and restoring them.
 */
package game.script;

import game.data.NamedValue;
import game.data.SlotEntry;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ScriptState {
	
	// argument values at or above this refer to variables
	private static int refBase = 1048576;
	public String name;
	public boolean delaying;
	public long delayLeft;
	public boolean locked, hidden;
	public short[] opcodes;
	public String[][] strings;
	public int[][] ints;
	public int lineCount,currentIndex;
	public boolean running,autoStarted;
	public Vector scriptVars;
	public Vector localVars;
	public Stack callStack;
	public Hashtable labelTable;
	public app.npc.MapActor owner;

	public ScriptState(app.npc.MapActor owner) {
		this.scriptVars = new Vector();
		this.localVars = new Vector();
		this.callStack = new Stack();
		this.labelTable = new Hashtable();
		this.owner = owner;
	}

	/**
	 * Reads argument index of the current line. Reference values index scriptVars first, then
	 * localVars: with 2 scriptVars, 1048579 resolves localVars[1].
	 */
	public final int resolveInt(int index) {
		// Literal values are returned as they are; reference values are resolved through the
		// variable's resolve().
		int v = this.ints[this.currentIndex][index];
		if (v >= refBase) {
			final int varIndex = v - refBase;
			if (varIndex < this.scriptVars.size()) {
				v = ((NamedValue) this.scriptVars
						.elementAt(varIndex)).resolve();
			} else {
				v = ((NamedValue) this.localVars.elementAt(varIndex - this.scriptVars.size())).resolve();
			}
		}
		return v;
	}

	/**
	 * Searches only the current local scope, not scriptVars.
	 */
	public final NamedValue findVariable(String key) {
		for (int n = 0; n < this.localVars.size(); ++n) {
			if (((NamedValue) this.localVars.elementAt(n)).key.equals(key)) {
				return (NamedValue) this.localVars.elementAt(n);
			}
		}
		return null;
	}

	public final void gotoMain() {
		SlotEntry main = (SlotEntry) this.labelTable.get("main");
		if (main == null) {
			this.currentIndex = 0;
		} else {
			this.currentIndex = main.line;
		}
	}

	public final String getString(int index) {
		return this.strings[this.currentIndex][index];
	}

	public final boolean firstArgTrue() {
		return this.ints[this.currentIndex][0] != 0;
	}

	/**
	 * Saves the caller's locals and gives the call an empty scope.
	 */
	public final void pushScope() {
		this.callStack.addElement(this.localVars);
		this.localVars = new Vector();
	}

	/**
	 * Clears the callee's locals before restoring the caller's; a pop without a matching push
	 * throws EmptyStackException.
	 */
	public final void popScope() {
		this.localVars.removeAllElements();
		this.localVars = (Vector) this.callStack.pop();
	}

	@Override
	public final String toString() {
		// Lists the current line's int arguments, then its strings in quotes.
		int n = 0;
		final StringBuffer sb = new StringBuffer();
		sb.append("参数：");
		for (int i = 0; i < this.ints[this.currentIndex].length; ++i) {
			sb.append(this.ints[this.currentIndex][i]);
			sb.append(" ");
		}
		while (n < this.strings[this.currentIndex].length) {
			sb.append("\"");
			sb.append(this.strings[this.currentIndex][n]);
			sb.append("\"");
			sb.append(" ");
			++n;
		}
		return sb.toString();
	}
}
