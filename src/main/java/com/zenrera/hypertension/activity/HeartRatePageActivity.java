/*
 * Runs the heart-rate landing screen: the start button checks camera permission and opens
 * HeartRateActivity, or shows an explanation fragment whose callback launches the permission
 * request, with a settings-guide dialog on denial. A camera-preview pipeline also lives here:
 * openCamera attaches previewCallback, each frame goes to processFrame, which derives a red
 * average, decides whether a finger covers the lens, counts dips below a rolling baseline as beats
 * and turns them into beats per minute in windows of at least 3 seconds. A background thread
 * started by controlHeartRateTime advances the progress bar every 200 ms, and at 100 ticks it
 * saves a HealthRData record, stops the run and shows a result dialog. The averaging arrays, beat
 * counter and window start time are static, so every instance of this activity shares them.
 */
package com.zenrera.hypertension.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.hardware.Camera;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrera.hypertension.R;
import com.zenrera.hypertension.adapter.BroadcastImageAdapter;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.fragment.HeartRateFragment2;
import com.zenrera.hypertension.utils.ClickTimeTracker;
import com.zenrera.hypertension.utils.HeartbeatVibrator;
import com.zenrera.hypertension.utils.ImageProcessing;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.view.BroadcastLayoutManager;
import com.zenrera.hypertension.view.CircleProgressBar;
import com.zenrera.hypertension.view.CustomPermissionDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 心率检测首页
 */
public class HeartRatePageActivity extends AppCompatActivity {
    /**
     * Passed to the permission dialog fragment and matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    private RecyclerView recyclerView;
    private BroadcastImageAdapter adapter;
    private Handler mHandler;
    private Runnable scrollRunnable;
    private TextureView textureView;
    private ImageView iv_back;

    // 页面布局
    private RelativeLayout rl_check;
    private RelativeLayout rl_check2;
    private LinearLayout ll_tip;
    private LinearLayout ll_tip2;
    private TextView txt_tip1;
    private TextView txt_tip2;
    private SharedPreferencesManager spm;
    private LottieAnimationView heart_rate_bt;
    private ImageView heart_rate_bg_img;
    private ImageView heart_rate_img;
    private RelativeLayout ll_heart_rate;
    private RelativeLayout rl_progress;
    private CircleProgressBar progress_bar;
    private ImageView iv_small_heart_icon;
    private View view_shadow;
    private View rootView;

    private Animation heartbeatAnimation;
    /**
     * Only ever holds 0 in this class; it is written to the number text when a run starts and when
     * the pause rewind ends.
     */
    private int heartRate = 0;
    /**
     * Ticks of the progress thread, from 0 up to 100; at 200 ms a tick a full run takes about 20
     * seconds.
     */
    private int progressCount = 0;
    /**
     * True while a run is active with a finger detected; pauseHeartRate acts only when it is set,
     * and processFrame starts a run only when it is clear.
     */
    private boolean boolAvgCount;
    /**
     * Consecutive no-finger frames seen during a run; the tenth one pauses the run.
     */
    private int avgCount;
    /**
     * Consecutive finger-present frames; the sixth one starts a run or the countdown.
     */
    private int avgCount2;
    private TextView txt_heartrate_num;
    private boolean isFlashOn = true;
    /**
     * One smoothed bpm value per completed window; heart_avg is the mean of all of them for the
     * current run.
     */
    private List<Integer> heartList = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the main
     * looper.
     */
    private Handler handler = new Handler();
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    /**
     * Loop flag for the progress thread; cleared by stopCheckHeartRate, pauseHeartRate, or by the
     * thread itself at 100 ticks.
     */
    private boolean isProcess = false;
    /**
     * Mean bpm of the current run; shown on screen, in the result dialog and in the saved record.
     */
    private int heart_avg = 0;

    /**
     * Replaced in onCreate by the stored list; each completed run appends one record and the whole
     * list is saved again.
     */
    private List<HealthRData> healthRDataList = new ArrayList<>();
    private HeartbeatVibrator heartbeatVibrator;

    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final int REQUEST_CODE_PERMISSIONS = 10;
    private ActivityResultLauncher<String> requestPermissionLauncher;

