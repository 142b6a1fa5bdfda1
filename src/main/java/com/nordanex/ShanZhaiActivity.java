/*
 * Hosts a J2ME MIDlet inside an Android activity. onCreate sets up a landscape, full-screen
 * window, passes the screen size to the shared AndroidSystem, creates ShanZhaiView and starts the
 * MIDlet named by the app_name string through reflection, then loads the purchase dialog animation
 * and initialises the billing SDK. Lifecycle and key events go to the MIDlet's display as
 * hide/show notifications and J2ME key codes, while the back key opens the SDK's exit dialog
 * instead. The class also draws the purchase dialog and hit-tests its buttons, sending purchases
 * to the SDK and reporting the result to the battle state. currMIDlet must be set before any key
 * or lifecycle callback forwards to it.
 */
package com.nordanex;

import app.anim.AnimPlayer;
import app.gfx.Rect;
import app.game.Game;
import app.game.GameCore;
import app.intro.MainMenuScreen;
import app.scene.TownScene;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;

import com.nordanex.achieve.AndroidSystem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ShanZhaiActivity extends Activity
{
	/**
	 * False between onPause and onResume, true otherwise.
	 */
	public static boolean MusicOPenOrClose = true;
    private static ShanZhaiActivity instance;

    private static final boolean IS_FREE = false;
    private static final String CHANNEL_FILE = "mmiap.xml";
    /**
     * Caches the channel read by LoadChannelID from CHANNEL_FILE.
     */
    private String channelID;

	HashMap midlets = new HashMap();

	private static AndroidSystem system;
	private Bundle savedInstanceState;
	public ShanZhaiView view;
	private Configuration newConfig;
	public static MIDlet currMIDlet;
	public static String currMIDletName;
	public AnimPlayer jifei;
	public String reLifeFeeName = "reLife";
	public String reLifeFeeName1 = "reLife1";
	public String reLifeFeeName2 = "reLife2";
	public String reLifeFeeName3 = "reLife3";
	private boolean needAd = false;
	public static int displayWidth;
	public static int displayHeight;
	
	public static final int PAY_RESULT_SUCCESS = 0;
	public static final int PAY_RESULT_FAILED = 1;
	public static final int PAY_RESULT_CANCEL = 2;
		
	/**
	 * Zero-based row of xinxi and frame of the dialog animation. send_fee stores the fee code
	 * minus one, so fee code 1 selects row 0.
	 */
	public static int feeIndex;
	
	/**
	 * Rectangles of frame 0 of the dialog animation, relative to the screen centre. Index 0 is the
	 * text box, 1 the purchase button and 2 the button that returns to the map.
	 */
	public Rect jifeiCollision_JH[];
	
	/**
	 * Each row holds a title and a description; paintJifei draws column 1 of row feeIndex.
	 */
	public String xinxi[][]=
		{
		{"正版激活","菩提老祖的交待意味着什么？悟空又是为何大闹天宫进而改变三界的？开启全部后续剧情！"},
		{"精元2000","想要更爽的战斗，战神不能没精元！只需要一条短信即可轻松获得2000精元。"},
		{"金钱5000","战神怎能囊中羞涩？想更帅快点吗？想立刻获得5000金钱吗？"},
		{"10倍经验","升级太慢不爽？立刻获得10倍经验，感受10倍的斩杀快感！"},
		};

	/**视图画面初始化
	 */
	private void initContentView()
	{
		System.out.println("================initContentView=====================");
		// 初始化View视图
		view = new ShanZhaiView(getContext());
		setContentView(view);
		MainMenuScreen.state=1;

		// currMIDlet is static, so only the first creation starts the MIDlet and a recreated
		// activity keeps the one already running.
		if(currMIDlet == null)
			startApp(getString(R.string.app_name));
	}
	
	/**
	 * Returns the cached channelID if there is one. Otherwise it parses CHANNEL_FILE and keeps the
	 * text of the last channel element. A parse or read error clears the cache and returns null,
	 * as does a file with no channel element.
	 */
	private String LoadChannelID(Context context) 
	{
		String string = null;
		if (channelID != null)
		{
			string = channelID;
		} 
		else 
		{
			String content = getResFileContent(CHANNEL_FILE, context);
			
			try 
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new ByteArrayInputStream(content.getBytes()), "utf-8");
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) 
				{
					switch (event) 
					{
					case XmlPullParser.START_TAG:
						if ("channel".equals(parser.getName())) 
						{
							channelID = parser.nextText();
						}
						break;
					default:
						break;
					}
					event = parser.next();
				}
				string = channelID;
			} 
			catch (XmlPullParserException e) 
			{
				channelID = null;
			} 
			catch (IOException e) 
			{
				channelID = null;
			}
		}
		return string;
	}

	/**
	 * Maps pay codes 1 to 4 to the billing aliases "001" to "004"; any other code gives an empty
	 * alias.
	 */
	public static String getFeeAlias(int payCode)
	{
		String feeAlias = "";
		switch(payCode)
		{
			case 1:
				feeAlias = "001";
				break;
			case 2:
				feeAlias = "002";
				break;
			case 3:
				feeAlias = "003";
				break;
			case 4:
				feeAlias = "004";
				break;
		}

		return feeAlias;
	}

	public static ShanZhaiActivity getInstance()
	{
		return instance;
	}

	/**
	 * Reads a classpath resource line by line, dropping the line breaks. Returns null when the
	 * resource is missing or a read fails.
	 */
	private String getResFileContent(String fileName, Context context) 
	{
		String string = null;
		InputStream is = context.getClass().getClassLoader().getResourceAsStream(fileName);
		if (is != null) 
		{
			StringBuilder sb = new StringBuilder();
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));
			try 
			{
				while (bufReader.ready()) 
				{
					sb.append(bufReader.readLine());
				}
				
				bufReader.close();
				string = sb.toString();
			} 
			catch (IOException e) 
			{
			}
		}
		
		return string;
	}
	
	/**
	 * 进入运行主体
	 * @param midletName
	 */
	private void startApp(String midletName)
	{
		System.out.println("execute:" + midletName + ".startApp");
		currMIDletName = midletName;

		try
		{
			// midletName must be a fully qualified class with a public no-argument constructor.
			// Any failure is only printed, which leaves currMIDlet null or set but not started.
			currMIDlet = (MIDlet)Class.forName(midletName).newInstance();
			
			currMIDlet.getMidletAccess().startApp();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
   /**
    * 单色文字输出，多行的形式
    * x：输出的x坐标 y：输出的y坐标 width：x范围 height：y范围 lineGap：两行间距
    *
    */
   public void DrawString(Graphics g,String str,int x, int y, int width, int height, int lineGap)
   {
       // lastBreak ends as the index of the last '\n'. With one present, the text before it is
       // wrapped in the small font and the text after it goes on one extra line below.
       int lastBreak=-1;
       for(int h = 0 ; h < str.length() ; h++)
       {
           if(str.charAt(h)=='\n')
           {
               lastBreak=h;
           }
       }

       if(lastBreak!=-1)
       {
           g.setFont(GameCore.smallFont);
           // Same count as the medium-font branch, using small-font widths. Rows round up, so a
           // lastBreak of 17 with 8 characters per row gives 2 plus 1 = 3 rows.
           int perRow=(width-GameCore.smallCharWidth)/GameCore.smallCharWidth+1;
           int rows=lastBreak/perRow;
           if(lastBreak%perRow!=0)
           {
               rows++;
           }

           int start=0;
           g.setAColor(-1);

           for(int c= 0; c < rows; c++)
           {
               if(c==rows-1)
               {
                   // The last row takes what is left before the break: 17 - 8 * 2 = 1 character.
                   g.drawSubstring(str,start*perRow,lastBreak-perRow*(rows-1),x+GameCore.smallCharWidth/2,y+(height-(GameCore.smallFontHeight+lineGap)*rows)/2+GameCore.smallFontHeight*start,0);
               }
               else
               {
                   g.drawSubstring(str,start*perRow,perRow,x+GameCore.smallCharWidth/2,y+(height-(GameCore.smallFontHeight+lineGap)*rows)/2+GameCore.smallFontHeight*start,0);
               }

               start++;
           }

           // The text after the break goes on one more row. Its centring assumes rows + 1 rows,
           // and it is pushed 10 pixels further down.
           g.drawSubstring(str,lastBreak+1,str.length()-lastBreak-1,x+GameCore.smallCharWidth/2,y+(height-(rows+1)*(GameCore.smallFontHeight+lineGap))/2+GameCore.smallFontHeight*start+10,0);
       }
       else
       {
           g.setFont(GameCore.mediumFont);
           // Characters per row: with width 100 and char width 12, (88 / 12) + 1 = 8.
           int perRow=(width-GameCore.mediumCharWidth)/GameCore.mediumCharWidth+1;
           int rows=str.length()/perRow;
           if(str.length()%perRow!=0)
           {
               rows++;
           }

           // Rows step by the font height only; lineGap enters just the vertical centring term.
           int start=0;
           g.setAColor(-1);

           for(int c= 0; c < rows; c++)
           {
               if(c==rows-1)
               {
                   // Last row length: 20 characters at 8 per row make 3 rows, and this row holds
                   // 20 - 16 = 4 characters. In both branches x is indented by half the small
                   // character width.
                   g.drawSubstring(str,start*perRow,str.length()-perRow*(rows-1),x+GameCore.smallCharWidth/2,y+(height-(GameCore.mediumFontHeight+lineGap)*rows)/2+GameCore.mediumFontHeight*start,0);
               }
               else
               {
                   g.drawSubstring(str,start*perRow,perRow,x+GameCore.smallCharWidth/2,y+(height-(GameCore.mediumFontHeight+lineGap)*rows)/2+GameCore.mediumFontHeight*start,0);
               }

               start++;
           }
       }
   }


	/**中国移动 退出对话框
	 */
	public void chinaMobileExitGame()
	{
		// Only the confirm callback exits; cancelling leaves the game running.
		GameInterface.exit(getInstance(), new GameInterface.IExitCallback()
		{

			public void onConfirmExit()
			{
				exit();
			}

			public void onCancelExit()
			{
			}
		});
	}

	/**退出程序
	 */
	public void exit()
	{
		// Finishes the activity, then ends the whole process.
		this.finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());//杀掉当前进程
	}

    public AudioManager getAudioManager()
    {
        return (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
    }

	// 获取应用程序的上下文
	public Context getContext()
	{

		return this.getBaseContext();
	}

     public InputStream getInputStream(String path)
     {
		// Asset paths are relative, so the leading slash of J2ME-style resource names is dropped:
		// "/rpg/a.bin" opens "rpg/a.bin".
		if (path.startsWith("/"))
			path = path.substring(1);

         InputStream is;
         try
         {
			 is = getAssets().open(path);
         }
         catch (IOException e)
         {

			// A missing asset gives an empty stream rather than null, so callers read zero bytes.
			System.out.println("err open file: " + path);
             e.printStackTrace();

			is = new ByteArrayInputStream(new byte[0]);

         }

         return is;
     }


    public NotificationManager getNotificationManager()
    {
        return (NotificationManager)this.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    public TelephonyManager getTelephonyManager()
    {
        return (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    }

	/**
	 * 屏幕配置改变时重新设置屏幕尺寸
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		System.out.println("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		this.newConfig = newConfig;
		Display display = getWindowManager().getDefaultDisplay();

		// Only AndroidSystem gets the new size; displayWidth and displayHeight keep the size read
		// in onCreate.
		system.setScreen(display.getWidth(), display.getHeight());
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		System.out.println("onCreate()");

		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);

		// Set before initContentView, because ShanZhaiView's constructor reaches the activity
		// through getInstance.
		instance = this;

		//获得抽象层
		if(system == null)
		{
			// system is static, so a recreated activity reuses the same AndroidSystem and only
			// rebinds it with setActivity.
			system = new AndroidSystem();
		}

		system.setActivity(this);

		// The window setup below runs before initContentView, because the no-title feature has to
		// be requested before the content view is set.
		Display display = getWindowManager().getDefaultDisplay();

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		final Window win = this.getWindow();
		
		// 设置全屏
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置屏幕常亮
		win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
					 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		
		system.setScreen(display.getWidth(), display.getHeight());
		
		initContentView();
		
		// Loads the dialog animation and its rectangles, which paintJifei and pointerReleased both
		// index into.
		jifeiInit();
		
		GameInterface.initializeApp(this);
		
		
		// The title starts the music itself (MainMenuScreen state 1) when the SDK has it on.
		if(GameInterface.isMusicEnabled())
			GameCore.musicOn=GameCore.musicAutoStart=true;
	}
	
    @Override
    protected void onDestroy()
    {
        System.out.println("onDestroy()");
        super.onDestroy();
		
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());//杀掉当前进程
		system.notifyDestroyed();
    }
    
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		switch (keyCode)
		{
		// The back key opens the billing SDK exit dialog and is consumed here.
		case KeyEvent.KEYCODE_BACK:
			chinaMobileExitGame();
			handled = true;
			break;
		default:
			// Other keys go to the MIDlet's canvas as J2ME key codes; a held key's repeats are not
			// new presses.
			int key = j2meKey(keyCode);
			if (key != 0)
			{
				if (event.getRepeatCount() == 0)
					currMIDlet.getMidletAccess().getDisplayAccess().keyPressed(key);
				handled = true;
			}
			else
				handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The back key maps to 0, so its release falls through to super here rather than reaching
		// the MIDlet.
		int key = j2meKey(keyCode);
		if (key != 0)
		{
			currMIDlet.getMidletAccess().getDisplayAccess().keyReleased(key);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** The J2ME key code (ShanZhaiView's KEY_ values) of an Android key, or 0 where the game has none. */
	static int j2meKey(int keyCode)
	{
		// Digits map by offset from the 0 key: KEYCODE_5 gives KEY_NUM0 + 5, which is 0x35.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			return ShanZhaiView.KEY_NUM0 + keyCode - KeyEvent.KEYCODE_0;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_STAR:
			return ShanZhaiView.KEY_STAR;
		case KeyEvent.KEYCODE_POUND:
			return ShanZhaiView.KEY_POUND;
		case KeyEvent.KEYCODE_DPAD_UP:
			return ShanZhaiView.KEY_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return ShanZhaiView.KEY_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return ShanZhaiView.KEY_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return ShanZhaiView.KEY_RIGHT;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return ShanZhaiView.KEY_FIRE;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return ShanZhaiView.KEY_CMDLEFT;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return ShanZhaiView.KEY_CMDRIGHT;
		default:
			return 0;
		}
	}

	@Override
	protected void onPause()
	{
		System.out.println("onPause()");
		// Clears the music flag and sends hideNotify to the current MIDlet's display; onResume
		// sets the flag again and sends showNotify.
		MusicOPenOrClose = false;
		currMIDlet.getMidletAccess().getDisplayAccess().hideNotify();
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		System.out.println("onRestart()");
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		MusicOPenOrClose = true;

		System.out.println("onResume()");
		currMIDlet.getMidletAccess().getDisplayAccess().showNotify();
		super.onResume();

	}

	@Override
	protected void onStop()
	{
		System.out.println("onStop()");
		super.onStop();
	}
	public void paintJifei(Graphics g)
	{
		// Draws frame feeIndex at the screen centre. The description then fills text box rectangle
		// 0, shifted by the same centre, with a 5-pixel line gap.
		jifei.getFrame(feeIndex).draw(g,GameCore.halfWidth,GameCore.halfHeight);
		DrawString(g,xinxi[feeIndex][1],jifeiCollision_JH[0].x+GameCore.halfWidth,jifeiCollision_JH[0].y+GameCore.halfHeight,jifeiCollision_JH[0].width,jifeiCollision_JH[0].height,5);
	}
	public void jifeiInit()
	{
		if (jifei==null)
		{
			// Loaded only once. The rectangles of frame 0 serve as the layout for every fee frame.
			jifei=new AnimPlayer("/rpg/sprite/JFD.bin");
			jifeiCollision_JH=jifei.getFrame(0).getRects();
		}
	}
	/**
	 * 触摸屏响应事件
	 */
	public void pointerReleased(int x, int y)
	{
		// Bounds are strict, so a touch exactly on an edge misses. Rectangle 2 is tested before
		// rectangle 1.
		if (x>jifeiCollision_JH[2].x+GameCore.halfWidth&&x<jifeiCollision_JH[2].x+GameCore.halfWidth+jifeiCollision_JH[2].width&&y>jifeiCollision_JH[2].y+GameCore.halfHeight&&y<jifeiCollision_JH[2].y+GameCore.halfHeight+jifeiCollision_JH[2].height)	
		{
			Game.instance.battleState.returnToMap();
		}
		else if (x>jifeiCollision_JH[1].x+GameCore.halfWidth&&x<jifeiCollision_JH[1].x+GameCore.halfWidth+jifeiCollision_JH[1].width&&y>jifeiCollision_JH[1].y+GameCore.halfHeight&&y<jifeiCollision_JH[1].y+GameCore.halfHeight+jifeiCollision_JH[1].height)
		{
			String feeAlias = getFeeAlias(TownScene.payCode);
				
				GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback()
				{
					@Override
					public void onResult(int resultCode, String billingIndex, Object obj)
					{
						// 计费SDK返回1表示订购成功
						if(resultCode == 1)
						{
							Game.instance.battleState.applyPurchase();
						}
						else
						{
							Game.instance.battleState.returnToMap();
						}

					}
				};
				
				// For pay code 1, billing is skipped when the SDK reports the alias as already
				// activated. Every other code goes straight to doBilling, whose third argument is
				// true where code 1 passes false.
				if (TownScene.payCode==1)
				{
					if (GameInterface.getActivateFlag(feeAlias))
					{
						//成功处理
						Game.instance.battleState.applyPurchase();
					}
					else
					{
						GameInterface.doBilling(instance, true, false, feeAlias, null, payCallback);
					}
				}
				else
				{
					GameInterface.doBilling(instance, true, true, feeAlias, null, payCallback);
				}
		}
	}
	
	/**
	 * Sets Game.instance.inJiFei and selects row feeCode - 1, so fee code 3 shows row 2.
	 */
	public void send_fee(int feeCode)
	{
		Game.instance.inJiFei=true;
		feeIndex=feeCode-1;
	}
	
}
