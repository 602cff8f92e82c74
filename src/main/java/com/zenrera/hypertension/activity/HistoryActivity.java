/*
 * Shows stored blood pressure, blood sugar and heart-rate readings for one tab at a time, as a bar
 * chart plus a record list over a range of 1, 7, 14 or 30 days, and lets the user add a reading
 * through bottom-sheet wheel-picker dialogs. onCreate reads the intent extras, may show a
 * full-screen ad, binds views and wires the buttons. The tab and range buttons end in
 * initBarChart, the one method that reloads a list from SharedPreferencesManager, filters it,
 * feeds BarChartManager and rebinds the adapter; the add button opens the matching dialog. Each
 * dialog classifies the picked value into the shared state field, and its confirm handler appends
 * a record, saves the full list and calls initBarChart again. Full-screen ads on opening, tab
 * switches and the add button pass through config switches, once-flags in GlobalConstants and,
 * except on opening, the isShowAd cooldown.
 */
package com.zenrera.hypertension.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.adapter.BpRecordAdapter;
import com.zenrera.hypertension.adapter.BsRecordAdapter;
import com.zenrera.hypertension.adapter.HrRecordAdapter;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.AdPopData;
import com.zenrera.hypertension.entity.BloodPData;
import com.zenrera.hypertension.entity.BloodSData;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.zenrera.hypertension.view.BarChartManager;
import com.zenrera.hypertension.view.BroadcastLayoutManager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.itheima.wheelpicker.WheelPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Fields hold the view references bound in onCreate plus the state that tabs, range buttons and
 * the three add dialogs share, so handlers must run after onCreate has bound everything.
 */
public class HistoryActivity extends AppCompatActivity {

