/*
 * Wraps a java.net HttpURLConnection opened on the given URL as a MIDP Connection; closing it
 * disconnects.
 */
package com.nordanex.impl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.Connection;

public class AndroidHttpConnection implements Connection {
   private HttpURLConnection conn;

   public AndroidHttpConnection(String url, int mode, boolean timeouts) throws IOException {
      // A malformed URL throws MalformedURLException, which is an IOException.
      conn = (HttpURLConnection) new URL(url).openConnection();
   }

   public void close() {
      conn.disconnect();
   }
}
