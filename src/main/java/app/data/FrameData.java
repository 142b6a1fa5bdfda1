/*
 * Plain data record for one frame: id, offsets, size, kind, delay and duration.
 */
package app.data;

public final class FrameData {
    public int frameId;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public byte kind;
    public short delay;
    public int duration;
}
