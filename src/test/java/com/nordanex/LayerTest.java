/*
 * Checks four parts of the J2ME layer under Robolectric: the app name string, the pointer index
 * kept in a wrapped touch action, font sizes, and a MIDI player's states. The tests share no
 * fields; only the shadow player's media info provider is set globally.
 */
package com.nordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.nordanex.tool.multipoint.WrapMotionEvent;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerTest {
   // ShanZhaiActivity starts the MIDlet class that app_name names.
   @Test
   public void appNameIsTheMidlet() {
      assertEquals("cat.platform.j2me.MainLet", RuntimeEnvironment.getApplication().getString(R.string.app_name));
   }

   // AndroidSystem switches on 261/262 for the second pointer.
   @Test
   public void actionKeepsPointerIndex() {
      MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
      p[1].id = 1;
      MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
      // 261 is ACTION_POINTER_DOWN (5) with pointer index 1 shifted into bits 8 and up: 5 | 1 << 8
      // = 261.
      MotionEvent e = MotionEvent.obtain(0, 0, 261, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
      // Masking would turn this into 5 and lose which pointer went down.
      assertEquals(261, WrapMotionEvent.wrap(e).getAction());
   }

   // GameCore lays text out with small (8), medium (0) and large (16) fonts and a CJK char width.
   @Test
   public void fontSizesGrow() {
      Font s = Font.getFont(0, 0, 8), m = Font.getFont(0, 0, 0), l = Font.getFont(0, 0, 16);
      assertTrue(s.getHeight() < m.getHeight() && m.getHeight() < l.getHeight());
      assertTrue(s.charWidth('\u554a') > 0 && s.stringWidth("ab") < l.stringWidth("ab"));
   }

   // MidiPlayer may prefetch before it realizes, and reads the state back.
   @Test
   public void playerStates() throws Exception {
      // Gives any data source an empty MediaInfo, so the shadow player has media to load.
      ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo());
      Player p = Manager.createPlayer(new ByteArrayInputStream(new byte[] { 'M', 'T', 'h', 'd' }), "audio/midi");
      assertEquals(Player.UNREALIZED, p.getState());
      // Prefetch comes before realize here; the later realize must not lower the state below
      // PREFETCHED.
      p.prefetch();
      p.realize();
      assertEquals(Player.PREFETCHED, p.getState());
      p.start();
      assertEquals(Player.STARTED, p.getState());
      // Stopping a started player returns it to PREFETCHED, not REALIZED.
      p.stop();
      assertEquals(Player.PREFETCHED, p.getState());
   }
}
