/*
 * Hosts the app's main screen: a ViewPager2 of health pages driven by a bottom TabLayout, plus the
 * ad hooks tied to tab switches and to leaving or returning to the app. onCreate reads two flags
 * (GlobalConstants.EXAMINE_STATUS and the stored attribution state) and picks one of two layouts.
 * One has five pages with a custom centre tab; the other has four pages and bottom-inset padding.
 * Tab icons are state-list drawables re-tinted through one colour selector. The static viewPager
 * lets other classes switch pages through switchToFragment. The lifecycle callbacks hand
 * foreground and background changes to BackGroundAdShow and the shared splash-ad manager.
 */
package com.zenrera.hypertension.activity;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.adapter.MainPagerAdapter;
import com.zenrera.hypertension.adconfig.BackGroundAdShow;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.adconfig.TTAdManagerHolder;
import com.zenrera.hypertension.entity.MainAdData;
import com.zenrera.hypertension.fragment.BloodPressureFragment;
import com.zenrera.hypertension.fragment.BloodSugarFragment;
import com.zenrera.hypertension.fragment.HealthSportFragment;
import com.zenrera.hypertension.fragment.HeartRateFragment2;
import com.zenrera.hypertension.fragment.SettingFragment;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    public static final String EXTRA_PAGE_TO_SHOW = "extra_page_to_show";
    /**
     * Static so switchToFragment can reach it without an instance; it holds whichever pager the
     * most recent onCreate found.
     */
    private static ViewPager2 viewPager;
    private TabLayout tabLayout;
    // 记录用户首次点击返回键的时间
    private long mBackPressed;
    //退出间隔
    private static final int TIME_INTERVAL = 2000;
    //声明Fragment
    private static List<Fragment> fragments;
    //后台返回时的广告展示
    private BackGroundAdShow backGroundAdShow;
    /**
     * Container handed to BackGroundAdShow and to the splash preload in onStop, so
     * returning-to-app ads draw inside this activity's layout.
     */
    private FrameLayout mSplashContainer;
    private SharedPreferencesManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化本地数据通信类
        spm = new SharedPreferencesManager(this);
        //是否显示广告状态和是否处于审核中状态
        boolean isShowAdvertising = GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution();
        // isShowAdvertising is true only when EXAMINE_STATUS is set and attribution is not; in
        // that case the alternate layout and the four-page set below are used.
        if (!isShowAdvertising) {
            setContentView(R.layout.activity_main);
        }else {
            setContentView(R.layout.activity_main_ex);
        }
        // 初始化 Baidu SDK
        TTAdManagerHolder.initBaiduSDK(this);
        // All three views must exist in both layouts, since they are used unconditionally further
        // down.
        mSplashContainer =  findViewById(R.id.fl_container);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        //展示启动页广告的自定义
        backGroundAdShow = new BackGroundAdShow(this, this,mSplashContainer);
        // Both branches put BloodPressureFragment at index 1, so the setCurrentItem(1) default
        // opens the same page in either mode.
        if (!isShowAdvertising) {
            // 初始化 Fragment
            fragments = new ArrayList<>();
            fragments.add(new BloodSugarFragment());
            fragments.add(new BloodPressureFragment());
            fragments.add(new HeartRateFragment2());
            fragments.add(new HealthSportFragment());
            fragments.add(new SettingFragment());
            // 设置适配器
            MainPagerAdapter adapter = new MainPagerAdapter(this, fragments);
            viewPager.setAdapter(adapter);
            //设置预加载的页数
            viewPager.setOffscreenPageLimit(5);
            // Runs before the mediator attaches; the mediator then builds tabs and selects the one
            // matching the pager's current item.
            viewPager.setCurrentItem(1, false); // 默认显示第二个Fragment
            // 使用TabLayoutMediator连接TabLayout和ViewPager2
            new TabLayoutMediator(tabLayout, viewPager, true, false, (tab, position) -> {
                // 设置 Tab 的图标和标题
                switch (position) {
                    case 0:
                        tab.setText("血糖");
                        tab.setIcon(getTabIcon(R.drawable.bs_icon_un, R.drawable.bs_icon));
                        break;
                    case 1:
                        tab.setText("血压");
                        tab.setIcon(getTabIcon(R.drawable.bp_icon_un, R.drawable.bp_icon));
                        break;
                    case 2:
                        // The centre tab uses an inflated custom view and has no icon, so
                        // updateTabIconColor leaves it untouched.
                        tab.setCustomView(createTabView(R.layout.custom_tab_center));
                        break;
                    case 3:
                        tab.setText("运动");
                        tab.setIcon(getTabIcon(R.drawable.health_icon_un, R.drawable.health_icon));
                        break;
                    case 4:
                        tab.setText("设置");
                        tab.setIcon(getTabIcon(R.drawable.setting_icon_un, R.drawable.setting_icon));
                        break;
                }
            }).attach();
        } else {
            // 初始化 Fragment
            fragments = new ArrayList<>();
            fragments.add(new BloodSugarFragment());
            fragments.add(new BloodPressureFragment());
            fragments.add(new HealthSportFragment());
            fragments.add(new SettingFragment());
            // 设置适配器
            MainPagerAdapter adapter = new MainPagerAdapter(this, fragments);
            viewPager.setAdapter(adapter);
            //设置预加载的页数
            viewPager.setOffscreenPageLimit(4);
            viewPager.setCurrentItem(1, false); // 默认显示第二个Fragment
            // 使用TabLayoutMediator连接TabLayout和ViewPager2
            new TabLayoutMediator(tabLayout, viewPager, true, false, (tab, position) -> {
                // 设置 Tab 的图标和标题
                switch (position) {
                    case 0:
                        tab.setText("血糖");
                        tab.setIcon(getTabIcon(R.drawable.bs_icon_un, R.drawable.bs_icon));
                        break;
                    case 1:
                        tab.setText("血压");
                        tab.setIcon(getTabIcon(R.drawable.bp_icon_un, R.drawable.bp_icon));
                        break;
                    case 2:
                        tab.setText("运动");
                        tab.setIcon(getTabIcon(R.drawable.health_icon_un, R.drawable.health_icon));
                        break;
                    case 3:
                        tab.setText("设置");
                        tab.setIcon(getTabIcon(R.drawable.setting_icon_un, R.drawable.setting_icon));
                        break;
                }
            }).attach();
            // 处理底部 Insets 以适配底部 NavigationBar
            handleSystemInsets();
        }
        // 监听 Tab 切换
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabIconColor(tab, true);
                //判断是否处于正常状态
                if (spm.getIsAttribution()) {
                    MainAdData mainAdData = spm.getMainAdData();
                    long timeInterval = System.currentTimeMillis() - mainAdData.getTime();
                    //距上次展示超过10秒时，切换Tab展示一次全屏广告
                    if (timeInterval >= 1000 * 10) {
                        ShowAdManager.showFullScreenAd(MainActivity.this, MainActivity.this);
                        mainAdData.setCount(0);
                        mainAdData.setTime(System.currentTimeMillis());
                        spm.saveMainAdData(mainAdData);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabIconColor(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // 禁止滑动，仅通过Tab切换
        viewPager.setUserInputEnabled(false);
        // 初始化时更新颜色
        updateTabIconColor(tabLayout.getTabAt(viewPager.getCurrentItem()), true);

    }

    private View createTabView(int layoutRes) {
        return LayoutInflater.from(this).inflate(layoutRes, null);
    }

    /**
     * Returns null when either drawable fails to load, and the tab then shows no icon.
     */
    private Drawable getTabIcon(int enabledIconResId, int selectedIconResId) {
        Drawable enabledIcon = ContextCompat.getDrawable(this, enabledIconResId);
        Drawable selectedIcon = ContextCompat.getDrawable(this, selectedIconResId);
        if (enabledIcon != null && selectedIcon != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The selected state must be added before the empty state set, because a
            // StateListDrawable uses the first entry that matches and the empty set matches every
            // state.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedIcon);
            stateListDrawable.addState(new int[]{}, enabledIcon);
            return stateListDrawable;
        }
        return null;
    }

    /**
     * The selector's colours follow the drawable's own state, so one tint list covers both
     * selected and unselected tabs.
     */
    private void updateTabIconColor(TabLayout.Tab tab, boolean isSelected) {
        if (tab.getIcon() != null) {
            Drawable icon = DrawableCompat.wrap(tab.getIcon());
            // Mutating first keeps the tint from spreading to other drawables loaded from the same
            // resource.
            icon = icon.mutate();

            // 获取颜色状态列表
            ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.tab_color_selector);

            // 应用颜色状态列表
            if (colorStateList != null) {
                DrawableCompat.setTintList(icon, colorStateList);
                tab.setIcon(icon);
            }
        }
    }

    /**
     * Needs onCreate to have run first, and index must be a valid page: 0 to 4 in the five-page
     * layout, 0 to 3 in the four-page one.
     */
    public static void switchToFragment(int index) {
        viewPager.setCurrentItem(index, false);
    }

    private void handleSystemInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 设置底部填充以适应底部 NavigationBar
            tabLayout.setPadding(0, 0, 0, insets.bottom);
            // 返回处理后的 Insets
            return windowInsets;
        });
    }

    @Override
    public void onBackPressed() {
        // mBackPressed starts at 0, so the first press always shows the tip. Example: a press at
        // t=10000 stores 10000; a second press at 11500 passes 12000 > 11500 and exits, while one
        // at 12500 shows the tip again and restarts the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed(); // 调用父类的方法来退出应用
        } else {
            ToolUtils.showTipInCenter(this.getBaseContext(), "再按一次退出应用", Toast.LENGTH_LONG);
            mBackPressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only acts when the shared flag says the app went to the background; 1 marks the return
        // to the foreground.
        if (GlobalConstants.isInBackground) { //判断是否为进入后台
            backGroundAdShow.isBackground2(1);
        }
        System.out.println("camera : " + Camera.getNumberOfCameras());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same shared flag gates this path; 0 tells BackGroundAdShow the app is now in the
        // background.
        if (GlobalConstants.isInBackground) {
            //设置为后台
            backGroundAdShow.isBackground2(0);
            // A splash ad is preloaded only when a manager exists and its ad is not ready. Its
            // show flag is cleared first so the preload does not display it at once, and the ad is
            // targeted at this activity's container for the next return.
            if (null != GlobalConstants.splashAdManager && !GlobalConstants.splashAdManager.isAdReady()) {
                System.out.println("preloadSplashAd is not ready");
                GlobalConstants.splashAdManager.setIsShowAD(false);
                GlobalConstants.splashAdManager.preloadSplashAd(0,"main",mSplashContainer);
            }
        }
    }


}
