/*
 * Holds the skill data as a static table of tab-padded strings and turns its cells into names,
 * costs and level descriptions. Each lookup indexes the row as skill * 5 + level and strips the
 * tabs. Numeric cells also drop every non-digit before parsing. getCost can bypass the table for
 * skill 2 and compute the cost from GameCore.heroStats when HeroStats.modifiersOn is set.
 * getLevelDescription adds fixed texts for locked and fully upgraded levels, and a per-skill
 * prefix.
 */
package app.battle.effect;

import app.game.GameCore;

public final class SkillTable {
    /**
     * Fifteen rows, five levels each for skills 0 to 2, so skill * 5 + level must stay below 15.
     * Columns read here: 0 name, 3 unlock cost, 4 upgrade cost, 5 and 6 costs, 8 level text.
     */
    public static String[][] skillTable;
    static int selectedSkill;

    public static int getCost(int i, int j) {
        int k = 0;
        // Skill 0 reads its cost from column 6, and skills 1 and 2 from column 5. Any other skill
        // returns 0 without reading the table.
        switch (i) {
            default:
                break;

            case 0:
                k = parseDigits(stripTabs(skillTable[i * 5 + j][6]));
                break;

            case 1:
                k = parseDigits(stripTabs(skillTable[i * 5 + j][5]));
                break;

            case 2:
                if (!HeroStats.modifiersOn) {
                    k = parseDigits(stripTabs(skillTable[i * 5 + j][5]));
                } else {
                    // With HeroStats.modifiersOn set, skill 2 costs 35% of hero stat 8, truncated:
                    // a stat of 400 gives 140.
                    k = GameCore.heroStats.getStat(8) * 35 / 100;
                }
                break;
        }
        return k;
    }

    public static String getName(int i) {
        // Uses the level-0 row, since every level row repeats the same name.
        return stripTabs(skillTable[i * 5][0]);
    }

    private static String stripTabs(String s) {
        char[] ac = s.toCharArray();
        StringBuffer stringbuffer = new StringBuffer();
        // Removes tabs anywhere in the string, not only at the ends.
        for (int i = 0; i < ac.length; i++) if (ac[i] != '\t') stringbuffer.append(ac[i]);

        return stringbuffer.toString();
    }

    public static int getUnlockCost(int i, int j) {
        // The level-4 rows hold 0 here and in column 4.
        return parseDigits(stripTabs(skillTable[i * 5 + j][3]));
    }

    private static int parseDigits(String s) {
        char[] ac = s.toCharArray();
        StringBuffer stringbuffer = new StringBuffer();
        // Any non-digit, including a minus sign, is dropped, so a cell of 60 between tabs gives
        // 60, and -5 gives 5. A cell with no digits leaves an empty string, and Integer.valueOf
        // then throws NumberFormatException.
        for (int i = 0; i < ac.length; i++) if (ac[i] >= '0' && ac[i] <= '9') stringbuffer.append(ac[i]);

        return Integer.valueOf(stringbuffer.toString()).intValue();
    }

    public static int getUpgradeCost(int i, int j) {
        return parseDigits(stripTabs(skillTable[i * 5 + j][4]));
    }

    public static String getLevelDescription(int i, int j) {
        // level -1: skill still locked behind a weapon
        if (j == -1) {
            if (i == 1) {
                return "获得武器青光棍可以开启此技能.";
            }
            if (i == 2) {
                return "获得武器玲珑玉棍可以开启此技能.";
            }
        }
        String s = stripTabs(skillTable[i * 5 + j][8]);
        // At level 4, the column 8 text is read and then replaced by a fixed string before the
        // prefix is added.
        if (j == 4) {
            s = "等级已满";
        }
        // Each of skills 0 to 2 gets its own prefix in front of the text. Other skill numbers get
        // none.
        switch (i) {
            case 0:
                s = "点击吸魂图标释放，" + s;
                break;
            case 1:
                s = "点击横扫图标释放，" + s;
                break;
            case 2:
                s = "点击必杀技图标释放，" + s;
                break;
            default:
                break;
        }
        return s;
    }

