package app.battle.effect;

import app.gfx.Util;

public final class StageConfig
{

    public String mapName;
    public int cellType;
    public int code;
    public String iconName;
    public int[] exits = new int[4];

    public StageConfig(String data)
    {
        // "bigmap" skips parsing and sets cellType 500, leaving code, exits and iconName at
        // defaults.
        if (data.equals("bigmap"))
        {
            mapName = "bigmap";
            cellType = 500;
        }
        else
        {
            String[] parts = Util.split(data, ",");
            // parts[1] and parts[0] are swapped into exits[0] and exits[1]; at least 8 fields are
            // needed.
            exits[0] = parseDigits(parts[1]);
            exits[1] = parseDigits(parts[0]);
            exits[2] = parseDigits(parts[2]);
            exits[3] = parseDigits(parts[3]);
            // An unknown letter leaves cellType 0, the same as "b".
            if (parts[4].equals("b"))
            {
                cellType = 0;
            }
            else if (parts[4].equals("m"))
            {
                cellType = 1;
            }
            else if (parts[4].equals("r"))
            {
                cellType = 2;
            }
            else if (parts[4].equals("e"))
            {
                cellType = 3;
            }
            code = parseDigits(parts[5]);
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
