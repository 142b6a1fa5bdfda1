package app.battle.effect;

import app.Game;
import app.GameCore;
import app.Screen;
import app.anim.AnimPlayer;
import app.anim.Rect2;
import app.gfx.TextRenderer;
import game.script.GameLoader;
import game.data.Colors;
import javax.microedition.lcdui.Graphics;

public final class GameMenu implements Screen
{

	public Game   game;
	AnimPlayer    panelSprites;
	int           animTick2      = 0;
	boolean       equipOpen2     = false;
	boolean       inSubMenuB     = false;
	boolean       armorOpen      = false;
	boolean       confirmReturn  = false;
	boolean       confirmLoad    = false;
	boolean       closing        = false;
	boolean       confirmRebirthCost = false;
	boolean       pendingClose   = false;
	boolean       confirming2    = false;
	/**
	 * Shop category cursor, 0..2
	 */
	int           itemIndex      = 0;
	int           equipIndex     = 0;
	int           slotBIndex     = 0;
	int           armorIndex     = 0;
	int           gearCursor     = 0;
	int[]         jobSprites     = { 112, 118, 124 };
	WrappedText   activePanel;
	int           scrollOffset   = 0;
	int           itemIndex2     = 0;
	int           quantity;
	public int    mode;
	public boolean bulkBuy;
	int           subState;

	// Equip panel UI regions
	Rect2         ui10Frame7;
	Rect2         ui10Frame5;
	Rect2         ui10Frame3;
	Rect2         ui10Frame4;
	Rect2         levelArea;
	Rect2         ui10Frame1;
	Rect2         ui10Frame2;
	Rect2         ui10Frame0;
	Rect2[]       ui10Frames8to10;

	// Evolve panel UI regions
	Rect2 evolveTitleArea;
	Rect2 hintArea;

	AnimPlayer    anim;
	int           cursorY        = 0;
	int           lastSelection   = 0;

	// Quantity dialog UI regions
	Rect2         buyLabelRect;
	Rect2         buyCountRect;
	Rect2         buyLabelRect2;
	Rect2         buyPriceRect;

	// Shop/Furnace/Smith panel UI regions
	Rect2         equipTitleArea;
	Rect2         furnaceHintArea;
	Rect2         scrollClipRectB;
	Rect2[]       furnaceSlotAreas;
	Rect2         furnaceScrollArea;
	Rect2         furnaceScrollArea2;
	Rect2         furnaceCountArea;
	Rect2         smithHintArea;
	Rect2[]       smithSlotAreas;
	Rect2         smithScrollArea2;
	Rect2         smithCountArea;
	boolean       toggled;
	int           originX        = GameCore.viewWidth / 2;
	int           originY        = GameCore.screenHeight / 2;


