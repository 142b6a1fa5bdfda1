package game.common;

/**
 * One exit rectangle of a map, in map pixels.
 */
public final class Exit
{
	/** 名称 **/
	public String name ;
	
	public int x ;
	
	public int y ;
	
	public int width ;
	
	public int height ;
}
