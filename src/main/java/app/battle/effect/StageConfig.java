package app.battle.effect;

import app.gfx.Util;

public final class StageConfig
{

    public String mapName;
    public int sizeType;
    public int threshold;
    public String iconName;
    public int[] stats = new int[4];

    public StageConfig(String data)
    {
        // "bigmap" skips parsing and sets sizeType 500, leaving threshold, stats and iconName at
        // defaults.
        if (data.equals("bigmap"))
        {
            mapName = "bigmap";
            sizeType = 500;
        }
        else
        {
            String[] parts = Util.split(data, ",");
            // parts[1] and parts[0] are swapped into stats[0] and stats[1]; at least 8 fields are
            // needed.
            stats[0] = parseDigits(parts[1]);
            stats[1] = parseDigits(parts[0]);
            stats[2] = parseDigits(parts[2]);
            stats[3] = parseDigits(parts[3]);
            // An unknown letter leaves sizeType 0, the same as "b".
            if (parts[4].equals("b"))
            {
                sizeType = 0;
            }
            else if (parts[4].equals("m"))
            {
                sizeType = 1;
            }
            else if (parts[4].equals("r"))
            {
                sizeType = 2;
            }
            else if (parts[4].equals("e"))
            {
                sizeType = 3;
            }
            threshold = parseDigits(parts[5]);
            mapName = parts[6];
            iconName = parts[7];
        }
    }

    private static int parseDigits(String s)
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
}