	private void handleInput()
	{
		if( equipOpen2 )
		{
			// quantity dialog
			if( confirming2 )
			{
				if( GameCore.isUpPressed() )
				{
					// Caps quantity so the stack cannot pass 99 after buying. For example, a count
					// of 95 allows at most 4. With a full stack, quantity stays at 1 and the
					// purchase is refused below.
					if( quantity < 99 - GameCore.inventory.generalItems[equipIndex].count )
						quantity++;
				}
				else if( GameCore.isDownPressed() && quantity > 1 )
					quantity--;

				// A full stack is refused before money is checked. The cost is quantity times
				// getPrice(bulkBuy), so 3 at 20 each costs 60. Items are added one at a time and
				// the money is taken once. When money is short, the dialog stays open so the
				// player can lower the quantity.
				if( GameCore.isActionPressed() )
					if( GameCore.inventory.generalItems[equipIndex].count == 99 )
					{
						GameLoader.addMessage("物品数目已达上限，无法购买", false, false);
						confirming2 = false;
					}
					else if( PlayerData.money >= quantity * GameCore.inventory.generalItems[equipIndex].item.getPrice(bulkBuy) )
					{
						for( int k = 0; k < quantity; k++ )
							GameCore.inventory.addItem(GameCore.inventory.generalItems[equipIndex].item);

						PlayerData.money -= quantity * GameCore.inventory.generalItems[equipIndex].item.getPrice(bulkBuy);
						GameLoader.addMessage("购买成功", false, false);
						confirming2 = false;
					}
					else
						GameLoader.addMessage("金钱不足", false, false);

				// Left soft closes the dialog even in the same frame as an action press, so
				// nothing is bought after cancelling.
				if( GameCore.isLeftSoftPressed() )
					confirming2 = false;
			}
			else
			{
				// grid of five slots per row
				if( GameCore.isLeftPressed() )
				{
					// Adding 7 before subtracting keeps the modulo from going negative, so slot 0
					// wraps to slot 6.
					equipIndex = ( equipIndex + 7 - 1 ) % 7;
					// Every cursor move rebuilds the description wrapped to the scroll area width.
					// The scroll restarts at half the area's height, and open dialogs are cleared.
					activePanel = new WrappedText(GameCore.inventory.generalItems[equipIndex].item.getDescription(bulkBuy), furnaceScrollArea.width, -1);
					scrollOffset = furnaceScrollArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isRightPressed() )
				{
					equipIndex = ( equipIndex + 1 ) % 7;
					activePanel = new WrappedText(GameCore.inventory.generalItems[equipIndex].item.getDescription(bulkBuy), furnaceScrollArea.width, -1);
					scrollOffset = furnaceScrollArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isUpPressed() )
				{
					// Up moves back a row of five and is only taken from slots 5 and 6, so the
					// result stays at 0 or above.
					if( equipIndex > 4 )
					{
						equipIndex -= 5;
						activePanel = new WrappedText(GameCore.inventory.generalItems[equipIndex].item.getDescription(bulkBuy), furnaceScrollArea.width, -1);
						scrollOffset = furnaceScrollArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isDownPressed() )
				{
					// Down is only taken from slots 0 and 1, so the target (5 or 6) stays inside
					// the seven entries.
					if( equipIndex < 2 )
					{
						equipIndex += 5;
						activePanel = new WrappedText(GameCore.inventory.generalItems[equipIndex].item.getDescription(bulkBuy), furnaceScrollArea.width, -1);
						scrollOffset = furnaceScrollArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isActionPressed() )
				{
					// Opens the quantity dialog, always starting at 1.
					Game.clearDialogs();
					confirming2 = true;
					quantity = 1;
				}

				// Left soft only backs out to the category list; the cursor and description are
				// kept.
				if( GameCore.isLeftSoftPressed() )
					equipOpen2 = false;
			}
		}
		else if( inSubMenuB )
		{
			if( confirming2 )
			{
				if( GameCore.isUpPressed() )
				{
					if( quantity < 99 - GameCore.inventory.furnaceMaterials[slotBIndex].count )
						quantity++;
				}
				else if( GameCore.isDownPressed() && quantity > 1 )
					quantity--;

				if( GameCore.isActionPressed() )
					if( GameCore.inventory.furnaceMaterials[slotBIndex].count == 99 )
					{
						GameLoader.addMessage("物品数目已达上限，无法购买", false, false);
						confirming2 = false;
					}
					else if( PlayerData.money >= quantity * GameCore.inventory.furnaceMaterials[slotBIndex].item.getPrice(bulkBuy) )
					{
						for( int k = 0; k < quantity; k++ )
							GameCore.inventory.addItem(GameCore.inventory.furnaceMaterials[slotBIndex].item);

						PlayerData.money -= quantity * GameCore.inventory.furnaceMaterials[slotBIndex].item.getPrice(bulkBuy);
						GameLoader.addMessage("购买成功", false, false);
						confirming2 = false;
					}
					else
						GameLoader.addMessage("金钱不足", false, false);

				if( GameCore.isLeftSoftPressed() )
					confirming2 = false;
			}
			else
			{
				if( GameCore.isLeftPressed() )
				{
					// Six entries wrap the same way, so slot 0 goes to slot 5.
					slotBIndex = ( slotBIndex + 6 - 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.furnaceMaterials[slotBIndex].item.getDescription(bulkBuy), furnaceScrollArea2.width, -1);
					scrollOffset = furnaceScrollArea2.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isRightPressed() )
				{
					slotBIndex = ( slotBIndex + 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.furnaceMaterials[slotBIndex].item.getDescription(bulkBuy), furnaceScrollArea2.width, -1);
					scrollOffset = furnaceScrollArea2.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isUpPressed() )
				{
					if( slotBIndex > 4 )
					{
						slotBIndex -= 5;
						activePanel = new WrappedText(GameCore.inventory.furnaceMaterials[slotBIndex].item.getDescription(bulkBuy), furnaceScrollArea2.width, -1);
						scrollOffset = furnaceScrollArea2.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isDownPressed() )
				{
					// Only slot 0 moves down, to slot 5, the last of the six entries.
					if( slotBIndex > 0 )
					{
					}
					else
					{
						slotBIndex += 5;
						activePanel = new WrappedText(GameCore.inventory.furnaceMaterials[slotBIndex].item.getDescription(bulkBuy), furnaceScrollArea2.width, -1);
						scrollOffset = furnaceScrollArea2.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isActionPressed() )
				{
					Game.clearDialogs();
					confirming2 = true;
					quantity = 1;
				}

				if( GameCore.isLeftSoftPressed() )
					inSubMenuB = false;
			}
		}
		else if( armorOpen )
		{
			if( confirming2 )
			{
				if( GameCore.isUpPressed() )
				{
					if( quantity < 99 - GameCore.inventory.smithMaterials[armorIndex].count )
						quantity++;
				}
				else if( GameCore.isDownPressed() && quantity > 1 )
					quantity--;

				if( GameCore.isActionPressed() )
					if( GameCore.inventory.smithMaterials[armorIndex].count == 99 )
					{
						GameLoader.addMessage("物品数目已达上限，无法购买", false, false);
						confirming2 = false;
					}
					else if( PlayerData.money >= quantity * GameCore.inventory.smithMaterials[armorIndex].item.getPrice(bulkBuy) )
					{
						for( int k = 0; k < quantity; k++ )
							GameCore.inventory.addItem(GameCore.inventory.smithMaterials[armorIndex].item);

						PlayerData.money -= quantity * GameCore.inventory.smithMaterials[armorIndex].item.getPrice(bulkBuy);
						GameLoader.addMessage("购买成功", false, false);
						confirming2 = false;
					}
					else
						GameLoader.addMessage("金钱不足", false, false);

				if( GameCore.isLeftSoftPressed() )
					confirming2 = false;
			}
			else
			{
				if( GameCore.isLeftPressed() )
				{
					armorIndex = ( armorIndex + 6 - 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.smithMaterials[armorIndex].item.getDescription(bulkBuy), furnaceScrollArea2.width, -1);
					scrollOffset = furnaceScrollArea2.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isRightPressed() )
				{
					armorIndex = ( armorIndex + 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.smithMaterials[armorIndex].item.getDescription(bulkBuy), furnaceScrollArea2.width, -1);
					scrollOffset = furnaceScrollArea2.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isUpPressed() )
				{
					if( armorIndex > 4 )
					{
						armorIndex -= 5;
						activePanel = new WrappedText(GameCore.inventory.smithMaterials[armorIndex].item.getDescription(bulkBuy), furnaceScrollArea2.width, -1);
						scrollOffset = furnaceScrollArea2.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isDownPressed() )
				{
					if( armorIndex > 0 )
					{
					}
					else
					{
						armorIndex += 5;
						activePanel = new WrappedText(GameCore.inventory.smithMaterials[armorIndex].item.getDescription(bulkBuy), furnaceScrollArea2.width, -1);
						scrollOffset = furnaceScrollArea2.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isActionPressed() )
				{
					Game.clearDialogs();
					confirming2 = true;
					quantity = 1;
				}

				if( GameCore.isLeftSoftPressed() )
					armorOpen = false;
			}
		}
		else
		{
			if( GameCore.isUpPressed() )
				itemIndex = ( itemIndex + 3 - 1 ) % 3;
			else if( GameCore.isDownPressed() )
				itemIndex = ( itemIndex + 1 ) % 3;
			else if( GameCore.isActionPressed() )
				switch( itemIndex )
				{
					// Each category resets its cursor to 0, builds that entry's description and
					// sets the quantity to 1 before its sub-panel opens.
					case 0:
						equipIndex = 0;
						activePanel = new WrappedText(GameCore.inventory.generalItems[equipIndex].item.getDescription(bulkBuy), equipTitleArea.width, -1);
						equipOpen2 = true;
						quantity = 1;
						break;

					case 1:
						slotBIndex = 0;
						activePanel = new WrappedText(GameCore.inventory.furnaceMaterials[slotBIndex].item.getDescription(bulkBuy), scrollClipRectB.width, -1);
						inSubMenuB = true;
						quantity = 1;
						break;

					case 2:
						armorIndex = 0;
						activePanel = new WrappedText(GameCore.inventory.smithMaterials[armorIndex].item.getDescription(bulkBuy), scrollClipRectB.width, -1);
						armorOpen = true;
						quantity = 1;
						break;
				}

			// Left soft at the category level leaves the menu.
			if( GameCore.isLeftSoftPressed() )
				returnToGame();
		}
	}


	private void paintUpgradeItems(Graphics graphics)
	{
		panelSprites.getFrame(10).draw(graphics, originX, originY);
		panelSprites.getFrame(24).draw(graphics, originX + ui10Frames8to10[gearCursor].x, originY + ui10Frames8to10[gearCursor].y);
		panelSprites.getFrame(32).draw(graphics, originX, originY);

		// overlay on slots whose level is still 0
		for( int k = 0; k < 3; k++ )
			if( PlayerData.formLevels[k + 1] == 0 )
				panelSprites.getFrame(42).draw(graphics, originX + ui10Frames8to10[k].x, originY + ui10Frames8to10[k].y);

		panelSprites.bundle.sprites[jobSprites[gearCursor]].drawTransformed(graphics, originX + ui10Frame7.x, originY + ui10Frame7.y, (byte)0);

		// activeForm counts from 1 and gearCursor from 0, so form 1 is marked when the cursor is
		// on slot 0.
		if( gearCursor == PlayerData.activeForm - 1 )
			panelSprites.getFrame(40).draw(graphics, originX + ui10Frame5.x, originY + ui10Frame5.y);

		graphics.setColor(Colors.colorValues[0]);
		graphics.drawString(labels[gearCursor][0], originX + ui10Frame3.x + ( ui10Frame3.width - GameCore.smallFont.stringWidth(labels[gearCursor][0]) ) / 2, originY + ui10Frame3.y, 0);
		graphics.drawString(labels[gearCursor][1] + formatVersion(gearCursor), originX + ui10Frame4.x + ( ui10Frame4.width - GameCore.smallFont.stringWidth(labels[gearCursor][2]) ) / 2, originY + ui10Frame4.y + 2, 0);
		graphics.drawString(labels[gearCursor][2], originX + ui10Frame4.x + ( ui10Frame4.width - GameCore.smallFont.stringWidth(labels[gearCursor][2]) ) / 2, originY + ui10Frame4.y + GameCore.smallFontHeight + 2, 0);

		// The threshold comes from levelExp at the form's level minus one, so level 2 reads
		// levelExp[1]. At level 4, the text becomes "0" instead of a ratio.
		String sss = PlayerData.formExp[gearCursor + 1] + "/" + PlayerData.levelExp[PlayerData.formLevels[gearCursor + 1] - 1];

		if( PlayerData.formLevels[gearCursor + 1] == 4 )
			sss = "0";

		TextRenderer.drawSymbolText(graphics, sss, originX + levelArea.x + levelArea.width / 2, originY + levelArea.y + levelArea.height / 2, 1, 2, 2);

		String ms = "点击确定图标装备";
		graphics.drawString(ms, originX + ui10Frame1.x + ( ui10Frame1.width - GameCore.smallFont.stringWidth(ms) ) / 2, originY + ui10Frame1.y, 0);
		// Marquee text moves 2 pixels left per paint. Once it is fully past the left edge, it
		// restarts at the area's right edge.
		drawClippedText(graphics, setCurrentIndex(gearCursor), ui10Frame2, cursorY);
		cursorY -= 2;

		if( cursorY < -GameCore.smallFont.stringWidth(setCurrentIndex(gearCursor)) )
			cursorY = ui10Frame2.width;

		TextRenderer.drawSymbolText(graphics, String.valueOf(PlayerData.money), originX + ui10Frame0.x + ui10Frame0.width / 2, originY + ui10Frame0.y + ui10Frame0.height / 2, 1, 2, 0);
	}


	/**
	 * Evolving takes two action presses. The first checks the level and the weapon grade and opens
	 * the cost confirmation. The second checks the costs and evolves.
	 */
	private void handleEvolve()
	{
		InventoryEntry item;

		if( confirmRebirthCost )
		{
			if( GameCore.isActionPressed() )
			{
				// The checks run in order: essence, then money, then material. The first failure
				// only shows its message, and nothing is taken until every check passes.
				if( PlayerData.essence >= GameCore.camera.evolveEssenceCost() )
				{
					if( PlayerData.money >= GameCore.camera.evolveMoneyCost() )
					{
						// no material needed
						if( GameCore.camera.evolveMaterial().equals("\u65e0") )
						{
							PlayerData.essence -= GameCore.camera.evolveEssenceCost();
							PlayerData.money -= GameCore.camera.evolveMoneyCost();
							PlayerData.evolveWeapon();
							GameLoader.addMessage("进化成功" + PlayerData.weaponName(), true, false);
							game.battleState.getPlayer().refreshStats();

							// Reaching grade 3 or 6 shows a skill message and sets partyIds slot 1
							// or slot 2 to 0.
							if( PlayerData.weaponGrade == 3 )
							{
								GameLoader.addMessage("点击横扫图标释放技能横扫千军", true, false);
								GameCore.partyIds[1] = 0;
							}
							else if( PlayerData.weaponGrade == 6 )
							{
								GameLoader.addMessage("点击必杀图标释放技能灭天无双", true, false);
								GameCore.partyIds[2] = 0;
							}

							// The confirmation closes, and the weapon info is rewrapped so the
							// panel shows the evolved weapon.
							confirmRebirthCost = false;
							wrapTip(PlayerData.weaponInfo(), evolveTitleArea.width);
						}
						else
						{
							// The held stack must have at least the required count. Units are
							// removed one at a time before essence and money are deducted.
							item = findCurrentItem();

							if( item.count >= GameCore.camera.evolveMaterialCount() )
							{
								for( int k = 0; k < GameCore.camera.evolveMaterialCount(); k++ )
									GameCore.inventory.removeItem(item.item);

								PlayerData.essence -= GameCore.camera.evolveEssenceCost();
								PlayerData.money -= GameCore.camera.evolveMoneyCost();
								PlayerData.evolveWeapon();
								GameLoader.addMessage("进化成功" + PlayerData.weaponName(), true, false);
								game.battleState.getPlayer().refreshStats();

								if( PlayerData.weaponGrade == 3 )
								{
									GameLoader.addMessage("获得技能:横扫千军,点击横扫图标释放", true, false);
									GameCore.partyIds[1] = 0;
								}
								else if( PlayerData.weaponGrade == 6 )
								{
									GameLoader.addMessage("获得技能:灭天无双,点击必杀图标释放", true, false);
									GameCore.partyIds[2] = 0;
								}

								confirmRebirthCost = false;
								wrapTip(PlayerData.weaponInfo(), evolveTitleArea.width);
							}
							else
								GameLoader.addMessage("材料不足，无法进化", true, false);
						}
					}
					else
						GameLoader.addMessage("金钱不足，无法进化", true, false);
				}
				else
					GameLoader.addMessage("精元不足，无法进化", true, false);
			}
			else if( GameCore.isLeftSoftPressed() )
				confirmRebirthCost = false;
		}
		else
		{
			if( GameCore.isActionPressed() )
				if( GameCore.camera.level >= GameCore.camera.evolveLevelRequired() )
				{
					// Only grades leaving remainder 2 when divided by 3 may evolve, such as 2, 5
					// and 8.
					if( PlayerData.weaponGrade % 3 == 2 )
					{
						confirmRebirthCost = true;
						// Restarts the hint marquee from the middle of the hint area.
						cursorY = hintArea.width / 2;
					}
					else
						GameLoader.addMessage("武器等级不满足条件，无法进化", true, false);
				}
				else
					GameLoader.addMessage("等级不够", true, false);

			// Left soft leaves the menu only when no confirmation is open; inside a confirmation
			// it just closes that confirmation.
			if( GameCore.isLeftSoftPressed() )
				returnToGame();
		}
	}


	private void paintSmithPanel(Graphics graphics)
	{
		panelSprites.getFrame(9).draw(graphics, originX, originY);

		// Each count is drawn at the bottom-right corner of its slot. smithMaterials needs at
		// least as many entries as there are slot areas.
		for( int i = 0; i < smithSlotAreas.length; i++ )
			TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.smithMaterials[i].count), originX + smithSlotAreas[i].x + smithSlotAreas[i].width, originY + smithSlotAreas[i].y + smithSlotAreas[i].height);

		// blinking selection frame
		if( animTick2 % 3 != 0 )
			panelSprites.getFrame(25).draw(graphics, originX + smithSlotAreas[itemIndex2].x - 3, originY + smithSlotAreas[itemIndex2].y - 3);

		drawClippedText(graphics, "铁匠处武器进化时使用", smithHintArea, cursorY);
		cursorY -= 2;

		if( cursorY < -GameCore.smallFont.stringWidth("铁匠处武器进化时使用") )
			cursorY = smithHintArea.width;

		// Clips to the scroll area so the description only shows inside it. The text rises 1 pixel
		// per paint and restarts at the bottom once it is fully above the top.
		graphics.setClip(originX + smithScrollArea2.x, originY + smithScrollArea2.y, smithScrollArea2.width, smithScrollArea2.height);
		activePanel.draw(graphics, originX + smithScrollArea2.x, originY + smithScrollArea2.y + scrollOffset);
		scrollOffset--;

		if( scrollOffset < -activePanel.height )
			scrollOffset = smithScrollArea2.height;

		// The clip is reset to the full screen so the money and any dialog drawn next are not cut
		// off.
		graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		TextRenderer.drawSymbolText(graphics, String.valueOf(PlayerData.money), originX + smithCountArea.x + smithCountArea.width / 2, originY + smithCountArea.y + smithCountArea.height / 2, 1, 2, 0);

		// The dialog shows the quantity and quantity times sellPrice, so 3 units at 15 show 45.
		if( confirming2 )
		{
			panelSprites.getFrame(39).draw(graphics, originX, originY);
			graphics.setColor(Colors.colorValues[0]);
			graphics.drawString("卖出" + GameCore.inventory.smithMaterials[itemIndex2].item.name, originX + buyLabelRect.x + ( buyLabelRect.width - GameCore.smallFont.stringWidth("卖出" + GameCore.inventory.smithMaterials[itemIndex2].item.name) ) / 2, originY + buyLabelRect.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity), originX + buyCountRect.x + buyCountRect.width / 2, originY + buyCountRect.y + buyCountRect.height / 2, 1, 2, 2);
			graphics.drawString("获得", originX + buyLabelRect2.x + ( buyLabelRect2.width - GameCore.smallFont.stringWidth("获得") ) / 2, originY + buyLabelRect2.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity * GameCore.inventory.smithMaterials[itemIndex2].item.sellPrice), originX + buyPriceRect.x + buyPriceRect.width / 2, originY + buyPriceRect.y + buyPriceRect.height / 2, 1, 2, 0);
		}
	}


	private void paintFurnacePanel(Graphics graphics)
	{
		panelSprites.getFrame(8).draw(graphics, originX, originY);

		for( int k = 0; k < furnaceSlotAreas.length; k++ )
			TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.furnaceMaterials[k].count), originX + furnaceSlotAreas[k].x + furnaceSlotAreas[k].width, originY + furnaceSlotAreas[k].y + furnaceSlotAreas[k].height);

		// blinking selection frame
		if( animTick2 % 3 != 0 )
			panelSprites.getFrame(25).draw(graphics, originX + furnaceSlotAreas[itemIndex2].x - 3, originY + furnaceSlotAreas[itemIndex2].y - 3);

		drawClippedText(graphics, "炼妖炉界面炼制变身时使用", furnaceHintArea, cursorY);
		cursorY -= 2;

		if( cursorY < -GameCore.smallFont.stringWidth("炼妖炉界面炼制变身时使用") )
			cursorY = furnaceHintArea.width;

		// Same clipped scroll as the smith panel, using the furnace scroll area, and reset to the
		// full screen afterwards.
		graphics.setClip(originX + furnaceScrollArea2.x, originY + furnaceScrollArea2.y, furnaceScrollArea2.width, furnaceScrollArea2.height);
		activePanel.draw(graphics, originX + furnaceScrollArea2.x, originY + furnaceScrollArea2.y + scrollOffset);
		scrollOffset--;

		if( scrollOffset < -activePanel.height )
			scrollOffset = furnaceScrollArea2.height;

		graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		TextRenderer.drawSymbolText(graphics, String.valueOf(PlayerData.money), originX + furnaceCountArea.x + furnaceCountArea.width / 2, originY + furnaceCountArea.y + furnaceCountArea.height / 2, 1, 2, 0);

		if( confirming2 )
		{
			panelSprites.getFrame(39).draw(graphics, originX, originY);
			graphics.setColor(Colors.colorValues[0]);
			graphics.drawString("卖出" + GameCore.inventory.furnaceMaterials[itemIndex2].item.name, originX + buyLabelRect.x + ( buyLabelRect.width - GameCore.smallFont.stringWidth("卖出" + GameCore.inventory.furnaceMaterials[itemIndex2].item.name) ) / 2, originY + buyLabelRect.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity), originX + buyCountRect.x + buyCountRect.width / 2, originY + buyCountRect.y + buyCountRect.height / 2, 1, 2, 2);
			graphics.drawString("获得", originX + buyLabelRect2.x + ( buyLabelRect2.width - GameCore.smallFont.stringWidth("获得") ) / 2, originY + buyLabelRect2.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity * GameCore.inventory.furnaceMaterials[itemIndex2].item.sellPrice), originX + buyPriceRect.x + buyPriceRect.width / 2, originY + buyPriceRect.y + buyPriceRect.height / 2, 1, 2, 0);
		}
	}
}
