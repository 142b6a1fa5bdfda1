/*
 * Builds item records from a static table of tab-padded strings. A constructor takes either a row
 * index or a display name, and loadItem strips the tabs, parses the numeric columns and puts the
 * effect value into one bonus field chosen by the row's attribute label. Text containing the
 * currency character instead becomes a money entry whose amount is parsed from its digits. The
 * other methods format the loaded fields into labels, prices and the message shown after use, and
 * they read hero stats from GameCore for percentage recoveries.
 */
package app.battle.effect;

import app.game.GameCore;

public final class ItemData
{
    /**
     * Each row holds seven tab-padded strings in this order: name, two-digit type code, icon
     * number, price, attribute label, effect value and description. Negative effect values mark
     * the recovery rows: loadItem keeps their size and useItem applies it as a percentage.
     */
    public static String table[][] =
    {
        { "\t蟠桃\t", "\t0\t", "\t2\t", "\t80\t", "\t生命值\t", "\t-20\t",
                "\tG生命恢复20%D。美味的仙桃，吃了之后让人精神百倍。\t" },
        {
                "\t人参果\t",
                "\t0\t",
                "\t3\t",
                "\t200\t",
                "\t生命值\t",
                "\t-50\t",
                "\tG生命恢复50%D。受仙气熏陶而变成人形的果子，相传每千年才能开花结果一次。\t" },
        { "\t琼浆\t", "\t0\t", "\t4\t", "\t100\t", "\t灵力值\t", "\t-20\t",
                "\tG灵力值恢复20%D。凡人只要闻到就会醉的仙酒，喝了会让人很兴奋。\t" },
        {
                "\t羊脂玉液\t",
                "\t0\t",
                "\t5\t",
                "\t200\t",
                "\t灵力值\t",
                "\t-50\t",
                "\tG灵力值恢复50%D。只要一滴，就能持续作战数日而不会感到疲劳的玉液。\t" },
        { "\t延寿丹\t", "\t0\t", "\t6\t", "\t350\t", "\t肉体强度\t", "\t20\t",
                "\tG肉体强度增加20D。肉体强度过低时服下，绝对容光焕发！\t" },
        { "\t混元金丹\t", "\t0\t", "\t0\t", "\t200\t", "\t元神\t", "\t20\t",
                "\tG增加20元神值D。天地混沌之时生成的金丹，世间所剩无几。\t" },
        {
                "\t菩提灵丹\t",
                "\t0\t",
                "\t1\t",
                "\t360\t",
                "\t元神\t",
                "\t40\t",
                "\tG增加40元神值D。方寸山稀有的仙草炼成，自盘古开天辟地，此仙草仅开花一次，稀有程度无可比拟。\t" },
        { "\t神符\t", "\t10\t", "\t7\t", "\t400\t", "\t转职成功率\t", "\t10\t",
                "\tG增加转职成功率10%D。帖在在炼丹炉上可以防止炼制目标逃逸，法力一般的神符。\t" },
        { "\t青光神符\t", "\t10\t", "\t8\t", "\t1000\t", "\t转职成功率\t", "\t20\t",
                "\tG增加转职成功率20%D。强度很好的神符，帖在在炼丹炉上可以防止炼制目标逃逸，法力很好的神符。\t" },
        { "\t辉龙神符\t", "\t10\t", "\t9\t", "\t3500\t", "\t转职成功率\t", "\t50\t",
                "\tG增加转职成功率50%D。最强的神符，帖在在炼丹炉上可以防止炼制目标逃逸，法力最大的神符。\t" },
        { "\t天赋石\t", "\t11\t", "\t10\t", "\t100\t", "\t天赋\t", "\t1\t",
                "\t通过炼制可以小幅强化变身后的天赋。\t" },
        { "\t青光石\t", "\t11\t", "\t11\t", "\t200\t", "\t天赋\t", "\t2\t",
                "\t通过炼制可以强化变身后的天赋。\t" },
        { "\t辉龙石\t", "\t11\t", "\t12\t", "\t500\t", "\t天赋\t", "\t3\t",
                "\t通过炼制可以大幅强化变身后的天赋。\t" },
        {
                "\t蜘蛛丝\t", "\t20\t", "\t13\t", "\t1000\t", "\t无\t", "\t0\t",
                "\t武器升级用，来自G黄风洞D的蜘蛛精。\t" },
        {
                "\t琉璃蛛丝\t",
                "\t20\t",
                "\t14\t",
                "\t1000\t",
                "\t无\t",
                "\t0\t",
                "\t武器升级用，来自G琵琶洞D的蜘蛛精\t" },
        {
                "\t大鹏羽\t", "\t20\t", "\t15\t", "\t1000\t", "\t无\t", "\t0\t",
                "\t武器升级用，来自G积雷山D的大鹏金翅雕。\t" },
        {
                "\t神君元灵\t",
                "\t20\t",
                "\t16\t",
                "\t1000\t",
                "\t无\t",
                "\t0\t",
                "\t武器升级用，来自G紫云山D的二郎神君。\t" },
        {
                "\t真神君元灵\t",
                "\t20\t",
                "\t17\t",
                "\t1000\t",
                "\t无\t",
                "\t0\t",
                "\t武器升级用，来自G火焰山D的二郎神君。\t" },
        { "\t创世舍利\t", "\t20\t", "\t18\t", "\t1000\t", "\t无\t", "\t0\t",
                "\t武器升级用，来自G天庭D的玉皇大帝。\t" }, };

