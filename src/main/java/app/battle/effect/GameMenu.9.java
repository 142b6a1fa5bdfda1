package app.battle.effect;

import app.Game;
import app.game.GameData;
import app.game.GameScene;
import app.anim.AnimPlayer;
import app.anim.Rect2;
import app.gfx.Util;
import game.script.GameLoader;

/**
 * The menu scene. mode selects which screen update() handles, and most screens keep their own
 * cursor and confirmation flags in the fields below.
 */
public final class GameMenu implements GameScene {
   public int mode;
   int menuState;
   Rect2 cursorBox;
   int pendingAction;
   Rect2[] menuItems;
   Tooltip cursorTip;
   Rect2 tabBox;
   Rect2 buttonRect;
   Rect2 helpArea;
   Rect2 promptBox;
   Rect2 levelItem;
   Rect2 skillBox;
   Rect2 refineItem;
   private int talismanBonus;
   private String[] helpLines;
   private int helpScroll;
   AnimPlayer anim;
   boolean refining;
   int refineStep;
   boolean dirty;
   int quantity;
   int animTick = 0;
   boolean armorOpen = false;
   boolean confirmReturn = false;
   boolean confirmLoad = false;
   boolean closing = false;
   boolean confirmRebirthCost = false;
   boolean choosingTalisman = false;
   boolean rebirthing = false;
   boolean talismanPrompt = false;
   int rebirthStep = 0;
   int talismanIndex = -1;
   int selectedSlot = 0;
   boolean compact = false;
   boolean clearInput = true;
   boolean confirmSave = false;
   boolean autoSaveConfirm = false;
   int actionMode = 0;
   int detailIndex = 0;
   int helpIndex = 0;
   int gearCursor = 0;
   int gameMenuCursor = 0;
   int skillCursor = 0;
   int chapterIndex = 0;
   int cursorY = 0;
   int lastSelection = 0;
   boolean confirming = false;
   boolean busy = false;
   int enhanceIndex = 0;
   /**
    * Five labels, one for each menuCursor value 0 to 4 in mode 7. Row 0 has no OK action.
    */
   String[] labels2 = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5b58\u6863", "\u97f3\u4e50\u8bbe\u7f6e",
         "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
   int menuCursor = 0;
   boolean dialogOpen = false;
   int saveIndex = 0;
   boolean equipMode = false;
   int pageCount = 0;
   int transitionTick = 0;
   int animFrame = 0;
   boolean holdMode = false;
   public Game game;

