/*
 * Runs the game on a full-screen J2ME canvas. run() is the game loop: each frame it calls the
 * engine's update, forces a synchronous repaint, then sleeps to pad the frame to
 * DebugConfig.frameTime, until exitApp is set, after which it quits the MIDlet. Key and pointer
 * callbacks forward to the KeyEventListener given to setEngine, so it must be set before the loop
 * thread starts or any event arrives. The pause flag makes paint show a resume prompt, and the
 * next key or pointer press clears it; only a pointer press also calls the engine's resume.
 */
package cat.platform.j2me;

import app.game.DebugConfig;
import app.game.GameCore;
import app.game.Game;
import app.game.KeyEventListener;
import app.ScreenHandle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MyGameCanvas extends Canvas implements ScreenHandle, Runnable
{

	/**
	 * 退出标志
	 */
	public static boolean exitApp = false;

	/**
	 * 游戏循环次数
	 */
	public static long cycles = 0;

	/**
	 * 游戏帧率 和 当前画屏帧率
	 */
	public static long tfps, cfps;

	public KeyEventListener engine;

	/**
	 * 构造方法
	 * 设置画布占整个屏幕
	 */
	public MyGameCanvas()
	{
		//设置全屏
		setFullScreenMode(true);
	}
	
	/**
	 * Unlike the no-argument constructor, this one does not request full-screen mode.
	 */
	public MyGameCanvas(KeyEventListener _engine)
	{
		setEngine(_engine);
	}

	/**
	 * 设置退出标志
	 */
	public void exit()
	{
		exitApp = true;
	}

	/*
	 * 进入后台
	 * @see javax.microedition.lcdui.Canvas#hideNotify()
	 */
	protected void hideNotify()
	{
		super.hideNotify();
		//暂停游戏
		if (Game.pauseOnHide)
		{
			// The engine pauses only when Game.pauseOnHide is set, but input state is reset on
			// every hide.
			engine.pause();
			pause = true;
		}

		GameCore.resetInput();
	}

	/**
	 * 按键操作
	 */
	protected void keyPressed(int keyCode)
	{
		if (pause)
		{
			pause = false;
		}

		engine.keyPressed(keyCode);
	}
	
	/**
	 * 按键释放；暂停时作为按下传给引擎
	 */
    protected void keyReleased ( int keyCode )
    {
    	if (pause)
		{
			pause = false;
			engine.keyPressed(keyCode);
		}
    	else
    		engine.keyReleased(keyCode);

    }

	/**
	 * Set only when hideNotify paused the engine. While it holds, paint draws the prompt instead
	 * of the game.
	 */
	boolean pause;

	/**
	 * 画屏
	 */
	public void paint(Graphics g)
	{
		if (pause)
		{
			g.setColor(0);
			g.fillRect(0,0,GameCore.screenWidth,GameCore.screenHeight);
			g.setColor(16777215);
			g.drawString("点击屏幕继续", GameCore.screenWidth>>1, GameCore.screenHeight>>1,  Graphics.HCENTER | Graphics.BASELINE);
		}
		else
			engine.paint(g);
	}

	/**
	 * 事件操作
	 * @param x int
	 * @param y int
	 */
	protected void pointerDragged(int x, int y)
	{
		engine.pointerDragged(x, y);
	}

	protected void pointerPressed(int x, int y)
	{
		if (pause)
		{
			engine.resume();
			pause=false;
		}
		else
			engine.pointerPressed(x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		engine.pointerReleased(x, y);
	}

	/**
	 * 游戏运行主循环
	 */
	public void run()
	{
		// Subtracting 1 ms here and for frameStart keeps the later elapsed-time divisors at least
		// 1.
		long start = System.currentTimeMillis() - 1;
		long frameStart;
		long elapsed;

		while(!exitApp)
		{
			// cycles grows by 1000 per frame, so cycles divided by elapsed milliseconds gives
			// frames per second directly: 300 frames over 10000 ms give 300000 / 10000 = 30.
			cycles += 1000;

			frameStart = System.currentTimeMillis() - 1;

			GameCore.touchMoveAccepted = false;

			engine.update();

			//repaint等价于一次draw调用
			repaint();
			//serviceRepaints促进repaint事件
			//使游戏逻辑与游戏画屏动作分离，让系统产生repaint事件，进而调用paint函数画屏
			serviceRepaints();

			elapsed = System.currentTimeMillis() - frameStart;

			if (elapsed >= DebugConfig.frameTime)
				Thread.yield();
			else
			{
				try
				{
					// Pads the frame to frameTime: with frameTime 50 and 20 ms spent, it sleeps 30
					// ms.
					Thread.sleep(DebugConfig.frameTime - elapsed);
				}
				catch(InterruptedException e)
				{
				}
			}

			tfps = cycles / (System.currentTimeMillis() - start);
			cfps = 1000 / (System.currentTimeMillis() - frameStart);
		}

		// Reached only after exit() sets exitApp; it ends the MIDlet from the loop thread.
		MainLet.quitApp();
	}

	public void setEngine(KeyEventListener engine)
	{
		this.engine = engine;
	}

	 protected void showNotify()
	 {
		super.showNotify();
	 }
}
