package com.nordanex.tool.multipoint;

import android.view.MotionEvent;

public class WrapMotionEvent {
   private MotionEvent event;

   private WrapMotionEvent(MotionEvent event) {
      this.event = event;
   }

   public static WrapMotionEvent wrap(MotionEvent event) {
      return new WrapMotionEvent(event);
   }

   // The raw action, pointer index bits included (261 is the second pointer going down).
   public int getAction() {
      return event.getAction();
   }
}
