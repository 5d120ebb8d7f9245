/*
 * Fetches the parking locations once and reports them to a single listener. run() performs the
 * request on the calling thread and encodes the outcome as a message code with the parsed garages
 * as its object. The handler then calls onGetLocationsServiceFinished for code 0 or
 * onGetLocationsServiceFailed with the code for any other value.
 */
package com.pelrevio.android.parkeren.services;

import android.os.Handler;
import android.os.Message;

import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.network.HTTPRequest;
import com.pelrevio.android.parkeren.network.XmlParser;

import java.util.ArrayList;

public class GetLocationsService implements Runnable {
  private static final String LOCATIONS_URL = AppController.locationsURL;
  private GetLocationsServiceListener listener;
  private HTTPRequest request;

  /**
   * Bound to the Looper of the thread that constructs the service, so callbacks arrive there;
   * setListener must be called before the message is handled, because listener is dereferenced
   * without a null check.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          // Use this ArrayList to draw locations on the map
          ArrayList<Garage> list = (ArrayList<Garage>) msg.obj;
          listener.onGetLocationsServiceFinished(list);
          break;
        default:
          listener.onGetLocationsServiceFailed(msg.what);
          break;
      }

    }
  };

  public GetLocationsService() {
  }

  @Override
  public void run() {
    int errorCode = 0;
    request = new HTTPRequest(LOCATIONS_URL);

    Message msg = new Message();
    try {
      errorCode = request.execute(HTTPRequest.RequestMethod.GET);
      String response = request.getResponseString();
      if (errorCode == 7) {
        msg.what = 7;
      } else if (response == null) {
        msg.what = 1;
      } else if (response.contains("Expires")) {
        msg.what = 4;
      } else {        
        msg.obj = XmlParser.parseLocations(null, response);
        // A parser result of null is reported as code 1 rather than as an empty success.
        if (msg.obj==null) {
          msg.what = 1;
        } else {
          msg.what = 0;        
        }
      }
      handler.sendMessage(msg);
    } catch (Exception e) {
      // exception while fetching or parsing the locations
      if (errorCode == 1) {
        // A code of 1 already returned by execute is kept; any other exception, including one
        // thrown while parsing after a 0 result, is reported as 4.
        msg.what = 1;
      } else {
        msg.what = 4;
      }
      handler.sendMessage(msg);
    }

  }

  public GetLocationsServiceListener getListener() {
    return listener;
  }

  public void setListener(GetLocationsServiceListener listener) {
    this.listener = listener;
  }


  public interface GetLocationsServiceListener {

    public void onGetLocationsServiceFailed(int code);

    public void onGetLocationsServiceFinished(ArrayList<Garage> list);
  }


}