    public int category;
    public int subCategory;
    public String description;  // 主要介绍
    public int icon;
    public int price;
    public int priceUnit;
    public int quantity;
    public int extraA;
    public int extraB;
    public int extraC;
    public int lifeBonus;
    public int spiritBonus;
    public int soulBonus;
    public int bodyStrength;
    public int transformRate;
    public int talentBonus;
    public int amount;
    public String name;  // 蟠桃
    public int itemIndex;

    /**
     * Loads the given table row, so the index must lie in 0 to table.length-1 or the array access
     * throws.
     */
    public ItemData(int index)
    {
        this.loadItem(index);
    }

    public ItemData(String text)
    {
        // Text without the currency character is compared with the tab-stripped names and the
        // first match wins. If nothing matches, every field keeps its default and name stays null.
        if (text.indexOf("两") == -1)
        {
            for (int idx = 0; idx < ItemData.table.length; idx++)
            {
                if (ItemData.stripTabs(ItemData.table[idx][0]).equals(text))
                {
                    this.loadItem(idx);
                    return;
                }
            }
        }
        else
        {
            // Only minus signs and digits are kept, so text like "250两" gives an amount of 250.
            this.amount = ItemData.parseNumber(text);
            this.name = "金钱";
            this.itemIndex = 19;
        }
    }

