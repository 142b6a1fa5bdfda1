/*
 * Search node for Pathfinder. depth counts steps from the start, and heuristic is the Manhattan
 * distance to Pathfinder's current target, which must be set before construction. totalCost is
 * their sum, and next links list entries.
 */
package app.pathing;

public final class PathNode {
	public int x;
	public int y;
	public int totalCost;
	public int depth;
	public int heuristic;
	public PathNode parent;
	public PathNode next;

	public PathNode() {
	}

	public PathNode(int x, int y, PathNode parent) {
		this.x = x;
		this.y = y;
		this.parent = parent;
		this.heuristic = Math.abs(Pathfinder.targetY - y) + Math.abs(Pathfinder.targetX - x);
		if(parent != null) {
			this.depth = parent.depth + 1;
		} else {
			this.depth = 0;
		}

		this.totalCost = this.depth + this.heuristic;
	}
}
