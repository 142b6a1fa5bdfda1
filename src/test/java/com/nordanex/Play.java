package com.nordanex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

// The start command: mvn -q test -Dtest=Play -Dsteps=FILE (not part of the normal test run).
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
   @Test
   public void play() throws Exception {
      String steps = System.getProperty("steps");
      Host h = Host.start();
      if (steps != null) {
         h.steps(steps);
      }
   }
}
