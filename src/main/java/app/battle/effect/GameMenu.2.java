package app.battle.effect;

import app.anim.AnimPlayer;
import app.anim.Rect2;
import app.game.Game;
import app.game.GameCore;
import app.game.Screen;
import app.gfx.TextRenderer;
import game.data.Colors;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameMenu implements Screen {
    public int mode;

    /**
     * Blink counter for the slot highlight: the highlight is skipped on every tick divisible by 3.
     */
    int animTick2 = 0;
    int frame;
    boolean refineAnimating;

    Rect2[] menuItems;
    Rect2 detailBox;
    Vector messageLines = new Vector();
    boolean dirty;

    AnimPlayer panelSprites;

    boolean showTrainers;
    boolean pendingClose;
    boolean inDetail;
    int cursorY = 0;
    Tooltip cursorTip;
    int lastSelection = 0;
    int selectedSlot = 0;
    Rect2 refineBarArea;   // refine progress bar area
    Rect2 refineLevelArea;  // refine level number area
    Rect2[] jobIconAreas;    // refine: 3 job icon positions
    Rect2 jobIconArea;     // refine: job icon display area
    Rect2 jobNameArea;     // refine: job name text area
    Rect2 jobValueArea;    // refine: job value/desc text area
    Rect2 refineGoldArea;
    Rect2 refineDescArea;  // refine description text area
    Rect2 evolveTitleArea;

    /** Job selector positions in the job change panel. */
    Rect2[] ui12Frames8to10;

    /** Job sprite position. */
    Rect2 ui12Frame7;
    /** Job name text area. */
    Rect2 ui12Frame2;
    /** Gold value text area. */
    Rect2 ui12Frame0;
    /** Tip text scroll area. */
    Rect2 ui12Frame1;
    /** Required EXP value text area. */
    Rect2 ui12Frame5;
    /** Required money value text area. */
    Rect2 ui12Frame11;
    /** Hint text area. */
    Rect2 ui12Frame6;
    /** Marker shown when the job EXP exceeds its threshold. */
    Rect2 ui12Frame4;
    /** Current and next stun value text area. */
    Rect2 currentValueArea;
    Rect2 headerAreaA;      // job A: icon + text
    Rect2 headerAreaB;      // job B: icon + text
    Rect2[] statAreasA;
    Rect2[] statAreasB;
    Rect2 infoScrollArea;  // scrolling info text area near bottom
    AnimPlayer anim;
    int itemIndex = 0;
    int equipIndex = 0;
    /**
     * Action indices into panelSprites.bundle.actions, picked by indexOfCurrentItem(), which
     * therefore has to return 0..5.
     */
    int[] gameMenuIcons = {
        131, 132, 135, 136, 134, 133
    };
    /** Job sprites. */
    int[] jobSprites = {
        112, 118, 124
    };
    int gearCursor = 0;

    boolean armorOpen = false;

    boolean confirmReturn = false;

    boolean confirmLoad = false;
    boolean closing = false;
    Rect2 levelArea;
    Rect2 goldCountArea;
    Rect2 spiritLabelArea;
    Rect2 spiritValueArea;
    Rect2 moneyLabelArea;
    Rect2 moneyValueArea;
    Rect2 itemIconArea;
    Rect2 itemNameArea;
    Rect2 itemCountArea;
    Rect2 spiritCountArea;
    Rect2 hintArea;
    boolean jobChangeAnimating = false;
    /**
     * Every Rect2 area is an offset from this screen-centre origin, so panels are drawn centred
     * whatever the screen size.
     */
    int originX = GameCore.canvasWidth / 2;
    int originY = GameCore.screenHeight / 2;
    public Game game;

    /**
     * Builds a "major.minor" string from a PlayerData.versionParts entry chosen by index 0..2; any
     * other index returns null. Example: versionParts[1] = 30 gives raw 155, shown as "1.55".
     */
    private static String formatVersion(int index) {
        String version = null;
        if (index == 0) {
            int raw = PlayerData.versionParts[1] + 125;
            version = new StringBuilder(String.valueOf(raw / 100)).append(".").append(raw % 100).toString();
        } else if (index == 1) {
            int raw = PlayerData.versionParts[2] + 125;
            version = new StringBuilder(String.valueOf(raw / 100)).append(".").append(raw % 100).toString();
        } else if (index == 2) {
            // Index 2 scales its part by 10 before the offset: versionParts[3] = 5 gives 5 * 10 +
            // 120 = 170, shown as "1.70".
            int raw = PlayerData.versionParts[3] * 10 + 120;
            version = new StringBuilder(String.valueOf(raw / 100)).append(".").append(raw % 100).toString();
        }
        return version;
    }

    /**
     * closing switches between two pages: frame 13 compares the current and next job, frame 14
     * lists spirit, gold and item against their maximums. Both pages share cursorY for the
     * scrolling text.
     */
    private void drawUpgradeInfo(Graphics graphics) {
        if (!this.closing) {
            panelSprites.getFrame(13).draw(graphics, this.originX, originY);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String str = (String) this.messageLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(str, this.originX + this.evolveTitleArea.x + ((this.evolveTitleArea.width - GameCore.smallFont.stringWidth(str)) / 2), originY + this.evolveTitleArea.y + (GameCore.smallFontHeight * i), 0);
            }
            drawIcon(graphics, PlayerData.getRefineStage(), this.headerAreaA);
            // The right column shows the next job, so currentJob + 1 has to be a valid job for
            // getJobIcon and getJobStat.
            drawIcon(graphics, PlayerData.getJobIcon(PlayerData.currentJob + 1), this.headerAreaB);
            for (int i2 = 0; i2 < 3; i2++) {
                String sb = String.valueOf(PlayerData.getJobStat(PlayerData.currentJob, i2));
                int i3 = this.originX;
                int i4 = this.statAreasA[i2].x + i3;
                int i5 = originY + this.statAreasA[i2].y;
                TextRenderer.drawSymbolText(graphics, sb, i4, this.statAreasA[i2].height / 2 + i5, 4, 2, 1);
                String sb2 = String.valueOf(PlayerData.getJobStat(PlayerData.currentJob + 1, i2));
                int i6 = this.originX;
                int i7 = this.statAreasB[i2].x + i6;
                int i8 = originY + this.statAreasB[i2].y;
                TextRenderer.drawSymbolText(graphics, sb2, i7, this.statAreasB[i2].height / 2 + i8, 4, 2, 1);
            }
            String tipText = "点击确定图标查看升级材料";
            // Refine stages 0 and 1 prefix the tip with the skill the next weapon unlocks; other
            // stages show only the base tip.
            if (PlayerData.getRefineStage() == 0) {
                StringBuilder tipText2 = new StringBuilder();
                tipText = tipText2.append("获得下级武器将拥有'横扫千军'技能，").append("点击确定图标查看升级材料").toString();
            }
            if (PlayerData.getRefineStage() == 1) {
                tipText = "获得下级武器将拥有'灭天无双'技能，" + tipText;
            }
            drawClippedText(graphics, tipText, this.infoScrollArea, this.cursorY);
            // Scrolls the tip 2 pixels left per frame. Once the whole string has left the area, it
            // restarts at the area's right edge.
            this.cursorY -= 2;
            if (this.cursorY < (-GameCore.smallFont.stringWidth(tipText))) {
                cursorY = infoScrollArea.width;
            }
            String sb3 = String.valueOf(PlayerData.gold);
            int i9 = this.originX;
            int i10 = this.goldCountArea.x + i9;
            int i11 = (this.goldCountArea.width / 2) + i10;
            int i12 = originY;
            int i13 = this.goldCountArea.y + i12;
            TextRenderer.drawSymbolText(graphics, sb3, i11, (this.goldCountArea.height / 2) + i13, 1, 2, 0);
        }
        if (this.closing) {
            panelSprites.getFrame(14).draw(graphics, originX, originY);
            String sb4 = String.valueOf(PlayerData.spirit);
            int i14 = this.originX;
            int i15 = this.spiritCountArea.x + i14;
            int i16 = (this.spiritCountArea.width / 2) + i15;
            int i17 = originY;
            int i18 = this.spiritCountArea.y + i17;
            TextRenderer.drawSymbolText(graphics, sb4, i16, (this.spiritCountArea.height / 2) + i18, 1, 2, 0);
            graphics.setColor(Colors.colorValues[0]);
            int i19 = PlayerData.spirit;
            PlayerData playerData = GameCore.camera;
            // 65280 is 0x00FF00, pure green, used to mark a value that has reached its maximum.
            if (i19 >= PlayerData.getSpiritMax()) {
                graphics.setColor(65280);
            }
            graphics.drawString("精元", (this.originX + this.spiritLabelArea.x) + ((this.spiritLabelArea.width - GameCore.smallFont.stringWidth("精元")) / 2), originY + this.spiritLabelArea.y, 0);
            graphics.setColor(Colors.colorValues[0]);
            int i20 = PlayerData.gold;
            PlayerData playerData2 = GameCore.camera;
            if (i20 >= PlayerData.getGoldMax()) {
                graphics.setColor(65280);
            }
            graphics.drawString("金钱", (this.originX + this.moneyLabelArea.x) + ((this.moneyLabelArea.width - GameCore.smallFont.stringWidth("金钱")) / 2), originY + this.moneyLabelArea.y, 0);
            PlayerData playerData3 = GameCore.camera;
            String sb5 = String.valueOf(PlayerData.getSpiritMax());
            int i21 = this.originX;
            int i22 = this.spiritValueArea.x + i21;
            int i23 = (this.spiritValueArea.width / 2) + i22;
            int i24 = originY;
            int i25 = this.spiritValueArea.y + i24;
            TextRenderer.drawSymbolText(graphics, sb5, i23, (this.spiritValueArea.height / 2) + i25, 1, 2, 2);
            PlayerData playerData4 = GameCore.camera;
            String sb6 = String.valueOf(PlayerData.getGoldMax());
            int i26 = this.originX;
            int i27 = this.moneyValueArea.x + i26;
            int i28 = (this.moneyValueArea.width / 2) + i27;
            int i29 = originY;
            int i30 = this.moneyValueArea.y + i29;
            TextRenderer.drawSymbolText(graphics, sb6, i28, (this.moneyValueArea.height / 2) + i30, 1, 2, 2);
            PlayerData playerData5 = GameCore.camera;
            String iName = PlayerData.getItemName();
            // Icon, count and limit are drawn only when getItemName() does not return the literal
            // 无. In that case findCurrentItem() has to return an entry, because slot.count is read
            // without a null check.
            if (!iName.equals("无")) {
                this.panelSprites.bundle.actions[this.gameMenuIcons[indexOfCurrentItem()]].draw(graphics, this.originX + this.itemIconArea.x + 1, originY + this.itemIconArea.y + 1, (byte) 0);
                InventoryEntry slot = findCurrentItem();
                graphics.setColor(Colors.colorValues[0]);
                int i31 = slot.count;
                PlayerData playerData6 = GameCore.camera;
                if (i31 >= PlayerData.getItemCountMax()) {
                    graphics.setColor(65280);
                }
                graphics.drawString(iName, (this.originX + this.itemNameArea.x) + ((this.itemNameArea.width - GameCore.smallFont.stringWidth(iName)) / 2), originY + this.itemNameArea.y, 0);
                StringBuilder append = new StringBuilder(String.valueOf(slot.count)).append("/");
                PlayerData playerData7 = GameCore.camera;
                String sb7 = append.append(PlayerData.getItemCountMax()).toString();
                int i32 = this.originX;
                int i33 = this.itemCountArea.x + i32;
                int i34 = (this.itemCountArea.width / 2) + i33;
                int i35 = originY;
                int i36 = this.itemCountArea.y + i35;
                TextRenderer.drawSymbolText(graphics, sb7, i34, (this.itemCountArea.height / 2) + i36, 1, 2, 2);
            } else {
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(iName, (this.originX + this.itemNameArea.x) + ((this.itemNameArea.width - GameCore.smallFont.stringWidth(iName)) / 2), originY + this.itemNameArea.y, 0);
            }
            drawClippedText(graphics, "升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。", this.hintArea, this.cursorY);
            this.cursorY -= 2;
            if (this.cursorY < (-GameCore.smallFont.stringWidth("升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。"))) {
                this.cursorY = this.hintArea.width;
            }
            String sb8 = String.valueOf(PlayerData.gold);
            int i37 = this.originX;
            int i38 = this.goldCountArea.x + i37;
            int i39 = (this.goldCountArea.width / 2) + i38;
            int i40 = originY;
            int i41 = this.goldCountArea.y + i40;
            TextRenderer.drawSymbolText(graphics, sb8, i39, (this.goldCountArea.height / 2) + i41, 1, 2, 0);
        }
    }

    /**
     * Job change panel. gearCursor picks one of three jobs; the per-job PlayerData arrays are read
     * at gearCursor + 1, so entry 0 of those arrays is never shown here.
     */
    private void drawJobChange(Graphics graphics) {
        this.panelSprites.getFrame(12).draw(graphics, this.originX, this.originY);
        this.panelSprites.getFrame(24).draw(graphics, this.originX + this.ui12Frames8to10[this.gearCursor].x, this.originY + this.ui12Frames8to10[this.gearCursor].y);
        this.panelSprites.getFrame(32).draw(graphics, this.originX, this.originY);
        for (int i = 0; i < 3; i++) {
            // Frame 42 is overlaid on every job whose level is still 0.
            if (PlayerData.jobLevels[i + 1] == 0) {
                this.panelSprites.getFrame(42).draw(graphics, this.originX + this.ui12Frames8to10[i].x, this.originY + this.ui12Frames8to10[i].y);
            }
        }
        this.panelSprites.bundle.actions[this.jobSprites[this.gearCursor]].draw(graphics, this.originX + this.ui12Frame7.x, this.originY + this.ui12Frame7.y, (byte) 0);
        // Reads expThresholds[level - 1], so the selected job needs a level of at least 1. The
        // marker appears only when its EXP is strictly greater than that threshold.
        if (PlayerData.jobExp[this.gearCursor + 1] > PlayerData.expThresholds[PlayerData.jobLevels[this.gearCursor + 1] - 1]) {
            this.panelSprites.getFrame(41).draw(graphics, this.originX + this.ui12Frame4.x, this.originY + this.ui12Frame4.y);
        }
        graphics.setColor(Colors.colorValues[0]);
        graphics.drawString(this.labels[this.gearCursor][0], (this.originX + this.ui12Frame2.x) + ((this.ui12Frame2.width - GameCore.smallFont.stringWidth(this.labels[this.gearCursor][0])) / 2), this.originY + this.ui12Frame2.y, 0);
        graphics.drawString("当前", (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth("当前")) / 2), this.originY + this.currentValueArea.y, 0);
        graphics.drawString("击晕值" + PlayerData.jobBonusNames[PlayerData.jobLevels[this.gearCursor + 1]], (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth("击晕值" + PlayerData.jobBonusNames[PlayerData.jobLevels[this.gearCursor + 1]])) / 2), this.originY + this.currentValueArea.y + GameCore.smallFontHeight, 0);
        // Level 4 is the top level. Below it the next bonus name is read at level + 1, so
        // jobBonusNames needs at least five entries.
        if (PlayerData.jobLevels[this.gearCursor + 1] < 4) {
            StringBuilder append = new StringBuilder("转职后").append(PlayerData.jobBonusNames[PlayerData.jobLevels[this.gearCursor + 1] + 1]);
            graphics.drawString(append.toString(), (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth(append.toString())) / 2), this.originY + this.currentValueArea.y + (GameCore.smallFontHeight * 2), 0);
        } else {
            graphics.drawString("等级已满", (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth("等级已满")) / 2), this.originY + this.currentValueArea.y + (GameCore.smallFontHeight * 2), 0);
        }
        // Built before the level-4 check, so expThresholds is read even at the top level and needs
        // at least four entries. At level 4 the value is replaced with "0".
        String sb2 = String.valueOf(String.valueOf(PlayerData.jobExp[this.gearCursor + 1])) + "/" + PlayerData.expThresholds[PlayerData.jobLevels[this.gearCursor + 1] - 1];
        String sb3 = PlayerData.jobLevels[this.gearCursor + 1] == 4 ? "0" : sb2;
        int i3 = this.originX;
        int i4 = this.ui12Frame5.x + i3;
        int i5 = (this.levelArea.width / 2) + i4;
        int i6 = this.originY;
        int i7 = this.ui12Frame5.y + i6;
        TextRenderer.drawSymbolText(graphics, sb3, i5, (this.ui12Frame5.height / 2) + i7, 1, 2, 2);
        String sb4 = String.valueOf(PlayerData.moneyThresholds[PlayerData.jobLevels[this.gearCursor + 1] - 1]);
        if (PlayerData.jobLevels[this.gearCursor + 1] == 4) {
            sb4 = "0";
        }
        int i8 = this.originX;
        int i9 = this.ui12Frame11.x + i8;
        int i10 = (this.ui12Frame11.width / 2) + i9;
        int i11 = this.originY;
        int i12 = this.ui12Frame11.y + i11;
        TextRenderer.drawSymbolText(graphics, sb4, i10, (this.ui12Frame11.height / 2) + i12, 1, 2, 2);
        String tipText = "点击确定图标开始精炼转职";
        if (PlayerData.jobLevels[this.gearCursor + 1] == 4) {
            tipText = "职业已满";
        }
        graphics.drawString(tipText, (this.originX + this.ui12Frame6.x) + ((this.ui12Frame6.width - GameCore.smallFont.stringWidth(tipText)) / 2), this.originY + this.ui12Frame6.y, 0);
        drawClippedText(graphics, setCurrentIndex(this.gearCursor), this.ui12Frame1, this.cursorY);
        this.cursorY -= 2;
        if (this.cursorY < (-GameCore.smallFont.stringWidth(setCurrentIndex(this.gearCursor)))) {
            this.cursorY = this.ui12Frame1.width;
        }
        String sb5 = String.valueOf(PlayerData.gold);
        int i13 = this.originX;
        int i14 = this.ui12Frame0.x + i13;
        int i15 = (this.ui12Frame0.width / 2) + i14;
        int i16 = this.originY;
        int i17 = this.ui12Frame0.y + i16;
        TextRenderer.drawSymbolText(graphics, sb5, i15, (this.ui12Frame0.height / 2) + i17, 1, 2, 0);
        // Drawn after the panel: the screen is blacked out and the animation plays over everything
        // beneath it.
        if (this.jobChangeAnimating) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.anim.draw(graphics, this.originX, this.originY);
        }
        // Sell overlay. Slots 0..2 show their counts at each box's bottom-right corner, and
        // menuItems[3] is a clipped strip in which cursorTip scrolls.
        if (this.showTrainers) {
            this.panelSprites.getFrame(19).draw(graphics, this.originX, this.originY);
            for (int i18 = 0; i18 < 3; i18++) {
                TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.sellSlots[i18].count), this.originX + this.menuItems[i18].x + this.menuItems[i18].width, this.originY + this.menuItems[i18].y + this.menuItems[i18].height);
            }
            if (this.animTick2 % 3 != 0) {
                this.panelSprites.getFrame(25).draw(graphics, (this.originX + this.menuItems[this.selectedSlot].x) - 3, (this.originY + this.menuItems[this.selectedSlot].y) - 3);
            }
            graphics.setClip(this.originX + this.menuItems[3].x, this.originY + this.menuItems[3].y, this.menuItems[3].width, this.menuItems[3].height);
            this.cursorTip.draw(graphics, this.originX + this.menuItems[3].x + this.lastSelection, this.originY + this.menuItems[3].y);
            // lastSelection is reused here as the strip's scroll offset: 2 pixels per frame,
            // wrapping to the strip width once the tip is fully out of view.
            this.lastSelection -= 2;
            if (this.lastSelection < (-this.cursorTip.width)) {
                this.lastSelection = this.menuItems[3].width;
            }
            // Clears the clip back to the full screen so later drawing is not cut to the strip.
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }
        if (this.pendingClose) {
            this.panelSprites.getFrame(16).draw(graphics, this.originX, this.originY);
            for (int i19 = 0; i19 < this.messageLines.size(); i19++) {
                String str = (String) this.messageLines.elementAt(i19);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(str, (this.originX + this.detailBox.x) + ((this.detailBox.width - GameCore.smallFont.stringWidth(str)) / 2), (this.originY + this.detailBox.y) + (GameCore.smallFontHeight * i19), 0);
            }
        }
        // Uses the same frame and message lines as pendingClose. Because it is drawn second, it
        // ends up on top when both flags are set.
        if (this.inDetail) {
            this.panelSprites.getFrame(16).draw(graphics, this.originX, this.originY);
            for (int i20 = 0; i20 < this.messageLines.size(); i20++) {
                String str2 = (String) this.messageLines.elementAt(i20);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(str2, (this.originX + this.detailBox.x) + ((this.detailBox.width - GameCore.smallFont.stringWidth(str2)) / 2), (this.originY + this.detailBox.y) + (GameCore.smallFontHeight * i20), 0);
            }
            return;
        }
    }

    public static String getTaskStatus() {
        // -1 means no mission is active, which is shown as the all-done text.
        int missionIndex = GameCore.findActiveMissionIndex();
        if (missionIndex == -1) {
            return "所有任务已完成。";
        }
        return GameCore.missions[missionIndex].description;
    }

    /**
     * Refine panel. It uses the same gearCursor selector as the job change panel, but with its own
     * icon positions, and refineProgress is read at gearCursor + 1.
     */
    private void drawRefine(Graphics graphics) {
        this.panelSprites.getFrame(11).draw(graphics, this.originX, this.originY);
        this.panelSprites.getFrame(24).draw(graphics, this.originX + this.jobIconAreas[this.gearCursor].x, this.originY + this.jobIconAreas[this.gearCursor].y);
        this.panelSprites.getFrame(32).draw(graphics, this.originX, this.originY);
        for (int i = 0; i < 3; i++) {
            if (PlayerData.jobLevels[i + 1] == 0) {
                this.panelSprites.getFrame(42).draw(graphics, this.originX + this.jobIconAreas[i].x, this.originY + this.jobIconAreas[i].y);
            }
        }
        this.panelSprites.bundle.actions[this.jobSprites[this.gearCursor]].draw(graphics, this.originX + this.jobIconArea.x, this.originY + this.jobIconArea.y, (byte) 0);
        graphics.setColor(Colors.colorValues[0]);
        graphics.drawString(this.labels[this.gearCursor][0], (this.originX + this.jobNameArea.x) + ((this.jobNameArea.width - GameCore.smallFont.stringWidth(this.labels[this.gearCursor][0])) / 2), this.originY + this.jobNameArea.y, 0);
        // Value line: labels[..][1] followed by formatVersion for the selected job.
        graphics.drawString(new StringBuilder(String.valueOf(this.labels[this.gearCursor][1])).append(formatVersion(this.gearCursor)).toString(), (this.originX + this.jobValueArea.x) + ((this.jobValueArea.width - GameCore.smallFont.stringWidth(this.labels[this.gearCursor][2])) / 2), this.originY + this.jobValueArea.y, 0);
        graphics.drawString(this.labels[this.gearCursor][2], (this.originX + this.jobValueArea.x) + ((this.jobValueArea.width - GameCore.smallFont.stringWidth(this.labels[this.gearCursor][2])) / 2), this.originY + this.jobValueArea.y + GameCore.smallFontHeight, 0);
        String sb = String.valueOf(PlayerData.refineProgress[this.gearCursor + 1]);
        int i2 = this.originX;
        int i3 = this.refineLevelArea.x + i2;
        int i4 = (this.refineLevelArea.width / 2) + i3;
        int i5 = this.originY;
        int i6 = this.refineLevelArea.y + i5;
        TextRenderer.drawSymbolText(graphics, sb, i4, (this.refineLevelArea.height / 2) + i6, 1, 2, 2);
        graphics.setColor(0);
        // Blacks out the unfilled part of the bar, from progress% of the width to the end. Using
        // 101 rather than 100 keeps rounding from leaving a one-pixel gap. Example: width 50,
        // progress 33 gives a start of 16 and a width of 34, ending at 50; with 100 the width
        // would be 33 and end at 49. Progress 100 on a 50-wide bar gives width 0.
        graphics.fillRect(this.originX + this.refineBarArea.x + ((PlayerData.refineProgress[this.gearCursor + 1] * this.refineBarArea.width) / 100), this.originY + this.refineBarArea.y, ((101 - PlayerData.refineProgress[this.gearCursor + 1]) * this.refineBarArea.width) / 100, this.refineBarArea.height);
        drawClippedText(graphics, "点击确定图标选择天赋石。每次在炙热的炼丹炉里炼制完，怪物的肉体都会变的虚弱。虚弱到一定程序后，甚至就无法攻击，而且再也无法忍受炼丹炉里高温了！", this.refineDescArea, this.cursorY);
        this.cursorY -= 2;
        if (this.cursorY < (-GameCore.smallFont.stringWidth("点击确定图标选择天赋石。每次在炙热的炼丹炉里炼制完，怪物的肉体都会变的虚弱。虚弱到一定程序后，甚至就无法攻击，而且再也无法忍受炼丹炉里高温了！"))) {
            this.cursorY = this.refineDescArea.width;
        }
        String sb2 = String.valueOf(PlayerData.gold);
        int i7 = this.originX;
        int i8 = this.refineGoldArea.x + i7;
        int i9 = (this.refineGoldArea.width / 2) + i8;
        int i10 = this.originY;
        int i11 = this.refineGoldArea.y + i10;
        TextRenderer.drawSymbolText(graphics, sb2, i9, (this.refineGoldArea.height / 2) + i11, 1, 2, 0);
        // Buy overlay, mirroring the sell overlay but counting buySlots. It shares selectedSlot,
        // the blink and the lastSelection scroll.
        if (this.dirty) {
            this.panelSprites.getFrame(18).draw(graphics, this.originX, this.originY);
            for (int i12 = 0; i12 < 3; i12++) {
                TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.buySlots[i12].count), this.originX + this.menuItems[i12].x + this.menuItems[i12].width, this.originY + this.menuItems[i12].y + this.menuItems[i12].height);
            }
            if (this.animTick2 % 3 != 0) {
                this.panelSprites.getFrame(25).draw(graphics, (this.originX + this.menuItems[this.selectedSlot].x) - 3, (this.originY + this.menuItems[this.selectedSlot].y) - 3);
            }
            graphics.setClip(this.originX + this.menuItems[3].x, this.originY + this.menuItems[3].y, this.menuItems[3].width, this.menuItems[3].height);
            this.cursorTip.draw(graphics, this.originX + this.menuItems[3].x + this.lastSelection, this.originY + this.menuItems[3].y);
            this.lastSelection -= 2;
            if (this.lastSelection < (-this.cursorTip.width)) {
                this.lastSelection = this.menuItems[3].width;
            }
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }
        // Drawn last so the refine animation covers the panel and any overlay.
        if (this.refineAnimating) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.anim.draw(graphics, this.originX, this.originY);
        }
    }
}
