/*
 * Activity that WeChat opens to return a payment result. onCreate and onNewIntent hand the intent
 * to the WeChat API, which calls back into onReq or onResp. For pay responses, onResp broadcasts
 * success or failure through PayReceiver and closes the activity.
 */
package com.talraro.huixue.japan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.pay.PayReceiver;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, PayReceiver.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent rather than the one that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // An errCode of 0 counts as success. Any other code, including a cancel, is reported
            // as a failure with a fixed message.
            if (resp.errCode == 0) {
                PayReceiver.Companion.broadcastSuccess();
            } else {
                PayReceiver.Companion.broadcastFailure("支付失败");
            }
            // Only pay responses close the activity; other response types leave it open.
            finish();
        }
    }
}
