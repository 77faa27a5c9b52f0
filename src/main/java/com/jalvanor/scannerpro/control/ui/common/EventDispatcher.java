/*
 * Keeps the latest result code per request code and forwards dispatched results to registered
 * listeners whose request code matches. Listeners stay in registration order and duplicates are
 * kept, so a listener added twice is called twice.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class EventDispatcher {
  ArrayList<ResultListener> listeners = new ArrayList<>();
  HashMap<Integer,Integer> resultCodes = new HashMap<>();

  public static interface ResultListener{
    int getRequestCode();
    void onResult(int resultCode,Bundle data);
  }

  public int getResult(int requestCode){
    try{
      // When no result is stored, unboxing the null lookup throws and the method returns 1000
      // instead.
      return resultCodes.get(requestCode);
    }
    catch (Exception e){
      e.printStackTrace();
      return 1000;
    }
  }

  public void putResult(int requestCode,int resultCode){
    try{
      resultCodes.put(requestCode,resultCode);
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  public void dispatchResult(int requestCode,int resultCode,Bundle data){
    // The code is stored before notifying; an exception from any listener is caught and ends the
    // loop, so later matching listeners are skipped.
    try{
      resultCodes.put(requestCode,resultCode);
      for (ResultListener listener:listeners){
        if (listener !=null){
          if (listener.getRequestCode()==requestCode){
            listener.onResult(resultCode,data);
          }
        }
      }
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  public void addListener(ResultListener listener){
    listeners.add(listener);
  }

  public void removeListener(ResultListener listener){
    listeners.remove(listener);
  }

}
