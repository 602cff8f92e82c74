/*
 * Hosts three pages in a pager that only the bottom tab bar can change, and decides whether a
 * full-screen ad appears when the user taps a tab. onCreate builds the pages, binds each tab to an
 * icon with a selected state, turns off swiping, and gives every tab view a click listener that
 * sets isTabClicked before selecting. The selection listener uses that flag to tell a tap from a
 * programmatic switch. A tap shows an ad only if several checks agree: the stored "TabSwitch"
 * config, the attribution flag, the cool-down in isShowAd, and a once-only global flag per page.
 * onResume and onStop pass foreground and background changes to BackGroundAdShow and preload a
 * splash ad when one is not ready.
 */
package com.zenrera.hypertension.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.AdPopData;
import com.zenrera.hypertension.fragment.HeartRateFragment2;
import com.zenrera.hypertension.fragment.PulseRateFragment;
import com.zenrera.hypertension.fragment.SettingFragment;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Static so that switchToFragment can reach it from other classes; it is only assigned in
     * onCreate, so callers need an instance of this activity to have been created first.
     */
    private static ViewPager2 viewPager;
    private static List<Fragment> fragments;
    private SharedPreferencesManager spm;
    /**
     * Time of the last back press that did not exit, in milliseconds. It starts at 0, so the first
     * press always shows the tip instead of exiting.
     */
    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    public static final String EXTRA_PAGE_TO_SHOW = "extra_page_to_show";
    private FrameLayout mSplashContainer;
    private BackGroundAdShow backGroundAdShow;

    private TabLayout tabLayout;
    /**
     * Set to true only by the tab views' click listeners and set back to false once the selection
     * has been handled, so only real taps reach the ad logic.
     */
    private boolean isTabClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and applies its flags to the decor view, so the layout is
        // full-screen from the first frame.
        hideBottomUIMenu();

        spm = new SharedPreferencesManager(this);
        setContentView(R.layout.activity_main);
        TTAdManagerHolder.initBaiduSDK(this); //百度广告sdk初始化

        //插屏广告容器
        mSplashContainer = findViewById(R.id.fl_container);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        // Built once per activity instance around the ad container; onResume and onStop drive it
        // from then on.
        backGroundAdShow = new BackGroundAdShow(MainActivity2.this,MainActivity2.this,mSplashContainer);

        // 创建Fragment列表
        fragments = new ArrayList<>();
        // The order here sets the page positions 0, 1 and 2. The tab configuration and the per-tab
        // ad branches below switch on those positions, so reordering this list changes which page
        // each branch applies to.
        fragments.add(new PulseRateFragment());
        fragments.add(new HeartRateFragment2());
        fragments.add(new SettingFragment());

        // ViewPager2的管理器
        MainPagerAdapter adapter = new MainPagerAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // The limit equals the page count of 3, so every fragment stays alive and switching tabs
        // never rebuilds a page.
        viewPager.setOffscreenPageLimit(fragments.size()); // 设置预加载的页面数量
        // Page 0 is selected before the mediator attaches and before the selection listener
        // exists, so this first selection never reaches onTabSelected.
        viewPager.setCurrentItem(0, false);

        // 绑定TabLayout和ViewPager2
        new TabLayoutMediator(tabLayout, viewPager, true, false, (tab, position) -> {
            // Runs for each position when the mediator attaches. Positions 0 and 2 get text and a
            // state-list icon. Position 1 gets only a custom view, so tab.getIcon() returns null
            // for it and updateTabIconColor leaves it unchanged.
            switch (position) {
                case 0:
                    tab.setText("健康");
                    tab.setIcon(getTabIcon(R.drawable.bp_icon_un, R.drawable.bp_icon)); // 默认加载颜色
                    break;
                case 1:
                    // 设置自定义视图
                    View customView = createTabView(R.layout.custom_tab_center);
                    tab.setCustomView(customView);

                    break;
                case 2:
                    tab.setText("我的");
                    tab.setIcon(getTabIcon(R.drawable.setting_icon_un, R.drawable.setting_icon)); // 默认加载颜色
                    break;
            }
        }).attach();

        //监听TabLayout的选中事件
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                //调用更新图标颜色的方法
                updateTabIconColor(tab, true);

                // Programmatic selections, such as switchToFragment, only recolor icons here and
                // never show an ad.
                if (isTabClicked) {
                    // 处理Tab被点击后的逻辑
                    if (tab.getPosition() == 0 ) {

                        // Attributed users are gated by the master switch, and other users by the
                        // unattribution switch; both also need the isShowAd cool-down to have
                        // passed. When getAdShowNum is 1, the page's global flag allows one ad and
                        // is then cleared, so later taps skip the ad until something sets the flag
                        // back to true. Any other value shows the ad on every tap that passes the
                        // checks.
                        AdConfigData2 adConfigData2 = ToolUtils.getAdConfigForType(spm, "TabSwitch");
                        if (spm.getIsAttribution()){
                            if (adConfigData2.isMasterSwitch() && isShowAd()) {

                                if (adConfigData2.getAdShowNum()==1){
                                    if (GlobalConstants.isPulseRateShowAD){
                                        GlobalConstants.isPulseRateShowAD = false;

                                        ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                    }
                                }else {
                                    ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                }

                            }
                        }else {
                            if (adConfigData2.isUnAttributionSwitch() && isShowAd()) {

                                if (adConfigData2.getAdShowNum()==1){
                                    if (GlobalConstants.isPulseRateShowAD){
                                        GlobalConstants.isPulseRateShowAD = false;

                                        ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                    }
                                }else {
                                    ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                }

                            }
                        }

                    } else if (tab.getPosition() == 1) {

                        // Same gating as page 0, using isHeartRateShowAD as the once-only flag.
                        AdConfigData2 adConfigData2 = ToolUtils.getAdConfigForType(spm, "TabSwitch");
                        if (spm.getIsAttribution()){
                            if (adConfigData2.isMasterSwitch() && isShowAd()) {

                                if (adConfigData2.getAdShowNum()==1){
                                    if (GlobalConstants.isHeartRateShowAD){
                                        GlobalConstants.isHeartRateShowAD = false;

                                        ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                    }
                                }else {
                                    ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                }

                            }
                        }else {
                            if (adConfigData2.isUnAttributionSwitch() && isShowAd()) {

                                if (adConfigData2.getAdShowNum()==1){
                                    if (GlobalConstants.isHeartRateShowAD){
                                        GlobalConstants.isHeartRateShowAD = false;

                                        ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                    }
                                }else {
                                    ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                }

                            }
                        }
                    } else if (tab.getPosition() == 2) {

                        // Same gating as page 0, using isSettingShowAD as the once-only flag.
                        AdConfigData2 adConfigData2 = ToolUtils.getAdConfigForType(spm, "TabSwitch");
                        if (spm.getIsAttribution()){
                            if (adConfigData2.isMasterSwitch() && isShowAd()) {

                                if (adConfigData2.getAdShowNum()==1){
                                    if (GlobalConstants.isSettingShowAD){
                                        GlobalConstants.isSettingShowAD = false;

                                        ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                    }
                                }else {
                                    ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                }

                            }
                        }else {
                            if (adConfigData2.isUnAttributionSwitch() && isShowAd()) {

                                if (adConfigData2.getAdShowNum()==1){
                                    if (GlobalConstants.isSettingShowAD){
                                        GlobalConstants.isSettingShowAD = false;

                                        ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                    }
                                }else {
                                    ShowAdManager.showFullScreenAd(MainActivity2.this,MainActivity2.this,1,adConfigData2,spm);
                                }

                            }
                        }
                    }

                    // Cleared after handling so a later programmatic selection is not taken for a
                    // tap. Tapping the tab that is already selected goes to onTabReselected
                    // instead, which clears it too.
                    isTabClicked = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //调用更新图标颜色的方法
                updateTabIconColor(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab lands here instead of onTabSelected, so the flag has to
                // be cleared here too; otherwise the next programmatic switch would count as a
                // tap.
                isTabClicked = false;
            }
        });

        // 设置ViewPager2滑动禁用
        viewPager.setUserInputEnabled(false);

        // Page 0 was selected before the listener was added, so its icon is tinted by hand here.
        // getTabAt(0) exists because the mediator created three tabs.
        updateTabIconColor(tabLayout.getTabAt(0),true);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);

            // 检查 Tab 是否为 null
            if (tab != null) {
                // Replaces the tab view's own click handling: the flag is set first so that the
                // onTabSelected call triggered by select() sees it.
                tab.view.setOnClickListener(v -> {
                    isTabClicked = true;
                    tab.select(); // 模拟点击，选择了该 Tab
                });
            }
        }


    }


    /**
     * The stored total_time is in seconds and is scaled to milliseconds, while time is a
     * millisecond timestamp of the last ad. Example: with total_time 30 and the last ad 10 000 ms
     * ago, 10 000 < 30 000 gives false; at 40 000 ms ago it gives true. A stored time in the
     * future makes the difference negative and gives false.
     */
    private boolean isShowAd(){

        AdPopData adPopData= spm.getAdPop();
        long total_time = adPopData.getTotal_time()*1000;
        long time = adPopData.getTime();
        long currentTime = System.currentTimeMillis();
        long difftime=currentTime-time;

        System.out.println("Main ad_diff_time : "+total_time);
        System.out.println("Main difftime : "+difftime);

        if (difftime>=total_time){
            return true;
        }else {
            return false;
        }

    }


    // 创建自定义Tab视图的方法
    private View createTabView(int layoutId) {
        // No parent is passed, so the attributes on the layout's root do not apply and the tab
        // decides how the view is sized.
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    /**
     * Returns null if either resource can't be loaded, which leaves the tab without an icon. The
     * selected state is added first because a StateListDrawable uses the first state that matches;
     * the empty state array matches everything, so it only acts as the fallback.
     */
    private Drawable getTabIcon(int defaultRes, int selectedRes) {
        Drawable defaultDrawable = ContextCompat.getDrawable(this, defaultRes);
        Drawable selectedDrawable = ContextCompat.getDrawable(this, selectedRes);

        if (defaultDrawable == null || selectedDrawable == null) {
            return null;
        }

        return new StateListDrawable() {
            {
                addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                addState(new int[0], defaultDrawable);
            }
        };
    }

    /**
     * Wrapping and then mutating gives this icon its own tint state, so tinting it does not change
     * other drawables loaded from the same resource. The color comes from the selector, which
     * follows the tab view's selected state. Tabs without an icon, such as the custom-view tab,
     * are left unchanged.
     */
    private void updateTabIconColor(TabLayout.Tab tab, boolean isSelected) {

        // 获取图标的Drawable
        Drawable iconDrawable = tab.getIcon();

        // 确保图标Drawable不为null
        if (iconDrawable != null) {
            // 使用DrawableCompat包装图标Drawable，这样可以设置它的颜色
            Drawable wrappedDrawable = DrawableCompat.wrap(iconDrawable).mutate();

            // 获取颜色状态列表
            ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.tab_color_selector);

            // 确保颜色状态列表不为null
            if (colorStateList != null) {
                // 设置颜色状态列表
                DrawableCompat.setTintList(wrappedDrawable, colorStateList);

                // 重新设置Tab的图标
                tab.setIcon(wrappedDrawable);
            }
        }
    }

    // 静态方法，允许从其他类切换到指定的Fragment
    public static void switchToFragment(int fragmentIndex) {
        // Jumps without animation. fragmentIndex must be 0 to 2 to match the pages built in
        // onCreate.
        viewPager.setCurrentItem(fragmentIndex, false);
    }


    /**
     * Pads the bottom of the tab bar by the system bar inset so the tabs are not hidden under the
     * navigation bar. The insets are returned as they came in, so other views still receive them.
     */
    private void handleSystemInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, insets) -> {
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            tabLayout.setPadding(0, 0, 0, bottomInset); // 给 tabLayout 增加底部内边距
            return insets;
        });
    }

    @Override
    public void onBackPressed() {
        // Double-press-to-exit check. Example: after a first press at 10 000 ms, a press at 11 500
        // ms exits because 12 000 > 11 500. A press at 12 500 ms shows the tip again and restarts
        // the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            // Stores the exit flag right after the default back handling finishes the activity.
            spm.saveBooleanExit(true);
            return;
        } else {
            ToolUtils.showTipInCenter(getBaseContext(), "再按一次退出应用", Toast.LENGTH_LONG);
        }

        mBackPressed = System.currentTimeMillis();

    }


    @Override
    public void onResume() {
        super.onResume();

        //更新广告配置
        if(GlobalConstants.isReloadAdConfig){
            // The flag is cleared before reloading, so each request triggers only one reload.
            GlobalConstants.isReloadAdConfig=false;
            backGroundAdShow.reloadAdConfig();
        }

        // While the global background flag is set, onResume calls isBackground2(1) and onStop
        // calls isBackground2(0).
        if (GlobalConstants.isInBackground) {
            backGroundAdShow.isBackground2(1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (GlobalConstants.isInBackground) {
            backGroundAdShow.isBackground2(0);

            // A preload starts only if a splash manager exists and its ad is not ready yet.
            // setIsShowAD(false) is called before the preload starts.
            if (GlobalConstants.splashAdManager!=null && GlobalConstants.splashAdManager.isAdReady()==false){

                System.out.println("preloadSplashAd is not ready");

                GlobalConstants.splashAdManager.setIsShowAD(false);
                GlobalConstants.splashAdManager.preloadSplashAd(0,"main",mSplashContainer);
            }
        }
    }

    protected void hideBottomUIMenu() {
        //全屏布局，沉浸式粘性模式
        View decorView = getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets the content lay out under the status bar area. IMMERSIVE_STICKY
        // asks for bars that were revealed by a swipe to hide again on their own.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * For tipStep from 1 to 3 the text, button style and target screen are set. For 0 the layout's own
     * text stays and agree jumps to page 1. Only agree saves the tip step, so cancelling lets the
     * same tip show again.
     */
    private void showTipDialog(int tipStep) {
        // Initialize the AlertDialog builder with the custom style
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        // Inflated with no parent because the dialog sets its own layout parameters.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_round_tip, null);

        // Set the custom layout
        builder.setView(dialogView);

        // Create the AlertDialog
        final AlertDialog dialog = builder.create();
        // The back key and taps outside the dialog cannot close it, so only the two buttons can.
        dialog.setCancelable(false);

        TextView title = dialogView.findViewById(R.id.title);
        TextView content = dialogView.findViewById(R.id.content);
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);

        // For tipStep 0 or any value above 3, the layout's own title and content stay and the
        // button keeps its default background.
        if (tipStep == 1) {
            title.setText("血压守护");
            content.setText("尝试下记录血压，关注您的高血压和低血压数据");
            agreeButton.setBackgroundResource(R.drawable.bt_tip_bs);
        } else if (tipStep == 2) {
            title.setText("血糖守护");
            content.setText("快来尝试下记录血糖，关注您的血糖正常值指标");
            agreeButton.setBackgroundResource(R.drawable.bt_tip_bp);
        } else if (tipStep == 3) {
            title.setText("身体质量指数");
            content.setText("使用BMI计算器，轻松评估您的身体质量指数");
            agreeButton.setBackgroundResource(R.drawable.bt_tip_bmi);
        }

        // Handle the agree button click
        agreeButton.setOnClickListener(v -> {

            if (tipStep == 0) {
                switchToFragment(1);
            } else if (tipStep == 1) {
                Intent intent=new Intent(MainActivity2.this,HistoryActivity.class);
                intent.putExtra("type",0);
                intent.putExtra("isAdd",1);
                intent.putExtra("tip_type",1);
                startActivity(intent);
            } else if (tipStep == 2) {
                Intent intent=new Intent(MainActivity2.this,HistoryActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("isAdd",1);
                intent.putExtra("tip_type",1);
                startActivity(intent);
            } else if (tipStep == 3) {
                Intent intent=new Intent(MainActivity2.this,HealthActivity.class);
                startActivity(intent);
            }

            // Stores the next step. Example: agreeing on step 2 stores 3. The cancel path stores
            // nothing, so the stored step stays the same.
            spm.saveIntTip(tipStep+1);

            dialog.dismiss(); // Dismiss the dialog
        });

        // Handle the cancel button click
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // Dismiss the dialog
            }
        });

        // Show the dialog
        dialog.show();

        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 设置 Dialog 的宽度
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Applied after show(), because the dialog window's layout is only fixed once it is
            // shown. Example: a 1080 px wide screen gives a dialog 918 px wide.
            dialogWindow.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT); // 设置宽度为屏幕宽度的 85%
        }


        // Scale the view from small to normal size
        View view = dialog.getWindow().getDecorView();
        // Starts at 10% size and, with the alpha animator, fully transparent; all three animators
        // run together and grow the dialog to full size and opacity over 500 ms.
        view.setScaleX(0.1f);
        view.setScaleY(0.1f);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setDuration(500); // half a second duration
        animatorSet.start();
    }

}
