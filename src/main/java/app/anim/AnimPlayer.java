/*
 * Plays frame animations from sprite bundles that players share through three static parallel
 * vectors, where one index holds a path, its Sprite and the number of players using it. load
 * reuses or creates that entry, and release decrements or removes it, keeping the three vectors
 * aligned. Callers choose an action through update or selectAnimation, call update or advance once
 * per tick to step frames by their durations, and then call draw or drawMirrored. With
 * useCachedImages set, update renders frames into alpha images kept on the shared Frame objects,
 * so other players of the same bundle see them too.
 */
package app.anim;

import app.game.DebugConfig;
import app.gfx.Rect;
import app.gfx.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimPlayer {
    /**
     * Parallel to bundleList and refCounts: an entry sits at the same index in all three, so every
     * addition or removal must touch all three at once.
     */
    public static Vector pathList = new Vector();
    public static Vector bundleList = new Vector();
    public static Vector refCounts = new Vector();
    /**
     * Index into the current action's frames; elapsed counts time units spent on that frame and is
     * reset to 0 when the frame changes.
     */
    public int frameIndex;
    public int elapsed;
    public int animIndex;
    public Sprite bundle;
    /**
     * Per-frame images and their draw offsets for the current action, filled only by buildImages
     * and read only when useCachedImages is true.
     */
    public Image[] frameImages;
    public int[] offsetX;
    public int[] offsetY;
    protected boolean playing = false;
    protected boolean atFrameEnd = false;
    /**
     * A value of 0 or below lets the next update take the caller's loop count. A negative count
     * never reaches 0 when decremented, so playback repeats without end.
     */
    public int loopsLeft = 0;
    public boolean useCachedImages = false;
    public String name = null;

    /**
     * Releases the other player's reference before loading. If that player held the last reference
     * to the same path, the entry is removed, so load creates a fresh Sprite instead of reusing
     * the old one.
     */
    public AnimPlayer(final AnimPlayer other, final String path) {
        if (other != null) {
            other.release();
        }
        this.load(path);
    }

    /**
     * Unlike the two-argument constructor, this one stores the path as given in name, without the
     * .bin suffix that load adds only to its local copy.
     */
    public AnimPlayer(final String name) {
        this(name, (byte) 0);
        this.name = name;
    }

    /**
     * The byte argument is not read; the public String constructor delegates here and then sets
     * name.
     */
    private AnimPlayer(final String path, final byte n) {
        this.load(path);
    }

    /**
     * Normalizes the path so "a" and "a.bin" share one entry. A path already listed has its count
     * raised, for example from 1 to 2 for a second player; a new path gets a Sprite loaded from it
     * and a count of 1. In both cases the bundle records this player.
     */
    private void load(String path) {
        if (!path.endsWith(".bin")) {
            path = path + ".bin";
        }
        final int index = AnimPlayer.pathList.indexOf(path);
        if (index != -1) {
            final Sprite bundle = (Sprite) AnimPlayer.bundleList.elementAt(index);
            final int count = (int) AnimPlayer.refCounts.elementAt(index);
            AnimPlayer.refCounts.setElementAt(new Integer(count + 1), index);
            this.bundle = bundle;
        } else {
            this.bundle = new Sprite(path);
            AnimPlayer.pathList.addElement(path);
            AnimPlayer.bundleList.addElement(this.bundle);
            AnimPlayer.refCounts.addElement(new Integer(1));
        }
        this.bundle.addPlayer(this);
    }

    /**
     * True if any box of the first list with the given kind overlaps any box of the second with
     * otherKind, each list offset by its own origin. A mirror flag of 1 mirrors that list
     * horizontally: a box at x=10, width 20 at origin 100 spans 70..90 instead of 110..130.
     */
    public static boolean collides(final Rect[] boxes, final int x, final int y, final int kind, final Rect[] otherBoxes, final int otherX, final int otherY, final int otherKind, final int mirror, final int otherMirror) {
        if (boxes == null || otherBoxes == null) {
            return false;
        }
        for (int i = 0; i < boxes.length; ++i) {
            final Rect box = boxes[i];
            if (box.kind == kind) {
                for (int j = 0; j < otherBoxes.length; ++j) {
                    final Rect otherBox = otherBoxes[j];
                    int left = box.x + x;
                    final int top = box.y + y;
                    int otherLeft = otherBox.x + otherX;
                    final int otherTop = otherBox.y + otherY;
                    // Mirroring changes only the horizontal span of a box; its top is the same
                    // either way.
                    if (mirror == 1) {
                        left = x - box.x - box.width;
                    }
                    if (otherMirror == 1) {
                        otherLeft = otherX - otherBox.x - otherBox.width;
                    }
                    if (otherBox.kind == otherKind && Util.boxesOverlap(left, top, box.width, box.height, otherLeft, otherTop, otherBox.width, otherBox.height)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Renders each frame of the action into an image with alpha once and stores it on the shared
     * Frame, so later builds by any player sharing the bundle reuse it.
     */
    private void buildImages(final int action) {
        final int length = this.bundle.actions[action].frames.length;
        this.frameImages = new Image[length];
        this.offsetX = new int[length];
        this.offsetY = new int[length];
        for (int i = 0; i < length; ++i) {
            final Frame frame = this.bundle.actions[action].frames[i];
            final Rect bounds = frame.getBounds();
            // A Frame that already holds an image, built by this or another player of the bundle,
            // is reused without redrawing.
            if (frame.image == null) {
                final int width = bounds.width;
                final int height = bounds.height;
                // Drawing at minus the bounds origin puts the bounds' top-left at image pixel 0,0.
                // For example, bounds at -8,-30 are drawn at 8,30, and offsetX/offsetY later shift
                // the image back by -8,-30.
                final int drawX = -bounds.x;
                final int drawY = -bounds.y;
                final int[] array = new int[width * height];
                final Image image = Image.createImage(width, height);
                final Graphics graphics = image.getGraphics();
                // Fills the image with a key color that the loop below turns into fully
                // transparent pixels, because an Image from createImage is opaque.
                graphics.setColor(-65281);
                graphics.fillRect(0, 0, width, height);
                if (this.bundle.actions[action].frames.length > i) {
                    this.bundle.actions[action].frames[i].draw(graphics, drawX, drawY);
                }
                // Reads the pixels back as ARGB so the key color can be replaced; createRGBImage
                // with processAlpha true then keeps the zeroed pixels transparent.
                image.getRGB(array, 0, width, 0, 0, width, height);
                for (int j = 0; j < array.length; ++j) {
                    if (array[j] == -65281) {
                        array[j] = 0;
                    }
                }
                this.frameImages[i] = Image.createRGBImage(array, width, height, true);
                frame.image = this.frameImages[i];
                this.offsetX[i] = bounds.x;
                this.offsetY[i] = bounds.y;
            } else {
                this.frameImages[i] = frame.image;
                this.offsetX[i] = bounds.x;
                this.offsetY[i] = bounds.y;
            }
        }
    }

    public final int getAnimCount() {
        return this.bundle.actions.length;
    }

    public final void selectAnimation(final int animIndex) {
        this.animIndex = animIndex;
        this.frameIndex = 0;
        this.elapsed = 0;
        this.atFrameEnd = false;
    }

    /**
     * Plays the given action. An out-of-range action or frame stops playback. Each call advances
     * elapsed by DebugConfig.timeStep, the time step in the units of durations.
     */
    public final void update(final int action, final int loopsLeft) {
        // An action past the end stops playback. So does a frame index past the current action's
        // frames, which is tested before a switch below resets it.
        if (action >= this.bundle.actions.length) {
            this.playing = false;
        } else if (this.bundle.actions[this.animIndex].frames.length <= this.frameIndex) {
            this.playing = false;
        } else {
            // Switching actions restarts at frame 0 with no elapsed time. With cached images, it
            // first clears the images of old-action frames that do not also occur, by equals, in
            // the new action, so shared frames keep theirs. It then drops this player's array and
            // rebuilds it for the new action.
            if (this.animIndex != action) {
                if (this.useCachedImages) {
                    for (int i = 0; i < this.bundle.actions[this.animIndex].frames.length; ++i) {
                        int shared = 0;
                        int j = 0;
                        while (j < this.bundle.actions[action].frames.length) {
                            if (this.bundle.actions[this.animIndex].frames[i].equals(this.bundle.actions[action].frames[j])) {
                                shared = 1;
                                break;
                            }
                            ++j;
                        }
                        if (shared == 0) {
                            this.bundle.actions[this.animIndex].frames[i].image = null;
                        }
                    }
                    if (this.frameImages != null) {
                        for (int k = 0; k < this.frameImages.length; ++k) {
                            this.frameImages[k] = null;
                        }
                        this.frameImages = null;
                    }
                    this.buildImages(action);
                }
                this.frameIndex = 0;
                this.elapsed = 0;
            } else if (this.frameImages == null && this.useCachedImages) {
                this.buildImages(action);
            }
            this.animIndex = action;
            this.playing = true;
            // A positive count in progress is kept, so repeated calls with the same argument do
            // not restart it.
            if (this.loopsLeft <= 0) {
                this.loopsLeft = loopsLeft;
            }
            if (this.playing) {
                // A frame advances on the update after elapsed reaches its duration. With duration
                // 3 and step 1, elapsed goes 1, 2, 3 and the fourth update moves on.
                if (this.elapsed >= this.bundle.actions[this.animIndex].durations[this.frameIndex]) {
                    this.elapsed = 0;
                    if (this.frameIndex < this.bundle.actions[this.animIndex].frames.length - 1) {
                        ++this.frameIndex;
                        this.atFrameEnd = false;
                        // Marks the end one step early: set once the last frame will reach its
                        // duration after this step. With duration 3 and step 1, it is set at elapsed
                        // 2.
                        if (this.frameIndex == this.bundle.actions[this.animIndex].frames.length - 1 && this.elapsed + DebugConfig.timeStep >= this.bundle.actions[this.animIndex].durations[this.frameIndex]) {
                            this.atFrameEnd = true;
                        }
                    } else {
                        // At the end of the last frame each pass uses up one loop. At 0, playback
                        // stops on the last frame; otherwise it wraps to frame 0.
                        this.atFrameEnd = true;
                        --this.loopsLeft;
                        if (this.loopsLeft == 0) {
                            this.playing = false;
                        } else {
                            this.frameIndex = 0;
                        }
                    }
                } else if (this.frameIndex == this.bundle.actions[this.animIndex].frames.length - 1 && this.elapsed + DebugConfig.timeStep >= this.bundle.actions[this.animIndex].durations[this.frameIndex]) {
                    this.atFrameEnd = true;
                }
                this.elapsed += DebugConfig.timeStep;
            }
        }
    }

    /**
     * Cached images are drawn at the stored bounds offsets with anchor 20, which is top-left in
     * MIDP Graphics; otherwise the Frame draws itself. Nothing is drawn while the frame index is
     * past the action's frames.
     */
    public final void draw(final Graphics graphics, final int x, final int y) {
        if (this.bundle.actions[this.animIndex].frames.length > this.frameIndex) {
            if (this.useCachedImages) {
                graphics.drawImage(this.frameImages[this.frameIndex], this.offsetX[this.frameIndex] + x, this.offsetY[this.frameIndex] + y, 20);
            } else {
                this.bundle.actions[this.animIndex].frames[this.frameIndex].draw(graphics, x, y);
            }
        }
    }

    /**
     * Indexes the bundle's whole frame table, not the frames of the current action.
     */
    public final Frame getFrame(final int index) {
        return this.bundle.frames[index];
    }

    public final void resetLoops() {
        this.loopsLeft = -1;
    }

    /**
     * Transform 2 is Sprite.TRANS_MIRROR and anchor 24 is top-right, so the image's right edge
     * sits at x minus offsetX. A frame spanning x-8..x+12 unmirrored spans x-12..x+8 here.
     */
    public final void drawMirrored(final Graphics graphics, final int x, final int y) {
        if (this.bundle.actions[this.animIndex].frames.length > this.frameIndex) {
            if (this.useCachedImages) {
                graphics.drawRegion(this.frameImages[this.frameIndex], 0, 0, this.frameImages[this.frameIndex].getWidth(), this.frameImages[this.frameIndex].getHeight(), 2, x - this.offsetX[this.frameIndex], this.offsetY[this.frameIndex] + y, 24);
            } else {
                this.bundle.actions[this.animIndex].frames[this.frameIndex].paintFlipped(graphics, x, y);
            }
        }
    }

    public final Action getAnimInfo(final int index) {
        return this.bundle.actions[index];
    }

    /**
     * Continues the current action, passing back its own loop count.
     */
    public final void advance() {
        this.update(this.animIndex, this.loopsLeft);
    }

    public final Frame getCurrentFrame() {
        return this.bundle.actions[this.animIndex].frames[this.frameIndex];
    }

    /**
     * Returns at the first box of kind 0 in any frame of action index.
     */
    public final boolean hasZeroFlag(final int index) {
        final Action action = this.bundle.actions[index];
        for (int i = 0; i < action.frames.length; ++i) {
            final Frame frame = action.frames[i];
            for (int j = 0; j < frame.boxes.length; ++j) {
                if (frame.boxes[j].kind == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Rect getFirstFrameBounds() {
        return this.bundle.actions[this.animIndex].frames[0].getBounds();
    }

    /**
     * Returns at the first box of kind 1 in any frame of action index.
     */
    public final boolean hasOneFlag(final int index) {
        final Action action = this.bundle.actions[index];
        for (int i = 0; i < action.frames.length; ++i) {
            final Frame frame = action.frames[i];
            for (int j = 0; j < frame.boxes.length; ++j) {
                if (frame.boxes[j].kind == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isStopped() {
        return !this.playing;
    }

    /**
     * Set one step before the last frame runs out and on each loop wrap; cleared only when a frame
     * advances or selectAnimation runs.
     */
    public final boolean isFrameEnd() {
        return this.atFrameEnd;
    }

    /**
     * Unlike isFrameEnd, this is true only once elapsed has actually reached the last frame's
     * duration.
     */
    public final boolean isLastFrame() {
        return this.frameIndex == this.bundle.actions[this.animIndex].frames.length - 1 && this.elapsed >= this.bundle.actions[this.animIndex].durations[this.frameIndex];
    }

    /**
     * Finds the bundle by its own path, so Sprite.path must equal the .bin path that load stored.
     * While other players remain, it only decrements the count and, with cached images, clears the
     * current action's frame images on the shared bundle. The last player removes the entry from
     * all three vectors and calls releaseImages.
     */
    public final void release() {
        final int index = AnimPlayer.pathList.indexOf(this.bundle.path);
        final int count;
        if ((count = (int) AnimPlayer.refCounts.elementAt(index)) > 1) {
            AnimPlayer.refCounts.setElementAt(new Integer(count - 1), index);
            if (this.useCachedImages && this.bundle.actions.length > 0 && this.bundle.actions[this.animIndex] != null) {
                for (int i = 0; i < this.bundle.actions[this.animIndex].frames.length; ++i) {
                    this.bundle.actions[this.animIndex].frames[i].image = null;
                }
            }
        } else {
            AnimPlayer.pathList.removeElementAt(index);
            AnimPlayer.bundleList.removeElementAt(index);
            this.bundle.releaseImages();
            AnimPlayer.refCounts.removeElementAt(index);
        }
        this.bundle.removePlayer(this);
    }

    /**
     * True for one update per frame. elapsed equals timeStep only right after the update that
     * entered the frame, which set it to 0 and added one step. The frame must also hold a box of
     * kind 1.
     */
    public final boolean isTriggerFrame() {
        final Frame frame = this.bundle.actions[this.animIndex].frames[this.frameIndex];
        for (int i = 0; i < frame.boxes.length; ++i) {
            if (frame.boxes[i].kind == 1 && this.elapsed == DebugConfig.timeStep) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the index only; elapsed and atFrameEnd keep their values.
     */
    public final void gotoLastFrame() {
        this.frameIndex = this.bundle.actions[this.animIndex].frames.length - 1;
    }
}
