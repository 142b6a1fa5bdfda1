/*
 * Implements a map actor that draws an animation player, moves in pixel steps and blocks or is
 * blocked by other actors in the map's linked entity list. Each tick, updateMovement lets the
 * attached Mover queue pixel offsets when the actor is aligned, then spends one step of pendingX
 * and pendingY through tryMoveTo, which undoes a move that hits an obstacle actor. The step
 * methods cover a whole distance in one call, in step-sized chunks, and most of them check tile
 * walkability or map bounds first. A one-off animation started by playAnimation or setState runs
 * to its end and the saved frame then returns; otherwise facing and moveState choose the frame. An
 * actor passed to follow records a short trail of its positions.
 */
package app.npc;

import app.anim.AnimPlayer;
import app.battle.effect.HeroStats;
import app.battle.effect.MotionTable;
import app.game.DebugConfig;
import app.game.GameCore;
import app.gfx.Rect;
import app.gfx.Util;
import app.pathing.Pathfinder;
import game.common.MapScreen;
import game.sprite.ai.HorizontalChaser;
import game.sprite.ai.Mover;
import game.sprite.ai.PathChaser;
import game.sprite.ai.PathFollower;
import game.sprite.ai.PathSeeker;
import game.sprite.ai.RandomPathWalker;
import game.sprite.ai.RandomWanderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MapActor extends Sprite {

	public Pathfinder pathfinder;
	public MapScreen map;
	public String displayName;
	/**
	 * Link to the next actor in the map's entity list; tryMoveTo walks this chain from
	 * map.entities.head to find obstacles.
	 */
	public MapActor nextActor;
	public MapActor prevActor;
	/**
	 * updateMovement sets 0 when idle and 1 when a step was attempted; updateAnimation picks a
	 * frame from it only while it is below 2.
	 */
	public int moveState;
	public boolean locked = false;
	/**
	 * Animation index saved by playAnimation and put back by updateAnimation when the one-off
	 * animation stops.
	 */
	private int savedAction;
	protected boolean animating;
	public MapActor target;
	public AnimPlayer sprite;
	public String animKey = "N_00-0";
	public String[][] animKeys = { { "N_00-0" }, { "E06" }, { "E05", "E05-1" }, { "E07", "E07-1" } };
	/**
	 * 0 draws the sprite as is and 1 draws it mirrored; updateMovement sets 0 for facing 2 and 1
	 * for facing 3, and the value is also passed to AnimPlayer.collides with the boxes.
	 */
	public int directionIndex = 0;
	/**
	 * Added to the index taken from frameTable, so one table can serve several frame sets.
	 */
	public int frameOffset = 0;

	/**
	 * Route of packed tile points walked by pathIndex; resetPath clears both.
	 */
	public int[] pathPoints;
	public int pathIndex;
	public AnimPlayer markerSprite;
	public int markerFrame;
	public boolean effectActive;
	public AnimPlayer effectSprite;
	public int effectFrame;
	public boolean scriptedDefeat;
	public String defeatScript;
	public int stepX;
	public int stepY;
	public int pendingX;
	public int pendingY;
	public HeroStats stage;
	public int baseSpeed = 2;
	public int tileX;
	public int tileY;
	/**
	 * Trail of pixel positions, recorded only while recordingPath is set by follow; updateMovement
	 * caps it at tileSize / getStep entries and setPosition restarts it at the new point.
	 */
	public Vector pathXs;
	public Vector pathYs;
	public boolean recordingPath;
	public int restTicks;
	public int knockbackPose;
	public int sightRange;
	protected int spawnX;
	protected int spawnY;
	protected int facingDirection;
	protected int form = 0;
	protected int cellSpanX = 4;
	protected int cellSpanY = 4;
	protected boolean ghost = false;
	/**
	 * Indexed by spriteId in paint to lift the emote effect above the feet; the table has 35
	 * entries, so only spriteIds 0 to 34 can show an effect.
	 */
	int[] heightOffsets = new int[] { 60, 110, 65, 48, 48, 80, 44, 44, 44, 66, 65, 125, 104, 170, 66, 80, 10, 60, 53, 44, 56, 53, 104,
			10, 48, 48, 48, 48, 48, 48, 80, 10, 10, 48, 10 };
	/**
	 * Only actors with this set block others in tryMoveTo; usesBox chooses box overlap over the
	 * same-tile test for them.
	 */
	private boolean obstacle;
	private boolean usesBox;
	/**
	 * When false, collidesPixels compares tiles instead of animation boxes.
	 */
	private boolean collisionEnabled = true;
	/**
	 * Pixels per step while facing 2 or 3; speedVertical is used for facings 0 and 1 (see
	 * getStep).
	 */
	protected int speedHorizontal = 4;
	protected int speedVertical = 4;
	public int turnDelay = 10;
	public boolean moved;
	public int maxWaits = 3;
	/**
	 * Rows by facing, columns by moveState: the animation index for idle and moving before
	 * frameOffset is added.
	 */
	protected int[][] frameTable;
	private int[][] frameMap;
	/**
	 * Extra pixels added to the look-ahead in directionOffset, so the align methods react before
	 * the feet reach a tile edge.
	 */
	public int lookPad;
	public boolean removed;
	public MotionTable[][] motionCells;
	public MotionTable currentCell;
	public boolean cellHitTaken;
	public boolean cellHitLanded;
	public int cellAnimation;
	public int cellIndex;
	public Mover moveBehavior;
	public int pushX;
	public int pushY;
	public int slideSpeed;
	public int fallSpeed;
	public int gold;
	public int fallGravity;
	public int groundY;
	public int motionIndex;
	// 2 marks a friendly actor and 3 an enemy on the mini map
	public int category;
	public boolean drawOnTop;

	/**
	 * follow runs first so the target starts recording its trail; the spawn takes the x and y the
	 * Sprite already holds, and loadSprite needs spriteId, so it comes last.
	 */
	public MapActor(int spriteId, MapActor target, Pathfinder pathfinder, MapScreen map) {
		this.obstacle = false;
		this.usesBox = false;
		this.moved = true;
		this.removed = false;
		this.frameTable = new int[][] { { 0, 1 }, { 0, 1 }, { 0, 1 }, { 0, 1 } };
		this.frameMap = new int[][] { { 28, 32 }, { 29, 33 }, { 30, 34 }, { 31, 35 } };
		this.lookPad = 4;
		this.scriptedDefeat = false;
		this.defeatScript = "C1S1";
		this.restTicks = 0;
		this.knockbackPose = 0;
		this.sightRange = 50;
		this.follow(target);
		this.pathfinder = pathfinder;
		this.map = map;
		this.spriteId = spriteId;
		this.setSpawn(x, y);
		this.loadSprite();
	}

	/**
	 * Signed look-ahead along the facing: positive toward larger y or x, negative toward smaller.
	 * Facing 1 with stepY 4 and lookPad 4 gives -8; stepX and stepY are set here only through
	 * setSpeeds.
	 */
	private int directionOffset(int dir) {
		int out;
		switch (dir) {
			case 0:
				out = this.stepY + this.lookPad;
				break;
			case 1:
				out = -this.stepY - this.lookPad;
				break;
			case 2:
				out = -this.stepX - this.lookPad;
				break;
			case 3:
				out = this.stepX + this.lookPad;
				break;
			default:
				out = 0;
		}
		return out;
	}

	/**
	 * A running one-off animation is advanced each tick and, once stopped, replaced by the saved
	 * frame; otherwise the frame follows facing and moveState.
	 */
	protected void updateAnimation() {
		if (this.sprite != null) {
			if (this.animating) {
				this.sprite.advance();
				if (this.sprite.isStopped()) {
					this.animating = false;
					this.sprite.update(this.savedAction, -1);
				}
			} else if (this.moveState < 2) {
				// With frameOffset 0, an actor facing 2 and moving (moveState 1) shows animation
				// frameTable[2][1] = 1.
				this.sprite.update(this.frameTable[this.facingDirection][this.moveState] + this.frameOffset, -1);
			}
		}

	}

	private void setSpawn(int spawnX, int spawnY) {
		this.spawnX = spawnX;
		this.spawnY = spawnY;
	}

	/**
	 * Hook for subclasses; returning true makes updateMovement skip the mover and the step for
	 * this tick while still updating animation and tile.
	 */
	public boolean isBlockedBy(MapScreen screen) {
		return false;
	}

	/**
	 * Teleports the actor: tile coords and the moved flag are refreshed, the trail restarts at the
	 * new point and the spawn point moves there too.
	 */
	@Override
	public final void setPosition(int newX, int newY) {
		super.setPosition(newX, newY);
		this.updateTileCoords();
		if (this.pathXs != null) {
			this.pathXs.removeAllElements();
			this.pathYs.removeAllElements();
			this.pathXs.addElement(new Integer(newX));
			this.pathYs.addElement(new Integer(newY));
		}
		this.setSpawn(newX, newY);
	}

	/**
	 * Moves to the new point and checks it against every actor in the map's linked list whose
	 * spriteId is above -100 and whose obstacle flag is set, skipping itself. Actors that use boxes
	 * are tested by collision boxes, others by sharing a tile. Any hit restores oldX/oldY and
	 * returns false. spriteId -1000 skips all checks.
	 */
	private boolean tryMoveTo(int oldX, int oldY, int newX, int newY) {
		// Tile coords are updated at once on this path, so the following updateTileCoords sees no
		// change and reports moved as false.
		if (this.spriteId == -1000) {
			this.x = newX;
			this.y = newY;
			this.tileX = this.x / MapScreen.tileSize;
			this.tileY = this.y / MapScreen.tileSize;
			return true;
		} else {
			// Tile coords take the new point first because the same-tile test below compares them.
			this.x = newX;
			this.y = newY;
			this.tileX = this.x / MapScreen.tileSize;
			this.tileY = this.y / MapScreen.tileSize;
			MapActor other = this.map.entities.head;

			while (other != null) {
				if (other.spriteId > -100) {
					boolean colliding;
					if (other.obstacle && !other.equals(this)) {
						if (other.usesBox) {
							colliding = AnimPlayer.collides(other.sprite.getCurrentFrame().getRects(), other.x,
									other.y, 0, this.sprite.getCurrentFrame().getRects(), this.x, this.y, 0,
									other.directionIndex, this.directionIndex);
						} else {
							colliding = this.tileX == other.tileX && this.tileY == other.tileY;
						}
					} else {
						colliding = false;
					}

					if (colliding) {
						// oldX and oldY are where the calling method began, so a hit undoes every
						// step that call already made.
						this.x = oldX;
						this.y = oldY;
						this.tileX = this.x / MapScreen.tileSize;
						this.tileY = this.y / MapScreen.tileSize;
						return false;
					}
				}

				other = other.nextActor;
			}

			// tile coordinates stay at the old position so updateTileCoords() detects the change
			this.tileX = oldX / MapScreen.tileSize;
			this.tileY = oldY / MapScreen.tileSize;
			return true;
		}
	}

	private void resetPendingOffsets() {
		this.pendingX = 0;
		this.pendingY = 0;
	}

	/**
	 * Sets moved to whether the pixel position now lies in a different tile than the stored one,
	 * and stores the new tile.
	 */
	private void updateTileCoords() {
		int newX = this.x / MapScreen.tileSize;
		int newY = this.y / MapScreen.tileSize;
		if (this.tileX == newX && this.tileY == newY) {
			this.moved = false;
		} else {
			this.moved = true;
			this.tileX = newX;
			this.tileY = newY;
		}
	}

	/**
	 * Same result as getStep: the step length depends on the facing, not on the axis being moved.
	 */
	private int speedForFacing() {
		return this.facingDirection != 1 && this.facingDirection != 0 ? this.speedHorizontal : this.speedVertical;
	}

	public void onUpdate() {
	}

	public void onCollide(int tileCol, int tileRow, MapActor other) {
	}

	/**
	 * Moves y by delta in getStep-sized chunks, checking only other actors, not tile walkability.
	 * A delta of 10 with a step of 4 gives two steps of 4, then a final move of 2.
	 */
	public final void stepVertical(MapScreen mapScreen, int delta) {
		int startX = this.x;
		int startY = this.y;
		int curX = this.x;
		int curY = this.y;
		int stepY = this.getStep();
		if (delta > 0) {
			while (delta >= stepY) {
				this.getBottom(); // result unused
				if (!this.tryMoveTo(startX, startY, curX, curY + stepY)) {
					break;
				}

				curY += stepY;
				delta -= stepY;
			}

			if (delta > 0) {
				this.getBottom(); // result unused
				this.tryMoveTo(startX, startY, curX, curY + delta);
			}
		} else if (delta < 0) {
			while (delta <= -stepY) {
				this.getBottom(); // result unused
				if (!this.tryMoveTo(startX, startY, curX, curY - stepY)) {
					break;
				}

				curY -= stepY;
				delta += stepY;
			}

			if (delta < 0) {
				this.getBottom(); // result unused
				this.tryMoveTo(startX, startY, curX, curY + delta);
			}
		}

		// An actor whose spriteId equals GameCore.focusId asks the map to re-center the camera
		// after moving.
		if (GameCore.focusId == this.spriteId) {
			mapScreen.centerCamera = true;
		}

		this.updateTileCoords();
		// The vertical step methods request a re-sort after y may have changed; the horizontal
		// ones do not.
		mapScreen.requestSort();
	}

	/**
	 * A positive maxDelta goes toward larger x. Before each step it checks that the destination
	 * column is walkable at the bottom row.
	 */
	public final void stepRightChecked(MapScreen mapScreen, int maxDelta, boolean faceRight) {
		int startX = this.x;
		int startY = this.y;
		int curX = this.x;
		int curY = this.y;
		if (faceRight) {
			this.faceIfFree(3);
		}

		int stepLen = this.getStep();
		if (maxDelta > 0) {
			// Walkability is tested at the destination column and the row of the feet (getBottom),
			// then tryMoveTo checks actors; a failure of either ends the loop.
			while (maxDelta >= stepLen && mapScreen.isWalkable((curX + stepLen) / MapScreen.tileSize,
					this.getBottom() / MapScreen.tileSize) && this.tryMoveTo(startX, startY, curX + stepLen, curY)) {
				curX += stepLen;
				maxDelta -= stepLen;
			}

			// The leftover, smaller than one step, is tried once if its tile is walkable.
			if (maxDelta > 0 && mapScreen.isWalkable((curX + maxDelta) / MapScreen.tileSize,
					this.getBottom() / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX + maxDelta, curY);
			}
		} else if (maxDelta < 0) {
			while (maxDelta <= -stepLen && mapScreen.isWalkable((curX - stepLen) / MapScreen.tileSize,
					this.getBottom() / MapScreen.tileSize) && this.tryMoveTo(startX, startY, curX - stepLen, curY)) {
				curX -= stepLen;
				maxDelta += stepLen;
			}

			if (maxDelta < 0 && mapScreen.isWalkable((curX + maxDelta) / MapScreen.tileSize,
					this.getBottom() / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX + maxDelta, curY);
			}
		}

		if (GameCore.focusId == this.spriteId) {
			mapScreen.centerCamera = true;
		}

		this.updateTileCoords();
	}

	/**
	 * Turns the actor up and, if it is not in the top row, queues pixel offsets for
	 * updateMovement: straight up, or a sideways nudge around a blocked tile when slide is set.
	 */
	public final void alignUp(MapScreen mapScreen, boolean slide) {
		this.facingDirection = 1;
		if (this.facingDirection != 1) {
			this.facingDirection = 1;
		} else {
			int x = this.x / MapScreen.tileSize;
			int y = this.getBottom() / MapScreen.tileSize;
			int innerX = this.x % MapScreen.tileSize;
			int innerY = this.getBottom() % MapScreen.tileSize;
			if (y > 0) {
				// innerY 3 with an offset of -8 sums to -5, so the look-ahead point lies in the
				// row above; the move is then refused if the tile two rows up is not passable.
				if (innerY + this.directionOffset(1) < 0 && !mapScreen.canMoveTo(this, x, y - 2)) {
					if (slide) {
						// In the left half of the tile the actor slides left if the tile up-left
						// is free; in the right half it slides right if the tile up-right is free.
						if (innerX < MapScreen.tileSize >> 1 && x > 0 && mapScreen.canMoveTo(this, x - 1, y - 1)) {
							this.pendingX = this.pendingX - this.speedForFacing();
						} else if (innerX > MapScreen.tileSize >> 1 && x < mapScreen.widthTiles - 1) {
							++x;
							--y;
							if (mapScreen.canMoveTo(this, x, y)) {
								this.pendingX = this.pendingX + this.speedForFacing();
							}
						}
					}
				} else {
					// pendingX is cleared so that a vertical move does not carry a leftover
					// sideways nudge.
					this.pendingY = this.pendingY - this.speedForFacing();
					this.pendingX = 0;
				}
			}

		}
	}

	/**
	 * Draws with x at the horizontal centre and the feet at getBottom, both relative to the
	 * camera; a rightward facing draws the mirrored image.
	 */
	public void draw(Graphics graphics, int cameraX, int cameraY) {
		if (this.directionIndex == 0) {
			this.sprite.draw(graphics, this.x - cameraX, this.getBottom() - cameraY);
		} else {
			this.sprite.drawMirrored(graphics, this.x - cameraX, this.getBottom() - cameraY);
		}

	}

	/**
	 * The box spans x ± width/2 and getBottom - height to getBottom, and counts as hit when it
	 * overlaps the area grown by 50 pixels on each side; width 20 at x 100 spans 90 to 110.
	 */
	@Override
	public boolean hitTest(int left, int top, int areaWidth, int areaHeight) {
		return this.x + (this.width >> 1) >= left - 50 && this.x - (this.width >> 1) <= left + areaWidth + 50
				&& this.getBottom() >= top - 50 && this.getBottom() - this.height <= top + areaHeight + 50;
	}

	/**
	 * Compares only the coordinate along the facing axis, so any sideways offset still counts as
	 * ahead; a facing above 3 gives false.
	 */
	public final boolean isAheadOf(MapActor actor) {
		boolean ahead;
		switch (this.facingDirection) {
			case 0:
				ahead = actor.y > this.y;
				break;
			case 1:
				ahead = actor.y < this.y;
				break;
			case 2:
				ahead = actor.x < this.x;
				break;
			case 3:
				ahead = actor.x > this.x;
				break;
			default:
				ahead = false;
		}

		return ahead;
	}

	/**
	 * Unlike isNearUnblocked, ghost actors are included.
	 */
	public final boolean isCloserThan(MapActor actor, int threshold) {
		return this.distanceTo(actor) < threshold;
	}

	/**
	 * Axis-aligned test: both the x gap and the y gap must be below their ranges; ghost actors
	 * never collide.
	 */
	public final boolean collidesWith(MapActor other, int rangeX, int rangeY) {
		return !other.ghost && Math.abs(this.x - other.x) < rangeX && Math.abs(this.y - other.y) < rangeY;
	}

	/**
	 * Per-tick update: facing sets the mirror index, the mover may queue offsets, one step of each
	 * pending offset is spent, and animation, tile and the onArrive hook follow.
	 */
	public void updateMovement(MapScreen screen) {
		if (this.facingDirection == 2) {
			this.directionIndex = 0;
		} else if (this.facingDirection == 3) {
			this.directionIndex = 1;
		}

		if (!this.isBlockedBy(screen)) {
			// The mover is asked for a new move only after the queued offsets are used up.
			if (this.isAligned()) {
				this.moveBehavior.step(screen);
			}

			int startX = this.x;
			int startY = this.y;
			int targetX = this.x;
			int targetY = this.y;
			boolean moving = false;
			// x and y may both step in the same tick, which gives a diagonal move.
			if (this.pendingX > 0) {
				targetX += this.getStep();
				this.pendingX -= this.getStep();
				moving = true;
			} else if (this.pendingX < 0) {
				targetX -= this.getStep();
				this.pendingX += this.getStep();
				moving = true;
			}

			if (this.pendingY > 0) {
				targetY += this.getStep();
				screen.requestSort();
				this.pendingY -= this.getStep();
				moving = true;
			} else if (this.pendingY < 0) {
				targetY -= this.getStep();
				screen.requestSort();
				this.pendingY += this.getStep();
				moving = true;
			}

			// A remainder smaller than a step is dropped: pendingX 6 with a step of 4 moves 4 and
			// leaves 2, which is cleared.
			if (Math.abs(this.pendingX) < this.getStep()) {
				this.pendingX = 0;
			}

			if (Math.abs(this.pendingY) < this.getStep()) {
				this.pendingY = 0;
			}

			if (moving) {
				// moveState is 1 even when the move below is refused, and the pending amount spent
				// on it is not given back.
				this.moveState = 1;
				if (this.tryMoveTo(startX, startY, targetX, targetY)) {
					this.x = targetX;
					this.y = targetY;
					if (this.recordingPath) {
						this.pathXs.addElement(new Integer(targetX));
						this.pathYs.addElement(new Integer(targetY));
						// The oldest point is dropped once the trail holds more than tileSize /
						// getStep points, keeping roughly one tile of movement.
						if (this.pathXs.size() > MapScreen.tileSize / this.getStep()) {
							this.pathXs.removeElementAt(0);
							this.pathYs.removeElementAt(0);
						}
					}

					if (GameCore.focusId == this.spriteId) {
						screen.centerCamera = true;
					}
				} else {
					this.x = startX;
					this.y = startY;
				}
			} else {
				this.moveState = 0;
			}
		}

		this.updateAnimation();
		this.updateTileCoords();
		this.onArrive();
	}

	/**
	 * Like stepRightChecked on the y axis: the feet row after the step must be walkable before
	 * actors are checked. Positive maxDelta moves toward larger y.
	 */
	public final void stepDownChecked(MapScreen mapScreen, int maxDelta) {
		int startX = this.x;
		int startY = this.y;
		int curX = this.x;
		int curY = this.y;
		int stepLen = this.getStep();
		if (maxDelta > 0) {
			while (maxDelta >= stepLen
					&& mapScreen.isWalkable(curX / MapScreen.tileSize,
							(this.getBottom() + stepLen) / MapScreen.tileSize)
					&& this.tryMoveTo(startX, startY, curX, curY + stepLen)) {
				curY += stepLen;
				maxDelta -= stepLen;
			}

			if (maxDelta > 0 && mapScreen.isWalkable(curX / MapScreen.tileSize,
					(this.getBottom() + maxDelta) / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX, curY + maxDelta);
			}
		} else if (maxDelta < 0) {
			while (maxDelta <= -stepLen
					&& mapScreen.isWalkable(curX / MapScreen.tileSize,
							(this.getBottom() - stepLen) / MapScreen.tileSize)
					&& this.tryMoveTo(startX, startY, curX, curY - stepLen)) {
				curY -= stepLen;
				maxDelta += stepLen;
			}

			if (maxDelta < 0 && mapScreen.isWalkable(curX / MapScreen.tileSize,
					(this.getBottom() + maxDelta) / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX, curY + maxDelta);
			}
		}

		if (GameCore.focusId == this.spriteId) {
			mapScreen.centerCamera = true;
		}

		this.updateTileCoords();
		mapScreen.requestSort();
	}

	/**
	 * Euclidean distance test that leaves out ghost actors.
	 */
	public final boolean isNearUnblocked(MapActor actor, int distanceThreshold) {
		return actor.ghost ? false : this.distanceTo(actor) < distanceThreshold;
	}

	/**
	 * Uses the boxes of kind ownKind and otherKind in the current frames, each at its actor's
	 * position. Without collision it falls back to same-tile.
	 */
	public final boolean collidesPixels(MapActor other, int ownKind, int otherKind) {
		boolean hit;
		if (this.collisionEnabled) {
			hit = AnimPlayer.collides(this.sprite.getCurrentFrame().getRects(), this.x, this.y, ownKind,
					other.sprite.getCurrentFrame().getRects(), other.x, other.y, otherKind,
					this.directionIndex, other.directionIndex);
		} else {
			hit = other.tileX == this.tileX && other.tileY == this.tileY;
		}

		return hit;
	}

	/**
	 * Positive maxDelta moves toward smaller x and negative toward larger x, the reverse of
	 * stepRightChecked; faceLeft turns the actor to facing 2 unless a one-off animation runs.
	 */
	public final void stepLeft(MapScreen mapScreen, int maxDelta, boolean faceLeft) {
		int startX = this.x;
		int startY = this.y;
		int curX = this.x;
		int curY = this.y;
		if (faceLeft) {
			this.faceIfFree(2);
		}

		int stepLen = this.getStep();
		if (maxDelta > 0) {
			while (maxDelta >= stepLen
					&& mapScreen.isWalkable((curX - stepLen) / MapScreen.tileSize, this.getBottom() / MapScreen.tileSize)
					&& this.tryMoveTo(startX, startY, curX - stepLen, curY)) {
				curX -= stepLen;
				maxDelta -= stepLen;
			}

			if (maxDelta > 0 && mapScreen.isWalkable((curX - maxDelta) / MapScreen.tileSize,
					this.getBottom() / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX - maxDelta, curY);
			}
		} else if (maxDelta < 0) {
			while (maxDelta <= -stepLen
					&& mapScreen.isWalkable((curX + stepLen) / MapScreen.tileSize, this.getBottom() / MapScreen.tileSize)
					&& this.tryMoveTo(startX, startY, curX + stepLen, curY)) {
				curX += stepLen;
				maxDelta += stepLen;
			}

			// Here maxDelta is negative, so curX - maxDelta lies to the right of curX.
			if (maxDelta < 0 && mapScreen.isWalkable((curX - maxDelta) / MapScreen.tileSize,
					this.getBottom() / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX - maxDelta, curY);
			}
		}

		if (GameCore.focusId == this.spriteId) {
			mapScreen.centerCamera = true;
		}

		this.updateTileCoords();
	}

	/**
	 * Mirror of alignUp toward larger y. It is guarded by the map height and checks the tile two
	 * rows down.
	 */
	public final void alignDown(MapScreen mapScreen, boolean slide) {
		this.facingDirection = 0;
		if (this.facingDirection != 0) {
			this.facingDirection = 0;
		} else {
			int col = this.x / MapScreen.tileSize;
			int row = this.getBottom() / MapScreen.tileSize;
			int innerX = this.x % MapScreen.tileSize;
			int innerY = this.getBottom() % MapScreen.tileSize;
			if (row < mapScreen.getHeightTiles()) {
				// innerY + offset at or past tileSize means the look-ahead point lies in the next
				// row down.
				if (innerY + this.directionOffset(0) >= MapScreen.tileSize
						&& !mapScreen.canMoveTo(this, col, row + 2)) {
					if (slide) {
						if (innerX < MapScreen.tileSize >> 1 && col > 0
								&& mapScreen.canMoveTo(this, col - 1, row + 1)) {
							this.pendingX = this.pendingX - this.speedForFacing();
						} else if (innerX > MapScreen.tileSize >> 1
								&& col < mapScreen.widthTiles - 1) {
							++col;
							++row;
							if (mapScreen.canMoveTo(this, col, row)) {
								this.pendingX = this.pendingX + this.speedForFacing();
							}
						}
					}
				} else {
					this.pendingY = this.pendingY + this.speedForFacing();
					this.pendingX = 0;
				}
			}

		}
	}

	/**
	 * The target gets fresh trail vectors and starts recording, so a follower can read where it
	 * went; a null target only clears this actor's target.
	 */
	public final void follow(MapActor target) {
		this.target = target;
		if (this.target != null) {
			this.target.pathXs = new Vector();
			this.target.pathYs = new Vector();
			this.target.recordingPath = true;
		}

	}

	@Override
	public void paint(Graphics graphics, int cameraX, int cameraY) {
		// Debug drawing: the current tile is filled and the route is drawn as lines between tile
		// centres.
		if (DebugConfig.verbose) {
			graphics.setColor(-16711936);
			graphics.fillRect(this.tileX * MapScreen.tileSize - cameraX - 2, this.tileY * MapScreen.tileSize - cameraY - 2,
					MapScreen.tileSize + 4, MapScreen.tileSize + 4);
			if (this.pathPoints != null) {
				graphics.setColor(-65536);

				// each path point packs the tile column in the low 16 bits and the row in the high 16 bits
				for (int i = 0; i < this.pathPoints.length - 1; ++i) {
					graphics.drawLine((this.pathPoints[i] & 0xffff) * MapScreen.tileSize
							+ (MapScreen.tileSize >> 1) - cameraX, (this.pathPoints[i] >>> 16) * MapScreen.tileSize
							+ (MapScreen.tileSize >> 1) - cameraY, (this.pathPoints[i + 1] & 0xffff)
							* MapScreen.tileSize + (MapScreen.tileSize >> 1) - cameraX, (this.pathPoints[i + 1]
							>>> 16) * MapScreen.tileSize + (MapScreen.tileSize >> 1) - cameraY);
				}
			}
		}

		if (this.isVisible()) {
			this.draw(graphics, cameraX, cameraY);
			// markerFrame 0 means no marker, and larger values are one-based, so frame markerFrame - 1
			// is shown.
			if (this.markerFrame != 0) {
				// Marker and effect players are created on first use and kept until they are
				// released.
				if (this.markerSprite == null) {
					this.markerSprite = new AnimPlayer("/rpg/sprite/" + DebugConfig.taskDir);
				}

				this.markerSprite.update(this.markerFrame - 1, -1);
				this.markerSprite.draw(graphics, this.x - cameraX, this.getBottom() - cameraY - this.height);
			}

			if (this.effectActive) {
				if (this.effectSprite == null) {
					this.effectSprite = new AnimPlayer("/rpg/sprite/" + DebugConfig.roleEmoteDir);
				}

				// The effect is drawn heightOffsets[spriteId] pixels above the feet and is
				// released once it stops, so effectActive is turned off by the effect itself.
				this.effectSprite.update(this.effectFrame, 1);
				this.effectSprite.draw(graphics, this.x - cameraX, this.getBottom() - cameraY
						- this.heightOffsets[this.spriteId]);
				if (this.effectSprite.isStopped()) {
					this.effectActive = false;
					this.effectSprite.release();
					this.effectSprite = null;
				}
			}
		}

	}

	/**
	 * Integer Euclidean distance; the squared sum is int arithmetic and leaves the int range once
	 * the distance exceeds about 46340 pixels.
	 */
	public final int distanceTo(MapActor actor) {
		return (int) Util.sqrt((this.x - actor.x) * (this.x - actor.x) + (this.y - actor.y)
				* (this.y - actor.y));
	}

	/**
	 * Releases each player and nulls it, so a second call finds nothing to release.
	 */
	@Override
	public void dispose() {
		if (this.markerSprite != null) {
			this.markerSprite.release();
			this.markerSprite = null;
		}

		if (this.effectSprite != null) {
			this.effectSprite.release();
			this.effectSprite = null;
		}

		if (this.sprite != null) {
			this.sprite.release();
			this.sprite = null;
		}

	}

	public void castSkill(int kind) {
	}

	/**
	 * Positive maxDelta moves toward smaller y, the reverse of stepDownChecked; negative moves
	 * toward larger y.
	 */
	public final void stepUp(MapScreen mapScreen, int maxDelta) {
		int startX = this.x;
		int startY = this.y;
		int curX = this.x;
		int curY = this.y;
		int stepLen = this.getStep();
		if (maxDelta > 0) {
			while (maxDelta >= stepLen
					&& mapScreen.isWalkable(curX / MapScreen.tileSize, (this.getBottom() - stepLen)
							/ MapScreen.tileSize)
					&& this.tryMoveTo(startX, startY, curX, curY - stepLen)) {
				curY -= stepLen;
				maxDelta -= stepLen;
			}

			if (maxDelta > 0 && mapScreen.isWalkable(curX / MapScreen.tileSize,
					(this.getBottom() - maxDelta) / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX, curY - maxDelta);
			}
		} else if (maxDelta < 0) {
			while (maxDelta <= -stepLen
					&& mapScreen.isWalkable(curX / MapScreen.tileSize,
							(this.getBottom() + stepLen) / MapScreen.tileSize)
					&& this.tryMoveTo(startX, startY, curX, curY + stepLen)) {
				curY += stepLen;
				maxDelta += stepLen;
			}

			if (maxDelta < 0 && mapScreen.isWalkable(curX / MapScreen.tileSize,
					(this.getBottom() - maxDelta) / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX, curY - maxDelta);
			}
		}

		if (GameCore.focusId == this.spriteId) {
			mapScreen.centerCamera = true;
		}

		this.updateTileCoords();
		mapScreen.requestSort();
	}

	/**
	 * Unlike alignUp, it queues a left move when the tile two columns left is passable, slides
	 * only when that tile is blocked, and inside the current tile moves only while col is above 0.
	 */
	public final void alignLeft(MapScreen mapScreen, boolean slide) {
		this.facingDirection = 2;
		if (this.facingDirection != 2) {
			this.facingDirection = 2;
		} else {
			int col = this.x / MapScreen.tileSize;
			int row = this.getBottom() / MapScreen.tileSize;
			int innerX = this.x % MapScreen.tileSize;
			int innerY = this.getBottom() % MapScreen.tileSize;
			if (col >= 0) {
				// innerX 2 with an offset of -8 gives -6, so the look-ahead point is in the column
				// to the left.
				if (innerX + this.directionOffset(2) < 0) {
					if (mapScreen.canMoveTo(this, col - 2, row)) {
						this.pendingX = this.pendingX - this.speedForFacing();
					} else if (slide) {
						if (innerY < MapScreen.tileSize >> 1 && row > 0 && mapScreen.canMoveTo(this,
								col - 1, row - 1)) {
							this.pendingY = this.pendingY - this.speedForFacing();
						} else if (innerY > MapScreen.tileSize >> 1
								&& row < mapScreen.heightTiles - 1) {
							--col;
							++row;
							if (mapScreen.canMoveTo(this, col, row)) {
								this.pendingY = this.pendingY + this.speedForFacing();
							}
						}
					}
				} else if (col > 0) {
					this.pendingX = this.pendingX - this.speedForFacing();
				}
			}

		}
	}

	/**
	 * True when the target tile is directly ahead, one tile away in the facing direction. Facing 1
	 * looks toward smaller rows, 0 toward larger rows, 2 toward smaller columns and 3 toward
	 * larger columns.
	 */
	public final boolean isFacingTile(int targetTileX, int targetTileY) {
		boolean facingTile = true;
		// The target is shifted one tile back toward the actor, so equality means adjacency:
		// facing 3 on tile (5,2) with target (6,2) gives 5 = 5, true.
		if (this.facingDirection == 1) {
			++targetTileY;
		} else if (this.facingDirection == 0) {
			--targetTileY;
		} else if (this.facingDirection == 2) {
			++targetTileX;
		} else if (this.facingDirection == 3) {
			--targetTileX;
		}

		if (this.tileX != targetTileX || this.tileY != targetTileY) {
			facingTile = false;
		}

		return facingTile;
	}

	/**
	 * A negative spriteId has no table entry and keeps the current player; otherwise the old
	 * player is released before the table's sprite path is loaded, then the frame and size are
	 * refreshed.
	 */
	public void loadSprite() {
		if (this.spriteId >= 0) {
			this.displayName = GameCore.npcTable[this.spriteId].key;
			if (this.sprite != null) {
				this.sprite.release();
			}

			this.sprite = new AnimPlayer("/rpg/sprite/" + GameCore.npcTable[this.spriteId].value);
			this.updateAnimation();
			this.updateSize();
		}

	}

	/**
	 * Pending offsets were queued in steps of the old speed, so a speed change clears them;
	 * pending 4 spent in steps of 3 would move 3 and drop the 1 left.
	 */
	public final void setSpeeds(int speedX, int speedY) {
		if (this.speedHorizontal != speedX) {
			this.speedHorizontal = speedX;
			this.stepX = speedX;
			this.resetPendingOffsets();
		}

		if (this.speedVertical != speedY) {
			this.speedVertical = speedY;
			this.stepY = speedY;
			this.resetPendingOffsets();
		}

	}

	/**
	 * Checks only that each destination tile is inside the map (isInside), not that it is
	 * walkable, and does not change the facing.
	 */
	public final void stepRight(MapScreen mapScreen, int delta) {
		int startX = this.x;
		int startY = this.y;
		int curX = this.x;
		int curY = this.y;
		int stepLen = this.getStep();
		if (delta > 0) {
			while (delta >= stepLen
					&& mapScreen.isInside((curX + stepLen) / MapScreen.tileSize,
							this.getBottom() / MapScreen.tileSize)
					&& this.tryMoveTo(startX, startY, curX + stepLen, curY)) {
				curX += stepLen;
				delta -= stepLen;
			}

			if (delta > 0
					&& mapScreen.isInside((curX + delta) / MapScreen.tileSize,
							this.getBottom() / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX + delta, curY);
			}
		} else if (delta < 0) {
			while (delta <= -stepLen
					&& mapScreen.isInside((curX - stepLen) / MapScreen.tileSize,
							this.getBottom() / MapScreen.tileSize)
					&& this.tryMoveTo(startX, startY, curX - stepLen, curY)) {
				curX -= stepLen;
				delta += stepLen;
			}

			if (delta < 0
					&& mapScreen.isInside((curX + delta) / MapScreen.tileSize,
							this.getBottom() / MapScreen.tileSize)) {
				this.tryMoveTo(startX, startY, curX + delta, curY);
			}
		}

		if (GameCore.focusId == this.spriteId) {
			mapScreen.centerCamera = true;
		}

		this.updateTileCoords();
	}

	public final void alignRight(MapScreen mapScreen, boolean slide) {
		this.facingDirection = 3;
		if (this.facingDirection != 3) {
			this.facingDirection = 3;
		} else {
			int col = this.x / MapScreen.tileSize;
			int row = this.getBottom() / MapScreen.tileSize;
			int innerX = this.x % MapScreen.tileSize;
			int innerY = this.getBottom() % MapScreen.tileSize;
			if (col < mapScreen.getWidthTiles()) {
				// The look-ahead point in the next column, with the tile two columns right
				// blocked, leads to a slide when allowed; otherwise a right move is queued.
				if (innerX + this.directionOffset(3) >= MapScreen.tileSize
						&& !mapScreen.canMoveTo(this, col + 2, row)) {
					if (slide) {
						if (innerY < MapScreen.tileSize >> 1 && row > 0 && mapScreen.canMoveTo(this,
								col + 1, row - 1)) {
							this.pendingY = this.pendingY - this.speedForFacing();
						} else if (innerY > MapScreen.tileSize >> 1
								&& row < mapScreen.heightTiles - 1) {
							++col;
							++row;
							if (mapScreen.canMoveTo(this, col, row)) {
								this.pendingY = this.pendingY + this.speedForFacing();
							}
						}
					}
				} else {
					this.pendingX = this.pendingX + this.speedForFacing();
				}
			}

		}
	}

	public void reload() {
		this.loadSprite();
	}

	/**
	 * Clears the path and pending offsets first so the new mover starts from an aligned actor; 0
	 * and any unknown value give PathFollower.
	 */
	public final void setBehavior(int behaviorType) {
		this.resetPath();
		Mover behavior;
		switch (behaviorType) {
			case 0:
				behavior = new PathFollower(this);
				break;
			case 1:
				behavior = new PathChaser(this);
				break;
			case 2:
				behavior = new PathSeeker(this);
				break;
			case 3:
				behavior = new RandomPathWalker(this);
				break;
			case 4:
				behavior = new HorizontalChaser(this);
				break;
			case 5:
				behavior = new RandomWanderer(this);
				break;
			default:
				behavior = new PathFollower(this);
		}

		this.moveBehavior = behavior;
	}

	/**
	 * The current index is saved for updateAnimation to restore; a second call before the first
	 * animation ends saves the first one-off's index instead.
	 */
	public final void playAnimation(int animIndex, int loops) {
		this.savedAction = this.sprite.animIndex;
		this.animating = true;
		this.sprite.update(animIndex, loops);
	}

	/**
	 * Turning is refused while a one-off animation runs or while the facing is 4 or more.
	 */
	public final void faceIfFree(int direction) {
		boolean canTurn = this.facingDirection < 4 && !this.animating;
		if (canTurn) {
			this.facingDirection = direction;
		}

	}

	/**
	 * Feet position: y plus the Sprite's bottomPadding; tile rows for walkability and drawing use
	 * this, not y.
	 */
	@Override
	public int getBottom() {
		return this.y + this.bottomPadding;
	}

	/**
	 * States below 4 are facings and cancel a one-off animation. 4 and up play animation stateId -
	 * 4 (6 plays 2). savedAction is not updated here, so the frame restored afterwards is whatever
	 * playAnimation last saved.
	 */
	public final void setState(int stateId) {
		if (stateId < 4) {
			this.facingDirection = stateId;
			this.animating = false;
		} else {
			this.animating = true;
			this.sprite.resetLoops();
			this.sprite.update(stateId - 4, -1);
		}

	}

	public void interact() {
	}

	public void onArrive() {
	}

	public void onSpawn() {
	}

	public boolean isSolid() {
		return false;
	}

	// 11 is dying and 12 gone in the fighters' states
	public boolean isAlive() {
		return this.moveState != 11 && this.moveState != 12;
	}

	/**
	 * Size comes from the first frame's bounds, not the current frame's.
	 */
	public final void updateSize() {
		Rect bounds = this.sprite.getFirstFrameBounds();
		this.width = bounds.width;
		this.height = bounds.height;
	}

	public final boolean isVisibleObstacle() {
		return this.isVisible() && this.obstacle;
	}

	// an obstacle blocks the moves of the others (tryMoveTo)
	public final void setObstacle(boolean obstacle) {
		this.obstacle = obstacle;
	}

	/**
	 * True when nothing is queued, which is when updateMovement asks the mover for a new move.
	 */
	public final boolean isAligned() {
		return this.pendingX == 0 && this.pendingY == 0;
	}

	/**
	 * Facings 0 and 1 use speedVertical, and all others speedHorizontal.
	 */
	public final int getStep() {
		return this.facingDirection != 1 && this.facingDirection != 0 ? this.speedHorizontal : this.speedVertical;
	}

	public final void resetPath() {
		this.resetPendingOffsets();
		this.pathPoints = null;
		this.pathIndex = 0;
	}

	/**
	 * True while pathIndex still points inside a route.
	 */
	public final boolean hasPathLeft() {
		return this.pathPoints != null && this.pathIndex < this.pathPoints.length;
	}

	public final int getFacingDirection() {
		return this.facingDirection;
	}
}