    // 使用静态变量保存检测数据
    private static int averageIndex = 0;
    /**
     * Holds the last four red averages as a circular buffer; zero slots count as empty when the
     * baseline is computed.
     */
    private static final int averageArraySize = 4;
    private static final int[] averageArray = new int[averageArraySize];
    /**
     * Last frame classification; RED means the red average fell below the rolling baseline.
     */
    private static HeartRateFragment2.TYPE currentType = HeartRateFragment2.TYPE.GREEN;

    private static int beatsIndex = 0;
    /**
     * The last three per-window bpm readings, averaged to smooth single windows.
     */
    private static final int beatsArraySize = 3;
    private static final int[] beatsArray = new int[beatsArraySize];
    /**
     * Beats counted since startTime. Because startTime starts at 0, the first check sees an
     * elapsed time of decades, computes about 0 bpm, rejects it and only resets the window start.
     */
    private static double beats = 0;
    private static long startTime = 0;

    private CountDownTimer countDownTimer;
    private TextView countdownTextView;
    private TextView txt_ptmp;
    private TextView txt_ptmp1;
    private TextView txt_ptmp2;
    private TextView txt_ptmp3;
    private TextView txt_pre;
    private ImageReader imageReader;
    /**
     * When non-null, finger detection drives the countdown instead of starting a run directly.
     */
    private AlertDialog dialogTip;

    /**
     * Exposes the shared classification from the latest processed frame.
     */
    public static HeartRateFragment2.TYPE getCurrent() {
        return currentType;
    }

