// Stand-in for ShareSDK's WeChat app-extend content (cn.sharesdk.wechat.utils.WXAppExtendObject), not served by
// any registry: custom information an app sent through WeChat.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
