package com.zenrera.hypertension.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Started by WeChat with the result of a payment; hands it on inside the app as a WX_PAY_*
 * broadcast (MembershipActivity listens), then closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String action;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                action = "com.zenrera.hypertension.WX_PAY_SUCCESS";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                action = "com.zenrera.hypertension.WX_PAY_CANCEL";
            } else {
                action = "com.zenrera.hypertension.WX_PAY_FAILED";
            }
            Intent broadcast = new Intent(action);
            broadcast.setPackage(getPackageName());
            sendBroadcast(broadcast);
        }
        finish();
    }
}
