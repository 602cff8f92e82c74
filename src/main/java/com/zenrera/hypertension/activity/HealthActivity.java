/*
 * Lets the user pick sex, age, weight and height, then computes BMI and shows it in a result
 * dialog with a rotated pointer and a category label. The sex toggles reset the three values to
 * presets for that sex. Each value has its own bottom wheel dialog, which edits an int field while
 * scrolling and copies it into its label on confirm. The result dialog reads the labels rather
 * than the int fields, so only confirmed values reach the calculation. Before the result is built,
 * a full-screen ad may be shown, depending on stored attribution state, the BMI ad config and a
 * shared global flag.
 */
package com.zenrera.hypertension.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.itheima.wheelpicker.WheelPicker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class HealthActivity extends AppCompatActivity {

    private ImageView iv_back;
    private LinearLayout ll_men_sel;
    private LinearLayout ll_women_sel;
    private TextView txt_women_sel;
    private LinearLayout ll_age;
    private LinearLayout ll_weight;
    private LinearLayout ll_height;
    private TextView txt_age;
    private TextView txt_weight;
    private TextView txt_height;
    private Button bt_analysis;
    private TextView txt_men_sel;
    /**
     * These defaults match the preset restored by the men toggle. The wheel dialogs open at these
     * values, so they must stay inside each wheel's range: age 1–120, weight 1–200, height 10–224.
     */
    private int ageValue = 30;
    private int weightValue = 60;
    private int heightValue = 178;
    /**
     * 0 means the men option is active and 1 the women option; only the result dialog's attribute
     * line reads it.
     */
    private int type = 0;
    private SharedPreferencesManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);

        spm = new SharedPreferencesManager(this);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_men_sel = findViewById(R.id.ll_men_sel);
        ll_women_sel = findViewById(R.id.ll_women_sel);
        txt_women_sel = findViewById(R.id.txt_women_sel);
        txt_men_sel = findViewById(R.id.txt_men_sel);
        // Men is preselected at start to match type 0.
        ll_men_sel.setSelected(true);
        txt_men_sel.setTextColor(Color.parseColor("#6F7DEC"));
        ll_men_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle resets all three values and labels to its preset even when it is
                // already selected. Only the selection state and text colours are guarded by
                // isSelected.
                type = 0;
                ageValue = 30;
                weightValue = 60;
                heightValue = 178;
                txt_age.setText(ageValue + "");
                txt_weight.setText(weightValue + "");
                txt_height.setText(heightValue + "");
                if (!ll_men_sel.isSelected()) {
                    ll_men_sel.setSelected(true);
                    ll_women_sel.setSelected(false);
                    txt_men_sel.setTextColor(Color.parseColor("#6F7DEC"));
                    txt_women_sel.setTextColor(Color.parseColor("#272340"));
                }
            }
        });
        ll_women_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                ageValue = 30;
                weightValue = 53;
                heightValue = 168;
                txt_age.setText(ageValue + "");
                txt_weight.setText(weightValue + "");
                txt_height.setText(heightValue + "");
                if (!ll_women_sel.isSelected()) {
                    ll_men_sel.setSelected(false);
                    ll_women_sel.setSelected(true);
                    txt_men_sel.setTextColor(Color.parseColor("#272340"));
                    txt_women_sel.setTextColor(Color.parseColor("#6F7DEC"));
                }
            }
        });
        ll_height = findViewById(R.id.ll_height);
        ll_weight = findViewById(R.id.ll_weight);
        ll_age = findViewById(R.id.ll_age);
        ll_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgeDialog();
            }
        });
        ll_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightDialog();

            }
        });
        ll_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeightDialog();
            }
        });
        // These labels are looked up after the toggle listeners that use them. This works because
        // clicks can only arrive once onCreate has returned.
        txt_age = findViewById(R.id.txt_age);
        txt_weight = findViewById(R.id.txt_weight);
        txt_height = findViewById(R.id.txt_height);
        bt_analysis = findViewById(R.id.bt_analysis);
        bt_analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultDialog();
            }
        });

    }

    /**
     * Shows a bottom, full-width wheel of ages 1 to 120 opened at ageValue. The weight and height
     * dialogs follow the same steps with other ranges.
     */
    private void showAgeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HalfRoundedAlertDialog);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_addage, null);
        builder.setView(dialogLayout);
        LinearLayout ll_confirm = dialogLayout.findViewById(R.id.ll_confirm);

        // 我的数据列表
        final List<String> myDataList = new ArrayList<>();
        // The display strings and integer values share indexes, so a wheel position maps straight
        // back to its number.
        List<Integer> o_data = new ArrayList<>();
        for (int i = 1; i <= 120; i++) {
            myDataList.add(String.valueOf(i) + "岁");
            o_data.add(i);
        }

        // 找到 dialog 中的 WheelPicker
        WheelPicker wheelPicker = dialogLayout.findViewById(R.id.wheelPicker);
        wheelPicker.setData(myDataList);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        // The position is the value minus the list's first value, so age 30 opens at index 29.
        wheelPicker.setSelectedItemPosition(ageValue - 1);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setSelected(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // ageValue changes as soon as the wheel settles, before confirm. If the dialog
                // closes another way, the field keeps the scrolled value and the next dialog opens
                // there, while the label and the BMI keep the old one.
                ageValue = o_data.get(wheelPicker.getCurrentItemPosition());
            }
        });
        // 创建并显示 Dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // 判断 getWindow() 是否为 null
        Window window = dialog.getWindow();
        // When there is no window, the bottom placement and full width are skipped.
        if (window != null) {
            // 设置对话框的位置为底部
            window.setGravity(Gravity.BOTTOM);

            // 设置对话框在屏幕宽度中占 100%
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button copies the field into the label that the result dialog
                // reads.
                txt_age.setText(ageValue + "");
                dialog.dismiss();
            }
        });
    }

    private void showWeightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HalfRoundedAlertDialog);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_addweight, null);
        builder.setView(dialogLayout);

        LinearLayout ll_confirm = dialogLayout.findViewById(R.id.ll_confirm);

        // 我的数据列表
        final List<String> myDataList = new ArrayList<>();
        List<Integer> o_data = new ArrayList<>();
        // Weights run from 1 to 200 kg, so index = weight - 1 (60 opens at 59).
        for (int i = 1; i <= 200; i++) {
            myDataList.add(String.valueOf(i) + "kg");
            o_data.add(i);
        }

        // 找到 dialog 中的 WheelPicker
        WheelPicker wheelPicker = dialogLayout.findViewById(R.id.wheelPicker);
        wheelPicker.setData(myDataList);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPicker.setSelectedItemPosition(weightValue - 1);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setSelected(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                weightValue = o_data.get(wheelPicker.getCurrentItemPosition());
            }
        });
        // 创建并显示 Dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // 判断 getWindow() 是否为 null
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置对话框的位置为底部
            window.setGravity(Gravity.BOTTOM);

            // 设置对话框在屏幕宽度中占 100%
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_weight.setText(weightValue + "");
                dialog.dismiss();
            }
        });
    }

    private void showHeightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HalfRoundedAlertDialog);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_addheight, null);
        builder.setView(dialogLayout);

        LinearLayout ll_confirm = dialogLayout.findViewById(R.id.ll_confirm);

        // 我的数据列表
        final List<String> myDataList = new ArrayList<>();
        List<Integer> o_data = new ArrayList<>();
        // Heights start at 10 cm, so index = height - 10, and the default 178 opens at 168. The 10
        // cm floor also keeps the BMI divisor at 0.01 or more, never zero.
        for (int i = 10; i <= 224; i++) {
            myDataList.add(String.valueOf(i) + "cm");
            o_data.add(i);
        }

        // 找到 dialog 中的 WheelPicker
        WheelPicker wheelPicker = dialogLayout.findViewById(R.id.wheelPicker);
        wheelPicker.setData(myDataList);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPicker.setSelectedItemPosition(heightValue - 10);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setSelected(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                heightValue = o_data.get(wheelPicker.getCurrentItemPosition());
            }
        });
        // 创建并显示 Dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // 判断 getWindow() 是否为 null
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置对话框的位置为底部
            window.setGravity(Gravity.BOTTOM);

            // 设置对话框在屏幕宽度中占 100%
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_height.setText(heightValue + "");
                dialog.dismiss();
            }
        });
    }

    /**
     * Optionally shows a full-screen ad, then builds and shows a non-cancelable BMI dialog from
     * the on-screen labels.
     */
    private void showResultDialog() {
        AdConfigData2 adConfigData2 = ToolUtils.getAdConfigForType(spm, "BMI");
        // The attribution flag picks which switch governs the ad. Both branches then apply the
        // same show-count rule.
        if (spm.getIsAttribution()) {
            if (adConfigData2.isMasterSwitch()) {
                // With a show count of 1, the shared global flag lets the ad appear once and is
                // then cleared. Any other count shows the ad on every analysis. The result dialog
                // is shown either way.
                if (adConfigData2.getAdShowNum() == 1) {
                    if (GlobalConstants.isHealthShowAD) {
                        GlobalConstants.isHealthShowAD = false;
                        ShowAdManager.showFullScreenAd(this, this, 1, adConfigData2, spm);
                    }
                } else {
                    ShowAdManager.showFullScreenAd(this, this, 1, adConfigData2, spm);
                }
            }
        } else {
            if (adConfigData2.isUnAttributionSwitch()) {
                if (adConfigData2.getAdShowNum() == 1) {
                    if (GlobalConstants.isHealthShowAD) {
                        GlobalConstants.isHealthShowAD = false;
                        ShowAdManager.showFullScreenAd(this, this, 1, adConfigData2, spm);
                    }
                } else {
                    ShowAdManager.showFullScreenAd(this, this, 1, adConfigData2, spm);
                }
            }
        }
        // 加载第二个布局
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        View secondLayout = getLayoutInflater().inflate(R.layout.dialog_bmi_result, null);
        builder.setView(secondLayout);
        final Dialog secondDialog = builder.create();
        // setCancelable(false) also blocks the back key, which leaves iv_close as the only way to
        // dismiss the dialog.
        secondDialog.setCancelable(false);  //点击外部弹窗不消失
        ImageView iv_point = secondLayout.findViewById(R.id.iv_point);
        ImageView iv_close = secondLayout.findViewById(R.id.iv_close);
        TextView txt_result = secondLayout.findViewById(R.id.txt_result);
        View oval_state = secondLayout.findViewById(R.id.oval_state);
        TextView txt_state = secondLayout.findViewById(R.id.txt_state);
        TextView txt_attr = secondLayout.findViewById(R.id.txt_attr);
        // 计算结果
        BigDecimal weight = new BigDecimal(txt_weight.getText().toString());
// 身高（厘米）
        BigDecimal heightInCm = new BigDecimal(txt_height.getText().toString());
// 转换为kg/m²时需要将身高转换为米
        BigDecimal heightInMeters = heightInCm.divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
// 计算BMI
        BigDecimal result = weight.divide(heightInMeters.multiply(heightInMeters), 1, RoundingMode.HALF_UP);
        // Height is rounded to metres at 2 decimals before squaring, and BMI is rounded to 1
        // decimal, both HALF_UP. For example, 60 kg at 178 cm gives 60 / (1.78 × 1.78 = 3.1684) =
        // 18.93…, shown as 18.9.
        txt_result.setText(result.toString());
        // The attribute line uses the same label texts that the BMI was computed from, so the two
        // match.
        txt_attr.setText((type == 0 ? "男性" : "女性") + "丨" + txt_age.getText().toString() + "丨" + txt_height.getText().toString() + "cm丨" + txt_weight.getText().toString() + "kg");

        // The pointer's width and height are zero until layout, so the rotation is computed in a
        // global-layout callback.
        iv_point.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float rotationAngle;
                // baseAngle is BMI / 8, rounded to one decimal, times 20. For example, 18.9 gives
                // 2.4 and then 48, so this normal result rotates the pointer 48°.
                BigDecimal resultDivide = result.divide(BigDecimal.valueOf(8), 1, RoundingMode.HALF_UP);
                BigDecimal baseAngle = resultDivide.multiply(BigDecimal.valueOf(20));
                // The ranges are half-open and checked from low to high. Below 18.5 the pointer is
                // pinned at 0°, and at 40 or more it is pinned at 180°.
                if (result.floatValue() < 18.5F) {
                    rotationAngle = 0F;
                    oval_state.setBackgroundResource(R.drawable.oval_color_low);
                    txt_state.setText("偏瘦");
                } else if (result.floatValue() >= 18.5F && result.floatValue() < 24.9F) {
                    rotationAngle = baseAngle.floatValue();
                    oval_state.setBackgroundResource(R.drawable.oval_color_normal);
                    txt_state.setText("正常");
                } else if (result.floatValue() >= 24.9F && result.floatValue() < 29.9F) {
                    rotationAngle = 20 + baseAngle.floatValue();
                    oval_state.setBackgroundResource(R.drawable.oval_color_middle);
                    txt_state.setText("超重");
                } else if (result.floatValue() >= 29.9F && result.floatValue() < 34.9F) {
                    rotationAngle = 40 + baseAngle.floatValue();
                    oval_state.setBackgroundResource(R.drawable.oval_color_middle_o);
                    txt_state.setText("肥胖一级");
                } else if (result.floatValue() >= 34.9F && result.floatValue() < 40F) {
                    rotationAngle = 60 + baseAngle.floatValue();
                    oval_state.setBackgroundResource(R.drawable.oval_color_high_o);
                    txt_state.setText("肥胖二级");
                } else if (result.floatValue() >= 40F) {
                    rotationAngle = 180F;
                    oval_state.setBackgroundResource(R.drawable.oval_color_serious_o);
                    txt_state.setText("肥胖三级");
                } else {
                    rotationAngle = 90F;
                }
                // 获取ImageView的宽度和高度
                int width = iv_point.getWidth();
                int height = iv_point.getHeight();
                // 计算旋转中心
                float centerX = width / 2.0f;
                float centerY = height / 2.0f;
                // Removing the listener stops the rotation from rerunning on every later layout
                // pass.
                iv_point.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 创建一个Matrix对象
                Matrix matrix = new Matrix();
                // 设置旋转中心为ImageView的中心
                matrix.setRotate(rotationAngle, centerX, centerY);
                // 应用Matrix对象到ImageView
                iv_point.setImageMatrix(matrix);
                // 刷新ImageView以应用新的变换
                iv_point.invalidate();
            }
        });
        iv_close.setOnClickListener(v -> secondDialog.dismiss());
        // 显示第二个弹窗
        secondDialog.show();
        // 设置弹窗占屏幕宽度85%的代码
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The width is 85% of the display's pixel width (for example, 1080 px gives 918 px), and
        // the height wraps the content.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Window window = secondDialog.getWindow();
        if (window != null) {
            window.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
