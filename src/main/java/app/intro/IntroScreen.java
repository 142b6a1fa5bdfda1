/*
 * Holds the intro story as pages of lines, each with its text and a screen y given as a decimal
 * string, and at construction turns every line into a ScrollingLine, along with two banner images.
 * render clears the screen to black, then draws both banners and every line. Each line draws only
 * while visible, so which lines appear depends on show and hide calls on those objects. When
 * showPrompt is set, the prompt text is drawn centered 40 pixels above the bottom edge.
 */
package app.intro;

import app.game.GameCore;
import app.anim.AnimPlayer;
import app.gfx.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen {
   int revealTick;
   int storyStep;
   boolean waitingInput;
   String[][][] storyLines; // 剧情文本段落：[段落][行][文本/纵坐标]
   int currentPage;
   int nextLine;
   boolean showPrompt; // 是否显示"点击屏幕继续"提示
   AnimPlayer animPlayer; // 精灵动画播放器
   ScrollingLine[][] storyEntries; // 剧情行渲染对象
   ScrollingLine topBanner; // 标题图片一
   ScrollingLine bottomBanner; // 标题图片二

   public IntroScreen() {
      this.revealTick = 0;
      this.storyStep = 0;
      this.waitingInput = false;
      this.storyLines = new String[][][]{
         {{"我", "60"}, {"即为顽石转世者！", "110"}}, // 第一段落：独白
         {{"天为父，", "60"}, {"地为母，", "110"}, {"石为胎。", "160"}}, // 第二段落
         {{"我甘愿，", "60"}, {"压在五行山下，", "110"}, {"五百个", "160"}, {"春夏秋冬，严寒酷暑。", "210"}}, // 第三段落
         {{"300年前，", "185"}, {"灵台方寸山。", "210"}}, // 第四段落：背景
         {{"为求长生，", "185"}, {"我来到这里。", "210"}, {"也是在这里，", "235"}, {"我开始拜师学艺。", "260"}}, // 第五段落：拜师
         {{"7年后，", "185"}, {"讲禅会中，", "210"}, {"师父暗示我，", "235"}, {"三更时分前去拜访。", "260"}}, // 第六段落
         {{"照此提示，", "185"}, {"我终学得绝技，", "210"}, {"七十二变。", "235"}}, // 第七段落：技能
         {{"可轻狂的我却不知，", "60"}, {"现在的这一切，", "110"}, {"从那时起，", "160"}, {"都已经注定……", "210"}} // 第八段落：结尾
      };

      this.currentPage = 0;
      this.nextLine = 0;
      this.showPrompt = false;
      // Loads the bundle through the shared cache; load appends .bin to this path.
      this.animPlayer = new AnimPlayer(null, "/rpg/sprite/5JIAN");
      this.storyEntries = new ScrollingLine[this.storyLines.length][];

      int i;
      for(i = 0; i < this.storyLines.length; ++i) {
         this.storyEntries[i] = new ScrollingLine[this.storyLines[i].length];

         for(int j = 0; j < this.storyLines[i].length; ++j) {
            // Integer.valueOf parses the y string, so each second element must be a decimal
            // integer or construction throws NumberFormatException.
            this.storyEntries[i][j] = new ScrollingLine(this.storyLines[i][j][0], Integer.valueOf(this.storyLines[i][j][1]));
         }
      }

      Image image1 = Util.loadImage("/rpg/add/c1.png");
      Image image2 = Util.loadImage("/rpg/add/c2.png");
      this.topBanner = new ScrollingLine(image1);
      this.bottomBanner = new ScrollingLine(image2);
   }


   public final void render(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      this.topBanner.render(graphics);
      this.bottomBanner.render(graphics);

      for(int i = 0; i < this.storyEntries.length; ++i) {
         for(int j = 0; j < this.storyEntries[i].length; ++j) {
            this.storyEntries[i][j].render(graphics);
         }
      }

      if(this.showPrompt) {
         graphics.setColor(16777215);
         graphics.drawString("点击屏幕继续", GameCore.screenWidth / 2 - GameCore.smallFont.stringWidth("点击屏幕继续") / 2, GameCore.screenHeight - 40, 0);
      }

   }
}