   // Handles key input for the currently shown menu screen.
   @Override
   public final void update() {
      // The digit-7 transfer uses this default step of 1 when essenceProgress is below 10. The
      // ladder below only overrides it at 10 and above.
      int step = 1;
      boolean musicOn = false;
      ++this.animTick;
      // animTick counts frames from 0 to 119 and then wraps to 0.
      if (this.animTick == 120) {
         this.animTick = 0;
      }

      // Every branch that leaves clearInput true gets its input cleared at the end of the frame.
      // Branches that set it to false keep the key state, so help scrolling and essence transfers
      // repeat while a key is held instead of firing once.
      this.clearInput = true;
      switch(this.mode) {
      case 4:
         // Every menu mode except 6 clears cheatOn each frame.
         GameData.cheatOn = false;
         if (!this.holdMode) {
            if (GameData.isUpPressed()) {
               if (this.menuState > 0) {
                  --this.menuState;
                  this.wrapDescription(GameData.missions[this.menuState].description, this.buttonRect.height);
                  // animFrame is the first mission row shown. Moving up scrolls when the selection
                  // reaches that row. Moving down scrolls when the selection is more than one row
                  // below it, and animFrame is capped at length - 4.
                  if (this.menuState - this.animFrame <= 0 && this.animFrame > 0) {
                     --this.animFrame;
                  }
               } else {
                  // Pressing up at the first row moves focus to the tab row. There, left and right
                  // switch scripts, and down returns to the list.
                  this.holdMode = true;
               }
            }

            // The selectable missions run from 0 to length - 2. The description is rewrapped on
            // every move, so the text always matches menuState.
            if (GameData.isDownPressed() && this.menuState < GameData.missions.length - 2) {
               ++this.menuState;
               this.wrapDescription(GameData.missions[this.menuState].description, this.buttonRect.height);
               if (this.menuState - this.animFrame > 1 && this.animFrame < GameData.missions.length - 4) {
                  ++this.animFrame;
               }
            }
         } else {
            if (GameData.isLeftPressed()) {
               this.actionMode = 0;
               this.transitionTick = 0;
               this.getScript(3);
            } else if (GameData.isRightPressed()) {
               this.actionMode = 1;
               this.transitionTick = 0;
               this.getScript(28);
            }

            if (GameData.isDownPressed()) {
               this.holdMode = false;
            }
         }
         break;
      case 6:
         this.returnToGame();
         break;
      case 7:
         GameData.cheatOn = false;
         if (this.dialogOpen) {
            switch(this.menuCursor) {
            case 1:
               // While the overwrite prompt is up, the break keeps the slot cursor frozen. OK
               // writes the slot and left soft cancels; both close the prompt.
               if (this.confirmSave) {
                  if (GameData.isOkPressed() || GameData.isActionPressed()) {
                     this.game.effectSet.saveTo(this.saveIndex);
                     this.confirmSave = false;
                  }

                  if (GameData.isLeftSoftPressed()) {
                     this.confirmSave = false;
                  }
                  break;
               }

               if (GameData.isUpPressed()) {
                  if (this.saveIndex > 0) {
                     --this.saveIndex;
                  }
               } else if (GameData.isDownPressed() && this.saveIndex < 2) {
                  ++this.saveIndex;
               }

               if (GameData.isOkPressed() || GameData.isActionPressed()) {
                  if (this.enhanceIndex <= 1) {
                     if (GameData.slotValid[this.saveIndex]) {
                        this.confirmSave = true;
                        this.wrapTip("\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u8986\u76d6\uff1f", this.promptBox.height);
                     } else {
                        this.game.effectSet.saveTo(this.saveIndex);
                     }
                  } else if (GameData.slotValid[this.saveIndex]) {
                     if (GameData.slotGold[this.saveIndex] == 2) {
                        this.confirmSave = true;
                        this.wrapTip("\u6b64\u5b58\u6863\u4e3a\u81ea\u52a8\u5b58\u6863,\u624b\u52a8\u8bb0\u5f55\u540e\u53ef\u80fd\u88ab\u8986\u76d6,\u662f\u5426\u8bb0\u5f55\uff1f",
                              this.promptBox.height);
                     } else {
                        this.confirmSave = true;
                        this.wrapTip("\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u8986\u76d6\uff1f", this.promptBox.height);
                     }
                  } else {
                     this.game.effectSet.saveTo(this.saveIndex);
                  }
               }

               if (GameData.isLeftSoftPressed()) {
                  this.dialogOpen = false;
               }
               break;
            case 2:
               if (GameData.isUpPressed()) {
                  if (this.saveIndex > 0) {
                     --this.saveIndex;
                  }
               } else if (GameData.isDownPressed() && this.saveIndex <= 0) {
                  ++this.saveIndex;
               }

               if (GameData.isOkPressed() || GameData.isActionPressed()) {
                  if (this.saveIndex == 0) {
                     GameData.fadeIn = true;
                     this.game.updateMusic();
                  } else {
                     GameData.fadeIn = false;
                     this.game.disposeMusic();
                  }

                  this.dialogOpen = false;
               }

               if (GameData.isLeftSoftPressed()) {
                  this.dialogOpen = false;
               }
               break;
            case 3:
               if (GameData.isUpPressed()) {
                  this.clearInput = false;
                  if (this.helpScroll > 0) {
                     this.helpScroll -= GameData.font.getHeight();
                  }
               }

               if (GameData.isDownPressed()) {
                  this.clearInput = false;
                  // Scrolling moves one font line at a time. It stops once helpScroll reaches the
                  // text height minus helpArea.viewHeight. For example, 20 lines of 12 px in a 200
                  // px view allow up to 40.
                  int textHeight = this.helpLines.length * GameData.font.getHeight();
                  if (this.helpScroll < textHeight - this.helpArea.viewHeight) {
                     this.helpScroll += GameData.font.getHeight();
                  }
               }

               if (GameData.isLeftSoftPressed()) {
                  this.dialogOpen = false;
               }
               break;
            default:
               break;
            }
            break;
         }

         if (this.holdMode) {
            if (GameData.isLeftPressed()) {
               this.actionMode = 0;
               this.transitionTick = 0;
               this.getScript(6);
            } else if (GameData.isRightPressed()) {
               this.actionMode = 1;
               this.transitionTick = 0;
               this.getScript(0);
            }

            if (GameData.isDownPressed()) {
               this.holdMode = false;
            }
         } else {
            if (GameData.isUpPressed()) {
               if (this.menuCursor > 0) {
                  --this.menuCursor;
               } else {
                  // Pressing up from cursor 0 enters the tab row, the same as in mode 4.
                  this.holdMode = true;
               }
            } else if (GameData.isDownPressed() && this.menuCursor < 4) {
               ++this.menuCursor;
            }

            if (GameData.isOkPressed() || GameData.isActionPressed()) {
               switch(this.menuCursor) {
               case 1:
                  this.saveIndex = 0;
                  this.dialogOpen = true;
                  break;
               case 2:
                  this.saveIndex = 0;
                  this.dialogOpen = true;
                  break;
               case 3:
                  this.loadHelpText();
                  this.dialogOpen = true;
                  break;
               case 4:
                  this.game.battleState.reset();
                  this.game.setGameState(this.game.titleState, true, true, true);
                  break;
               default:
                  break;
               }
            }
         }
         break;
      case 8:
         GameData.cheatOn = false;
         if (this.autoSaveConfirm) {
            if (GameData.isOkPressed() || GameData.isActionPressed()) {
               this.game.effectSet.loadFrom(this.enhanceIndex);
               // After a load, selectedShop 0 goes straight to battle. Any other value opens
               // dialog 11 and then the hero's dialog, in that order, on the dialog state.
               if (GameData.selectedShop == 0) {
                  this.game.setGameState(this.game.battleState, true, true, false);
               } else {
                  this.game.setGameState(this.game.dialogState, true, true, false);
                  this.game.dialogState.open(11);
                  this.game.dialogState.open(this.game.battleState.hero.index);
               }

               this.autoSaveConfirm = false;
            }

            if (GameData.isLeftSoftPressed()) {
               this.autoSaveConfirm = false;
            }
         } else {
            if (GameData.isUpPressed()) {
               // Adding the modulus before subtracting keeps the result non-negative, since Java's
               // % keeps the sign of the left operand. Going up from 0 gives (0 + 2 - 1) % 2 = 1.
               // The same form with 3 wraps the three-row lists.
               this.enhanceIndex = (this.enhanceIndex + 2 - 1) % 2;
            } else if (GameData.isDownPressed()) {
               this.enhanceIndex = (this.enhanceIndex + 1) % 2;
            }

            // Only slots marked valid can be loaded. Slot 0 loads at once, while slot 1 asks for
            // confirmation first when its slotGold is 2.
            if ((GameData.isOkPressed() || GameData.isActionPressed()) && GameData.slotValid[this.enhanceIndex]) {
               if (this.enhanceIndex == 0) {
                  this.game.effectSet.loadFrom(this.enhanceIndex);
                  if (GameData.selectedShop == 0) {
                     this.game.setGameState(this.game.battleState, true, true, false);
                  } else {
                     this.game.setGameState(this.game.dialogState, true, true, false);
                     this.game.dialogState.open(11);
                     this.game.dialogState.open(this.game.battleState.hero.index);
                  }
               } else if (GameData.slotGold[1] == 2) {
                  this.autoSaveConfirm = true;
                  this.wrapTip("\u6b64\u5b58\u6863\u4e3a\u81ea\u52a8\u5b58\u6863\uff0c\u8bfb\u53d6\u540e\u5c06\u8fd4\u56de\u4e16\u754c\u5730\u56fe\uff0c\u662f\u5426\u8bfb\u53d6\uff1f",
                        this.cursorBox.height);
               } else {
                  this.game.effectSet.loadFrom(this.enhanceIndex);
                  if (GameData.selectedShop == 0) {
                     this.game.setGameState(this.game.battleState, true, true, false);
                  } else {
                     this.game.setGameState(this.game.dialogState, true, true, false);
                     this.game.dialogState.open(11);
                     this.game.dialogState.open(this.game.battleState.hero.index);
                  }
               }
            }

            if (GameData.isLeftSoftPressed()) {
               // Left soft returns from the load screen to the main menu mode 7. Mode 9 does the
               // same on action or left soft.
               this.mode = 7;
            }
         }
         break;
      case 9:
         GameData.cheatOn = false;
         if (GameData.isActionPressed() || GameData.isLeftSoftPressed()) {
            this.mode = 7;
         }
         break;
      case 10:
         GameData.cheatOn = false;
         break;
      case 11:
         GameData.cheatOn = false;
         this.updateMap();
         break;
      case 12:
         GameData.cheatOn = false;
         break;
      case 14:
         GameData.cheatOn = false;
         if (!GameData.statusOpen && !GameData.dialogOpen) {
            if (GameData.isUpPressed()) {
               this.chapterIndex = (this.chapterIndex + 3 - 1) % 3;
               // When the selection changes, cursorY is reset to half of tabBox.height.
               this.cursorY = this.tabBox.height / 2;
            } else if (GameData.isDownPressed()) {
               this.chapterIndex = (this.chapterIndex + 1) % 3;
               this.cursorY = this.tabBox.height / 2;
            } else if (GameData.isActionPressed()) {
               switch(this.chapterIndex) {
               case 0:
                  this.getScript(15);
                  break;
               case 1:
                  this.getScript(16);
                  break;
               case 2:
                  this.getScript(17);
                  break;
               default:
                  break;
               }
            } else if (GameData.isLeftSoftPressed()) {
               this.closeMenu();
            } else if (GameData.isLeftPressed()) {
               this.getScript(27);
            } else if (GameData.isRightPressed()) {
               this.getScript(18);
            }
         } else if (GameData.isRightPressed()) {
            this.getScript(18);
         } else if (GameData.hasPendingCommand()) {
            GameLoader.addMessage("\u8bf7\u5411\u53f3\u9009\u62e9", true, false);
         }
         break;
      case 15:
         GameData.cheatOn = false;
         if (GameData.isLeftSoftPressed()) {
            this.getScript(14);
         }
         break;
      case 16:
         GameData.cheatOn = false;
         if (this.compact) {
            if (GameData.isActionPressed()) {
               // The gold level-up is only offered once camera.level has reached levelCap(). Every
               // outcome, including cancel, closes the prompt and recentres the cursor on
               // levelItem.
               if (GameData.camera.level >= PlayerData.levelCap()) {
                  if (PlayerData.gold >= PlayerData.levelUpCost()) {
                     // Gold is taken before levelUp() runs, so the cost charged is the one for the
                     // level being left. Progress is reset to 0 for the next level.
                     PlayerData.gold -= PlayerData.levelUpCost();
                     PlayerData.essenceProgress = 0;
                     PlayerData.levelUp();
                     GameLoader.addMessage("\u5347\u7ea7\u6210\u529f" + PlayerData.levelName(), true, false);
                  } else {
                     GameLoader.addMessage("\u91d1\u94b1\u4e0d\u8db3", true, false);
                  }
               } else {
                  GameLoader.addMessage("\u7b49\u7ea7\u4e0d\u591f", true, false);
               }

               this.compact = false;
               // Every outcome of the level-up prompt, including cancel, closes it and recentres
               // cursorY on levelItem.
               this.cursorY = this.levelItem.height / 2;
            }

            if (GameData.isLeftSoftPressed()) {
               this.compact = false;
               this.cursorY = this.levelItem.height / 2;
            }
         } else {
            if (GameData.isActionPressed()) {
               // Feeding is refused whenever (evolveStage + 1) is a multiple of 3, which is at
               // stages 2, 5, 8 and so on.
               if ((PlayerData.evolveStage + 1) % 3 == 0) {
                  GameLoader.addMessage("\u7b49\u7ea7\u5df2\u6ee1\uff0c\u8bf7\u53bb\u94c1\u5320\u5904\u8fdb\u5316\u6b66\u5668", true, false);
               } else {
                  this.clearInput = false;
                  if (PlayerData.essenceProgress < PlayerData.essenceCap()) {
                     int amount;
                     // The amount added to progress per press depends on the current progress: 0
                     // to 9 adds 1, 10 to 99 adds 10, 100 to 9999 adds 100, and 10000 or more adds
                     // 0.
                     if (PlayerData.essenceProgress < 10) {
                        amount = 1;
                     } else if (PlayerData.essenceProgress < 100) {
                        amount = 10;
                     } else if (PlayerData.essenceProgress < 1000) {
                        amount = 100;
                     } else if (PlayerData.essenceProgress < 10000) {
                        amount = 100;
                     } else {
                        amount = 0;
                     }

                     // The amount is clamped first to what is left below essenceCap() and then to
                     // the essence held, so progress never passes the cap and essence never goes
                     // negative. For example, with progress 95, cap 100 and essence 3, the ladder
                     // gives 10, the cap clamp gives 5 and the essence clamp gives 3, leaving
                     // progress at 98.
                     if (PlayerData.essenceProgress + amount > PlayerData.essenceCap()) {
                        amount = PlayerData.essenceCap() - PlayerData.essenceProgress;
                     }

                     if (PlayerData.essence < amount) {
                        amount = PlayerData.essence;
                     }

                     PlayerData.essence -= amount;
                     PlayerData.essenceProgress = amount + PlayerData.essenceProgress;
                  } else {
                     this.wrapTip("\u7cbe\u5143\u8db3\u591f,\u662f\u5426\u82b1\u8d39" + PlayerData.levelUpCost()
                           + "\u91d1\u94b1\u5347\u7ea7\uff1f", this.promptBox.height);
                     this.compact = true;
                     this.clearInput = true;
                     this.cursorY = this.refineItem.height / 2;
                  }
               }
            }

            // Digit 7 moves essence back out of the level-up progress.
            if (GameData.getDigitValue() == 7) {
               this.clearInput = false;
               if (PlayerData.essenceProgress > 0) {
                  // The withdrawal step follows the same ladder as feeding: 1 below 10, 10 below
                  // 100, 100 below 10000, and 0 at 10000 or more. It is then clamped so progress
                  // never drops below zero. For example, progress 7 returns 1, and progress 10
                  // returns all 10.
                  if (PlayerData.essenceProgress >= 10) {
                     if (PlayerData.essenceProgress < 100) {
                        step = 10;
                     } else if (PlayerData.essenceProgress < 1000) {
                        step = 100;
                     } else if (PlayerData.essenceProgress < 10000) {
                        step = 100;
                     } else {
                        step = 0;
                     }
                  }

                  if (PlayerData.essenceProgress - step < 0) {
                     step = PlayerData.essenceProgress;
                  }

                  PlayerData.essence += step;
                  PlayerData.essenceProgress -= step;
               }
            }

            if (GameData.isLeftSoftPressed()) {
               this.getScript(14);
            }
         }
         break;
      case 17:
         GameData.cheatOn = false;
         if (GameData.isUpPressed()) {
            this.skillCursor = (this.skillCursor + 3 - 1) % 3;
            this.cursorY = this.skillBox.height / 2;
         } else if (GameData.isDownPressed()) {
            this.skillCursor = (this.skillCursor + 1) % 3;
            this.cursorY = this.skillBox.height / 2;
         } else if (GameData.isActionPressed()) {
            // partyIds per skill slot follow this rule: a negative value means not learned, 0 to 3
            // can still be upgraded, and 4 or more is at maximum.
            if (GameData.partyIds[this.skillCursor] >= 0 && GameData.partyIds[this.skillCursor] < 4) {
               // Both essence and gold are checked before either is deducted, so a failed upgrade
               // leaves both unchanged.
               if (PlayerData.essence >= SkillTable.getUnlockCost(this.skillCursor, GameData.partyIds[this.skillCursor])) {
                  if (PlayerData.gold >= SkillTable.getUpgradeCost(this.skillCursor, GameData.partyIds[this.skillCursor])) {
                     PlayerData.essence -= SkillTable.getUnlockCost(this.skillCursor, GameData.partyIds[this.skillCursor]);
                     PlayerData.gold -= SkillTable.getUpgradeCost(this.skillCursor, GameData.partyIds[this.skillCursor]);
                     ++GameData.partyIds[this.skillCursor];
                     GameLoader.addMessage("\u5347\u7ea7\u6210\u529f", true, false);
                  } else {
                     GameLoader.addMessage("\u91d1\u94b1\u4e0d\u8db3", true, false);
                  }
               } else {
                  GameLoader.addMessage("\u7cbe\u5143\u4e0d\u8db3", true, false);
               }
            } else if (GameData.partyIds[this.skillCursor] < 0) {
               GameLoader.addMessage("\u6b64\u6280\u80fd\u5c1a\u672a\u5b66\u4f1a", true, false);
            } else {
               GameLoader.addMessage("\u5df2\u6ee1\u7ea7", true, false);
            }
         } else if (GameData.isLeftSoftPressed()) {
            this.getScript(14);
         }
         break;
      case 18:
         GameData.cheatOn = false;
         if (GameData.dialogOpen) {
            if (GameData.isRightPressed()) {
               this.getScript(22);
               GameLoader.addMessage("\u9009\u62e9\u7cbe\u70bc\u8f6c\u804c", true, false);
            } else if (GameData.hasPendingCommand()) {
               GameLoader.addMessage("\u8bf7\u5411\u53f3\u9009\u62e9", true, false);
            }
         } else if (GameData.statusOpen) {
            if (GameData.isRightPressed()) {
               this.getScript(22);
               GameLoader.addMessage("\u9009\u62e9\u88c5\u5907\u53d8\u8eab", true, false);
            } else if (GameData.hasPendingCommand()) {
               GameLoader.addMessage("\u8bf7\u5411\u53f3\u9009\u62e9", true, false);
            }
         } else if (GameData.isUpPressed()) {
            this.gameMenuCursor = (this.gameMenuCursor + 3 - 1) % 3;
            this.cursorY = this.tabBox.height / 2;
         } else if (GameData.isDownPressed()) {
            this.gameMenuCursor = (this.gameMenuCursor + 1) % 3;
            this.cursorY = this.tabBox.height / 2;
         } else if (GameData.isActionPressed()) {
            switch(this.gameMenuCursor) {
            case 0:
               this.getScript(19);
               break;
            case 1:
               this.getScript(20);
               break;
            case 2:
               this.getScript(21);
               break;
            default:
               break;
            }
         } else if (GameData.isLeftSoftPressed()) {
            this.closeMenu();
         } else if (GameData.isLeftPressed()) {
            this.getScript(14);
         } else if (GameData.isRightPressed()) {
            this.getScript(22);
         }
         break;
      case 19:
         GameData.cheatOn = false;
         this.updateItems();
         break;
      case 20:
         GameData.cheatOn = false;
         this.updateWeaponShop();
         break;
      case 21:
         GameData.cheatOn = false;
         this.updateItemShop();
         break;
      case 22:
         GameData.cheatOn = false;
         if (GameData.dialogOpen) {
            if (GameData.isUpPressed()) {
               this.gearCursor = (this.gearCursor + 3 - 1) % 3;
               this.cursorY = this.tabBox.height / 2;
            } else if (GameData.isDownPressed()) {
               this.gearCursor = (this.gearCursor + 1) % 3;
               this.cursorY = this.tabBox.height / 2;
            } else if (GameData.isActionPressed()) {
               if (this.gearCursor == 2) {
                  this.getScript(25);
                  GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
               } else {
                  GameLoader.addMessage("\u9009\u62e9\u7cbe\u70bc\u8f6c\u804c", true, false);
               }
            } else if (GameData.hasPendingCommand()) {
               GameLoader.addMessage("\u9009\u62e9\u7cbe\u70bc\u8f6c\u804c", true, false);
            }
         } else if (GameData.statusOpen) {
            if (GameData.isActionPressed()) {
               this.getScript(23);
               GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
            } else if (GameData.hasPendingCommand()) {
               GameLoader.addMessage("\u8bf7\u70b9\u51fb\u786e\u5b9a\u56fe\u6807", true, false);
            }
         } else if (GameData.isUpPressed()) {
            this.gearCursor = (this.gearCursor + 3 - 1) % 3;
            this.cursorY = this.tabBox.height / 2;
         } else if (GameData.isDownPressed()) {
            this.gearCursor = (this.gearCursor + 1) % 3;
            this.cursorY = this.tabBox.height / 2;
         } else if (GameData.isActionPressed()) {
            if (isAllZero()) {
               GameLoader.addMessage("\u70bc\u5996\u7089\u6682\u672a\u5f00\u542f", false, false);
            } else {
               switch(this.gearCursor) {
               case 0:
                  this.getScript(23);
                  break;
               case 1:
                  this.getScript(24);
                  break;
               case 2:
                  if (!GameData.godMode) {
                     GameLoader.addMessage("\u8f6c\u804c\u529f\u80fd\u5c1a\u672a\u5f00\u542f", false, false);
                  } else {
                     this.getScript(25);
                  }
                  break;
               default:
                  break;
               }
            }
         } else if (GameData.isLeftSoftPressed()) {
            this.closeMenu();
         } else if (GameData.isLeftPressed()) {
            this.getScript(18);
         } else if (GameData.isRightPressed()) {
            this.getScript(27);
         }
         break;
      case 23:
         GameData.cheatOn = false;
         if (GameData.statusOpen) {
            if (GameData.isActionPressed()) {
               if (this.helpIndex == 1) {
                  if (PlayerData.armed) {
                     ((KeyStateScreen)this.game.battleState.getScreen()).unequip();
                  }

                  // Equipping stores helpIndex + 1, so the equipped index is 1 to 3 and matches
                  // the entries used by jobLevels, spirits and successRates.
                  PlayerData.equippedIndex = this.helpIndex + 1;
                  ((KeyStateScreen)this.game.battleState.getScreen()).frameAt(this.helpIndex + 1);
                  GameLoader.addMessage("\u88c5\u5907\u6210\u529f\uff01", true, false);
                  GameData.statusOpen = false;
               } else {
                  GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
               }
            } else if (GameData.isUpPressed()) {
               if (this.helpIndex > 0) {
                  --this.helpIndex;
               }
            } else if (GameData.isDownPressed()) {
               // helpIndex stays in 0..2 and selects entry helpIndex + 1. Moving down is only
               // allowed when the next entry's jobLevels value is non-zero.
               if (this.helpIndex < 2 && PlayerData.jobLevels[this.helpIndex + 2] != 0) {
                  ++this.helpIndex;
               }
            } else if (GameData.hasPendingCommand()) {
               GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
            }
         } else if (GameData.isUpPressed()) {
            if (this.helpIndex > 0) {
               --this.helpIndex;
            }
         } else if (GameData.isDownPressed()) {
            if (this.helpIndex < 2 && PlayerData.jobLevels[this.helpIndex + 2] != 0) {
               ++this.helpIndex;
            }
         } else if (GameData.isActionPressed()) {
            // Any current equipment is removed before the new frame is applied, so two frames are
            // never equipped at once.
            if (PlayerData.armed) {
               ((KeyStateScreen)this.game.battleState.getScreen()).unequip();
            }

            PlayerData.equippedIndex = this.helpIndex + 1;
            ((KeyStateScreen)this.game.battleState.getScreen()).frameAt(this.helpIndex + 1);
            GameLoader.addMessage("\u88c5\u5907\u6210\u529f,\u6e38\u620f\u4e2d\u70b9\u51fb\u5373\u53ef\u53d8\u8eab", true, false);
         } else if (GameData.isLeftSoftPressed()) {
            this.getScript(22);
         }
         break;
      case 24:
         GameData.cheatOn = false;
         if (this.refining) {
            // Refining advances one step per frame. Step 0 plays animation 0 and then switches to
            // 1, step 1 plays until its end, and step 2 commits.
            switch(this.refineStep) {
            case 0:
               this.anim.restart();
               if (this.anim.isFrameEnd()) {
                  this.refineStep = 1;
                  this.anim.selectAnimation(1);
               }
               break;
            case 1:
               this.anim.restart();
               if (this.anim.isFrameEnd()) {
                  this.refineStep = 2;
                  GameLoader.addMessage("\u70bc\u5236\u6210\u529f\uff0c\u5929\u8d4b\u5df2\u6539\u53d8", true, false);
               }
               break;
            case 2:
               // This step applies the result once: it consumes one stone of the chosen slot, adds
               // its talentBonus, and spends 15 spirit of the selected entry.
               this.refining = false;
               this.dirty = false;
               GameData.inventory.remove(GameData.inventory.celestialStones[this.selectedSlot].item);
               PlayerData.bonuses[this.helpIndex + 1] += GameData.inventory.celestialStones[this.selectedSlot].item.talentBonus;
               PlayerData.spirits[this.helpIndex + 1] -= 15;
               // The effect is shown when the equipped entry's spirit falls below 25 while armed.
               if (PlayerData.armed && PlayerData.spirits[PlayerData.equippedIndex] < 25) {
                  this.game.battleState.getScreen().showEffect(7, 5);
               }
               break;
            default:
               break;
            }
         } else if (this.dirty) {
            if (GameData.isLeftPressed()) {
               if (this.selectedSlot > 0) {
                  --this.selectedSlot;
               }

               this.lastSelection = this.menuItems[3].height / 2;
               this.cursorTip = new Tooltip(GameData.inventory.celestialStones[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
            } else if (GameData.isRightPressed()) {
               if (this.selectedSlot < 2) {
                  ++this.selectedSlot;
               }

               this.lastSelection = this.menuItems[3].height / 2;
               this.cursorTip = new Tooltip(GameData.inventory.celestialStones[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
            } else if (GameData.isActionPressed()) {
               if (GameData.inventory.celestialStones[this.selectedSlot].count > 0) {
                  this.refining = true;
                  this.refineStep = 0;
                  this.anim.selectAnimation(0);
               } else {
                  GameLoader.addMessage("\u6b64\u5929\u8d4b\u77f3\u5df2\u7528\u5b8c,\u8bf7\u9009\u62e9\u5176\u4ed6", true, false);
               }
            } else if (GameData.isLeftSoftPressed()) {
               this.dirty = false;
            }
         } else if (GameData.isUpPressed()) {
            if (this.helpIndex > 0) {
               --this.helpIndex;
            }
         } else if (GameData.isDownPressed()) {
            if (this.helpIndex < 2 && PlayerData.jobLevels[this.helpIndex + 2] != 0) {
               ++this.helpIndex;
            }
         } else if (GameData.isActionPressed()) {
            // Starting a refine requires more than 15 spirit, because step 2 subtracts 15. An
            // entry that passes this check is left with at least 1.
            if (PlayerData.spirits[this.helpIndex + 1] > 15) {
               if (hasStock()) {
                  this.dirty = true;
                  this.selectedSlot = 0;
                  // The tooltip is rebuilt from the newly selected slot every time the selection
                  // moves, so it always names the current stone or talisman.
                  this.lastSelection = this.menuItems[3].height / 2;
                  this.cursorTip = new Tooltip(GameData.inventory.celestialStones[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else {
                  GameLoader.addMessage("\u5929\u8d4b\u77f3\u5df2\u7528\u5b8c,\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70", true, false);
               }
            } else {
               GameLoader.addMessage("\u8089\u4f53\u865a\u5f31\uff0c\u8bf7\u4f7f\u7528\u5ef6\u5bff\u4e39", true, false);
            }
         } else if (GameData.isLeftSoftPressed()) {
            this.getScript(22);
         }
         break;
      case 25:
         GameData.cheatOn = false;
         if (GameData.dialogOpen) {
            if (this.rebirthing) {
               switch(this.rebirthStep) {
               case 0:
                  this.anim.restart();
                  if (this.anim.isFrameEnd()) {
                     this.anim.hold();
                     this.rebirthStep = 1;
                     this.talismanIndex = -1;
                     this.talismanBonus = 0;
                     this.talismanPrompt = true;
                     this.wrapTip("\u7cbe\u70bc\u8fc7\u7a0b\u8f83\u957f\uff0c\u5ba0\u7269\u4f1a\u5fcd\u53d7\u4e0d\u4e86\u9003\u8dd1\uff0c\u662f\u5426\u4f7f\u7528\u795e\u7b26?",
                           this.promptBox.height);
                  }
                  break;
               case 1:
                  if (this.anim.isFrameEnd()) {
                     this.anim.hold();
                  }

                  if (GameData.isActionPressed()) {
                     this.rebirthStep = 2;
                     this.talismanPrompt = false;
                     this.choosingTalisman = true;
                     this.selectedSlot = 0;
                     this.lastSelection = this.menuItems[3].height / 2;
                     this.cursorTip = new Tooltip(GameData.inventory.talismans[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
                     GameLoader.addMessage("\u795e\u7b26\u80fd\u6709\u6548\u7684\u5c01\u5370\u4f4f\u5ba0\u7269\uff0c\u4f7f\u5f97\u63d0\u9ad8\u70bc\u5236\u6210\u529f\u7387",
                           true, false);
                  } else if (GameData.hasPendingCommand()) {
                     GameLoader.addMessage("\u70b9\u51fb\u786e\u8ba4\u56fe\u6807\u786e\u5b9a", true, false);
                  }
                  break;
               case 2:
                  if (this.anim.isFrameEnd()) {
                     this.anim.hold();
                  }

                  if (GameData.isLeftPressed()) {
                     if (this.selectedSlot > 0) {
                        --this.selectedSlot;
                     }

                     this.lastSelection = this.menuItems[3].height / 2;
                     this.cursorTip = new Tooltip(GameData.inventory.talismans[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
                  } else if (GameData.isRightPressed()) {
                     if (this.selectedSlot < 2) {
                        ++this.selectedSlot;
                     }

                     this.lastSelection = this.menuItems[3].height / 2;
                     this.cursorTip = new Tooltip(GameData.inventory.talismans[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
                  } else if (GameData.isActionPressed()) {
                     if (this.selectedSlot == 2) {
                        this.choosingTalisman = false;
                        GameData.inventory.remove(GameData.inventory.talismans[this.selectedSlot].item);
                        this.rebirthStep = 3;
                        this.talismanIndex = this.selectedSlot;
                        this.talismanBonus = GameData.inventory.talismans[this.selectedSlot].item.successBonus;
                     } else {
                        GameLoader.addMessage("\u8bf7\u9009\u62e9\u8f89\u9f99\u795e\u7b26", true, false);
                     }
                  } else if (GameData.hasPendingCommand()) {
                     GameLoader.addMessage("\u8bf7\u9009\u62e9\u8f89\u9f99\u795e\u7b26", true, false);
                  }
                  break;
               case 3:
                  // The animation index is (talismanIndex + 1) * 3 + 2. With no talisman (index
                  // -1) this gives 2, slot 0 gives 5 and slot 2 gives 11. The success (+3) and
                  // failure (+4) animations follow the same pattern.
                  this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 2);
                  this.rebirthStep = 4;
                  break;
               case 4:
                  this.anim.restart();
                  if (this.anim.isFrameEnd()) {
                     this.rebirthStep = 5;
                  }
                  break;
               case 5: {
                  // This roll only runs in the dialogOpen path. Here only helpIndex 1 can start,
                  // the cost is paid on the first press with no confirmation, and only talisman
                  // slot 2 is accepted.
                  int chance = PlayerData.successRates[this.helpIndex + 1] + this.talismanBonus;
                  if (Util.random(100) < chance + 200) {
                     this.rebirthStep = 6;
                     this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 3);
                  } else {
                     this.rebirthStep = 8;
                     this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 4);
                  }
                  break;
               }
               case 6:
                  this.anim.restart();
                  if (this.anim.isFrameEnd()) {
                     this.rebirthStep = 7;
                     this.anim.selectAnimation(14);
                  }
                  break;
               case 7:
                  this.anim.restart();
                  if (this.anim.isFrameEnd()) {
                     GameLoader.addMessage("\u8f6c\u804c\u6210\u529f", true, false);
                     ++PlayerData.jobLevels[this.helpIndex + 1];
                     this.rebirthing = false;
                     GameData.dialogOpen = false;
                     GameLoader.addMessage("\u8f6c\u804c\u540e\u53d8\u8eab\u66f4\u5bb9\u6613\u51fb\u6655\u654c\u4eba", true, false);
                  }
                  break;
               case 8:
                  this.anim.restart();
                  if (this.anim.isFrameEnd()) {
                     GameLoader.addMessage("\u8f6c\u804c\u5931\u8d25", true, false);
                     this.rebirthing = false;
                  }
                  break;
               default:
                  break;
               }
            } else if (GameData.isActionPressed()) {
               if (this.helpIndex == 1) {
                  if (PlayerData.gold >= PlayerData.rebirthCosts[PlayerData.jobLevels[this.helpIndex + 1] - 1]) {
                     PlayerData.gold -= PlayerData.rebirthCosts[PlayerData.jobLevels[this.helpIndex + 1] - 1];
                     this.rebirthing = true;
                     this.rebirthStep = 0;
                     this.anim.selectAnimation(0);
                     GameLoader.addMessage("\u8f6c\u804c\u9700\u8981\u4e00\u5b9a\u6570\u91cf\u7684\u91d1\u94b1", true, false);
                  } else {
                     GameLoader.addMessage("\u83b7\u5f97\u8db3\u591f\u91d1\u94b1\u624d\u80fd\u8f6c\u804c", true, false);
                  }
               } else {
                  GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
               }
            } else if (GameData.isUpPressed()) {
               if (this.helpIndex > 0) {
                  --this.helpIndex;
               }
            } else if (GameData.isDownPressed()) {
               if (this.helpIndex < 2 && PlayerData.jobLevels[this.helpIndex + 2] != 0) {
                  ++this.helpIndex;
               }
            } else if (GameData.hasPendingCommand()) {
               GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
            }
            break;
         }

         if (this.rebirthing) {
            switch(this.rebirthStep) {
            case 0:
               this.anim.restart();
               if (this.anim.isFrameEnd()) {
                  this.anim.hold();
                  this.rebirthStep = 1;
                  this.talismanIndex = -1;
                  this.talismanBonus = 0;
                  this.talismanPrompt = true;
                  this.wrapTip("\u7cbe\u70bc\u8fc7\u7a0b\u8f83\u957f\uff0c\u5ba0\u7269\u4f1a\u5fcd\u53d7\u4e0d\u4e86\u9003\u8dd1\uff0c\u662f\u5426\u4f7f\u7528\u795e\u7b26?",
                        this.promptBox.height);
               }
               break;
            case 1:
               if (this.anim.isFrameEnd()) {
                  this.anim.hold();
               }

               if (GameData.isActionPressed()) {
                  this.rebirthStep = 2;
                  this.talismanPrompt = false;
                  this.choosingTalisman = true;
                  this.selectedSlot = 0;
                  this.lastSelection = this.menuItems[3].height / 2;
                  this.cursorTip = new Tooltip(GameData.inventory.talismans[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else if (GameData.isLeftSoftPressed()) {
                  this.talismanPrompt = false;
                  this.rebirthStep = 3;
               }
               break;
            case 2:
               if (this.anim.isFrameEnd()) {
                  this.anim.hold();
               }

               if (GameData.isLeftPressed()) {
                  if (this.selectedSlot > 0) {
                     --this.selectedSlot;
                  }

                  this.lastSelection = this.menuItems[3].height / 2;
                  this.cursorTip = new Tooltip(GameData.inventory.talismans[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else if (GameData.isRightPressed()) {
                  if (this.selectedSlot < 2) {
                     ++this.selectedSlot;
                  }

                  this.lastSelection = this.menuItems[3].height / 2;
                  this.cursorTip = new Tooltip(GameData.inventory.talismans[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else if (GameData.isActionPressed()) {
                  // A talisman is only consumed when its count is above zero. Its successBonus is
                  // read from the same slot after removal.
                  if (GameData.inventory.talismans[this.selectedSlot].count > 0) {
                     this.choosingTalisman = false;
                     GameData.inventory.remove(GameData.inventory.talismans[this.selectedSlot].item);
                     this.rebirthStep = 3;
                     this.talismanIndex = this.selectedSlot;
                     this.talismanBonus = GameData.inventory.talismans[this.selectedSlot].item.successBonus;
                  } else {
                     GameLoader.addMessage("\u6b64\u795e\u7b26\u5df2\u7528\u5b8c,\u8bf7\u9009\u62e9\u5176\u4ed6", true, false);
                  }
               } else if (GameData.isLeftSoftPressed()) {
                  this.choosingTalisman = false;
                  this.rebirthStep = 3;
               }
               break;
            case 3:
               // talismanIndex stays -1 when the prompt or the slot choice was skipped with left
               // soft, so the no-talisman animations 2, 3 and 4 are used.
               this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 2);
               this.rebirthStep = 4;
               break;
            case 4:
               this.anim.restart();
               if (this.anim.isFrameEnd()) {
                  this.rebirthStep = 5;
               }
               break;
            case 5: {
               // The roll succeeds when Util.random(100) is below the entry's success rate plus
               // the talisman bonus. With no talisman, talismanBonus stays 0.
               int chance = PlayerData.successRates[this.helpIndex + 1] + this.talismanBonus;
               if (Util.random(100) < chance) {
                  this.rebirthStep = 6;
                  this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 3);
               } else {
                  this.rebirthStep = 8;
                  this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 4);
               }
               break;
            }
            case 6:
               this.anim.restart();
               if (this.anim.isFrameEnd()) {
                  this.rebirthStep = 7;
                  this.anim.selectAnimation(14);
               }
               break;
            case 7:
               this.anim.restart();
               if (this.anim.isFrameEnd()) {
                  GameLoader.addMessage("\u8f6c\u804c\u6210\u529f", true, false);
                  // The level increment only happens after the success animation ends. The battle
                  // screen frame is refreshed only when this entry is the equipped one.
                  ++PlayerData.jobLevels[this.helpIndex + 1];
                  if (PlayerData.equippedIndex == this.helpIndex + 1) {
                     ((KeyStateScreen)this.game.battleState.getScreen()).frameAt(this.helpIndex + 1);
                  }

                  this.rebirthing = false;
               }
               break;
            case 8:
               this.anim.restart();
               if (this.anim.isFrameEnd()) {
                  GameLoader.addMessage("\u8f6c\u804c\u5931\u8d25", true, false);
                  this.rebirthing = false;
               }
               break;
            default:
               break;
            }
         } else if (this.confirmRebirthCost) {
            if (GameData.isActionPressed()) {
               // The cost is taken here, before the animation and roll, so a failed attempt keeps
               // the gold spent.
               PlayerData.gold -= PlayerData.rebirthCosts[PlayerData.jobLevels[this.helpIndex + 1] - 1];
               this.rebirthing = true;
               this.rebirthStep = 0;
               this.anim.selectAnimation(0);
               this.confirmRebirthCost = false;
            }

            if (GameData.isLeftSoftPressed()) {
               this.confirmRebirthCost = false;
            }
         } else if (GameData.isUpPressed()) {
            if (this.helpIndex > 0) {
               --this.helpIndex;
            }
         } else if (GameData.isDownPressed()) {
            if (this.helpIndex < 2 && PlayerData.jobLevels[this.helpIndex + 2] != 0) {
               ++this.helpIndex;
            }
         } else if (GameData.isActionPressed()) {
            // jobLevels for the selected entry must be between 1 and 3. rebirthCosts is indexed by
            // level - 1, so levels 1 to 3 read entries 0 to 2, and level 4 is the maximum.
            if (PlayerData.jobLevels[this.helpIndex + 1] < 4) {
               if (PlayerData.gold >= PlayerData.rebirthCosts[PlayerData.jobLevels[this.helpIndex + 1] - 1]) {
                  this.confirmRebirthCost = true;
                  this.wrapTip("\u662f\u5426\u82b1\u8d39" + PlayerData.rebirthCosts[PlayerData.jobLevels[this.helpIndex + 1] - 1]
                        + "\u94b1\u8fdb\u884c\u8f6c\u804c\uff1f(\u7b26\u5492\u53ef\u4ee5\u589e\u52a0\u70bc\u5236\u6210\u529f\u7387)",
                        this.promptBox.height);
               } else {
                  GameLoader.addMessage("\u83b7\u5f97\u8db3\u591f\u91d1\u94b1\u624d\u80fd\u8f6c\u804c", true, false);
               }
            } else {
               GameLoader.addMessage("\u5df2\u662f\u6700\u9ad8\u7ea7", true, false);
            }
         } else if (GameData.isLeftSoftPressed()) {
            this.getScript(22);
         }
         break;
      case 26:
         GameData.cheatOn = false;
         this.handleEvolve();
         break;
      case 27:
         GameData.cheatOn = false;
         if (this.confirmLoad) {
            if (GameData.isActionPressed()) {
               // Each action press in this prompt flips fadeIn and starts or stops the music to
               // match. The prompt stays open until left soft is pressed.
               if (!GameData.fadeIn) {
                  musicOn = true;
               }

               GameData.fadeIn = musicOn;
               if (musicOn) {
                  this.game.updateMusic();
               } else {
                  this.game.disposeMusic();
               }
            } else if (GameData.isLeftSoftPressed()) {
               this.confirmLoad = false;
            }
         } else if (this.confirmReturn) {
            if (GameData.isActionPressed()) {
               // Input is cleared before the battle state is reset and the title is shown, so the
               // confirming press does not carry over.
               GameData.resetInput();
               this.game.battleState.reset();
               this.game.titleState.refresh();
               this.game.setGameState(this.game.titleState, true, true, false);
            } else if (GameData.isLeftSoftPressed()) {
               this.confirmReturn = false;
            }
         } else if (GameData.isUpPressed()) {
            this.detailIndex = (this.detailIndex + 3 - 1) % 3;
            this.cursorY = this.tabBox.height / 2;
         } else if (GameData.isDownPressed()) {
            this.detailIndex = (this.detailIndex + 1) % 3;
            this.cursorY = this.tabBox.height / 2;
         } else if (GameData.isActionPressed()) {
            switch(this.detailIndex) {
            case 0:
               // Saving is only allowed when MapState.level is at least 19. It writes slot 0 and
               // then calls Game.saveProgress().
               if (MapState.level >= 19) {
                  this.game.effectSet.saveTo(0);
                  Game.saveProgress();
                  GameLoader.addMessage("\u6e38\u620f\u5df2\u4fdd\u5b58", true, false);
               } else {
                  GameLoader.addMessage("\u8fdb\u6218\u6597\u65f6\u4e0d\u80fd\u4fdd\u5b58", false, false);
               }
               break;
            case 1:
               this.confirmLoad = true;
               break;
            case 2:
               this.confirmReturn = true;
               this.wrapTip("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", this.promptBox.height);
               break;
            default:
               break;
            }
         } else if (GameData.isLeftSoftPressed()) {
            this.closeMenu();
         } else if (GameData.isLeftPressed()) {
            this.getScript(22);
         } else if (GameData.isRightPressed()) {
            this.getScript(14);
         }
         break;
      case 28:
         GameData.cheatOn = false;
         this.handleInput();
         break;
      default:
         break;
      }

      if (this.clearInput) {
         GameData.resetInput();
      }

   }

   @Override
   public final void noop() {
   }
}
