/*
 * Runs a heart rate screen that either hands off to HeartRateActivity or measures in place with
 * the camera. Tapping the animated button checks the camera permission and, once it is granted
 * through the custom dialog, the permission launcher or the settings prompt, starts
 * HeartRateActivity. The in-place path opens the camera with the torch on and feeds each preview
 * frame to processFrame, which turns the frame's red level into beat counts and a running average
 * in heart_avg. Meanwhile a background loop advances the progress bar every 200 ms and, after 100
 * steps, saves a HealthRData record and shows the result dialog. The fields isProcess,
 * boolAvgCount, dialogTip and countDownTimer tie these together: finger coverage starts, pauses or
 * counts down a run, and stopCheckHeartRate tears it all down and releases the camera.
 */
package com.zenrera.hypertension.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrera.hypertension.R;
import com.zenrera.hypertension.activity.HeartRateActivity;
import com.zenrera.hypertension.adapter.BroadcastImageAdapter;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.AdPopData;
import com.zenrera.hypertension.entity.BloodPData;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.utils.ClickTimeTracker;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.HeartbeatVibrator;
import com.zenrera.hypertension.utils.ImageProcessing;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.zenrera.hypertension.view.BroadcastLayoutManager;
import com.zenrera.hypertension.view.CircleProgressBar;
import com.zenrera.hypertension.view.CustomPermissionDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class HeartRateFragment2 extends Fragment {
    /**
     * Bound to the thread that builds the fragment. The timer and pause threads post their UI
     * updates through it, which needs no attached activity.
     */
    private Handler handler = new Handler();
    /**
     * Kept so openCamera can find the preview surface long after onCreateView.
     */
    private View rootView;
    private TextView txt_heartrate_num;

    /**
     * Endless pulse from 1.0 to 1.1 scale, reversed every 500 ms, shared by the small heart icon
     * while measuring and the start button while idle.
     */
    private Animation heartbeatAnimation;
    private TextureView textureView;
    private ImageReader imageReader;
    private CountDownTimer countDownTimer;
    private TextView countdownTextView;
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final int REQUEST_CODE_PERMISSIONS = 10;
    /**
     * Non-null only while the full-screen tip dialog from showTipDialog is open; processFrame uses
     * that to choose a countdown over an immediate start, and the countdown's finish or
     * stopCheckHeartRate clear it.
     */
    private AlertDialog dialogTip;
    private RecyclerView recyclerView;
    private BroadcastImageAdapter adapter;
    private RelativeLayout rl_check, rl_check2, rl_progress;
    private LinearLayout ll_tip, ll_tip2;
    private TextView txt_tip1, txt_tip2;
    private LottieAnimationView heart_rate_bt;
    private ImageView heart_rate_bg_img, heart_rate_img, iv_small_heart_icon;
    private RelativeLayout ll_heart_rate;
    private Runnable scrollRunnable;
    /**
     * Created anew on each startAutoScrolling call; onPause and onDestroy remove scrollRunnable
     * from it.
     */
    private Handler mHandler;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CircleProgressBar progress_bar;
    /**
     * True while the progress loop in controlHeartRateTime runs; clearing it from a stop or pause
     * ends that loop after its current 200 ms sleep.
     */
    private boolean isProcess = false;
    private View view_shadow;
    /**
     * Fetched once from the first opened camera with torch mode set, then kept and reapplied by
     * openCamera and surfaceChanged, also after stopCheckHeartRate releases that camera.
     */
    private Camera.Parameters parameters;
    private SurfaceView preview = null;
    private SurfaceHolder previewHolder = null;
    private Camera camera = null;
    private static final int averageArraySize = 4;
    /**
     * Static, so this four-slot ring of recent frame red levels and the other beat state below
     * outlive any one fragment and carry into the next run; zero slots count as empty.
     */
    private static final int[] averageArray = new int[averageArraySize];
    private static int averageIndex = 0;
    private static final int beatsArraySize = 3;

    /**
     * Ring of the last three accepted per-window bpm values, averaged over its non-zero slots.
     */
    private static final int[] beatsArray = new int[beatsArraySize];
    /**
     * Pulse phase: RED once a frame is darker than the recent average, GREEN once brighter; a
     * change from GREEN to RED counts one beat.
     */
    public enum TYPE {
        GREEN, RED
    };

    private static TYPE currentType = TYPE.GREEN;
    public static TYPE getCurrent() {
        return currentType;
    }
    private static int beatsIndex = 0;

    /**
     * Beats counted in the current window since startTime; reset whenever a window closes or is
     * rejected.
     */
    private static double beats = 0;
    /**
     * Starts at 0, so the first frame sees a window of decades and a bpm near zero, is rejected,
     * and just restarts the window at the current time.
     */
    private static long startTime = 0;

    /**
     * Consecutive bright frames; any dark frame resets it to 0.
     */
    private int avgCount2;
    /**
     * Set once coverage has started a run or a countdown; pauseHeartRate acts only while it is
     * set.
     */
    private boolean boolAvgCount;
    private int heart_avg = 0; // average heart rate
    private SharedPreferencesManager spm;
    private List<HealthRData> healthRDataList = new ArrayList<>();
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    private HeartbeatVibrator heartbeatVibrator; // 心跳振动器对象
    /**
     * Views of the tip dialog, filled in showTipDialog; a countdown shows txt_ptmp and txt_ptmp1
     * and hides the other three, and cancelling swaps them back.
     */
    private TextView txt_ptmp,txt_ptmp1,txt_ptmp2,txt_ptmp3,txt_pre;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_heartrate2, container, false);
        return rootView;
    }
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        spm = new SharedPreferencesManager(getContext());
        heartbeatVibrator = new HeartbeatVibrator(getContext());

        // A finished run appends to this list and saves the whole list back.
        healthRDataList = spm.getHealthRDataList();

        textureView = v.findViewById(R.id.textureView);
        rl_check = v.findViewById(R.id.rl_check);
        rl_check2 = v.findViewById(R.id.rl_check2);
        ll_tip = v.findViewById(R.id.ll_tip);
        ll_tip2 = v.findViewById(R.id.ll_tip2);
        txt_tip1= v.findViewById(R.id.txt_tip1);
        txt_tip2= v.findViewById(R.id.txt_tip2);
        heart_rate_bt = v.findViewById(R.id.heart_rate_bt);
        heart_rate_bg_img = v.findViewById(R.id.heart_rate_bg_img);
        heart_rate_img = v.findViewById(R.id.heart_rate_img);
        ll_heart_rate = v.findViewById(R.id.ll_heart_rate);
        rl_progress = v.findViewById(R.id.rl_progress);
        view_shadow = v.findViewById(R.id.view_shadow);
        progress_bar = v.findViewById(R.id.progress_bar);
        iv_small_heart_icon = v.findViewById(R.id.iv_small_heart_icon);
        txt_heartrate_num = v.findViewById(R.id.txt_heartrate_num);

        heartbeatAnimation = new ScaleAnimation(
                1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        heartbeatAnimation.setDuration(500);
        heartbeatAnimation.setRepeatCount(Animation.INFINITE);
        heartbeatAnimation.setRepeatMode(Animation.REVERSE);

        // The button never measures here: with the permission it opens HeartRateActivity,
        // otherwise it starts the permission dialog chain.
        heart_rate_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkCameraPermission()) {
                    doStartCheck();
                } else {
                    showPermissionDialog();
                }
            }
        });

        // Starts in the pre-check layout with rl_check hidden and rl_check2 shown;
        // stopCheckHeartRate later swaps these.
        initLayout();

        recyclerView = v.findViewById(R.id.recyclerView);

        // 创建 BroadcastLayoutManager 实例并设置方向
        BroadcastLayoutManager layoutManager = new BroadcastLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The strip gets two entries of one drawable, which startAutoScrolling then walks through.
        List<Integer> itemList = Arrays.asList(
                R.drawable.heart_rate_red_img,
                R.drawable.heart_rate_red_img
        );
        adapter = new BroadcastImageAdapter(itemList);

        recyclerView.setAdapter(adapter);
    }

    private void initLayout(){
        rl_check.setVisibility(View.GONE);
        rl_check2.setVisibility(View.VISIBLE);
        txt_tip1.setText("点击按钮");
        txt_tip2.setText("开始测量");
    }
    /**
     * Hides the start button, then steps the strip one position at a time. Each step reposts
     * itself with no delay, so it runs after whatever the main queue already holds, until count
     * reaches the adapter's item count; with two items it scrolls to 1, then to 2, then stops. A
     * fresh handler and runnable are made on each call, so only the latest one can be removed in
     * onPause or onDestroy.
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
                        mHandler.postDelayed(this, 0);
                    }
                }
            };
            mHandler.postDelayed(scrollRunnable, 0); // 开始滚动
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /// 开始检测心跳2
    private void startCheckHeartRate() {
        // Clears every per-run counter and list first, because processFrame and the progress loop
        // append to and read them; then shows the measuring layout and starts the strip, followed
        // by vibration, the progress loop and the camera through startCamera.
        try {
            heartList.clear();
            integerList.clear();
            heartRate = 0;
            heart_avg = 0;
            progressCount = 0;
            boolAvgCount = false;
            avgCount2 = 0;
            avgCount = 0;

            heart_rate_bt.clearAnimation();
            heart_rate_bt.setVisibility(View.GONE);
            heart_rate_img.setVisibility(View.INVISIBLE);
            heart_rate_bg_img.setVisibility(View.VISIBLE);
            ll_heart_rate.setVisibility(View.VISIBLE);
            rl_progress.setVisibility(View.VISIBLE);
            iv_small_heart_icon.startAnimation(heartbeatAnimation);
            txt_heartrate_num.setText(heartRate + "");
            txt_tip1.setText("检测中");
            txt_tip2.setText("心率");

            progress_bar.setProgress(progressCount);
            // 开始自动滚动
            startAutoScrolling();
            // 启动摄像头
            startCamera();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same reset and measuring layout as startCheckHeartRate, but leaves the camera as it is,
     * hides the shadow and starts vibration and the progress loop. processFrame calls it after six
     * bright frames and the countdown calls it on finish. It does not reset boolAvgCount, avgCount
     * or avgCount2.
     */
    private void startHeartRate(){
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
        // 开始自动滚动
        startAutoScrolling();
        heartbeatVibrator.startHeartbeatVibration();
        // 设置定时器控制心跳时间
        controlHeartRateTime();
    }
    /**
     * Full teardown, used after a saved result or a failed save, by the tip dialog's close button
     * and by onDestroy. Clearing isProcess ends the progress loop; the layout returns to idle with
     * rl_check shown, a flag is saved through spm and the tip dialog closes. The preview callback
     * is cleared before stopPreview and release so no frame reaches processFrame afterwards, and
     * camera is nulled so the next openCamera opens it again.
     */
    private void stopCheckHeartRate() {
        try {
            isProcess= false;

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
            iv_small_heart_icon.clearAnimation();
            if(dialogTip!= null){
                dialogTip.dismiss();
                dialogTip=null;
            }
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Lighter stop that resets the measuring layout and the progress loop but keeps the camera and
     * the tip dialog; when the dialog is up, its texts go back to the waiting state.
     */
    private void stopHeartRate(){
        if(dialogTip!= null){
            txt_ptmp.setVisibility(View.GONE);
            txt_ptmp1.setVisibility(View.GONE);
            txt_ptmp2.setVisibility(View.VISIBLE);
            txt_ptmp3.setVisibility(View.VISIBLE);
            txt_pre.setVisibility(View.VISIBLE);
        }
        isProcess= false;
        heartbeatVibrator.stopHeartbeatVibration();
        recyclerView.stopScroll();
        heart_rate_img.setVisibility(View.VISIBLE);
        heart_rate_bg_img.setVisibility(View.GONE);
        ll_heart_rate.setVisibility(View.GONE);
        heart_rate_bt.startAnimation(heartbeatAnimation);
        heart_rate_bt.setVisibility(View.VISIBLE);
        rl_progress.setVisibility(View.GONE);
        view_shadow.setVisibility(View.VISIBLE);
        txt_tip1.setText("按下按钮");
        txt_tip2.setText("开始测量");

        iv_small_heart_icon.clearAnimation();
    }
    /**
     * Acts only while boolAvgCount is set, so processFrame calls it before clearing that flag.
     * Clearing isProcess ends the progress loop early, so unless progressCount already reached 100
     * nothing is saved. The UI work is posted through handler: the tips switch to ll_tip2 and the
     * progress bar animates from its value to 0 over one second, after which the shown rate is set
     * to 0.
     */
    private void pauseHeartRate(){
        if(!boolAvgCount){
            return;
        }
        heartbeatVibrator.stopHeartbeatVibration();
        isProcess= false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ll_tip.setVisibility(View.GONE);
                        ll_tip2.setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator.ofInt(progress_bar, "progress", progress_bar.getProgress(), 0);
                        animator.setDuration(1000); // 动画持续时间为1秒
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // 动画完成后，将值重置为0
                                heartRate = 0;
                                txt_heartrate_num.setText(heartRate + "");
                                animator.cancel();
                            }
                        });
                        animator.start();
                    }
                });
            }
        }).start();

    }

    /**
     * Sets heart_avg to a base plus a random 0 to 20, from the latest stored BloodPData. The base
     * is 60, 80 if its first value is above 119 or its second above 79, and 90 if the first is
     * above 149 or the second above 99, the later check winning. Example: {155, 85} gives base 90
     * and a result from 90 to 110. requireActivity throws if the fragment is detached.
     */
    private void initHeartNum() {
        int base=60;
        List<BloodPData> bloodPDataList = spm.getBloodPDataList();
        if (bloodPDataList != null && spm.getBloodPDataList().size()>0) {
            int []bpNum=spm.getBloodPDataList().get(spm.getBloodPDataList().size()-1).getBpNum();
            if(bpNum != null && bpNum.length ==2){
                if(bpNum[0] >119 || bpNum[1]>79){
                    base=80;
                }
                if(bpNum[0] >149 || bpNum[1]>99){
                    base=90;
                }
            }
        }
        heart_avg = base + new Random().nextInt(21); // 在基准值上加 0-20 的随机整数
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_heartrate_num.setText(heart_avg + "");
            }
        });
    }
    /**
     * Sets isProcess and starts a thread that bumps progressCount every 200 ms, so a full run of
     * 100 steps takes about 20 s. Each step posts a progress update, and every third step also
     * shows heart_avg. The loop ends at 100 or when another method clears isProcess; the final
     * posted block always shows heart_avg but saves only when progressCount reached 100.
     */
    private void controlHeartRateTime() {
        isProcess= true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 每隔200毫秒更新进度条
                while (isProcess) { // 心跳检测时间约为20秒
                    progressCount++;
                    // The posted block reads progressCount when it runs, not when it was posted,
                    // so the bar can skip values if the main thread lags.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress_bar.setProgress(progressCount);
                            if(progressCount%3==0){
                                txt_heartrate_num.setText(heart_avg + "");
                            }
                        }
                    });
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (progressCount >= 100) {
                        isProcess= false;
                    }
                }
                // 等待心跳检测结束后再关闭相机
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txt_heartrate_num.setText(heart_avg + "");
                        if (progressCount >= 100) {
                            try {
                                HealthRData healthRData = new HealthRData();
                                healthRData.setHrNum(heart_avg);
                                healthRData.setTime(System.currentTimeMillis());
                                healthRData.setUnit("bpm");
                                // getAsInt throws when integerList is empty, meaning no window was
                                // accepted during the run. The catch then skips saving and the
                                // result dialog, and stops the check.
                                int maxNum = integerList.stream().mapToInt(Integer::intValue).max().getAsInt();
                                int minNum = integerList.stream().mapToInt(Integer::intValue).min().getAsInt();
                                healthRData.setMaxNum(maxNum);
                                healthRData.setMinNum(minNum);

                                // State from the final average: below 60 gives -1, 60 to 100 gives
                                // 0, above 100 gives 1; for example 72 gives 0 and 104 gives 1.
                                if (heart_avg < 60) {
                                    healthRData.setState(-1);
                                } else if (heart_avg >= 60 && heart_avg <= 100) {
                                    healthRData.setState(0);
                                } else if (heart_avg > 100) {
                                    healthRData.setState(1);
                                }
                                // The record joins the list loaded in onViewCreated and the whole
                                // list is saved; the check is torn down before the result dialog
                                // shows and the click time is recorded.
                                healthRDataList.add(healthRData);
                                spm.saveHealthRDataList(healthRDataList);
                                stopCheckHeartRate();

                                showRateDialog();
                                ClickTimeTracker.recordClickTime(getContext());
                            }catch (Exception e){
                                e.printStackTrace();
                                stopCheckHeartRate();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Consecutive dark frames after a run has started; the tenth in a row ends it.
     */
    private int avgCount;
    /**
     * Only ever reset to 0 and shown; the measured value lives in heart_avg.
     */
    private int heartRate = 0;
    private int progressCount = 0;
    private boolean isFlashOn = true;
    /**
     * heartList holds every accepted, smoothed window bpm of this run; integerList holds the
     * running average after each one, and its max and min are saved with the result.
     */
    private List<Integer> heartList = new ArrayList<>();
    private List<Integer>   integerList  = new ArrayList<>();
    /**
     * Opens the camera once, rotated 90 degrees for a portrait preview, and reads its parameters
     * once with the torch on. The preview view is set up once, clipped to a circle and given
     * surfaceCallback. Each call then attaches the preview surface and previewCallback, applies
     * the parameters and starts the preview. Any exception, including one from a failed open, is
     * only logged.
     */
    public void openCamera(){
        try{
            if (camera == null) {
                camera = Camera.open();
                camera.setDisplayOrientation(90);
            }

            if (parameters == null) {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            if (preview == null){
                preview = rootView.findViewById(R.id.preview);
                preview.setOutlineProvider(new CircleViewOutlineProvider());
                preview.setClipToOutline(true);
                previewHolder = preview.getHolder();
                previewHolder.addCallback(surfaceCallback);
                previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            if(parameters !=null){
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
                camera.setParameters(parameters);
                camera.startPreview();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Vibration and the progress loop start before the camera, so progress runs even if openCamera
     * fails.
     */
    private void startCamera() {
        heartbeatVibrator.startHeartbeatVibration();
        controlHeartRateTime();
        openCamera();
    }

    // 相机预览帧处理回调函数
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // These asserts run only when Java assertions are enabled.
            assert data != null;
            Camera.Size size = cam.getParameters().getPreviewSize();
            assert size != null;

            int width = size.width;
            int height = size.height;
            // 取相机的帧图像进行处理
            processFrame(data, width, height);
        }
    };

    /**
     * Per-frame core in three stages: decide from the frame's average red whether a finger covers
     * the lens, track pulse phase against recent frames to count beats, and, once three seconds or
     * more have passed, turn the beat count into a bpm that is smoothed into heart_avg. The
     * decoder works on a copy of the frame, and a failed decode leaves redAvg at 0, which counts
     * as no finger.
     */
    public void processFrame(byte[] data, int width, int height) {
        byte[] imageData = data.clone();
        int redAvg = 0;
        try {
            redAvg = ImageProcessing.decodeYUV420SPtoRedAvg(imageData, width, height);
        }catch (Exception e){
            e.printStackTrace();
        }

        // A frame counts as uncovered when its red average is below 180 or exactly 255. Before a
        // run has started, any such frame ends processing here: pauseHeartRate does nothing yet
        // because boolAvgCount is false, and with the tip dialog open a running countdown is
        // cancelled.
        if (redAvg == 0 || redAvg == 255 || redAvg < 180) {
            avgCount2 =0;
            if(!boolAvgCount){
                if(dialogTip == null){
                    //结束
                    pauseHeartRate();
                    boolAvgCount=false;
                    avgCount=0;
                }else{
                    countDownCancel();
                }

                return;
            }
            // Once a run is going, up to nine dark frames in a row are tolerated and still used
            // for beats; the tenth pauses the run, or cancels the countdown when the tip dialog is
            // open. pauseHeartRate runs before boolAvgCount is cleared, since it acts only while
            // the flag is set.
            if (++avgCount >= 10) {
                if(dialogTip == null){
                    //结束
                    pauseHeartRate();
                    boolAvgCount=false;
                    avgCount=0;
                }else{
                    countDownCancel();
                }

                return;
            }
        } else {
            avgCount = 0;
            avgCount2 +=1;
            // The sixth bright frame in a row starts the three second countdown when the tip
            // dialog is open, or the run itself when none has started. With the dialog open this
            // repeats every six frames, but countDownStart ignores calls while a timer exists.
            if(avgCount2>5){
                if(dialogTip != null){
                    avgCount2 =0;
                    boolAvgCount=true;
                    //开始倒计时3秒
                    countDownStart();
                }else if(!boolAvgCount){
                    avgCount2 =0;
                    boolAvgCount=true;
                    //开始检测
                    startHeartRate();
                }
            }
        }

        // The reference is the mean of the non-zero slots in the ring, which holds earlier frames
        // only, as the current one is written afterwards. Example: {200, 202, 204, 206} gives 203;
        // a frame of 201 turns the phase RED and, if it was GREEN, adds a beat; 205 turns it
        // GREEN; exactly 203 keeps the phase. With an empty ring the reference is 0, so a covered
        // first frame reads as GREEN.
        int averageRed = 0;
        int avg_sum = 0;
        int avg_cnt = 0;
        for (int i = 0; i < averageArray.length; i++) {
            int value = averageArray[i];
            if (value > 0) {
                avg_sum += value;
                avg_cnt += 1;
            }
        }
        if (avg_cnt > 0) {
            averageRed = avg_sum / avg_cnt;
        }
        TYPE newType = currentType;
        if (redAvg < averageRed) {
            newType = TYPE.RED;
            if (newType != currentType) {
                beats++;
            }
        } else if (redAvg > averageRed) {
            newType = TYPE.GREEN;
        }

        // Wrapping before the write keeps the written slot within 0 to 3.
        if (averageIndex == averageArraySize) averageIndex = 0;
        averageArray[averageIndex] = redAvg;
        averageIndex++;
        // Transitioned from one state to another to the same
        if (newType != currentType) {
            currentType = newType;
        }

        // A window closes once three seconds have passed. Example: 4 beats in 3.2 s is 1.25 beats
        // per second, or 75 bpm. A value below 30 or above 180 drops the window and starts a new
        // one without touching the averages.
        double totalTimeInSecs = (System.currentTimeMillis() - startTime) / 1000.0;
        if (totalTimeInSecs >= 3) {
            double bps = (beats / totalTimeInSecs);
            int bpm = (int) (bps * 60);
            if (bpm < 30 || bpm > 180) {
                startTime = System.currentTimeMillis();
                beats = 0;
                return;
            }
            // 将缓冲区添加到平均数中，使测量更稳定
            if (beatsIndex == beatsArraySize) beatsIndex = 0;

            // The new bpm joins a three-slot ring whose non-zero slots are averaged; {75, 81, 0}
            // gives 78. That value is appended to heartList, heart_avg becomes the integer mean of
            // all of heartList, and that running mean is appended to integerList before the window
            // restarts.
            beatsArray[beatsIndex] = bpm;
            beatsIndex++;

            int beatsArrayAvg = 0;
            int beatsArraySum = 0;
            int beatsArrayCnt = 0;
            for (int i = 0; i < beatsArray.length; i++) {
                int value = beatsArray[i];
                if (value > 0) {
                    beatsArraySum += value;
                    beatsArrayCnt += 1;
                }
            }
            if (beatsArrayCnt == 0) {
                startTime = System.currentTimeMillis();
                beats = 0;
                return;
            }
            beatsArrayAvg = beatsArraySum / beatsArrayCnt;
            heartList.add(beatsArrayAvg);
            int sum = 0;
            for (int i = 0; i < heartList.size(); i++) {
                sum += heartList.get(i);
            }
            heart_avg = sum / heartList.size();
            integerList.add(heart_avg);
            startTime = System.currentTimeMillis();
            beats = 0;
        }
    }

    /**
     * Ties the camera to the preview surface: creation attaches the camera and frame callback, a
     * size change picks and applies a preview size and restarts the preview, and destruction does
     * nothing. camera is used directly, and an exception is only logged.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Throwable t) {
                Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
            }

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            try {
                // Passing the surface size keeps the chosen frame no larger than the view in
                // either dimension; when no supported size fits, the camera keeps its current
                // size.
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

        /**
         * {@inheritDoc}
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Ignore
        }
    };

    /**
     * Returns the supported preview size of least area among those fitting within width by height,
     * or null if none fits; ties keep the first one listed. Example: a 720 by 1280 surface with
     * 1920x1080, 640x480 and 320x240 supported yields 320x240, as 1920x1080 is too wide and 76800
     * is less than 307200.
     */
    private static Camera.Size getSmallestPreviewSize(int width, int height, Camera.Parameters parameters) {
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
     * Clips to a circle whose diameter is the view's height, centred across the width. Example: a
     * 400 by 300 view gives margin 50 and an oval from x 50 to 350. A view taller than wide gives
     * a negative margin and a circle wider than the view.
     */
    public static class CircleViewOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            Log.d("Circle===","width:"+view.getWidth() + "==height:"+view.getHeight());
            int margin = (view.getWidth() - view.getHeight()) / 2;
            outline.setOval(margin, 0, view.getHeight() + margin, view.getHeight());
        }
    }

    /**
     * 检查相机权限
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 显示权限请求对话框
     */
    private void showPermissionDialog() {
        // The custom dialog comes first; its callback, set after show, launches the system request
        // through requestPermissionLauncher.
        CustomPermissionDialogFragment customDialog = CustomPermissionDialogFragment.newInstance(
                Manifest.permission.CAMERA,
                CAMERA_PERMISSION_REQUEST_CODE,
                0
        );
        customDialog.show(getChildFragmentManager(), "CustomPermissionDialog");
        customDialog.setPermissionRequestCallback(this::requestCameraPermission);
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        requestPermissionLauncher.launch(Manifest.permission.CAMERA);
    }

    /**
     * 关闭自定义对话框
     */
    private void dismissCustomDialog() {
        // Finds the dialog by the tag used in showPermissionDialog, so no reference to it has to
        // be kept.
        Fragment prev = getChildFragmentManager().findFragmentByTag("CustomPermissionDialog");
        if (prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismiss();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 1, the code handed to the custom dialog; a grant opens
        // HeartRateActivity, a denial shows the custom dialog again, and dismissCustomDialog runs
        // in both cases.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，执行相应操作
                spm.getBooleanShow();
                doStartCheck();
            } else {
                // 权限被拒绝，可以给出相应提示
                showPermissionDialog();
            }
            // 关闭自定义对话框
            dismissCustomDialog();
        }
    }

    /**
     * Measurement started from the button happens in HeartRateActivity, not in this fragment's
     * camera path.
     */
    private void doStartCheck() {
        Intent intent = new Intent(getContext(), HeartRateActivity.class);
        startActivity(intent);
    }
    /**
     * Asks ShowAdManager for a full-screen ad, then shows a bottom-aligned, full-width result
     * dialog with heart_avg. Its confirm button starts a new measurement in HeartRateActivity;
     * close only dismisses.
     */
    private void showRateDialog() {
        ShowAdManager.showFullScreenAd(getContext(), getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog2);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_testcomplete, null);
        builder.setView(dialogView);
        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);
        TextView txt_heartrate_num = dialogView.findViewById(R.id.txt_heartrate_num);
        txt_heartrate_num.setText(heart_avg + "");
        ImageView iv_close =dialogView.findViewById(R.id.iv_close);
        AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM); // 设置dialog对齐底部
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置dialog宽度为填充屏幕
            window.setAttributes(lp);
        }
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doStartCheck();
                dialog.dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts a three second countdown only while the tip dialog is open and no timer runs. Each
     * tick shows the remaining whole seconds plus one, so 2995 ms shows 3 and 995 ms shows 1, pops
     * the digit and shows the counting texts. On finish the run starts, the tip dialog closes and
     * dialogTip becomes null, so later frames take the no-dialog branches in processFrame.
     */
    private void countDownStart() {
        if (dialogTip != null&& countDownTimer == null) {
            countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownTextView.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                    animateCountdownText(countdownTextView);
                    txt_ptmp.setVisibility(View.VISIBLE);
                    txt_ptmp1.setVisibility(View.VISIBLE);
                    txt_ptmp2.setVisibility(View.GONE);
                    txt_ptmp3.setVisibility(View.GONE);
                    txt_pre.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    startHeartRate();
                    if (dialogTip != null) {
                        dialogTip.dismiss();
                        dialogTip=null;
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
     * Does nothing when no countdown runs; otherwise cancels it, clears the digit and restores the
     * waiting texts.
     */
    private void countDownCancel(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer=null;
            countdownTextView.setText("");
            txt_ptmp.setVisibility(View.GONE);
            txt_ptmp1.setVisibility(View.GONE);
            txt_ptmp2.setVisibility(View.VISIBLE);
            txt_ptmp3.setVisibility(View.VISIBLE);
            txt_pre.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each call grows the text from 1.0 to 1.8 scale over 300 ms; the next tick's call starts
     * again from 1.0.
     */
    private void animateCountdownText(TextView textView) {
        // 创建缩放动画
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.8f);
        scaleAnimator.setDuration(300); // 动画时长（毫秒）

        // 动画监听器
        scaleAnimator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            textView.setScaleX(scale);
            textView.setScaleY(scale);
        });

        // 启动动画
        scaleAnimator.start();
    }
    /**
     * Builds the full-screen tip dialog and stores its countdown and text views in fields used by
     * countDownStart, countDownCancel and stopHeartRate. Setting dialogTip is what makes
     * processFrame count down instead of starting a run at once. The close button runs the full
     * teardown.
     */
    private void showTipDialog() {
        // 创建 AlertDialog 的实例
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.FullscreenAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_healthtip2, null);
        builder.setView(dialogView);
        ImageView iv_close = dialogView.findViewById(R.id.iv_close);
         countdownTextView = dialogView.findViewById(R.id.countdownTextView);
         txt_ptmp = dialogView.findViewById(R.id.txt_ptmp);
         txt_ptmp1 = dialogView.findViewById(R.id.txt_ptmp1);
         txt_ptmp2 = dialogView.findViewById(R.id.txt_ptmp2);
         txt_ptmp3 = dialogView.findViewById(R.id.txt_ptmp3);
         txt_pre = dialogView.findViewById(R.id.txt_pre);

        dialogTip = builder.create();
        dialogTip.show();

        Window window = dialogTip.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置dialog宽度为填充屏幕
            lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 设置dialog高度为填充屏幕
            window.setAttributes(lp);
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopCheckHeartRate();
            }
        });

    }
    /**
     * Shown when the permission launcher reports a denial. It cannot be cancelled; the agree
     * button opens this app's system settings page and the cancel button only closes it. Its width
     * is 85 percent of the screen, so 918 px on a 1080 px screen.
     */
    private void showPrivacyPolicyDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        final TextView title = dialogView.findViewById(R.id.title);
        title.setText("温馨提示");
        final TextView content = dialogView.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        final Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        agreeButton.setText("前往授权");
        final TextView cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setText("拒绝授权");
        final TextView txtContent = dialogView.findViewById(R.id.txtContent);
        txtContent.setText("您正在使用心率检测功能，该功能需要您授权允许使用设备的相机权限，以此来检测心率，是否前往开启授权？");

        agreeButton.setOnClickListener(v -> {

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            alertDialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
        //设置对话框宽度
        DisplayMetrics dm=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //dialog 的宽等于屏幕宽的 85%
        int width=(int) (dm.widthPixels * 0.85);
        Window window=alertDialog.getWindow();
        if (window!=null){
            window.setLayout(width,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered in onAttach because a result launcher has to be registered before the
        // fragment is created. A grant opens HeartRateActivity, a denial offers the settings
        // dialog, and the custom permission dialog is closed in both cases.
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        // 权限被同意
                        doStartCheck();
                    } else {
                        showPrivacyPolicyDialog();
                    }
                    dismissCustomDialog();
                }
        );
    }
    /**
     * True once at least total_time seconds have passed since the stored time; a total_time of 60
     * needs 60000 ms.
     */
    private boolean isShowAd(){
        AdPopData adPop = spm.getAdPop();
        long totalTimeMillis = (adPop.getTotal_time()) * 1000;
        long time = adPop.getTime();
        if (System.currentTimeMillis() - time >= totalTimeMillis) {
           return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The global flag is cleared before the ad call, so the history ad shows once each time
        // the flag is set.
        if(GlobalConstants.isHistoryHeartCheck){
            GlobalConstants.isHistoryHeartCheck = false;
            AdConfigData2 adConfigForType = ToolUtils.getAdConfigForType(spm, "HistoryAdd");
            ShowAdManager.showFullScreenAd(getContext(),getActivity(),1, adConfigForType, spm);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清除定时任务回调
        if (mHandler != null) {
            // Stops further strip steps, since the runnable keeps reposting itself until it
            // reaches the end.
            mHandler.removeCallbacks(scrollRunnable);
        }
        // A check still running when the page goes releases the camera, torch, vibration and
        // clock, and a countdown in progress does not start it again.
        if (camera != null || isProcess) {
            countDownCancel();
            stopCheckHeartRate();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The strip stops when the page is hidden; nothing here restarts it on resume.
        if (mHandler != null) {
            mHandler.removeCallbacks(scrollRunnable);
        }
    }

}
