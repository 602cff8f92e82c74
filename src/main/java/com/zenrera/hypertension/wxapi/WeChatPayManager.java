/*
 * Wraps one WeChat API handle, created and registered in the constructor. It sends either a login
 * request or a pay request through that handle. The pay request is filled field by field from an
 * immutable WeChatPayParams, whose values come from the caller. Neither call returns a result: the
 * replies arrive later at WXEntryActivity and WXPayEntryActivity.
 */
package com.zenrera.hypertension.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends the WeChat login and pay requests. WeChat answers through WXEntryActivity and
 * WXPayEntryActivity, which turn the answer into the app's WX_LOGIN_* / WX_PAY_* broadcasts.
 */
public class WeChatPayManager {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private final IWXAPI api;

    public WeChatPayManager(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, false);
        // registerApp makes the app id known to WeChat before any sendReq on this handle.
        api.registerApp(appId);
    }

    public void loginWithWeChat() {
        SendAuth.Req req = new SendAuth.Req();
        // On success WXEntryActivity broadcasts the reply's code as the "code" extra.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    public void startWeChatPay(WeChatPayParams params) {
        // sendReq only hands the request over. The outcome comes back as a WX_PAY_* broadcast from
        // WXPayEntryActivity.
        PayReq req = new PayReq();
        req.appId = params.getAppId();
        req.partnerId = params.getPartnerId();
        req.prepayId = params.getPrepayId();
        req.packageValue = params.getPackageValue();
        req.nonceStr = params.getNonceStr();
        req.timeStamp = params.getTimeStamp();
        req.sign = params.getSign();
        api.sendReq(req);
    }

    /**
     * Holds the seven values a PayReq needs. They are final, so one object describes exactly one
     * payment.
     */
    public static class WeChatPayParams {
        private final String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;

        public WeChatPayParams(String appId, String partnerId, String prepayId, String packageValue,
                               String nonceStr, String timeStamp, String sign) {
            this.appId = appId;
            this.partnerId = partnerId;
            this.prepayId = prepayId;
            this.packageValue = packageValue;
            this.nonceStr = nonceStr;
            this.timeStamp = timeStamp;
            this.sign = sign;
        }

        public String getAppId() { return appId; }
        public String getPartnerId() { return partnerId; }
        public String getPrepayId() { return prepayId; }
        public String getPackageValue() { return packageValue; }
        public String getNonceStr() { return nonceStr; }
        public String getTimeStamp() { return timeStamp; }
        public String getSign() { return sign; }
    }
}
