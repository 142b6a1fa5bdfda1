/*
 * Writes and restores the whole game state for one save slot through a RecordWriter whose store
 * name is the slot prefix plus the slot number. saveSlot writes a timestamp and then hero, map,
 * mission and variable fields in a fixed order, and lets each registered Saveable append its own
 * data. loadSlot reads the fields back in exactly that order, so a field added, removed or resized
 * on one side must change on the other too. After a save the slot display arrays are refreshed in
 * place; a failed load hands control to Cleanup.reset.
 */
package game.storage;

import app.battle.effect.HeroStats;
import app.battle.effect.ItemData;
import app.battle.effect.MapState;
import app.battle.effect.SkillBook;
import app.game.DebugConfig;
import app.game.GameCore;
import app.game.Game;
import app.gfx.Cleanup;
import game.data.NamedValue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public final class GameSaveManager
{
	/**
	 * Save calls writeTo and load calls readFrom on these in list order, after the variables, so
	 * the list must hold the same objects in the same order at both times.
	 */
	public Vector saveables = new Vector();
    public Game game;
    /**
     * Starts true and is cleared only when loadSlot reads the whole record without an exception.
     */
    boolean pendingLoad = true;

public GameSaveManager( Game g )
    {
		game = g;
    }
    public final void saveSlot(int slotIndex )
    {
        RecordWriter recordWriter = new RecordWriter(GameCore.saveStorePrefix + slotIndex );

       // A fixed GMT+8 zone makes the stamp independent of the device's own zone setting.
       TimeZone tz = java.util.TimeZone.getTimeZone("GMT+8:00");
        Calendar c = java.util.Calendar.getInstance(tz);

        // Calendar months are zero-based, hence the +1; the parts are not zero-padded and the
        // string ends with a dot.
        String dateStr = c.get(Calendar.YEAR) + "." +
            (c.get(Calendar.MONTH)+1) + "." + c.get(Calendar.DAY_OF_MONTH)+".";
        recordWriter.writeUtf(dateStr);

        Calendar dd = java.util.Calendar.getInstance(tz);

        // HOUR runs from 0 to 11, so a PM time adds 12: 3 PM reads as 3 and becomes 15.
        int hour = dd.get(Calendar.HOUR);
        int amPm = dd.get(Calendar.AM_PM);
        if (amPm == Calendar.PM) {
            hour += 12;
            if (hour == 24) {
                hour = 0;
            }
        }

        int minute = dd.get(Calendar.MINUTE);
        // Minutes below 10 get a leading zero, so hour 15 and minute 7 give "15:07".
        String minStr = minute < 10 ? ":"+0 : ":";
        String subInfo = String.valueOf(hour ) + minStr + minute ;

        recordWriter.writeUtf(subInfo);

        // Read back first and held until loadStats, so it must stay ahead of skillLevels.
        recordWriter.writeInt( GameCore.heroStats.stage);

        // This value is also copied into slotGold after the save, for the slot list.
        recordWriter.writeInt(GameCore.worldMapState);


        // Arrays carry no length prefix; loadSlot reads as many ints as the current array length,
        // so changing a length breaks records saved before.
        for(int index = 0; index < GameCore.skillLevels.length; ++index)
        {
            recordWriter.writeInt(GameCore.skillLevels[index]);
        }

        recordWriter.writeInt(GameCore.targetNode);
        // The item count goes first so loadSlot knows how many item indexes follow.
        recordWriter.writeInt( GameCore.inventory.items.size());
        for(int index = 0; index < GameCore.inventory.items.size(); ++index)
        {
            recordWriter.writeInt( ((ItemData)GameCore.inventory.items.elementAt(index )).itemIndex);

        }
        recordWriter.writeBoolean( GameCore.classChangeOpen);
		recordWriter.writeInt( GameCore.heroStats.hp);
        recordWriter.writeInt( GameCore.heroStats.mp);
		recordWriter.writeInt( GameCore.heroStats.exp);
        recordWriter.writeInt( GameCore.heroStats.healRate);

		recordWriter.writeInt(HeroStats.money);
		recordWriter.writeInt(HeroStats.essence);

		recordWriter.writeInt(HeroStats.jobCode);
        for(int index = 0; index < HeroStats.growthTable.length; ++index)
        {
            recordWriter.writeInt(HeroStats.growthTable[index] );
		}
        for(int index = 0; index < HeroStats.zeroStats.length; ++index)
        {
            recordWriter.writeInt(HeroStats.zeroStats[index] );
		}
        for(int index = 0; index < HeroStats.levelValues.length; ++index)
        {
            recordWriter.writeInt(HeroStats.levelValues[index] );
		}
        for(int index = 0; index < HeroStats.rateTable.length; ++index)
        {
            recordWriter.writeInt(HeroStats.rateTable[index] );
		}

		recordWriter.writeBoolean(HeroStats.modifiersOn);
		recordWriter.writeInt(HeroStats.currentForm);

		recordWriter.writeInt(HeroStats.currentIndex);
		recordWriter.writeInt(HeroStats.pendingFlag);

		// loadSlot reads this value and drops it, but the byte must stay so the fields after it
		// stay aligned.
		recordWriter.writeBoolean(HeroStats.fiveMode);

		recordWriter.writeBoolean(GameCore.battleIn);

        recordWriter.writeInt(MapState.level);

        recordWriter.writeInt(MapState.col);
        recordWriter.writeInt(MapState.row);
        recordWriter.writeInt(MapState.prevCol);
        recordWriter.writeInt(MapState.prevRow);
        recordWriter.writeInt(GameCore.heroIndex);
        if(DebugConfig.debugEnabled)
        {
        System.out.println("put money" +GameCore.heroIndex);
        }
        // One level per mission, again with no count written.
        for(int i=0; i<GameCore.missionTable.length; i++)
          recordWriter.writeInt(GameCore.missionTable[i].level);

        int size = GameCore.variables.size();
        if(DebugConfig.debugEnabled)
        {
        System.out.println(   "saved const = " + size );
        }
        // The count goes first, then each variable as a UTF key followed by an int value.
        recordWriter.writeInt(  size );

        Enumeration e =GameCore.variables.elements();
        while(e.hasMoreElements()){
            NamedValue nv = (NamedValue)e.nextElement();
            recordWriter.writeUtf(nv.key);
            // resolve() stores the live game value for keys backed by game state, such as money,
            // rather than the value held in the field.
            recordWriter.writeInt(nv.resolve());
        }

        for(int l=0; l<this.saveables.size(); l++){
            Saveable saveable = (Saveable)this.saveables.elementAt(l );
            saveable.writeTo( recordWriter );
        }

		// Nothing reaches the record store until this call; the writes above only fill the buffer.
		recordWriter.save();

        // Refreshes the slot list arrays from the values just written, so the list matches the
        // save without reading the store again.
        GameCore.slotValid[slotIndex    ] = true;
        GameCore.slotNames[slotIndex    ] = dateStr;
        GameCore.slotSubtitles[slotIndex    ] = subInfo;
        GameCore.slotLevels[slotIndex    ] = ("等级:" + GameCore.heroStats.stage);
        GameCore.slotGold[slotIndex    ] = GameCore.worldMapState;


    }
    // Marks the slot empty, so the slot screens offer no save there.
    public final void hideSlot(int slotIndex)
    {
        GameCore.slotValid[slotIndex] = false;
    }
    public final void loadSlot(int slotIndex  )
    {
        RecordWriter recordWriter = new RecordWriter(GameCore.saveStorePrefix + slotIndex );
        byte[] buf = recordWriter.load();
        java.io.ByteArrayInputStream bs = new ByteArrayInputStream(buf);
    	DataInputStream dataInputStream = new DataInputStream(bs);
        try
        {
            // date and time strings are only needed for the slot list
            dataInputStream.readUTF();
            dataInputStream.readUTF();
            // Held in a local because loadStats needs it only after the inventory and the class
            // flag have been read.
            int stage = dataInputStream.readInt();
            GameCore.worldMapState = dataInputStream.readInt();


            for(int index = 0; index < GameCore.skillLevels.length; ++index)
            {
                GameCore.skillLevels[index] = dataInputStream.readInt();

            }

            GameCore.targetNode = dataInputStream.readInt();
            // A fresh SkillBook replaces the old inventory, so no items from the current game
            // carry over.
            GameCore.inventory = new SkillBook();
            int num = dataInputStream.readInt();
            for(int index = 0; index < num; ++index)
            {
                int skillIndex = dataInputStream.readInt();
                GameCore.inventory.addItem(new ItemData( skillIndex));
            }

			GameCore.classChangeOpen = dataInputStream.readBoolean();
			// loadStats runs before hp, mp, exp and healRate are assigned, so the saved values
			// override whatever it sets.
			GameCore.heroStats.loadStats( 0, stage);
			GameCore.heroStats.hp = dataInputStream.readInt();
            GameCore.heroStats.mp = dataInputStream.readInt();
			GameCore.heroStats.exp = dataInputStream.readInt();
            GameCore.heroStats.healRate = dataInputStream.readInt();
			HeroStats.money = dataInputStream.readInt();
			HeroStats.essence = dataInputStream.readInt();

			HeroStats.jobCode = dataInputStream.readInt();
            for(int index = 0; index < HeroStats.growthTable.length; ++index)
            {
                HeroStats.growthTable[index] = dataInputStream.readInt();

			}
            for(int index = 0; index < HeroStats.zeroStats.length; ++index)
            {
                HeroStats.zeroStats[index] = dataInputStream.readInt();

			}
            for(int index = 0; index < HeroStats.levelValues.length; ++index)
            {
                HeroStats.levelValues[index] = dataInputStream.readInt();

			}
            for(int index = 0; index < HeroStats.rateTable.length; ++index)
            {
                HeroStats.rateTable[index] = dataInputStream.readInt();

			}
			HeroStats.modifiersOn = dataInputStream.readBoolean();
			HeroStats.currentForm = dataInputStream.readInt();

			HeroStats.currentIndex = dataInputStream.readInt();
			HeroStats.pendingFlag = dataInputStream.readInt();

			// fiveMode is saved but not restored
			dataInputStream.readBoolean();

			GameCore.battleIn=dataInputStream.readBoolean();


            // The level loads before col, row and the previous cell are set, and applyCellEvent
            // runs only after all four hold their loaded values.
            MapState.loadLevel( dataInputStream.readInt());

            MapState.col = dataInputStream.readInt();
            MapState.row = dataInputStream.readInt();
            MapState.prevCol = dataInputStream.readInt();
            MapState.prevRow = dataInputStream.readInt();
            MapState.applyCellEvent();
            GameCore.heroIndex = dataInputStream.readInt();

            for(int i=0; i<GameCore.missionTable.length; i++)
               GameCore.missionTable[i].level= dataInputStream.readInt();


            int size  = dataInputStream.readInt();


            // Clearing first drops variables that exist now but were not in the save.
            GameCore.variables.clear();

            for(int index=0; index<size; ++index){

            String  key =  dataInputStream.readUTF();
            int value = dataInputStream.readInt();
            // The value is built directly rather than through setValue, so nothing is written
            // through to money; money was already read above.
            NamedValue nv = new NamedValue(key,value);
            GameCore.variables.put(key, nv);
            }
            for(int l=0; l<this.saveables.size(); l++){
            Saveable saveable = (Saveable)this.saveables.elementAt(l );
            saveable.readFrom( dataInputStream );
            }


        	dataInputStream.close();
			pendingLoad = false;




         }catch(Exception e){
         // Any failed read, such as a short record, goes to Cleanup.reset. Fields assigned before
         // the failure keep their new values, and pendingLoad stays true.
         Cleanup.reset();}
       }


}
