/* Plain stand-in for Umeng share's platform list (see UMShareAPI), with each platform app's package. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE("com.tencent.mm"),
    WEIXIN("com.tencent.mm"),
    SINA("com.sina.weibo"),
    QQ("com.tencent.mobileqq");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
