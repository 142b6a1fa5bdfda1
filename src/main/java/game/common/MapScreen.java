/*
 * Loads one tile map from a binary asset under /rpg/map and paints it each frame with the scene's
 * actors, drops, HUD and an optional mini map. loadMap drives the read, and the asset must hold
 * its sections in this order: readMapData, actor records, trigger records, one ignored byte, then
 * readScrollLayers, because each reader consumes fixed fields with no markers between them.
 * scrollTo, followFocus and clampView set viewX and viewY, which paint and every hit test read.
 * clearCache drops images and sets released so reload can rebuild them from imageNames and each
 * tile's frameIndex. isWalkable, isInside, canMoveTo, canStep, setupExits and spawnMonsters all
 * read blockMap, indexed [row][column].
 */
package game.common;

import app.game.DebugConfig;
import app.game.GameCore;
import app.game.Game;
import app.anim.AnimPlayer;
import app.gfx.Rect;
import game.script.ScriptRunner;
import game.script.GameLoader;
import game.storage.RecordWriter;
import game.storage.Saveable;
import app.gfx.Cleanup;
import app.gfx.ImageCache;
import app.gfx.ColorKey;
import app.gfx.Util;
import app.gfx.TextRenderer;
import app.scene.TownScene;
import app.event.ScriptEvent;
import app.npc.MapActor;
import app.npc.AnimatedSprite;
import app.npc.ImageSprite;
import app.npc.EffectSprite;
import app.npc.Sprite;
import app.npc.SpriteList;
import app.battle.effect.BattleEffect;
import app.battle.effect.Fighter;
import app.battle.effect.Hero;
import game.world.unit.SkillState;
import app.battle.effect.MapState;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The inherited getImage loads the image sprites, and the inherited clearCache runs after this
 * class has dropped its own images. Saveable lets writeTo and readFrom store the map name and the
 * hero's tile so that the next loadMap can put the hero back on that tile.
 */
public final class MapScreen extends ImageCache implements Saveable {
   /**
    * Static, so it is shared by every instance and by the static getters. readMapData overwrites
    * it for each map, so every pixel-to-tile conversion uses the last loaded map's value.
    */
   public static int tileSize = 16;
   /**
    * Tile column and row that setupExits copies into startPos when MapState's row and column both
    * equal the previous ones.
    */
   public static int startX = 0;
   public static int startY = 0;
   /**
    * Set by clearCache and cleared by loadMap and reload. reload does nothing unless it is true.
    */
   public boolean released;
   /**
    * loadMap sets it to the restore argument. While it is true, paint skips the near strips, the
    * HUD, the boss bar and the arena effect.
    */
   public boolean hideOverlay;
   /**
    * loadMap allocates a 1 by 512 array for each load, and unload sets it to null.
    */
   public byte[][] tileFlags;
   /**
    * The Fighter whose health bar paint draws while inBattle is set. loadMap sets it to null on
    * every load.
    */
   public Fighter boss;
   /**
    * Built by createParallaxLayers from action 0 of the first animated back sprite's animation.
    * paint draws them with half the horizontal view offset.
    */
   public EffectSprite[] farLayers;
   /**
    * Built from action 1 of the same animation. paint draws them with double the horizontal view
    * offset, unless hideOverlay is set.
    */
   public EffectSprite[] nearLayers;
   /**
    * Top-left corner of the view in map pixels. paint passes it as the drawing offset and uses it
    * for every hitTest.
    */
   public int viewX;
   public int viewY;
   /**
    * Set by setView each time the view moves. No method in this class clears it.
    */
   public boolean viewDirty;
   /**
    * When set, paint draws only the far strips and the actors, with no tiles, sprite layers or
    * HUD.
    */
   public boolean spritesOnly;
   public boolean inMenu;
   public boolean loading;
   /**
    * One flag per exit, in the same order as exits. checkExit and the mini map act only on exits
    * whose flag is true, and setExitActive changes them.
    */
   boolean[] activeZones;
   public int widthTiles;
   /**
    * Holds the merge of the depth-sorted actors and the middle sprites from the last paint that
    * re-sorted. Its length must stay entities.count plus midSprites.length, so every change to the
    * middle layer reallocates it.
    */
   public Sprite[] drawOrder;
   /**
    * Number of valid entries in drawOrder. paint replays that many while sortNeeded is false.
    */
   public int drawCount;
   /**
    * Mini map at two pixels per tile, built only when DebugConfig.showMiniMap is set.
    */
   public Image mapImage;
   /**
    * Each flag makes the next paint depth-sort that layer's array once and then clear the flag.
    */
   public boolean needSortBack;
   public boolean needSortFront;
   /**
    * Tile position read by readFrom. It is used once by loadMap when hasStartPos is set and no
    * actor record placed the hero.
    */
   int startTileX;
   int startTileY;
   /**
    * Copied from the screen size in readMapData. It is the view size used by scrolling, clamping
    * and every visibility test.
    */
   private int viewWidth;
   private int viewHeight;
   private Image mapCache;
   /**
    * Indexed [layer][row][column]. A cell stays null where the map stores a negative tile index.
    */
   private ImageSlot[][][] tiles;
   /**
    * Counts images requested during a load or reload; it is reset at the start of both.
    */
   private int loadedCount;
   private int bgColor;
   /**
    * Tile set image names, kept after loading so reload can cut the same tiles again.
    */
   private String[] imageNames;
   /**
    * Visible tile range, recomputed by clampView from the view rectangle.
    */
   private int tileLeft;
   private int tileTop;
   /**
    * View size rounded up to whole tiles plus a margin, computed by computeBufferSize.
    */
   private int fullWidth;
   private int fullHeight;
   private int tileRight;
   private int tileBottom;
   /**
    * Map size in tiles, read by readMapData. pixelWidth and pixelHeight are these counts times
    * tileSize.
    */
   public int heightTiles;
   public int layerCount;
   public int pixelWidth;
   public int pixelHeight;
   // 0 = walkable, indexed [row][column]
   public byte[][] blockMap;
   public String name;
   public String mapInfo;
   /**
    * Four animated markers, one per exit and in the same index order. Each is visible only when
    * its exit is active.
    */
   public Sprite[] exitSprites;
   public Sprite[] backSprites;
   public Sprite[] midSprites;
   public Sprite[] frontSprites;
   public Exit[] exits;
   public ScrollLayer[] scrollLayers;
   /**
    * loadMap empties it on each load, and runAutoEvents triggers the entries whose type is 1.
    */
   public Vector scriptEvents = new Vector(10, 10);
   public Vector eventList = new Vector(4, 4);
   /**
    * Filled by readMapData with animated sprites whose action has the zero flag, and touchables
    * with those that have the one flag. A sprite can be in both.
    */
   public Vector interactables = new Vector(8, 8);
   public Vector touchables = new Vector(8, 8);
   /**
    * Tile column and row chosen by setupExits from the direction of travel. loadMap uses it when
    * it is called with tile -1, -1.
    */
   public int[] startPos = new int[] { 0, 0 };
   /**
    * Frame indexes into the HUD bundle. slotIcons are paired with skill slots, and levelIcons is
    * indexed by SkillState.level minus 1.
    */
   int[] slotIcons = new int[] { 22, 20, 17 };
   int[] levelIcons = new int[] { 18, 19, 21 };
   private int loadStart = 0;
   /**
    * Set when spawnMonsters places a monster of type above 45. It blocks checkExit in type 3 cells
    * until the NPCs are defeated, and hides the arena effect.
    */
   public boolean hasSpawned = false;
   public boolean inBattle = false;
   public int maxSprites = 30;
   public int spawnIndex = 0;
   public int spawnTimer = 0;
   public int hitCombo;
   public int comboTimer;
   /**
    * Reset to 0 only by a fresh load.
    */
   public int comboCount;
   int hudOffsetY = 23;
   /**
    * setPendingPhase sets both fields together, and a fresh load clears forceRedraw.
    */
   boolean forceRedraw = false;
   int pendingPhase = 1;
   int pendingCount = 8;
   /**
    * When true, the next paint re-sorts the actor list and rebuilds drawOrder. requestSort,
    * invalidateOrder and changes to the middle layer set it.
    */
   public boolean sortNeeded = true;
   public boolean centerCamera = true;
   /**
    * Set by readFrom and cleared when loadMap uses the saved tile, so a saved position applies to
    * one load only.
    */
   public boolean hasStartPos = false;
   /**
    * Makes the boss-pending hints in checkExit appear once per load. loadMap resets it.
    */
   boolean guardsTriggered = false;
   /**
    * Linked list of MapActors, from head through nextActor. paint reorders it by depth.
    */
   public SpriteList entities = new SpriteList(this);
   public TownScene scene;
   /**
    * HUD animation. hudRects, taken from its frame 0, are the HUD parts' positions relative to
    * hudX and hudY.
    */
   AnimPlayer hud;
   Rect[] hudRects;
   int hudX;
   int hudY;

   /**
    * The HUD is anchored at the middle of the view: hudX is half of GameCore.viewWidth and hudY
    * half of GameCore.screenHeight, and every hudRects entry is an offset from that point.
    */
   public MapScreen(TownScene scene) {
      this.scene = scene;
      hud = new AnimPlayer(hud, "/rpg/sprite/UI_ZD");
      hudRects = hud.getFrame(0).getRects();
      hudX = GameCore.viewWidth / 2;
      hudY = GameCore.screenHeight / 2;
   }

   /**
    * Each record holds four shorts (x, y, width, height), a type byte, a flag, the script name
    * (prefixed with the script folder), a short param and a repeat flag. Every record is read
    * whether or not it is registered, so the stream stays aligned for the sections after it.
    */
   private void readTriggers(DataInputStream stream, boolean withOptional) throws IOException {
      int count = stream.readInt();
      for (int i = 0; i < count; i++) {
         short x = stream.readShort();
         short y = stream.readShort();
         short width = stream.readShort();
         short height = stream.readShort();
         byte type = stream.readByte();
         boolean flag = stream.readBoolean();
         String script = "/rpg/script/" + stream.readUTF();
         short param = stream.readShort();
         boolean repeat = stream.readBoolean();
         // Type 1 triggers are registered only when withOptional is set; loadMap passes runEvents
         // here. Triggers of every other type are always registered.
         if (withOptional || type != 1) {
            GameLoader.addScriptTrigger(this, x, y, width, height, type, flag, script, param, repeat);
         }
      }
   }

