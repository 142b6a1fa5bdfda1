/*
 * Simple record holding a label, a level and a line number.
 */
package game.data;

public final class SlotEntry {
	 public String label;
	 public int level;
	 public int line;
	 
	 public SlotEntry( String lab, int lev, int line ){
		 label = lab;
		 level = lev;
		 this.line = line;
	 }
}
