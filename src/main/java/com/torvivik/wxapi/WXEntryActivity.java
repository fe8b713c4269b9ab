/*
 * Handles WeChat requests delivered through the ShareSDK WeChat handler activity. A request for an
 * app message launches this app, and a shown message carrying a WXAppExtendObject displays its
 * extInfo in a short toast.
 */
package com.torvivik.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * 处理微信发出的向第三方应用请求app message<br>
     * <br>
     * 收到消息时打开本应用
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null){
            // Resolves the launcher activity of this app's own package.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    /**
     * 处理微信向第三方应用发起的消息<br>
     * <br>
     * 若消息中包含 WXAppExtendObject 对象，则将其中的自定义信息展示出来。
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (null != msg && null != msg.mediaObject
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
