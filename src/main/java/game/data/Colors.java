/*
 * Two parallel tables pair each one-letter color code with the int color at the same index;
 * indexOfCode returns a code's index, for example 2 for 'W', or -1 when the code is absent.
 */
package game.data;

public abstract class Colors
{
    public static final int[] colorValues = {
        0xfeff9b, 0x13f9e1, 16777215, 16711680,
        0xff00, 0xffff00, 0xff
    };
    public static final char[] colorCodes = {
        'D', 'B', 'W', 'R', 'G', 'Y', 'L'
    };

    public static int indexOfCode(char c)
    {
        int i = 0;
        for(i = 0; i < colorCodes.length; i++)
        if(colorCodes[i] == c)
            return i;

        return -1;
    }

}
