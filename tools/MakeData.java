import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the start-up data under src/main/assets/rpg: setting.ini, the tables, the sprite bundles
 * (layout in app/anim/Sprite.java) and placeholder images, one solid shape each. Run by hand from
 * the repository root: java tools/MakeData.java
 */
public class MakeData {
   static final String ROOT = "src/main/assets/rpg/";
   static final int BG = 0x1A2340, PANEL = 0x24304F, BUTTON = 0x2E6FD8, HOVER = 0xFFD23F, WHITE = 0xFFFFFF,
         BLACK = 0x000000;

   public static void main(String[] args) throws Exception {
      System.setProperty("java.awt.headless", "true");
      file("setting.ini", "debug false\r\nusePng true\r\ninitScript init\r\n".getBytes("UTF-8"));
      tables();
      images();
      bundles();
      sounds();
   }

   // ---- tables (data.md 3.2, 3.3) ----
   static void tables() throws Exception {
      Out o = new Out();
      o.utf("Mission").i(0);
      file("def/Mission.bin", o.bytes());
      o = new Out();
      o.utf("Npc").i(0);
      file("def/Npc.bin", o.bytes());
      o = new Out().header(19).i(1);
      o.i(0).utf("Hero").i(1).i(100).i(50).utf("N_00-0").utf("").i(10).i(5).i(5).i(100).i(0).i(0).i(0).i(0).i(0)
            .i(0).utf("").utf("");
      file("def/EnemPro.bin", o.bytes());
      file("def/Hero.bin", new Out().header(0).i(0).bytes());
      file("def/Magic.bin", new Out().header(0).i(0).bytes());
      o = new Out().header(14).i(71);
      for (int l = 0; l < 71; ++l) {
         o.i(l).utf("E01").i(l % 10).i(0).i(20 + l * 10).i(5 + l).i(5).i(20 + l * 10).i(5 + l).i(0).i(0).i(0)
               .i(10 + l).utf("NO");
      }
      file("def/enemyshuzhi.bin", o.bytes());
      o = new Out().header(11).i(24);
      for (int w = 0; w < 24; ++w) {
         o.utf("Weapon " + (w + 1)).i(10 * w).i(5 * w).i(2 * w).i(w).i(w / 3).i(w + 1).i(100 * (w + 1)).i(50 * w)
               .utf("Weapon " + (w + 1)).i(50 * (w + 1));
      }
      file("def/WUQI.bin", o.bytes());
      o = new Out().header(7).i(99);
      for (int l = 1; l <= 99; ++l) {
         o.i(l).i(10 + 2 * l).i(5 + l).i(5 + l).i(100 + 20 * l).i(50 + 10 * l).i(100 * l);
      }
      file("def/ZHUJIAOSHUZHI.bin", o.bytes());
   }

   // ---- plain images (data.md 6) ----
   static void images() throws Exception {
      png("add/c1.png", 320, 32, 0x8C2D2D, null, 0);
      png("add/c2.png", 320, 32, 0x2D6B3C, null, 0);
      png("add/heipingtu.png", 60, 80, 0x40000000, null, 0);
      png("add/wenzi.png", 16, 16, PANEL, null, 0);
      png("add/jiantou.png", 16, 16, HOVER, null, 0);
      strip("add/num0.png", "0123456789", 10, 14, WHITE);
      strip("add/US0.png", "0123456789*#/", 10, 14, WHITE);
      strip("add/US1.png", "0123456789*#/", 12, 18, WHITE);
      strip("add/US2.png", "0123456789*#/", 16, 22, HOVER);
      strip("img/SH.png", "0123456789", 14, 20, 0xFF5A3C);
      strip("img/BJ.png", "0123456789", 20, 22, HOVER);
   }

