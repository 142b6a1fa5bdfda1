package cat.platform.j2me;

import app.game.KeyEventListener;
import app.game.Game;
import app.ScreenHandle;
import app.gfx.Cleanup;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainLet extends MIDlet
{
	public MyGameCanvas canvas;
	public ScreenHandle platform;
	public KeyEventListener engine;
	
	/** Display object associated with this MIDlet. */
	public Display display;
	
	public static MainLet instance;
	
	public MainLet()
	{
		try
		{
			// Set first so the static quitApp and getDisplay can reach this MIDlet; both throw
			// once quitApp has cleared it.
			instance=this;
			canvas = new MyGameCanvas();
			platform = canvas;
	
			engine = new Game();
			canvas.setEngine(engine);
			engine.setScreenHandle(canvas);
			
			// The loop thread starts before the canvas is made current, so the engine must already
			// be attached at this point.
			new Thread(canvas).start();
			
			display = Display.getDisplay(this);
			//set the graphical elements on the display

			display.setCurrent(canvas);
		}
		catch(Exception e){Cleanup.reset();}
	}

	protected final void startApp()
	{
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean uncondition)
	{
	}

	/** Public method to close (destroy) the game, this method is called by
	 * this MIDlet's canvas.
	 */
	public static void quitApp()
	{
		instance.notifyDestroyed();
		
		// Any getDisplay call after this throws.
		instance=null;
	}
	
	public static Display getDisplay()
	{
		return instance.display;
	}
}
