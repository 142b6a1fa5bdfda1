/*
 * Connects a TCP socket to the host and port of a socket address when constructed, and closes that
 * socket on close.
 */
package com.nordanex.impl;

import java.io.IOException;
import java.net.Socket;

import javax.microedition.io.Connection;

public class AndroidSocketConnection implements Connection {
   private Socket socket;

   // url is "socket://host:port".
   public AndroidSocketConnection(String url, int mode, boolean timeouts) throws IOException {
      int colon = url.lastIndexOf(':');
      socket = new Socket(url.substring(9, colon), Integer.parseInt(url.substring(colon + 1)));
   }

   public void close() throws IOException {
      socket.close();
   }
}
