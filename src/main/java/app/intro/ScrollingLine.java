/*
 * Fades one centered text line or image in and out by layering a fixed translucent mask over it.
 * show starts a fade-in, hide starts a fade-out, and showInstant jumps straight to fully shown.
 * tick moves fadeStep between 0 and fadeSteps, and render draws the content and then one mask
 * layer per missing step.
 */
package app.intro;

import app.game.GameCore;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingLine {
   public static int fadeSteps = 10; // 渐变总步数
   /**
    * Shared by every instance as the mask source with scan length boxWidth, so it must hold at
    * least boxWidth times boxHeight pixels.
    */
   public static int[] shadowPixels; // 半透明遮罩像素数据
   public int fadeStep; // 当前渐变步数
   public int kind; // 文本类型（0=文字，1=图片）
   public boolean fadingIn; // 是否正在淡入
   public boolean fullyShown; // 是否完全显示
   public boolean fadingOut; // 是否正在淡出
   public boolean fullyHidden; // 是否完全隐藏
   boolean visible; // 是否可见
   public String text; // 文本内容
   public int boxWidth; // 框宽度
   public int boxHeight; // 框高度
   public int boxX; // 框X坐标
   public int boxY; // 框Y坐标
   public Image icon;

   /**
    * Pads the text by 2 pixels on each side. boxY is y-2, so render draws the top of the text at
    * exactly y.
    */
   public ScrollingLine(String text, int y) {
      this.kind = 0;
      this.fadingIn = false;
      this.fullyShown = false;
      this.fadingOut = false;
      this.fullyHidden = false;
      this.visible = false;
      this.kind = 0;
      this.text = text;
      this.boxWidth = GameCore.smallFont.stringWidth(this.text) + 4;
      this.boxHeight = GameCore.smallFontHeight + 4;
      this.boxX = GameCore.screenWidth / 2 - this.boxWidth / 2 - 2;
      this.boxY = y - 2;
   }

   public ScrollingLine(Image image) {
      this.kind = 0;
      this.fadingIn = false;
      this.fullyShown = false;
      this.fadingOut = false;
      this.fullyHidden = false;
      this.visible = false;
      this.kind = 1;
      this.icon = image;
      this.boxWidth = this.icon.getWidth() + 4;
      this.boxHeight = this.icon.getHeight() + 4;
      this.boxX = GameCore.screenWidth / 2 - this.boxWidth / 2 - 2;
      this.boxY = 8;
   }

   /**
    * Fade-in adds 1 per tick and fade-out subtracts 2. From 0, fullyShown is set on the 11th tick,
    * when 11 is clamped to 10. From 10, the line becomes fully hidden and invisible on the 6th
    * tick, when -2 is clamped to 0.
    */
   public final void tick() {
      if(this.fadingIn) {
         ++this.fadeStep;
         if(this.fadeStep > fadeSteps) {
            this.fadeStep = fadeSteps;
            this.fullyShown = true;
            this.fadingIn = false;
         }
      }

      if(this.fadingOut) {
         this.fadeStep -= 2;
         if(this.fadeStep < 0) {
            this.fadeStep = 0;
            this.fullyHidden = true;
            this.fadingOut = false;
            this.visible = false;
         }
      }

   }

   public final void render(Graphics graphics) {
      if(this.visible) {
         if(this.kind == 0) {
            graphics.setColor(16777215);
            graphics.drawString(this.text, this.boxX + 2, this.boxY + 2, 0);
         } else {
            graphics.drawImage(this.icon, this.boxX + 2, this.boxY + 2, 0);
         }

         // 每少一步渐变，多叠一层半透明遮罩
         for(int i = 0; i < fadeSteps - this.fadeStep; ++i) {
            graphics.drawRGB(shadowPixels, 0, this.boxWidth, this.boxX, this.boxY, this.boxWidth, this.boxHeight, true);
         }
      }

   }

   /**
    * fadeStep is not reset. A line shown for the first time fades in from 0, the field's default,
    * and a line shown during a fade-out fades in from wherever it is.
    */
   public final void show() {
      this.visible = true;
      this.fadingIn = true;
      this.fadingOut = false;
   }

   public final void showInstant() {
      this.visible = true;
      this.fadingOut = false;
      this.fadeStep = fadeSteps;
      this.fullyShown = true;
      this.fadingIn = false;
   }

   public final void hide() {
      this.fadingIn = false;
      this.fadingOut = true;
      this.fullyHidden = false;
   }

   static {
      shadowPixels = new int[59696];

      for(int i = 0; i < shadowPixels.length; ++i) {
         shadowPixels[i] = 855638016;
      }

   }
}