    /**
     * Removes only tab characters; inner spaces and every other character are copied unchanged.
     */
    private static String stripTabs(String text)
    {
        char[] cs = text.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int idx = 0; idx < cs.length; idx++)
        {
            if (cs[idx] != '\t')
            {
                buffer.append(cs[idx]);
            }
        }
        return buffer.toString();
    }

    private void loadItem(int index)
    {
        this.itemIndex = index;
        this.name = ItemData.stripTabs(table[index][0]);
        // The type code splits into tens and units, e.g. "20" gives category 2 and subCategory 0,
        // and "11" gives 1 and 1.
        this.category = ItemData.parseNumber(ItemData.stripTabs(table[index][1])) / 10;
        this.subCategory = ItemData.parseNumber(ItemData.stripTabs(table[index][1])) % 10;
        this.icon = ItemData.parseNumber(ItemData.stripTabs(table[index][2]));
        this.price = ItemData.parseNumber(ItemData.stripTabs(table[index][3]));
        // A tenth of the price, truncated, so 350 gives 35 and 80 gives 8.
        this.priceUnit = this.price / 10;
        // The attribute label decides which single bonus field gets column 5. A label that matches
        // none of the six, as in the weapon-material rows, sets no bonus at all.
        if (ItemData.stripTabs(table[index][4]).equals("元神"))
        {
            this.soulBonus = ItemData.parseNumber(ItemData.stripTabs(table[index][5]));
        }
        else if (ItemData.stripTabs(table[index][4]).equals("生命值"))
        {
            int value = ItemData.parseNumber(ItemData.stripTabs(table[index][5]));
            // Only negative values count, so -20 becomes lifeBonus 20, while a positive value
            // leaves the field at 0.
            if (value < 0)
            {
                this.lifeBonus = Math.abs(value);
            }
        }
        else if (ItemData.stripTabs(table[index][4]).equals("灵力值"))
        {
            int value = ItemData.parseNumber(ItemData.stripTabs(table[index][5]));
            // Same rule as life: -50 becomes spiritBonus 50.
            if (value < 0)
            {
                this.spiritBonus = Math.abs(value);
            }
        }
        else if (ItemData.stripTabs(table[index][4]).equals("肉体强度"))
        {
            this.bodyStrength = ItemData.parseNumber(ItemData.stripTabs(table[index][5]));
        }
        else if (ItemData.stripTabs(table[index][4]).equals("转职成功率"))
        {
            this.transformRate = ItemData.parseNumber(ItemData.stripTabs(table[index][5]));
        }
        else if (ItemData.stripTabs(table[index][4]).equals("天赋"))
        {
            this.talentBonus = ItemData.parseNumber(ItemData.stripTabs(table[index][5]));
        }
        this.description = ItemData.stripTabs(table[index][6]);
    }

    /**
     * Keeps only '-' and digit characters, so "\t-20\t" yields -20. Text with no digits makes
     * Integer.valueOf throw NumberFormatException.
     */
    private static int parseNumber(String text)
    {
        char[] cs = text.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int idx = 0; idx < cs.length; idx++)
        {
            if (cs[idx] == '-' || cs[idx] >= '0' && cs[idx] <= '9')
            {
                buffer.append(cs[idx]);
            }
        }
        return Integer.valueOf(buffer.toString()).intValue();
    }

    /**
     * Reports the first nonzero bonus in the order soul, life, spirit, body strength. Life and
     * spirit are percentages of hero stat 7 and stat 8: lifeBonus 20 with stat 7 at 450 gives
     * 450*20/100 = 90. Items with only a transform-rate or talent bonus report 0.
     */
    public final String useItem()
    {
        return new StringBuilder(String.valueOf(this.name)).append("使用成功,").append(ItemData.stripTabs(ItemData.table[this.itemIndex][4]))
                .append("回复").append(this.soulBonus != 0 ? this.soulBonus : this.lifeBonus != 0 ?
                        GameCore.heroStats.getStat(7) * this.lifeBonus / 100 : this.spiritBonus != 0 ? GameCore.heroStats.getStat(8) * this.spiritBonus / 100 :
                        this.bodyStrength != 0 ? this.bodyStrength : 0)
                .toString();
    }

    public final String getPriceLabel(boolean bulk)
    {
        return new StringBuilder(String.valueOf(this.name)).append("|L价格: D").append(this.getPrice(bulk)).append("|").append(this.description)
                .toString();
    }

    /**
     * When bulk is true the price rises by 20% with integer division, so 80 becomes 9600/100 = 96.
     */
    public final int getPrice(boolean bulk)
    {
        return bulk ? this.price * 120 / 100 : this.price;
    }

    public final String getSummary()
    {
        return new StringBuilder(String.valueOf(this.name)).append("|").append(this.description).toString();
    }

    /**
     * Reads column 4 from the table through itemIndex each time, because no field stores the
     * label.
     */
    public final String getAttributeType()
    {
        return ItemData.stripTabs(ItemData.table[this.itemIndex][4]);
    }

    public final String getTitle()
    {
        return new StringBuilder(String.valueOf(this.name)).append(" ").append(this.description).toString();
    }

    @Override
    public final String toString()
    {
        // The quantity is appended straight after the description with no separator.
        return new StringBuilder(String.valueOf(this.name)).append(":").append(this.description).append(this.quantity).append(" icon=").append(this.icon)
                .append(" ").append(this.extraA).append(" ").append(this.extraB).append(" ").append(this.extraC).append(" ").append(this.talentBonus)
                .toString();
    }
}
