/*
 * Turns city window messages into handler messages on the owning activity, so the JSON payload is
 * processed later on that handler's thread. OnlineHelper.handleMessage maps code 10003 to
 * showCityWindow and code 10004 to handleCityWindowResult. Type 1 becomes 10003 and type 2 becomes
 * 10004; other types obtain a message but send nothing.
 */
package com.torbedor.iReader.online;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowMessageCallback;

/*package*/ class CityWindowMessageListener implements CityWindowMessageCallback {
  	private final OnlineHelper owner;

  	CityWindowMessageListener(OnlineHelper owner) {
  		super();
  		this.owner = owner;
  	}

    @Override
    public void onMessage(String json, int type) {
        Handler handler = ((ActivityBase)owner.getActivity()).getHandler();
        Message msg = handler.obtainMessage();
        switch (type) {
            case 1:
                // Dropping any queued 10003 first leaves only the latest show request pending.
                handler.removeMessages(10003);
                msg.obj = json;
                msg.what = 10003;
                handler.sendMessage(msg);
                break;
            case 2:
                // This also drops any show request still queued, so no 10003 message is left to be
                // handled after this result.
                handler.removeMessages(10003);
                msg.obj = json;
                msg.what = 10004;
                handler.sendMessage(msg);
                break;
        }
    }
}
