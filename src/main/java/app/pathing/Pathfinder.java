/*
 * Finds a four-direction tile path for an actor with a best-first search ranked by step count plus
 * Manhattan distance. openList and closedList are static sentinel heads of linked lists, and
 * targetX/targetY are static too, so all instances share them and searches must not overlap. Both
 * lists are emptied before and after each search. The result is stored in actor.pathPoints, start
 * tile first, and is also returned.
 */
package app.pathing;

import app.game.DebugConfig;
import app.npc.MapActor;
import app.scene.TownScene;
import game.common.MapScreen;

public final class Pathfinder {
	protected static int targetX;
	protected static int targetY;
	public static Pathfinder instance;
	private static final int[] DX = new int[]{0, -1, 0, 1};
	private static final int[] DY = new int[]{-1, 0, 1, 0};
	private static PathNode openList = new PathNode();
	private static PathNode closedList = new PathNode();
	private TownScene map;

	public Pathfinder(TownScene map) {
		this.map = map;
		instance = this;
	}

	private static void append(PathNode list, PathNode node) {
		while(list.next != null) {
			list = list.next;
		}

		list.next = node;
	}

	private static boolean containsNode(int x, int y, PathNode list) {
		do {
			list = list.next;
			if(list == null) {
				return false;
			}
		} while(list.x != x || list.y != y);

		return true;
	}

	public final int[] findPath(MapActor actor, int destX, int destY) {
		int startTileX = actor.x / MapScreen.tileSize;
		int startTileY = actor.y / MapScreen.tileSize;
		int goalTileX = destX / MapScreen.tileSize;
		int goalTileY = destY / MapScreen.tileSize;
		targetX = goalTileX;
		targetY = goalTileY;
		openList.next = null;
		closedList.next = null;
		append(openList, new PathNode(startTileX, startTileY, null));
		PathNode best = null;

		while(openList.next != null) {
			best = openList.next;

			for(PathNode cand = best.next; cand != null; cand = cand.next) {
				// Strict comparison keeps the earliest node on ties. Nodes that are already listed
				// are never re-costed.
				if(cand.totalCost < best.totalCost) {
					best = cand;
				}
			}

			if(best.x == targetX && best.y == targetY) {
				break;
			}

			append(closedList, best);
			PathNode prev = openList;

			// unlink the chosen node from the open list
			while(true) {
				PathNode nxt = prev.next;
				if(nxt == null) {
					break;
				}

				if(nxt == best) {
					prev.next = nxt.next;
					nxt.next = null;
					break;
				}

				prev = nxt;
			}

			for(int dir = 0; dir < 4; ++dir) {
				int nx = best.x + DX[dir];
				int ny = best.y + DY[dir];
				if(nx >= 0 && nx < map.world.widthTiles && ny >= 0 && ny < map.world.heightTiles && !containsNode(nx, ny, openList) && !containsNode(nx, ny, closedList) && map.world.canMoveTo(actor, nx, ny)) {
					append(openList, new PathNode(nx, ny, best));
				}
			}
		}

		// Succeeds when the loop broke on the goal, which leaves the open list non-empty, or when
		// the start tile was the only node expanded.
		if(openList.next != null || best.x == startTileX && best.y == startTileY) {
			int[] path = new int[512];
			int count = 0;

			// each step packs the tile as (y << 16) + x
			while(best != null) {
				// Tile (3, 5) packs to (5 << 16) + 3 = 327683. The walk through parent runs from
				// goal to start, so the next loop reverses it.
				path[count] = (best.y << 16) + best.x;
				best = best.parent;
				++count;
			}

			actor.pathPoints = new int[count];

			for(int k = 0; k < count; ++k) {
				actor.pathPoints[count - k - 1] = path[k];
			}

			actor.pathIndex = 0;
		} else {
			if(DebugConfig.debugEnabled) {
				System.out.println("no way");
			}

			actor.pathPoints = null;
		}

		openList.next = null;
		closedList.next = null;
		return actor.pathPoints;
	}
}
