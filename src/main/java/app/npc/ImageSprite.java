/*
 * Draws one image from its top-left position, rotated or mirrored by the transform byte, and can
 * mark its bottom edge for debugging. dispose drops every image reference.
 */
package app.npc;

import app.game.DebugConfig;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple or transformed image sprite.
 */
public final class ImageSprite extends Sprite {
    public byte transform;
    public Image image;
    public Image alternateImage;
    public String imagePath;
    public Image[] frames = new Image[8];

    @Override
    public final boolean hitTest(int x, int y, int width, int height) {
        return super.hitTest(x, y, width, height);
    }

    @Override
    public final void paint(Graphics g, int drawX, int drawY) {
        if (isVisible()) {
            int dx = this.x - drawX;
            int dy = this.y - drawY;
            // The region size comes from the image, not the width and height fields. The whole
            // image is drawn, while those fields only affect hit tests and the debug line.
            int width = this.image.getWidth();
            int height = this.image.getHeight();

            // Exceptions from drawRegion, such as one for an out-of-range transform, are swallowed
            // so painting can go on.
            try {
                // Anchor 20 is TOP|LEFT. The transform rotates or mirrors the region around that
                // anchor.
                g.drawRegion(this.image, 0, 0, width, height, this.transform, dx, dy, 20);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled)
                    System.out.println("模块有错误！");
            }
        }

        // This runs even for a hidden sprite and spans the width field, not the image width.
        if (DebugConfig.verbose) { // mark the bottom edge
            g.setColor(0x00ff00);
            g.drawLine(this.x - drawX, this.getBottom() - drawY,
                    this.x + this.width - drawX, this.getBottom() - drawY);
        }
    }

    @Override
    public final void dispose() {
        image = null;
        alternateImage = null;
        frames = null;
    }
}
