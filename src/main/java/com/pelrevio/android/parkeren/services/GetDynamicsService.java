/*
 * Fetches the counters service and sorts the outcome into a message code: 7 when execute returns
 * 7, 1 when there is no response body, 4 when the body contains "Expires", and otherwise 0 with
 * the parsed dynamics as the message object.
 */
package com.pelrevio.android.parkeren.services;

import android.content.Context;
import android.os.Message;

import com.pelrevio.android.parkeren.network.HTTPRequest;
import com.pelrevio.android.parkeren.network.XmlParser;

public class GetDynamicsService implements Runnable {
  private static final String DYNAMICS_URL = AppController.dynamicsURL;
  private HTTPRequest request;
  private Context mContext;

  public GetDynamicsService(Context applicationContext) {
    this.mContext = applicationContext;
  }

  @Override
  public void run() {
    request = new HTTPRequest(DYNAMICS_URL);

    Message msg = new Message();

    int errorCode = request.execute(HTTPRequest.RequestMethod.GET);
    String response = request.getResponseString();

    if (errorCode == 7) {
      msg.what = 7;
    } else if (response == null) {
      msg.what = 1;
    } else if (response.contains("Expires")) {
      msg.what = 4;
    } else {
      msg.what = 0;
      msg.obj = XmlParser.parseDynamics(mContext, response);
    }

  }

}
