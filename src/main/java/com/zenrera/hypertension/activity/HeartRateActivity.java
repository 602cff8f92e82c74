package com.zenrera.hypertension.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Outline;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.adapter.BroadcastImageAdapter;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.fragment.HeartRateFragment2;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.HeartbeatVibrator;
import com.zenrera.hypertension.utils.ImageProcessing;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.zenrera.hypertension.view.BroadcastLayoutManager;
import com.zenrera.hypertension.view.CircleProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 心率检测页面
 */
public class HeartRateActivity extends AppCompatActivity {
    private ImageView iv_back, heart_rate_bt, heart_rate_bg_img, heart_rate_img, iv_small_heart_icon;
    //计算平均值array
    private static final int averageArraySize = 4;
    /**
     * These are static, so their values carry over into the next instance of this screen.
     * startHeartRate clears the two buffers, so no earlier run's rates reach a new one.
     */
    private static final int[] averageArray = new int[averageArraySize];
    /**
     * Next write position in averageArray; processFrame wraps it to 0 when it reaches
     * averageArraySize, so the array is a ring of the last four red averages.
     */
    private static int averageIndex = 0;
    //类型
    private static HeartRateFragment2.TYPE currentType = HeartRateFragment2.TYPE.GREEN;
    // 心率数据
    private static final int beatsArraySize = 3;
    /**
     * Ring index for beatsArray, which keeps the last three accepted per-window rates and is
     * averaged over its non-zero entries.
     */
    private static int beatsIndex = 0;
    private static final int[] beatsArray = new int[beatsArraySize];
    /**
     * beats counts RED transitions since startTime, the start of the current window in epoch
     * milliseconds. With startTime still 0, the first frame sees an elapsed time of decades, so
     * its rate rounds to 0 bpm, is rejected as below 30 and only sets startTime; real windows
     * begin from there.
     */
    private static double beats = 0;
    private static long startTime = 0;
    private BroadcastImageAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout ll_heart_rate, rl_progress;
    private TextView txt_heartrate_num, txt_tip1, txt_tip2, txt_ptmp, txt_ptmp1, txt_ptmp2, txt_ptmp3, txt_pre;
    private LinearLayout ll_tip, ll_tip2;
    private CircleProgressBar progress_bar;
    private Animation heartbeatAnimation;
    /**
     * A new mHandler is created by each startAutoScrolling call.
     */
    private Handler mHandler;
    private Runnable scrollRunnable, runnableTime;
    private HeartbeatVibrator heartbeatVibrator;
    private RelativeLayout rl_check;
    private View view_shadow;

    public enum TYPE {
        GREEN, RED
    }

    private int heartRate = 0;
    private TextView countdownTextView;
    /**
     * Ticks of the 20 s run, from 0 to 100; written by the ticker thread and reset by
     * startHeartRate and readyHeartRate.
     */
    private int progressCount = 0;
    /**
     * heartList collects each smoothed window rate of the current run; heart_avg is their integer
     * mean and is what the screen shows and the record stores.
     */
    private List<Integer> heartList = new ArrayList<>();
    private int heart_avg = 0; //心率平均值
    /**
     * Stored records, loaded in onCreate; a completed run appends one and saves the whole list
     * back.
     */
    private List<HealthRData> healthRDataList = new ArrayList<>();
    /**
     * Both handlers are created during construction on the main thread, so the runnables posted to
     * them touch views on the UI thread.
     */
    private Handler handler = new Handler(), timeHandler = new Handler();
    /**
     * Keeps the ticker loop running; stopCheckHeartRate, pauseHeartRate and reaching 100 ticks
     * clear it.
     */
    private boolean isProcess = false;
    /**
     * The ticker thread of the latest run; an older thread compares itself against this field and
     * exits.
     */
    private Thread ticker; //当前计时线程
    /**
     * The heart_avg value after each accepted window, in order; a finished run takes its maximum
     * and minimum and saves the list.
     */
    private List<Integer> integerList = new ArrayList<>();


    private SharedPreferencesManager spm;

