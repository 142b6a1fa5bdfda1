package app.battle.effect;

import app.anim.AnimPlayer;
import app.anim.Rect2;
import app.game.GameData;
import app.game.GameScene;
import app.gfx.Util;
import javax.microedition.lcdui.Image;

/**
 * Menu scene whose layout rectangles are cut from frames of the UI sprite sheet. Each field name
 * gives the frame number and the part index, or part range, that it was taken from.
 */
public final class GameMenu implements GameScene {
    WrappedText itemDescText;
    public int mode; // mode index
    AnimPlayer uiSprites; // UI sprites
    AnimPlayer portraitSprites;
    Rect2 panel39Part0;
    Rect2 panel39Part1;
    Rect2 panel39Part2;
    Rect2 panel39Part3;
    Rect2[] panel18Parts;
    WrappedText statusText;
    Rect2[] panel0Parts0to1;
    Rect2 panel0Part3;
    Rect2 panel0Part2;
    Rect2[] panel0Parts4to6;
    Rect2 panel4Part2;
    Rect2 panel4Part10;
    Rect2[] panel4Parts3to9;
    Rect2 panel4Part11;
    Rect2 panel16Part0;
    Rect2 panel8Part0;
    Rect2[] panel9Parts1to6;
    Rect2 panel9Part8;
    Rect2 panel9Part7;
    Rect2 panel9Part0;
    Rect2[] panel10Parts8to10;
    Rect2 panel10Part7;
    Rect2 panel10Part5;
    Rect2 panel10Part3;
    Rect2 panel10Part4;
    Rect2 panel10Part6;
    Rect2 panel10Part1;
    Rect2 panel10Part2;
    Rect2 panel10Part0;
    Rect2[] panel11Parts7to9;
    Rect2 panel11Part6;
    Rect2 panel11Part4;
    Rect2 panel11Part5;
    Rect2 panel11Part2;
    Rect2 panel11Part3;
    Rect2 panel11Part1;
    Rect2 panel11Part0;
    Rect2[] panel12Parts8to10;
    Rect2 panel12Part7;
    Rect2 panel12Part4;
    Rect2 panel12Part2;
    Rect2 panel4Part1;
    Rect2 panel4Part0;
    Rect2 panel4Part12;
    Image tuBaoImage;
    Rect2 panel5Part5;
    Rect2 panel5Part1;
    Rect2 panel5Part2;
    Rect2 panel5Part3;
    Rect2 panel5Part4;
    Rect2 panel5Part6;
    Rect2 panel5Part0;
    Rect2 panel5Part7;
    Rect2 panel6Part6;
    Rect2[] panel6Parts3to5;
    Rect2 panel6Part1;
    Rect2 panel6Part2;
    Rect2 panel6Part7;
    Rect2 panel6Part0;
    Rect2[] panel6Parts8to10;
    Rect2[] panel7Parts2to8;
    Rect2 panel7Part9;
    Rect2 panel7Part1;
    Rect2 panel7Part0;
    Rect2[] panel8Parts1to6;
    Rect2 panel8Part8;
    Rect2 panel8Part7;
    Rect2[] panel37Parts2to8;
    Rect2 panel37Part9;
    Rect2 panel37Part1;
    Rect2 panel37Part0;
    Rect2[] panel38Parts1to6;
    Rect2 panel38Part7;
    Rect2 panel38Part8;
    Rect2 panel38Part0;
    Rect2[] panel43Parts1to5;
    Rect2[] panel43Parts6to10;
    Rect2 panel43Part0;
    Rect2 panel43Part11;
    Rect2 panel43Part12;
    Rect2 panel12Part3;
    Rect2 panel12Part5;
    Rect2 panel12Part11;
    Rect2 panel12Part6;
    Rect2 panel12Part1;
    Rect2 panel12Part0;
    Rect2 panel13Part4;
    Rect2 panel13Part5;
    Rect2 panel13Part6;
    Rect2[] panel13Parts1to3;
    Rect2[] panel13Parts8to10;
    Rect2 panel13Part7;
    Rect2 panel13Part0;
    Rect2 panel14Part5;
    Rect2 panel14Part3;
    Rect2 panel14Part8;
    Rect2 panel14Part1;
    Rect2 panel14Part9;
    Rect2 panel14Part6;
    Rect2 panel14Part2;
    Rect2 panel14Part7;
    Rect2 panel14Part4;
    Rect2 panel14Part0;
    Rect2 panel35Part1;
    Rect2[] panel35Parts2to4;
    Rect2 panel35Part0;
    AnimPlayer ldlSprites; // LDL sprites
    int counter = 0;
    boolean pending = false;
    int pageCursor = 0;
    int halfLineHeight = 0;
    int itemCursor = 0;
    int halfWidth = 0;