   // ---- sprite bundles (app/anim/Sprite.java; data.md 5.3). UI bundles are drawn at the screen
   // centre, so they are given in 640x360 screen coordinates and stored relative to (320,180). ----
   static void bundles() throws Exception {
      B b = new B("EG13", 0, 0);
      b.frame();
      b.action(0, 50);
      b.write();
      for (String n : new String[] { "EG07", "EG08", "EG10", "EG11", "EG15" }) {
         b = new B(n, 0, 0);
         int fx = b.img("fx", 32, 32, 0xFF8C1A, null);
         b.frame().part(fx, -16, -32);
         for (int a = 0; a < 8; ++a) {
            b.action(0, 100);
         }
         b.write();
      }
      b = new B("5JIAN", 0, 0);
      b.frame();
      b.action(0, 50);
      b.write();

      // Title and main menu: actions 0 and 1 the title, 2 the six buttons, 3-8 a hovered button.
      b = new B("240", 320, 180);
      int bg = b.img("bg", 640, 360, BG, null), band = b.img("band", 480, 80, 0x3A5A9A, null);
      b.frame().part(bg, 0, 0);
      b.frame().part(bg, 0, 0).part(band, 80, 30);
      String[] words = { "New game", "Continue", "Help", "Sound", "About", "Exit" };
      int[] on = new int[6], hover = new int[6];
      for (int i = 0; i < 6; ++i) {
         on[i] = b.img("b" + i, 160, 48, BUTTON, words[i]);
         hover[i] = b.img("h" + i, 160, 48, HOVER, words[i]);
      }
      b.frame();
      for (int i = 0; i < 6; ++i) {
         b.part(on[i], 60 + i % 3 * 180, 170 + i / 3 * 80).box(0, 60 + i % 3 * 180, 170 + i / 3 * 80, 160, 48);
      }
      for (int i = 0; i < 6; ++i) {
         b.frame().part(hover[i], 60 + i % 3 * 180, 170 + i / 3 * 80);
      }
      b.action(0, 500, 1, 500);
      b.action(1, 1000);
      b.action(2, 50);
      for (int i = 0; i < 6; ++i) {
         b.action(3 + i, 50);
      }
      b.write();

      // Menus: 1 in-game menu (6 entries), 2 highlight, 3 help (title, text, page), 4 confirm,
      // 6 five entries, 7 two entries.
      b = new B("UI_JFD", 320, 180);
      int panel = b.img("panel", 560, 290, PANEL, null), bar = b.img("bar", 200, 30, HOVER, null);
      int small = b.img("small", 300, 100, PANEL, null);
      b.frame();
      b.frame().part(panel, 40, 10);
      for (int i = 0; i < 6; ++i) {
         b.box(0, 220, 40 + i * 40, 200, 30);
      }
      b.frame().part(bar, 320, 180);
      b.frame().part(panel, 40, 10).box(0, 50, 15, 540, 24).box(0, 55, 45, 530, 220).box(0, 280, 272, 80, 24);
      b.frame().part(small, 170, 130);
      b.frame();
      b.frame().part(panel, 40, 10);
      for (int i = 0; i < 5; ++i) {
         b.box(0, 220, 40 + i * 40, 200, 30);
      }
      b.frame().part(small, 170, 130).box(0, 180, 190, 120, 30).box(0, 340, 190, 120, 30);
      b.action(1, 50);
      b.write();

      // Touch buttons. Frame 0 holds the 12 boxes of layouts 2/3 (button i sends '0'+i, 10 -6,
      // 11 -7), button i drawn as frame 2i+1 and pressed as 2i+2; frame 31 holds the 6 boxes of
      // layouts 0/1 (up, right, down, left, -6, -7), pressed as 32-37; 25-30 repeat 31-35.
      b = new B("JoyStick", 320, 180);
      String[] pad = { "0", "1", "Up", "3", "Left", "OK", "Right", "7", "Down", "9", "R-soft", "L-soft" };
      int[][] at = { { 580, 300 }, { 460, 300 }, { 70, 210 }, { 520, 300 }, { 10, 255 }, { 70, 255 }, { 130, 255 },
            { 520, 255 }, { 70, 300 }, { 580, 255 }, { 580, 4 }, { 520, 4 } };
      b.frame();
      for (int i = 0; i < 12; ++i) {
         b.box(0, at[i][0], at[i][1], 56, 40);
      }
      for (int i = 0; i < 12; ++i) {
         b.frame().part(b.img("k" + i, 56, 40, BUTTON, pad[i]), at[i][0], at[i][1]);
         b.frame().part(b.img("p" + i, 56, 40, HOVER, pad[i]), at[i][0], at[i][1]);
      }
      String[] six = { "Up", "Right", "Down", "Left", "OK", "Back" };
      int[][] at6 = { { 184, 310 }, { 466, 310 }, { 376, 310 }, { 94, 310 }, { 4, 310 }, { 556, 310 } };
      int[] k6 = new int[6], p6 = new int[6];
      for (int i = 0; i < 6; ++i) {
         k6[i] = b.img("k6" + i, 80, 40, BUTTON, six[i]);
         p6[i] = b.img("p6" + i, 80, 40, HOVER, six[i]);
      }
      for (int copy = 0; copy < 2; ++copy) {
         b.frame();
         for (int i = 0; i < 6; ++i) {
            b.part(k6[i], at6[i][0], at6[i][1]).box(0, at6[i][0], at6[i][1], 80, 40);
         }
         for (int i = 0; i < 5 + copy; ++i) {
            b.frame().part(p6[i], at6[i][0], at6[i][1]);
         }
      }
      b.action(0, 50);
      b.write();

      // HUD: frame 0 boxes 0-3 item slots, 4 level, 5 HP, 6 MP, 7 EXP, 8 notice text; 1 the arena HUD;
      // 17-22 icons, drawn at a slot's top left.
      b = new B("UI_ZD", 320, 180);
      int hud = b.img("hud", 180, 44, PANEL, null), slot = b.img("slot", 40, 40, PANEL, null);
      b.frame().part(hud, 4, 4).part(b.img("hp", 120, 8, 0xE04040, null), 52, 8)
            .part(b.img("mp", 120, 8, 0x4080E0, null), 52, 20).part(b.img("exp", 120, 6, 0x40C060, null), 52, 32);
      for (int i = 0; i < 4; ++i) {
         b.part(slot, 232 + i * 44, 316).box(0, 232 + i * 44, 316, 40, 40);
      }
      b.box(0, 8, 8, 40, 20).box(0, 52, 8, 120, 8).box(0, 52, 20, 120, 8).box(0, 52, 32, 120, 6).box(0, 170, 60, 300, 20);
      b.frame().part(hud, 4, 4);
      int[] icon = { 0xE04040, 0x40A0E0, 0x40C060, 0xC080E0, 0xE0A040, 0x80E0E0 };
      for (int f = 2; f < 23; ++f) {
         b.frame();
         if (f >= 17) {
            b.part(b.img("i" + (f - 17), 32, 32, icon[f - 17], null), 324, 184);
         }
      }
      b.action(0, 50);
      b.write();

      // Billing dialog: frame 0 boxes text, confirm, cancel; frames 0-3 by fee index.
      b = new B("JFD", 320, 180);
      int jp = b.img("panel", 400, 220, PANEL, null), yes = b.img("yes", 100, 40, BUTTON, "Yes"),
            no = b.img("no", 100, 40, BUTTON, "No");
      for (int f = 0; f < 4; ++f) {
         b.frame().part(jp, 120, 70).part(yes, 150, 240).part(no, 390, 240);
         if (f == 0) {
            b.box(0, 140, 80, 360, 150).box(0, 150, 240, 100, 40).box(0, 390, 240, 100, 40);
         }
      }
      b.action(0, 50);
      b.write();

      // Loading bar: 0 loaded part, 1 over the bar (nothing), 2 the part still to load.
      b = new B("LOADING", 320, 180);
      b.frame().part(b.img("done", 400, 16, 0x40C060, null), 120, 240);
      b.frame();
      b.frame().part(b.img("todo", 400, 16, 0x404040, null), 120, 240);
      b.action(0, 50, 1, 50, 2, 50);
      b.write();
   }