    /**
     * Static, so it reports the type of the last processed frame even from outside an instance.
     */
    public static HeartRateFragment2.TYPE getCurrent() {
        return currentType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate);
        spm = new SharedPreferencesManager(this);
        //首次进入页面加載广告
        AdConfigData2 adConfigData2 = ToolUtils.getAdConfigForType(spm, "HeartRate");
        // With attribution the master switch gates the ad, otherwise the unattribution switch;
        // when the config's show count is 1 the global flag is cleared before showing, so later
        // entries skip the ad while the flag stays false.
        if (spm.getIsAttribution()) {
            //投放
            /**全屏广告----心率检测页面开启*/
            if (adConfigData2.isMasterSwitch()) {
                if (adConfigData2.getAdShowNum() == 1) {
                    //只展示一次
                    if (GlobalConstants.isHeartRateCheckShowAD) {
                        GlobalConstants.isHeartRateCheckShowAD = false;
                        ShowAdManager.showFullScreenAd(this, this, 1, adConfigData2, spm);
                    }
                } else {
                    ShowAdManager.showFullScreenAd(this, this, 1, adConfigData2, spm);
                }
            }
        } else {
            //非投放
            if (adConfigData2.isUnAttributionSwitch()) {
                if (adConfigData2.getAdShowNum() == 1) {
                    //只展示一次
                    if (GlobalConstants.isHeartRateCheckShowAD) {
                        GlobalConstants.isHeartRateCheckShowAD = false;
                        ShowAdManager.showFullScreenAd(this, this, 1, adConfigData2, spm);
                    }
                } else {
                    ShowAdManager.showFullScreenAd(this, this, 1, adConfigData2, spm);
                }
            }
        }
        heartbeatVibrator = new HeartbeatVibrator(this);
        healthRDataList = spm.getHealthRDataList();
        // initView has to run before doStartCheck, which changes the views it looks up and opens
        // the camera.
        initView();
        //倒计时提示框
        doStartCheck();

    }

    private void initView() {
        rl_check = findViewById(R.id.rl_check);
        ll_tip = findViewById(R.id.ll_tip);
        ll_tip2 = findViewById(R.id.ll_tip2);
        txt_tip1 = findViewById(R.id.txt_tip1);
        txt_tip2 = findViewById(R.id.txt_tip2);
        heart_rate_bt = findViewById(R.id.heart_rate_bt);
        heart_rate_bg_img = findViewById(R.id.heart_rate_bg_img);
        heart_rate_img = findViewById(R.id.heart_rate_img);
        ll_heart_rate = findViewById(R.id.ll_heart_rate);
        rl_progress = findViewById(R.id.rl_progress);
        view_shadow = findViewById(R.id.view_shadow);
        progress_bar = findViewById(R.id.progress_bar);
        iv_small_heart_icon = findViewById(R.id.iv_small_heart_icon);
        txt_heartrate_num = findViewById(R.id.txt_heartrate_num);
        iv_back = findViewById(R.id.iv_back);
        // Stops vibration, ticker and camera before finishing, so no frame or tick reaches the
        // closing screen.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCheckHeartRate();
                finish();
            }
        });

        // Scales 1.0 to 1.1 about the icon's centre; 500 ms each way with REVERSE makes one full
        // pulse per second.
        heartbeatAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        heartbeatAnimation.setDuration(500); // 动画持续时间（毫秒）
        heartbeatAnimation.setRepeatCount(Animation.INFINITE); // 无限循环
        heartbeatAnimation.setRepeatMode(Animation.REVERSE); // 重复模式：反向
        //心率广播
        recyclerView = findViewById(R.id.recyclerView);
        final BroadcastLayoutManager manager = new BroadcastLayoutManager(this);//设置线性布局
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为水平布局
        recyclerView.setLayoutManager(manager);
        final List<Integer> list = Arrays.asList(R.drawable.heart_rate_red_img, R.drawable.heart_rate_red_img);
        adapter = new BroadcastImageAdapter(list);
        recyclerView.setAdapter(adapter);
    }

    //启动自动滚动的方法
    private void startAutoScrolling() {
        try {
            mHandler = new Handler();
            scrollRunnable = new Runnable() {
                int count = 0;

                @Override
                public void run() {
                    // Each pass scrolls one position further and reposts itself at once, stopping
                    // when count reaches the adapter's item count, so with the two items it
                    // scrolls twice.
                    if (count < adapter.getItemCount()) {
                        recyclerView.smoothScrollToPosition(++count);
                        mHandler.postDelayed(this, 0);
                    }
                }
            };
            // 启动自动滚动
            mHandler.postDelayed(scrollRunnable, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始心率检测
     */
    private void startHeartRate(){
        // The per-session values and the static frame and beat buffers are reset here. The run
        // counts as measuring, so an uncovered lens pauses it.
        boolAvgCount = true;
        Arrays.fill(averageArray, 0);
        Arrays.fill(beatsArray, 0);
        heartList.clear();
        integerList.clear();
        heartRate = 0;
        heart_avg = 0;
        progressCount = 0;
        heart_rate_img.setVisibility(View.INVISIBLE);
        heart_rate_bg_img.setVisibility(View.VISIBLE);
        ll_heart_rate.setVisibility(View.VISIBLE);
        rl_progress.setVisibility(View.VISIBLE);
        view_shadow.setVisibility(View.GONE);
        iv_small_heart_icon.startAnimation(heartbeatAnimation);
        txt_heartrate_num.setText("" + heartRate);
        ll_tip.setVisibility(View.VISIBLE);
        ll_tip2.setVisibility(View.INVISIBLE);
        txt_tip1.setText("检测中");
        txt_tip2.setText("心率");
        progress_bar.setProgress(progressCount);
        // Scrolling, vibration and the ticker start only after every view and counter is reset,
        // since the ticker begins reading progressCount and heart_avg at once.
        startAutoScrolling();
        heartbeatVibrator.startHeartbeatVibration();
        controlHeartRateTime();
    }

    /**
     * 准备心率检测
     */
    private void readyHeartRate(){
        // Resets the per-run values and shows the idle heart with the finger hint but starts
        // nothing; boolAvgCount is left as it is, false on a new screen, so processFrame starts
        // the run once six covered frames arrive.
        heartList.clear();
        integerList.clear();
        heartRate = 0;
        heart_avg = 0;
        progressCount = 0;
        heart_rate_img.setVisibility(View.VISIBLE);
        heart_rate_bg_img.setVisibility(View.VISIBLE);
        ll_heart_rate.setVisibility(View.GONE);
        rl_progress.setVisibility(View.VISIBLE);
        view_shadow.setVisibility(View.GONE);
        iv_small_heart_icon.startAnimation(heartbeatAnimation);
        txt_heartrate_num.setText("" + heartRate);
        ll_tip.setVisibility(View.INVISIBLE);
        ll_tip2.setVisibility(View.VISIBLE);
        progress_bar.setProgress(progressCount);
    }

    /*停止*/
    private void stopCheckHeartRate(){
        try {
            // Clearing isProcess ends a running ticker loop; its final UI step saves nothing
            // unless 100 ticks were already reached.
            isProcess = false;
            heartbeatVibrator.stopHeartbeatVibration();
            recyclerView.stopScroll();
            heart_rate_img.setVisibility(View.VISIBLE);
            heart_rate_bg_img.setVisibility(View.GONE);
            ll_heart_rate.setVisibility(View.GONE);
            rl_progress.setVisibility(View.VISIBLE);
            view_shadow.setVisibility(View.GONE);
            ll_tip.setVisibility(View.VISIBLE);
            ll_tip2.setVisibility(View.INVISIBLE);
            rl_check.setVisibility(View.VISIBLE);
            // Records that the tip dialog has been seen, so doStartCheck goes straight to
            // readyHeartRate next time.
            spm.saveBooleanCheck(true);
            iv_small_heart_icon.clearAnimation();
            // 关闭相机
            if (camera != null) {
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            if (dialogTip != null) {
                dialogTip.dismiss();
                dialogTip = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停心率检测
     */
    private void pauseHeartRate() {
        // Acts only while a run is active; callers clear boolAvgCount afterwards so further
        // uncovered frames don't repeat it. Clearing isProcess makes the ticker exit early without
        // saving.
        if(boolAvgCount) { //当长时间没有手指放在摄像头区域
            heartbeatVibrator.stopHeartbeatVibration();
            isProcess = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_tip.setVisibility(View.INVISIBLE);
                            ll_tip2.setVisibility(View.VISIBLE);
                            heart_rate_img.setVisibility(View.VISIBLE);
                            ll_heart_rate.setVisibility(View.GONE);
                            // Animates the bar from its current value down to 0 over one second;
                            // the zeroed reading and the HeartRateCancel ad follow only when the
                            // animation ends. progressCount itself is left for startHeartRate to
                            // reset.
                            ObjectAnimator animator = ObjectAnimator.ofInt(progress_bar, "progress", progress_bar.getProgress(), 0);
                            animator.setDuration(1000);
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    heartRate = 0;
                                    txt_heartrate_num.setText("" + heartRate);
                                    animator.cancel();
                                    //暂停心率检测广告
                                    AdConfigData2 adConfigData2 = ToolUtils.getAdConfigForType(spm,"HeartRateCancel");
                                    if (spm.getIsAttribution()) {
                                        //投放
                                        /**全屏广告----心率暂停检测页面开启*/
                                        if (adConfigData2.isMasterSwitch()) {
                                            if (adConfigData2.getAdShowNum() == 1) {
                                                //只展示一次
                                                if (GlobalConstants.isHeartRateCancelShowAD) {
                                                    GlobalConstants.isHeartRateCancelShowAD = false;
                                                    ShowAdManager.showFullScreenAd(HeartRateActivity.this, HeartRateActivity.this,  1, adConfigData2, spm);
                                                }
                                            } else {
                                                ShowAdManager.showFullScreenAd(HeartRateActivity.this, HeartRateActivity.this, 1, adConfigData2, spm);
                                            }
                                        }
                                    } else {
                                        //非投放
                                        if (adConfigData2.isUnAttributionSwitch()) {
                                            if (adConfigData2.getAdShowNum() == 1) {
                                                //只展示一次
                                                if (GlobalConstants.isHeartRateCancelShowAD) {
                                                    GlobalConstants.isHeartRateCancelShowAD = false;
                                                    ShowAdManager.showFullScreenAd(HeartRateActivity.this, HeartRateActivity.this, 1, adConfigData2, spm);
                                                }
                                            } else {
                                                ShowAdManager.showFullScreenAd(HeartRateActivity.this, HeartRateActivity.this, 1, adConfigData2, spm);
                                            }
                                        }
                                    }
                                }
                            });
                            animator.start();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 心率倒计时
     */
    private void controlHeartRateTime() {
        // isProcess is set before the thread starts, so the loop condition holds on its first
        // check.
        isProcess = true;
        ticker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass adds 1 every 200 ms, so 100 passes take about 20 s. progressCount is
                // written on this worker thread and read in the posted UI runnables. A thread that
                // a newer run has replaced stops.
                while (isProcess && ticker == Thread.currentThread()) {
                    progressCount += 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress_bar.setProgress(progressCount);
                            // Every third tick, that is every 600 ms, the shown number refreshes
                            // to heart_avg, e.g. at ticks 3, 6 and 9.
                            if (progressCount % 3 == 0) {
                                txt_heartrate_num.setText("" + heart_avg);
                            }
                        }
                    });
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked after the sleep, so the loop ends right after the 100th tick.
                    if (progressCount >= 100) {
                        isProcess = false;
                    }
                }
                // This end step runs on the UI thread after an early stop as well as after a full
                // run; only a progressCount of 100 or more saves a record.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_heartrate_num.setText("" + heart_avg);
                        if (progressCount >= 100) {
                            try {
                                HealthRData healthRData = new HealthRData();
                                healthRData.setHrNum(heart_avg);
                                healthRData.setTime(System.currentTimeMillis());
                                healthRData.setUnit("bpm");
                                // If no window was accepted, integerList is empty and getAsInt
                                // throws. The catch then skips saving and the move to
                                // ResultActivity, and waits for the finger again as a pause does.
                                int maximum = integerList.stream().mapToInt(x -> x).max().getAsInt();
                                int minimum = integerList.stream().mapToInt(x -> x).min().getAsInt();
                                healthRData.setMaxNum(maximum);
                                healthRData.setMinNum(minimum);
                                // Classifies the mean: below 60 is -1, 60 to 100 is 0, above 100
                                // is 1; e.g. 72 bpm gives 0 and 104 gives 1.
                                if (heart_avg < 60) {
                                    healthRData.setState(-1);
                                } else if (heart_avg >= 60 && heart_avg <= 100) {
                                    healthRData.setState(0);
                                } else if (heart_avg > 100) {
                                    healthRData.setState(1);
                                }
                                healthRDataList.add(healthRData);
                                spm.saveHealthRDataList(healthRDataList);
                                spm.saveIntegerList(integerList);
                                // The camera and dialog are released before ResultActivity opens
                                // with heart_avg as an extra.
                                stopCheckHeartRate();
                                Intent intent = new Intent(HeartRateActivity.this, ResultActivity.class);
                                intent.putExtra("heart_avg", heart_avg);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // pauseHeartRate runs while boolAvgCount is still true, so it
                                // takes effect; clearing the flag afterwards lets six covered
                                // frames start a fresh run.
                                pauseHeartRate();
                                boolAvgCount = false;
                            }
                        }
                    }
                });
            }
        });
        ticker.start();
    }

    /**
     * Starts vibration, the ticker and the camera in one call, without any of the resets
     * startHeartRate does.
     */
    private void startCamera() {
        heartbeatVibrator.startHeartbeatVibration();
        controlHeartRateTime();
        openCamera();
    }

    /**
     * 摄像头数据
     */
    private SurfaceHolder previewHolder = null;
    /**
     * The camera is set back to null on stop, while parameters and preview are kept and reused by
     * later openCamera calls.
     */
    private Camera camera = null;
    private SurfaceView preview = null;
    private Camera.Parameters parameters;

    public void openCamera() {
        try {
            // Each step is guarded by a null check, so a second call, as from the confirm button
            // of showRateDialog, only reattaches and restarts the preview. Any failure is printed
            // and leaves the screen without frames.
            if (camera == null) {
                // Camera.open with no argument opens the first back-facing camera; preview
                // callbacks go to the event loop of the thread that opened it, here the main
                // thread, so processFrame runs on the UI thread.
                camera = Camera.open(); // 打开后置相机
                camera.setDisplayOrientation(90);
            }
            if (parameters == null) {
                parameters = camera.getParameters();
                // Torch mode keeps the flash lit for the whole preview.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // 打开闪光灯
            }
            if (preview == null) {
                preview = findViewById(R.id.preview);
                // Clips the preview to a circle through the outline provider of
                // HeartRateFragment2.
                preview.setOutlineProvider(new HeartRateFragment2.CircleViewOutlineProvider());
                preview.setClipToOutline(true);
                previewHolder = preview.getHolder();
                previewHolder.addCallback(surfaceCallback);
                previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            if (parameters != null) {
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
                camera.setParameters(parameters);
                camera.startPreview();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 表面回调
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            try {
                // camera can be null after a stop; the catch logs that and moves on.
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Throwable t) {
                Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
            try {
                // Uses the smallest supported size that fits the surface, and keeps the current
                // size when none fits; smaller frames mean less to copy and decode per frame.
                Camera.Size camera_size = getSmallestPreviewSize(width, height, parameters);
                if (camera_size != null) {
                    parameters.setPreviewSize(camera_size.width, camera_size.height);
                    // 打印日志以验证尺寸是否设置正确
                    Log.d("PreviewSize", "Using width=" + camera_size.width + " height=" + camera_size.height);
                }
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            // Ignore
        }
    };

    /**
     * 核心数据
     * @param data
     * @param width
     * @param height
     */
    public void processFrame(final byte[] data, final int width, final int height) {
        // The frame is copied before decoding, and a decode failure leaves imgAvg at 0, which
        // counts as an uncovered frame.
        byte[] frameCopy = data.clone();
        int imgAvg = 0;
        try {
            imgAvg = ImageProcessing.decodeYUV420SPtoRedAvg(frameCopy, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Values of 0, 255 or below 180 count as no finger. This branch resets the covered streak;
        // when no run is active it cancels a countdown if the tip dialog is shown, and drops the
        // frame.
        if (imgAvg == 0 || imgAvg == 255 || imgAvg < 180) { // 没有手指放在摄像头区域
            avgCount2 = 0;
            if(!boolAvgCount) {
                if(dialogTip == null) {
                    pauseHeartRate();
                    boolAvgCount = false;
                    avgCount = 0;
                } else {
                    countDownCancel();
                }
                return;
            }
            // During a run, up to nine uncovered frames in a row still feed beat counting; the
            // tenth pauses the run, or cancels the countdown while the dialog shows.
            if(++avgCount >= 10) {
                if(dialogTip == null) {
                    pauseHeartRate();
                    boolAvgCount = false;
                    avgCount = 0;
                } else {
                    countDownCancel();
                }
                return;
            }
        } else { //手指放上去
            avgCount = 0;
            // The sixth covered frame in a row arms the countdown while the dialog shows, or
            // starts a run when none is active; during a run the streak just keeps growing.
            if(++avgCount2 > 5) {
                if(dialogTip != null) { //提示框提示着
                    avgCount2 = 0;
                    boolAvgCount = true;
                    countDownStart();
                } else if(!boolAvgCount) {
                    avgCount2 = 0;
                    boolAvgCount = true;
                    startHeartRate();
                }
            }
        }
        // Mean of the non-zero entries, so a cleared buffer gives 0 and the first frame compares
        // as GREEN; e.g. 200, 202, 204 and 202 give 808/4 = 202, and a frame of 199 then reads
        // RED.
        int averageArrayAvg = 0;
        int averageArrayCnt = 0;
        for (int i = 0; i < averageArray.length; i++) {
            if (averageArray[i] > 0) {
                averageArrayAvg += averageArray[i];
                averageArrayCnt++;
            }
        }
        int rollingAverage = (averageArrayCnt > 0) ? (averageArrayAvg / averageArrayCnt) : 0;
        HeartRateFragment2.TYPE newType = currentType;
        // Equal values keep the previous type, and a beat counts only on the step into RED;
        // staying below the average adds nothing.
        if (imgAvg < rollingAverage) {
            newType = HeartRateFragment2.TYPE.RED;
            if (newType != currentType) {
                beats++;
            }
        } else if (imgAvg > rollingAverage) {
            newType = HeartRateFragment2.TYPE.GREEN;
        }
        // The frame is stored after the comparison, so it is never part of its own average.
        if (averageIndex == averageArraySize) averageIndex = 0;
        averageArray[averageIndex] = imgAvg;
        averageIndex++;
        if (newType != currentType) {
            currentType = newType;
        }
        double endTime = System.currentTimeMillis();
        double totalTimeInSecs = (endTime - startTime) / 1000d;
        // Example: 2 beats in a 1.5 s window give 1.333 per second, which is 80 bpm. Windows
        // outside 30 to 180 bpm are discarded and a new window starts.
        if (totalTimeInSecs >= 1.0d) {
            double bps = (beats / totalTimeInSecs);
            int dpm = (int) (bps * 60f);
            if (dpm < 30 || dpm > 180) {
                startTime = System.currentTimeMillis();
                beats = 0;
                return;
            }
            if (beatsIndex == beatsArraySize) beatsIndex = 0;
            beatsArray[beatsIndex] = dpm;
            beatsIndex++;
            // The smoothed rate is the mean of the non-zero slots, so up to the last three
            // windows; e.g. 80, 90 and 76 give 246/3 = 82.
            int beatsArrayAvg = 0;
            int beatsArrayCnt = 0;
            for (int i = 0; i < beatsArray.length; i++) {
                if (beatsArray[i] > 0) {
                    beatsArrayAvg += beatsArray[i];
                    beatsArrayCnt++;
                }
            }
            if(beatsArrayCnt == 0) {
                startTime = System.currentTimeMillis();
                beats = 0;
                return;
            }
            int beatsavg = (beatsArrayAvg / beatsArrayCnt);
            // heart_avg is the running mean of every smoothed rate so far, not only the latest.
            // Windows are also computed before a run starts, but startHeartRate clears heartList
            // and integerList so those don't count.
            heartList.add(Integer.valueOf(beatsavg));
            int sum = 0;
            for (int i = 0; i < heartList.size(); i++) {
                sum += heartList.get(i);
            }
            heart_avg = sum / heartList.size();
            integerList.add(Integer.valueOf(heart_avg));
            startTime = System.currentTimeMillis();
            beats = 0;
        }
    }

    /**
     * 选取不超过给定宽高的最小预览尺寸
     *
     * @param width
     * @param height
     * @param parameters
     * @return
     */
    private static Camera.Size getSmallestPreviewSize(int width, int height, Camera.Parameters parameters) {
        // Example: on a 720x720 surface with sizes 1280x720, 640x480 and 320x240, only the last
        // two fit and 320x240 wins with the smaller area of 76800. Returns null when no size fits.
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea < resultArea) result = size;
                }
            }
        }
        return result;
    }

    /**
     * 摄像头处理
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            try {
                // A missing frame or size is thrown and caught, so that frame is skipped; the size
                // is read from the camera for each frame.
                if (data == null) throw new NullPointerException();
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (size == null) throw new NullPointerException();
                int width = size.width;
                int height = size.height;
                processFrame(data, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 开始检测心率UI
     */
    private void doStartCheck(){
        // The tip dialog with countdown appears only until stopCheckHeartRate has saved the check
        // flag; later visits go straight to the ready state. The camera opens in both cases, so
        // frames start driving processFrame.
        if(!spm.getBooleanCheck()){
            showTipDialog();
        } else {
            readyHeartRate();
        }
        openCamera();
    }

    /**
     * 检测成功
     */
    private void showRateDialog(){
        //广告
        ShowAdManager.showFullScreenAd(this,this);
        // Bottom-aligned, full-width dialog showing the final heart_avg; confirm restarts the
        // check flow, while close or cancel finishes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HalfRoundedAlertDialog2);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_testcomplete, null);
        builder.setView(dialogView);

        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);
        TextView txt_heartrate_num = dialogView.findViewById(R.id.txt_heartrate_num);
        txt_heartrate_num.setText(""+heart_avg);
        ImageView iv_close = dialogView.findViewById(R.id.iv_close);

        // 取消对话框时关闭页面
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // 设置对话框位置和大小
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doStartCheck();
                dialog.dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Countdown value shown next; countDownCancel puts it back to 3, so the numbers 3, 2 and 1
     * appear one second apart.
     */
    private int time = 3;

    /**
     * 倒计时开始
     */
    private void countDownStart() {
        // processFrame calls this after every six covered frames in a row; only the first call
        // starts the runnable. It shows 3, 2 and 1, reposting itself a second apart, and then
        // dismisses the dialog and starts measuring. countDownCancel stops it.
        if (dialogTip != null) {
            if (runnableTime == null) {
                runnableTime = new Runnable() {
                    @Override
                    public void run() {
                        // timeHandler runs on the main thread, so the inner runOnUiThread call
                        // runs at once and shows time before it is decremented.
                        if (time > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countdownTextView.setText(String.valueOf(time));
                                    // 动画效果
                                    animateCountdownText(countdownTextView);
                                }
                            });
                            time--;
                            timeHandler.postDelayed(this, 1000);
                        } else {
                            // If the dialog was already closed by its close button or by cancel,
                            // the run was started there, so this step does nothing.
                            if (dialogTip != null) {
                                dialogTip.dismiss();
                                dialogTip = null;
                                startHeartRate();
                            }
                        }
                    }
                };
                timeHandler.postDelayed(runnableTime, 0);
            }
        }
    }

    /**
     * 倒計時取消
     */
    private void countDownCancel() {
        // Acts only if a countdown runnable exists; clearing it lets the next countDownStart begin
        // again from 3.
        if (runnableTime != null) {
            timeHandler.removeCallbacks(runnableTime);
            runnableTime = null;
            countdownTextView.setText("");
            time = 3;
        }
    }

    /**
     * 数字放大缩小
     *
     * @param textView
     */
    private void animateCountdownText(final TextView textView) {
        // Grows the number from 1x to 1.8x over 300 ms without shrinking back; the next number's
        // animation starts again from 1x.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 1.8f);
        scaleAnimator.setDuration(300);
        scaleAnimator.addUpdateListener(animation -> {
            float scaleValue = (float) animation.getAnimatedValue();
            textView.setScaleX(scaleValue);
            textView.setScaleY(scaleValue);
        });
        scaleAnimator.start();
    }

    /**
     * Non-null only while the tip dialog is up; processFrame uses it to choose between the
     * countdown and starting a run.
     */
    private AlertDialog dialogTip; //提示框
    /**
     * True once covered frames have armed a run or the countdown, false after a pause; decides
     * whether uncovered frames count toward a pause.
     */
    private boolean boolAvgCount;
    /**
     * Consecutive uncovered frames during a run.
     */
    private int avgCount;
    /**
     * Consecutive covered frames.
     */
    private int avgCount2;

    /**
     * 检测提示框
     */
    private void showTipDialog(){
        // Full-screen tip dialog. Closing it by the button or by cancel skips the countdown and
        // starts a run at once; otherwise covered frames drive the countdown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FullscreenAlertDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_healthtip2, null);
        builder.setView(dialogView);

        ImageView iv_close = dialogView.findViewById(R.id.iv_close);
        countdownTextView = dialogView.findViewById(R.id.countdownTextView);
        txt_ptmp = dialogView.findViewById(R.id.txt_ptmp);
        txt_ptmp1 = dialogView.findViewById(R.id.txt_ptmp1);
        txt_ptmp2 = dialogView.findViewById(R.id.txt_ptmp2);
        txt_ptmp3 = dialogView.findViewById(R.id.txt_ptmp3);
        txt_pre = dialogView.findViewById(R.id.txt_pre);
        // 取消提示框时开始检测
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogTip != null) {
                    dialogTip.dismiss();
                    dialogTip = null;
                    startHeartRate();
                }
            }
        });
        // From here dialogTip is set, so processFrame treats covered frames as countdown triggers.
        dialogTip = builder.create();
        dialogTip.show();
        // 设置对话框位置和大小
        Window window = dialogTip.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // 调整对话框高度
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogTip != null) {
                    dialogTip.dismiss();
                    dialogTip = null;
                    startHeartRate();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the screen; stopCheckHeartRate then releases the camera
        // and ends the run.
        super.onBackPressed();
        stopCheckHeartRate();
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any runnables still queued on the three handlers, so none reach views after
        // destroy, and releases the camera and the run however the screen was left.
        stopCheckHeartRate();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (timeHandler != null) timeHandler.removeCallbacksAndMessages(null);
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (heartbeatVibrator != null) {
            heartbeatVibrator.stopHeartbeatVibration();
        }
    }

    //自定义裁剪
    public static class CircleViewOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            Log.d("Circle===", "width:" + view.getWidth() + "==height:" + view.getHeight());
            int width = view.getWidth();
            int height = view.getHeight();
            // Example: a 400 by 300 view gives x = 50 and a 300-pixel circle spanning 50 to 350,
            // centred horizontally at full height.
            int x = (width - height) / 2;
            outline.setOval(x, 0, x + view.getHeight(), view.getHeight());
        }
    }

}
