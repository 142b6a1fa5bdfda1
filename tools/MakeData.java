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
      menu();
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
      // Weapons: name, five stats, the hero level a level-up or evolving needs, its gold, its
      // essence, the material the smith takes from the second evolving on (else "无") and how many.
      String[] drops = { "\u8718\u86db\u4e1d", "\u7409\u7483\u86db\u4e1d", "\u5927\u9e4f\u7fbd",
            "\u795e\u541b\u5143\u7075", "\u771f\u795e\u541b\u5143\u7075", "\u521b\u4e16\u820d\u5229" };
      o = new Out().header(11).i(24);
      for (int w = 0; w < 24; ++w) {
         o.utf("Sword " + (w + 1)).i(10 * w).i(5 * w).i(2 * w).i(w).i(w / 3).i(1 + w / 3 * 5).i(100 * (w + 1))
               .i(30 * (w + 1)).utf(w % 3 == 2 && w > 2 ? drops[Math.min(w / 3 - 1, 5)] : "\u65e0").i(1);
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
      o.utf("Npc").i(5);
      o.utf("\u884c\u8005").utf("N_00-0").utf("");
      o.utf("\u571f\u5730").utf("NPC1").utf("");
      o.utf("\u4ed9\u7ae5").utf("NPC2").utf("");
      o.utf("\u638c\u67dc").utf("NPC3").utf("");
      o.utf("\u94c1\u5320").utf("NPC4").utf("");
      file("def/Npc.bin", o.bytes());
      for (int v = 0; v <= 7; ++v) {
         character("N_00-" + v, HERO, 40);
      }
      character("NPC1", NPC, 2);
      character("NPC2", 0x9A7AE0, 2);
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
      words = 0;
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

   // ---- the in-game menu (GameMenu, modes 14-28), its images, the mini-map (XDT) and the town
   // ZC_1 with its shop and smith. UI frames are drawn at the screen centre, so boxes and parts
   // are given in screen coordinates; each panel's boxes sit at the indices the menu reads. ----
   static final int GOLD = 0x6B5A20, SLOT = 0x3A4A70, DARK = 0x101828;
   static int words;

   /** A worded shape of its own, placed at x, y in the current frame. */
   static void word(B b, int x, int y, int w, int h, int rgb, String word) throws Exception {
      b.part(b.img("w" + words++, w, h, rgb, word), x, y);
   }

   /** The menu panel with a title on the left and the gold box (box `gold`) on the right. */
   static void panel(B b, String title) throws Exception {
      b.frame();
      word(b, 20, 8, 600, 296, PANEL, null);
      if (title != null) {
         word(b, 30, 14, 200, 28, 0x3A5A9A, title);
      }
      word(b, 436, 14, 60, 28, GOLD, "Gold");
      word(b, 500, 14, 100, 28, DARK, null);
   }

   /** n slots of 64 px from x0, step apart, at y 56, worded; boxes from the current count on. */
   static void slots(B b, int x0, int step, String[] names, boolean box) throws Exception {
      for (int i = 0; i < names.length; ++i) {
         word(b, x0 + i * step, 56, 64, 64, SLOT, names[i]);
         if (box) {
            b.box(0, x0 + i * step, 56, 64, 64);
         }
      }
   }

   static void menu() throws Exception {
      String[] tabs = { "Hero", "Bag", "Furnace", "System" };
      String[][] icons = { { "Status", "Weapon", "Skill" }, { "Medicine", "Material", "Boss drop" },
            { "Equip form", "Refine", "Job change" }, { "Save", "Music", "Main menu" } };
      String[] medicine = { "HP+20%", "HP+50%", "MP+20%", "MP+50%", "Body+20", "Soul+20", "Soul+40" };
      String[] material = { "Talisman", "Talisman+", "Talisman++", "Stone", "Stone+", "Stone++" };
      String[] drops = { "Silk", "Silk+", "Feather", "Spirit", "Spirit+", "Relic" };
      String[] forms = { "Form 1", "Form 2", "Form 3" };
      words = 0;
      B b = new B("UI", 320, 180);
      for (int f = 0; f <= 136; ++f) {
         if (f <= 3) {
            // The four tabs; frame 0's boxes serve all four: 0-1 mission lines, 2 gold, 3 the
            // scrolling hint, 4-6 the three entries (their words are frames 28-31).
            panel(b, null);
            for (int t = 0; t < 4; ++t) {
               word(b, 30 + t * 100, 14, 96, 28, t == f ? HOVER : BUTTON, tabs[t]);
            }
            word(b, 40, 266, 560, 24, DARK, null);
            b.box(0, 40, 50, 560, 20).box(0, 40, 72, 560, 20).box(0, 500, 14, 100, 28).box(0, 40, 266, 560, 24);
            for (int i = 0; i < 3; ++i) {
               b.box(0, 55 + i * 185, 110, 150, 110);
            }
         } else if (f == 4) {
            // Status: 0 gold, 1 weapon, 2 level, 3-9 stats, 10 portrait, 11 rank icon, 12 skill.
            panel(b, "Status");
            word(b, 40, 50, 150, 160, DARK, null);
            word(b, 200, 56, 56, 20, SLOT, "Level");
            word(b, 200, 100, 56, 20, SLOT, "Rank");
            word(b, 200, 176, 190, 20, SLOT, "Weapon");
            word(b, 200, 230, 190, 20, SLOT, "Skill");
            String[] stat = { "EXP", "HP", "MP", "Spirit", "Attack", "Defense", "Luck" };
            for (int i = 0; i < 7; ++i) {
               word(b, 400, 56 + i * 26, 76, 22, SLOT, stat[i]);
            }
            b.box(0, 500, 14, 100, 28).box(0, 200, 200, 190, 22).box(0, 262, 58, 60, 20);
            for (int i = 0; i < 7; ++i) {
               b.box(0, 480, 60 + i * 26, 120, 22);
            }
            b.box(0, 40, 50, 150, 160).box(0, 262, 90, 40, 40).box(0, 200, 254, 190, 22);
         } else if (f == 5) {
            // Weapon level: 0 gold, 1 title, 2 essence needed, 3 blinking hint, 4 essence,
            // 5 the bar (filled by frame 33), 6 scrolling hint, 7 spare.
            panel(b, "Weapon");
            word(b, 40, 90, 100, 24, SLOT, "Essence");
            word(b, 40, 130, 560, 24, DARK, null);
            word(b, 40, 266, 560, 24, DARK, null);
            b.box(0, 500, 14, 100, 28).box(0, 40, 56, 560, 22).box(0, 40, 164, 560, 22).box(0, 40, 196, 560, 22)
                  .box(0, 150, 90, 120, 24).box(0, 40, 130, 560, 24).box(0, 40, 266, 560, 24).box(0, 40, 230, 560, 22);
         } else if (f == 6) {
            // Skills: 0 gold, 1 essence, 2 essence cost, 3-5 names, 6 gold cost, 7 hint, 8-10 icons.
            panel(b, "Skill");
            word(b, 250, 14, 76, 28, SLOT, "Essence");
            word(b, 330, 14, 100, 28, DARK, null);
            word(b, 40, 266, 560, 24, DARK, null);
            b.box(0, 500, 14, 100, 28).box(0, 330, 14, 100, 28).box(0, 40, 192, 270, 22);
            for (int i = 0; i < 3; ++i) {
               b.box(0, 55 + i * 185, 164, 150, 20);
            }
            b.box(0, 330, 192, 270, 22).box(0, 40, 266, 560, 24);
            for (int i = 0; i < 3; ++i) {
               b.box(0, 55 + i * 185, 50, 150, 110);
            }
         } else if (f == 7 || f == 37) {
            // Medicines (bag, shop): 0 gold, 1 description, 2-8 slots, 9 hint line.
            panel(b, f == 7 ? "Medicine" : "Buy medicine");
            word(b, 40, 140, 560, 110, DARK, null);
            b.box(0, 500, 14, 100, 28).box(0, 40, 140, 560, 110);
            slots(b, 40, 80, medicine, true);
            b.box(0, 40, 262, 560, 24);
         } else if (f == 8 || f == 9 || f == 38 || f == 44) {
            // Materials and boss drops (bag, shop): 0 gold, 1-6 slots, 7 description, 8 hint.
            panel(b, f == 8 ? "Material" : f == 9 ? "Boss drop" : f == 38 ? "Buy material" : "Buy boss drop");
            word(b, 40, 140, 560, 110, DARK, null);
            b.box(0, 500, 14, 100, 28);
            slots(b, 40, 90, f == 8 || f == 38 ? material : drops, true);
            b.box(0, 40, 140, 560, 110).box(0, 40, 266, 560, 24);
         } else if (f == 10 || f == 11 || f == 12) {
            // Forms (equip, refine, job change) share the three form boxes and the picture box.
            panel(b, f == 10 ? "Equip form" : f == 11 ? "Refine" : "Job change");
            word(b, 440, 56, 150, 110, DARK, null);
            word(b, 40, 266, 560, 24, DARK, null);
            b.box(0, 500, 14, 100, 28);
            if (f == 10) {
               // 1 hint, 2 scrolling text, 3 name, 4 values, 5 equipped mark, 6 EXP, 7 picture.
               word(b, 40, 212, 60, 22, SLOT, "EXP");
               b.box(0, 40, 240, 560, 20).box(0, 40, 266, 560, 24).box(0, 40, 140, 380, 20).box(0, 40, 164, 380, 40)
                     .box(0, 440, 170, 150, 22).box(0, 104, 212, 316, 22).box(0, 440, 56, 150, 110);
            } else if (f == 11) {
               // 1 scrolling text, 2 name, 3 values, 4 bar, 5 rate, 6 picture.
               word(b, 40, 212, 300, 20, 0xC04040, "Spirit");
               b.box(0, 40, 266, 560, 24).box(0, 40, 140, 380, 20).box(0, 40, 164, 380, 40).box(0, 40, 212, 300, 20)
                     .box(0, 350, 212, 70, 20).box(0, 440, 56, 150, 110);
            } else {
               // 1 scrolling text, 2 name, 3 stun values, 4 ready mark, 5 EXP, 6 hint, 7 picture,
               // (8-10 the forms) 11 gold needed.
               word(b, 230, 160, 56, 20, SLOT, "EXP");
               word(b, 230, 186, 56, 20, SLOT, "Gold");
               b.box(0, 40, 266, 560, 24).box(0, 40, 136, 380, 20).box(0, 40, 158, 180, 60).box(0, 440, 170, 150, 22)
                     .box(0, 290, 160, 130, 20).box(0, 40, 240, 560, 20).box(0, 440, 56, 150, 110);
            }
            for (int i = 0; i < 3; ++i) {
               b.box(0, 40 + i * 130, 56, 120, 70);
            }
            if (f == 12) {
               b.box(0, 290, 186, 130, 20);
            }
         } else if (f == 13) {
            // Smithy, page 1: 0 gold, 1-3 stats now, 4 title, 5-6 ranks now and next, 7 hint,
            // 8-10 stats next.
            panel(b, "Smithy");
            word(b, 60, 104, 56, 32, SLOT, "Now");
            word(b, 360, 104, 56, 32, SLOT, "Next");
            for (int i = 0; i < 3; ++i) {
               word(b, 40, 150 + i * 30, 100, 24, SLOT, "Stat " + (i + 1));
            }
            word(b, 40, 266, 560, 24, DARK, null);
            b.box(0, 500, 14, 100, 28);
            for (int i = 0; i < 3; ++i) {
               b.box(0, 150, 150 + i * 30, 150, 24);
            }
            b.box(0, 40, 50, 560, 44).box(0, 120, 100, 40, 40).box(0, 420, 100, 40, 40).box(0, 40, 266, 560, 24);
            for (int i = 0; i < 3; ++i) {
               b.box(0, 400, 150 + i * 30, 150, 24);
            }
         } else if (f == 14) {
            // Smithy, page 2: 0 gold, 1 essence owned, 2 its label, 3 essence needed, 4 gold
            // label, 5 gold needed, 6 material icon, 7 its name, 8 its count, 9 hint.
            panel(b, "Smithy: needs");
            word(b, 170, 52, 150, 22, SLOT, "Have");
            word(b, 340, 52, 150, 22, SLOT, "Need");
            word(b, 40, 266, 560, 24, DARK, null);
            b.box(0, 500, 14, 100, 28).box(0, 170, 82, 150, 22).box(0, 40, 82, 120, 22).box(0, 340, 82, 150, 22)
                  .box(0, 40, 114, 120, 22).box(0, 340, 114, 150, 22).box(0, 40, 150, 66, 66).box(0, 120, 160, 200, 22)
                  .box(0, 340, 160, 150, 22).box(0, 40, 266, 560, 24);
         } else if (f == 16) {
            // A message box: box 0 its lines; the pad's OK and Back answer it.
            b.frame();
            word(b, 120, 110, 400, 130, DARK, null);
            word(b, 130, 212, 380, 22, SLOT, "OK: yes   Back: no");
            b.box(0, 130, 118, 380, 90);
         } else if (f == 18 || f == 19) {
            // Stones (refine) or talismans (job change) to pick: 0-2 slots, 3 the scrolling name.
            b.frame();
            word(b, 120, 100, 400, 170, DARK, null);
            word(b, 140, 240, 360, 22, SLOT, "Left/Right pick  OK use  Back skip");
            for (int i = 0; i < 3; ++i) {
               word(b, 150 + i * 120, 116, 64, 64, SLOT, (f == 18 ? material[3 + i] : material[i]));
               b.box(0, 150 + i * 120, 116, 64, 64);
            }
            b.box(0, 140, 194, 360, 40);
         } else if (f == 23) {
            b.frame();
            word(b, 320, 180, 150, 110, HOVER, null);
         } else if (f == 24) {
            b.frame();
            word(b, 320, 180, 120, 70, HOVER, null);
         } else if (f == 25) {
            // A hollow square around a slot, drawn 3 px above and left of it.
            b.frame();
            int bar = b.img("top", 70, 4, HOVER, null), side = b.img("side", 4, 70, HOVER, null);
            b.part(bar, 320, 180).part(bar, 320, 246).part(side, 320, 180).part(side, 386, 180);
         } else if (f >= 28 && f <= 31) {
            b.frame();
            for (int i = 0; i < 3; ++i) {
               word(b, 61 + i * 185, 116, 138, 98, BUTTON, icons[f - 28][i]);
            }
         } else if (f == 32) {
            b.frame();
            for (int i = 0; i < 3; ++i) {
               word(b, 46 + i * 130, 62, 108, 58, BUTTON, forms[i]);
            }
         } else if (f == 33) {
            b.frame();
            word(b, 40, 130, 560, 24, 0x40C060, null);
         } else if (f == 34) {
            b.frame();
            for (int i = 0; i < 3; ++i) {
               word(b, 61 + i * 185, 56, 138, 98, BUTTON, "Skill " + (i + 1));
            }
         } else if (f == 35) {
            // The shop: 0 gold, 1 title, 2-4 the three categories (their words are frame 36).
            panel(b, "Shop");
            b.box(0, 500, 14, 100, 28).box(0, 40, 52, 560, 20);
            for (int i = 0; i < 3; ++i) {
               b.box(0, 55 + i * 185, 110, 150, 110);
            }
         } else if (f == 36) {
            b.frame();
            String[] kinds = { "Medicine", "Material", "Boss drop" };
            for (int i = 0; i < 3; ++i) {
               word(b, 61 + i * 185, 116, 138, 98, BUTTON, kinds[i]);
            }
         } else if (f == 39) {
            // The quantity box: 0 its title, 1 the quantity, 2 the price label, 3 the price.
            b.frame();
            word(b, 170, 90, 300, 170, DARK, null);
            word(b, 180, 128, 70, 28, SLOT, "Up +1");
            word(b, 390, 128, 70, 28, SLOT, "Down -1");
            word(b, 180, 232, 280, 22, SLOT, "OK: done   Back: cancel");
            b.box(0, 180, 100, 280, 20).box(0, 260, 126, 120, 30).box(0, 180, 170, 280, 20).box(0, 260, 196, 120, 26);
         } else if (f == 40 || f == 41) {
            b.frame();
            word(b, 320, 180, 150, 22, 0x40C060, f == 40 ? "Equipped" : "Ready");
         } else if (f == 42) {
            b.frame();
            word(b, 320, 180, 120, 70, 0x505050, "Locked");
         } else if (f == 43) {
            // Weapon at its cap: 0 gold, 1-5 stats now, 6-10 next, 11 messages, 12 hint.
            b.frame();
            word(b, 60, 30, 520, 264, DARK, null);
            word(b, 80, 40, 200, 24, 0x3A5A9A, "Next level");
            for (int i = 0; i < 5; ++i) {
               word(b, 80, 70 + i * 26, 100, 22, SLOT, "Stat " + (i + 1));
            }
            b.box(0, 460, 40, 100, 24);
            for (int i = 0; i < 10; ++i) {
               b.box(0, i < 5 ? 190 : 330, 70 + i % 5 * 26, 120, 22);
            }
            b.box(0, 80, 204, 480, 50).box(0, 80, 262, 480, 24);
         } else if (f == 112 || f == 118 || f == 124) {
            b.frame();
            word(b, 320, 180, 150, 110, 0xB060C0 + (f - 112) * 0x0C0C00, forms[(f - 112) / 6]);
         } else if (f >= 131) {
            b.frame();
            word(b, 320, 180, 64, 64, SLOT, drops[f - 131]);
         } else {
            b.frame();
         }
      }
      b.action(0, 100);
      b.write();

      // The furnace animation: 0 start, 1 burning, 2/5/8/11 the roll with no talisman or talisman
      // 0-2, one more each success and two more failure, 14 after success.
      words = 0;
      b = new B("LDL", 320, 180);
      String[] ldl = { "Furnace", "Fire", "Talisman", "Success", "Fail" };
      int[] tint = { 0x8C5A2D, 0xE05020, 0xC0A040, 0x40C060, 0x808080 };
      for (int i = 0; i < 5; ++i) {
         b.frame();
         word(b, 220, 90, 200, 160, tint[i], ldl[i]);
      }
      b.action(0, 100, 1, 100);
      b.action(1, 100, 0, 100);
      for (int t = 0; t < 4; ++t) {
         b.action(t == 0 ? 1 : 2, 100, 1, 100);
         b.action(3, 200);
         b.action(4, 200);
      }
      b.action(3, 100);
      b.write();

      // Rank icons (16 px cells), digits of the status page (US3) and the weapon counts (US4), the
      // glyph sheet of the old system menu (word.png: 14 px cells, its glyphs in TextRenderer).
      BufferedImage im = new BufferedImage(16 * 8, 16, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = im.createGraphics();
      for (int i = 0; i < 8; ++i) {
         g.setColor(new Color(0xFF000000 | (0x5080E0 + i * 0x201000)));
         g.fillRect(i * 16, 0, 16, 16);
         text(g, String.valueOf(i + 1), i * 16, 0, 16, 16, WHITE, 12);
      }
      g.dispose();
      ImageIO.write(im, "png", new File(ROOT + "add/TU-BAO.png"));
      strip("add/US3.png", "0123456789", 10, 14, WHITE);
      strip("add/US4.png", "0123456789", 12, 16, HOVER);
      png("img/word.png", 140, 84, SLOT, null, 0);

      // The area mini-map: frame 0 its panel with the label boxes (hint, levelling area, boss
      // area, the level's name), 1-3 cells by kind, 4-7 the exits up, down, left, right, 8 the
      // exit mark on a level's edge (action 0), 9-12 the hero's cell (actions 4-7).
      b = new B("XDT", 0, 0);
      b.frame();
      word(b, -320, -180, 640, 310, DARK, null);
      b.box(0, -310, -176, 300, 22).box(0, 10, -176, 140, 22).box(0, 160, -176, 140, 22).box(0, -310, 102, 620, 22);
      word(b, 0, -176, 8, 22, 0x4A8A4A, null);
      word(b, 150, -176, 8, 22, 0xA04040, null);
      int[] cell = { 0x4A8A4A, 0x4A8A4A, 0xA04040 };
      for (int k = 1; k <= 3; ++k) {
         b.frame();
         word(b, -46, -24, 92, 48, k == 3 ? cell[2] : cell[0], null);
      }
      int[][] exit = { { -8, -27 }, { -8, 19 }, { -50, -4 }, { 42, -4 } };
      for (int i = 0; i < 4; ++i) {
         b.frame();
         word(b, exit[i][0], exit[i][1], 16, 8, HOVER, null);
      }
      b.frame();
      word(b, -16, -16, 32, 32, HOVER, null);
      for (int i = 0; i < 4; ++i) {
         b.frame();
         word(b, -10, -10, 20, 20, 0xE8B04A, null);
      }
      b.action(8, 100);
      for (int a = 1; a < 4; ++a) {
         b.action(0, 100);
      }
      for (int i = 0; i < 4; ++i) {
         b.action(9 + i, 100);
      }
      b.write();

      // The puff a form change waits for (Hero.tryToggleLevel, the pad's 0): longer than a tap,
      // so one tap changes the form once.
      b = new B("EG06", 0, 0);
      b.frame().part(b.img("fx", 40, 40, 0xE0E0FF, null), -20, -60);
      b.action(0, 600);
      b.write();
      town();
   }

   /**
    * The town ZC_1 (level 19): the hero enters at tile (5,17) between a smith (id 4, left) and a
    * shop keeper (id 3, right), each a step away, each with its talk script.
    */
   static void town() throws Exception {
      character("NPC3", 0x4A90E0, 2);
      character("NPC4", 0xC06A3A, 2);
      EVENTS.put("ZC_1", new String[][] { { "3", "zc1start", "0", "0", "0", "0", "-1" }, { "2", "shop", "0", "0", "0", "0", "3" }, { "2", "smith", "0", "0", "0", "0", "4" } });
      ACTORS.put("ZC_1", new int[][] { { 3, 8, 17 }, { 4, 2, 17 } });
      map("ZC_1");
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