   // ---- music (data.md 6.3): a standard MIDI file each (format 0, one track named for the file), a
   // short looped tune told apart by its instrument, key and steps ----
   static void sounds() throws Exception {
      String[] names = { "fengmian", "ZC_2", "TT_1", "SL_1", "SD_1", "DX_1", "HS_1", "DDT" };
      int[] scale = { 0, 2, 4, 7, 9, 12 };
      for (int t = 0; t < names.length; ++t) {
         Out trk = new Out();
         trk.d.write(new byte[] { 0, (byte) 0xFF, 3, (byte) names[t].length() });
         trk.d.writeBytes(names[t]);
         // Tempo 500000 us a quarter note, then the instrument.
         trk.d.write(new byte[] { 0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 0, (byte) 0xC0, (byte) (t * 8) });
         for (int n = 0; n < 8; ++n) {
            int key = 60 + t + scale[n * (t + 1) % scale.length];
            trk.d.write(new byte[] { 0, (byte) 0x90, (byte) key, 100, 48, (byte) 0x80, (byte) key, 0 });
         }
         trk.d.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
         byte[] b = trk.bytes();
         Out o = new Out();
         o.d.writeBytes("MThd");
         o.i(6).s(0).s(1).s(96);
         o.d.writeBytes("MTrk");
         o.i(b.length).d.write(b);
         file("sound/" + names[t] + ".mid", o.bytes());
      }
   }

   static class B {
      String name;
      int ox, oy;
      List<String> imgs = new ArrayList<>();
      List<int[]> sizes = new ArrayList<>();
      List<List<int[]>> parts = new ArrayList<>(), boxes = new ArrayList<>();
      List<int[]> actions = new ArrayList<>();