   /**
    * Exchange sort, ascending by getBottom, so lower sprites are painted later and overlap the
    * ones above them. Example: bottoms 40, 10, 25 become 10, 40, 25 after i = 0, then 10, 25, 40
    * after i = 1. It makes n(n-1)/2 comparisons.
    */
   private static void sortByDepth(Sprite[] sprites) {
      for (int i = 0; i < sprites.length; i++) {
         for (int j = i + 1; j < sprites.length; j++) {
            Sprite first = sprites[i];
            Sprite second = sprites[j];
            if (first.getBottom() > second.getBottom()) {
               sprites[i] = second;
               sprites[j] = first;
            }
         }
      }
   }

   /**
    * Paints each sprite whose rectangle passes hitTest against the view, passing offsetX and
    * offsetY to paint. Every caller passes viewX and viewY.
    */
   private void drawVisible(Sprite[] sprites, Graphics graphics, int offsetX, int offsetY) {
      for (int i = 0; i < sprites.length; i++) {
         Sprite sprite = sprites[i];
         if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
            sprite.paint(graphics, offsetX, offsetY);
         }
      }
   }

   /**
    * The section starts with a count byte. Each layer has a UTF image name loaded from the image
    * folder, x and y shorts, signed speed bytes and a background flag. A final int gives the
    * colour paint fills the screen with before drawing anything else.
    */
   private void readScrollLayers(DataInputStream stream) throws IOException {
      byte count = stream.readByte();
      scrollLayers = new ScrollLayer[count];
      for (int i = 0; i < count; i++) {
         scrollLayers[i] = new ScrollLayer(this);
         ScrollLayer layer = scrollLayers[i];
         layer.name = stream.readUTF();
         layer.image = Util.loadImage("/rpg/img/" + layer.name);
         layer.x = stream.readShort();
         layer.y = stream.readShort();
         layer.speedX = stream.readByte();
         layer.speedY = stream.readByte();
         layer.background = stream.readBoolean();
      }
      bgColor = stream.readInt();
   }

   /**
    * Reads, in order: the tile set names, the map info, the tile size, the map size and layer
    * count, the tile indexes, the tile flags, the block grid, optional fixed enemies, and the
    * back, middle and front sprite lists. restore only decides whether random monsters are
    * spawned.
    */
   private void readMapData(DataInputStream stream, boolean restore) throws IOException {
      // The name count is a byte. The names are kept for reload.
      imageNames = new String[stream.readByte()];
      for (int i = 0; i < imageNames.length; i++) {
         imageNames[i] = stream.readUTF();
      }
      mapInfo = stream.readUTF();
      int tileWidth = stream.readInt();
      int tileHeight = stream.readInt();
      // tileSize ends up holding tileHeight. The per-sheet counts below divide by tileWidth and
      // tileHeight, while cutting, pixel sizes and all later conversions use tileSize.
      tileSize = tileWidth;
      tileSize = tileHeight;
      Image[] images = new Image[imageNames.length];
      int[] ends = new int[imageNames.length];
      int total = 0;
      for (int i = 0; i < images.length; i++) {
         String path = "/rpg/img/" + imageNames[i];
         loadedCount++;
         images[i] = Util.loadAnyImage(path);
         // ends[i] is the running total of tiles up to and including sheet i, so sheet i owns
         // indexes ends[i-1] up to ends[i]-1. Example with 16-pixel tiles: a 64 by 32 sheet gives
         // 4 * 2 = 8, so ends[0] is 8; a second 32 by 32 sheet adds 4, so ends[1] is 12.
         total = ends[i] = images[i].getWidth() / tileWidth * (images[i].getHeight() / tileHeight) + total;
      }
      widthTiles = stream.readInt();
      heightTiles = stream.readInt();
      // The layer count is a single byte, while the width and height are ints.
      layerCount = stream.readByte();
      pixelWidth = tileSize * widthTiles;
      pixelHeight = tileSize * heightTiles;
      // The view takes the full screen size, not GameCore.viewWidth.
      viewWidth = GameCore.screenWidth;
      viewHeight = GameCore.screenHeight;
      tiles = new ImageSlot[layerCount][heightTiles][widthTiles];
      // cut every tile set image into single tiles
      Image[] pieces = new Image[total];
      for (int i = 0; i < ends.length; i++) {
         int columns = images[i].getWidth() / tileSize;
         int first;
         if (i == 0) {
            first = 0;
         } else {
            first = ends[i - 1];
         }
         for (int j = first; j < ends[i]; j++) {
            // Tiles are numbered row by row inside each sheet. With 4 columns and 16-pixel tiles,
            // index first + 5 is column 1, row 1, cut from (16, 16).
            int column = (j - first) % columns;
            int left = tileSize * column;
            int row = (j - first) / columns;
            int top = tileSize * row;
            pieces[j] = Image.createImage(images[i], left, top, tileSize, tileSize, 0);
         }
      }
      // Tile indexes are stored column by column: for each layer, every row of a column before the
      // next column. Each index must be below total; a negative one leaves the cell null.
      for (int layer = 0; layer < layerCount; layer++) {
         for (int column = 0; column < widthTiles; column++) {
            for (int row = 0; row < heightTiles; row++) {
               int index = stream.readInt();
               if (index >= 0) {
                  tiles[layer][row][column] = new ImageSlot(pieces[index], index);
               }
            }
         }
      }
      // The ImageSlot objects now hold the pieces they use, so the array's references are dropped.
      for (int i = 0; i < total; i++) {
         pieces[i] = null;
      }
      // Flags follow in the same layer, column, row order. A byte is read for every cell, empty
      // ones included, so the stream stays aligned.
      for (int layer = 0; layer < layerCount; layer++) {
         for (int column = 0; column < widthTiles; column++) {
            for (int row = 0; row < heightTiles; row++) {
               byte flags = stream.readByte();
               if (tiles[layer][row][column] != null) {
                  tiles[layer][row][column].setDirection(flags);
               }
            }
         }
      }
      // blockMap has no layer dimension and is also stored column by column. Cells with 0 count as
      // walkable for movement, exit placement and monster placement.
      blockMap = new byte[heightTiles][widthTiles];
      for (int column = 0; column < widthTiles; column++) {
         for (int row = 0; row < heightTiles; row++) {
            blockMap[row][column] = stream.readByte();
         }
      }
      // An optional list of fixed enemies, each given as type, x and y ints and passed to
      // GameLoader.spawnEnemy. It is read and spawned even on a restore.
      if (stream.readBoolean()) {
         int count = stream.readInt();
         for (int i = 0; i < count; i++) {
            int type = stream.readInt();
            int x = stream.readInt();
            int y = stream.readInt();
            GameLoader.spawnEnemy(scene, type, x, y);
         }
      }
      // Random monsters from MapState.eventTable are placed only on a fresh load. They need
      // blockMap, so this call must come after the block grid has been read.
      if (!restore) {
         spawnMonsters();
      }
      // The first animated back sprite's animation name is the source for both rows of parallax
      // strips.
      String layerAnim = null;
      int backCount = stream.readInt();
      backSprites = new Sprite[backCount];
      for (int i = 0; i < backCount; i++) {
         Sprite sprite;
         // Each sprite record begins with a flag. True means an animated sprite (int action, UTF
         // animation name); false means an image sprite (transform byte, UTF image path). Both
         // kinds then share x, y, width and height ints and layer and bottom padding shorts.
         if (stream.readBoolean()) {
            int action = stream.readInt();
            String animName = stream.readUTF();
            if (layerAnim == null) {
               layerAnim = animName;
            }
            AnimatedSprite anim = new AnimatedSprite();
            sprite = anim;
            anim.loadAnimation(animName, action);
            // The flags are checked on the action loaded here, so a later change of action does
            // not move the sprite between the two lists.
            if (anim.animation.hasZeroFlag(action)) {
               interactables.addElement(sprite);
            }
            if (anim.animation.hasOneFlag(action)) {
               touchables.addElement(sprite);
            }
         } else {
            ImageSprite image = new ImageSprite();
            sprite = image;
            image.transform = stream.readByte();
            image.imagePath = stream.readUTF();
            loadedCount++;
            image.image = getImage(image.imagePath);
         }
         // spriteId is the sprite's index in its own layer array, so the same ids appear again in
         // the middle and front lists.
         sprite.spriteId = i;
         sprite.x = stream.readInt();
         sprite.y = stream.readInt();
         sprite.width = stream.readInt();
         sprite.height = stream.readInt();
         sprite.layer = stream.readShort();
         sprite.bottomPadding = stream.readShort();
         backSprites[i] = sprite;
      }
      // Strips are built only when one of the strip arrays is null. unload, which loadMap calls
      // first, nulls them once a map has been loaded, so each load builds them from its own back
      // sprites.
      createParallaxLayers(layerAnim);
      // Middle sprites have the same record layout. paint merges them with the actors by depth,
      // and unlike back sprites they never set layerAnim.
      int midCount = stream.readInt();
      midSprites = new Sprite[midCount];
      for (int i = 0; i < midCount; i++) {
         Sprite sprite;
         if (stream.readBoolean()) {
            int action = stream.readInt();
            String animName = stream.readUTF();
            AnimatedSprite anim = new AnimatedSprite();
            sprite = anim;
            anim.loadAnimation(animName, action);
            if (anim.animation.hasZeroFlag(action)) {
               interactables.addElement(sprite);
            }
            if (anim.animation.hasOneFlag(action)) {
               touchables.addElement(sprite);
            }
         } else {
            ImageSprite image = new ImageSprite();
            sprite = image;
            image.transform = stream.readByte();
            image.imagePath = stream.readUTF();
            loadedCount++;
            image.image = getImage(image.imagePath);
         }
         sprite.spriteId = i;
         sprite.x = stream.readInt();
         sprite.y = stream.readInt();
         sprite.width = stream.readInt();
         sprite.height = stream.readInt();
         sprite.layer = stream.readShort();
         sprite.bottomPadding = stream.readShort();
         midSprites[i] = sprite;
      }
      // Front sprites are painted after the actor merge, so they always cover actors.
      int frontCount = stream.readInt();
      frontSprites = new Sprite[frontCount];
      for (int i = 0; i < frontCount; i++) {
         Sprite sprite;
         if (stream.readBoolean()) {
            int action = stream.readInt();
            String animName = stream.readUTF();
            AnimatedSprite anim = new AnimatedSprite();
            sprite = anim;
            anim.loadAnimation(animName, action);
            if (anim.animation.hasZeroFlag(action)) {
               interactables.addElement(sprite);
            }
            if (anim.animation.hasOneFlag(action)) {
               touchables.addElement(sprite);
            }
         } else {
            ImageSprite image = new ImageSprite();
            sprite = image;
            image.transform = stream.readByte();
            image.imagePath = stream.readUTF();
            loadedCount++;
            image.image = getImage(image.imagePath);
         }
         sprite.spriteId = i;
         sprite.x = stream.readInt();
         sprite.y = stream.readInt();
         sprite.width = stream.readInt();
         sprite.height = stream.readInt();
         sprite.layer = stream.readShort();
         sprite.bottomPadding = stream.readShort();
         frontSprites[i] = sprite;
      }
   }

   /**
    * Measures action 0 and action 1 from the first frame of each and lays copies side by side, one
    * pixel overlapping. Example: pixelWidth 320 and a far frame 64 wide give 320 * 2 / 64 + 1 = 11
    * copies starting at x = -160 and stepping 63. The near row covers four map widths from
    * -pixelWidth, matching paint's doubled offset. Both rows sit at half the map height.
    */
   private void createParallaxLayers(String animName) {
      if (farLayers == null || nearLayers == null) {
         EffectSprite probe = new EffectSprite();
         probe.loadAnimation(animName, 0);
         int farWidth = probe.animation.getAnimInfo(0).getFrame(0).getBounds().width;
         int farHeight = probe.animation.getAnimInfo(0).getFrame(0).getBounds().height;
         int farCount = pixelWidth * 2 / farWidth + 1;
         farLayers = new EffectSprite[farCount];
         for (int j = 0; j < farCount; j++) {
            farLayers[j] = new EffectSprite();
            farLayers[j].loadAnimation(animName, 0);
            farLayers[j].x = -pixelWidth / 2 + (farWidth - 1) * j;
            farLayers[j].y = pixelHeight / 2;
            farLayers[j].width = farWidth;
            farLayers[j].height = farHeight;
         }
         int nearWidth = probe.animation.getAnimInfo(1).getFrame(0).getBounds().width;
         int nearHeight = probe.animation.getAnimInfo(1).getFrame(0).getBounds().height;
         int nearCount = pixelWidth * 4 / nearWidth + 1;
         nearLayers = new EffectSprite[nearCount];
         for (int i = 0; i < nearCount; i++) {
            nearLayers[i] = new EffectSprite();
            nearLayers[i].loadAnimation(animName, 1);
            nearLayers[i].x = -pixelWidth + (nearWidth - 1) * i;
            nearLayers[i].y = pixelHeight / 2;
            nearLayers[i].width = nearWidth;
            nearLayers[i].height = nearHeight;
         }
         // The probe is only used for measuring and is disposed once both rows are built.
         probe.dispose();
      }
   }

   /**
    * Each call draws, then moves, every layer whose background flag matches. Speed counts calls
    * per pixel: speedX 3 moves one pixel right every third call, -3 one pixel left, 0 never. paint
    * calls this once with true and once with false, so each layer advances once per frame even
    * when it is off screen.
    */
   private void drawScrollLayers(Graphics graphics, boolean background) {
      for (int i = 0; i < scrollLayers.length; i++) {
         if (scrollLayers[i].background == background) {
            ScrollLayer layer = scrollLayers[i];
            // layer.map is the MapScreen passed to the layer's constructor, so subtracting its
            // view origin gives the screen position.
            int drawX = layer.x - layer.map.viewX;
            int drawY = layer.y - layer.map.viewY;
            // The image is skipped when its rectangle lies entirely outside the screen. Edges that
            // exactly touch the screen still count as visible.
            if (layer.image.getWidth() + drawX >= 0 && drawX <= GameCore.screenWidth && layer.image.getHeight() + drawY >= 0
                  && drawY <= GameCore.screenHeight) {
               // layer.x and layer.y are the image's top left corner in map pixels.
               graphics.drawImage(layer.image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            }
            layer.counterX++;
            layer.counterY++;
            // The counter must equal the absolute speed exactly, so a speed change that leaves the
            // counter already past the new value only fires after the byte counter wraps.
            if (layer.speedX != 0 && layer.counterX == Math.abs(layer.speedX)) {
               layer.counterX = 0;
               if (layer.speedX > 0) {
                  layer.x++;
               } else {
                  layer.x--;
               }
            }
            if (layer.speedY != 0 && layer.counterY == Math.abs(layer.speedY)) {
               layer.counterY = 0;
               if (layer.speedY > 0) {
                  layer.y++;
               } else {
                  layer.y--;
               }
            }
            // wrap around the map edges
            if (layer.x + layer.image.getWidth() < 0) {
               layer.x = layer.map.pixelWidth;
            } else if (layer.x > layer.map.pixelWidth) {
               layer.x = 0;
            }
            if (layer.y + layer.image.getHeight() < 0) {
               layer.y = layer.map.pixelHeight;
            } else if (layer.y > layer.map.pixelHeight) {
               layer.y = 0;
            }
         }
      }
   }

   /**
    * Orders the array ascending by getBottom, in place. paint calls it once for back or front
    * sprites when needSortBack or needSortFront is set.
    */
   private static void resortByDepth(Sprite[] sprites) {
      for (int i = 0; i < sprites.length; i++) {
         for (int j = i + 1; j < sprites.length; j++) {
            if (sprites[i].getBottom() > sprites[j].getBottom()) {
               Sprite swap = sprites[i];
               sprites[i] = sprites[j];
               sprites[j] = swap;
            }
         }
      }
   }

   /**
    * Consumes the records with the same layout readTriggers reads, without keeping any of them.
    * The 9 bytes cover the four shorts and the type byte, and the 2 bytes cover the param.
    */
   private static void skipTriggers(DataInputStream stream) throws IOException {
      int count = stream.readInt();
      for (int i = 0; i < count; i++) {
         stream.skip(9L);
         stream.readBoolean();
         stream.readUTF();
         stream.skip(2L);
         stream.readBoolean();
      }
   }

   /**
    * Every view change goes through here, so viewDirty marks any movement. No bounds are checked
    * here; callers clamp first.
    */
   private void setView(int x, int y) {
      viewX = x;
      viewY = y;
      viewDirty = true;
   }

   /**
    * Each record holds x, y and actorId ints, then a direction byte and an action byte. A record
    * whose id equals the main hero's spriteId moves the hero; any other id creates a new MapActor,
    * given the hero, the controller and this map, and appends it to entities. The result tells
    * loadMap whether it still has to place the hero itself.
    */
   private boolean readActors(DataInputStream stream) throws IOException {
      // Runs with the entity list before any map actor is added.
      scene.layoutCharacters(entities);
      // The hero's pending movement is cleared and its map set to this screen before any record is
      // applied.
      scene.getMainHero().pendingX = 0;
      scene.getMainHero().pendingY = 0;
      scene.getMainHero().map = this;
      int count = stream.readInt();
      boolean heroPlaced = false;
      for (int i = 0; i < count; i++) {
         int x = stream.readInt();
         int y = stream.readInt();
         int actorId = stream.readInt();
         byte direction = stream.readByte();
         byte action = stream.readByte();
         MapActor actor;
         if (actorId == scene.getMainHero().spriteId) {
            actor = scene.getMainHero();
            scene.setHeroPosition(x, y);
            if (DebugConfig.debugEnabled) {
               System.out.println("hero load at " + x + " " + y);
               heroPlaced = true;
            } else {
               heroPlaced = true;
            }
         } else {
            actor = new MapActor(actorId, scene.getMainHero(), scene.controller, this);
            // It stands (PathFollower with no path) until a script gives it another mover;
            // updateMovement needs one from the first update.
            actor.setBehavior(0);
            if (actorId != 3 && actorId != 11 && actorId != 12 && actorId != 15 && actorId != 16
                  && actorId != 21 && actorId != 25 && actorId != 26 && actorId != 27) {
               actor.setVisible(false);
            }
            actor.setVisible(true);
            // The actor is appended to entities, so it is first placed by depth at the next sort.
            addEntity(actor);
         }
         // Position, direction state and frameOffset are applied to the hero and to new actors
         // alike.
         actor.setPosition(x, y);
         actor.setState(direction);
         actor.frameOffset = action;
      }
      return heroPlaced;
   }

   /**
    * getTileSize and getTileHeight both return the shared tileSize, which after readMapData holds
    * the tile height.
    */
   public static int getTileSize() {
      return tileSize;
   }

   private void addEntity(MapActor actor) {
      entities.add(actor);
   }

   public static int getTileHeight() {
      return tileSize;
   }

   // builds the four map exits: 0 bottom, 1 top, 2 left, 3 right
   private void setupExits() {
      // exits and activeZones are replaced on each call, so flags set through setExitActive last
      // only until the next load.
      exits = new Exit[4];
      activeZones = new boolean[4];
      // The bottom reference row is fixed two rows above the map's bottom edge.
      int bottomRow = heightTiles - 2;
      // The top reference row is the first row that has any walkable cell, scanning from the top.
      // It stays -1 when no cell is walkable.
      int topRow = -1;
      for (int row = 0; row < heightTiles; row++) {
         for (int column = 0; column < widthTiles; column++) {
            if (blockMap[row][column] == 0) {
               topRow = row;
               break;
            }
         }
         if (topRow != -1) {
            break;
         }
      }
      for (int i = 0; i < 4; i++) {
         exits[i] = new Exit();
         switch (i) {
            case 0:
               // Top and bottom exits are 5 tiles wide, one tile high, and start two tiles left of
               // the middle column. With widthTiles 20 and tileSize 16, x is (10 - 2) * 16 = 128
               // and width is 80. The bottom exit sits one row above bottomRow and the top exit
               // one row below topRow.
               exits[i].x = (widthTiles / 2 - 2) * tileSize;
               exits[i].y = (bottomRow - 1) * tileSize;
               exits[i].width = tileSize * 5;
               exits[i].height = tileSize;
               break;
            case 1:
               exits[i].x = (widthTiles / 2 - 2) * tileSize;
               exits[i].y = (topRow + 1) * tileSize;
               exits[i].width = tileSize * 5;
               exits[i].height = tileSize;
               break;
            case 2:
               exits[i].x = tileSize * 0;
               // Side exits are 2 tiles wide and 5 tall, centred on the row midway between topRow
               // and bottomRow. With topRow 3 and bottomRow 13 the middle row is 8, so y starts at
               // row 6 and covers rows 6 to 10.
               exits[i].y = ((bottomRow - topRow) / 2 + topRow - 2) * tileSize;
               exits[i].width = tileSize * 2;
               exits[i].height = tileSize * 5;
               break;
            case 3:
               exits[i].x = (widthTiles - 2) * tileSize;
               exits[i].y = ((bottomRow - topRow) / 2 + topRow - 2) * tileSize;
               exits[i].width = tileSize * 2;
               exits[i].height = tileSize * 5;
               break;
            default:
               break;
         }
         exits[i].name = "test";
      }
      // An exit is enabled only when the current cell's entry for that side is exactly 1.
      for (int i = 0; i < 4; i++) {
         if (MapState.currentCell.exits[i] == 1) {
            activeZones[i] = true;
         }
      }
      exitSprites = new Sprite[4];
      for (int i = 0; i < 4; i++) {
         AnimatedSprite sprite = new AnimatedSprite();
         // The marker sits at the centre of its exit rectangle and plays the link animation's
         // default action.
         sprite.x = exits[i].x + exits[i].width / 2;
         sprite.y = exits[i].y + exits[i].height / 2;
         sprite.action = (sprite.animation = new AnimPlayer("/rpg/sprite/" + DebugConfig.mapLinkDir)).bundle.defaultAction;
         sprite.spriteId = i;
         sprite.setVisible(activeZones[i]);
         // On level 0 the right exit is hidden and disabled whatever the cell's entry says.
         if (MapState.level == 0 && i == 3) {
            sprite.setVisible(false);
            activeZones[i] = false;
         }
         exitSprites[i] = sprite;
      }
      // start next to the exit that leads back to the previous area
      if (MapState.col == MapState.prevCol) {
         // startPos is in tiles. When the column is unchanged, the hero starts two rows inside the
         // top exit after going down (row + 1, the bottom exit) or inside the bottom exit after
         // going up, or at startX, startY when the area did not change.
         if (MapState.row > MapState.prevRow) {
            startPos[0] = widthTiles / 2 - 2;
            startPos[1] = topRow + 2;
         } else if (MapState.row < MapState.prevRow) {
            startPos[0] = widthTiles / 2 - 2;
            startPos[1] = bottomRow - 2;
         } else {
            startPos[0] = startX;
            startPos[1] = startY;
         }
      } else if (MapState.col > MapState.prevCol) {
         // When the column changed, the hero starts on the middle row, two columns from the left
         // edge after going right, or three from the right edge after going left.
         startPos[0] = 2;
         // With topRow 3 and bottomRow 13 this is row 8, the same middle row the side exits are
         // centred on.
         startPos[1] = (bottomRow - topRow) / 2 + topRow;
      } else if (MapState.col < MapState.prevCol) {
         startPos[0] = widthTiles - 3;
         startPos[1] = (bottomRow - topRow) / 2 + topRow;
      }
   }

   /**
    * Runs the mode 1 events in scriptEvents. loadMap calls this only when runEvents is set and
    * sceneMode is 0.
    */
   private void runAutoEvents() {
      for (int i = 0; i < scriptEvents.size(); i++) {
         ScriptEvent event = (ScriptEvent) scriptEvents.elementAt(i);
         if (event.type == 1) {
            event.trigger(scene);
         }
      }
   }

   // each spawn table entry is type * 100 + amount
   private void spawnMonsters() {
      for (int i = 0; i < MapState.eventTable.length; i++) {
         if (MapState.eventTable[i] != -1) {
            // Example: an entry of 4703 gives type 47 and three monsters. An entry of -1 marks an
            // unused slot, and amounts stop at 99.
            int monsterType = MapState.eventTable[i] / 100;
            int amount = MapState.eventTable[i] % 100;
            for (int j = 0; j < amount; j++) {
               int column;
               int row;
               // Cells are drawn at random until one with 0 in blockMap turns up, so the map needs
               // at least one walkable cell for this loop to end.
               do {
                  column = Util.randomBelow(widthTiles);
                  row = Util.randomBelow(heightTiles);
               } while (blockMap[row][column] != 0);
               // Types above 45 spawn only in arena mode or while a boss is pending, and each such
               // spawn sets hasSpawned. Lower types always spawn.
               if (monsterType > 45) {
                  if (GameCore.arenaMode) {
                     GameLoader.spawnEnemy(scene, monsterType, column, row);
                     hasSpawned = true;
                  } else if (GameCore.bossPending) {
                     GameLoader.spawnEnemy(scene, monsterType, column, row);
                     hasSpawned = true;
                  }
               } else {
                  GameLoader.spawnEnemy(scene, monsterType, column, row);
               }
            }
         }
      }
      // Once one of those types has spawned, bossPending is cleared, except on levels 8 and 14.
      if (MapState.level != 8 && MapState.level != 14 && hasSpawned) {
         GameCore.bossPending = false;
      }
   }

   /**
    * Rounds the view up to whole tiles and adds a margin: an exact multiple gains one tile, any
    * other size is rounded down and then gains two. Example with 16-pixel tiles: a 240-pixel view
    * gives 256, and a 250-pixel view gives 15 * 16 + 32 = 272.
    */
   private final void computeBufferSize() {
      fullWidth = viewWidth;
      fullHeight = viewHeight;
      if (viewWidth % tileSize != 0) {
         fullWidth = viewWidth / tileSize * tileSize + tileSize * 2;
      } else {
         fullWidth += tileSize;
      }
      if (viewHeight % tileSize != 0) {
         fullHeight = viewHeight / tileSize * tileSize + tileSize * 2;
      } else {
         fullHeight += tileSize;
      }
   }

   /**
    * Allocates two pixels per tile, fills every 2 by 2 cell and passes the image through
    * ColorKey.pinkToTransparent. paint then draws the exit, hero and actor markers over it at the
    * same scale.
    */
   private Image buildMiniMap() {
      mapImage = Image.createImage(widthTiles * 2, heightTiles * 2);
      Graphics graphics = mapImage.getGraphics();
      for (int column = 0; column < widthTiles; column++) {
         for (int row = 0; row < heightTiles; row++) {
            graphics.setColor(-16777216);
            graphics.fillRect(column * 2, row * 2, 2, 2);
         }
      }
      mapImage = ColorKey.pinkToTransparent(mapImage);
      return mapImage;
   }

   /**
    * Drops every tile image but keeps each slot's frameIndex, disposes the strips, the three
    * sprite layers and every actor, then lets ImageCache clear. The sprite loops run only when
    * tiles is set, and need every strip and layer array to be present then. released tells reload
    * to rebuild.
    */
   @Override
   public final void clearCache() {
      mapCache = null;
      if (tiles != null) {
         for (int layer = 0; layer < tiles.length; layer++) {
            for (int row = 0; row < tiles[layer].length; row++) {
               for (int column = 0; column < tiles[layer][row].length; column++) {
                  if (tiles[layer][row][column] != null) {
                     tiles[layer][row][column].image = null;
                  }
               }
            }
         }
         for (int j = 0; j < farLayers.length; j++) {
            farLayers[j].dispose();
         }
         for (int j = 0; j < nearLayers.length; j++) {
            nearLayers[j].dispose();
         }
         for (int j = 0; j < backSprites.length; j++) {
            backSprites[j].dispose();
         }
         for (int j = 0; j < midSprites.length; j++) {
            midSprites[j].dispose();
         }
         for (int i = 0; i < frontSprites.length; i++) {
            frontSprites[i].dispose();
         }
         for (MapActor actor = entities.head; actor != null; actor = actor.nextActor) {
            actor.dispose();
         }
      }
      super.clearCache();
      released = true;
   }

   /**
    * Only stores the phase and raises forceRedraw; this class reads neither field.
    */
   public final void setPendingPhase(int phase) {
      forceRedraw = true;
      pendingPhase = phase;
   }

   /**
    * Exits work unless a high-type monster has spawned in a type 3 cell and npcsDefeated is still
    * false. An exit matches when its index equals direction, it is active, the point lies inside
    * its rectangle with edges included, and any held arrow key agrees with it: up for 1, down for
    * 0, left for 2, right for 3.
    */
   public final void checkExit(int x, int y, int direction) {
      if (!hasSpawned || MapState.currentCell.cellType != 3 || GameCore.npcsDefeated) {
         for (int i = 0; i < exits.length; i++) {
            Exit exit = exits[i];
            if ((!GameCore.isUpPressed() || i == 1) && (!GameCore.isDownPressed() || i == 0) && (!GameCore.isLeftPressed() || i == 2)
                  && (!GameCore.isRightPressed() || i == 3) && activeZones[i] && i == direction && exit.x <= x
                  && exit.x + exit.width >= x && exit.y <= y) {
               if (exit.height + exit.y >= y) {
                  // The neighbour is looked at before moving, so the target's map name and cell
                  // type can pick the branch.
                  MapState.peekNeighbor(i);
                  if (!MapState.neighborCell.mapName.equals("bigmap")) {
                     if (MapState.neighborCell.cellType == 3 && !GameCore.arenaMode) {
                        // Outside arena mode, a type 3 target while a boss is pending first shows
                        // two hint messages and stays put. Since guardsTriggered is then set, the
                        // next matching call goes through.
                        if (GameCore.bossPending && !guardsTriggered) {
                           GameLoader.addMessage(MapState.getLevelHint(), true, false);
                           GameLoader.addMessage(MapState.getRecommendation(), true, false);
                           guardsTriggered = true;
                           return;
                        }
                        MapState.moveTo(i);
                        GameLoader.enterMap(scene.game, MapState.currentCell.mapName, -1, -1);
                        return;
                     }
                     MapState.moveTo(i);
                     GameLoader.enterMap(scene.game, MapState.currentCell.mapName, -1, -1);
                     return;
                  }
                  // A bigmap target switches the scene to state 3 instead of loading a map.
                  MapState.moveTo(i);
                  scene.screenState = 3;
               }
            }
         }
      }
   }

   public final void setExitActive(int index, boolean active) {
      activeZones[index] = active;
   }

   /**
    * Copies the layer into a new array with the sprite appended, installs it and depth-sorts it. A
    * change to layer 1 also reallocates drawOrder and sets sortNeeded, since paint merges middle
    * sprites with actors. layer must be 0, 1 or 2.
    */
   public final void addSprite(Sprite sprite, int layer) {
      Sprite[] current = null;
      switch (layer) {
         case 0:
            current = backSprites;
            break;
         case 1:
            current = midSprites;
            break;
         case 2:
            current = frontSprites;
            break;
         default:
            break;
      }
      Vector vector = new Vector(current.length + 1);
      for (int i = 0; i < current.length; i++) {
         vector.addElement(current[i]);
      }
      vector.addElement(sprite);
      Sprite[] result = new Sprite[vector.size()];
      vector.copyInto(result);
      switch (layer) {
         case 0:
            backSprites = result;
            break;
         case 1:
            midSprites = result;
            drawOrder = new Sprite[entities.count + midSprites.length];
            sortNeeded = true;
            break;
         case 2:
            frontSprites = result;
            break;
         default:
            break;
      }
      sortByDepth(result);
   }

   /**
    * Inserts before the first drop with a higher layer, so drops stay ordered by layer and a new
    * drop goes after equal layers. paint draws drops in this order.
    */
   public final void insertDrop(MapActor actor) {
      int i;
      for (i = 0; i < scene.dropList.size(); i++) {
         MapActor drop = (MapActor) scene.dropList.elementAt(i);
         if (actor.layer < drop.layer) {
            break;
         }
      }
      scene.dropList.insertElementAt(actor, i);
   }

   @Override
   public final void writeTo(RecordWriter out) {
      out.writeUtf(scene.world.name);
      out.writeInt(scene.getMainHero().x / tileSize);
      out.writeInt(scene.getMainHero().y / tileSize);
   }

   /**
    * The name is read and dropped. The tile is kept until the next loadMap, which uses it only
    * when no actor record placed the hero.
    */
   @Override
   public final void readFrom(DataInputStream in) throws IOException {
      in.readUTF();
      startTileX = in.readInt();
      startTileY = in.readInt();
      hasStartPos = true;
   }

   /**
    * Appends .map when it is missing, unloads the previous map and reads the new one. restore
    * keeps the scene lists and skips the actor and trigger records. runEvents enables type 1
    * triggers and the auto events. A tile of -1, -1 means start from setupExits' startPos. An
    * IOException stops reading and calls Cleanup.reset, and the stream is closed in either case.
    */
   public final void loadMap(String mapName, int tileX, int tileY, boolean restore, boolean runEvents) {
      released = false;
      // Three message timers and their texts are cleared on every load, restores included.
      this.scene.timeLeft[0] = 0;
      this.scene.timeLeft[1] = 0;
      this.scene.timeLeft[2] = 0;
      this.scene.LogMessage[0] = "";
      this.scene.LogMessage[1] = "";
      this.scene.LogMessage[2] = "";
      hideOverlay = restore;
      guardsTriggered = false;
      Game.flashStep = 0;
      // loadProgress and loadTargetPercent, which steps through 20, 40, 80 and 100, track the load
      // for the refreshScreen calls in between.
      Game.loadProgress = 5;
      GameCore.resetInput();
      loadedCount = 0;
      if (!mapName.endsWith(".map")) {
         mapName = mapName + ".map";
      }
      name = mapName;
      DataInputStream stream = Util.openAsset("/rpg/map/" + mapName);
      ScriptRunner.clearRegistered();
      this.scene.game.refreshScreen();
      // unload runs before any section is read. It frees the previous map and nulls the strip
      // arrays so that createParallaxLayers builds new ones.
      unload();
      // A restore keeps the scene's lists and flags, while a fresh load empties them.
      if (!restore) {
         this.scene.fighters.removeAllElements();
         this.scene.skillList.removeAllElements();
         this.scene.effectList.removeAllElements();
         this.scene.dropList.removeAllElements();
         this.comboCount = 0;
         this.scene.selectedIndex = -1;
         this.scene.showBackground = false;
         GameCore.enemiesVisible = true;
         forceRedraw = false;
         this.scene.hudVisible = true;
         this.scene.locked = false;
         GameCore.npcsCleared = false;
         GameCore.npcsDefeated = false;
      }
      // These fields and lists are reset on both kinds of load, unlike the fresh-load block above.
      hasSpawned = false;
      inBattle = false;
      boss = null;
      eventList.removeAllElements();
      interactables.removeAllElements();
      touchables.removeAllElements();
      scriptEvents.removeAllElements();
      entities.clear();
      tileFlags = new byte[1][512];
      this.scene.game.refreshScreen();
      try {
         readMapData(stream, restore);
         Game.loadTargetPercent = 20;
         Game.statusText = "zhelile";
         this.scene.game.refreshScreen();
         boolean heroPlaced;
         // A restore keeps the scene's actors, so actor and trigger records are skipped. The 14
         // bytes are the three ints and two bytes that readActors reads.
         if (restore) {
            // actor records are 14 bytes each
            stream.skip(stream.readInt() * 14);
            skipTriggers(stream);
            heroPlaced = true;
         } else {
            heroPlaced = readActors(stream);
            readTriggers(stream, runEvents);
         }
         this.scene.game.refreshScreen();
         Game.loadTargetPercent = 40;
         this.scene.game.refreshScreen();
         // A single byte between the triggers and the scroll layers is read and ignored.
         stream.readByte();
         // setupExits needs blockMap, the map size and MapState's current cell, so it has to
         // follow readMapData.
         setupExits();
         this.scene.game.refreshScreen();
         readScrollLayers(stream);
         Game.loadTargetPercent = 80;
         // The hero is placed here only when no actor record placed it. The order is the saved
         // tile, then startPos when both tile arguments are -1, else the given tile, each at the
         // tile's centre: tile (3, 5) with 16-pixel tiles gives (56, 88).
         if (!heroPlaced) {
            if (hasStartPos) {
               hasStartPos = false;
               this.scene.setHeroPosition(startTileX * tileSize + tileSize / 2, startTileY * tileSize + tileSize / 2);
            } else if (tileX == -1 && tileY == -1) {
               this.scene.setHeroPosition(startPos[0] * tileSize + tileSize / 2, startPos[1] * tileSize + tileSize / 2);
            } else {
               this.scene.setHeroPosition(tileSize * tileX + tileSize / 2, tileSize * tileY + tileSize / 2);
            }
         }
         this.scene.game.refreshScreen();
         this.scene.clearHeroTargets();
         this.scene.game.refreshScreen();
         // drawOrder is sized for the actors and middle sprites now loaded, and sortNeeded makes
         // the first paint fill it.
         drawOrder = new Sprite[entities.count + midSprites.length];
         sortNeeded = true;
         this.scene.game.refreshScreen();
         if (mapCache == null) {
            computeBufferSize();
         }
         this.scene.game.refreshScreen();
         if (!restore) {
            centerCamera = true;
            // On a fresh load the view is first scrolled so the focus actor is centred
            // horizontally, then followFocus adjusts it. entities.getById must find the focus
            // actor here.
            scrollTo(entities.getById(GameCore.focusId).x - GameCore.screenWidth / 2, 0);
            followFocus();
         }
         this.scene.game.refreshScreen();
         Game.loadTargetPercent = 100;
         this.scene.game.refreshScreen();
         // skipTransition suppresses one game state change and is cleared here. A restore never
         // changes the game state.
         if (this.scene.skipTransition) {
            this.scene.skipTransition = false;
         } else if (!restore) {
            if (this.scene.equals(this.scene.game.previousState)) {
               this.scene.game.setGameState(this.scene, false, false, true);
            } else {
               this.scene.game.setGameState(this.scene, true, true, true);
            }
         }
         // Auto events run last, after the map, actors and view are set up, and only when
         // sceneMode is 0.
         if (runEvents && GameCore.sceneMode == 0) {
            runAutoEvents();
         }
      } catch (IOException e) {
         Cleanup.reset();
      }
      try {
         stream.close();
      } catch (IOException e) {
         Cleanup.reset();
      }
      // The mini map is built after the stream is closed and only when the debug flag is set;
      // paint draws it under the same flag.
      if (DebugConfig.showMiniMap) {
         buildMiniMap();
      }
   }

   /**
    * Fills with bgColor and draws the optional scene background. During a pause frame or a flash
    * only the visible actors and the effect are drawn. Otherwise the order is: far strips,
    * background scroll layers, back sprites, exit markers 1 to 3, drops, actors merged with middle
    * sprites, front sprites, foreground scroll layers, the hero again if needed, effects, near
    * strips, exit marker 0, then the HUD, boss bar, arena effect and mini map.
    */
   public final void paint(Graphics graphics, boolean drawActors) {
      graphics.setColor(bgColor);
      graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      if (scene.showBackground) {
         scene.background.draw(graphics, GameCore.screenWidth / 2, GameCore.viewHeight / 2);
      }
      graphics.translate(0, 0);
      // While pauseTimer runs, a frame whose frameCounter is 1 fills the screen with 0 and draws
      // only the visible actors and the effect.
      if (Game.pauseTimer > 0 && Game.frameCounter == 1) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
         for (MapActor actor = this.entities.head; actor != null; actor = actor.nextActor) {
            if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
               actor.paint(graphics, viewX, viewY);
            }
         }
         graphics.translate(0, 0);
         Game.drawEffect(graphics);
         return;
      }
      // During a flash, drawFlash replaces the map, and only the visible actors and the effect are
      // drawn over it.
      if (Game.flashPhase > 0) {
         Game.drawFlash(graphics);
         for (MapActor actor = this.entities.head; actor != null; actor = actor.nextActor) {
            if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
               actor.paint(graphics, viewX, viewY);
            }
         }
         graphics.translate(0, 0);
         Game.drawEffect(graphics);
         return;
      }
      // Passing viewX / 2 moves the far strips at half the map's horizontal speed; vertically they
      // follow the map.
      for (int i = 0; i < farLayers.length; i++) {
         farLayers[i].paint(graphics, viewX / 2, viewY);
      }
      if (spritesOnly) {
         for (MapActor actor = this.entities.head; actor != null; actor = actor.nextActor) {
            if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
               actor.paint(graphics, viewX, viewY);
            }
         }
         graphics.translate(0, 0);
         Game.drawEffect(graphics);
      } else {
         drawScrollLayers(graphics, true);
         // Back and front layers are re-sorted only on request. They are not sorted on every frame
         // the way the actors are on a re-sort.
         if (needSortBack) {
            resortByDepth(backSprites);
            needSortBack = false;
         }
         if (needSortFront) {
            resortByDepth(frontSprites);
            needSortFront = false;
         }
         drawVisible(backSprites, graphics, viewX, viewY);
         // Exit sprites 1 to 3 go under the drops. The bottom exit sprite is drawn later, above
         // the near strips.
         for (int i = 1; i < 4; i++) {
            exitSprites[i].paint(graphics, viewX, viewY);
         }
         // Drops are drawn in dropList order, which insertDrop keeps sorted by layer.
         int dropViewX = viewX;
         int dropViewY = viewY;
         for (int i = 0; i < scene.dropList.size(); i++) {
            ((MapActor) scene.dropList.elementAt(i)).paint(graphics, dropViewX, dropViewY);
         }
         SpriteList list = this.entities;
         Sprite[] mids = this.midSprites;
         int offsetX = viewX;
         int offsetY = viewY;
         // The sort and merge run only while sortNeeded is set; otherwise drawOrder from the last
         // sort is replayed.
         if (sortNeeded) {
            // Actors can be added after drawOrder was sized, so the array is reallocated when the
            // counts no longer match.
            if (drawOrder.length != this.entities.count + mids.length) {
               drawOrder = new Sprite[this.entities.count + mids.length];
            }
            // selection sort of the actor list by depth
            if (list.head != null) {
               MapActor previous = null;
               MapActor beforeMin = null;
               MapActor current = list.head;
               // Each pass finds the node with the smallest bottom from current onwards, with
               // beforeMin as its predecessor, and relinks it into current's place. The branch
               // where min directly follows current is needed because there beforeMin is current
               // itself and the general relink would make current point to itself.
               while (current.nextActor != null) {
                  MapActor min = current;
                  for (MapActor node = current; node.nextActor != null; node = node.nextActor) {
                     if (min.getBottom() > node.nextActor.getBottom()) {
                        min = node.nextActor;
                        beforeMin = node;
                     }
                  }
                  if (current != min) {
                     if (current == list.head) {
                        list.head = min;
                     } else {
                        previous.nextActor = min;
                     }
                     MapActor afterMin = min.nextActor;
                     if (current.nextActor == min) {
                        min.nextActor = current;
                        current.nextActor = afterMin;
                     } else {
                        min.nextActor = current.nextActor;
                        beforeMin.nextActor = current;
                        current.nextActor = afterMin;
                     }
                  }
                  // min now holds current's old place, so the next pass starts just after it, with
                  // min as its predecessor.
                  current = min.nextActor;
                  previous = min;
               }
               // The sort rewrites only nextActor links, so the prevActor links are rebuilt
               // afterwards; the head's prevActor is left as it was.
               for (MapActor node = list.head; node != null && node.nextActor != null; node = node.nextActor) {
                  node.nextActor.prevActor = node;
               }
            }
            sortNeeded = false;
            drawCount = 0;
            // merge the sorted actors with the middle layer sprites
            MapActor actor = list.head;
            if (mids != null && mids.length != 0) {
               for (int i = 0; i < mids.length; i++) {
                  Sprite sprite = mids[i];
                  if (drawActors) {
                     if (actor != null) {
                        int actorDepth = actor.getBottom();
                        // Two depth-ordered sequences are merged: when the sprite's bottom is
                        // greater, the actor goes first and i-- retries the same sprite against
                        // the next actor. Example: sprites 50, 90 and actors 40, 70, 100 give 40,
                        // 50, 70, 90, 100. On a tie the sprite goes first. The result is fully
                        // ordered only when midSprites is ascending by bottom.
                        if (sprite.getBottom() > actorDepth) {
                           drawOrder[drawCount] = actor;
                           drawCount++;
                           if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                              actor.paint(graphics, offsetX, offsetY);
                           }
                           actor = actor.nextActor;
                           i--;
                        } else {
                           drawOrder[drawCount] = sprite;
                           drawCount++;
                           if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                              sprite.paint(graphics, offsetX, offsetY);
                           }
                        }
                     } else {
                        drawOrder[drawCount] = sprite;
                        drawCount++;
                        if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                           sprite.paint(graphics, offsetX, offsetY);
                        }
                     }
                  } else {
                     // With drawActors false, only middle sprites enter drawOrder, so later
                     // replays leave the actors out until the next sort.
                     drawOrder[drawCount] = sprite;
                     drawCount++;
                     if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                        sprite.paint(graphics, offsetX, offsetY);
                     }
                  }
               }
               // Actors lower than the last middle sprite are appended after it, in list order.
               if (drawActors && actor != null) {
                  drawOrder[drawCount] = actor;
                  drawCount++;
                  if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                     actor.paint(graphics, offsetX, offsetY);
                  }
                  while (actor.nextActor != null) {
                     actor = actor.nextActor;
                     drawOrder[drawCount] = actor;
                     drawCount++;
                     if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                        actor.paint(graphics, offsetX, offsetY);
                     }
                  }
               }
            } else if (drawActors) {
               // With no middle sprites the draw order is the sorted actor list itself, starting
               // from head.
               drawOrder[drawCount] = actor;
               drawCount++;
               if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                  actor.paint(graphics, offsetX, offsetY);
               }
               while (actor.nextActor != null) {
                  actor = actor.nextActor;
                  drawOrder[drawCount] = actor;
                  drawCount++;
                  if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                     actor.paint(graphics, offsetX, offsetY);
                  }
               }
            }
         } else {
            // Without a pending sort the previous order is replayed, so actors that moved keep
            // their old stacking until requestSort or invalidateOrder is called.
            for (int i = 0; i < drawCount; i++) {
               Sprite sprite = drawOrder[i];
               if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                  sprite.paint(graphics, offsetX, offsetY);
               }
            }
         }
         drawVisible(frontSprites, graphics, viewX, viewY);
         drawScrollLayers(graphics, false);
         // A hero flagged drawOnTop is painted a second time, above the front sprites and
         // foreground scroll layers.
         if (scene.getMainHero().drawOnTop) {
            scene.getMainHero().paint(graphics, viewX, viewY);
         }
         // While the hero's moveState is 10, effects of type 2 in phase 0 are drawn again above
         // the front layers.
         if (scene.getMainHero().moveState == 10) {
            for (int i = 0; i < scene.effectList.size(); i++) {
               BattleEffect effect = (BattleEffect) scene.effectList.elementAt(i);
               if (effect.phase == 0 && effect.type == 2) {
                  effect.paint(graphics, viewX, viewY);
               }
            }
         }
         if (!hideOverlay) {
            for (int i = 0; i < nearLayers.length; i++) {
               // viewX * 2 moves the near strips at twice the map's horizontal speed, so they pass
               // in front of everything drawn before them.
               nearLayers[i].paint(graphics, viewX * 2, viewY);
            }
         }
         // The bottom exit marker is drawn after the near strips so that they do not hide it.
         exitSprites[0].paint(graphics, viewX, viewY);
         graphics.translate(0, 0);
         Game.drawEffect(graphics);
         ((Hero) scene.getMainHero()).drawFlash(graphics);
         // HUD frame 1 is used in arena mode and frame 0 otherwise. Both print heroStats.stage
         // centred in rect 4, but only frame 0 gets the bars.
         if (!hideOverlay && GameCore.showHud) {
            if (GameCore.arenaMode) {
               hud.getFrame(1).draw(graphics, hudX, hudY);
               String level = String.valueOf(GameCore.heroStats.stage);
               int left = hudX + hudRects[4].x;
               int centerX = hudRects[4].width / 2 + left;
               int top = hudY + hudRects[4].y;
               TextRenderer.drawSymbolText(graphics, level, centerX, hudRects[4].height / 2 + top, 1, 2, 1);
            } else {
               hud.getFrame(0).draw(graphics, hudX, hudY);
               String level = String.valueOf(GameCore.heroStats.stage);
               int left = hudX + hudRects[4].x;
               int centerX = hudRects[4].width / 2 + left;
               int top = hudY + hudRects[4].y;
               TextRenderer.drawSymbolText(graphics, level, centerX, hudRects[4].height / 2 + top, 1, 2, 1);
               // cover the empty part of each status bar
               graphics.setColor(0);
               // Each bar is covered from the filled width to the end. With a width of 60, a
               // current value of 30 and a maximum of 120, the box starts 60 * 30 / 120 = 15
               // pixels in and is 60 * 90 / 120 + 2 = 47 wide. getStat(7), getStat(8) and nextExp
               // must not be 0.
               graphics.fillRect(hudX + hudRects[5].x + hudRects[5].width * GameCore.heroStats.getStat(1) / GameCore.heroStats.getStat(7),
                     hudY + hudRects[5].y,
                     hudRects[5].width * (GameCore.heroStats.getStat(7) - GameCore.heroStats.getStat(1)) / GameCore.heroStats.getStat(7) + 2,
                     hudRects[5].height);
               graphics.fillRect(hudX + hudRects[6].x + hudRects[6].width * GameCore.heroStats.getStat(2) / GameCore.heroStats.getStat(8),
                     hudY + hudRects[6].y,
                     hudRects[6].width * (GameCore.heroStats.getStat(8) - GameCore.heroStats.getStat(2)) / GameCore.heroStats.getStat(8) + 2,
                     hudRects[6].height);
               graphics.fillRect(hudX + hudRects[7].x + hudRects[7].width * GameCore.heroStats.exp / GameCore.heroStats.nextExp,
                     hudY + hudRects[7].y,
                     hudRects[7].width * (GameCore.heroStats.nextExp - GameCore.heroStats.exp) / GameCore.heroStats.nextExp + 1,
                     hudRects[7].height);
            }
            if (!GameCore.arenaMode) {
               // With a skill active, only the icon of slotIcons[2] and the level icon are drawn.
               if (SkillState.active) {
                  // levelIcons is indexed by SkillState.level - 1, so level must be 1 to 3
                  // whenever slot 1 is non-zero.
                  hud.bundle.frames[slotIcons[2]].draw(graphics, hudX + hudRects[2].x, hudY + hudRects[2].y, (byte) 0);
                  if (SkillState.slots[1] != 0) {
                     hud.bundle.frames[this.levelIcons[SkillState.level - 1]].draw(graphics, hudX + hudRects[1].x,
                           hudY + hudRects[1].y, (byte) 0);
                  }
               } else {
                  // An icon is drawn only when its skill level is 0 or more. Slot 1 goes to rect
                  // 0, slot 2 to rect 2 and slot 0 to rect 3.
                  if (GameCore.skillLevels[1] >= 0) {
                     hud.bundle.frames[slotIcons[1]].draw(graphics, hudX + hudRects[0].x, hudY + hudRects[0].y, (byte) 0);
                  }
                  if (GameCore.skillLevels[2] >= 0) {
                     hud.bundle.frames[slotIcons[2]].draw(graphics, hudX + hudRects[2].x, hudY + hudRects[2].y, (byte) 0);
                  }
                  if (GameCore.skillLevels[0] >= 0) {
                     hud.bundle.frames[slotIcons[0]].draw(graphics, hudX + hudRects[3].x, hudY + hudRects[3].y, (byte) 0);
                  }
                  // Unlike the branch above, this one checks that the level is above 0 before
                  // indexing levelIcons.
                  if (SkillState.slots[1] != 0 && SkillState.level > 0) {
                     hud.bundle.frames[this.levelIcons[SkillState.level - 1]].draw(graphics, hudX + hudRects[1].x,
                           hudY + hudRects[1].y, (byte) 0);
                  }
               }
            }
         }
         // boss is dereferenced whenever inBattle is true, so it must be set first. loadMap clears
         // both. An enemy's full HP is its stage.attack, as in Fighter's own bar.
         if (!hideOverlay && GameCore.showHud && scene.hudVisible && inBattle && boss.stage.hp > 0) {
            // The bar is drawn only while the boss still has HP above 0. boss.stage.attack must
            // not be 0.
            Fighter.uiSprites.getFrame(1).draw(graphics, hudX, hudY);
            graphics.setColor(0);
            // Example: with a bar 100 pixels wide, hp 25 and attack 100, the black cover starts 25
            // pixels in and is 75 wide.
            graphics.fillRect(hudX + boss.healthBar.x + boss.healthBar.width * boss.stage.hp / boss.stage.attack,
                  hudY + boss.healthBar.y, boss.healthBar.width - boss.healthBar.width * boss.stage.hp / boss.stage.attack,
                  boss.healthBar.height);
         }
         // The arena effect advances once per painted frame until something of the boss range has
         // spawned.
         if (GameCore.arenaMode && !hideOverlay && !hasSpawned) {
            GameCore.arenaEffect.update(0, -1);
            GameCore.arenaEffect.draw(graphics, GameCore.screenWidth / 2, GameCore.screenHeight / 2);
         }
         if (DebugConfig.showMiniMap && scene.hudVisible && GameCore.showHud) {
            // Anchored at its top right, the mini map touches the right screen edge. Every marker
            // is offset by screenWidth minus the image width to match.
            graphics.drawImage(mapImage, GameCore.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
            graphics.setColor(0);
            graphics.drawRect(GameCore.screenWidth - mapImage.getWidth(), 0, mapImage.getWidth() - 1, mapImage.getHeight() - 1);
            // Pixel rectangles are scaled by 2 / tileSize: with 16-pixel tiles, an exit at x 128
            // and 80 wide becomes x 8 and 10 wide, plus the mini map's left edge.
            for (int i = 0; i < exits.length; i++) {
               Exit exit = exits[i];
               if (activeZones[i]) {
                  graphics.setColor(1628159);
                  graphics.fillRect(exit.x * 2 / tileSize + GameCore.screenWidth - mapImage.getWidth(), exit.y * 2 / tileSize,
                        exit.width * 2 / tileSize, exit.height * 2 / tileSize);
               }
            }
            // The clip limits the markers to the view height, so markers below it are cut off.
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
            graphics.setColor(65280);
            // The hero's marker is 4 by 4, shifted two pixels up and left so that it is centred on
            // the hero's 2 by 2 cell.
            graphics.fillRect(scene.getMainHero().x / tileSize * 2 + GameCore.screenWidth - mapImage.getWidth() - 2,
                  scene.getMainHero().y / tileSize * 2 - 2, 4, 4);
            for (MapActor actor = this.entities.head; actor != null; actor = actor.nextActor) {
               // Only living actors get a marker. Category 2 actors always get one; category 3
               // actors only while enemiesVisible is set.
               if (actor.category == 2) {
                  if (actor.isAlive()) {
                     graphics.setColor(-16776961);
                     graphics.fillRect(actor.x / tileSize * 2 + GameCore.screenWidth - mapImage.getWidth(), actor.y / tileSize * 2, 2, 2);
                  }
               } else if (actor.category == 3 && GameCore.enemiesVisible && actor.isAlive()) {
                  graphics.setColor(-65536);
                  graphics.fillRect(actor.x / tileSize * 2 + GameCore.screenWidth - mapImage.getWidth(), actor.y / tileSize * 2, 2, 2);
               }
            }
         }
      }
   }

   /**
    * Same as addSprite for a whole array: layer must be 0, 1 or 2, the added sprites go after the
    * existing ones before sorting, and a layer 1 change resizes drawOrder and sets sortNeeded.
    */
   public final void addSprites(Sprite[] added, int layer) {
      Sprite[] current = null;
      switch (layer) {
         case 0:
            current = backSprites;
            break;
         case 1:
            current = midSprites;
            break;
         case 2:
            current = frontSprites;
            break;
         default:
            break;
      }
      Vector vector = new Vector(current.length + added.length);
      for (int j = 0; j < current.length; j++) {
         vector.addElement(current[j]);
      }
      for (int i = 0; i < added.length; i++) {
         vector.addElement(added[i]);
      }
      Sprite[] result = new Sprite[vector.size()];
      vector.copyInto(result);
      switch (layer) {
         case 0:
            backSprites = result;
            break;
         case 1:
            midSprites = result;
            drawOrder = new Sprite[entities.count + midSprites.length];
            sortNeeded = true;
            break;
         case 2:
            frontSprites = result;
            break;
         default:
            break;
      }
      sortByDepth(result);
   }

   /**
    * Column and row must both be at least 1 and below the map size, so row 0 and column 0 always
    * report false even when blockMap holds 0 there.
    */
   public final boolean isWalkable(int column, int row) {
      return column > 0 && row > 0 && column < blockMap[0].length && row < blockMap.length && blockMap[row][column] == 0;
   }

   /**
    * A cell is free when it lies inside the map, blockMap holds 0 there, and no other solid actor
    * with a spriteId above -50 has its pixel position inside that cell. The mover is skipped
    * through equals. Cells outside the map return false.
    */
   public final boolean canMoveTo(MapActor mover, int column, int row) {
      boolean free = false;
      if (column >= 0 && row >= 0 && column < blockMap[0].length && row < blockMap.length) {
         for (MapActor actor = entities.head; actor != null; actor = actor.nextActor) {
            if (actor.spriteId > -50 && actor.isSolid() && !actor.equals(mover) && actor.x / tileSize == column
                  && actor.y / tileSize == row) {
               return free;
            }
         }
         if (blockMap[row][column] == 0) {
            free = true;
         }
         return free;
      }
      return free;
   }

   /**
    * Takes one step from the mover's pixel position in direction 1 up, 0 down, 2 left or 3 right;
    * column and row are moved the same way but serve only the bounds check. A negative direction
    * returns false, and any other value checks the current spot.
    */
   public final boolean canStep(MapActor mover, int column, int row, int direction) {
      boolean free = false;
      if (direction >= 0) {
         int x = mover.x;
         int y = mover.y;
         if (direction == 1) {
            y -= tileSize;
            row--;
         } else if (direction == 0) {
            y += tileSize;
            row++;
         } else if (direction == 2) {
            x -= tileSize;
            column--;
         } else if (direction == 3) {
            x += tileSize;
            column++;
         }
         // probe points 6 pixels around the target position
         int[] probeColumns = new int[4];
         int[] probeRows = new int[4];
         probeColumns[0] = (x - 6) / tileSize;
         probeRows[0] = y / tileSize;
         probeColumns[1] = (x + 6) / tileSize;
         probeRows[1] = y / tileSize;
         probeColumns[2] = x / tileSize;
         probeRows[2] = (y - 6) / tileSize;
         probeColumns[3] = x / tileSize;
         probeRows[3] = (y + 6) / tileSize;
         if (column >= 0 && row >= 0 && column < blockMap[0].length && row < blockMap.length) {
            free = true;
            // Every column probe is paired with every row probe, 16 cells in all, and probes
            // outside the map are skipped. Example with 16-pixel tiles: x 36 and y 40 give columns
            // 1 and 2 and row 2, so cells (1, 2) and (2, 2) must both be 0.
            for (int i = 0; i < 4; i++) {
               for (int j = 0; j < 4; j++) {
                  if (probeColumns[j] >= 0 && probeRows[i] >= 0 && probeColumns[j] < blockMap[0].length
                        && probeRows[i] < blockMap.length && blockMap[probeRows[i]][probeColumns[j]] != 0) {
                     free = false;
                  }
               }
            }
            return free;
         }
      }
      return free;
   }

   /**
    * clearCache always runs, but the arrays are dropped only when tiles is set, so a second call
    * only repeats clearCache. Every array is nulled, so any query or paint before the next loadMap
    * throws.
    */
   public final void unload() {
      clearCache();
      if (tiles != null) {
         for (int layer = 0; layer < tiles.length; layer++) {
            tiles[layer] = null;
         }
         tiles = null;
         for (int row = 0; row < blockMap.length; row++) {
            blockMap[row] = null;
         }
         blockMap = null;
         exitSprites = null;
         farLayers = null;
         nearLayers = null;
         backSprites = null;
         midSprites = null;
         frontSprites = null;
         exits = null;
         scrollLayers = null;
         for (int i = 0; i < tileFlags.length; i++) {
            tileFlags[i] = null;
         }
         tileFlags = null;
      }
   }

   /**
    * Like addEffect and addNpc, it puts the actor both in its scene list and in entities.
    */
   public final void addSkill(MapActor actor) {
      scene.skillList.addElement(actor);
      addEntity(actor);
   }

   /**
    * Keeps every sprite that equals none in removed and disposes the ones that do. The survivors
    * keep their order, the new array is installed and then depth-sorted, and a layer 1 change
    * resizes drawOrder and sets sortNeeded. layer must be 0, 1 or 2.
    */
   public final void removeSprites(Sprite[] removed, int layer) {
      Sprite[] current = null;
      switch (layer) {
         case 0:
            current = backSprites;
            break;
         case 1:
            current = midSprites;
            break;
         case 2:
            current = frontSprites;
            break;
         default:
            break;
      }
      Vector vector = new Vector(current.length - 1);
      for (int i = 0; i < current.length; i++) {
         Sprite sprite = current[i];
         int j = 0;
         int found;
         while (true) {
            if (j >= removed.length) {
               found = 0;
               break;
            }
            if (sprite.equals(removed[j])) {
               found = 1;
               break;
            }
            j++;
         }
         if (found != 0) {
            sprite.dispose();
         } else {
            vector.addElement(sprite);
         }
      }
      Sprite[] result = new Sprite[vector.size()];
      vector.copyInto(result);
      switch (layer) {
         case 0:
            backSprites = result;
            break;
         case 1:
            midSprites = result;
            drawOrder = new Sprite[entities.count + midSprites.length];
            sortNeeded = true;
            break;
         case 2:
            frontSprites = result;
            break;
         default:
            break;
      }
      sortByDepth(result);
   }

   /**
    * Same bounds as isWalkable without the block check: row 0 and column 0 count as outside.
    */
   public final boolean isInside(int column, int row) {
      return column > 0 && row > 0 && column < blockMap[0].length && row < blockMap.length;
   }

   /**
    * Runs only when released is set. It re-cuts tiles from each ImageSlot's frameIndex with
    * readMapData's numbering, reloads sprite images and actor frames, and recomputes the visible
    * tile range.
    */
   public final void reload() {
      loadedCount = 0;
      if (released) {
         Image[] images = new Image[imageNames.length];
         int[] ends = new int[imageNames.length];
         int i = 0;
         int total = 0;
         while (i < images.length) {
            String path = "/rpg/img/" + imageNames[i];
            loadedCount++;
            images[i] = Util.loadAnyImage(path);
            int columns = images[i].getWidth() / tileSize;
            int count = images[i].getHeight() / tileSize * columns;
            // Each sheet's count here divides by tileSize on both axes, and ends accumulates the
            // same running totals readMapData built, so frameIndex values select the same pieces
            // again.
            ends[i] = i == 0 ? count : ends[i - 1] + count;
            i++;
            total += count;
         }
         Image[] pieces = new Image[total];
         for (int j = 0; j < ends.length; j++) {
            int columns = images[j].getWidth() / tileSize;
            int first;
            if (j == 0) {
               first = 0;
            } else {
               first = ends[j - 1];
            }
            for (int k = first; k < ends[j]; k++) {
               int column = (k - first) % columns;
               int left = tileSize * column;
               int row = (k - first) / columns;
               int top = tileSize * row;
               pieces[k] = Image.createImage(images[j], left, top, tileSize, tileSize, 0);
            }
         }
         for (int layer = 0; layer < tiles.length; layer++) {
            for (int row = 0; row < tiles[layer].length; row++) {
               for (int column = 0; column < tiles[layer][row].length; column++) {
                  // Cells without a slot are skipped, and frameIndex picks the piece under the
                  // numbering rebuilt above.
                  if (tiles[layer][row][column] != null && tiles[layer][row][column].frameIndex >= 0) {
                     tiles[layer][row][column].image = pieces[tiles[layer][row][column].frameIndex];
                  }
               }
            }
         }
         // computeBufferSize and clampView are redone so the buffer size and the visible tile
         // range match the current view.
         computeBufferSize();
         for (int j = 0; j < total; j++) {
            pieces[j] = null;
         }
         for (int j = 0; j < farLayers.length; j++) {
            farLayers[j].reload();
         }
         for (int j = 0; j < nearLayers.length; j++) {
            nearLayers[j].reload();
         }
         for (int j = 0; j < backSprites.length; j++) {
            if (backSprites[j] instanceof ImageSprite) {
               ImageSprite image = (ImageSprite) backSprites[j];
               loadedCount++;
               image.image = getImage(image.imagePath);
            } else {
               ((AnimatedSprite) backSprites[j]).reload();
            }
         }
         for (int j = 0; j < midSprites.length; j++) {
            if (midSprites[j] instanceof ImageSprite) {
               ImageSprite image = (ImageSprite) midSprites[j];
               loadedCount++;
               image.image = getImage(image.imagePath);
            } else {
               ((AnimatedSprite) midSprites[j]).reload();
            }
         }
         for (int j = 0; j < frontSprites.length; j++) {
            if (frontSprites[j] instanceof ImageSprite) {
               ImageSprite image = (ImageSprite) frontSprites[j];
               loadedCount++;
               image.image = getImage(image.imagePath);
            } else {
               ((AnimatedSprite) frontSprites[j]).reload();
            }
         }
         // Actors reload their own frames; clearCache had disposed them.
         for (MapActor actor = entities.head; actor != null; actor = actor.nextActor) {
            actor.reload();
         }
         clampView();
         released = false;
      }
   }

   /**
    * Clamps to the range 0 to pixelWidth - viewWidth on each axis. When the map is smaller than
    * the view that upper bound is negative, and the final check pins the value to 0. Example:
    * pixelWidth 320, viewWidth 240 and x 100 give 80.
    */
   public final void scrollTo(int x, int y) {
      if (x <= 0) {
         x = 0;
      }
      if (y <= 0) {
         y = 0;
      }
      if (x >= pixelWidth - viewWidth) {
         x = pixelWidth - viewWidth;
      }
      if (y >= pixelHeight - viewHeight) {
         y = pixelHeight - viewHeight;
      }
      // Scrolling by hand turns off centerCamera, which a fresh load had just set.
      setView(x > 0 ? x : 0, y > 0 ? y : 0);
      centerCamera = false;
   }

   public final void addEffect(MapActor actor) {
      scene.effectList.addElement(actor);
      addEntity(actor);
   }

   /**
    * invalidateOrder and requestSort both only set sortNeeded; the work happens in the next paint.
    */
   public final void invalidateOrder() {
      sortNeeded = true;
   }

   public final void addNpc(MapActor actor) {
      scene.fighters.addElement(actor);
      addEntity(actor);
   }

   /**
    * The upper clamps run after the lower ones. Example with 16-pixel tiles: viewX 40 and
    * viewWidth 240 give tileLeft 2 and tileRight (40 + 240) / 16 = 17.
    */
   public final void clampView() {
      if (viewX < 0) {
         viewX = 0;
      }
      if (viewY < 0) {
         viewY = 0;
      }
      if (viewX > pixelWidth - viewWidth) {
         viewX = pixelWidth - viewWidth;
      }
      if (viewY > pixelHeight - viewHeight) {
         viewY = pixelHeight - viewHeight;
      }
      tileLeft = viewX / tileSize;
      tileTop = viewY / tileSize;
      tileRight = (viewX + viewWidth) / tileSize;
      tileBottom = (viewY + viewHeight) / tileSize;
   }

   /**
    * Removes the actor from the scene's fighters and from entities.
    */
   public final void removeNpc(MapActor actor) {
      scene.fighters.removeElement(actor);
      entities.remove(actor);
   }

   public final int getHeightTiles() {
      return heightTiles;
   }

   public final int getWidthTiles() {
      return widthTiles;
   }

   // moves the view towards the focused actor, at most 16 pixels per call horizontally
   public final void followFocus() {
      // Half the gap between the look point and the view centre is taken and clamped to -16..16.
      // Example: a look point 200 pixels into a 240-pixel view gives (200 - 120) / 2 = 40, clamped
      // to 16. Vertically the focus is centred at once, with no easing.
      int minY = 0;
      int step = 16;
      MapActor focus = entities.getById(GameCore.focusId);
      // A missing focus actor falls back to the hero, and GameCore.focusId is updated to match.
      if (focus == null) {
         focus = scene.getMainHero();
         GameCore.focusId = focus.spriteId;
      }
      int x = viewX;
      int y = viewY;
      // When facing is 0, the target point is lookPad to the left of the focus; otherwise it is
      // to the right. viewWidth * 40 / 80 and viewWidth * 4 / 8 both equal half the view width.
      if (focus.directionIndex == 0) {
         if (focus.x - focus.lookPad - viewX < viewWidth * 40 / 80) {
            int delta = (focus.x - focus.lookPad - viewX - viewWidth * 40 / 80) / 2;
            if (delta > 0) {
               if (delta <= 16) {
                  step = delta;
               }
            } else if (delta < -16) {
               step = -16;
            } else {
               step = delta;
            }
            x = step + x;
         } else if (focus.x - focus.lookPad - viewX > viewWidth * 4 / 8) {
            int delta = (focus.x - focus.lookPad - viewX - viewWidth * 40 / 80) / 2;
            if (delta > 0) {
               if (delta <= 16) {
                  step = delta;
               }
            } else if (delta < -16) {
               step = -16;
            } else {
               step = delta;
            }
            x = step + x;
         }
      } else if (focus.x + focus.lookPad - viewX > viewWidth * 40 / 80) {
         int delta = (focus.x + focus.lookPad - viewX - viewWidth * 40 / 80) / 2;
         if (delta > 0) {
            if (delta <= 16) {
               step = delta;
            }
         } else if (delta < -16) {
            step = -16;
         } else {
            step = delta;
         }
         x = step + x;
      } else if (focus.x + focus.lookPad - viewX < viewWidth * 4 / 8) {
         int delta = (focus.x + focus.lookPad - viewX - viewWidth * 40 / 80) / 2;
         if (delta > 0) {
            if (delta <= 16) {
               step = delta;
            }
         } else if (delta < -16) {
            step = -16;
         } else {
            step = delta;
         }
         x = step + x;
      }
      int newY;
      // The vertical target puts the focus at mid-height, and is never above 0 or below
      // pixelHeight - viewHeight.
      if (focus.y - (viewHeight >> 1) > 0) {
         newY = focus.y - (viewHeight >> 1);
      } else {
         newY = 0;
      }
      if (x >= pixelWidth - viewWidth) {
         x = pixelWidth - viewWidth;
      }
      if (newY >= pixelHeight - viewHeight) {
         newY = pixelHeight - viewHeight;
      }
      // Negative results are raised to 0, so a map narrower than the view keeps viewX at 0.
      setView(x <= 0 ? 0 : x, newY > 0 ? newY : minY);
   }

   public final void requestSort() {
      sortNeeded = true;
   }

   /**
    * Sets npcsCleared once no quest-target NPC is alive, including when there are none; only
    * loadMap resets it. Every entry of scene.fighters must be a Fighter.
    */
   public final void checkNpcsCleared() {
      int cleared = 0;
      int i = 0;
      while (true) {
         if (i >= scene.fighters.size()) {
            cleared = 1;
            break;
         }
         Fighter enemy = (Fighter) scene.fighters.elementAt(i);
         if (enemy.questTarget && enemy.isAlive()) {
            break;
         }
         i++;
      }
      if (cleared != 0) {
         GameCore.npcsCleared = true;
      }
   }

   /**
    * Sets npcsDefeated once no quest-target NPC remains that has not fled, which includes an empty
    * list; every entry of scene.fighters must be a Fighter. Only loadMap's fresh-load branch
    * resets it. checkExit reads this flag to open exits in type 3 cells.
    */
   public final void checkNpcsDefeated() {
      int defeated = 0;
      int i = 0;
      while (true) {
         if (i >= scene.fighters.size()) {
            defeated = 1;
            break;
         }
         Fighter enemy = (Fighter) scene.fighters.elementAt(i);
         if (enemy.questTarget && !enemy.fled) {
            break;
         }
         i++;
      }
      if (defeated != 0) {
         GameCore.npcsDefeated = true;
      }
   }
}
