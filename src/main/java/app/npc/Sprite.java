package app.npc;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all Sprite
 */
public abstract class Sprite {

    /** identifier */
    public int spriteId = -1;

    /** position x, y */
    public int x, y;

    /** width and height */
    public int width, height;

    /** layer index*/
    public int layer;

    /** extra distance below this object's bottom edge */
    public int bottomPadding;

    /** visibility flag */
    private boolean visible = true;

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Test whether the given rectangle overlaps this sprite's bounding box.
     */
    public boolean hitTest(int x, int y, int width, int height) {
        // Touching edges count as overlap, and the left bound of the given rectangle is widened by
        // 20 pixels.
        return this.x + this.width >= x - 20
                && this.x <= x + width
                && this.y + this.height >= y
                && this.y <= y + height;
    }

    /**
     * Set the top-left position of this sprite.
     */
    public void setPosition(int positionX, int positionY) {
        this.x = positionX;
        this.y = positionY;
    }

    /**
     * Paint the sprite onto the graphics buffer.
     *
     * @param g buffer graphics context
     * @param drawX horizontal view offset subtracted from the sprite position
     * @param drawY vertical view offset subtracted from the sprite position
     */
    public abstract void paint(Graphics g, int drawX, int drawY);

    // Accessors for position and visibility
    public final boolean isVisible() {
        return visible;
    }

    public int getX() {
        return x;
    }

    /**
     * Subclasses release their image or animation references here.
     */
    public abstract void dispose();

    /**
     * 返回当前对象的底部坐标 (y + height + bottomPadding)。
     */
    public int getBottom() {
        // Example: y 100, height 32 and bottomPadding 4 give 136. Animated sprites use this as
        // their vertical draw anchor.
        return y + height + bottomPadding;
    }
}
