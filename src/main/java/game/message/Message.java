package game.message;

import app.game.GameCore;
import app.gfx.Painter;
import app.gfx.Util;
import game.data.Colors;

import javax.microedition.lcdui.Graphics;

/**
 * A notice box queued in GameCore.eventQueue; Game.pollDialog makes it GameCore.currentMessage and Game
 * draws it. A blocking one stays until the action key (Game.updateScreen) and holds the script
 * runner; the others close by themselves. Colour codes of game.data.Colors are taken out of the
 * text, and the first one sets its colour.
 */
public final class Message {
   public boolean blocking;
   private String[] lines;
   private int color = Colors.colorValues[0];
   private int shownFrames;

   public Message(String text, boolean blocking) {
      this.blocking = blocking;
      StringBuffer sb = new StringBuffer();
      boolean colored = false;
      for (int i = 0; i < text.length(); ++i) {
         int code = Colors.indexOfCode(text.charAt(i));
         if (code == -1) {
            sb.append(text.charAt(i));
         } else if (!colored) {
            color = Colors.colorValues[code];
            colored = true;
         }
      }
      lines = Util.wrapTextToWidth(GameCore.smallFont, sb.toString(), GameCore.screenWidth / 2);
   }

   public Message(String text) {
      this(text, false);
   }

   /** Kind 0 is a plain notice; any other kind blocks. */
   public Message(String text, byte kind) {
      this(text, kind != 0);
   }

   /** A notice that does not block closes after 40 frames (1.6 s at 25 fps). */
   public boolean isFinished() {
      return !blocking && shownFrames > 40;
   }

   public void draw(Graphics g) {
      ++shownFrames;
      int w = GameCore.screenWidth / 2 + 20;
      int h = lines.length * GameCore.smallFontHeight + 10;
      int y = GameCore.screenHeight - h >> 1;
      Painter.fillPanel(g, GameCore.screenWidth - w >> 1, y, w, h);
      g.setColor(color);
      for (int i = 0; i < lines.length; ++i) {
         Painter.drawText(g, lines[i], GameCore.screenWidth >> 1, y + 5 + i * GameCore.smallFontHeight, Graphics.HCENTER | Graphics.TOP);
      }
   }
}
