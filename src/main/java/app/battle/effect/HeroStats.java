/*
 * Keeps the shared upgrade state (money, job code, current weapon row) in static fields, and keeps
 * one combatant's stats in each instance. The static initializer loads the enemy, weapon and
 * hero-level binary tables into String grids. Every numeric read goes back through stripBlanks and
 * then parseDigits. The static currentIndex picks the active weapon row: the weapon getters read
 * it, advanceLevel and advanceToNextTier move it, and getStat adds its bonuses to a hero's own
 * fields. Instances are filled by loadStats, from the hero table for kind 0 or from an enemy row
 * otherwise, and are then grown by gainExp or nextLevel.
 */
package app.battle.effect;

import app.game.GameCore;
import app.game.DebugConfig;
import app.game.SharedFlags;
import app.gfx.Util;
import game.script.GameLoader;

import java.io.DataInputStream;

/**
 * Instances start with healRate and dodgeRate at 100 and rank at -1, and get real values only
 * after loadStats.
 */
public final class HeroStats
{

    // === shared tables and switches ===
    static public int money = 1000000;
    static public int essence = 1000000;
    /**
     * Indexes levelValues, rateTable and tierOffsets, which all have length 4, so it must stay in
     * 0..3; applyBonus only has job-specific branches for 1, 2 and 3.
     */
    static public int jobCode = 1;

    static public int[] growthTable = {
        0, 4, 4, 4
    };
    static public int[] zeroStats = new int[4];
    /**
     * In applyBonus this is added to the percentage for jobs 1 and 2, and multiplied by 10 before
     * being subtracted for job 3.
     */
    static public int[] levelValues = {
        0, 1, 1, 1
    };
    /**
     * A value below 25 for the current jobCode turns on the extra halving and boosting block in
     * applyBonus.
     */
    static public int[] rateTable = {
        0, 100, 100, 100
    }; // [1..3]=100
    static public boolean modifiersOn = false; // switch for applyBonus
    static public int currentForm = 0;
    /**
     * Row into weaponData and spacers; spacers has 24 entries, so getSpacer needs this below 24.
     */
    static public int currentIndex = 0;
    static public int pendingFlag = 0;
    static public int pendingEvent; // cleared when an unpaid purchase returns to the title
    static public int[] tierOffsets =
    {
        0, 1, 2, 3
    }; // indexed by jobCode
    static public int[] expTable =
    {
        200, 1600, 5400, Integer.MAX_VALUE
    };
    static public int[] moneyTable =
    {
        300, 500, 800, Integer.MAX_VALUE
    };
    static public int[] modifierTable =
    {
        30, 0, -15, 0
    }; // [0]=30, [2]=-15, others 0
    static public int[][] sizeTable = {
        {
            8,
            6
        },
        {
            8,
            6
        },
        {
            5,
            4
        },
        {
            9,
            7
        }
    };
    static public int[] rewardTable =
    {
        0, 5, 15, 50, 150
    };
    /**
     * gainExp tests tenMode first, so with both flags on the multiplier is 10, not 50.
     */
    static public boolean fiveMode = false;
    static public boolean tenMode = false;
    // job-change success rate per form [1..3], before the talisman's transformRate; no data for it
    static public int[] successRates = new int[4];

    // === data tables loaded at class-init ===
    static public String[][] enemyData; // from enemyshuzhi.bin
    static public String[][] weaponData; // from WUQI.bin (col0=weapon name)
    /**
     * Indexed by rankIndex, which loadStats takes from two digits of weaponCode minus 1; with 11
     * entries those digits must be 01 to 11.
     */
    static public int[] rankTable = {
        31, 31, 3, 2, 1, 0, 0, 2, 0, 0, 3
    };
    static String[][] heroData; // from ZHUJIAOSHUZHI.bin (7 cols)
    static String[] spacers; // texts indexed by currentIndex

