package app.anim;

import app.gfx.Cleanup;
import app.gfx.Rect;
import app.gfx.Util;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A sprite bundle shared by the AnimPlayers that load the same path.
 */
public final class Sprite {
   public String path;
   public Image[] images;
   public Frame[] frames;
   public Action[] actions;
   public int defaultAction;
   private Vector players = new Vector();

   /**
    * Reads /rpg/sprite/NAME.bin. All numbers are big-endian, as DataInputStream reads them:
    * <pre>
    * short imageCount; imageCount x UTF name         (an image under /rpg/sprite/, see loadImage)
    * short frameCount; per frame:
    *    short partCount; partCount x { short image, srcX, srcY, width, height, x, y }
    *                                             (a cut of images[image], drawn at x, y from the anchor)
    *    short boxCount;  boxCount  x { byte kind; short x, y, width, height }   (from the anchor)
    * short actionCount; per action:
    *    short length;    length    x { short frame; int duration }   (an index into the frames above)
    * short defaultAction
    * </pre>
    * A missing file leaves the bundle with no images, frames or actions.
    */
   public Sprite(String path) {
      this.path = path;
      images = new Image[0];
      frames = new Frame[0];
      actions = new Action[0];
      try {
         DataInputStream in = Util.openAsset(path);
         images = new Image[in.readShort()];
         for (int i = 0; i < images.length; ++i) {
            images[i] = loadImage(in.readUTF());
         }
         frames = new Frame[in.readShort()];
         for (int i = 0; i < frames.length; ++i) {
            Frame frame = frames[i] = new Frame();
            frame.images = images;
            frame.parts = new short[in.readShort() * 7];
            for (int j = 0; j < frame.parts.length; ++j) {
               frame.parts[j] = in.readShort();
            }
            // The bounds enclose every part; a frame without parts has empty bounds at the anchor.
            int left = 0, top = 0, right = 0, bottom = 0;
            for (int j = 0; j < frame.parts.length; j += 7) {
               int x = frame.parts[j + 5], y = frame.parts[j + 6];
               left = j == 0 ? x : Math.min(left, x);
               top = j == 0 ? y : Math.min(top, y);
               right = j == 0 ? x + frame.parts[j + 3] : Math.max(right, x + frame.parts[j + 3]);
               bottom = j == 0 ? y + frame.parts[j + 4] : Math.max(bottom, y + frame.parts[j + 4]);
            }
            frame.bounds = new Rect(left, top, right - left, bottom - top);
            frame.boxes = new Rect[in.readShort()];
            for (int j = 0; j < frame.boxes.length; ++j) {
               int kind = in.readByte();
               frame.boxes[j] = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
               frame.boxes[j].kind = kind;
            }
         }
         actions = new Action[in.readShort()];
         for (int i = 0; i < actions.length; ++i) {
            Action action = actions[i] = new Action();
            action.frames = new Frame[in.readShort()];
            action.durations = new int[action.frames.length];
            for (int j = 0; j < action.frames.length; ++j) {
               action.frames[j] = frames[in.readShort()];
               action.durations[j] = in.readInt();
            }
         }
         defaultAction = in.readShort();
         in.close();
      } catch (Exception e) {
         Cleanup.reset();
      }
   }

   /** An image by bare name from /rpg/sprite/, in the form DebugConfig.usePng selects. */
   public static Image loadImage(String name) {
      return Util.loadAnyImage("/rpg/sprite/" + name);
   }

   public final void addPlayer(AnimPlayer player) {
      players.addElement(player);
   }

   public final void removePlayer(AnimPlayer player) {
      players.removeElement(player);
   }

   /** Drops the images and the frame images AnimPlayer cached, once no player holds the bundle. */
   public final void releaseImages() {
      for (int i = 0; i < images.length; ++i) {
         images[i] = null;
      }
      for (int i = 0; i < frames.length; ++i) {
         frames[i].image = null;
      }
   }
}
