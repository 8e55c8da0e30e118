/*
 * Registers this app with WeChat each time the receiver gets a broadcast, using the app id held in
 * PayReceiver.WX_APP_ID.
 */
package com.talraro.huixue.japan.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.pay.PayReceiver;

/**
 * AppRegister —— extends BroadcastReceiver
 * <p>
 * 微信广播接收器
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The API object is created without an app id; the id is supplied to registerApp just
        // below.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        api.registerApp(PayReceiver.WX_APP_ID);
    }
}
