package com.nordanex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// Robolectric never loads "javax." classes in its sandbox, so the J2ME layer could not use Android
// there; this runner lets the sandbox load javax.microedition.* too (Android's khronos aside).
public class J2meRunner extends RobolectricTestRunner {
   public J2meRunner(Class<?> c) throws InitializationError {
      super(c);
   }

   @Override
   protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
      InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m));
      return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
            b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
            b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
         @Override
         public boolean shouldAcquire(String name) {
            return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
                  || super.shouldAcquire(name);
         }
      };
   }
}