    /**
     * Given a camera {@link android.hardware.Camera.Parameters}, this returns the
     * supported preview size with the smallest resolution.
     *
     * @param parameters Parameters of current camera
     * @return The smallest supported preview size
     */
    private static Camera.Size getSmallestPreviewSize(int width, int height, Camera.Parameters parameters) {
        // Keeps the smallest-area size among those that fit within width by height; stays null
        // when none fit, and callers then keep the current size.
        Camera.Size result = null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    // Example: with a 1080 by 1920 surface, 640x480 and 320x240 both fit, and
                    // 320x240 wins with an area of 76800.
                    if (newArea < resultArea) result = size;
                }
            }
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartratepage);
        spm = new SharedPreferencesManager(this);
        heartbeatVibrator = new HeartbeatVibrator(this);
        // Loaded before any run can start, so a finished run appends to the stored history rather
        // than overwriting it.
        healthRDataList = spm.getHealthRDataList();
        // 注册权限请求回调
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) {
                // 权限已授予
                doStartCheck();
            } else {
                // 权限被拒绝
                showPrivacyPolicyDialog();
            }
            dismissCustomDialog();
        });
        textureView = findViewById(R.id.textureView);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_check = findViewById(R.id.rl_check);
        rl_check2 = findViewById(R.id.rl_check2);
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
        // Scales from 1.0 to 1.1 around the centre for 500 ms and reverses forever, so one pulse
        // in and out takes one second.
        heartbeatAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        heartbeatAnimation.setDuration(500);
        heartbeatAnimation.setRepeatCount(Animation.INFINITE);
        heartbeatAnimation.setRepeatMode(Animation.REVERSE);

        // With permission already granted this goes straight to HeartRateActivity; otherwise the
        // explanation fragment is shown first and its callback requests the permission.
        heart_rate_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCameraPermission()) {
                    doStartCheck();
                } else {
                    // 未授权时显示权限说明弹窗
                    showPermissionDialog();
                }
            }
        });
        initLayout();
        recyclerView = findViewById(R.id.recyclerView);
        // Horizontal list fed by two identical images; startAutoScrolling steps through its
        // positions.
        BroadcastLayoutManager layoutManager = new BroadcastLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        List<Integer> imageList = Arrays.asList(R.drawable.heart_rate_red_img, R.drawable.heart_rate_red_img);
        adapter = new BroadcastImageAdapter(imageList);
        recyclerView.setAdapter(adapter);
    }

    private void initLayout() {
        rl_check.setVisibility(View.GONE);
        rl_check2.setVisibility(View.VISIBLE);
        txt_tip1.setText("点击按钮");
        txt_tip2.setText("开始测量");
    }

    /**
     * Hides the start button, then posts a runnable that scrolls one position per pass until its
     * counter reaches the item count, so with two items it runs twice and stops.
     */
    private void startAutoScrolling() {
        try {
            heart_rate_bt.setVisibility(View.GONE);
            mHandler = new Handler();
            scrollRunnable = new Runnable() {
                int count = 0;

                @Override
                public void run() {
                    if (count < adapter.getItemCount()) {
                        recyclerView.smoothScrollToPosition(++count);
                        // A zero delay re-posts to the next main-loop pass rather than waiting for
                        // the scroll to finish.
                        mHandler.postDelayed(this, 0);
                    }
                }
            };
            mHandler.postDelayed(scrollRunnable, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets per-run state before starting: both lists are cleared, so the average, maximum and
     * minimum reflect only this run, and progress returns to 0.
     */
    private void startHeartRate() {

        heartList.clear();
        integerList.clear();
        heartRate = 0;
        heart_avg = 0;
        progressCount = 0;
        heart_rate_bt.clearAnimation();
        heart_rate_bt.setVisibility(View.GONE);
        heart_rate_img.setVisibility(View.INVISIBLE);
        heart_rate_bg_img.setVisibility(View.VISIBLE);
        ll_heart_rate.setVisibility(View.VISIBLE);
        rl_progress.setVisibility(View.VISIBLE);
        view_shadow.setVisibility(View.GONE);
        iv_small_heart_icon.startAnimation(heartbeatAnimation);
        txt_heartrate_num.setText(heartRate + "");
        ll_tip.setVisibility(View.VISIBLE);
        ll_tip2.setVisibility(View.GONE);
        txt_tip1.setText("检测中");
        txt_tip2.setText("心率");

        progress_bar.setProgress(progressCount);
        startAutoScrolling();
        heartbeatVibrator.startHeartbeatVibration();
        // Starts the ticking thread last, after the UI shows the measuring state it will update.
        controlHeartRateTime();
    }

    /**
     * Ends a run. The cleared flag stops the progress thread at its next loop check, the idle UI
     * and prompts return, and saveBooleanCheck(true) is recorded. The camera's preview display and
     * frame callback are detached before stopPreview and release, and the field is nulled so
     * openCamera will open it again.
     */
    private void stopCheckHeartRate() {
        try {
            isProcess = false;
            heartbeatVibrator.stopHeartbeatVibration();
            recyclerView.stopScroll();
            heart_rate_img.setVisibility(View.VISIBLE);
            heart_rate_bg_img.setVisibility(View.GONE);
            ll_heart_rate.setVisibility(View.GONE);
            heart_rate_bt.startAnimation(heartbeatAnimation);
            heart_rate_bt.setVisibility(View.VISIBLE);
            rl_progress.setVisibility(View.GONE);
            view_shadow.setVisibility(View.VISIBLE);
            ll_tip.setVisibility(View.VISIBLE);
            ll_tip2.setVisibility(View.GONE);
            txt_tip1.setText("按下按钮");
            txt_tip2.setText("开始测量");

            rl_check.setVisibility(View.VISIBLE);
            rl_check2.setVisibility(View.GONE);
            spm.saveBooleanCheck(true);
            // 要停止动画，可以调用
            iv_small_heart_icon.clearAnimation();

            if (dialogTip != null) {
                dialogTip.dismiss();
                dialogTip = null;
            }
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseHeartRate() {
        // Only a run in progress is paused; otherwise nothing happens.
        if (boolAvgCount) {

            heartbeatVibrator.stopHeartbeatVibration();
            // Clearing the flag makes the progress thread exit below 100 ticks, so its final step
            // only shows the number and saves nothing.
            isProcess = false;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ll_tip.setVisibility(View.GONE);
                            ll_tip2.setVisibility(View.VISIBLE);
                            // ObjectAnimator drives setProgress through the "progress" property,
                            // rewinding from the current value to 0 over one second; progressCount
                            // itself is reset later by startHeartRate.
                            ObjectAnimator animation = ObjectAnimator.ofInt(progress_bar, "progress", progress_bar.getProgress(), 0);
                            animation.setDuration(1000);  // 1秒钟的回退动画

                            // 设置动画监听器来处理动画结束事件
                            animation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // 动画结束时执行回退到进度为0的操作
                                    heartRate = 0;
                                    txt_heartrate_num.setText(heartRate + "");
                                    animation.cancel();
                                }
                            });

                            // 启动动画
                            animation.start();
                        }
                    });
                }

            }).start();

        }
    }

    /**
     * Background loop: each pass increments progressCount, posts a progress update, then sleeps
     * 200 ms. The number text refreshes on every third tick, about every 0.6 seconds. After the
     * loop ends, a UI-thread step shows the final average and, only after a full 100 ticks, saves
     * the result.
     */
    private void controlHeartRateTime() {
        isProcess = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isProcess) {
                    progressCount += 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress_bar.setProgress(progressCount);
                            if (progressCount % 3 == 0) {
                                txt_heartrate_num.setText(heart_avg + "");
                            }
                        }
                    });
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked after the sleep, so the loop ends exactly when the count reaches
                    // 100.
                    if (progressCount >= 100) {
                        isProcess = false;
                    }

                }
                // Runs for both early stops and full runs; the progressCount check separates them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_heartrate_num.setText(heart_avg + "");
                        if (progressCount >= 100) {
                            //进度走满后存储数据
                            try {
                                HealthRData data = new HealthRData();
                                data.setHrNum(heart_avg);
                                data.setTime(System.currentTimeMillis());
                                data.setUnit("bpm");
                                //取最高点，取最低点
                                int maxInteger = integerList.stream()
                                        .mapToInt(Integer::intValue)  // 将每个Integer对象拆箱为int值
                                        .max()                        // 获取最大的int值，返回OptionalInt
                                        .getAsInt();
                                int minInteger = integerList.stream()
                                        .mapToInt(Integer::intValue)  // 将每个Integer对象拆箱为int值
                                        .min()                        // 获取最小的int值，返回OptionalInt
                                        .getAsInt();
                                data.setMaxNum(maxInteger);
                                data.setMinNum(minInteger);
                                // Example: an average of 72 falls in 60 to 100 and gets state 0;
                                // 58 gets -1 and 105 gets 1.
                                if (heart_avg < 60) {
                                    data.setState(-1);//偏低
                                } else if (heart_avg >= 60 && heart_avg <= 100) {
                                    data.setState(0);//正常
                                } else if (heart_avg > 100) {
                                    data.setState(1);//偏高
                                }
                                healthRDataList.add(data);
                                spm.saveHealthRDataList(healthRDataList);
                                // Stops the run and releases the camera before the result dialog
                                // appears.
                                stopCheckHeartRate();//停止检测
                                showRateDialog();
                                ClickTimeTracker.recordClickTime(HeartRatePageActivity.this);//记录一下检测时间
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * Starts vibration and the progress thread before the camera is opened.
     */
    private void startCamera() {
        heartbeatVibrator.startHeartbeatVibration();
        controlHeartRateTime();
        openCamera();
    }

    /**
     * Opens the camera once with a 90-degree display rotation and caches its parameters with the
     * flash in torch mode, so the light stays on during preview. The preview surface is set up
     * once, clipped to a circle and given the surface callback. The display, frame callback and
     * parameters are then applied and preview starts; any failure is only printed.
     */
    public void openCamera() {
        try {
            if (camera == null) {

                camera = Camera.open();
                camera.setDisplayOrientation(90);
            }
            if (parameters == null) {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            if (preview == null) {
                preview = rootView.findViewById(R.id.preview);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SurfaceView preview;
    private SurfaceHolder previewHolder;
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * Receives heart_avg after each completed window; the saved record takes its maximum and
     * minimum from it.
     */
    private List<Integer> integerList = new ArrayList<>();
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Reads the current preview size on every frame, so a size changed in surfaceChanged
            // is used from then on.
            Camera.Size size = cam.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            processFrame(data, width, height);
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Throwable t) {
                Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                Camera.Size size = getSmallestPreviewSize(width, height, parameters);
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                    Log.d("PreviewSize", "Using width=" + size.width + " height=" + size.height);
                }
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * Copies the frame and decodes its red average, which stays 0 if decoding throws. The value
     * then drives finger detection: a value of 0 or 255, or anything below 180, means no finger.
     * After that it feeds the beat counter, which turns dips below the rolling baseline into bpm.
     */
    public void processFrame(byte[] data, int imageWidth, int imageHeight) {

        byte[] newData = data.clone();
        int rgb = 0;

        try {
            rgb = ImageProcessing.decodeYUV420SPtoRedAvg(newData, imageWidth, imageHeight);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rgb == 0 || rgb == 255 || rgb < 180){

            avgCount2 = 0;

            // With no run active, a no-finger frame resets the counters (or cancels a running
            // countdown) and returns without touching the beat state.
            if (!boolAvgCount) {
                if (dialogTip == null) {
                    pauseHeartRate();
                    boolAvgCount = false;
                    avgCount = 0;
                } else {
                    countDownCancel();
                }

                return;
            } else {
                // During a run, up to nine consecutive no-finger frames still fall through to beat
                // counting; the tenth pauses the run or cancels the countdown.
                if (++avgCount >= 10) {

                    if (dialogTip == null) {
                        pauseHeartRate();
                        boolAvgCount = false;
                        avgCount = 0;
                    } else {
                        countDownCancel();
                    }

                    return;
                }
            }

        } else {


            avgCount = 0;
            // Pre-increment, so the sixth consecutive finger frame triggers a start; a run already
            // active is not restarted.
            if (++avgCount2 > 5) {

                if (dialogTip != null) {
                    avgCount2 = 0;
                    boolAvgCount = true;
                    countDownStart();
                } else {
                    if (!boolAvgCount) {
                        avgCount2 = 0;
                        boolAvgCount = true;

                        startHeartRate();
                    }
                }

            }

        }
        int averageArrayAvg = 0;
        int averageArrayCnt = 0;
        for (int i = 0; i < averageArray.length; i++) {
            if (averageArray[i] > 0) {
                averageArrayAvg += averageArray[i];
                averageArrayCnt++;
            }
        }

        // Baseline is the mean of the non-zero buffer slots. Example: slots 200, 204, 0, 0 give
        // 404 / 2 = 202. An empty buffer gives 0, so the first frame reads as GREEN.
        int rollingAverage =
                (averageArrayCnt > 0) ? (averageArrayAvg / averageArrayCnt) : 0;
        HeartRateFragment2.TYPE newType = currentType;
        // A beat is counted only on a switch into RED. Example: baseline 202, current GREEN, rgb
        // 198 gives RED and beats + 1; a following 197 stays RED and adds nothing. A value equal
        // to the baseline keeps the current type.
        if (rgb < rollingAverage) {
            newType = HeartRateFragment2.TYPE.RED;
            if (newType != currentType) {
                beats++;
            }
        } else if (rgb > rollingAverage) {
            newType = HeartRateFragment2.TYPE.GREEN;
        }

        // The index wraps before the write, so slots are overwritten oldest first.
        if (averageIndex == averageArraySize) averageIndex = 0;
        averageArray[averageIndex] = rgb;
        averageIndex++;
        // Transitioned from one state to another to the same
        if (newType != currentType) {
            currentType = newType;
        }

        long endTime = System.currentTimeMillis();
        double totalTimeInSecs = (endTime - startTime) / 1000d;
        // Example: 4 beats in 3.2 seconds give 1.25 beats per second, which is 75 bpm. Readings
        // outside 30 to 180 drop the whole window and start a new one.
        if (totalTimeInSecs >= 3) {
            double bps = (beats / totalTimeInSecs);
            int dpm = (int) (bps * 60d);
            if (dpm < 30 || dpm > 180) {
                startTime = System.currentTimeMillis();
                beats = 0;
                return;
            }

            // Example: stored readings 72, 78 and 75 give 225 / 3 = 75 with integer division;
            // empty slots are ignored.
            if (beatsIndex == beatsArraySize) beatsIndex = 0;
            beatsArray[beatsIndex] = dpm;
            beatsIndex++;

            int beatsArrayAvg = 0;
            int beatsArrayCnt = 0;
            for (int i = 0; i < beatsArray.length; i++) {
                if (beatsArray[i] > 0) {
                    beatsArrayAvg += beatsArray[i];
                    beatsArrayCnt++;
                }
            }
            int beatsAvg = 0;
            if (beatsArrayCnt != 0) {
                beatsAvg = beatsArrayAvg / beatsArrayCnt;
            } else {
                startTime = System.currentTimeMillis();
                beats = 0;
                return;
            }
            // heart_avg becomes the mean of every smoothed reading this run; example: 74 and 77
            // give 151 / 2 = 75.
            heartList.add(beatsAvg);

            int heartAvg = 0;
            for (int i = 0; i < heartList.size(); i++) {
                heartAvg += heartList.get(i);
            }
            heartAvg = heartAvg / heartList.size();
            heart_avg = heartAvg;

            //心率波峰波谷记录
            integerList.add(heart_avg);

            // Starts the next window only after a reading is recorded or rejected, so windows do
            // not overlap.
            startTime = System.currentTimeMillis();
            beats = 0;
        }

    }

    /**
     * Shared entry to the measurement screen, used by the start button, a granted permission and
     * the result dialog's confirm button.
     */
    private void doStartCheck() {
        Intent intent = new Intent(HeartRatePageActivity.this, HeartRateActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a full-screen ad, then a dialog with the run's average. Confirm opens a new
     * measurement screen and close only dismisses.
     */
    private void showRateDialog() {
        // 显示全屏广告
        ShowAdManager.showFullScreenAd(this, this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HalfRoundedAlertDialog2);
        View view = getLayoutInflater().inflate(R.layout.dialog_testcomplete, null);
        builder.setView(view);

        LinearLayout ll_confirm = view.findViewById(R.id.ll_confirm);
        TextView txt_heartrate_num = view.findViewById(R.id.txt_heartrate_num);
        txt_heartrate_num.setText(heart_avg + "");
        ImageView iv_close = view.findViewById(R.id.iv_close);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Width and gravity are changed after show(), once the dialog's window exists, making it a
        // full-width panel at the bottom.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM); // 设置弹窗位置在底部
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度满屏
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
            }
        });
    }

    /**
     * Acts only while dialogTip is shown, and never starts a second timer while one is running.
     * Three seconds with one-second ticks: a tick at 2998 ms left shows 2 + 1 = 3, so the display
     * reads 3, 2, 1. On finish it starts the run, closes the tip dialog and clears the timer so a
     * later countdown can start.
     */
    private void countDownStart() {
        if (dialogTip == null) return;
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                    countdownTextView.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                    animateCountdownText(countdownTextView);
                    txt_ptmp.setVisibility(View.VISIBLE);
                    txt_ptmp1.setVisibility(View.VISIBLE);
                    txt_ptmp2.setVisibility(View.GONE);
                    txt_ptmp3.setVisibility(View.GONE);
                    txt_pre.setVisibility(View.GONE);
                }

                public void onFinish() {
                    startHeartRate();

                    if (dialogTip != null) {
                        dialogTip.dismiss();
                        dialogTip = null;
                    }
                    if (countDownTimer != null) {
                        countDownTimer = null;
                    }

                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Does nothing unless a countdown is running; otherwise it stops it and restores the prompt
     * views.
     */
    private void countDownCancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            countdownTextView.setText("");
            txt_ptmp.setVisibility(View.GONE);
            txt_ptmp1.setVisibility(View.GONE);
            txt_ptmp2.setVisibility(View.VISIBLE);
            txt_ptmp3.setVisibility(View.VISIBLE);
            txt_pre.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick re-runs a 300 ms scale from 1.0 to 1.8. The scale is left at 1.8 until the next
     * tick starts over from 1.0.
     */
    private void animateCountdownText(TextView textView) {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 1.8f);
        scaleAnimator.setDuration(300); // 设置动画时长为300毫秒
        scaleAnimator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            textView.setScaleX(scale);
            textView.setScaleY(scale);
        });
        scaleAnimator.start();
    }

    /**
     * 相机权限被拒绝后，引导前往设置授权的弹窗
     */
    private void showPrivacyPolicyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Not cancelable, so one of the two buttons must be used to close it.
        dialog.setCancelable(false); // 禁止返回键取消
        // 设置标题和内容
        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.content);
        title.setText("温馨提示");
        content.setVisibility(View.GONE);
        Button agreeButton = view.findViewById(R.id.agreeButton);
        agreeButton.setText("前往授权"); // 设置按钮文字
        TextView cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setText("拒绝授权"); // 设置按钮文字

        //修改主体样式
        TextView txtContent = view.findViewById(R.id.txtContent);
        txtContent.setText("您正在使用心率检测功能，该功能需要您授权允许使用设备的相机权限，以此来检测心率，是否前往开启授权？");
        agreeButton.setOnClickListener(v -> {
            // 跳转到系统的应用详情设置页面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI opens this app's own details page in system settings.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            dialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 设置对话框宽度为屏幕宽度的85%
        Window window = dialog.getWindow();
        if (window != null) {
            // Example: a 1080-pixel-wide screen gives a dialog 918 pixels wide.
            int dialogWidth = (int) (screenWidth * 0.85); // 设置为屏幕宽度的85%
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT); // 设置对话框宽度，高度自适应
        }
    }

    /**
     * 检查相机权限
     *
     * @return 返回是否有相机权限
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 显示相机权限弹窗
     */
    private void showPermissionDialog() {
        // Shown under the tag that dismissCustomDialog looks up; its callback launches the
        // permission request.
        CustomPermissionDialogFragment dialogFragment = CustomPermissionDialogFragment.newInstance(Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE, 0);
        dialogFragment.show(getSupportFragmentManager(), "CustomPermissionDialog");
        dialogFragment.setPermissionRequestCallback(this::requestCameraPermission);
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        requestPermissionLauncher.launch(Manifest.permission.CAMERA);
    }

    /**
     * 隐藏弹窗
     */
    private void dismissCustomDialog() {
        // Looks up the dialog by the same tag; if it is not shown, nothing happens.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CustomPermissionDialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only for CAMERA_PERMISSION_REQUEST_CODE. A grant opens the measurement screen, a
        // denial shows the explanation fragment again, and in both cases the earlier fragment is
        // dismissed.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // 授权接口
                spm.getBooleanShow();
                doStartCheck();
            } else {
                showPermissionDialog();
            }
            dismissCustomDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending scroll runnable stops further scroll steps once the activity is
        // going away.
        if (mHandler != null) {
            mHandler.removeCallbacks(scrollRunnable); // Ensure to remove callbacks to avoid memory leaks
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same removal on pause, so the scroll loop does not keep running while the screen is
        // hidden.
        if (mHandler != null) {
            mHandler.removeCallbacks(scrollRunnable); // Ensure to remove callbacks to avoid memory leaks
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A separate enum from HeartRateFragment2.TYPE, which is the one the frame logic uses.
     */
    public enum TYPE {
        GREEN, RED
    }

    /**
     * Draws a circle whose diameter equals the view height, centred horizontally. Example: a 300
     * by 200 view gives an offset of 50 and an oval from 50 to 250.
     */
    public static class CircleViewOutlineProvider extends ViewOutlineProvider {

        @Override
        public void getOutline(View view, Outline outline) {
            Log.d("Circle===", "width:" + view.getWidth() + "==height:" + view.getHeight());
            int size = view.getHeight();
            int leftOffset = (view.getWidth() - view.getHeight()) / 2;
            outline.setOval(leftOffset, 0, leftOffset + size, size);
        }
    }
}