    static {
        skillTable = new String[][]{
                {"\t吸魂心法\t", "\t0\t", "\t0\t", "\t100\t", "\t150\t", "\t0\t", "\t15\t",
                        "\tG消耗元神15D。使用者耗费自身元神即可发动，可以摄取妖怪的七魂六魄，上古时代失传已久的禁术。\t",
                        "\t下一级吸收成功率增加5%，伤害提升10%\t"},
                {"\t吸魂心法\t", "\t0\t", "\t1\t", "\t500\t", "\t1000\t", "\t0\t", "\t20\t",
                        "\tG消耗元神20D。使用者耗费自身元神即可发动，可以摄取妖怪的七魂六魄，上古时代失传已久的禁术。\t",
                        "\t下一级吸收成功率增加10%，伤害提升15%\t"},
                {"\t吸魂心法\t", "\t0\t", "\t2\t", "\t1200\t", "\t2000\t", "\t0\t", "\t25\t",
                        "\tG消耗元神25D。使用者耗费自身元神即可发动，可以摄取妖怪的七魂六魄，上古时代失传已久的禁术。\t",
                        "\t下一级吸收成功率增加15%，伤害提升20%\t"},
                {"\t吸魂心法\t", "\t0\t", "\t3\t", "\t2000\t", "\t4000\t", "\t0\t", "\t25\t",
                        "\tG消耗元神25D。使用者耗费自身元神即可发动，可以摄取妖怪的七魂六魄，上古时代失传已久的禁术。\t",
                        "\t下一级吸收成功率增加30%，伤害提升25%\t"},
                {"\t吸魂心法\t", "\t0\t", "\t4\t", "\t0\t", "\t0\t", "\t0\t", "\t25\t",
                        "\tG消耗元神25D。使用者耗费自身元神即可发动，可以摄取妖怪的七魂六魄，上古时代失传已久的禁术。\t",
                        "\t下一级吸收成功率增加50%，伤害提升30%\t"},

                {"\t横扫千军\t", "\t3\t", "\t0\t", "\t500\t", "\t800\t", "\t60\t", "\t0\t",
                        "\tG消耗灵力60D。纵使前方有再多敌人，也可以瞬间全部消灭。\t",
                        "\t下一级伤害提升15%，范围增加15%。\t"},
                {"\t横扫千军\t", "\t3\t", "\t1\t", "\t1000\t", "\t1500\t", "\t80\t", "\t0\t",
                        "\tG消耗灵力80D。纵使前方有千军万马，也可以瞬间全部消灭。\t",
                        "\t下一级伤害提升20%，范围增加30%。\t"},
                {"\t横扫千军\t", "\t3\t", "\t2\t", "\t1500\t", "\t2000\t", "\t120\t", "\t0\t",
                        "\tG消耗灵力120D。纵使前方有千军万马，也可以不费吹灰之力的一网打尽。\t",
                        "\t下一级伤害提升25%，范围增加40%。\t"},
                {"\t横扫千军\t", "\t3\t", "\t3\t", "\t2000\t", "\t4000\t", "\t150\t", "\t0\t",
                        "\tG消耗灵力150D。纵使前方有千军万马，也可以不费吹灰之力的一网打尽。\t",
                        "\t下一级伤害提升40%。\t"},
                {"\t横扫千军\t", "\t3\t", "\t4\t", "\t0\t", "\t0\t", "\t180\t", "\t0\t",
                        "\tG消耗灵力180D。纵使前方有千军万马，也可以不费吹灰之力的一网打尽。\t",
                        "\t下一级伤害提升60%。\t"},

                {"\t无双乱舞\t", "\t6\t", "\t0\t", "\t1000\t", "\t1200\t", "\t180\t", "\t0\t",
                        "\tG消耗灵力180D。用猴毛分身成两人，给予单个敌人致命的打击。\t",
                        "\t下一级吸伤害提升30%。\t"},
                {"\t无双乱舞\t", "\t6\t", "\t1\t", "\t1200\t", "\t2000\t", "\t220\t", "\t0\t",
                        "\tG消耗灵力220D。用猴毛分身成三人，给予单个敌人致命的打击。\t",
                        "\t下一级吸伤害提升40%。\t"},
                {"\t无双乱舞\t", "\t6\t", "\t2\t", "\t2000\t", "\t3000\t", "\t280\t", "\t0\t",
                        "\tG消耗灵力280D。用猴毛分身成四人，给予单个敌人最致命的打击。\t",
                        "\t下一级吸伤害提升60%。\t"},
                {"\t无双乱舞\t", "\t6\t", "\t3\t", "\t3000\t", "\t5000\t", "\t320\t", "\t0\t",
                        "\tG消耗灵力320D。用猴毛分身成四人，给予单个敌人致命的打击。\t",
                        "\t下一级吸伤害提升80%。\t"},
                {"\t无双乱舞\t", "\t6\t", "\t4\t", "\t0\t", "\t0\t", "\t368\t", "\t0\t",
                        "\tG消耗灵力368D。用猴毛分身成四人，给予单个敌人最致命的打击。\t",
                        "\t下一级吸伤害提升120%。\t"}};
        selectedSkill = 0;
    }
}
