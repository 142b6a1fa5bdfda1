/*
 * Adapts Android to an MIDP-style system layer: it reads manifest properties, turns touch events
 * into game-space pointer calls on the current Display, converts between key codes and game
 * actions, opens connections by URL scheme, and handles repaint, vibration and process exit.
 * setScreen stores the screen size and calls setGameRect, which picks the offsets and the game and
 * screen rects from orientation and zoom, then allocates the off-screen buffer. checkPointEvent
 * depends on those rects and offsets, so setScreen must run before touch input or drawing. Static
 * GameCore flags track which pointers are down and carry commands across events.
 */
package com.nordanex.achieve;

import app.game.GameCore;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.nordanex.ShanZhaiActivity;
import com.nordanex.ShanZhaiView;
import com.nordanex.impl.AndroidHttpConnection;
import com.nordanex.impl.AndroidMessageConnection;
import com.nordanex.impl.AndroidSocketConnection;
import com.nordanex.impl.sms.SMSRecvListener;
import com.nordanex.tool.multipoint.WrapMotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AndroidSystem {

	public static ShanZhaiActivity getActivity() {
		return ShanZhaiActivity.getInstance();
	}

	/**
	 * Points to the most recently constructed AndroidSystem.
	 */
	public static AndroidSystem instance;
	/**
	 * Fixed logical resolution: size of the game rect, of the buffer, and the target space for
	 * touch coordinates.
	 */
	public static int GAME_WIDTH = 640;
	public static int GAME_HEIGHT = 360;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/**
	 * With zoom the whole screen is scaled to the game rect; without it the game is centred
	 * horizontally at 1:1.
	 */
	public static boolean zoom=true;
	public static boolean enableModeMenu=false;
	public static boolean showJoyStick=false;
	public static boolean landScape=true;
	public static boolean antiAlias = false;

	/**
	 * Created by setScreen at GAME_WIDTH x GAME_HEIGHT; getGraphics and repaint dereference it, so
	 * they need setScreen first.
	 */
	public Image buff;
	/**
	 * Built from whatever SCREEN_WIDTH/SCREEN_HEIGHT hold at construction; setGameRect replaces
	 * it.
	 */
	public Rect screen = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	public Rect game = new Rect(0, 0, GAME_WIDTH, GAME_HEIGHT);
	/**
	 * Set by setGameRect: offy is always 0, and offx is 0 with zoom or half the spare screen width
	 * without it.
	 */
	public int offx,offy;
	
	private SMSRecvListener smsRecvListener;
	
	/**
	 * Trimmed manifest keys mapped to trimmed values; a repeated key keeps its last value.
	 */
	private HashMap properties = new HashMap();

	public AndroidSystem() {
		instance =  this;
		// The activity field declared further down is already assigned here, because field
		// initializers run before the constructor body.
		loadProperties();
	}

	// Reads "key: value" lines of the manifest into the properties map.
	private void loadProperties() {
		try {
	    	InputStream is=activity.getInputStream("/META-INF/MANIFEST.MF");
	    	BufferedReader br=new BufferedReader(new InputStreamReader(is));
	    	String str=br.readLine();
	    	while(str!=null){
	    		String[] kv = str.split(":");
	    		if(kv.length>1){
	    			
	    			for(int i=0;i<kv.length;i++){
	    				kv[i] = kv[i].trim();
	    			}
					this.properties.put(kv[0], kv[1]);
				}
	    		str=br.readLine();
	    	}
	    	br.close();
	    	
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Reported unchanged by numColors.
	 */
	private int syscolor=65536;

	// Maps touch coordinates to game coordinates and forwards them as pointer events.
	public void checkPointEvent(MotionEvent event) {

		// x,y come from the first pointer and x2,y2 from the last one (index count-1); if reading
		// throws, the values not yet read stay 0.
		int count = event.getPointerCount();
		float x = 0;
		float y = 0;
		float x2 = 0;
		float y2 = 0;
		try {
			x = event.getX();
			y = event.getY();
			x2 = event.getX(count-1);
			y2 = event.getY(count-1);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		
		if(landScape){
			if(zoom){
				// Example: on a 1280x720 screen a touch at (640,360) becomes (320,180).
				x = x * game.width() / screen.width();
				y = y * game.height() / screen.height();
				x2 = x2 * game.width() / screen.width();
				y2 = y2 * game.height() / screen.height();
				// Touches outside the game rect are dropped before any dispatch, so that event's
				// action is lost too; a value equal to the width or height still passes.
				if (x < 0 || y < 0 || (x > game.width() || y > game.height())) {
					return;
				}
			}
			else{
				// Example: a 1000-wide screen gives offx = (1000-640)>>1 = 180, so x=200 maps to
				// 20.
				x = x - offx;
				y = y - offy;
				x2 = x2 - offx;
				y2 = y2 - offy;
				if (x < 0 || y < 0 || (x > game.width() || y > game.height())) {
					return;
				}
			}
		}
		else{
			// Portrait removes setGameRect's offset (0 with zoom), then scales (by 1 without zoom).
			x = (x - offx) * game.width() / screen.width();
			y = (y - offy) * game.height() / screen.height();
			x2 = (x2 - offx) * game.width() / screen.width();
			y2 = (y2 - offy) * game.height() / screen.height();
			if (x < 0 || y < 0 || (x > game.width() || y > game.height())) {
				return;
			}
		}

		int rawx, rawy;

		// The cast truncates toward zero, so 319.9 becomes 319.
		rawx = (int) x;
		rawy = (int) y;

		
		int rawx2, rawy2;

		rawx2 = (int) x2;
		rawy2 = (int) y2;
		
		
		
		
		System.out.println("point "+rawx+" "+rawy);

		int action = WrapMotionEvent.wrap(event).getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Display.getCurrentDisplayAccess().pointerPressed(rawx, rawy);
			GameCore.pointer0Down = true;
			break;
		case MotionEvent.ACTION_UP:
			Display.getCurrentDisplayAccess().pointerReleased(rawx, rawy);
			// Releasing the last finger clears any command saved while a second pointer was
			// active.
			GameCore.savedCommand=0;
			GameCore.pointer0Down = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are delivered as repeated pointerPressed calls, one per pointer marked down,
			// each after clearing pendingCommand.
			if(GameCore.touchMoveAccepted){
				if (GameCore.pointer0Down) {
					GameCore.pendingCommand = 0;
					Display.getCurrentDisplayAccess().pointerPressed(rawx, rawy);
				}
				if (GameCore.pointer1Down) {
					GameCore.pendingCommand = 0;
					Display.getCurrentDisplayAccess().pointerPressed(rawx2, rawy2);
				}
				
			}
			break;
		// Shifting 0 leaves ACTION_POINTER_DOWN unchanged, so this matches pointer index 0.
		case MotionEvent.ACTION_POINTER_DOWN | (0 << MotionEvent.ACTION_POINTER_ID_SHIFT):// pointer 0 down
			if (GameCore.pointer1Down) {
				GameCore.savedCommand = GameCore.pendingCommand;
			}

			Display.getCurrentDisplayAccess().pointerPressed(rawx, rawy);
			GameCore.pointer0Down = true;
			break;
		// savedCommand is loaded before the release call, pendingCommand is read back after it, then
		// savedCommand is cleared.
		case MotionEvent.ACTION_POINTER_UP | (0 << MotionEvent.ACTION_POINTER_ID_SHIFT): // pointer 0 up
			GameCore.savedCommand = GameCore.pendingCommand;
			Display.getCurrentDisplayAccess().pointerReleased(rawx, rawy);
			GameCore.pendingCommand = GameCore.savedCommand;
			GameCore.savedCommand=0;
			GameCore.pointer0Down = false;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:// pointer 1 down
			// Saves the first pointer's command before the second press can overwrite
			// pendingCommand.
			GameCore.savedCommand = GameCore.pendingCommand;
			Display.getCurrentDisplayAccess().pointerPressed(rawx2, rawy2);
			GameCore.pointer1Down = true;
			break;
		case MotionEvent.ACTION_POINTER_2_UP:// pointer 1 up
			Display.getCurrentDisplayAccess().pointerReleased(rawx2, rawy2);
			// Restores the command saved at pointer-1 down once that pointer is released.
			GameCore.pendingCommand = GameCore.savedCommand;
			GameCore.savedCommand=0;
			GameCore.pointer1Down = false;
			break;
		// Other actions, such as cancel, are ignored.
		default:
			break;
		}
	}

	/**
	 * Maps directional keys and fire to Canvas actions and digits 1, 3, 7, 9 to GAME_A..GAME_D;
	 * any other key gives 0. getKeyCode is the inverse for these nine.
	 */
	public int getGameAction(int keycode) {
		int code = 0;
		switch (keycode) {
		case ShanZhaiView.KEY_UP:
			code = Canvas.UP;
			break;
		case ShanZhaiView.KEY_DOWN:
			code = Canvas.DOWN;
			break;
		case ShanZhaiView.KEY_LEFT:
			code = Canvas.LEFT;
			break;
		case ShanZhaiView.KEY_RIGHT:
			code = Canvas.RIGHT;
			break;
		case ShanZhaiView.KEY_FIRE:
			code = Canvas.FIRE;
			break;
		case '1':
			code = Canvas.GAME_A;
			break;
		case '3':
			code = Canvas.GAME_B;
			break;
		case '7':
			code = Canvas.GAME_C;
			break;
		case '9':
			code = Canvas.GAME_D;
			break;

		default:
			break;
		}
		return code;
	}

	public Graphics getGraphics() {
		// Drawing goes to the off-screen buffer, not the view.
		return buff.getGraphics();
	}

	public int getHeight() {
		// Reports the logical game height, not the physical screen height.
		return game.height();
	}

	public int getKeyCode(int gameAction) {
		int code = 0;
		switch (gameAction) {
		case Canvas.UP:
			code = ShanZhaiView.KEY_UP;
			break;
		case Canvas.DOWN:
			code = ShanZhaiView.KEY_DOWN;
			break;
		case Canvas.LEFT:
			code = ShanZhaiView.KEY_LEFT;
			break;
		case Canvas.RIGHT:
			code = ShanZhaiView.KEY_RIGHT;
			break;
		case Canvas.FIRE:
			code = ShanZhaiView.KEY_FIRE;
			break;
		case Canvas.GAME_A:
			code = '1';
			break;
		case Canvas.GAME_B:
			code = '3';
			break;
		case Canvas.GAME_C:
			code = '7';
			break;
		case Canvas.GAME_D:
			code = '9';
			break;
		default:
			break;
		}
		return code;
	}

	/**
	 * Returns null for unlisted codes and an empty name for the soft keys (KEY_CMDLEFT, KEY_CMDRIGHT).
	 */
	public String getKeyName(int keyCode) {
		String ret = null;
		switch (keyCode) {
		case ShanZhaiView.KEY_UP:
			ret = "Up";
			break;
		case ShanZhaiView.KEY_DOWN:
			ret = "Down";
			break;
		case ShanZhaiView.KEY_LEFT:
			ret = "Left";
			break;
		case ShanZhaiView.KEY_RIGHT:
			ret = "Right";
			break;
		case ShanZhaiView.KEY_FIRE:
			ret = "Select";
			break;
		case '1':
			ret = "1";
			break;
		case '2':
			ret = "2";
			break;
		case '3':
			ret = "3";
			break;
		case '4':
			ret = "4";
			break;
		case '5':
			ret = "5";
			break;
		case '6':
			ret = "6";
			break;
		case '7':
			ret = "7";
			break;
		case '8':
			ret = "8";
			break;
		case '9':
			ret = "9";
			break;
		case '0':
			ret = "0";
			break;
		case ShanZhaiView.KEY_CMDLEFT:
			ret = "";
			break;
		case ShanZhaiView.KEY_CMDRIGHT:
			ret = "";
			break;
		default:
			break;
		}
		return ret;
	}

	public String getProperty(String key) {
		String ret = (String) this.properties.get(key);
		// A missing key gives "0", so callers cannot tell it apart from a stored "0".
		return ret == null ? "0" : ret;
	}

	public int getWidth() {
		return game.width();
	}

	public boolean hasPointerEvents() {
		return true;
	}

	public boolean hasPointerMotionEvents() {
		return true;
	}

	public boolean hasRepeatEvents() {
		return true;
	}
	public boolean isColor() {
		return true;
	}

	public void notifyDestroyed() {
		// Kills the app's own process, so the call does not return normally.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public int numAlphaLevels() {
		return 8;
	}

	public int numColors() {
		return syscolor;
	}

	public Connection open(String url, int mode, boolean timeouts) throws IOException {
		Connection connection;
		// Prefix matching is case-sensitive and exact, so "https:" matches none of these and
		// throws.
		if (url.startsWith("http:")) {
			connection = new AndroidHttpConnection(url, mode, timeouts);
		} else if (url.startsWith("sms:")) {
			connection = new AndroidMessageConnection(url);
		} else if (url.startsWith("socket:")) {
			connection = new AndroidSocketConnection(url, mode, timeouts);
		} else {
			throw new IOException("Unkown protocl:" + url);
		}
		return connection;
	}

	public final boolean platformRequest(String url) {
		// Hands the URL to Android as a VIEW intent; the result is true whether or not the URL was
		// handled.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
		return true;
	}

	public void repaint() {
		// With no view attached nothing happens, not even the buffer graphics reset.
		if (activity.view != null) {
			activity.view.repaint();
			buff.getGraphics().reset();
		}
	}

	/**
	 * The region is ignored; this behaves exactly like repaint().
	 */
	public void repaint(int x, int y, int width, int height) {
		if (activity.view != null) {
			activity.view.repaint();
			buff.getGraphics().reset();
		}
	}

	/**
	 * Taken from the activity singleton when the object is built; setActivity replaces it.
	 */
	private ShanZhaiActivity activity = ShanZhaiActivity.getInstance();
	
	public void setActivity(ShanZhaiActivity activity) {
		this.activity = activity;
	}
	
	public void setGameRect() {
		Configuration newConfig = activity.getResources().getConfiguration();
		// An orientation that is neither landscape nor portrait leaves the rects, offsets and
		// landScape unchanged.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			landScape = true;
			if(zoom){
				offx=0;
				offy=0;
				game = new Rect(0, 0, GAME_WIDTH, GAME_HEIGHT);
				screen = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			}
			else{
				// If the screen is narrower than the game, offx goes negative, e.g. (480-640)>>1 =
				// -80.
				offx=(SCREEN_WIDTH-GAME_WIDTH)>>1;
				offy=0;
				game = new Rect(0, 0, GAME_WIDTH, GAME_HEIGHT);
				// Making screen equal to game keeps the scale factor at 1 in checkPointEvent's
				// portrait branch.
				screen = new Rect(0, 0, game.width(), game.height());
			}
			
		}
		else if (newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT){
			landScape = false;
			if(zoom){
				offy=0;
				offx=0;
				game = new Rect(0, 0, GAME_WIDTH, GAME_HEIGHT);
				screen = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			}
			else{
				// Both orientations build the same rects and offsets; only landScape differs,
				// which selects the branch used in checkPointEvent.
				offx=(SCREEN_WIDTH-GAME_WIDTH)>>1;
				offy=0;
				game = new Rect(0, 0, GAME_WIDTH, GAME_HEIGHT);
				screen = new Rect(0, 0, game.width(), game.height());				
			}
		}
	
		
	}


	public void setScreen(int w, int h) {
		// The static sizes are set first because setGameRect reads them.
		this.SCREEN_WIDTH = w;
		this.SCREEN_HEIGHT = h;
		setGameRect();
		// Each call makes a new buffer, so earlier buffer contents and graphics state are
		// discarded.
		buff = Image.createImage(GAME_WIDTH, GAME_HEIGHT);

	}

	public SMSRecvListener getSmsRecvListener() {
		return smsRecvListener;
	}
	
	public void setSmsRecvListener(SMSRecvListener smsListener) {
		this.smsRecvListener = smsListener;
	}

	public void updateDisplayable(Displayable displayable) {
	}
	
	public boolean vibrate(int duration){
		Vibrator vibrator = (Vibrator)this.activity.getSystemService(this.activity.VIBRATOR_SERVICE);
		// Waits 10 ms, then vibrates for duration ms; -1 plays the pattern once without repeating.
		long []pattern = {10,duration};
		vibrator.vibrate(pattern,-1);
		// Always returns false, even after asking the vibrator to run.
		return false;
	}
}
