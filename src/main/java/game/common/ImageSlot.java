package game.common;

import javax.microedition.lcdui.Image;

/**
 * Helper that associates an image frame with its orientation.
 */
public final class ImageSlot {
    /** direction of which image slot belongs to */
    protected byte direction;

    /** image frame */
    protected Image image;

    /** image index in its own image data */
    public int frameIndex ;

    /**
     * A frameIndex of -1 means no frame has been assigned yet.
     */
    public ImageSlot() {
        frameIndex = -1;
    }

    /**
     * The direction stays at its default 0 until setDirection is called.
     */
    public ImageSlot(Image image, int frameIndex) {
        this.image = image;
        this.frameIndex = frameIndex;
    }

    public final void setDirection(byte dir) {
        this.direction = dir;
    }
}
