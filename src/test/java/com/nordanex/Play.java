package com.nordanex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The start command: mvn -q test -Dtest=Play -Dsteps=FILE (not part of the normal test run).
// Robolectric gives every run new, empty app files and deletes them when it ends; with
// -Dfiles=DIR the run starts over the files kept in DIR and keeps its own there when the steps end.
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
   @Test
   public void play() throws Exception {
      String steps = System.getProperty("steps"), files = System.getProperty("files");
      File app = RuntimeEnvironment.getApplication().getFilesDir();
      if (files != null) {
         copy(new File(files), app);
      }
      Host h = Host.start();
      if (steps != null) {
         h.steps(steps);
      }
      if (files != null) {
         copy(app, new File(files));
      }
   }

   static void copy(File from, File to) throws Exception {
      to.mkdirs();
      File[] fs = from.listFiles();
      for (int i = 0; fs != null && i < fs.length; i++) {
         Files.copy(fs[i].toPath(), new File(to, fs[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
   }
}
