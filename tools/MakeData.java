import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
      level();
      world();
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
      String[] pad = { "0", "1", "Up", "3", "Left", "OK", "Right", "7", "Down", "9", "Menu", "Mall" };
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

   // ---- a level: characters (Npc.bin ids), map art, the maps MapState.tileTable names, scripts ----
   static final int HERO = 0xE8B04A, NPC = 0x4AC0A0, WALL = 0x6B5A48, FLOOR = 0x39503A;

   static void level() throws Exception {
      // Npc.bin: an id's display name and sprite (map actor, portrait); id 0 is the hero.
      Out o = new Out();
      o.utf("Npc").i(4);
      o.utf("\u884c\u8005").utf("N_00-0").utf("");
      o.utf("\u571f\u5730").utf("NPC1").utf("");
      o.utf("\u4ed9\u7ae5").utf("NPC2").utf("");
      o.utf("\u9a7f\u4e1e").utf("NPC3").utf("");
      file("def/Npc.bin", o.bytes());
      for (int v = 0; v <= 7; ++v) {
         character("N_00-" + v, HERO, 40);
      }
      character("NPC1", NPC, 2);
      character("NPC2", 0x9A7AE0, 2);
      character("NPC3", 0xE07A4A, 2);
      character("H_06", 0xA0A0A0, 1);
      B b = new B("JIANTOU", 0, 0);
      b.frame().part(b.img("a", 16, 12, HOVER, null), -8, -60);
      b.action(0, 100);
      b.write();
      for (String n : new String[] { "SJ", "EG06", "BZJT" }) {
         b = new B(n, 0, 0);
         b.frame().part(b.img("fx", 40, 40, n.equals("SJ") ? HOVER : 0xE0E0FF, null), -20, -60);
         b.action(0, 100);
         b.write();
      }
      png("sprite/N_05.png", 16, 16, HOVER, null, 0);
      // The hero's other forms and the enemies (enemyshuzhi codes), in colours apart from both.
      String[] forms = { "E05", "E05-1", "E06", "E07", "E07-1" };
      for (int i = 0; i < forms.length; ++i) {
         character(forms[i], 0xE0E060 - i * 0x101000, 40);
      }
      for (int e = 1; e <= 10; ++e) {
         character(e < 10 ? "E0" + e : "E10", 0xC03030 + e * 0x000C08, 40);
      }
      // Enemy HP bars: frame 0 (frame 1 for bosses), part 0 the bar over the enemy.
      b = new B("UI_XT", 0, 0);
      b.frame().part(b.img("bar", 30, 4, 0xE04040, null), -15, -48).box(0, -15, -48, 30, 4);
      b.frame().part(b.img("boss", 200, 8, 0xE04040, null), -100, -60).box(0, -100, -60, 200, 8);
      b.action(0, 100);
      b.write();
      for (String n : new String[] { "DJ", "EG02", "EG03", "EG09", "dan1" }) {
         b = new B(n, 0, 0);
         b.frame().part(b.img("fx", 16, 16, 0xFFA0FF, null), -8, -16);
         for (int a = 0; a < 16; ++a) {
            b.action(0, 100);
         }
         b.write();
      }
      file("def/EnemyLv.bin", new Out().header(0).i(0).bytes());
      // Two-answer box (script command 17): a panel along the bottom, its answers in the corners
      // where TownScene takes the taps.
      b = new B("CHIFAN", 320, 180);
      b.frame().part(b.img("panel", 640, 70, PANEL, null), 0, 290).part(b.img("yes", 40, 30, BUTTON, null), 0, 330)
            .part(b.img("no", 40, 30, BUTTON, null), 600, 330);
      b.action(0, 100);
      b.write();
      // The map's back animation (far strip: the floor, near strip: a low border) and the exit mark.
      b = new B("BG", 0, 0);
      b.frame().part(b.img("far", 200, 384, FLOOR, null), 0, -192);
      b.frame().part(b.img("near", 200, 8, WALL, null), 0, 184);
      b.action(0, 100);
      b.action(1, 100);
      b.write();
      b = new B("XDT", 0, 0);
      b.frame().part(b.img("exit", 32, 32, HOVER, null), -16, -16);
      b.action(0, 100);
      b.write();
      png("img/WALL.png", 768, 64, WALL, null, 0);
      png("img/EDGE.png", 768, 16, WALL, null, 0);
      png("img/ROCK.png", 32, 32, WALL, null, 0);
      TreeSet<String> names = new TreeSet<>();
      Matcher m = Pattern.compile(",[berm],\\d+,(\\w+),").matcher(read("src/main/java/app/battle/effect/MapState.java"));
      while (m.find()) {
         names.add(m.group(1));
      }
      for (String n : names) {
         map(n);
      }
      File[] scripts = new File("tools/script").listFiles();
      Arrays.sort(scripts);
      for (File f : scripts) {
         file("script/" + f.getName().replace(".txt", ".sc"), script(read(f.getPath())));
      }
   }

   /** A character: frames 0..n-1 the body (one a pose), frame n its portrait for talk boxes. */
   static void character(String name, int rgb, int poses) throws Exception {
      B b = new B(name, 0, 0);
      int body = b.img("body", 24, 40, rgb, null);
      for (int f = 0; f < poses; ++f) {
         b.frame().part(body, -12, -40).box(0, -12, -40, 24, 40);
         b.action(f, 100);
      }
      // The portrait is drawn at the screen centre: boxes 0 the name, 1 and 2 the lines.
      b.frame().part(b.img("talk", 600, 100, PANEL, null), -300, 70).part(b.img("face", 80, 80, rgb, null), -290, 80)
            .box(0, -200, 74, 200, 20).box(0, -200, 100, 480, 24).box(0, -200, 126, 480, 24).box(0, -200, 152, 480, 24);
      for (int f = poses; f <= 40; ++f) {
         b.action(poses, 100);
      }
      b.write();
   }

   /**
    * Each map's own events, { type, script, x, y, w, h, npc id } (types: 0 MULTIPLE, 1 USER,
    * 2 DIALOG, 3 START_MAP, 4 LEAVE; an area in pixels), and actors, { id, tileX, tileY }. A map
    * name stands in several levels (MapState.tileTable), so a script checks where it runs.
    */
   static final Map<String, String[][]> EVENTS = new HashMap<>();
   static final Map<String, int[][]> ACTORS = new HashMap<>();
   static {
      EVENTS.put("SD_0", new String[][] { { "3", "sd0start", "0", "0", "0", "0", "-1" },
            { "1", "sd0user", "0", "0", "0", "0", "-1" }, { "0", "sd0step", "352", "256", "48", "48", "-1" },
            { "4", "sd0leave", "0", "64", "48", "304", "-1" } });
      ACTORS.put("SD_0", new int[][] { { 1, 34, 17 } });
      // The town ZC_2 (level 20): the post master (id 3); SD_1, level 2's first area.
      EVENTS.put("ZC_2", new String[][] { { "1", "zc2user", "0", "0", "0", "0", "-1" },
            { "2", "zc2talk", "0", "0", "0", "0", "3" } });
      ACTORS.put("ZC_2", new int[][] { { 3, 12, 17 } });
      EVENTS.put("SD_1", new String[][] { { "3", "sd1start", "0", "0", "0", "0", "-1" } });
   }

   /**
    * A map of one shape (data.md 4.1): 48x24 tiles of 16, a wall band on top and a row at the
    * bottom, two rocks; no tile sets; its events and actors from EVENTS and ACTORS.
    */
   static void map(String name) throws Exception {
      int w = 48, h = 24;
      Out o = new Out();
      o.d.writeByte(0);
      o.utf(name).i(16).i(16).i(w).i(h);
      o.d.writeByte(0);
      for (int c = 0; c < w; ++c) {
         for (int r = 0; r < h; ++r) {
            boolean rock = (c == 30 || c == 31) && (r == 10 || r == 11) || (c == 14 || c == 15) && (r == 16 || r == 17);
            o.d.writeByte(r < 4 || r == h - 1 || rock ? 1 : 0);
         }
      }
      o.d.writeBoolean(false);
      // Back sprites: the animation (also the parallax strips), then the walls over the floor.
      int[][] walls = { { 0, 0, 768, 64 }, { 0, 368, 768, 16 }, { 480, 160, 32, 32 }, { 224, 256, 32, 32 } };
      String[] art = { "WALL", "EDGE", "ROCK", "ROCK" };
      o.i(1 + walls.length).d.writeBoolean(true);
      o.i(0).utf("BG").i(0).i(192).i(200).i(384);
      o.s(0).s(0);
      for (int i = 0; i < walls.length; ++i) {
         o.d.writeBoolean(false);
         o.d.writeByte(0);
         o.utf(art[i]).i(walls[i][0]).i(walls[i][1]).i(walls[i][2]).i(walls[i][3]);
         o.s(0).s(0);
      }
      o.i(0).i(0);
      int[][] actors = ACTORS.getOrDefault(name, new int[0][]);
      o.i(actors.length);
      for (int[] a : actors) {
         o.i(a[1] * 16 + 8).i(a[2] * 16 + 8).i(a[0]);
         o.d.writeByte(2);
         o.d.writeByte(0);
      }
      String[][] events = EVENTS.getOrDefault(name, new String[0][]);
      o.i(events.length);
      for (String[] t : events) {
         o.s(Integer.parseInt(t[2])).s(Integer.parseInt(t[3])).s(Integer.parseInt(t[4])).s(Integer.parseInt(t[5]));
         o.d.writeByte(Integer.parseInt(t[0]));
         o.d.writeBoolean(false);
         o.utf(t[1]).s(Integer.parseInt(t[6]));
         o.d.writeBoolean(false);
      }
      o.d.writeByte(0);
      o.d.writeByte(0);
      o.i(0x1A2A1A);
      file("map/" + name + ".map", o.bytes());
   }

   // ---- the world map (WorldMap: DDT, UI_xdt), the missions that open its places, the town ZC_2 ----
   static final String[] PLACES = { "\u957f\u5bff\u6751", "\u53cc\u53c9\u5cad", "\u9ed1\u98ce\u5c71",
         "\u9ec4\u98ce\u6d1e", "\u6c5f\u5dde\u57ce", "\u9e70\u6101\u6da7", "\u7435\u7436\u6d1e",
         "\u706b\u4e91\u6d1e", "\u79ef\u96f7\u5c71", "\u67f3\u6797\u5761", "\u7d2b\u4e91\u5c71",
         "\u91d1\u5e73\u5e9c", "\u72ee\u9a7c\u5cad", "\u76d8\u4e1d\u6d1e", "\u706b\u7130\u5c71",
         "\u5929\u5ead", "\u4e94\u884c\u5c71", "\u51cc\u4e91\u6e21", "\u9e92\u9e9f\u5c71",
         "\u7384\u82f1\u6d1e" };
   // WorldMap.locationTable's places in its order: their markers' top left on the 640x360 map.
   static final int[][] NODES = { { 60, 150 }, { 130, 100 }, { 200, 60 }, { 270, 100 }, { 330, 150 }, { 400, 110 },
         { 470, 70 }, { 540, 40 }, { 590, 100 }, { 540, 160 }, { 470, 200 }, { 400, 240 }, { 330, 270 }, { 260, 230 },
         { 190, 270 }, { 120, 230 }, { 50, 270 }, { 40, 210 }, { 200, 170 }, { 130, 170 } };

   static void world() throws Exception {
      // DDT: frame 0 the map with a box at each place; 1 the cursor, 2 the current mission's mark;
      // 3-9 a place's marker by terrain (3 unknown, then town, forest, peak, cave, volcano, heaven).
      // Actions 0 map, 1 cursor, 2 mark. A marker and the cursor are centred 10,5 past the place's point.
      B b = new B("DDT", 0, 0);
      b.frame().part(b.img("map", 640, 360, 0x2F4F6F, null), 0, 0);
      for (int[] n : NODES) {
         b.box(0, n[0], n[1], 20, 10);
      }
      b.frame().part(b.img("cursor", 14, 14, HOVER, null), -7, -7);
      b.frame().part(b.img("mark", 18, 18, 0xE04040, "!"), -9, -30);
      String[] terrain = { "?", "Town", "Wood", "Peak", "Cave", "Fire", "Sky" };
      int[] colour = { 0x808080, 0xD8B040, 0x40A050, 0x9090A0, 0x806040, 0xD05030, 0x80B0E0 };
      for (int t = 0; t < terrain.length; ++t) {
         b.frame().part(b.img("t" + t, 40, 24, colour[t], terrain[t]), -10, -7);
      }
      b.action(0, 100);
      b.action(1, 100);
      b.action(2, 100);
      b.write();
      // UI_xdt, drawn at the screen centre: 0/1 the panel of a chosen place at the bottom / top
      // (boxes 0 panel, 1 description, 2 name, 3 hint, 4 terrain icon), 2/3 the panel with no place
      // chosen (boxes 0 hint, 1 title); 4-9 the terrain icons, drawn at box 4.
      b = new B("UI_xdt", 320, 180);
      int big = b.img("panel", 600, 96, PANEL, null), small = b.img("small", 400, 60, PANEL, null);
      for (int y : new int[] { 206, 8 }) {
         b.frame().part(big, 20, y).box(0, 20, y, 600, 96).box(0, 100, y + 32, 510, 58).box(0, 100, y + 6, 200, 20)
               .box(0, 330, y + 6, 280, 20).box(0, 30, y + 10, 56, 56);
      }
      for (int y : new int[] { 240, 8 }) {
         b.frame().part(small, 120, y).box(0, 130, y + 32, 380, 20).box(0, 130, y + 6, 380, 20);
      }
      for (int t = 1; t < terrain.length; ++t) {
         b.frame().part(b.img("i" + t, 56, 56, colour[t], terrain[t]), 320, 180);
      }
      b.action(0, 100);
      b.write();

      // Mission.bin: one row for each row of WorldMap.nodeLinks (the place it marks); scripts find
      // a mission by its title.
      int[] marks = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 2, 2, 2, 2, 3, 3, 3, 4, 5, 5, 6, 6, 4, 4, 7, 7, 8, 8, 8, 8,
            9, 9, 9, 10, 11, 12, 13, 14, 15, 15, 15 };
      Out o = new Out();
      o.utf("Mission").i(marks.length);
      for (int m = 0; m < marks.length; ++m) {
         o.i(0).i(0).utf("\u4efb\u52a1" + m).utf("\u524d\u5f80" + PLACES[marks[m]] + "\u3002");
      }
      file("def/Mission.bin", o.bytes());
   }

   static String read(String path) throws Exception {
      return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
   }

   /**
    * The text form of a .sc script (tools/script/NAME.txt), one command a line, # a comment:
    * "global NAME VALUE" and "local NAME VALUE" declare variables, ":label" marks the next command,
    * and a command is its name in ScriptHost.commandNames with its arguments: a number an int,
    * "text" or a bare word a string, @label that label's command index, $name a variable reference. A last
    * "end" is added, since the last command of a script never runs.
    */
   static byte[] script(String text) throws Exception {
      String host = read("src/main/java/game/script/ScriptHost.java");
      List<String> names = new ArrayList<>();
      Matcher m = Pattern.compile("\"(\\w+)\"").matcher(host.substring(host.indexOf("commandNames"), host.indexOf("stringArgCounts")));
      while (m.find()) {
         names.add(m.group(1));
      }
      int[] strings = counts(host, "stringArgCounts"), ints = counts(host, "intArgCounts");
      List<String[]> lines = new ArrayList<>();
      Map<String, Integer> labels = new HashMap<>();
      List<String> globals = new ArrayList<>(), locals = new ArrayList<>(), vars = new ArrayList<>();
      Pattern token = Pattern.compile("\"([^\"]*)\"|(\\S+)");
      for (String line : text.split("\n")) {
         line = line.trim();
         if (line.isEmpty() || line.startsWith("#")) {
            continue;
         }
         List<String> t = new ArrayList<>();
         m = token.matcher(line);
         while (m.find()) {
            t.add(m.group(1) != null ? "\"" + m.group(1) : m.group(2));
         }
         if (t.get(0).startsWith(":")) {
            labels.put(t.get(0).substring(1), lines.size());
         } else if (t.get(0).equals("global") || t.get(0).equals("local")) {
            (t.get(0).equals("global") ? globals : locals).add(t.get(1) + " " + t.get(2));
         } else {
            lines.add(t.toArray(new String[0]));
         }
      }
      lines.add(new String[] { "end" });
      for (String g : globals) {
         vars.add(g.split(" ")[0]);
      }
      for (String l : locals) {
         vars.add(l.split(" ")[0]);
      }
      Out o = new Out();
      o.s(lines.size());
      for (String[] t : lines) {
         int op = names.indexOf(t[0]);
         if (op < 0) {
            throw new IllegalArgumentException("no command " + t[0]);
         }
         List<String> ss = new ArrayList<>();
         List<Integer> is = new ArrayList<>();
         for (int i = 1; i < t.length; ++i) {
            if (t[i].startsWith("\"")) {
               ss.add(t[i].substring(1));
            } else if (t[i].startsWith("@")) {
               is.add(labels.get(t[i].substring(1)));
            } else if (t[i].startsWith("$")) {
               is.add(0x100000 + vars.indexOf(t[i].substring(1)));
            } else if (t[i].matches("-?\\d+")) {
               is.add(Integer.parseInt(t[i]));
            } else {
               ss.add(t[i]);
            }
         }
         if (strings[op] >= 0 && strings[op] != ss.size() || ints[op] >= 0 && ints[op] != is.size()) {
            throw new IllegalArgumentException("wrong arguments: " + String.join(" ", t));
         }
         o.s(op);
         if (strings[op] < 0) {
            o.i(ss.size());
         }
         if (ints[op] < 0) {
            o.i(is.size());
         }
         for (String s : ss) {
            o.utf(s);
         }
         for (int v : is) {
            o.i(v);
         }
      }
      o.s(labels.size());
      for (String l : new TreeSet<>(labels.keySet())) {
         o.utf(l).d.writeByte(0);
         o.s(labels.get(l));
      }
      for (List<String> vs : Arrays.asList(globals, locals)) {
         o.s(vs.size());
         for (String v : vs) {
            o.utf(v.split(" ")[0]).i(Integer.parseInt(v.split(" ")[1]));
         }
      }
      return o.bytes();
   }

   static int[] counts(String host, String table) {
      String list = host.substring(host.indexOf(table));
      list = list.substring(list.indexOf('{') + 1, list.indexOf('}'));
      return Arrays.stream(list.split(",")).mapToInt(v -> Integer.parseInt(v.trim())).toArray();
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
      // A word wider than its shape is set smaller until it fits.
      while (m.stringWidth(s) > w - 4 && size > 8) {
         g.setFont(new Font("DejaVu Sans", Font.BOLD, --size));
         m = g.getFontMetrics();
      }
      g.drawString(s, x + (w - m.stringWidth(s)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
   }

   static void file(String path, byte[] data) throws Exception {
      new File(ROOT + path).getParentFile().mkdirs();
      try (FileOutputStream f = new FileOutputStream(ROOT + path)) {
         f.write(data);
      }
   }
}