    /**
     * Each table loads in its own try, so a failed file leaves only its own array null or partly
     * filled while the others still load; errors are printed, not rethrown. Each file holds a
     * column count, one type byte per column, a row count, and then the rows.
     */
    static
    {
        try
        {
            DataInputStream enemysrc = Util.openAsset("/rpg/def/enemyshuzhi.bin");
            int columnCount = enemysrc.readInt();
            int[] columnTypes = new int[columnCount];
            for (int i = 0; i < columnTypes.length; i++)
            {
                // The type bytes are read only to move past them; the reader used for each column
                // is fixed in the row loops below.
                columnTypes[i] = enemysrc.readByte();
            }
            // The row loop writes index 13, so the header must declare at least 14 columns, or the
            // write throws and the catch leaves the remaining rows null.
            enemyData = new String[enemysrc.readInt()][columnCount];
            for (int t = 0; t < enemyData.length; t++)
            {
                // Integers are kept as decimal strings so every table is a String grid; callers
                // turn them back with parseDigits.
                enemyData[t][0] = String.valueOf(enemysrc.readInt());
                enemyData[t][1] = enemysrc.readUTF();
                enemyData[t][2] = String.valueOf(enemysrc.readInt());
                enemyData[t][3] = String.valueOf(enemysrc.readInt());
                enemyData[t][4] = String.valueOf(enemysrc.readInt());
                enemyData[t][5] = String.valueOf(enemysrc.readInt());
                enemyData[t][6] = String.valueOf(enemysrc.readInt());
                enemyData[t][7] = String.valueOf(enemysrc.readInt());
                enemyData[t][8] = String.valueOf(enemysrc.readInt());
                enemyData[t][9] = String.valueOf(enemysrc.readInt());
                enemyData[t][10] = String.valueOf(enemysrc.readInt());
                enemyData[t][11] = String.valueOf(enemysrc.readInt());
                enemyData[t][12] = String.valueOf(enemysrc.readInt());
                enemyData[t][13] = enemysrc.readUTF();
            }
            enemysrc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            DataInputStream weaponsrc = Util.openAsset("/rpg/def/WUQI.bin");
            int columnCount = weaponsrc.readInt();
            int[] columnTypes = new int[columnCount];
            for (int i = 0; i < columnTypes.length; i++)
            {
                columnTypes[i] = weaponsrc.readByte();
            }
            // Rows write indices 0 to 10, so the weapon header needs at least 11 columns.
            weaponData = new String[weaponsrc.readInt()][columnCount];
            for (int j = 0; j < weaponData.length; j++)
            {
                weaponData[j][0] = weaponsrc.readUTF();
                weaponData[j][1] = String.valueOf(weaponsrc.readInt());
                weaponData[j][2] = String.valueOf(weaponsrc.readInt());
                weaponData[j][3] = String.valueOf(weaponsrc.readInt());
                weaponData[j][4] = String.valueOf(weaponsrc.readInt());
                weaponData[j][5] = String.valueOf(weaponsrc.readInt());
                weaponData[j][6] = String.valueOf(weaponsrc.readInt());
                weaponData[j][7] = String.valueOf(weaponsrc.readInt());
                weaponData[j][8] = String.valueOf(weaponsrc.readInt());
                weaponData[j][9] = weaponsrc.readUTF();
                weaponData[j][10] = String.valueOf(weaponsrc.readInt());
            }
            weaponsrc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            DataInputStream herosrc = Util.openAsset("/rpg/def/ZHUJIAOSHUZHI.bin");
            int columnCount = herosrc.readInt();
            int[] columnTypes = new int[columnCount];
            for (int i = 0; i < columnTypes.length; i++)
            {
                columnTypes[i] = herosrc.readByte();
            }
            heroData = new String[herosrc.readInt()][columnCount];
            for (int k = 0; k < heroData.length; k++)
            {
                heroData[k][0] = String.valueOf(herosrc.readInt());
                heroData[k][1] = String.valueOf(herosrc.readInt());
                heroData[k][2] = String.valueOf(herosrc.readInt());
                heroData[k][3] = String.valueOf(herosrc.readInt());
                heroData[k][4] = String.valueOf(herosrc.readInt());
                heroData[k][5] = String.valueOf(herosrc.readInt());
                heroData[k][6] = String.valueOf(herosrc.readInt());
            }
            herosrc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        spacers = (new String[] {
            "\t\t", "\t\t", "\t\t", "       ", "\t", "       ",
            "\t\t", "\t\t", "\t\t", "\t\t", "\t\t",
            "\t\t", "\t\t", "\t\t", "\t\t", "\t\t", "\t\t",
            "\t\t", "\t\t", "\t\t", "\t\t", "\t\t", "\t\t",
            "\t,武器已满级\t"
        });
    }

    /**
     * Keeps only '0' to '9' and parses them, so "a1b2" gives 12 and "-15" gives 15. A string with
     * no digits makes Integer.valueOf("") throw NumberFormatException, and too many digits throw
     * as well.
     */
    static private int parseDigits(String s)
    {
        char[] chars = s.toCharArray();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < chars.length; i++)
        {
            if (chars[i] >= '0' && chars[i] <= '9')
            {
                sb.append(chars[i]);
            }
        }

        return (Integer.valueOf(sb.toString())).intValue();
    }