    private SharedPreferencesManager spm;
    private ImageView iv_back, iv_add_data;
    private LinearLayout ll_bp_sel, ll_bs_sel, ll_hr_sel, ll_title_lay;
    private LinearLayout ll_chart_today, ll_chart_seven, ll_chart_fourteen, ll_chart_thirty;
    private TextView txt_bp_sel, txt_bs_sel, txt_hr_sel;
    private TextView txt_today, txt_seven, txt_fourteen, txt_thirty;
    private LinearLayout ll_chart_lay;
    private TextView txt_intro_title, txt_intro_desc;
    private BarChart bar_chart;
    private RecyclerView recycler_view;
    private BarChartManager barChartManager;
    private BpRecordAdapter bpRecordAdapter;
    /**
     * Active tab: 0 blood pressure, 1 blood sugar, 2 heart rate. Seeded from the "type" extra,
     * then overwritten by every initBarChart call, so the add button and range buttons always act
     * on the tab drawn last.
     */
    private int type = 0;
    /**
     * When 1, the next blood-pressure or blood-sugar draw in initBarChart opens that tab's add
     * dialog and resets the flag to 0, so the dialog opens once; the heart-rate branch never reads
     * it.
     */
    private int isAdd = 0;
    /**
     * Last picked systolic and diastolic values; they seed the wheel positions the next time the
     * dialog opens, so after confirming 130/85 the wheels reopen at 130/85 instead of the start
     * values.
     */
    private int high_num = 115;
    private int low_num = 75;
    private TextView txt_bp_desc;
    private View oval_state, oval_state_bs;
    private TextView txt_state, txt_state_bs;
    /**
     * Classification of the reading in the open dialog, written by setBPState, setBSState or
     * setHRState and read by the confirm handler. It is one field for all three kinds and holds
     * whatever the last classifier wrote: 0 to 3 for blood pressure, -1, 0 or 1 for sugar and
     * heart rate.
     */
    private int state = 0;
    //默认口径为 今天
    private int data_day = 1;
    /**
     * Last picked sugar value, kept as BigDecimal so the picker index derived from it is exact;
     * 5.0 maps to index 40.
     */
    private BigDecimal bs_number = new BigDecimal("5.0");
    /**
     * Last picked heart rate; 60 maps to picker index 30 because the heart-rate list starts at 30.
     */
    private int hr_number = 60;
    /**
     * Each kind has two lists: the full stored list, re-read and sorted newest first by
     * initBarChart, which the confirm handler appends to and saves back; and the range-filtered
     * list that feeds the chart and the adapter.
     */
    private List<BloodPData> bloodPDataList = new ArrayList<>();
    private List<BloodPData> recordBloodPDataList = new ArrayList<>();
    private List<BloodSData> bloodSDataList = new ArrayList<>();
    private List<BloodSData> recordBloodSDataList = new ArrayList<>();
    private List<HealthRData> healthRDataList = new ArrayList<>();
    private List<HealthRData> recordHealthRDataList = new ArrayList<>();
    private int tip_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Created first because the ad check and initBarChart below both read from it.
        spm = new SharedPreferencesManager(this);
        Intent intent = getIntent();
        // Extras decide the first tab and whether its add dialog pops up right after the first
        // draw; missing extras default to 0, the blood-pressure tab with no dialog.
        type = intent.getIntExtra("type", 0);
        isAdd = intent.getIntExtra("isAdd", 0);
        tip_type = intent.getIntExtra("tip_type", 0);
        // Opening ad. getIsAttribution() picks the switch that applies: the master switch when
        // true, the unattributed switch otherwise. With a show count of 1 the ad runs only while
        // the shared isHistoryShowAD flag is true, and the flag is cleared before the call so
        // later openings skip it; any other count shows it every time. Unlike the tab and add
        // buttons, this path does not consult the isShowAd cooldown.
        AdConfigData2 adConfigData = ToolUtils.getAdConfigForType(spm, "History");
        if (spm.getIsAttribution()) {
            if (adConfigData.isMasterSwitch()) {
                if (adConfigData.getAdShowNum() == 1) {
                    if (GlobalConstants.isHistoryShowAD) {
                        GlobalConstants.isHistoryShowAD = false;
                        ShowAdManager.showFullScreenAd(this, this, 1, adConfigData, spm);
                    }
                } else {
                    ShowAdManager.showFullScreenAd(this, this, 1, adConfigData, spm);
                }
            }
        } else {
            if (adConfigData.isUnAttributionSwitch()) {
                if (adConfigData.getAdShowNum() == 1) {
                    if (GlobalConstants.isHistoryShowAD) {
                        GlobalConstants.isHistoryShowAD = false;
                        ShowAdManager.showFullScreenAd(this, this, 1, adConfigData, spm);
                    }
                } else {
                    ShowAdManager.showFullScreenAd(this, this, 1, adConfigData, spm);
                }
            }
        }
        bar_chart = findViewById(R.id.bar_chart);
        recycler_view = findViewById(R.id.recycler_view);
        iv_add_data = findViewById(R.id.iv_add_data);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_add_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add button uses the same switch and show-count gating as the opening ad, but
                // under the "HistoryAdd" config, behind the isShowAd cooldown, and with a separate
                // once-flag per tab. The dialog call follows the ad call unconditionally, so the
                // dialog opens whether or not an ad was shown.
                AdConfigData2 adConfigData = ToolUtils.getAdConfigForType(spm, "HistoryAdd");
                if (type == 0) {
                    if (spm.getIsAttribution()) {
                        if (adConfigData.isMasterSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesBPBT) {
                                        GlobalConstants.isHistoryClassesBPBT = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    } else {
                        if (adConfigData.isUnAttributionSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesBPBT) {
                                        GlobalConstants.isHistoryClassesBPBT = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    }
                    showBpDialog();
                } else if (type == 1) {
                    if (spm.getIsAttribution()) {
                        if (adConfigData.isMasterSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesBSBT) {
                                        GlobalConstants.isHistoryClassesBSBT = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    } else {
                        if (adConfigData.isUnAttributionSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesBSBT) {
                                        GlobalConstants.isHistoryClassesBSBT = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    }
                    showBsDialog();
                } else if (type == 2) {
                    if (spm.getIsAttribution()) {
                        if (adConfigData.isMasterSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesHRBT) {
                                        GlobalConstants.isHistoryClassesHRBT = false;
                                        GlobalConstants.isHistoryHeartCheck = true;
                                    }
                                } else {
                                    GlobalConstants.isHistoryHeartCheck = true;
                                }
                            }
                        }
                    } else {
                        if (adConfigData.isUnAttributionSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesHRBT) {
                                        GlobalConstants.isHistoryClassesHRBT = false;
                                        GlobalConstants.isHistoryHeartCheck = true;
                                    }
                                } else {
                                    GlobalConstants.isHistoryHeartCheck = true;
                                }
                            }
                        }
                    }
                    // Manual entry through showHrDialog happens only when EXAMINE_STATUS is on and
                    // attribution is off; otherwise MainActivity2 is switched to fragment 1 and
                    // this activity closes.
                    if (GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()) {
                        showHrDialog();
                    } else {
                        MainActivity2.switchToFragment(1);
                        finish();
                    }
                }
            }
        });

        // These lookups must run before the initBarChart call below, which writes to the tab
        // labels, range labels, chart layout and intro views.
        ll_bp_sel = findViewById(R.id.ll_bp_sel);
        ll_bs_sel = findViewById(R.id.ll_bs_sel);
        ll_hr_sel = findViewById(R.id.ll_hr_sel);
        txt_bp_sel = findViewById(R.id.txt_bp_sel);
        txt_bs_sel = findViewById(R.id.txt_bs_sel);
        txt_hr_sel = findViewById(R.id.txt_hr_sel);
        ll_chart_lay = findViewById(R.id.ll_chart_lay);
        ll_title_lay = findViewById(R.id.ll_title_lay);
        ll_chart_today = findViewById(R.id.ll_chart_today);
        ll_chart_seven = findViewById(R.id.ll_chart_seven);
        ll_chart_fourteen = findViewById(R.id.ll_chart_fourteen);
        ll_chart_thirty = findViewById(R.id.ll_chart_thirty);
        txt_today = findViewById(R.id.txt_today);
        txt_seven = findViewById(R.id.txt_seven);
        txt_fourteen = findViewById(R.id.txt_fourteen);
        txt_thirty = findViewById(R.id.txt_thirty);
        txt_intro_title = findViewById(R.id.txt_intro_title);
        txt_intro_desc = findViewById(R.id.txt_intro_desc);

        // First draw passes is_update 0 so the chart manager gets created; the range is today,
        // matching data_day's initial value and the highlighted today button set just after.
        initBarChart(type, 1, 0);
        ll_chart_today.setSelected(true);
        ll_chart_seven.setSelected(false);
        ll_chart_fourteen.setSelected(false);
        ll_chart_thirty.setSelected(false);
        ll_bp_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isSelected guard turns a tap on the already active tab into a no-op, so
                // neither the ad nor the redraw repeats. All three tabs share the "HistoryTAB"
                // config but each has its own once-flag.
                if (!ll_bp_sel.isSelected()) {
                    AdConfigData2 adConfigData = ToolUtils.getAdConfigForType(spm, "HistoryTAB");
                    if (spm.getIsAttribution()) {
                        if (adConfigData.isMasterSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesBPAD) {
                                        GlobalConstants.isHistoryClassesBPAD = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    } else {
                        if (adConfigData.isUnAttributionSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesBPAD) {
                                        GlobalConstants.isHistoryClassesBPAD = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    }
                    // Selection and text colours of the other two tabs are reset here because
                    // initBarChart only highlights the new tab; the range row goes back to today
                    // and data_day to 1.
                    ll_bp_sel.setSelected(true);
                    txt_bp_sel.setTextColor(Color.parseColor("#94A3E0"));
                    txt_bs_sel.setTextColor(Color.parseColor("#272340"));
                    txt_hr_sel.setTextColor(Color.parseColor("#272340"));
                    ll_bs_sel.setSelected(false);
                    ll_hr_sel.setSelected(false);
                    ll_chart_today.setSelected(true);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(false);
                    data_day = 1;
                    // is_update 0 because unit and colour change with the tab, so the chart is
                    // rebuilt instead of updated in place.
                    initBarChart(0, 1, 0);
                    iv_add_data.setImageResource(R.drawable.bt_add_bp);
                }
            }
        });
        ll_bs_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_bs_sel.isSelected()) {
                    AdConfigData2 adConfigData = ToolUtils.getAdConfigForType(spm, "HistoryTAB");
                    if (spm.getIsAttribution()) {
                        if (adConfigData.isMasterSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesBSAD) {
                                        GlobalConstants.isHistoryClassesBSAD = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    } else {
                        if (adConfigData.isUnAttributionSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesBSAD) {
                                        GlobalConstants.isHistoryClassesBSAD = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    }
                    ll_bs_sel.setSelected(true);
                    txt_bs_sel.setTextColor(Color.parseColor("#A5CDA2"));
                    txt_bp_sel.setTextColor(Color.parseColor("#272340"));
                    txt_hr_sel.setTextColor(Color.parseColor("#272340"));
                    ll_bp_sel.setSelected(false);
                    ll_hr_sel.setSelected(false);
                    ll_chart_today.setSelected(true);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(false);
                    data_day = 1;
                    initBarChart(1, 1, 0);
                    iv_add_data.setImageResource(R.drawable.bt_add_bs);
                }
            }
        });
        ll_hr_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_hr_sel.isSelected()) {
                    AdConfigData2 adConfigData = ToolUtils.getAdConfigForType(spm, "HistoryTAB");
                    if (spm.getIsAttribution()) {
                        if (adConfigData.isMasterSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesHRAD) {
                                        GlobalConstants.isHistoryClassesHRAD = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    } else {
                        if (adConfigData.isUnAttributionSwitch()) {
                            if (isShowAd()) {
                                if (adConfigData.getAdShowNum() == 1) {
                                    if (GlobalConstants.isHistoryClassesHRAD) {
                                        GlobalConstants.isHistoryClassesHRAD = false;
                                        ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                    }
                                } else {
                                    ShowAdManager.showFullScreenAd(HistoryActivity.this, HistoryActivity.this, 1, adConfigData, spm);
                                }
                            }
                        }
                    }
                    ll_hr_sel.setSelected(true);
                    txt_hr_sel.setTextColor(Color.parseColor("#FF6168"));
                    txt_bs_sel.setTextColor(Color.parseColor("#272340"));
                    txt_bp_sel.setTextColor(Color.parseColor("#272340"));
                    ll_bp_sel.setSelected(false);
                    ll_bs_sel.setSelected(false);
                    ll_chart_today.setSelected(true);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(false);
                    data_day = 1;
                    initBarChart(2, 1, 0);
                    iv_add_data.setImageResource(R.drawable.bt_add_heart);
                }
            }
        });
        ll_chart_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Range buttons keep the current tab and pass is_update 1, so the chart manager
                // refreshes the existing chart with the new entries when it already holds some;
                // the guard makes a tap on the active range do nothing.
                if (!ll_chart_today.isSelected()) {
                    ll_chart_today.setSelected(true);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(false);
                    data_day = 1;
                    initBarChart(type, data_day, 1);
                }
            }
        });
        ll_chart_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_seven.isSelected()) {
                    ll_chart_today.setSelected(false);
                    ll_chart_seven.setSelected(true);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(false);
                    data_day = 7;
                    initBarChart(type, data_day, 1);
                }
            }
        });
        ll_chart_fourteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_fourteen.isSelected()) {
                    ll_chart_today.setSelected(false);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(true);
                    ll_chart_thirty.setSelected(false);
                    data_day = 14;
                    initBarChart(type, data_day, 1);
                }
            }

        });
        ll_chart_thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_thirty.isSelected()) {
                    ll_chart_today.setSelected(false);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(true);
                    data_day = 30;
                    initBarChart(type, data_day, 1);
                }
            }

        });
    }

    /**
     * Single refresh path for a tab: styles the controls in the tab's colour, reloads the stored
     * list, filters it to the last days, turns it into bar entries, hands them to BarChartManager
     * and rebinds the record list. is_update 0 rebuilds the chart, creating the manager on first
     * use and otherwise clearing it first; 1 updates it in place when it currently holds entries
     * and falls back to a full init when it is empty. A type outside 0 to 2 only updates
     * this.type.
     */
    private void initBarChart(int type, int days, int is_update) {
        // Stored first so the add and range handlers later act on this tab, even when the call
        // came from a dialog or the tip prompt.
        this.type = type;
        switch (type) {
            case 0://血压
                ll_bp_sel.setSelected(true);
                txt_bp_sel.setTextColor(Color.parseColor("#94A3E0"));
                iv_add_data.setImageResource(R.drawable.bt_add_bp);
                ll_chart_lay.setBackgroundResource(R.drawable.bp_show_bg_color2);
                ll_title_lay.setBackgroundResource(R.drawable.bp_chart_title_bp_bg);
                txt_today.setTextColor(Color.parseColor("#94A3E0"));
                txt_seven.setTextColor(Color.parseColor("#94A3E0"));
                txt_fourteen.setTextColor(Color.parseColor("#94A3E0"));
                txt_thirty.setTextColor(Color.parseColor("#94A3E0"));
                // Re-read from SharedPreferencesManager on every call and sorted by time
                // descending, newest first, so records saved by the dialogs show up with no
                // separate bookkeeping.
                bloodPDataList = spm.getBloodPDataList().stream().sorted((o1, o2) -> Long.compare(o2.getTime(), o1.getTime())).collect(Collectors.toList());
                // The filtered copy feeds both the chart and the adapter, so bars and list rows
                // show the same records.
                recordBloodPDataList = ToolUtils.filterBloodPDataByTime(bloodPDataList, days);
                System.out.println("recordBloodPDataList : " + recordBloodPDataList.size());
                List<BarEntry> bar_entries_bp = new ArrayList<>();
                // An empty result still reaches the chart manager as an empty entry list.
                if (recordBloodPDataList != null && recordBloodPDataList.size() > 0) {
                    for (int i = 0; i < recordBloodPDataList.size(); i++) {
                        BloodPData bloodPData = recordBloodPDataList.get(i);
                        // Stacked bar: the lower segment is the diastolic value at index 1 and the
                        // upper segment the gap up to systolic at index 0, so the stack tops out
                        // at systolic. For 120/80 the array is {80, 40} and the bar reaches 120.
                        float[] bpData = new float[]{bloodPData.getBpNum()[1], bloodPData.getBpNum()[0] - bloodPData.getBpNum()[1]};
                        // X position is the index in the filtered list rather than a time, so bars
                        // are evenly spaced however far apart the readings were taken.
                        bar_entries_bp.add(new BarEntry(i, bpData));
                    }
                }
                // is_update 1 is passed only by the range buttons and the confirm handlers, which
                // rely on a manager already created by an earlier is_update 0 call.
                if (is_update == 0) {
                    if (barChartManager == null) {
                        barChartManager = new BarChartManager(bar_chart, bar_entries_bp, "mmHg", "#94A3E0");
                        barChartManager.initBarChart(type);
                    } else {
                        barChartManager.clearBarChart();
                        barChartManager.initBarChart(type, bar_chart, bar_entries_bp, "mmHg", "#94A3E0");
                    }
                } else {
                    // An empty chart goes through a full init instead of an update, so switching
                    // from a range with no readings to one with readings redraws from scratch.
                    if (barChartManager.getBarEntriesSize() > 0) {
                        barChartManager.updateBarChart(bar_entries_bp, "mmHg", "#94A3E0");
                    } else {
                        barChartManager.initBarChart(type, bar_chart, bar_entries_bp, "mmHg", "#94A3E0");
                    }
                }
                // A fresh layout manager and adapter are created on every call instead of
                // refreshing the old adapter, so the list always matches the filtered records just
                // computed.
                BroadcastLayoutManager broadcastLayoutManager = new BroadcastLayoutManager(HistoryActivity.this);
                broadcastLayoutManager.setOrientation(BroadcastLayoutManager.VERTICAL);
                recycler_view.setLayoutManager(broadcastLayoutManager);
                bpRecordAdapter = new BpRecordAdapter(HistoryActivity.this, HistoryActivity.this, recordBloodPDataList);
                recycler_view.setAdapter(bpRecordAdapter);
                txt_intro_title.setText("血压");
                txt_intro_desc.setText("血压是指心脏泵血时，血液对动脉壁的压力。血压由两个数字表示:收缩压(高压)和舒张压(低压)。\n\n正常范围:典型的健康血压约为 120/80 mmHg。\n\n此应用程序不测量血压，而是旨在帮助您记录和跟踪外部设备或临床测量的读数。只有经过培训的医疗专业人员，例如医生或心理健康专业人员，才能帮助您确定最佳的下一步措施。");
                // Pending add request from the "isAdd" extra or the tip prompt: the dialog opens
                // only after the chart and list are ready, and the flag is cleared first so later
                // redraws, such as the one after confirming, do not reopen it.
                if (isAdd == 1) {
                    isAdd = 0;
                    showBpDialog();
                }
                break;
            case 1://血糖
                ll_bs_sel.setSelected(true);
                txt_bs_sel.setTextColor(Color.parseColor("#A5CDA2"));
                iv_add_data.setImageResource(R.drawable.bt_add_bs);
                ll_chart_lay.setBackgroundResource(R.drawable.bp_show_bg_color5);
                ll_title_lay.setBackgroundResource(R.drawable.bp_chart_title_bs_bg);
                txt_today.setTextColor(Color.parseColor("#A5CDA2"));
                txt_seven.setTextColor(Color.parseColor("#A5CDA2"));
                txt_fourteen.setTextColor(Color.parseColor("#A5CDA2"));
                txt_thirty.setTextColor(Color.parseColor("#A5CDA2"));
                // Same flow as blood pressure but with one value per bar; getBsNum() is a
                // BigDecimal and is converted to float for the chart entry.
                bloodSDataList = spm.getBloodSDataList().stream().sorted((o1, o2) -> Long.compare(o2.getTime(), o1.getTime())).collect(Collectors.toList());
                recordBloodSDataList = ToolUtils.filterBloodSDataByTime(bloodSDataList, days);
                List<BarEntry> bar_entries_bs = new ArrayList<>();
                if (recordBloodSDataList != null && recordBloodSDataList.size() > 0) {
                    for (int i = 0; i < recordBloodSDataList.size(); i++) {
                        BloodSData bloodSData = recordBloodSDataList.get(i);
                        bar_entries_bs.add(new BarEntry(i, bloodSData.getBsNum().floatValue()));
                    }
                }
                if (is_update == 0) {
                    if (barChartManager == null) {
                        barChartManager = new BarChartManager(bar_chart, bar_entries_bs, "mmol/L", "#A5CDA2");
                        barChartManager.initBarChart(type);
                    } else {
                        barChartManager.clearBarChart();
                        barChartManager.initBarChart(type, bar_chart, bar_entries_bs, "mmol/L", "#A5CDA2");
                    }
                } else {
                    if (barChartManager.getBarEntriesSize() > 0) {
                        barChartManager.updateBarChart(bar_entries_bs, "mmol/L", "#A5CDA2");
                    } else {
                        barChartManager.initBarChart(type, bar_chart, bar_entries_bs, "mmol/L", "#A5CDA2");
                    }
                }

                BroadcastLayoutManager broadcastLayoutManager2 = new BroadcastLayoutManager(HistoryActivity.this);
                broadcastLayoutManager2.setOrientation(BroadcastLayoutManager.VERTICAL);
                recycler_view.setLayoutManager(broadcastLayoutManager2);
                BsRecordAdapter bsRecordAdapter = new BsRecordAdapter(HistoryActivity.this, HistoryActivity.this, recordBloodSDataList);
                recycler_view.setAdapter(bsRecordAdapter);
                txt_intro_title.setText("血糖");
                txt_intro_desc.setText("血糖是指血液中葡萄糖的含量，属于糖代谢检查，可用于筛查、诊断及监测糖尿病、低血糖症等多种糖代谢异常相关疾病，反映了机体对葡萄糖的吸收、代谢是否正常。血糖主要包括空腹血糖及餐后血糖两个检查指标，通常选择血糖仪检测指尖血、静脉血检测等方式检测血糖。\n\n正常水平：空腹血糖正常值为3.9~6.1mmol/L。\n\n检查目的：可用于筛查、诊断及监测糖尿病等多种糖代谢异常相关疾病。\n\n调整建议：应通过饮食、运动等方式积极控制血糖。");
                if (isAdd == 1) {
                    isAdd = 0;
                    showBsDialog();
                }
                break;
            // Heart rate follows the same flow but never opens its dialog from isAdd; that dialog
            // is reached only through the add button.
            case 2://心率
                ll_hr_sel.setSelected(true);
                txt_hr_sel.setTextColor(Color.parseColor("#FF6168"));
                iv_add_data.setImageResource(R.drawable.bt_add_heart);
                ll_chart_lay.setBackgroundResource(R.drawable.bp_show_bg_color1);
                ll_title_lay.setBackgroundResource(R.drawable.bp_chart_title_hr_bg);
                txt_today.setTextColor(Color.parseColor("#FF6168"));
                txt_seven.setTextColor(Color.parseColor("#FF6168"));
                txt_fourteen.setTextColor(Color.parseColor("#FF6168"));
                txt_thirty.setTextColor(Color.parseColor("#FF6168"));
                healthRDataList = spm.getHealthRDataList().stream().sorted((o1, o2) -> Long.compare(o2.getTime(), o1.getTime())).collect(Collectors.toList());
                recordHealthRDataList = ToolUtils.filterHealthRDataByTime(healthRDataList, days);
                List<BarEntry> bar_entries_hr = new ArrayList<>();
                if (recordHealthRDataList != null && recordHealthRDataList.size() > 0) {
                    for (int i = 0; i < recordHealthRDataList.size(); i++) {
                        HealthRData healthRData = recordHealthRDataList.get(i);
                        // getHrNum() becomes the bar height directly, one bar per reading.
                        bar_entries_hr.add(new BarEntry(i, healthRData.getHrNum()));
                    }
                }
                if (is_update == 0) {
                    if (barChartManager == null) {
                        barChartManager = new BarChartManager(bar_chart, bar_entries_hr, "bpm", "#FF6168");
                        barChartManager.initBarChart(type);
                    } else {
                        barChartManager.clearBarChart();
                        barChartManager.initBarChart(type, bar_chart, bar_entries_hr, "bpm", "#FF6168");
                    }
                } else {
                    if (barChartManager.getBarEntriesSize() > 0) {
                        barChartManager.updateBarChart(bar_entries_hr, "bpm", "#FF6168");
                    } else {
                        barChartManager.initBarChart(type, bar_chart, bar_entries_hr, "bpm", "#FF6168");
                    }
                }

                BroadcastLayoutManager broadcastLayoutManager3 = new BroadcastLayoutManager(HistoryActivity.this);
                broadcastLayoutManager3.setOrientation(BroadcastLayoutManager.VERTICAL);
                recycler_view.setLayoutManager(broadcastLayoutManager3);
                HrRecordAdapter hrRecordAdapter = new HrRecordAdapter(HistoryActivity.this, recordHealthRDataList);
                recycler_view.setAdapter(hrRecordAdapter);
                txt_intro_title.setText("心率");
                txt_intro_desc.setText("心率或脉搏是每分钟的心跳次数，是您整体健康状况的重要指标。\n\n对于大多数成年人，正常的静息心率在 60 到 100 次分钟之间，受年龄和健身水平的影响。在家监测心率可提供有价值的见解，并比偶尔的门诊更能预测心血管风险。\n\n请注意，此应用提供的任何测量或信息不应替代专业医疗建议。如有持续担忧，请咨询医生。");
                break;
        }
    }

    /**
     * Bottom-sheet dialog with two wheel pickers for systolic and diastolic pressure. Each scroll
     * writes the picked number into high_num or low_num and re-runs setBPState, so the dot, label
     * and range text follow the wheels; confirm builds a BloodPData from those fields and the
     * current state, saves the whole list and redraws the tab.
     */
    private void showBpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this, R.style.HalfRoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_addbp, null);
        builder.setView(dialogView);

        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);
        // Bound to fields because setBPState writes to them; they must be set before the call
        // below, and each opening rebinds them to the new dialog's views.
        oval_state = dialogView.findViewById(R.id.oval_state);
        txt_state = dialogView.findViewById(R.id.txt_state);
        txt_bp_desc = dialogView.findViewById(R.id.txt_bp_desc);
        setBPState();

        // Values 20 to 250, 231 entries; index = value - 20, so the default 115 sits at index 95.
        List<Integer> high_data = new ArrayList<>();
        for (int i = 20; i <= 250; i++) {
            high_data.add(i);
        }
        WheelPicker wheelPicker = dialogView.findViewById(R.id.wheelPicker_high);
        wheelPicker.setData(high_data);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPicker.setSelectedItemPosition(high_num - 20);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setSelected(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The listener reads the picker's current position instead of the callback
                // arguments and maps it back through the same list, keeping high_num one of the
                // listed values.
                high_num = high_data.get(wheelPicker.getCurrentItemPosition());
                setBPState();
            }
        });

        // Diastolic list runs 20 to 200, 181 entries, with the same offset: the default 75 sits at
        // index 55.
        List<Integer> low_data = new ArrayList<>();
        for (int i = 20; i <= 200; i++) {
            low_data.add(i);
        }
        WheelPicker wheelPicker2 = dialogView.findViewById(R.id.wheelPicker_low);
        wheelPicker2.setData(low_data);
        wheelPicker2.setVisibleItemCount(5);
        wheelPicker2.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPicker2.setSelectedItemPosition(low_num - 20);
        wheelPicker2.setIndicator(true);
        wheelPicker2.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker2.setIndicatorSize(3);
        wheelPicker2.setSelected(true);
        wheelPicker2.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                low_num = low_data.get(wheelPicker2.getCurrentItemPosition());
                setBPState();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            // 设置位置为底部
            window.setGravity(Gravity.BOTTOM);

            // 设置宽度充满屏幕
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reading is timestamped when confirm is tapped, not when the dialog opened.
                BloodPData bloodPData = new BloodPData();
                // Order is systolic then diastolic, which initBarChart relies on when it reads
                // index 0 as the top of the bar and index 1 as its base.
                bloodPData.setBpNum(new int[]{high_num, low_num});
                // state holds what setBPState last computed for exactly these numbers, because
                // every wheel change re-runs it.
                bloodPData.setState(state);
                bloodPData.setUnit("mmHg");
                bloodPData.setTime(System.currentTimeMillis());
                // Appended to the full list loaded by the last blood-pressure draw; the whole list
                // is saved back, and initBarChart re-reads and re-sorts it, so the position in
                // this list does not affect display.
                bloodPDataList.add(bloodPData);
                spm.saveBloodPDataList(bloodPDataList);
                // Redraw with is_update 1 and the current data_day so the new bar appears in the
                // range being viewed; the dialog is dismissed afterwards.
                initBarChart(0, data_day, 1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Classifies high_num/low_num into state 0–3 and updates the dialog's dot, label and range
     * text. The four checks are separate ifs run from mildest to most severe, so a later match
     * overwrites an earlier one and the higher of the two readings decides. For example, 130/75
     * first matches normal on the diastolic side, then mild on the systolic side, and ends at
     * state 1; 150/105 ends at state 2. A pair below every band, such as 85/60, counts as
     * normal.
     */
    private void setBPState() {
        // Every pair the wheels can produce falls into at least one band, so the dot and label are
        // always set: with systolic below 90, a diastolic under 69 or from 69 to 79 counts as
        // normal and higher diastolic values reach the other bands. For example 85/70 ends normal
        // and 85/102 moderate.
        int high = high_num;
        int low = low_num;
        //正常：收缩压= 90-119，舒张压= 69-79
        //轻度：收缩压= 120-159，舒张压= 80-99，按照二者最高状态
        //中度：收缩压= 160-179，舒张压= 100-109，按照二者最高状态
        //重度：收缩压 =>180，舒张压 =>110，按照二者最高状态
        if ((high >= 90 && high <= 119) || (low >= 69 && low <= 79) || (high < 90 && low < 69)) {
            oval_state.setBackgroundResource(R.drawable.oval_color_normal);
            txt_state.setText("正常");
            txt_bp_desc.setText("收缩压 90-119 和 舒张压 69-79");
            state = 0;
        }

        if ((high >= 120 && high <= 159) || (low >= 80 && low <= 99)) {
            oval_state.setBackgroundResource(R.drawable.oval_color_middle);
            txt_state.setText("轻度");
            txt_bp_desc.setText("收缩压 120-159 和(或) 舒张压 80-99");
            state = 1;
        }

        if ((high >= 160 && high <= 179) || (low >= 100 && low <= 109)) {
            oval_state.setBackgroundResource(R.drawable.oval_color_high);
            txt_state.setText("中度");
            txt_bp_desc.setText("收缩压 160-179 和(或) 舒张压 100-109");
            state = 2;
        }

        // Checked last so it overrides every earlier match: 185/70 first matches normal on the
        // diastolic side and still ends at state 3.
        if (high >= 180 || low >= 110) {
            oval_state.setBackgroundResource(R.drawable.oval_color_serious);
            txt_state.setText("重度");
            txt_bp_desc.setText("收缩压 >=180 和(或) 舒张压 >=110");
            state = 3;
        }
    }

    /**
     * Blood-sugar add dialog: one wheel of BigDecimal values, setBSState keeping the dot and label
     * current as it turns, and a confirm that appends to the blood-sugar list, saves it and
     * redraws that tab.
     */
    private void showBsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this, R.style.HalfRoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_addbs, null);
        builder.setView(dialogView);

        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);
        // Fields shared with the heart-rate dialog; whichever dialog opened last owns them, and
        // setBSState needs them bound before its first call just below.
        oval_state_bs = dialogView.findViewById(R.id.oval_state);
        txt_state_bs = dialogView.findViewById(R.id.txt_state);
        setBSState();

        BigDecimal start = new BigDecimal("1.0");
        BigDecimal end = new BigDecimal("30.0");
        BigDecimal step = new BigDecimal("0.1");
        // Index of the current value in the list built below: (value - 1.0) x 10. For 5.0 that is
        // (5.0 - 1.0) x 10 = 40, and element 40 is 1.0 + 40 x 0.1 = 5.0.
        int yIndex = bs_number.subtract(start).multiply(BigDecimal.TEN).intValue();
        List<BigDecimal> bs_data = new ArrayList<>();
        // BigDecimal addition is exact, so the steps never drift and the list holds exactly 1.0,
        // 1.1 through 30.0, 291 entries, which keeps the index formula above valid.
        for (BigDecimal current = start; current.compareTo(end) <= 0; current = current.add(step)) {
            bs_data.add(current);
        }
        System.out.println(yIndex);
        WheelPicker wheelPicker = dialogView.findViewById(R.id.wheelPicker_bs);
        wheelPicker.setData(bs_data);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPicker.setSelectedItemPosition(yIndex);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setSelected(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The picked list element itself is stored, so bs_number always equals a list
                // value and the next opening computes its index exactly.
                bs_number = bs_data.get(wheelPicker.getCurrentItemPosition());
                setBSState();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            // 设置位置为底部
            window.setGravity(Gravity.BOTTOM);

            // 设置宽度充满屏幕
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BloodSData bloodSData = new BloodSData();
                // state here is what setBSState left: -1 low, 0 normal, 1 high.
                bloodSData.setBsNum(bs_number);
                bloodSData.setTime(System.currentTimeMillis());
                bloodSData.setState(state);
                bloodSData.setUnit("mmol/L");
                // Same append, save and redraw sequence as the blood-pressure confirm, against the
                // blood-sugar list and tab 1.
                bloodSDataList.add(bloodSData);
                spm.saveBloodSDataList(bloodSDataList);
                initBarChart(1, data_day, 1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Normal is inclusive at both ends: compareTo ignores scale, so 6.1 and 3.9 are normal while
     * 6.2 is high and 3.8 is low.
     */
    private void setBSState() {
        BigDecimal high = new BigDecimal("6.1");
        BigDecimal low = new BigDecimal("3.9");
        if (bs_number.compareTo(high) > 0) {
            oval_state_bs.setBackgroundResource(R.drawable.oval_color_high);
            txt_state_bs.setText("偏高");
            state = 1;
        } else if (bs_number.compareTo(low) < 0) {
            oval_state_bs.setBackgroundResource(R.drawable.oval_color_low);
            txt_state_bs.setText("偏低");
            state = -1;
        } else {
            oval_state_bs.setBackgroundResource(R.drawable.oval_color_normal);
            txt_state_bs.setText("正常");
            state = 0;
        }
    }

    /**
     * Heart-rate add dialog, reached from the add button only when EXAMINE_STATUS is on and
     * attribution is off. It reuses the blood-sugar dot and label fields and the
     * R.id.wheelPicker_bs id, looked up inside dialog_addhr.
     */
    private void showHrDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this, R.style.HalfRoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_addhr, null);
        builder.setView(dialogView);

        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);
        oval_state_bs = dialogView.findViewById(R.id.oval_state);
        txt_state_bs = dialogView.findViewById(R.id.txt_state);
        setHRState();

        // Values 30 to 250, 221 entries; index = rate - 30, so the default 60 sits at index 30.
        List<Integer> hr_data = new ArrayList<>();
        for (int i = 30; i <= 250; i++) {
            hr_data.add(i);
        }
        WheelPicker wheelPicker = dialogView.findViewById(R.id.wheelPicker_bs);
        wheelPicker.setData(hr_data);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPicker.setSelectedItemPosition(hr_number - 30);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setSelected(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Each scroll stores the picked rate and re-classifies it so state matches the
                // wheel when confirm is tapped.
                hr_number = hr_data.get(wheelPicker.getCurrentItemPosition());
                setHRState();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            // 设置位置为底部
            window.setGravity(Gravity.BOTTOM);

            // 设置宽度充满屏幕
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthRData healthRData = new HealthRData();
                // Saved with the state from setHRState and the confirm time, then the heart-rate
                // tab is redrawn in the current range.
                healthRData.setHrNum(hr_number);
                healthRData.setTime(System.currentTimeMillis());
                healthRData.setState(state);
                healthRData.setUnit("bpm");
                healthRDataList.add(healthRData);
                spm.saveHealthRDataList(healthRDataList);
                initBarChart(2, data_day, 1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Normal is inclusive: 100 and 60 are normal, 101 gives state 1 and 59 gives state -1. The
     * three branches cover every int, so a label is always set.
     */
    private void setHRState() {
        if (hr_number > 100) {
            oval_state_bs.setBackgroundResource(R.drawable.oval_color_high);
            txt_state_bs.setText("心率过速");
            state = 1;
        } else if (hr_number < 60) {
            oval_state_bs.setBackgroundResource(R.drawable.oval_color_low);
            txt_state_bs.setText("心率较缓");
            state = -1;
        } else if (hr_number >= 60 && hr_number <= 100) {
            oval_state_bs.setBackgroundResource(R.drawable.oval_color_normal);
            txt_state_bs.setText("正常");
            state = 0;
        }
    }

    /**
     * Cooldown check for the tab and add-button ads: true once at least getTotal_time() seconds
     * have passed since the time stored in AdPopData. For total_time 30 the limit is 30,000 ms; a
     * stored time 20 s ago gives a difftime of 20,000 and false, 30 s or more gives true. The
     * method only reads the record.
     */
    private boolean isShowAd() {
        AdPopData adPop = spm.getAdPop();
        long ad_diff_time = (adPop.getTotal_time() * 1000);
        long difftime = System.currentTimeMillis() - adPop.getTime();
        System.out.println("ad_diff_time : " + ad_diff_time);
        System.out.println("difftime : " + difftime);
        if (difftime >= ad_diff_time) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-cancelable rounded prompt whose title, text and button background depend on type 1 to 3;
     * type 0 keeps the layout's own text. Agree acts on the type, records type + 1 through
     * saveIntTip and closes; cancel only closes, so nothing is saved.
     */
    private void showTipDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this, R.style.RoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_round_tip, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        TextView titleTextView = dialogView.findViewById(R.id.title);
        TextView contentTextView = dialogView.findViewById(R.id.content);
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        if (type == 1) {
            titleTextView.setText("血压守护");
            contentTextView.setText("尝试下记录血压，关注您的高血压和低血压数据");
            agreeButton.setBackgroundResource(R.drawable.bt_tip_bs);
        } else if (type == 2) {
            titleTextView.setText("血糖守护");
            contentTextView.setText("快来尝试下记录血糖，关注您的血糖正常值指标");
            agreeButton.setBackgroundResource(R.drawable.bt_tip_bp);
        } else if (type == 3) {
            titleTextView.setText("身体质量指数");
            contentTextView.setText("使用BMI计算器，轻松评估您的身体质量指数");
            agreeButton.setBackgroundResource(R.drawable.bt_tip_bmi);
        }
        // Types 1 and 2 set isAdd before a redraw with is_update 0, so initBarChart switches to
        // that tab and immediately opens its add dialog.
        agreeButton.setOnClickListener(v -> {
            if (type == 0) {
                MainActivity2.switchToFragment(1);
                finish();
            } else if (type == 1) {
                isAdd = 1;
                initBarChart(0, 1, 0);
            } else if (type == 2) {
                isAdd = 1;
                initBarChart(1, 1, 0);
                // initBarChart only selects the new tab, so the blood-pressure tab is deselected
                // here.
                ll_bp_sel.setSelected(false);
            } else if (type == 3) {
                Intent healthIntent = new Intent(HistoryActivity.this, HealthActivity.class);
                startActivity(healthIntent);
            }
            // Runs after every branch, including type 3, which starts HealthActivity without
            // closing this one.
            spm.saveIntTip(type + 1);
            dialog.dismiss();
        });

        Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Dialog width is 85% of the screen width in pixels: a 1080-pixel screen gives 918.
        int width = metrics.widthPixels;

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The animation is set up after show(), once the dialog window and its decor view exist.
        View decorView = dialog.getWindow().getDecorView();

        // Pre-set to the animators' start scale so the view starts small from the first frame.
        decorView.setScaleX(0.1f);
        decorView.setScaleY(0.1f);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(decorView, "scaleX", 0.1f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(decorView, "scaleY", 0.1f, 1f);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(decorView, "alpha", 0f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        // Scales from 10% to full size and fades in from transparent, all three animators together
        // over 500 ms.
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
    }
}
