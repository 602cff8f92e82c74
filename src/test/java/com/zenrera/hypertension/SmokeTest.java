package com.zenrera.hypertension;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("掌上血压血糖", app.getString(R.string.app_name));
        assertEquals(HyperTensionApp.class, app.getClass());
        System.out.println("SDK " + android.os.Build.VERSION.SDK_INT);
    }
}
