package com.nordanex.impl;

import javax.microedition.io.Connection;

// An "sms:" address; nothing in the project sends through it.
public class AndroidMessageConnection implements Connection {
   private String url;

   public AndroidMessageConnection(String url) {
      this.url = url;
   }

   public void close() {
   }
}
