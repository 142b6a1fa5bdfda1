/*
 * Presents the game on a SurfaceView. repaint locks the surface canvas and clears it to black.
 * paint then scales the AndroidSystem off-screen bitmap from its game rectangle onto the screen
 * rectangle, offset by the system offset plus any pending shake, and repaint posts the frame.
 * Every touch goes to AndroidSystem.checkPointEvent, and also to the joystick handler while the
 * joystick is shown. The KEY_ constants are the J2ME key codes that ShanZhaiActivity maps Android
 * keys onto. The constructor needs ShanZhaiActivity.getInstance() to be set already, since it
 * queries the package manager through it.
 */
package com.nordanex;

import app.game.Game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nordanex.achieve.AndroidSystem;
import com.nordanex.tool.multipoint.WrapMotionEvent;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Graphics;

public class ShanZhaiView extends SurfaceView implements SurfaceHolder.Callback
{
	public Paint mPaint = new Paint();
	public String vender = "market://search?q=pub:examplepub";

	/**
	 * Listed in pairs, covering 18 codes: every KEY_ constant except KEY_NUM5.
	 */
	public int[] reflectOrder = {
			KEY_UP,                    KEY_DOWN,
			KEY_LEFT,                  KEY_RIGHT,
			KEY_NUM1,                  KEY_NUM3,
			KEY_NUM7,                  KEY_NUM9,
			KEY_NUM0,                  KEY_FIRE,
			KEY_STAR,                  KEY_POUND,
			KEY_CMDLEFT,			   KEY_CMDRIGHT,
			KEY_NUM2,				   KEY_NUM4,
			KEY_NUM6,				   KEY_NUM8
	};
	
	public static final int KEY_UP=-1;
	public static final int KEY_DOWN=-2;
	public static final int KEY_LEFT=-3;
	public static final int KEY_RIGHT=-4;
	public static final int KEY_FIRE=-5;
	public static final int KEY_CMDLEFT=-6;
	public static final int KEY_CMDRIGHT=-7;
	
	/**
	 * Digits, star and pound equal their ASCII character codes ('0' is 0x30), which matches the
	 * J2ME Canvas key constants.
	 */
	public static final int KEY_NUM0=0x30;
	public static final int KEY_NUM1=0x31;
	public static final int KEY_NUM2=0x32;
	public static final int KEY_NUM3=0x33;
	public static final int KEY_NUM4=0x34;
	public static final int KEY_NUM5=0x35;
	public static final int KEY_NUM6=0x36;
	public static final int KEY_NUM7=0x37;
	public static final int KEY_NUM8=0x38;
	public static final int KEY_NUM9=0x39;
	public static final int KEY_STAR=0x2a;
	public static final int KEY_POUND=0x23;
	
	private int keyPoint;
	public AndroidSystem system = AndroidSystem.instance;

	public SurfaceHolder mHolder;

	public Graphics g;
	
	
	@SuppressWarnings("deprecation")
	public ShanZhaiView(Context context)
	{
		super(context);

		// 获得SurfaceHolder对象
		mHolder = this.getHolder();

		// 给SurfaceView当前的持有者一个回调对象
		mHolder.addCallback(this);

		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

		// repaint replaces g.canvas with a freshly locked canvas each frame.
		g = new Graphics(mHolder.lockCanvas());

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		//设置匹配对象的集合
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Launcher activities of the installed apps.
		mApps = ShanZhaiActivity.getInstance().getPackageManager().queryIntentActivities(intent, 0);
	}

	//得到搜索到的应用信息
	public List mApps;

	public void draw(Context context, GL10 gl)
	{
	}

	/** 当viewlet接触屏幕后的处理 */
	public void onJoyStickTouchEvent(MotionEvent event)
	{
		// Reads up to two pointers; with one finger x2 and y2 stay 0.
		int motionCount = event.getPointerCount();
		int x1 = (int)event.getX(0);
		int y1 = (int)event.getY(0);
		int x2 = 0;
		int y2 = 0;
		
		// 第二个触点只在多指时存在
		if (motionCount > 1)
		{
			x2 = (int)event.getX(1);
			y2 = (int)event.getY(1);
		}
		
		WrapMotionEvent.wrap(event).getAction();
	}
	
   /**
    * 单点触控传递给系统
    */
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
	   // Every touch is consumed, since this returns true whether or not the joystick is shown.
	   system.checkPointEvent(event);
	   
	   if (AndroidSystem.showJoyStick)
	   {
		   onJoyStickTouchEvent(event);
	   }

	   return true;
   }
   
   public void paint(Graphics g)
   {
	   // Anti-aliasing and bitmap filtering smooth the scaled game bitmap.
	   g.canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	   
	   // The shake moves the game from setGameRect's offset (which centres it when zoom is off); offx
	   // and offy keep that offset, which the touch mapping takes off.
	   int dx=system.offx+Game.shakeOffsetX;
	   int dy=system.offy+Game.shakeOffsetY;
	   
	   //坐标系坐标点的移动
	   g.canvas.translate(dx, dy);
	   
	   // Scales the bitmap's game rectangle onto the screen rectangle.
	   g.canvas.drawBitmap(system.buff.bitmap, system.game, system.screen, g.fillPaint);
	   
	   // Undoes the shift so later drawing on this canvas is not offset.
	   g.canvas.translate(-dx, -dy);
	   
	   //清零，这样不会多次shake
	   Game.shakeOffsetX=0;
	   Game.shakeOffsetY=0;
   }
   
   public void repaint()
   {
	   Canvas canvasSurface = mHolder.lockCanvas();
	   
	   // lockCanvas returns null while no surface exists, and the frame is then skipped.
	   if(canvasSurface != null)
	   {
		   g.canvas = canvasSurface;
		   g.setColor(0x0);
		   // Clearing first means the area outside an offset or shaken game bitmap shows black
		   // instead of old pixels.
		   g.fillRect(0, 0, AndroidSystem.SCREEN_WIDTH, AndroidSystem.SCREEN_HEIGHT);
	    
		   paint(g);

		   //把画布更新到手机屏幕上
		   mHolder.unlockCanvasAndPost(canvasSurface);
	   }
	   else
	   {
		   System.out.println(canvasSurface + " canvas paint error!");
	   }
   }
   
   @Override  
   public void surfaceCreated(SurfaceHolder holder)
   {
   }


   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
   {
   }


   @Override
   public void surfaceDestroyed(SurfaceHolder holder)
   {
   }

}
