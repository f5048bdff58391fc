package com.sysaren.linkme.app.flow;

public final class R {
    public static final class anim {
        public static final int pop_app_enter_anim = 0x26050000;
        public static final int pop_app_exit_anim = 0x26050001;
    }
    public static final class attr {
        public static final int layout_constraintBaseline_creator = 0x26010000;
        public static final int layout_constraintBaseline_toBaselineOf = 0x26010001;
        public static final int layout_constraintBottom_creator = 0x26010002;
        public static final int layout_constraintBottom_toBottomOf = 0x26010003;
        public static final int layout_constraintBottom_toTopOf = 0x26010004;
        public static final int layout_constraintDimensionRatio = 0x26010005;
        public static final int layout_constraintEnd_toEndOf = 0x26010006;
        public static final int layout_constraintEnd_toStartOf = 0x26010007;
        public static final int layout_constraintGuide_begin = 0x26010008;
        public static final int layout_constraintGuide_end = 0x26010009;
        public static final int layout_constraintGuide_percent = 0x2601000a;
        public static final int layout_constraintHorizontal_bias = 0x2601000b;
        public static final int layout_constraintHorizontal_chainPacked = 0x2601000c;
        public static final int layout_constraintHorizontal_weight = 0x2601000d;
        public static final int layout_constraintLeft_creator = 0x2601000e;
        public static final int layout_constraintLeft_toLeftOf = 0x2601000f;
        public static final int layout_constraintLeft_toRightOf = 0x26010010;
        public static final int layout_constraintRight_creator = 0x26010011;
        public static final int layout_constraintRight_toLeftOf = 0x26010012;
        public static final int layout_constraintRight_toRightOf = 0x26010013;
        public static final int layout_constraintStart_toEndOf = 0x26010014;
        public static final int layout_constraintStart_toStartOf = 0x26010015;
        public static final int layout_constraintTop_creator = 0x26010016;
        public static final int layout_constraintTop_toBottomOf = 0x26010017;
        public static final int layout_constraintTop_toTopOf = 0x26010018;
        public static final int layout_constraintVertical_bias = 0x26010019;
        public static final int layout_constraintVertical_chainPacked = 0x2601001a;
        public static final int layout_constraintVertical_weight = 0x2601001b;
        public static final int layout_editor_absoluteX = 0x2601001c;
        public static final int layout_editor_absoluteY = 0x2601001d;
        public static final int layout_goneMarginBottom = 0x2601001e;
        public static final int layout_goneMarginEnd = 0x2601001f;
        public static final int layout_goneMarginLeft = 0x26010020;
        public static final int layout_goneMarginRight = 0x26010021;
        public static final int layout_goneMarginStart = 0x26010022;
        public static final int layout_goneMarginTop = 0x26010023;
    }
    public static final class color {
        public static final int bg_gray = 0x26090000;
        public static final int black_flow = 0x26090001;
        public static final int bottom_bg_grey_flow = 0x26090002;
        public static final int buy_yellow = 0x26090003;
        public static final int divider = 0x26090004;
        public static final int flow_bottom_title = 0x26090005;
        public static final int flow_detail_blue_text = 0x26090006;
        public static final int flow_tab_bg_yellow = 0x26090007;
        public static final int flow_toptittle_bg = 0x26090008;
        public static final int flow_toptittle_txt_color = 0x26090009;
        public static final int line_flow = 0x2609000a;
        public static final int more_activity_bg = 0x2609000b;
        public static final int progressbar_bg = 0x2609000c;
        public static final int text_color_ad_flow = 0x2609000d;
        public static final int text_color_flow = 0x2609000e;
        public static final int text_grey_flow = 0x2609000f;
        public static final int text_kefu_flow = 0x26090010;
        public static final int text_refresh_flow = 0x26090011;
        public static final int text_retry_flow = 0x26090012;
        public static final int transparent = 0x26090013;
        public static final int use_msg = 0x26090014;
        public static final int yellow_click_flow = 0x26090015;
        public static final int yellow_flow = 0x26090016;
    }
    public static final class dimen {
        public static final int flow_main_bottom = 0x26070000;
        public static final int flow_main_sub_height = 0x26070001;
        public static final int home_register_ad_h = 0x26070005;
        public static final int tv_app_list_margintop = 0x26070002;
        public static final int tv_vpn_state_margintop = 0x26070003;
        public static final int vpn_button_marginbottom = 0x26070004;
    }
    public static final class drawable {
        public static final int activity_icon = 0x26020000;
        public static final int ann_top_bg = 0x26020001;
        public static final int app_use_flow_none_data = 0x26020002;
        public static final int app_use_flow_pb_progress_shape = 0x26020003;
        public static final int app_use_flow_pb_shape = 0x26020004;
        public static final int app_use_flow_progress_horizontal = 0x26020005;
        public static final int applist_defulticon = 0x26020006;
        public static final int bg_pop = 0x26020007;
        public static final int btn_app_more = 0x26020008;
        public static final int close_video = 0x26020009;
        public static final int flow_egg_btn_bg = 0x2602000a;
        public static final int flow_support_app_go = 0x2602000b;
        public static final int home_ic_notice0 = 0x2602000c;
        public static final int home_ic_notice1 = 0x2602000d;
        public static final int home_ic_notice_close = 0x2602000e;
        public static final int home_ic_notice_n = 0x2602000f;
        public static final int home_notice_animalist = 0x26020010;
        public static final int ic_ad = 0x26020011;
        public static final int ic_apptag_install = 0x26020012;
        public static final int ic_bind_applogo = 0x26020013;
        public static final int ic_download_pause = 0x26020014;
        public static final int ic_download_play = 0x26020015;
        public static final int ic_flow_detail = 0x26020016;
        public static final int ic_flow_store = 0x26020017;
        public static final int ic_flowapp_normal = 0x26020018;
        public static final int ic_symbol_yellow = 0x26020019;
        public static final int icon_app_consume = 0x2602001a;
        public static final int icon_buy_flow = 0x2602001b;
        public static final int icon_flow_get_record = 0x2602001c;
        public static final int icon_flow_use_record = 0x2602001d;
        public static final int icon_key1 = 0x2602001e;
        public static final int icon_key2 = 0x2602001f;
        public static final int item_arrow_right_bg = 0x26020020;
        public static final int left_flow_tips = 0x26020021;
        public static final int popup = 0x26020022;
        public static final int selector_flow_btm_app_img = 0x26020023;
        public static final int selector_flow_btm_detail_img = 0x26020024;
        public static final int selector_flow_btm_notice_img = 0x26020025;
        public static final int selector_flow_btm_store_img = 0x26020026;
        public static final int selector_flow_btm_text = 0x26020027;
        public static final int selector_flow_detail_bt = 0x26020028;
        public static final int selectot_flow_detail_button = 0x26020029;
        public static final int selectot_list_item_textcolor = 0x2602002a;
        public static final int seleter_list_item_bg = 0x2602002b;
        public static final int setting_btn_common_selector = 0x2602002c;
        public static final int shape_above_flowapp_icon = 0x2602002d;
        public static final int shape_buy_flow_button = 0x2602002e;
        public static final int shape_flow_bg = 0x2602002f;
        public static final int shape_flow_boll_explain = 0x26020030;
        public static final int shape_flow_button_bg = 0x26020031;
        public static final int shape_flow_button_click_bg = 0x26020032;
        public static final int shape_flow_round = 0x26020033;
        public static final int shape_flow_use_msg = 0x26020034;
        public static final int shape_progressbar_bg = 0x26020035;
        public static final int shape_progressbar_progress = 0x26020036;
        public static final int shape_scrollbar = 0x26020037;
        public static final int shape_use_msg_button = 0x26020038;
    }
    public static final class id {
        public static final int activity_flow = 0x260a000b;
        public static final int activity_vpnmanager = 0x260a0027;
        public static final int ann_view = 0x260a0040;
        public static final int appview = 0x260a005c;
        public static final int attempt_login = 0x260a002f;
        public static final int bottom_app_list = 0x260a0054;
        public static final int bottom_app_list_icon = 0x260a0057;
        public static final int bottom_app_list_subtitle = 0x260a0058;
        public static final int bottom_app_list_total = 0x260a0055;
        public static final int bottom_flow_detail = 0x260a0049;
        public static final int bottom_flow_detail_icon = 0x260a004e;
        public static final int bottom_flow_detail_total = 0x260a004c;
        public static final int bottom_store_detail = 0x260a004f;
        public static final int bottom_store_detail_icon = 0x260a0052;
        public static final int bottom_store_detail_subtitle = 0x260a0053;
        public static final int bottom_store_detail_total = 0x260a0050;
        public static final int bottom_use_notice = 0x260a0059;
        public static final int bottom_use_notice_icon = 0x260a005a;
        public static final int bottom_use_notice_subtitle = 0x260a005b;
        public static final int data_switch = 0x260a002e;
        public static final int email_login_form = 0x260a001e;
        public static final int email_sign_in_button = 0x260a0024;
        public static final int flow_ann_view = 0x260a0037;
        public static final int flow_bottom_inclued_view = 0x260a0048;
        public static final int flow_detale_center = 0x260a004d;
        public static final int flow_detale_center2 = 0x260a0051;
        public static final int flow_detale_center3 = 0x260a0056;
        public static final int flow_egg_btn = 0x260a003c;
        public static final int flow_egg_progressBar = 0x260a003e;
        public static final int flow_egg_text = 0x260a003d;
        public static final int flow_top_img = 0x260a0039;
        public static final int flow_top_view = 0x260a0038;
        public static final int flow_wave_view = 0x260a0047;
        public static final int img_app_consume_flow = 0x260a0012;
        public static final int img_buy_flow = 0x260a001b;
        public static final int img_record_flow = 0x260a0015;
        public static final int img_use_record_flow = 0x260a0018;
        public static final int iv_appicon = 0x260a0033;
        public static final int iv_download_state = 0x260a005d;
        public static final int iv_install = 0x260a005e;
        public static final int iv_notice_close = 0x260a0010;
        public static final int iv_notice_icon = 0x260a000d;
        public static final int layout_none = 0x260a005f;
        public static final int line_view1 = 0x260a004b;
        public static final int line_view2 = 0x260a004a;
        public static final int ll_app_list_flow = 0x260a0004;
        public static final int ll_flow_use_list = 0x260a0003;
        public static final int ll_root = 0x260a003f;
        public static final int ll_service_loadfail_flow = 0x260a0008;
        public static final int ll_top_notice_container = 0x260a000c;
        public static final int login_progress = 0x260a001d;
        public static final int login_type = 0x260a0023;
        public static final int lv_app_list = 0x260a0005;
        public static final int net_state_tv = 0x260a0028;
        public static final int none_image = 0x260a0060;
        public static final int parent = 0x260a0000;
        public static final int pb_app_used_flow = 0x260a0035;
        public static final int phone = 0x260a001f;
        public static final int recyclerView = 0x260a0026;
        public static final int refresh_wifi_list = 0x260a0032;
        public static final int reset_pre_mobile = 0x260a0031;
        public static final int rl_app_consume_flow = 0x260a0011;
        public static final int rl_buy_flow = 0x260a001a;
        public static final int rl_detail_flow = 0x260a0043;
        public static final int rl_obtain_record_flow = 0x260a0014;
        public static final int rl_service_loading = 0x260a0006;
        public static final int rl_use_record_flow = 0x260a0017;
        public static final int send_verify_code = 0x260a0022;
        public static final int setup_pre_mobile = 0x260a0030;
        public static final int switch_vpn_view = 0x260a0042;
        public static final int title_view = 0x260a0062;
        public static final int togepi_view = 0x260a0041;
        public static final int tv_all_used_flow = 0x260a0001;
        public static final int tv_all_used_flow_unit = 0x260a0002;
        public static final int tv_app_consume_flow = 0x260a0013;
        public static final int tv_applist_title = 0x260a0025;
        public static final int tv_appname = 0x260a0034;
        public static final int tv_buy_flow = 0x260a001c;
        public static final int tv_flow_ann = 0x260a003a;
        public static final int tv_flow_ann2 = 0x260a003b;
        public static final int tv_flow_remain = 0x260a0045;
        public static final int tv_flow_remain_unit = 0x260a0046;
        public static final int tv_installapptittle = 0x260a0063;
        public static final int tv_noneinstallapp = 0x260a0061;
        public static final int tv_notice = 0x260a000e;
        public static final int tv_quickly_register = 0x260a000f;
        public static final int tv_record_flow = 0x260a0016;
        public static final int tv_reload = 0x260a000a;
        public static final int tv_rest_string = 0x260a0044;
        public static final int tv_tips = 0x260a0009;
        public static final int tv_use_record_flow = 0x260a0019;
        public static final int tv_used_flow = 0x260a0036;
        public static final int verify_code = 0x260a0021;
        public static final int verify_code_layout = 0x260a0020;
        public static final int view_loading = 0x260a0007;
        public static final int vpn_auth = 0x260a002b;
        public static final int vpn_config = 0x260a002a;
        public static final int vpn_query_flow = 0x260a002c;
        public static final int vpn_switch = 0x260a0029;
        public static final int wifi_switch = 0x260a002d;
    }
    public static final class layout {
        public static final int activity_appflowlist = 0x26040000;
        public static final int activity_flow = 0x26040001;
        public static final int activity_login = 0x26040002;
        public static final int activity_main = 0x26040003;
        public static final int activity_more_flowapp = 0x26040004;
        public static final int activity_vpnmanager = 0x26040005;
        public static final int appflowlist_listview_item = 0x26040006;
        public static final int flow_ann_view = 0x26040007;
        public static final int flow_egg_button = 0x26040008;
        public static final int flow_video_guid_activity = 0x26040009;
        public static final int fragment_flow = 0x2604000a;
        public static final int include_flow_bottom = 0x2604000b;
        public static final int item_flowapp_gridview = 0x2604000c;
    }
    public static final class mipmap {
        public static final int ann_arrow = 0x26030000;
        public static final int app_icon_more = 0x26030001;
        public static final int app_icon_no = 0x26030002;
        public static final int combined_shape = 0x26030003;
        public static final int flow_egg_btn_oval = 0x26030004;
        public static final int flow_wave11 = 0x26030005;
        public static final int flow_wave12 = 0x26030006;
        public static final int hand_cover = 0x26030007;
        public static final int icon_ann = 0x26030008;
        public static final int icon_app = 0x26030009;
        public static final int icon_app_press = 0x2603000a;
        public static final int icon_flow_detail = 0x2603000b;
        public static final int icon_flow_detail_press = 0x2603000c;
        public static final int icon_store = 0x2603000d;
        public static final int icon_store_press = 0x2603000e;
        public static final int icon_user_notice = 0x2603000f;
        public static final int icon_user_notice_press = 0x26030010;
        public static final int togepi_body = 0x26030011;
        public static final int togepi_close = 0x26030012;
        public static final int togepi_eye_close = 0x26030013;
        public static final int togepi_eye_none = 0x26030014;
        public static final int togepi_eye_open = 0x26030015;
        public static final int togepi_eye_smile = 0x26030016;
        public static final int togepi_hand_cover = 0x26030017;
        public static final int togepi_hand_left = 0x26030018;
        public static final int togepi_hand_right = 0x26030019;
        public static final int togepi_left = 0x2603001a;
        public static final int togepi_open = 0x2603001b;
        public static final int togepi_pop_hi = 0x2603001c;
        public static final int togepi_right = 0x2603001d;
        public static final int togepi_water_bg = 0x2603001e;
        public static final int togepi_water_bg3 = 0x2603001f;
        public static final int togepi_wave_cover = 0x26030020;
        public static final int water_togepi1 = 0x26030021;
        public static final int water_togepi2 = 0x26030022;
    }
    public static final class string {
        public static final int action_sign_in = 0x26060000;
        public static final int action_sign_in_short = 0x26060001;
        public static final int activation_dialog_msg = 0x26060002;
        public static final int apk_err = 0x26060003;
        public static final int app_consume_list_title = 0x26060004;
        public static final int app_used = 0x26060005;
        public static final int application = 0x26060006;
        public static final int attempt_login = 0x26060007;
        public static final int buy = 0x26060008;
        public static final int buy_flow_arrive = 0x26060009;
        public static final int buyflow_failed = 0x2606000a;
        public static final int buyflow_obtaining = 0x2606000b;
        public static final int buyflow_obtaining_dianxin = 0x2606000c;
        public static final int contact_customer = 0x2606000d;
        public static final int continue_download = 0x2606000e;
        public static final int data_maybe_delay = 0x2606000f;
        public static final int data_switch = 0x26060010;
        public static final int dialog_default_title = 0x26060011;
        public static final int dialog_open_app_msg = 0x26060012;
        public static final int dialog_open_app_nega = 0x26060013;
        public static final int dialog_open_app_posi = 0x26060014;
        public static final int dialog_open_app_title = 0x26060015;
        public static final int download_fail = 0x26060016;
        public static final int error_field_required = 0x26060017;
        public static final int error_incorrect_password = 0x26060018;
        public static final int error_invalid_phone = 0x26060019;
        public static final int error_invalid_verify_code = 0x2606001a;
        public static final int fail_to_see_cause = 0x2606001b;
        public static final int flow_toptittle = 0x2606001c;
        public static final int flowapp_tips = 0x2606001d;
        public static final int go_rightnow = 0x2606001e;
        public static final int hello_blank_fragment = 0x2606001f;
        public static final int home_month_end = 0x26060020;
        public static final int home_number_not_equal_before = 0x26060021;
        public static final int is_to_maxtask = 0x26060022;
        public static final int login_switch_off = 0x26060023;
        public static final int login_switch_on = 0x26060024;
        public static final int more_app_list_expect = 0x26060025;
        public static final int more_app_list_none = 0x26060026;
        public static final int more_app_list_title_install = 0x26060027;
        public static final int more_app_list_title_uninstall = 0x26060028;
        public static final int more_flow_app = 0x26060029;
        public static final int msg_phone_permission = 0x2606002a;
        public static final int net_fail = 0x2606002b;
        public static final int no_install_tips = 0x2606002c;
        public static final int open_fail = 0x2606002d;
        public static final int open_vpn_fail = 0x2606002e;
        public static final int open_vpn_success = 0x2606002f;
        public static final int permission_rationale = 0x26060030;
        public static final int prompt_phone = 0x26060031;
        public static final int prompt_verify_code = 0x26060032;
        public static final int redownload = 0x26060033;
        public static final int refresh_wifi_list = 0x26060034;
        public static final int remain = 0x26060035;
        public static final int reset_pre_mobile = 0x26060036;
        public static final int send_verify_code = 0x26060037;
        public static final int start_pre_mobile = 0x26060038;
        public static final int sure_download = 0x26060039;
        public static final int test_phone = 0x2606003a;
        public static final int title_activity_login = 0x2606003b;
        public static final int try_again = 0x2606003c;
        public static final int udp_use_notify = 0x2606003d;
        public static final int use_flownet_tips = 0x2606003e;
        public static final int use_mobilenet_tip = 0x2606003f;
        public static final int use_mobilenet_tips = 0x26060040;
        public static final int use_msg = 0x26060041;
        public static final int use_msg_flow_1 = 0x26060042;
        public static final int use_msg_flow_2 = 0x26060043;
        public static final int use_msg_flow_3 = 0x26060044;
        public static final int use_msg_flow_4 = 0x26060045;
        public static final int use_msg_flow_5 = 0x26060046;
        public static final int use_msg_flow_5_1 = 0x26060047;
        public static final int use_msg_flow_6 = 0x26060048;
        public static final int use_msg_flow_7 = 0x26060049;
        public static final int use_msg_flow_8 = 0x2606004a;
        public static final int use_wifi_download_tips = 0x2606004b;
        public static final int vpn_auth = 0x2606004c;
        public static final int vpn_config = 0x2606004d;
        public static final int vpn_query_flow = 0x2606004e;
        public static final int wifi_switch = 0x2606004f;
    }
    public static final class style {
        public static final int AppTheme = 0x26080000;
        public static final int appUseFlowHorProgressBar = 0x26080001;
        public static final int flow_app_pop_anim = 0x26080002;
        public static final int fragment_ann_textview = 0x26080003;
        public static final int fragment_bottom_remark = 0x26080004;
        public static final int fragment_bottom_title = 0x26080005;
        public static final int fragment_bottom_total = 0x26080006;
    }
    public static final class styleable {
        public static final int[] CircleLoadingView = {
            0x7f0100c6, 0x7f0100c7, 0x7f0100c8, 0x7f0100c9,
            0x7f0100ca
        };
        public static final int CircleLoadingView_cl_circleRadius = 0;
        public static final int CircleLoadingView_cl_fillAnimationDuration = 1;
        public static final int CircleLoadingView_cl_circleStrokeSize = 2;
        public static final int CircleLoadingView_cl_bg_corner_radius = 3;
        public static final int CircleLoadingView_cl_src = 4;
        public static final int[] CirclePageIndicator = {
            0x010100c4, 0x010100d4, 0x7f010000, 0x7f010029,
            0x7f0100cb, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce
        };
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_strokeWidth = 3;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int[] ClearEditText = {
            0x7f0100cf, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2,
            0x7f0100d3
        };
        public static final int ClearEditText_isCardNumber = 0;
        public static final int ClearEditText_splitNumber = 1;
        public static final int ClearEditText_isMoneyNumber = 2;
        public static final int ClearEditText_isNumber = 3;
        public static final int ClearEditText_hintText = 4;
        public static final int[] ClipSquareImageView = {
            0x7f0100d4
        };
        public static final int ClipSquareImageView_whRatio = 0;
        public static final int[] ConstraintLayout_Layout = {
            0x010100c4, 0x26010000, 0x26010001, 0x26010002,
            0x26010003, 0x26010004, 0x26010005, 0x26010006,
            0x26010007, 0x26010008, 0x26010009, 0x2601000a,
            0x2601000b, 0x2601000c, 0x2601000d, 0x2601000e,
            0x2601000f, 0x26010010, 0x26010011, 0x26010012,
            0x26010013, 0x26010014, 0x26010015, 0x26010016,
            0x26010017, 0x26010018, 0x26010019, 0x2601001a,
            0x2601001b, 0x2601001c, 0x2601001d, 0x2601001e,
            0x2601001f, 0x26010020, 0x26010021, 0x26010022,
            0x26010023
        };
        public static final int ConstraintLayout_Layout_android_orientation = 0;
        public static final int ConstraintLayout_Layout_layout_constraintBaseline_creator = 1;
        public static final int ConstraintLayout_Layout_layout_constraintBaseline_toBaselineOf = 2;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_creator = 3;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_toBottomOf = 4;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_toTopOf = 5;
        public static final int ConstraintLayout_Layout_layout_constraintDimensionRatio = 6;
        public static final int ConstraintLayout_Layout_layout_constraintEnd_toEndOf = 7;
        public static final int ConstraintLayout_Layout_layout_constraintEnd_toStartOf = 8;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_begin = 9;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_end = 10;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_percent = 11;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_bias = 12;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_chainPacked = 13;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_weight = 14;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_creator = 15;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_toLeftOf = 16;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_toRightOf = 17;
        public static final int ConstraintLayout_Layout_layout_constraintRight_creator = 18;
        public static final int ConstraintLayout_Layout_layout_constraintRight_toLeftOf = 19;
        public static final int ConstraintLayout_Layout_layout_constraintRight_toRightOf = 20;
        public static final int ConstraintLayout_Layout_layout_constraintStart_toEndOf = 21;
        public static final int ConstraintLayout_Layout_layout_constraintStart_toStartOf = 22;
        public static final int ConstraintLayout_Layout_layout_constraintTop_creator = 23;
        public static final int ConstraintLayout_Layout_layout_constraintTop_toBottomOf = 24;
        public static final int ConstraintLayout_Layout_layout_constraintTop_toTopOf = 25;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_bias = 26;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_chainPacked = 27;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_weight = 28;
        public static final int ConstraintLayout_Layout_layout_editor_absoluteX = 29;
        public static final int ConstraintLayout_Layout_layout_editor_absoluteY = 30;
        public static final int ConstraintLayout_Layout_layout_goneMarginBottom = 31;
        public static final int ConstraintLayout_Layout_layout_goneMarginEnd = 32;
        public static final int ConstraintLayout_Layout_layout_goneMarginLeft = 33;
        public static final int ConstraintLayout_Layout_layout_goneMarginRight = 34;
        public static final int ConstraintLayout_Layout_layout_goneMarginStart = 35;
        public static final int ConstraintLayout_Layout_layout_goneMarginTop = 36;
        public static final int[] ConstraintSet = {
            0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4,
            0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9,
            0x010100fa, 0x010103b5, 0x010103b6, 0x26010000,
            0x26010001, 0x26010002, 0x26010003, 0x26010004,
            0x26010005, 0x26010006, 0x26010007, 0x26010008,
            0x26010009, 0x2601000a, 0x2601000b, 0x2601000c,
            0x2601000d, 0x2601000e, 0x2601000f, 0x26010010,
            0x26010011, 0x26010012, 0x26010013, 0x26010014,
            0x26010015, 0x26010016, 0x26010017, 0x26010018,
            0x26010019, 0x2601001a, 0x2601001b, 0x2601001c,
            0x2601001d, 0x2601001e, 0x2601001f, 0x26010020,
            0x26010021, 0x26010022, 0x26010023
        };
        public static final int ConstraintSet_android_orientation = 0;
        public static final int ConstraintSet_android_id = 1;
        public static final int ConstraintSet_android_visibility = 2;
        public static final int ConstraintSet_android_layout_width = 3;
        public static final int ConstraintSet_android_layout_height = 4;
        public static final int ConstraintSet_android_layout_marginLeft = 5;
        public static final int ConstraintSet_android_layout_marginTop = 6;
        public static final int ConstraintSet_android_layout_marginRight = 7;
        public static final int ConstraintSet_android_layout_marginBottom = 8;
        public static final int ConstraintSet_android_layout_marginStart = 9;
        public static final int ConstraintSet_android_layout_marginEnd = 10;
        public static final int ConstraintSet_layout_constraintBaseline_creator = 11;
        public static final int ConstraintSet_layout_constraintBaseline_toBaselineOf = 12;
        public static final int ConstraintSet_layout_constraintBottom_creator = 13;
        public static final int ConstraintSet_layout_constraintBottom_toBottomOf = 14;
        public static final int ConstraintSet_layout_constraintBottom_toTopOf = 15;
        public static final int ConstraintSet_layout_constraintDimensionRatio = 16;
        public static final int ConstraintSet_layout_constraintEnd_toEndOf = 17;
        public static final int ConstraintSet_layout_constraintEnd_toStartOf = 18;
        public static final int ConstraintSet_layout_constraintGuide_begin = 19;
        public static final int ConstraintSet_layout_constraintGuide_end = 20;
        public static final int ConstraintSet_layout_constraintGuide_percent = 21;
        public static final int ConstraintSet_layout_constraintHorizontal_bias = 22;
        public static final int ConstraintSet_layout_constraintHorizontal_chainPacked = 23;
        public static final int ConstraintSet_layout_constraintHorizontal_weight = 24;
        public static final int ConstraintSet_layout_constraintLeft_creator = 25;
        public static final int ConstraintSet_layout_constraintLeft_toLeftOf = 26;
        public static final int ConstraintSet_layout_constraintLeft_toRightOf = 27;
        public static final int ConstraintSet_layout_constraintRight_creator = 28;
        public static final int ConstraintSet_layout_constraintRight_toLeftOf = 29;
        public static final int ConstraintSet_layout_constraintRight_toRightOf = 30;
        public static final int ConstraintSet_layout_constraintStart_toEndOf = 31;
        public static final int ConstraintSet_layout_constraintStart_toStartOf = 32;
        public static final int ConstraintSet_layout_constraintTop_creator = 33;
        public static final int ConstraintSet_layout_constraintTop_toBottomOf = 34;
        public static final int ConstraintSet_layout_constraintTop_toTopOf = 35;
        public static final int ConstraintSet_layout_constraintVertical_bias = 36;
        public static final int ConstraintSet_layout_constraintVertical_chainPacked = 37;
        public static final int ConstraintSet_layout_constraintVertical_weight = 38;
        public static final int ConstraintSet_layout_editor_absoluteX = 39;
        public static final int ConstraintSet_layout_editor_absoluteY = 40;
        public static final int ConstraintSet_layout_goneMarginBottom = 41;
        public static final int ConstraintSet_layout_goneMarginEnd = 42;
        public static final int ConstraintSet_layout_goneMarginLeft = 43;
        public static final int ConstraintSet_layout_goneMarginRight = 44;
        public static final int ConstraintSet_layout_goneMarginStart = 45;
        public static final int ConstraintSet_layout_goneMarginTop = 46;
        public static final int[] LinePageIndicator = {
            0x010100d4, 0x7f010000, 0x7f010028, 0x7f010029,
            0x7f01002b, 0x7f0100e3, 0x7f0100e4
        };
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_selectedColor = 2;
        public static final int LinePageIndicator_strokeWidth = 3;
        public static final int LinePageIndicator_unselectedColor = 4;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_gapWidth = 6;
        public static final int[] LinearConstraintLayout = {
            0x010100c4
        };
        public static final int LinearConstraintLayout_android_orientation = 0;
        public static final int[] NavBar = {
            0x7f01002a, 0x7f01004e, 0x7f0100ee, 0x7f0100ef,
            0x7f0100f0, 0x7f0100f1, 0x7f0100f2, 0x7f0100f3,
            0x7f0100f4, 0x7f0100f5, 0x7f0100f6, 0x7f0100f7,
            0x7f0100f8, 0x7f0100f9, 0x7f0100fa
        };
        public static final int NavBar_title = 0;
        public static final int NavBar_showTitle = 1;
        public static final int NavBar_showLeftIcon = 2;
        public static final int NavBar_showSenLeftIcon = 3;
        public static final int NavBar_showRightText = 4;
        public static final int NavBar_showRightIcon = 5;
        public static final int NavBar_leftIcon = 6;
        public static final int NavBar_leftSenIcon = 7;
        public static final int NavBar_rightIcon = 8;
        public static final int NavBar_backgroundColor = 9;
        public static final int NavBar_titleColor = 10;
        public static final int NavBar_titleSize = 11;
        public static final int NavBar_rightText = 12;
        public static final int NavBar_rightTextSize = 13;
        public static final int NavBar_rightTxtColor = 14;
        public static final int[] ProgressWheel = {
            0x7f0100fd, 0x7f0100fe, 0x7f0100ff, 0x7f010100,
            0x7f010101, 0x7f010102, 0x7f010103, 0x7f010104,
            0x7f010105, 0x7f010106, 0x7f010107
        };
        public static final int ProgressWheel_barColor = 0;
        public static final int ProgressWheel_rimColor = 1;
        public static final int ProgressWheel_rimWidth = 2;
        public static final int ProgressWheel_spinSpeed = 3;
        public static final int ProgressWheel_delayMillis = 4;
        public static final int ProgressWheel_circleColor = 5;
        public static final int ProgressWheel_radius = 6;
        public static final int ProgressWheel_barWidth = 7;
        public static final int ProgressWheel_barLength2 = 8;
        public static final int ProgressWheel_contourColor = 9;
        public static final int ProgressWheel_contourSize = 10;
        public static final int[] RatioLayout = {
            0x7f010108, 0x7f010109
        };
        public static final int RatioLayout_picRatio = 0;
        public static final int RatioLayout_relative = 1;
        public static final int[] RoundedImageView = {
            0x0101011d, 0x7f01010c, 0x7f01010d, 0x7f01010e,
            0x7f01010f, 0x7f010110, 0x7f010111, 0x7f010112,
            0x7f010113, 0x7f010114, 0x7f010115, 0x7f010116,
            0x7f010117
        };
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_corner_radius_top_left = 2;
        public static final int RoundedImageView_riv_corner_radius_top_right = 3;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_border_width = 6;
        public static final int RoundedImageView_riv_border_color = 7;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        public static final int[] StateButton = {
            0x7f010125, 0x7f010126, 0x7f010127, 0x7f010128,
            0x7f010129, 0x7f01012a, 0x7f01012b, 0x7f01012c,
            0x7f01012d, 0x7f01012e, 0x7f01012f, 0x7f010130,
            0x7f010131, 0x7f010132, 0x7f010133, 0x7f010134,
            0x7f010135
        };
        public static final int StateButton_normalTextColor = 0;
        public static final int StateButton_pressedTextColor = 1;
        public static final int StateButton_unableTextColor = 2;
        public static final int StateButton_strokeDashWidth = 3;
        public static final int StateButton_strokeDashGap = 4;
        public static final int StateButton_normalStrokeWidth = 5;
        public static final int StateButton_pressedStrokeWidth = 6;
        public static final int StateButton_unableStrokeWidth = 7;
        public static final int StateButton_normalStrokeColor = 8;
        public static final int StateButton_pressedStrokeColor = 9;
        public static final int StateButton_unableStrokeColor = 10;
        public static final int StateButton_normalBackgroundColor = 11;
        public static final int StateButton_pressedBackgroundColor = 12;
        public static final int StateButton_unableBackgroundColor = 13;
        public static final int StateButton_backgroundRadius = 14;
        public static final int StateButton_backgroundRound = 15;
        public static final int StateButton_animationDuration = 16;
        public static final int[] StateImageView = {
            0x7f010136, 0x7f010137, 0x7f010138, 0x7f010139
        };
        public static final int StateImageView_normalBackground = 0;
        public static final int StateImageView_pressedBackground = 1;
        public static final int StateImageView_unableBackground = 2;
        public static final int StateImageView_AnimationDuration = 3;
        public static final int[] TitlePageIndicator = {
            0x01010095, 0x01010098, 0x010100d4, 0x7f010028,
            0x7f010145, 0x7f010146, 0x7f010147, 0x7f010148,
            0x7f010149, 0x7f01014a, 0x7f01014b, 0x7f01014c,
            0x7f01014d, 0x7f01014e, 0x7f01014f
        };
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        public static final int[] ToggleButton = {
            0x7f010150, 0x7f010151, 0x7f010152, 0x7f010153,
            0x7f010154, 0x7f010155, 0x7f010156, 0x7f010157
        };
        public static final int ToggleButton_borderWidth = 0;
        public static final int ToggleButton_offBorderColor = 1;
        public static final int ToggleButton_offColor = 2;
        public static final int ToggleButton_onColor = 3;
        public static final int ToggleButton_spotColor = 4;
        public static final int ToggleButton_animate = 5;
        public static final int ToggleButton_isDefaultOn = 6;
        public static final int ToggleButton_showLoading = 7;
        public static final int[] UnderlinePageIndicator = {
            0x010100d4, 0x7f010028, 0x7f010169, 0x7f01016a,
            0x7f01016b
        };
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_selectedColor = 1;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;
        public static final int[] ViewPagerIndicator = {
            0x7f010171, 0x7f010172, 0x7f010173, 0x7f010174,
            0x7f010175, 0x7f010176
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static final int[] VpnSwitchView = {
            0x7f010177, 0x7f010178, 0x7f010179, 0x7f01017a,
            0x7f01017b, 0x7f01017c, 0x7f01017d
        };
        public static final int VpnSwitchView_rb_color = 0;
        public static final int VpnSwitchView_rb_strokeWidth = 1;
        public static final int VpnSwitchView_rb_radius = 2;
        public static final int VpnSwitchView_rb_duration = 3;
        public static final int VpnSwitchView_rb_rippleAmount = 4;
        public static final int VpnSwitchView_rb_scale = 5;
        public static final int VpnSwitchView_rb_type = 6;
        public static final int[] topView = {
            0x7f01017e, 0x7f01017f, 0x7f010180, 0x7f010181,
            0x7f010182, 0x7f010183, 0x7f010184, 0x7f010185
        };
        public static final int topView_showLeftBtn = 0;
        public static final int topView_showCenterTitle = 1;
        public static final int topView_showRightBtn = 2;
        public static final int topView_centerText = 3;
        public static final int topView_leftBtnBackgound = 4;
        public static final int topView_rightBtnBackgound = 5;
        public static final int topView_rightBtnText = 6;
        public static final int topView_textGravity = 7;
        public static final int[] verificationCodeInput = {
            0x7f010186, 0x7f010187, 0x7f010188, 0x7f010189,
            0x7f01018a, 0x7f01018b, 0x7f01018c
        };
        public static final int verificationCodeInput_box = 0;
        public static final int verificationCodeInput_child_h_padding = 1;
        public static final int verificationCodeInput_child_v_padding = 2;
        public static final int verificationCodeInput_padding = 3;
        public static final int verificationCodeInput_box_bg_focus = 4;
        public static final int verificationCodeInput_box_bg_normal = 5;
        public static final int verificationCodeInput_inputType = 6;
    }
}
