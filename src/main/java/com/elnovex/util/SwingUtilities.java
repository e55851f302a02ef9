/*
 * Runs code on Android's main looper: invokeLater posts and returns, while invokeAndWait blocks
 * the caller until the action has run. Each calling thread gets its own handler bound to the main
 * looper, and with it its own lock object.
 */
package com.elnovex.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public final class SwingUtilities
{	
    private static final ThreadLocal<UiHandler> handlers = new ThreadLocal<UiHandler>();

    public static boolean isEventDispatchThread()
    {
		return Looper.getMainLooper() == Looper.myLooper();
    }
    
    public static void invokeLater(Runnable action)
    {
        getUiHandler().post(action);
    }
    
    public static void invokeAndWait(Runnable action) throws InterruptedException
    {
    	// On the main thread the action runs inline, since waiting there would block the looper
    	// that must run it.
    	if(isEventDispatchThread()){
    		action.run();
    	} else {
    		UiHandler handler = getUiHandler();
			synchronized (handler.lock) {
				// The lock is passed as the message token, which dispatchMessage checks. The
				// poster holds the lock until wait releases it, so the main thread cannot notify
				// before the wait begins.
				handler.postAtTime(action, handler.lock, SystemClock.uptimeMillis());
				handler.lock.wait();
			}
    	}	
    }
    
    private static UiHandler getUiHandler() {
    	UiHandler handler = handlers.get();
    	if (handler == null) {
    		handler = new UiHandler(Looper.getMainLooper());
    		handlers.set(handler);

    	}
    	return handler;
    }
    
   private static class UiHandler extends Handler {
	   Object lock = new Object();
	   
      public UiHandler(Looper looper) {
		   super(looper);
	}

	@Override
      public void dispatchMessage(Message msg) {
    	  if (msg.obj == lock) {
    		  synchronized (lock) {
    			  super.dispatchMessage(msg);
    			  lock.notify();
    		  }
    	  } else {
    		  super.dispatchMessage(msg);
    	  }

      }
   }

}
