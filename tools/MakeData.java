import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
      sounds();
      scene();
      fight();
      menu();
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
      // The hero by level: attack, critical % (luck), defence, HP, MP and the exp of the next level.
      o = new Out().header(7).i(99);
      for (int l = 1; l <= 99; ++l) {
         o.i(l).i(10 + 2 * l).i(15 + l).i(5 + l).i(300 + 20 * l).i(50 + 10 * l).i(100 * l);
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
      B b;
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
      o.utf("Npc").i(7);
      o.utf("\u884c\u8005").utf("N_00-0").utf("");
      o.utf("\u571f\u5730").utf("NPC1").utf("");
      o.utf("\u4ed9\u7ae5").utf("NPC2").utf("");
      o.utf("\u5996\u738b").utf("E02").utf("");
      o.utf("\u9a7f\u4e1e").utf("NPC7").utf("");
      o.utf("\u638c\u67dc").utf("NPC3").utf("");
      o.utf("\u94c1\u5320").utf("NPC4").utf("");
      file("def/Npc.bin", o.bytes());
      for (int v = 0; v <= 7; ++v) {
         character("N_00-" + v, HERO, 40);
      }
      character("NPC1", NPC, 2);
      character("NPC2", 0x9A7AE0, 2);
      character("NPC7", 0xE07A4A, 2);
      character("H_06", 0xA0A0A0, 1);
      B b = new B("JIANTOU", 0, 0);
      b.frame().part(b.img("a", 16, 12, HOVER, null), -8, -60);
      b.action(0, 100);
      b.write();
      png("sprite/N_05.png", 16, 16, HOVER, null, 0);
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

   // ---- cutscenes and screen effects (town ZC_3, level 21): its townsmen (Npc.bin ids 30-33),
   // the entrance light A_05, the opening movie's picture, the scenes (data.md 4.4) and their actors ----
   static void scene() throws Exception {
      npc(30, "\u8bf4\u4e66\u4eba", "NPC30", 0xD07A30);
      npc(31, "\u620f\u73ed\u4e3b", "NPC31", 0xC04080);
      npc(32, "\u9556\u5934", "NPC32", 0x3080D0);
      npc(33, "\u5b88\u5c71\u4eba", "NPC33", 0x80A030);
      B b = new B("A_05", 0, 0);
      b.frame().part(b.img("light", 160, 360, 0xA0FFF0A0, null), -80, -180);
      b.action(0, 100);
      b.write();
      png("sprite/DDT.png", 640, 300, 0x7A4A2A, null, 0);
      actor("HOU", 0xE8B04A, "Monkey");
      actor("XINIU", 0x8A5AB0, "Rhino");
      actor("SHAN", 0x6B6B6B, "Mountain");
      actor("TAI", 0xA06030, "Stage");
      // Over the town: on a stage the monkey walks up to the rhino, a talk box, a shake, a flash;
      // the camera pans. One actor on each of the map's layers, which must not end up empty.
      Out o = new Out();
      o.s(100).utf("ZC_3").d.writeByte(3);
      sceneActor(o, 0, 0, 100, "TAI", 440, 300, 0, 440, 300, 100);
      sceneActor(o, 1, 0, 100, "HOU", 300, 280, 0, 460, 280, 100);
      sceneActor(o, 2, 0, 100, "XINIU", 540, 280, 0, 540, 280, 100);
      o.d.writeByte(3);
      talkEvent(o, 5, 31, 2, "\u5927\u5723\u6765\u5230\u91d1\u5e73\u5e9c\uff0c\u8981\u4f1a\u4e00\u4f1a\u7280\u725b\u7cbe\uff01");
      stateEvent(o, 50, 0, 0, 0, false, true, 16);
      stateEvent(o, 70, 0xFFFFFF, 0xFF8000, 6, true, false, 0);
      o.d.writeByte(1);
      o.d.writeByte(1);
      o.d.writeByte(25);
      o.d.writeByte(25);
      o.s(0).s(100).s(100).s(100).s(320).s(200).s(400).s(200);
      file("scene/zc3show.scene", o.bytes());
      // With its own actors on black: the monkey walks to the mountain, a talk box, a shake; the
      // camera follows the monkey.
      o = new Out();
      o.s(80).utf("").d.writeByte(2);
      sceneActor(o, 0, 0, 80, "SHAN", 420, 200, 0, 420, 200, 80);
      sceneActor(o, 1, 0, 80, "HOU", 160, 220, 0, 300, 220, 80);
      o.d.writeByte(2);
      talkEvent(o, 5, 33, 2, "\u4e94\u884c\u5c71\u4e0b\uff0c\u5c01\u5370\u677e\u52a8\u4e86\u2026\u2026");
      stateEvent(o, 40, 0, 0, 0, false, true, 16);
      o.d.writeByte(1);
      o.d.writeByte(0);
      o.d.writeByte(25);
      o.d.writeByte(25);
      o.s(0).s(80).s(100).s(100).d.writeByte(1);
      file("scene/ZB3_1.scene", o.bytes());
   }

   /** Row id of Npc.bin (name, sprite), its sprite a character; rows below it nothing set stay empty. */
   static void npc(int id, String name, String sprite, int rgb) throws Exception {
      DataInputStream in = new DataInputStream(new FileInputStream(ROOT + "def/Npc.bin"));
      in.readUTF();
      List<String[]> rows = new ArrayList<>();
      for (int n = in.readInt(); rows.size() < n;) {
         rows.add(new String[] { in.readUTF(), in.readUTF(), in.readUTF() });
      }
      in.close();
      while (rows.size() <= id) {
         rows.add(new String[] { "", "", "" });
      }
      rows.set(id, new String[] { name, sprite, "" });
      Out o = new Out();
      o.utf("Npc").i(rows.size());
      for (String[] r : rows) {
         o.utf(r[0]).utf(r[1]).utf(r[2]);
      }
      file("def/Npc.bin", o.bytes());
      character(sprite, rgb, 2);
   }

   /** A cutscene actor: its action 0 holds one frame for each frame of a scene (up to 160). */
   static void actor(String name, int rgb, String word) throws Exception {
      B b = new B(name, 0, 0);
      int w = name.equals("HOU") || name.equals("XINIU") ? 48 : 240, h = w == 48 ? 48 : name.equals("TAI") ? 24 : 120;
      b.frame().part(b.img("body", w, h, rgb, word), -w / 2, -h);
      int[] a = new int[320];
      for (int i = 0; i < a.length; i += 2) {
         a[i + 1] = 100;
      }
      b.action(a);
      b.write();
   }

   /** An actor walking in a straight line from (x0,y0) at frame 0 to (x1,y1) at frame f1. */
   static void sceneActor(Out o, int layer, int start, int end, String sprite, int x0, int y0, int a0, int x1,
         int y1, int f1) throws Exception {
      o.d.writeByte(layer);
      o.s(start).s(end).s(2);
      o.s(x0).s(y0).s(a0).s(0);
      o.s(x1).s(y1).s(a0).s(f1);
      o.utf(sprite);
   }

   static void talkEvent(Out o, int frame, int role, int portrait, String text) throws Exception {
      o.d.writeByte(0);
      o.s(frame).d.writeByte(role);
      o.d.writeByte(portrait);
      o.utf(text);
   }

   static void stateEvent(Out o, int frame, int colourA, int colourB, int phase, boolean flash, boolean shake,
         int shakeFrames) throws Exception {
      o.d.writeByte(1);
      o.s(frame).i(colourA).i(colourB).i(phase).d.writeBoolean(flash);
      o.d.writeBoolean(shake);
      o.i(shakeFrames);
   }

   // ---- fights: fighters with strike frames, motion tables (app/battle/effect/MotionTable.java),
   // the enemy table, drops, hit effects and level 1's fight scripts on SL_1 ----
   static final int WEAPON = 0xF0F0F0;

   static void fight() throws Exception {
      // The hero (N_00-tier) strikes in animations 9-15: combo, sweep, absorb, ultimate. The
      // forms are the enemies' sprites (form 1 E06, form 2 E05, form 3 E07); E06 also holds the
      // form's shot (13), its splash (14) and the heal an E06 enemy casts (15). E05's spear is long.
      // A stunned enemy (Fighter state 21) holds its stun animation for 3 s: 13 for E02 and E03,
      // 14 for E04 and E05. The hero's absorb (13) dashes 100 px ahead, so its blow covers the way
      // it came.
      for (int v = 0; v <= 7; ++v) {
         fighter("N_00-" + v, HERO, 9, 15, 44, false, -1);
      }
      String[] foes = { "E01", "E02", "E03", "E04", "E05", "E05-1", "E06", "E07", "E07-1", "E08", "E09", "E10" };
      int[] rgb = { 0xB02020, 0x8A2BE2, 0xB04060, 0xA06020, 0xC03878, 0xA83068, 0x3878D0, 0xD05030, 0xB84828,
            0x906030, 0x707070, 0x4A8040 };
      int[] stun = { -1, 13, 13, 14, 14, 14, -1, -1, -1, -1, -1, -1 };
      for (int i = 0; i < foes.length; ++i) {
         fighter(foes[i], rgb[i], 9, 12, foes[i].startsWith("E05") ? 100 : foes[i].equals("E06") ? 44 : 56,
               foes[i].equals("E06"), stun[i]);
      }
      // Motion tables, one cell: animation, depth range, hit type, shake, hit-stop, EG13 overlay
      // ticks, flash (1 dark, 2 white and red), knockback px, damage %, super armour, interruptible.
      int[] c1 = { 9, 24, 0, 0, 2, 0, 0, 6, 100, 0, 1 }, c2 = { 10, 24, 0, 3, 2, 0, 0, 8, 110, 0, 1 },
            c3 = { 11, 24, 2, 6, 3, 6, 2, 12, 150, 0, 0 };
      int[][][] hero = new int[20][][];
      for (int r = 0; r < 20; ++r) {
         // Rows 0-3 the combo by weapon tier, 4-8 the ultimate's follow-up by its level, 9-13
         // the sweep and 14-18 the absorb by level, 19 the ultimate (hit-stop 7: the dark frame).
         hero[r] = r < 4 ? new int[][] { c1, c2, c3 }
               : r < 9 ? new int[][] { { 15, 40, 3, 8, 4, 10, 2, 15, 250, 1, 0 } }
               : r < 14 ? new int[][] { { 12, 40, 2, 5, 3, 6, 1, 14, 160 + r * 5, 1, 0 } }
               : r < 19 ? new int[][] { { 13, 24, 1, 0, 2, 0, 0, 4, 80, 0, 0 } }
               : new int[][] { { 14, 40, 1, 4, 7, 0, 0, 10, 120, 1, 0 } };
      }
      motion(0, 0, hero);
      // Forms: rows 0-3 the combo (form 1 shoots on its frame 3, form 2 slams), 4 any skill,
      // 7 form 1's shot, 8 the splash of a shot that hits.
      int[][] skill = { { 10, 24, 1, 2, 2, 0, 0, 8, 130, 0, 0 } };
      int[][][] form1 = { { c1 }, { c1 }, { c1 }, { c1 }, skill, skill, skill,
            { { 13, 24, 1, 2, 1, 0, 0, 8, 120, 0, 0 } }, { { 14, 30, 0, 0, 1, 0, 0, 4, 60, 0, 0 } } };
      int[][] slam = { { 9, 30, 2, 6, 3, 0, 0, 10, 140, 1, 1 } };
      motion(0, 1, form1);
      motion(0, 2, new int[][][] { slam, slam, slam, slam, skill });
      motion(0, 3, new int[][][] { { c1, c2 }, { c1, c2 }, { c1, c2 }, { c1, c2 }, skill });
      // Enemies (owner -50, one table per character E01-E10): nine rows of one blow, as the AI and
      // the shots index them. E02, the boss, leaps beside the hero (animation 9) and then strikes.
      // Their blows are of kind 0, which lands once a strike (kind 1 lands on every frame), and
      // push the hero no way (knockback 0), so that a hero who stands still stays where he is.
      int[][] blow = { { 9, 24, 0, 2, 2, 0, 0, 0, 100, 0, 1 } };
      int[][] leap = { { 9, 24, 0, 0, 0, 0, 0, 4, 60, 0, 1 }, { 11, 24, 2, 6, 4, 6, 1, 12, 120, 1, 0 } };
      for (int c = 0; c < 10; ++c) {
         int[][][] rows = new int[9][][];
         Arrays.fill(rows, c == 1 ? leap : blow);
         motion(-50, c, rows);
      }

      // enemyshuzhi.bin, the row a type: id, sprite, AI row, weakness guard, attack, defence,
      // critical %, HP, exp, level, ticks to rise again, essence, money, script on a boss's defeat.
      // Types 1-45 alternate E05 (weak to form 1, guards other blows) and E07; 46-70 are bosses (E02).
      // Level 1's own (types 0-2: the five E07 of its spawn table and the start script's E05):
      // a blow of theirs costs the level-1 hero 9 to 11 HP of 320; a combo and a blow beat an E07,
      // two combos an E05, and one gives a level; one blow of form 1 stuns an E05 (it takes 5 from
      // the guard of 4: below 0); they rise again after 20 s, and a capture gives 1000 essence, so
      // one and the prologue's 200 reach the revive's 1200. Its boss (46) hits harder; a combo or
      // two beat it.
      Out o = new Out().header(14).i(71);
      for (int t = 0; t < 71; ++t) {
         if (t <= 2) {
            boolean spear = t % 2 == 1;
            o.i(t).utf(spear ? "E05" : "E07").i(spear ? 4 : 6).i(spear ? 4 : 0).i(12).i(0).i(5).i(spear ? 120 : 80).i(100).i(1)
                  .i(500).i(1000).i(20).utf("NO");
         } else if (t == 46) {
            o.i(t).utf("E02").i(1).i(20).i(30).i(2).i(10).i(20).i(300).i(3).i(0).i(100).i(500).utf("sl1won");
         } else if (t <= 45) {
            int l = 1 + Math.max(0, t - 1) / 2;
            boolean spear = t % 2 == 1;
            o.i(t).utf(spear ? "E05" : "E07").i(spear ? 4 : 6).i(spear ? 5 : 0).i(10 + 4 * l).i(1 + l).i(5)
                  .i((spear ? 100 : 60) + 20 * l).i(20 + 10 * l).i(l).i(500).i(10 + 5 * l).i(10 + 5 * l).utf("NO");
         } else {
            int l = (t - 45) * 3;
            o.i(t).utf("E02").i(1).i(20).i(20 + 4 * l).i(2 + l).i(10).i(240 + 60 * (t - 46)).i(100 * l).i(l).i(0)
                  .i(100).i(200).utf(t == 46 ? "sl1won" : "NO");
         }
      }
      file("def/enemyshuzhi.bin", o.bytes());

      // Enemy HP bars: frame 0 part 0 over a common enemy; frame 1 part 0 the boss's bar, drawn
      // at the screen centre, so given in screen coordinates.
      B b = new B("UI_XT", 0, 0);
      b.frame().part(b.img("bar", 30, 4, 0xE04040, null), -15, -48).box(0, -15, -48, 30, 4);
      b.frame().part(b.img("boss", 300, 10, 0xE04040, null), -150, -150).box(0, -150, -150, 300, 10);
      b.action(0, 100);
      b.write();
      // Drops: frames 0-18 the items (ItemData rows), 19 money, 20 the shadow under a drop.
      b = new B("DJ", 0, 0);
      for (int i = 0; i < 20; ++i) {
         b.frame().part(b.img("i" + i, 12, 12, i == 19 ? HOVER : 0x60A0FF + i * 0x080400, null), -6, -12);
      }
      b.frame().part(b.img("shadow", 12, 3, 0x202020, null), -6, -2);
      b.action(0, 100);
      b.write();
      // Effects a fight plays: EG03 an essence orb (actions 0-2 rise, then fly to the hero), EG02
      // and EG09 strikes at the hero (a kind-1 box), dan1 a shot.
      for (String n : new String[] { "EG02", "EG03", "EG09", "dan1" }) {
         b = new B(n, 0, 0);
         b.frame().part(b.img("fx", 16, 16, n.equals("EG03") ? 0x80FFFF : 0xFFA0FF, null), -8, -16);
         if (!n.equals("EG03")) {
            b.box(1, -8, -16, 16, 16);
         }
         for (int a = 0; a < 18; ++a) {
            b.action(0, 100, 0, 100);
         }
         b.write();
      }
      // EG13 the full-screen hit overlay (drawn at the screen centre), SJ the level-up burst (16 s).
      b = new B("EG13", 0, 0);
      b.frame().part(b.img("fx", 640, 360, 0x50FF3020, null), -320, -180);
      b.action(0, 50);
      b.write();
      // Game loads EG13 before setting.ini turns usePng on, so its image goes through the split
      // loader, which takes a lone .i file (no .p palette) as a whole PNG.
      png("sprite/EG13_fx.i", 640, 360, 0x50FF3020, null, 0);
      b = new B("SJ", 0, 0);
      b.frame().part(b.img("fx", 96, 36, HOVER, "LEVEL UP"), -48, -100);
      b.action(0, 16000);
      b.write();
      // EG06 the puff of a transformation (the form changes as its frame 3 starts), BZJT the glow
      // at a transformed hero's feet.
      b = new B("EG06", 0, 0);
      b.frame().part(b.img("fx", 40, 40, 0xE0E0FF, null), -20, -44);
      b.action(0, 100, 0, 100, 0, 100, 0, 100, 0, 100);
      b.write();
      b = new B("BZJT", 0, 0);
      b.frame().part(b.img("fx", 36, 6, 0xE0E0FF, null), -18, -3);
      b.action(0, 100);
      b.write();

   }

   /**
    * A fighter: frames 0..39 its poses (a kind-0 box on the body), 40 its portrait, 41 a strike:
    * the body and a weapon `reach` px ahead under a kind-1 box (sprites face left; the game mirrors
    * them), 42 the same blow reaching 120 px back. Animations first..last play pose, pose, strike,
    * pose (13 strikes with frame 42 on its frames 1 and 2); stun its pose for 3 s; others their
    * one pose. With shots, 13 is a shot and 14 a splash (kind-1 boxes) and 15 a heal glow.
    */
   static void fighter(String name, int rgb, int first, int last, int reach, boolean shots, int stun)
         throws Exception {
      B b = new B(name, 0, 0);
      int body = b.img("body", 24, 40, rgb, null), arm = b.img("arm", reach - 12, 8, WEAPON, null);
      for (int f = 0; f < 40; ++f) {
         b.frame().part(body, -12, -40).box(0, -12, -40, 24, 40);
      }
      b.frame().part(b.img("talk", 600, 100, PANEL, null), -300, 70).part(b.img("face", 80, 80, rgb, null), -290, 80)
            .box(0, -200, 74, 200, 20).box(0, -200, 100, 480, 24).box(0, -200, 126, 480, 24).box(0, -200, 152, 480, 24);
      b.frame().part(body, -12, -40).part(arm, -reach, -30).box(0, -12, -40, 24, 40).box(1, -reach, -34, reach - 12, 16);
      b.frame().part(body, -12, -40).box(0, -12, -40, 24, 40).box(1, -reach, -34, reach + 120, 16);
      if (shots) {
         b.frame().part(b.img("shot", 16, 16, WEAPON, null), -8, -28).box(1, -8, -28, 16, 16);
         b.frame().part(b.img("splash", 40, 40, WEAPON, null), -20, -40).box(1, -20, -40, 40, 40);
         b.frame().part(b.img("heal", 32, 8, 0x60FF60, null), -16, -4);
      }
      for (int a = 0; a <= 40; ++a) {
         if (shots && a >= 13 && a <= 15) {
            b.action(30 + a, 100, 30 + a, 100);
         } else if (a == 13 && last >= 13) {
            b.action(a, 100, 42, 100, 42, 100, a, 100);
         } else if (a >= first && a <= last) {
            b.action(a, 100, a, 100, 41, 100, a, 100);
         } else if (a == stun) {
            b.action(a, 3750);
         } else {
            b.action(a, 100);
         }
      }
      b.write();
   }

   /** /rpg/def/motion{owner}_{group}.bin as MotionTable.load reads it: rows of cells (see fight). */
   static void motion(int owner, int group, int[][][] rows) throws Exception {
      Out o = new Out().i(rows.length);
      for (int[][] row : rows) {
         o.i(row.length);
         for (int[] c : row) {
            for (int i = 0; i < 9; ++i) {
               o.i(c[i]);
            }
            o.d.writeBoolean(c[9] != 0);
            o.d.writeBoolean(c[10] != 0);
         }
      }
      file("def/motion" + owner + "_" + group + ".bin", o.bytes());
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

      town();
   }

   /**
    * The town ZC_1 (level 19): the hero enters at tile (5,17) between a smith (id 6, left) and a
    * shop keeper (id 5, right), each a step away, each with its talk script.
    */
   static void town() throws Exception {
      character("NPC3", 0x4A90E0, 2);
      character("NPC4", 0xC06A3A, 2);
      EVENTS.put("ZC_1", new String[][] { { "1", "zc1start", "0", "0", "0", "0", "-1" }, { "2", "shop", "0", "0", "0", "0", "5" }, { "2", "smith", "0", "0", "0", "0", "6" } });
      ACTORS.put("ZC_1", new int[][] { { 5, 8, 17 }, { 6, 2, 17 } });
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
            { "1", "sd0user", "0", "0", "0", "0", "-1" }, { "0", "sd0step", "672", "192", "48", "16", "-1" },
            { "4", "sd0leave", "0", "64", "96", "304", "-1" } });
      ACTORS.put("SD_0", new int[][] { { 1, 20, 17 } });
      // The town ZC_3 (level 21 alone): the screen effects and the cutscenes, one townsman each,
      // beside the row the hero enters on, one where the walk stops at the rock or the edge.
      EVENTS.put("ZC_3", new String[][] { { "1", "zc3user", "0", "0", "0", "0", "-1" },
            { "3", "zc3start", "0", "0", "0", "0", "-1" },
            { "2", "zc3movie", "0", "0", "0", "0", "30" }, { "2", "zc3show", "0", "0", "0", "0", "31" },
            { "2", "zc3fx", "0", "0", "0", "0", "32" }, { "2", "zc3gate", "0", "0", "0", "0", "33" } });
      ACTORS.put("ZC_3", new int[][] { { 30, 3, 16 }, { 31, 8, 16 }, { 32, 1, 18 }, { 33, 12, 18 } });
      // Level 1's first area (SL_1, where the prologue leaves the hero; the scripts check that they
      // run after it): the start spawns enemies, turns their AI on and teaches form 1; the east
      // end calls the boss.
      EVENTS.put("SL_1", new String[][] { { "3", "sl1start", "0", "0", "0", "0", "-1" },
            { "4", "sl1boss", "480", "64", "288", "304", "-1" } });
      // The town ZC_2 (level 20): the post master (id 4); SD_1, level 2's first area.
      EVENTS.put("ZC_2", new String[][] { { "1", "zc2user", "0", "0", "0", "0", "-1" },
            { "2", "zc2talk", "0", "0", "0", "0", "4" } });
      ACTORS.put("ZC_2", new int[][] { { 4, 12, 17 } });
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
