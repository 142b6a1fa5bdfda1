package game.common;

/**
 * Plain holder for one animation sequence: its frame range, delay and loop count.
 */
public final class DataRecord
{
	/** 名称 **/
	public String name ;
	
	/** 起始帧的索引 **/
	public int startFrame ;
	
	/** 结束帧的索引 **/
	public int endFrame ;
	
	/** 帧播放间隔 **/
	public int frameDelay ;
	
	/** 循环播放次数 **/
	public int loopCount ;
}