      B(String name, int ox, int oy) {
         this.name = name;
         this.ox = ox;
         this.oy = oy;
      }

      int img(String id, int w, int h, int rgb, String word) throws Exception {
         png("sprite/" + name + "_" + id + ".png", w, h, rgb, word, rgb == HOVER ? BLACK : WHITE);
         imgs.add(name + "_" + id);
         sizes.add(new int[] { w, h });
         return imgs.size() - 1;
      }

      B frame() {
         parts.add(new ArrayList<>());
         boxes.add(new ArrayList<>());
         return this;
      }

      B part(int img, int x, int y) {
         int[] s = sizes.get(img);
         parts.get(parts.size() - 1).add(new int[] { img, 0, 0, s[0], s[1], x - ox, y - oy });
         return this;
      }

      B box(int kind, int x, int y, int w, int h) {
         boxes.get(boxes.size() - 1).add(new int[] { kind, x - ox, y - oy, w, h });
         return this;
      }

      /** Pairs of frame index and weight. */
      void action(int... frameWeight) {
         actions.add(frameWeight);
      }

      void write() throws Exception {
         Out o = new Out();
         o.s(imgs.size());
         for (String s : imgs) {
            o.utf(s);
         }
         o.s(parts.size());
         for (int f = 0; f < parts.size(); ++f) {
            o.s(parts.get(f).size());
            for (int[] p : parts.get(f)) {
               for (int v : p) {
                  o.s(v);
               }
            }
            o.s(boxes.get(f).size());
            for (int[] r : boxes.get(f)) {
               o.d.writeByte(r[0]);
               o.s(r[1]).s(r[2]).s(r[3]).s(r[4]);
            }
         }
         o.s(actions.size());
         for (int[] a : actions) {
            o.s(a.length / 2);
            for (int j = 0; j < a.length; j += 2) {
               o.s(a[j]).i(a[j + 1]);
            }
         }
         o.s(0);
         file("sprite/" + name + ".bin", o.bytes());
      }
   }

   static class Out {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream d = new DataOutputStream(bytes);

      Out i(int v) throws Exception {
         d.writeInt(v);
         return this;
      }

      Out s(int v) throws Exception {
         d.writeShort(v);
         return this;
      }

      Out utf(String v) throws Exception {
         d.writeUTF(v);
         return this;
      }

      /** The table header: a column count and as many (unused) type bytes. */
      Out header(int columns) throws Exception {
         i(columns);
         for (int c = 0; c < columns; ++c) {
            d.writeByte(0);
         }
         return this;
      }

      byte[] bytes() {
         return bytes.toByteArray();
      }
   }

   /** A solid rectangle; argb with alpha 0 is opaque. A word is centred on it. */
   static void png(String path, int w, int h, int argb, String word, int textRgb) throws Exception {
      BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = im.createGraphics();
      g.setColor(new Color((argb >>> 24) == 0 ? argb | 0xFF000000 : argb, true));
      g.fillRect(0, 0, w, h);
      if (word != null) {
         text(g, word, 0, 0, w, h, textRgb, Math.min(h * 11 / 20, 22));
      }
      g.dispose();
      new File(ROOT + path).getParentFile().mkdirs();
      ImageIO.write(im, "png", new File(ROOT + path));
   }

   /** One row of equal cells, one glyph in each, on a transparent ground. */
   static void strip(String path, String glyphs, int cw, int ch, int rgb) throws Exception {
      BufferedImage im = new BufferedImage(cw * glyphs.length(), ch, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = im.createGraphics();
      for (int i = 0; i < glyphs.length(); ++i) {
         text(g, glyphs.substring(i, i + 1), i * cw, 0, cw, ch, rgb, ch * 4 / 5);
      }
      g.dispose();
      new File(ROOT + path).getParentFile().mkdirs();
      ImageIO.write(im, "png", new File(ROOT + path));
   }

   static void text(Graphics2D g, String s, int x, int y, int w, int h, int rgb, int size) {
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      g.setFont(new Font("DejaVu Sans", Font.BOLD, size));
      g.setColor(new Color(rgb));
      java.awt.FontMetrics m = g.getFontMetrics();
      g.drawString(s, x + (w - m.stringWidth(s)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
   }

   static void file(String path, byte[] data) throws Exception {
      new File(ROOT + path).getParentFile().mkdirs();
      try (FileOutputStream f = new FileOutputStream(ROOT + path)) {
         f.write(data);
      }
   }
}
