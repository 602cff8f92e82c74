/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent both pass the incoming intent
 * to the SDK's handleIntent, which calls back onReq or onResp here. A login response becomes a
 * broadcast limited to this app's package; its action follows the error code, and the auth code
 * travels along on success. Each callback then finishes the activity.
 */
package com.zenrera.hypertension.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with its answer to a login request; hands it on inside the app as a
 * WX_LOGIN_* broadcast (SettingFragment and MembershipActivity listen), then closes.
 * WXPayEntryActivity does the same for payments.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before handle() runs, and onNewIntent relies on the same instance.
        api = WXAPIFactory.createWXAPI(this, WeChatPayManager.APP_ID, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current when this instance is reused for a new intent.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent the SDK does not handle ends the activity here.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types send nothing but still finish. WXPayEntryActivity overrides this
        // method for payments.
        if (resp instanceof SendAuth.Resp) {
            Intent broadcast = new Intent();
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    broadcast.setAction("com.zenrera.hypertension.WX_LOGIN_SUCCESS");
                    broadcast.putExtra("code", ((SendAuth.Resp) resp).code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    broadcast.setAction("com.zenrera.hypertension.WX_LOGIN_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    broadcast.setAction("com.zenrera.hypertension.WX_LOGIN_DENIED");
                    break;
                default:
                    broadcast.setAction("com.zenrera.hypertension.WX_LOGIN_ERROR");
                    break;
            }
            // setPackage restricts delivery to receivers inside this app.
            broadcast.setPackage(getPackageName());
            sendBroadcast(broadcast);
        }
        finish();
    }
}
