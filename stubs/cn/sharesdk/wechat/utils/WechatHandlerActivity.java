// Stand-in for ShareSDK's WeChat callback screen (cn.sharesdk.wechat.utils.WechatHandlerActivity), not served by
// any registry. WeChat starts the app's wxapi.WXEntryActivity with a request; this reads it from the intent
// (command 3: WeChat asks the app for a message, 4: WeChat shows the app's message), hands it to the matching
// callback and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    public static final String KEY_TITLE = "_wxobject_title";
    public static final String KEY_DESCRIPTION = "_wxobject_description";
    public static final String KEY_EXT_INFO = "_wxappextendobject_extInfo";
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = extras.getString(KEY_TITLE);
            msg.description = extras.getString(KEY_DESCRIPTION);
            if (extras.containsKey(KEY_EXT_INFO)) {
                WXAppExtendObject obj = new WXAppExtendObject();
                obj.extInfo = extras.getString(KEY_EXT_INFO);
                msg.mediaObject = obj;
            }
            int command = extras.getInt(KEY_COMMAND_TYPE);
            if (command == COMMAND_GETMESSAGE_FROM_WX) {
                onGetMessageFromWXReq(msg);
            } else if (command == COMMAND_SHOWMESSAGE_FROM_WX) {
                onShowMessageFromWXReq(msg);
            }
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