    /**
     * statIdx is shifted by 3, so statIdx 0 reads weapon column 3, the same column getStat adds
     * for indices 3 and 10.
     */
    static public int readWeaponStat(int idx, int statIdx)
    {
        return parseDigits(stripBlanks(weaponData[idx][statIdx + 3]));
    }

    /**
     * Removes every tab and space, not just the ends, so "Iron Sword" becomes "IronSword".
     */
    static private String stripBlanks(String s)
    {
        char[] chars = s.toCharArray();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < chars.length; i++)
        {
            if ((chars[i] != '\t') && (chars[i] != ' '))
            {
                sb.append(chars[i]);
            }
        }

        return sb.toString();
    }

    /**
     * Divides by 3 and caps at 6: 10 gives 3, 20 gives 6, 30 gives 6. Negative input is not
     * clamped from below, so -4 gives -1.
     */
    static public int gradeOf(int tier)
    {
        return ((tier / 3) <= 6) ? tier / 3 : 6;
    }

    /**
     * Returns value unchanged unless modifiersOn. Otherwise it applies an integer percent scale
     * plus a flat offset picked by jobCode and col. For example, job 1, col 0, value 100 and
     * levelValues[1] = 1 gives 100*126/100 + 10 = 136.
     */
    static public int applyBonus(int value, int col)
    {
        if (modifiersOn)
        {
            if (jobCode == 1)
            {
                switch (col)
                {
                    case 0:
                        value = (value * (125 + levelValues[jobCode])) / 100 + 10;

                        break;
                    case 1:
                        value = (value * (120 + levelValues[jobCode])) / 100 + 5;
                        break;
                    default:
                        break;
                }
            }
            else if (jobCode == 2)
            {
                switch (col)
                {
                    case 1:
                        value = (value * (90 - levelValues[jobCode])) / 100 - 5;

                        break;
                    case 2:
                        value = (value * 80) / 100;
                        break;
                    default:
                        break;
                }
            }
            else if (jobCode == 3)
            {
                switch (col)
                {
                    case 0:
                        value = (value * 85) / 100 - 5;

                        break;
                    case 2:
                        value = (value * (120 - (levelValues[jobCode] * 10))) / 100 + 5;

                        break;
                    default:
                        break;
                }
            }
            // Runs after the job adjustment, so both stack. Continuing the example, 136 becomes 68
            // for col 0. For jobCode 0 this is the only block that can change the value.
            if (rateTable[jobCode] < 25)
            {
                switch (col)
                {
                    case 0:
                        value /= 2;
                        break;
                    case 1:
                        value = (value * 120) / 100;

                        break;
                    default:
                        break;
                }
            }
        }
        return value;
    }

    /**
     * Cols 0 to 4 read weapon columns 1 to 5 at row currentIndex + offset, and any other col
     * returns 0. For example, col 2 with offset 1 reads weaponData[currentIndex + 1][3].
     */
    static public int getEvolveStat(int col, int offset)
    {
        int stat = 0;
        switch (col)
        {
            case 0:
                stat = parseDigits(stripBlanks(weaponData[(currentIndex + offset)][1]));
                break;
            case 1:
                stat = parseDigits(stripBlanks(weaponData[(currentIndex + offset)][2]));
                break;
            case 2:
                stat = parseDigits(stripBlanks(weaponData[(currentIndex + offset)][3]));
                break;
            case 3:
                stat = parseDigits(stripBlanks(weaponData[(currentIndex + offset)][4]));
                break;
            case 4:
                stat = parseDigits(stripBlanks(weaponData[(currentIndex + offset)][5]));
                break;
            default:
                break;
        }
        return stat;
    }

    /**
     * Offers evolution only when currentIndex % 3 == 2, naming the next row and the current row's
     * column 6 as the level. For example, index 5 names row 6; any other index returns the fixed
     * text.
     */
    static public String getEvolveText()
    {
        return (currentIndex % 3) != 2 ? "不能进化" : ("进化为" + stripBlanks(weaponData[(currentIndex + 1)][0]) + "？需求等级" + stripBlanks(weaponData[currentIndex][6]));
    }

    static public String getName()
    {
        return stripBlanks(weaponData[currentIndex][0]);
    }

    /**
     * Same result as gradeOf(currentIndex).
     */
    static public int getTier()
    {
        return ((currentIndex / 3) <= 6) ? currentIndex / 3 : 6;
    }

    static public int getTierHp()
    {
        return parseDigits(stripBlanks(weaponData[currentIndex][8]));
    }

    static public int getCost()
    {
        return parseDigits(stripBlanks(weaponData[currentIndex][7]));
    }

    static public String getDescription()
    {
        return stripBlanks(weaponData[currentIndex][9]);
    }

    static public int getSellPrice()
    {
        return parseDigits(stripBlanks(weaponData[currentIndex][10]));
    }

    static public int getRequiredLevel()
    {
        return parseDigits(stripBlanks(weaponData[currentIndex][6]));
    }

    /**
     * Old bonuses are read before the increment, so hp and mp shift by the difference between
     * weapon rows. For example, column 1 going from 20 to 35 adds 15 to hp without recomputing the
     * base stats.
     */
    static public void advanceLevel()
    {
        int oldHp = parseDigits(stripBlanks(weaponData[currentIndex][1]));
        int oldMp = parseDigits(stripBlanks(weaponData[currentIndex][2]));
        currentIndex++;
        int newHp = parseDigits(stripBlanks(weaponData[currentIndex][1]));
        int newMp = parseDigits(stripBlanks(weaponData[currentIndex][2]));
        GameCore.heroStats.hp = (newHp - oldHp) + GameCore.heroStats.hp;
        GameCore.heroStats.mp = (newMp - oldMp) + GameCore.heroStats.mp;
    }

    /**
     * Steps by range: 0 to 7 gives 7000, 8 to 13 gives 8000, 14 to 19 gives 9000, and anything
     * higher gives 10000. The bounds match the jump targets in advanceToNextTier.
     */
    static public int getNextThreshold()
    {
        return currentIndex <= 7
                ? 7000
                : (currentIndex <= 13 ? 8000 : (currentIndex <= 19 ? 9000 : 10000));
    }

    static public void advanceToNextTier()
    {
        int oldHp = parseDigits(stripBlanks(weaponData[currentIndex][1]));
        int oldMp = parseDigits(stripBlanks(weaponData[currentIndex][2]));
        // Jumps to the start of the next range: for example, 10 goes to 14, and 20 or higher goes
        // to 22.
        currentIndex = (currentIndex <= 7) ? 8 : (currentIndex <= 13 ? 14 : (currentIndex <= 19 ? 20 : 22));
        int newHp = parseDigits(stripBlanks(weaponData[currentIndex][1]));
        int newMp = parseDigits(stripBlanks(weaponData[currentIndex][2]));
        GameCore.heroStats.hp = (newHp - oldHp) + GameCore.heroStats.hp;
        GameCore.heroStats.mp = (newMp - oldMp) + GameCore.heroStats.mp;
        // After the jump currentIndex is at least 8, so only skillLevels[2] decides; setting it to 0
        // grants the skill message once.
        if ((currentIndex >= 6) && (GameCore.skillLevels[2] == -1))
        {
            GameLoader.addMessage("获得技能:灭天无双,点击必杀图标释放", true, false);
            GameCore.skillLevels[2] = 0;
        }
    }

    static public String getSpacer()
    {
        return stripBlanks(spacers[currentIndex]);
    }
    public int maxHp;
    public int attack;
    public int defense;
    public int magicPower;
    public int agility;
    public int luck;
    public int bonusRate;
    public int baseHp;
    public String weaponCode;
    public int rank;
    public int rankIndex;
    public int healRate;
    public int dodgeRate;
    public int extraStat;
    public int resistFire;
    public int resistIce;
    public int resistThunder;
    public int resistPoison;
    public int stage;
    public int kind;
    public String name;
    public int hp;
    public int mp;
    public int exp;
    /**
     * Set by gainExp when stage is clamped at 99.
     */
    boolean atMaxLevel;
    public int nextExp;
    public boolean justLeveledUp;

    public HeroStats()
    {
        healRate = 100;
        dodgeRate = 100;
        rank = -1;
        justLeveledUp = false;
        atMaxLevel = false;
    }

    /**
     * Below 99, increments stage and then reads row stage - 1, so stage 1 loads row 1. It keeps
     * kind, name and weaponCode.
     */
    public final void nextLevel()
    {
        if (stage < 99)
        {
            stage++;
            attack = parseDigits(stripBlanks(heroData[(stage - 1)][4]));
            defense = parseDigits(stripBlanks(heroData[(stage - 1)][5]));
            nextExp = parseDigits(stripBlanks(heroData[(stage - 1)][6]));
            // Must come after attack and defense are set, because getStat(7) and getStat(8) add
            // those fields to the weapon bonus.
            hp = getStat(7);
            mp = getStat(8);
            exp = 0;
            maxHp = parseDigits(stripBlanks(heroData[(stage - 1)][1]));
            luck = parseDigits(stripBlanks(heroData[(stage - 1)][2]));
            agility = parseDigits(stripBlanks(heroData[(stage - 1)][3]));
        }
    }

    /**
     * Applies the mode multiplier and then levels up in a loop while exp covers nextExp. For
     * example, exp 80 plus 50 with nextExp 100 leaves 30 carried and raises stage by one. The loop
     * stops once the new row's nextExp exceeds 30.
     */
    public final void gainExp(int amount)
    {
        if (tenMode)
        {
            amount *= 10;
        }
        else if (fiveMode)
        {
            amount *= 5;
        }
        justLeveledUp = false;
        exp += amount;
        while (exp >= nextExp)
        {
            int carried = exp - nextExp;
            stage++;
            if (stage > 99)
            {
                atMaxLevel = true;
                stage = 99;
            }
            // loadStats resets exp to 0, which is why the surplus is saved first. Because
            // loadStats receives kind, a hero reloads a hero row and an enemy (kind -1) reloads
            // enemyData[stage].
            loadStats(kind, stage);
            exp = carried;
            justLeveledUp = true;
        }
    }

    /**
     * idx 0 loads the hero from row level - 1, so level must be 1 to heroData.length. Any other
     * idx loads enemy row level directly (zero-based) and stores kind as -1.
     */
    public final void loadStats(int idx, int level)
    {
        final int defaultExtra = 5;
        if (idx == 0)
        {

            kind = idx;
            stage = level;
            name = "杰仁狄";
            attack = parseDigits(stripBlanks(heroData[(stage - 1)][4]));
            defense = parseDigits(stripBlanks(heroData[(stage - 1)][5]));
            nextExp = parseDigits(stripBlanks(heroData[(stage - 1)][6]));
            // attack and defense are already set here, so hp and mp come out as those values plus
            // the current weapon's columns 1 and 2.
            hp = getStat(7);
            mp = getStat(8);
            exp = 0;
            maxHp = parseDigits(stripBlanks(heroData[(stage - 1)][1]));
            luck = parseDigits(stripBlanks(heroData[(stage - 1)][2]));
            agility = parseDigits(stripBlanks(heroData[(stage - 1)][3]));
            if (DebugConfig.debugEnabled)
            {
                System.out.println("hero" + kind + ":" + hp + " " + mp + " " + nextExp);
            }
        }
        else
        {

            kind = -1;
            stage = level;
            name = "";
            weaponCode = stripBlanks(enemyData[stage][1]);
            // Parses characters 1 and 2 of weaponCode: for "A03" this gives 3, so rankIndex is 2
            // and rank is rankTable[2] = 3. Non-digit characters make Integer.valueOf throw.
            rankIndex = (Integer.valueOf(weaponCode.substring(1, 3))).intValue() - 1;
            rank = rankTable[rankIndex];
            baseHp = parseDigits(stripBlanks(enemyData[stage][2]));
            bonusRate = parseDigits(stripBlanks(enemyData[stage][3]));
            maxHp = parseDigits(stripBlanks(enemyData[stage][4]));
            agility = parseDigits(stripBlanks(enemyData[stage][5]));
            luck = parseDigits(stripBlanks(enemyData[stage][6]));
            attack = parseDigits(stripBlanks(enemyData[stage][7]));
            defense = 0;
            // For enemies hp copies attack (column 7), and mp copies the zeroed defense.
            hp = attack;
            mp = defense;
            // For enemies exp is loaded from column 8 instead of starting at 0.
            exp = parseDigits(stripBlanks(enemyData[stage][8]));
            resistFire = parseDigits(stripBlanks(enemyData[stage][9]));
            resistIce = parseDigits(stripBlanks(enemyData[stage][10]));
            resistThunder = parseDigits(stripBlanks(enemyData[stage][11]));
            resistPoison = parseDigits(stripBlanks(enemyData[stage][12]));
            extraStat = kind == -1
                    ? (bonusRate != 0
                    ? bonusRate + (((attack - hp) / (attack / 3)) * bonusRate) / 2
                    : 0)
                    : defaultExtra;
        }
    }

    /**
     * Maps an index to a value. 0 is stage, 1 is hp, 2 is mp, 5 is luck, 6 is exp and 9 is
     * nextExp. 3 is maxHp plus weapon column 3, 4 is agility plus column 4, 7 is attack plus
     * column 1, 8 is defense plus column 2, and 10 is magicPower plus column 3. 11 is
     * tierOffsets[jobCode], and any other index gives 0. Weapon columns are added only when kind
     * is not -1.
     */
    public final int getStat(int statIdx)
    {

        int stat = 0;

        switch (statIdx)
        {
            case 6:
                stat = exp;
                break;
            case 5:
                stat = luck;
                break;
            case 4:
                // heroes add the current weapon's bonus
                if (kind != -1)
                {
                    stat = parseDigits(stripBlanks(weaponData[currentIndex][4]));
                }
                stat += agility;
                break;
            case 9:
                stat = nextExp;
                break;
            case 3:
                // Checked before kind, so both heroes and enemies get the fixed value while
                // battleIn is set.
                if (GameCore.battleIn)
                {
                    return 3200;
                }

                if (kind != -1)
                {
                    stat = parseDigits(stripBlanks(weaponData[currentIndex][3]));
                }
                stat += maxHp;
                break;
            case 7:
                if (kind != -1)
                {
                    stat = parseDigits(stripBlanks(weaponData[currentIndex][1]));
                }
                stat += attack;

                break;
            case 1:
                stat = hp;
                break;
            case 10:
                if (kind != -1)
                {
                    stat = parseDigits(stripBlanks(weaponData[currentIndex][3]));
                }
                stat += magicPower;
                break;
            case 8:
                if (kind != -1)
                {
                    stat = parseDigits(stripBlanks(weaponData[currentIndex][2]));
                }
                stat += defense;
                break;
            case 2:
                stat = mp;
                break;
            case 11:
                stat = tierOffsets[jobCode];
                break;
            case 0:

                stat = stage;
        }

        return stat;
    }

    /**
     * Reloads bonusRate from enemyData[stage], the same row an enemy's loadStats used, and
     * restores hp to attack. When SharedFlags.active is set, hp becomes 1 instead.
     */
    public final void refreshAttack()
    {
        bonusRate = parseDigits(stripBlanks(enemyData[stage][3]));
        hp = attack;

        if (SharedFlags.active)
        {
            hp = 1;
        }
    }

    public final void refreshBonusRate()
    {
        bonusRate = parseDigits(stripBlanks(enemyData[stage][3]));
    }

    /**
     * Recomputes hp and mp from attack and defense plus the current weapon row, so it reflects any
     * change to currentIndex since the last load.
     */
    public final void refreshHpMp()
    {
        hp = getStat(7);
        mp = getStat(8);
    }
}
