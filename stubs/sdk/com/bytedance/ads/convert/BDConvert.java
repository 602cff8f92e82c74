// Stand-in for ByteDance ad conversion (com.bytedance.ads.convert), which no registry serves here.
// Written from the app's callers: init does nothing and nothing is ever reported.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

public final class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    private BDConvert() {
    }

    public void init(Context context, BDConvertConfig config, Activity activity) {
    }
}
