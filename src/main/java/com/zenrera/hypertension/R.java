package com.zenrera.hypertension;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int countdown_animation = 0x7f010025;

    public static int zoom_in_center = 0x7f01004F;

    public static int zoom_out_center = 0x7f010050;
  }

  public static final class animator {
    private animator() {}

    public static int no_ripple_animator = 0x7f020022;
  }

  public static final class attr {
    private attr() {}

    public static int betaAngle = 0x7f040075;

    public static int circleWidth = 0x7f0400D6;

    public static int customButtonDrawable = 0x7f040167;

    public static int customButtonPadding = 0x7f040168;

    public static int customButtonSize = 0x7f040169;

    public static int firstColor = 0x7f0401E3;

    public static int leftIcon = 0x7f040334;

    public static int leftIconPadding = 0x7f040335;

    public static int leftIconSize = 0x7f040336;

    public static int secondColor = 0x7f040442;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f070021;

    public static int link = 0x7f070083;

    public static int mship_text_color_selector = 0x7f0702DB;

    public static int purple_200 = 0x7f07031E;

    public static int purple_500 = 0x7f07031F;

    public static int purple_700 = 0x7f070320;

    public static int tab_color_selector = 0x7f07032D;

    public static int teal_200 = 0x7f07032E;

    public static int teal_700 = 0x7f07032F;

    public static int white = 0x7f07033C;
  }

  public static final class dimen {
    private dimen() {}

    public static int custom_tab_text_size = 0x7f080061;

    public static int middle_tab_icon_height = 0x7f080330;

    public static int middle_tab_icon_width = 0x7f080331;

    public static int non_middle_tab_icon_height = 0x7f0803F8;

    public static int non_middle_tab_icon_width = 0x7f0803F9;
  }

  public static final class drawable {
    private drawable() {}

    public static int alipay_icon = 0x7f090078;

    public static int bg_chart_select = 0x7f0900CE;

    public static int bg_confirm = 0x7f0900CF;

    public static int bg_confirm_bp = 0x7f0900D0;

    public static int bg_confirm_bs = 0x7f0900D1;

    public static int bg_confirm_hr = 0x7f0900D2;

    public static int bg_corner = 0x7f0900D3;

    public static int bg_gradient = 0x7f0900D4;

    public static int bg_gradient2 = 0x7f0900D5;

    public static int bg_health_man_sel = 0x7f0900D6;

    public static int bg_history_bp_sel = 0x7f0900D7;

    public static int bg_history_bs_sel = 0x7f0900D8;

    public static int bg_history_hr_sel = 0x7f0900D9;

    public static int bg_login = 0x7f0900DA;

    public static int bg_mosaic = 0x7f0900DB;

    public static int bg_mosaic_long = 0x7f0900DC;

    public static int bg_most = 0x7f0900DD;

    public static int bg_result = 0x7f0900DE;

    public static int bg_result_blue = 0x7f0900DF;

    public static int bg_result_bt = 0x7f0900E0;

    public static int bg_result_bt2 = 0x7f0900E1;

    public static int bg_result_bt3 = 0x7f0900E2;

    public static int bg_result_btbg = 0x7f0900E3;

    public static int bg_result_gray = 0x7f0900E4;

    public static int bg_result_green = 0x7f0900E5;

    public static int bg_result_soild = 0x7f0900E6;

    public static int bg_setting = 0x7f0900E7;

    public static int bg_setting_select = 0x7f0900E8;

    public static int bg_unit_show = 0x7f0900E9;

    public static int bmi_bg = 0x7f0900EA;

    public static int bmi_show_bg = 0x7f0900EB;

    public static int bp_chart_title_bg = 0x7f0900EC;

    public static int bp_chart_title_bp_bg = 0x7f0900ED;

    public static int bp_chart_title_bs_bg = 0x7f0900EE;

    public static int bp_chart_title_hr_bg = 0x7f0900EF;

    public static int bp_icon = 0x7f0900F0;

    public static int bp_icon_un = 0x7f0900F1;

    public static int bp_show_bg = 0x7f0900F2;

    public static int bp_show_bg_color1 = 0x7f0900F3;

    public static int bp_show_bg_color2 = 0x7f0900F4;

    public static int bp_show_bg_color3 = 0x7f0900F5;

    public static int bp_show_bg_color4 = 0x7f0900F6;

    public static int bp_show_bg_color5 = 0x7f0900F7;

    public static int bp_show_bg_color6 = 0x7f0900F8;

    public static int bp_show_bg_white = 0x7f0900F9;

    public static int bs_icon = 0x7f0900FA;

    public static int bs_icon_un = 0x7f0900FB;

    public static int bt_add_bp = 0x7f0900FC;

    public static int bt_add_bs = 0x7f0900FD;

    public static int bt_add_heart = 0x7f0900FE;

    public static int bt_intro = 0x7f0900FF;

    public static int bt_pay = 0x7f090100;

    public static int bt_tip_bmi = 0x7f090101;

    public static int bt_tip_bp = 0x7f090102;

    public static int bt_tip_bs = 0x7f090103;

    public static int bt_tip_cancel = 0x7f090104;

    public static int bt_tip_heart = 0x7f090105;

    public static int custom_checkbox = 0x7f09010E;

    public static int custom_checkbox_sized = 0x7f09010F;

    public static int custom_dialog_bg = 0x7f090110;

    public static int custom_dialog_half_bg = 0x7f090111;

    public static int custom_dialog_half_bg4 = 0x7f090112;

    public static int custom_radio_selector = 0x7f090113;

    public static int dialog_background = 0x7f090119;

    public static int dialog_line = 0x7f09011A;

    public static int edit_text_background = 0x7f09011B;

    public static int gradient_background = 0x7f09011E;

    public static int health_height = 0x7f09011F;

    public static int health_icon = 0x7f090120;

    public static int health_icon_un = 0x7f090121;

    public static int health_men = 0x7f090122;

    public static int health_right = 0x7f090123;

    public static int health_up = 0x7f090124;

    public static int health_women = 0x7f090125;

    public static int heart_rate_bg_img = 0x7f090126;

    public static int heart_rate_bt = 0x7f090127;

    public static int heart_rate_gray_img = 0x7f090128;

    public static int heart_rate_img = 0x7f090129;

    public static int heart_rate_img1 = 0x7f09012A;

    public static int heart_rate_red_img = 0x7f09012B;

    public static int heartrate_icon = 0x7f09012C;

    public static int history_line = 0x7f09012D;

    public static int ic_about = 0x7f09012E;

    public static int ic_ali = 0x7f09012F;

    public static int ic_arrow_right = 0x7f090131;

    public static int ic_back = 0x7f090132;

    public static int ic_back_pay = 0x7f090133;

    public static int ic_check_select = 0x7f09013A;

    public static int ic_check_tip = 0x7f09013B;

    public static int ic_check_tip2 = 0x7f09013C;

    public static int ic_close_high = 0x7f09013F;

    public static int ic_customer_service = 0x7f090140;

    public static int ic_customer_service_sized = 0x7f090141;

    public static int ic_dialog_close = 0x7f090142;

    public static int ic_feedback = 0x7f090143;

    public static int ic_feedback_sized = 0x7f090144;

    public static int ic_kefu_head = 0x7f090145;

    public static int ic_launcher_background = 0x7f090147;

    public static int ic_launcher_foreground = 0x7f090148;

    public static int ic_notifiy = 0x7f090150;

    public static int ic_online = 0x7f090151;

    public static int ic_pay_bg = 0x7f090152;

    public static int ic_pb_add = 0x7f090153;

    public static int ic_phone = 0x7f090154;

    public static int ic_phone_bg = 0x7f090155;

    public static int ic_phone_bg2 = 0x7f090156;

    public static int ic_phone_line = 0x7f090157;

    public static int ic_plus = 0x7f090158;

    public static int ic_privacy_policy = 0x7f090159;

    public static int ic_privacy_policy_sized = 0x7f09015A;

    public static int ic_s_add = 0x7f09015B;

    public static int ic_unselect = 0x7f09015E;

    public static int ic_user_agreement = 0x7f09015F;

    public static int ic_user_agreement_sized = 0x7f090160;

    public static int ic_user_placeholder = 0x7f090161;

    public static int ic_warn = 0x7f090162;

    public static int ic_warn_sized = 0x7f090163;

    public static int ic_wx = 0x7f090164;

    public static int ic_wx_white = 0x7f090165;

    public static int icon_add = 0x7f090166;

    public static int icon_add_small = 0x7f090167;

    public static int icon_arrow = 0x7f090168;

    public static int icon_bmi = 0x7f090169;

    public static int icon_bp_record = 0x7f09016A;

    public static int icon_bs = 0x7f09016B;

    public static int icon_bsugar = 0x7f09016C;

    public static int icon_close = 0x7f09016D;

    public static int icon_heart = 0x7f09016E;

    public static int icon_heart_rate = 0x7f09016F;

    public static int icon_heart_record = 0x7f090170;

    public static int icon_modfiy = 0x7f090171;

    public static int icon_next = 0x7f090172;

    public static int icon_other = 0x7f090173;

    public static int icon_point = 0x7f090174;

    public static int icon_round = 0x7f090175;

    public static int icon_round_small = 0x7f090176;

    public static int mem_sel_bg = 0x7f09025E;

    public static int mship_item_selector = 0x7f09025F;

    public static int oval_color_high = 0x7f090293;

    public static int oval_color_high_o = 0x7f090294;

    public static int oval_color_low = 0x7f090295;

    public static int oval_color_middle = 0x7f090296;

    public static int oval_color_middle_o = 0x7f090297;

    public static int oval_color_normal = 0x7f090298;

    public static int oval_color_serious = 0x7f090299;

    public static int oval_color_serious_o = 0x7f09029A;

    public static int pay_bg_selector = 0x7f09029B;

    public static int progress_bar_foreground = 0x7f09029C;

    public static int progress_drawable = 0x7f09029D;

    public static int record_color_high = 0x7f09029E;

    public static int record_color_high_o = 0x7f09029F;

    public static int record_color_low = 0x7f0902A0;

    public static int record_color_middle = 0x7f0902A1;

    public static int record_color_middle_o = 0x7f0902A2;

    public static int record_color_normal = 0x7f0902A3;

    public static int record_color_serious = 0x7f0902A4;

    public static int record_color_serious_o = 0x7f0902A5;

    public static int rounded_background_black_trans = 0x7f0902A6;

    public static int setting_icon = 0x7f0902A7;

    public static int setting_icon_un = 0x7f0902A8;

    public static int setting_vip_bg = 0x7f0902A9;

    public static int setting_vip_font_bg = 0x7f0902AA;

    public static int small_heart_icon = 0x7f0902AB;

    public static int splash_image = 0x7f0902AC;

    public static int sport_study_background = 0x7f0902AD;

    public static int target_complete = 0x7f0902AE;

    public static int test_complete = 0x7f0902AF;

    public static int textview_background_circle = 0x7f0902B1;

    public static int wxpay_icon = 0x7f0902C9;
  }

  public static final class id {
    private id() {}

    public static int agreeButton = 0x7f0a0048;

    public static int alipayOption = 0x7f0a004B;

    public static int backButton = 0x7f0a0060;

    public static int bar_chart = 0x7f0a0062;

    public static int bt_analysis = 0x7f0a006F;

    public static int bt_call = 0x7f0a0070;

    public static int bt_close = 0x7f0a0071;

    public static int bt_commit = 0x7f0a0072;

    public static int bt_online = 0x7f0a0073;

    public static int bt_report = 0x7f0a0074;

    public static int bt_step = 0x7f0a0075;

    public static int cancelButton = 0x7f0a007C;

    public static int cbAgree = 0x7f0a0081;

    public static int circleProgressBar = 0x7f0a008D;

    public static int cl_video = 0x7f0a008F;

    public static int closeButton = 0x7f0a0094;

    public static int content = 0x7f0a00A1;

    public static int countdownTextView = 0x7f0a00AA;

    public static int crb_sel = 0x7f0a00AD;

    public static int earth_image = 0x7f0a00D2;

    public static int et_content = 0x7f0a00E2;

    public static int et_phonenum = 0x7f0a00E3;

    public static int exitButton = 0x7f0a00E4;

    public static int fl_container = 0x7f0a00F6;

    public static int heart_rate_bg_img = 0x7f0a010A;

    public static int heart_rate_bt = 0x7f0a010B;

    public static int heart_rate_img = 0x7f0a010C;

    public static int iv_add_data = 0x7f0a0125;

    public static int iv_addbs = 0x7f0a0126;

    public static int iv_adddata = 0x7f0a0127;

    public static int iv_back = 0x7f0a0129;

    public static int iv_bps_icon = 0x7f0a012A;

    public static int iv_close = 0x7f0a012B;

    public static int iv_headrtrate = 0x7f0a012D;

    public static int iv_line = 0x7f0a012E;

    public static int iv_modify = 0x7f0a012F;

    public static int iv_pay_tag = 0x7f0a0130;

    public static int iv_pb_add = 0x7f0a0131;

    public static int iv_phone = 0x7f0a0132;

    public static int iv_phone2 = 0x7f0a0133;

    public static int iv_point = 0x7f0a0134;

    public static int iv_s_add = 0x7f0a0136;

    public static int iv_small_heart_icon = 0x7f0a0137;

    public static int iv_target_complete = 0x7f0a0138;

    public static int iv_user_img = 0x7f0a0139;

    public static int iv_userimg = 0x7f0a013A;

    public static int lineChart = 0x7f0a03AB;

    public static int ll_age = 0x7f0a03B0;

    public static int ll_bp = 0x7f0a03B1;

    public static int ll_bp_sel = 0x7f0a03B2;

    public static int ll_bps = 0x7f0a03B3;

    public static int ll_bs_sel = 0x7f0a03B4;

    public static int ll_chart = 0x7f0a03B5;

    public static int ll_chart_block = 0x7f0a03B6;

    public static int ll_chart_fourteen = 0x7f0a03B7;

    public static int ll_chart_info = 0x7f0a03B8;

    public static int ll_chart_lay = 0x7f0a03B9;

    public static int ll_chart_seven = 0x7f0a03BA;

    public static int ll_chart_thirty = 0x7f0a03BB;

    public static int ll_chart_today = 0x7f0a03BC;

    public static int ll_confirm = 0x7f0a03BD;

    public static int ll_confirm2 = 0x7f0a03BE;

    public static int ll_customer_service = 0x7f0a03BF;

    public static int ll_feedback = 0x7f0a03C1;

    public static int ll_heart_block = 0x7f0a03C2;

    public static int ll_heart_info = 0x7f0a03C3;

    public static int ll_heart_rate = 0x7f0a03C4;

    public static int ll_heart_tip = 0x7f0a03C5;

    public static int ll_height = 0x7f0a03C6;

    public static int ll_hr_sel = 0x7f0a03C7;

    public static int ll_hrv_block = 0x7f0a03C8;

    public static int ll_hrv_info = 0x7f0a03C9;

    public static int ll_login = 0x7f0a03CA;

    public static int ll_men_sel = 0x7f0a03CB;

    public static int ll_mine = 0x7f0a03CC;

    public static int ll_notifi = 0x7f0a03CD;

    public static int ll_one = 0x7f0a03CE;

    public static int ll_point = 0x7f0a03CF;

    public static int ll_pressure_block = 0x7f0a03D0;

    public static int ll_pressure_info = 0x7f0a03D1;

    public static int ll_privacy_policy = 0x7f0a03D2;

    public static int ll_result = 0x7f0a03D3;

    public static int ll_select = 0x7f0a03D4;

    public static int ll_service = 0x7f0a03D5;

    public static int ll_sk = 0x7f0a03D6;

    public static int ll_state = 0x7f0a03D7;

    public static int ll_tip = 0x7f0a03D8;

    public static int ll_tip2 = 0x7f0a03D9;

    public static int ll_tip_lay = 0x7f0a03DA;

    public static int ll_title_lay = 0x7f0a03DB;

    public static int ll_two = 0x7f0a03DC;

    public static int ll_user_agreement = 0x7f0a03DD;

    public static int ll_weight = 0x7f0a03DE;

    public static int ll_women_sel = 0x7f0a03DF;

    public static int ms_lay = 0x7f0a0408;

    public static int oval_state = 0x7f0a0449;

    public static int paymentMethodGroup = 0x7f0a0454;

    public static int preview = 0x7f0a045E;

    public static int progress_bar = 0x7f0a0461;

    public static int purchaseButton = 0x7f0a0464;

    public static int recyclerView = 0x7f0a0468;

    public static int recycler_view = 0x7f0a0469;

    public static int recycler_view_konw = 0x7f0a046A;

    public static int recycler_view_record = 0x7f0a046B;

    public static int rl_bp_btn = 0x7f0a0474;

    public static int rl_bs_btn = 0x7f0a0475;

    public static int rl_c_progress = 0x7f0a0476;

    public static int rl_check = 0x7f0a0477;

    public static int rl_check2 = 0x7f0a0478;

    public static int rl_hr_btn = 0x7f0a0479;

    public static int rl_info = 0x7f0a047A;

    public static int rl_progress = 0x7f0a047B;

    public static int rl_step = 0x7f0a047C;

    public static int rl_tablayout = 0x7f0a047D;

    public static int rl_title = 0x7f0a047E;

    public static int rl_vip_lay = 0x7f0a047F;

    public static int tabLayout = 0x7f0a04CD;

    public static int tab_icon = 0x7f0a04CF;

    public static int textureView = 0x7f0a04EE;

    public static int title = 0x7f0a04F0;

    public static int titleTextView = 0x7f0a04F2;

    public static int tvPrivacyPolicy = 0x7f0a0513;

    public static int tvUserAgreement = 0x7f0a0514;

    public static int txtContent = 0x7f0a051E;

    public static int txt_age = 0x7f0a051F;

    public static int txt_attr = 0x7f0a0520;

    public static int txt_back = 0x7f0a0521;

    public static int txt_bp_desc = 0x7f0a0522;

    public static int txt_bp_num = 0x7f0a0523;

    public static int txt_bp_sel = 0x7f0a0524;

    public static int txt_bp_state = 0x7f0a0525;

    public static int txt_bs_desc = 0x7f0a0526;

    public static int txt_bs_num = 0x7f0a0527;

    public static int txt_bs_sel = 0x7f0a0528;

    public static int txt_bs_state = 0x7f0a0529;

    public static int txt_confirm = 0x7f0a052A;

    public static int txt_content = 0x7f0a052B;

    public static int txt_copy = 0x7f0a052C;

    public static int txt_customer_service = 0x7f0a052D;

    public static int txt_daydata = 0x7f0a052E;

    public static int txt_desc = 0x7f0a052F;

    public static int txt_desc1 = 0x7f0a0530;

    public static int txt_desc2 = 0x7f0a0531;

    public static int txt_distance = 0x7f0a0532;

    public static int txt_feedback = 0x7f0a0533;

    public static int txt_fourteen = 0x7f0a0534;

    public static int txt_heart_avg = 0x7f0a0535;

    public static int txt_heart_desc = 0x7f0a0536;

    public static int txt_heart_state = 0x7f0a0537;

    public static int txt_heartnum = 0x7f0a0538;

    public static int txt_heartrate_num = 0x7f0a0539;

    public static int txt_height = 0x7f0a053A;

    public static int txt_high_num = 0x7f0a053B;

    public static int txt_hr_sel = 0x7f0a053C;

    public static int txt_hrv_desc = 0x7f0a053D;

    public static int txt_hrvnum = 0x7f0a053E;

    public static int txt_id = 0x7f0a053F;

    public static int txt_intro_desc = 0x7f0a0540;

    public static int txt_intro_title = 0x7f0a0541;

    public static int txt_kcal = 0x7f0a0542;

    public static int txt_login = 0x7f0a0543;

    public static int txt_logoff = 0x7f0a0544;

    public static int txt_low_num = 0x7f0a0545;

    public static int txt_membership = 0x7f0a0546;

    public static int txt_men_sel = 0x7f0a0547;

    public static int txt_name = 0x7f0a0548;

    public static int txt_normal = 0x7f0a0549;

    public static int txt_normal_heart = 0x7f0a054A;

    public static int txt_one_day = 0x7f0a054B;

    public static int txt_open = 0x7f0a054C;

    public static int txt_oprice = 0x7f0a054D;

    public static int txt_phonenum = 0x7f0a054E;

    public static int txt_pre = 0x7f0a054F;

    public static int txt_pressure_desc = 0x7f0a0550;

    public static int txt_pressure_state = 0x7f0a0551;

    public static int txt_pressurenum = 0x7f0a0552;

    public static int txt_price = 0x7f0a0553;

    public static int txt_privacy_policy = 0x7f0a0554;

    public static int txt_ptmp = 0x7f0a0555;

    public static int txt_ptmp1 = 0x7f0a0556;

    public static int txt_ptmp2 = 0x7f0a0557;

    public static int txt_ptmp3 = 0x7f0a0558;

    public static int txt_quick = 0x7f0a0559;

    public static int txt_quick_heart = 0x7f0a055A;

    public static int txt_remain_day = 0x7f0a055B;

    public static int txt_result = 0x7f0a055C;

    public static int txt_seven = 0x7f0a055D;

    public static int txt_slow = 0x7f0a055E;

    public static int txt_slow_heart = 0x7f0a055F;

    public static int txt_sport = 0x7f0a0560;

    public static int txt_state = 0x7f0a0561;

    public static int txt_stepnum = 0x7f0a0562;

    public static int txt_tag = 0x7f0a0563;

    public static int txt_target = 0x7f0a0564;

    public static int txt_thirty = 0x7f0a0565;

    public static int txt_three_day = 0x7f0a0566;

    public static int txt_time = 0x7f0a0567;

    public static int txt_tip1 = 0x7f0a0568;

    public static int txt_tip2 = 0x7f0a0569;

    public static int txt_title = 0x7f0a056A;

    public static int txt_today = 0x7f0a056B;

    public static int txt_two_day = 0x7f0a056C;

    public static int txt_type = 0x7f0a056D;

    public static int txt_unit = 0x7f0a056E;

    public static int txt_user_agreement = 0x7f0a056F;

    public static int txt_userid = 0x7f0a0570;

    public static int txt_username = 0x7f0a0571;

    public static int txt_vip_pro = 0x7f0a0572;

    public static int txt_weight = 0x7f0a0573;

    public static int txt_women_sel = 0x7f0a0574;

    public static int viewPager = 0x7f0a057D;

    public static int view_color = 0x7f0a057E;

    public static int view_normal = 0x7f0a057F;

    public static int view_quick = 0x7f0a0581;

    public static int view_shadow = 0x7f0a0582;

    public static int view_shadow1 = 0x7f0a0583;

    public static int view_slow = 0x7f0a0584;

    public static int vip_recyclerView = 0x7f0a058C;

    public static int webView = 0x7f0a058F;

    public static int wechatOption = 0x7f0a0590;

    public static int wechat_login_button = 0x7f0a0591;

    public static int wheelPicker = 0x7f0a0593;

    public static int wheelPicker_bs = 0x7f0a0594;

    public static int wheelPicker_high = 0x7f0a0595;

    public static int wheelPicker_low = 0x7f0a0596;
  }

  public static final class layout {
    private layout() {}

    public static int activity_feedback = 0x7f0d001C;

    public static int activity_health = 0x7f0d001D;

    public static int activity_healthsport = 0x7f0d001E;

    public static int activity_heartrate = 0x7f0d001F;

    public static int activity_heartratepage = 0x7f0d0020;

    public static int activity_history = 0x7f0d0021;

    public static int activity_main = 0x7f0d0022;

    public static int activity_main_ex = 0x7f0d0023;

    public static int activity_membership = 0x7f0d0024;

    public static int activity_mine = 0x7f0d0025;

    public static int activity_result = 0x7f0d0026;

    public static int activity_service = 0x7f0d0027;

    public static int activity_splash = 0x7f0d0028;

    public static int activity_sportstudy = 0x7f0d0029;

    public static int activity_webview = 0x7f0d002A;

    public static int custom_fullscreen_video_layout = 0x7f0d002E;

    public static int custom_tab_center = 0x7f0d002F;

    public static int dialog_add_btn = 0x7f0d003F;

    public static int dialog_addage = 0x7f0d0040;

    public static int dialog_addbp = 0x7f0d0041;

    public static int dialog_addbs = 0x7f0d0042;

    public static int dialog_addheight = 0x7f0d0043;

    public static int dialog_addhr = 0x7f0d0044;

    public static int dialog_addstep = 0x7f0d0045;

    public static int dialog_addweight = 0x7f0d0046;

    public static int dialog_bmi_result = 0x7f0d0047;

    public static int dialog_custom_permission = 0x7f0d0048;

    public static int dialog_healthtip = 0x7f0d0049;

    public static int dialog_healthtip2 = 0x7f0d004A;

    public static int dialog_privacy_policy = 0x7f0d004B;

    public static int dialog_round_tip = 0x7f0d004C;

    public static int dialog_testcomplete = 0x7f0d004D;

    public static int dialog_wxlogin = 0x7f0d004E;

    public static int fragment_bloodpressure = 0x7f0d004F;

    public static int fragment_bloodsugar = 0x7f0d0050;

    public static int fragment_healthsport = 0x7f0d0051;

    public static int fragment_heartrate = 0x7f0d0052;

    public static int fragment_heartrate2 = 0x7f0d0053;

    public static int fragment_pulserate = 0x7f0d0054;

    public static int fragment_setting = 0x7f0d0055;

    public static int item_bprecord = 0x7f0d0058;

    public static int item_bps = 0x7f0d0059;

    public static int item_broadcast_image = 0x7f0d005A;

    public static int item_bsrecord = 0x7f0d005B;

    public static int item_hrrecord = 0x7f0d005C;

    public static int item_membership = 0x7f0d005D;

    public static int item_sportknow = 0x7f0d005E;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int app_icon = 0x7f0f0000;

    public static int app_icon_round = 0x7f0f0001;

    public static int ic_launcher = 0x7f0f0002;

    public static int ic_launcher_round = 0x7f0f0003;
  }

  public static final class raw {
    private raw() {}

    public static int ad_config = 0x7f110000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f12001F;

    public static int strikethrough_text = 0x7f120117;
  }

  public static final class style {
    private style() {}

    public static int CustomDialogZoomAnimation = 0x7f130125;

    public static int CustomTabLayoutStyle = 0x7f130126;

    public static int CustomTabTextAppearance = 0x7f130127;

    public static int FullscreenAlertDialog = 0x7f130137;

    public static int HalfRoundedAlertDialog = 0x7f130138;

    public static int HalfRoundedAlertDialog2 = 0x7f130139;

    public static int RoundedAlertDialog = 0x7f13015D;

    public static int Theme_HyperTension = 0x7f130249;

    public static int TransparentDialog = 0x7f13030B;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] CustomRadioButton = {
      0x7f040167, 0x7f040168, 0x7f040169, 0x7f040334, 0x7f040335, 0x7f040336
    };

    public static int CustomRadioButton_customButtonDrawable = 0;

    public static int CustomRadioButton_customButtonPadding = 1;

    public static int CustomRadioButton_customButtonSize = 2;

    public static int CustomRadioButton_leftIcon = 3;

    public static int CustomRadioButton_leftIconPadding = 4;

    public static int CustomRadioButton_leftIconSize = 5;

    public static int[] circleProgressBar = {
      0x7f040075, 0x7f0400d6, 0x7f0401e3, 0x7f040442
    };

    public static int circleProgressBar_betaAngle = 0;

    public static int circleProgressBar_circleWidth = 1;

    public static int circleProgressBar_firstColor = 2;

    public static int circleProgressBar_secondColor = 3;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f160000;

    public static int bd_file_paths = 0x7f160001;

    public static int data_extraction_rules = 0x7f160002;

    public static int file_paths = 0x7f160003;

    public static int gdt_file_path = 0x7f160004;

    public static int network_security_config = 0x7f160006;

    public static int pangle_file_paths = 0x7f160007;
  }
}