    // Loads the sprite sheets and picks out the layout rectangles of every menu panel.
    @Override
    public final void loadResources() {
        ldlSprites = new AnimPlayer("/rpg/sprite/LDL");
        // This must be created before any getFrame call below, since every rectangle in this
        // method comes from this sheet.
        uiSprites = new AnimPlayer("/rpg/sprite/UI");
        // Each load starts the menu in mode 14, so calling this again resets any mode chosen
        // since.
        mode = 14;
        panel16Part0 = uiSprites.getFrame(16).part(0);
        panel39Part0 = uiSprites.getFrame(39).part(0);
        panel39Part1 = uiSprites.getFrame(39).part(1);
        panel39Part2 = uiSprites.getFrame(39).part(2);
        panel39Part3 = uiSprites.getFrame(39).part(3);
        panel18Parts = uiSprites.getFrame(18).parts(0, 3);
        panel0Parts0to1 = uiSprites.getFrame(0).parts(0, 1);
        panel0Part3 = uiSprites.getFrame(0).part(3);
        panel0Part2 = uiSprites.getFrame(0).part(2);
        panel0Parts4to6 = uiSprites.getFrame(0).parts(4, 6);
        // halfWidth is assigned again further down from panels 5, 6, 7, 8 and 9. Each assignment
        // replaces the one before, so after loading it holds panel9Part8.width / 2. Integer
        // division drops an odd pixel: a width of 75 gives 37.
        halfWidth = panel0Part3.width / 2;
        // getTaskStatus() is read only once here, and the text is wrapped to the width of the
        // first rectangle from frame 0.
        statusText = new WrappedText(getTaskStatus(), panel0Parts0to1[0].width, 2);
        panel4Part2 = uiSprites.getFrame(4).part(2);
        panel4Part10 = uiSprites.getFrame(4).part(10);
        panel4Parts3to9 = uiSprites.getFrame(4).parts(3, 9);
        panel4Part11 = uiSprites.getFrame(4).part(11);
        panel4Part1 = uiSprites.getFrame(4).part(1);
        panel4Part0 = uiSprites.getFrame(4).part(0);
        panel4Part12 = uiSprites.getFrame(4).part(12);
        tuBaoImage = Util.loadImage("/rpg/add/TU-BAO.png");
        // The portrait sheet is chosen by PortraitSet.suffix() at load time. A different suffix
        // only takes effect on the next load.
        portraitSprites = new AnimPlayer("/rpg/sprite/N_00-" + PortraitSet.suffix());
        panel5Part5 = uiSprites.getFrame(5).part(5);
        panel5Part1 = uiSprites.getFrame(5).part(1);
        panel5Part2 = uiSprites.getFrame(5).part(2);
        panel5Part3 = uiSprites.getFrame(5).part(3);
        panel5Part4 = uiSprites.getFrame(5).part(4);
        panel5Part6 = uiSprites.getFrame(5).part(6);
        panel5Part0 = uiSprites.getFrame(5).part(0);
        panel5Part7 = uiSprites.getFrame(5).part(7);
        halfWidth = panel5Part6.width / 2;
        panel43Parts1to5 = uiSprites.getFrame(43).parts(1, 5);
        panel43Parts6to10 = uiSprites.getFrame(43).parts(6, 10);
        panel43Part0 = uiSprites.getFrame(43).part(0);
        panel43Part11 = uiSprites.getFrame(43).part(11);
        panel43Part12 = uiSprites.getFrame(43).part(12);
        panel6Part6 = uiSprites.getFrame(6).part(6);
        panel6Parts3to5 = uiSprites.getFrame(6).parts(3, 5);
        panel6Part1 = uiSprites.getFrame(6).part(1);
        panel6Part2 = uiSprites.getFrame(6).part(2);
        panel6Part7 = uiSprites.getFrame(6).part(7);
        panel6Part0 = uiSprites.getFrame(6).part(0);
        panel6Parts8to10 = uiSprites.getFrame(6).parts(8, 10);
        halfWidth = panel6Part7.width / 2;
        panel7Parts2to8 = uiSprites.getFrame(7).parts(2, 8);
        panel7Part9 = uiSprites.getFrame(7).part(9);
        panel7Part1 = uiSprites.getFrame(7).part(1);
        panel7Part0 = uiSprites.getFrame(7).part(0);
        halfWidth = panel7Part9.width / 2;
        // itemCursor must be 0 before the next line, which uses it as an index.
        itemCursor = 0;
        // This needs GameData.current to be set and firstGearList to have at least one entry.
        // Otherwise it throws a NullPointerException or an ArrayIndexOutOfBoundsException. The
        // same holds for secondGearList and thirdGearList below. Each new itemDescText replaces
        // the previous one, so after loading it holds the name of thirdGearList[0].
        itemDescText = new WrappedText(GameData.current.firstGearList[itemCursor].info.name, panel7Part1.width, -1);
        // Like halfWidth, this value is overwritten twice more, so after loading it is
        // panel9Part7.height / 2. A height of 15 gives 7.
        halfLineHeight = panel7Part1.height / 2;
        panel8Parts1to6 = uiSprites.getFrame(8).parts(1, 6);
        panel8Part8 = uiSprites.getFrame(8).part(8);
        panel8Part7 = uiSprites.getFrame(8).part(7);
        panel8Part0 = uiSprites.getFrame(8).part(0);
        halfWidth = panel8Part8.width / 2;
        itemCursor = 0;
        itemDescText = new WrappedText(GameData.current.secondGearList[itemCursor].info.name, panel8Part7.width, -1);
        halfLineHeight = panel8Part7.height / 2;
        panel9Parts1to6 = uiSprites.getFrame(9).parts(1, 6);
        panel9Part8 = uiSprites.getFrame(9).part(8);
        panel9Part7 = uiSprites.getFrame(9).part(7);
        panel9Part0 = uiSprites.getFrame(9).part(0);
        halfWidth = panel9Part8.width / 2;
        itemCursor = 0;
        itemDescText = new WrappedText(GameData.current.thirdGearList[itemCursor].info.name, panel9Part7.width, -1);
        halfLineHeight = panel9Part7.height / 2;
        panel10Parts8to10 = uiSprites.getFrame(10).parts(8, 10);
        panel10Part7 = uiSprites.getFrame(10).part(7);
        panel10Part5 = uiSprites.getFrame(10).part(5);
        panel10Part3 = uiSprites.getFrame(10).part(3);
        panel10Part4 = uiSprites.getFrame(10).part(4);
        panel10Part6 = uiSprites.getFrame(10).part(6);
        panel10Part1 = uiSprites.getFrame(10).part(1);
        panel10Part2 = uiSprites.getFrame(10).part(2);
        panel10Part0 = uiSprites.getFrame(10).part(0);
        // pageCursor is zeroed again before the frame 11 and frame 12 panels, so it ends at 0
        // either way.
        pageCursor = 0;
        panel11Parts7to9 = uiSprites.getFrame(11).parts(7, 9);
        panel11Part6 = uiSprites.getFrame(11).part(6);
        panel11Part4 = uiSprites.getFrame(11).part(4);
        panel11Part5 = uiSprites.getFrame(11).part(5);
        panel11Part2 = uiSprites.getFrame(11).part(2);
        panel11Part3 = uiSprites.getFrame(11).part(3);
        panel11Part1 = uiSprites.getFrame(11).part(1);
        panel11Part0 = uiSprites.getFrame(11).part(0);
        pageCursor = 0;
        panel12Parts8to10 = uiSprites.getFrame(12).parts(8, 10);
        panel12Part7 = uiSprites.getFrame(12).part(7);
        panel12Part4 = uiSprites.getFrame(12).part(4);
        panel12Part2 = uiSprites.getFrame(12).part(2);
        panel12Part3 = uiSprites.getFrame(12).part(3);
        panel12Part5 = uiSprites.getFrame(12).part(5);
        panel12Part11 = uiSprites.getFrame(12).part(11);
        panel12Part6 = uiSprites.getFrame(12).part(6);
        panel12Part1 = uiSprites.getFrame(12).part(1);
        panel12Part0 = uiSprites.getFrame(12).part(0);
        pageCursor = 0;
        panel13Part4 = uiSprites.getFrame(13).part(4);
        panel13Part5 = uiSprites.getFrame(13).part(5);
        panel13Part6 = uiSprites.getFrame(13).part(6);
        panel13Parts1to3 = uiSprites.getFrame(13).parts(1, 3);
        panel13Parts8to10 = uiSprites.getFrame(13).parts(8, 10);
        panel13Part7 = uiSprites.getFrame(13).part(7);
        panel13Part0 = uiSprites.getFrame(13).part(0);
        panel14Part5 = uiSprites.getFrame(14).part(5);
        panel14Part3 = uiSprites.getFrame(14).part(3);
        panel14Part8 = uiSprites.getFrame(14).part(8);
        panel14Part1 = uiSprites.getFrame(14).part(1);
        panel14Part9 = uiSprites.getFrame(14).part(9);
        panel14Part6 = uiSprites.getFrame(14).part(6);
        panel14Part2 = uiSprites.getFrame(14).part(2);
        panel14Part7 = uiSprites.getFrame(14).part(7);
        panel14Part4 = uiSprites.getFrame(14).part(4);
        panel14Part0 = uiSprites.getFrame(14).part(0);
        panel35Part1 = uiSprites.getFrame(35).part(1);
        panel35Parts2to4 = uiSprites.getFrame(35).parts(2, 4);
        panel35Part0 = uiSprites.getFrame(35).part(0);
        panel37Parts2to8 = uiSprites.getFrame(37).parts(2, 8);
        panel37Part9 = uiSprites.getFrame(37).part(9);
        panel37Part1 = uiSprites.getFrame(37).part(1);
        panel37Part0 = uiSprites.getFrame(37).part(0);
        panel38Parts1to6 = uiSprites.getFrame(38).parts(1, 6);
        panel38Part7 = uiSprites.getFrame(38).part(7);
        panel38Part8 = uiSprites.getFrame(38).part(8);
        panel38Part0 = uiSprites.getFrame(38).part(0);
    }
}
