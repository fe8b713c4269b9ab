// Stand-in for the app's share module (package com.share), which no registry serves. A share hands its content
// to WeChat through an Android share intent: platform 1 is a WeChat friend, 2 the Moments. Share type 2 sends
// the link, or the picture when the link is a local image file; type 4 sends a web page (title, text, url).
// Without WeChat, or for another platform, the listener gets onError.
package com.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class ShareParams {
    public static final int PLATFORM_WECHAT_FRIEND = 1;
    public static final int PLATFORM_WECHAT_MOMENTS = 2;
    public static final int ACTION_SHARE = 9;
    public static final int ERROR_UNSUPPORTED = 1;
    public static final int ERROR_NO_CLIENT = 2;

    private int shareType;
    private int platform;
    private String url;
    private String imageUrl;
    private String title;
    private String content;
    private String linkTitle;
    private String linkContent;
    private String linkUrl;
    private ShareCallback listener;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    public void share(Context context) {
        String component;
        if (platform == PLATFORM_WECHAT_FRIEND) {
            component = "com.tencent.mm.ui.tools.ShareImgUI";
        } else if (platform == PLATFORM_WECHAT_MOMENTS) {
            component = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        } else {
            fail(ERROR_UNSUPPORTED, new IllegalArgumentException("no share platform " + platform));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName("com.tencent.mm", component));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (shareType == 4) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, join(title, content, url));
            if (!TextUtils.isEmpty(imageUrl)) {
                intent.putExtra("imageUrl", imageUrl);
            }
        } else if (!TextUtils.isEmpty(linkUrl) && new File(linkUrl).isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(linkUrl)));
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, linkTitle);
            intent.putExtra(Intent.EXTRA_TEXT, join(linkTitle, linkContent, linkUrl));
        }
        if (context == null || intent.resolveActivity(context.getPackageManager()) == null) {
            fail(ERROR_NO_CLIENT, new IllegalStateException("WeChat is not installed"));
            return;
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            fail(ERROR_NO_CLIENT, e);
            return;
        }
        if (listener != null) {
            listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private void fail(int code, Throwable error) {
        if (listener != null) {
            listener.onError(platform, code, error);
        }
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && text.indexOf(part) < 0) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        return text.toString();
    }
}
