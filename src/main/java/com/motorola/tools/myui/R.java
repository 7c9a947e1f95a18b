package com.motorola.tools.myui;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int cta_dialog_advance_enter = 2130771994;
        public static final int cta_dialog_advance_exit = 2130771995;
        public static final int cta_dialog_enter = 2130771996;
        public static final int cta_dialog_exit = 2130771997;

        private anim() {
        }
    }

    public static final class attr {
        public static final int colorOnSurfaceHighlightUnder = 2130968863;
        public static final int listItemLayout = 2130969348;
        public static final int listLayout = 2130969349;
        public static final int lottie_dynamicColor = 2130969369;
        public static final int multiChoiceItemLayout = 2130969514;
        public static final int progressLayout = 2130969642;
        public static final int singleChoiceItemLayout = 2130969725;
        public static final int myui_color_primary = 2130969541;
        public static final int myui_color_on_primary = 2130969531;
        public static final int myui_color_primary_inverse = 2130969543;
        public static final int myui_color_primary_container = 2130969542;
        public static final int myui_color_on_primary_container = 2130969532;
        public static final int myui_color_secondary = 2130969544;
        public static final int myui_color_secondary_container = 2130969545;
        public static final int myui_color_on_secondary = 2130969533;
        public static final int myui_color_on_secondary_container = 2130969534;
        public static final int myui_color_tertiary = 2130969550;
        public static final int myui_color_tertiary_container = 2130969551;
        public static final int myui_color_on_tertiary = 2130969538;
        public static final int myui_color_on_tertiary_container = 2130969539;
        public static final int myui_color_error = 2130969526;
        public static final int myui_color_error_container = 2130969527;
        public static final int myui_color_on_error = 2130969529;
        public static final int myui_color_on_error_container = 2130969530;
        public static final int myui_color_background = 2130969525;
        public static final int myui_color_on_background = 2130969528;
        public static final int myui_color_surface = 2130969546;
        public static final int myui_color_on_surface = 2130969535;
        public static final int myui_color_surface_variant = 2130969549;
        public static final int myui_color_on_surface_variant = 2130969537;
        public static final int myui_color_surface_bright = 2130969547;
        public static final int myui_color_surface_inverse = 2130969548;
        public static final int myui_color_on_surface_inverse = 2130969536;
        public static final int myui_color_outline = 2130969540;
        public static final int myuiAlertDialogStyle = 2130969515;
        public static final int myuiAlertDialogTheme = 2130969516;
        public static final int myuiAlertDialogTitleStyle = 2130969517;
        public static final int myuiAutoSizeMaxHeight = 2130969518;
        public static final int myuiAutoSizeMaxTextSize = 2130969519;
        public static final int myuiAutoSizeMinTextSize = 2130969520;
        public static final int myuiAutoSizeStepGranularity = 2130969521;
        public static final int myuiButtonBarButtonStyle = 2130969522;
        public static final int myuiButtonBarNegativeButtonStyle = 2130969523;
        public static final int myuiButtonBarPositiveButtonStyle = 2130969524;

        private attr() {
        }
    }

    public static final class color {
        public static final int cta_dialog_background_color = 2131099731;
        public static final int cta_dialog_message_link_color = 2131099732;
        public static final int cta_dialog_message_text_color1 = 2131099733;
        public static final int cta_dialog_message_text_color2 = 2131099734;
        public static final int cta_dialog_scroll_bar_color = 2131099735;
        public static final int cta_dialog_title_color = 2131099736;
        public static final int moto_ref_palette_vellum0 = 2131100422;
        public static final int moto_ref_palette_vellum10 = 2131100423;
        public static final int moto_ref_palette_vellum100 = 2131100424;
        public static final int moto_ref_palette_vellum12 = 2131100425;
        public static final int moto_ref_palette_vellum15 = 2131100426;
        public static final int moto_ref_palette_vellum17 = 2131100427;
        public static final int moto_ref_palette_vellum20 = 2131100428;
        public static final int moto_ref_palette_vellum22 = 2131100429;
        public static final int moto_ref_palette_vellum24 = 2131100430;
        public static final int moto_ref_palette_vellum25 = 2131100431;
        public static final int moto_ref_palette_vellum30 = 2131100432;
        public static final int moto_ref_palette_vellum35 = 2131100433;
        public static final int moto_ref_palette_vellum4 = 2131100434;
        public static final int moto_ref_palette_vellum40 = 2131100435;
        public static final int moto_ref_palette_vellum5 = 2131100436;
        public static final int moto_ref_palette_vellum50 = 2131100437;
        public static final int moto_ref_palette_vellum6 = 2131100438;
        public static final int moto_ref_palette_vellum60 = 2131100439;
        public static final int moto_ref_palette_vellum70 = 2131100440;
        public static final int moto_ref_palette_vellum80 = 2131100441;
        public static final int moto_ref_palette_vellum87 = 2131100442;
        public static final int moto_ref_palette_vellum90 = 2131100443;
        public static final int moto_ref_palette_vellum92 = 2131100444;
        public static final int moto_ref_palette_vellum94 = 2131100445;
        public static final int moto_ref_palette_vellum95 = 2131100446;
        public static final int moto_ref_palette_vellum96 = 2131100447;
        public static final int moto_ref_palette_vellum97 = 2131100448;
        public static final int moto_ref_palette_vellum98 = 2131100449;
        public static final int moto_ref_palette_vellum99 = 2131100450;
        public static final int moto_system_background_dark = 2131100458;
        public static final int moto_system_background_light = 2131100459;
        public static final int moto_system_neutral0 = 2131100460;
        public static final int moto_system_neutral10 = 2131100461;
        public static final int moto_system_neutral100 = 2131100462;
        public static final int moto_system_neutral12 = 2131100463;
        public static final int moto_system_neutral15 = 2131100464;
        public static final int moto_system_neutral17 = 2131100465;
        public static final int moto_system_neutral20 = 2131100466;
        public static final int moto_system_neutral22 = 2131100467;
        public static final int moto_system_neutral24 = 2131100468;
        public static final int moto_system_neutral25 = 2131100469;
        public static final int moto_system_neutral30 = 2131100470;
        public static final int moto_system_neutral35 = 2131100471;
        public static final int moto_system_neutral4 = 2131100472;
        public static final int moto_system_neutral40 = 2131100473;
        public static final int moto_system_neutral5 = 2131100474;
        public static final int moto_system_neutral50 = 2131100475;
        public static final int moto_system_neutral6 = 2131100476;
        public static final int moto_system_neutral60 = 2131100477;
        public static final int moto_system_neutral70 = 2131100478;
        public static final int moto_system_neutral80 = 2131100479;
        public static final int moto_system_neutral87 = 2131100480;
        public static final int moto_system_neutral90 = 2131100481;
        public static final int moto_system_neutral92 = 2131100482;
        public static final int moto_system_neutral94 = 2131100483;
        public static final int moto_system_neutral95 = 2131100484;
        public static final int moto_system_neutral96 = 2131100485;
        public static final int moto_system_neutral97 = 2131100486;
        public static final int moto_system_neutral98 = 2131100487;
        public static final int moto_system_neutral99 = 2131100488;
        public static final int moto_system_neutral_variant0 = 2131100489;
        public static final int moto_system_neutral_variant10 = 2131100490;
        public static final int moto_system_neutral_variant100 = 2131100491;
        public static final int moto_system_neutral_variant12 = 2131100492;
        public static final int moto_system_neutral_variant15 = 2131100493;
        public static final int moto_system_neutral_variant17 = 2131100494;
        public static final int moto_system_neutral_variant20 = 2131100495;
        public static final int moto_system_neutral_variant22 = 2131100496;
        public static final int moto_system_neutral_variant24 = 2131100497;
        public static final int moto_system_neutral_variant25 = 2131100498;
        public static final int moto_system_neutral_variant30 = 2131100499;
        public static final int moto_system_neutral_variant35 = 2131100500;
        public static final int moto_system_neutral_variant4 = 2131100501;
        public static final int moto_system_neutral_variant40 = 2131100502;
        public static final int moto_system_neutral_variant5 = 2131100503;
        public static final int moto_system_neutral_variant50 = 2131100504;
        public static final int moto_system_neutral_variant6 = 2131100505;
        public static final int moto_system_neutral_variant60 = 2131100506;
        public static final int moto_system_neutral_variant70 = 2131100507;
        public static final int moto_system_neutral_variant80 = 2131100508;
        public static final int moto_system_neutral_variant87 = 2131100509;
        public static final int moto_system_neutral_variant90 = 2131100510;
        public static final int moto_system_neutral_variant92 = 2131100511;
        public static final int moto_system_neutral_variant94 = 2131100512;
        public static final int moto_system_neutral_variant95 = 2131100513;
        public static final int moto_system_neutral_variant96 = 2131100514;
        public static final int moto_system_neutral_variant97 = 2131100515;
        public static final int moto_system_neutral_variant98 = 2131100516;
        public static final int moto_system_neutral_variant99 = 2131100517;
        public static final int moto_system_on_background_dark = 2131100518;
        public static final int moto_system_on_background_light = 2131100519;
        public static final int moto_system_on_surface_dark = 2131100520;
        public static final int moto_system_on_surface_inverse_dark = 2131100521;
        public static final int moto_system_on_surface_inverse_light = 2131100522;
        public static final int moto_system_on_surface_light = 2131100523;
        public static final int moto_system_on_surface_variant_dark = 2131100524;
        public static final int moto_system_on_surface_variant_light = 2131100525;
        public static final int moto_system_outline_dark = 2131100526;
        public static final int moto_system_outline_light = 2131100527;
        public static final int moto_system_outline_variant_dark = 2131100528;
        public static final int moto_system_outline_variant_light = 2131100529;
        public static final int moto_system_scrim = 2131100530;
        public static final int moto_system_shadow = 2131100531;
        public static final int moto_system_surface_bright_dark = 2131100532;
        public static final int moto_system_surface_bright_light = 2131100533;
        public static final int moto_system_surface_container_dark = 2131100534;
        public static final int moto_system_surface_container_high_dark = 2131100535;
        public static final int moto_system_surface_container_high_light = 2131100536;
        public static final int moto_system_surface_container_highest_dark = 2131100537;
        public static final int moto_system_surface_container_highest_light = 2131100538;
        public static final int moto_system_surface_container_light = 2131100539;
        public static final int moto_system_surface_container_low_dark = 2131100540;
        public static final int moto_system_surface_container_low_light = 2131100541;
        public static final int moto_system_surface_container_lowest_dark = 2131100542;
        public static final int moto_system_surface_container_lowest_light = 2131100543;
        public static final int moto_system_surface_dark = 2131100544;
        public static final int moto_system_surface_dim_dark = 2131100545;
        public static final int moto_system_surface_dim_light = 2131100546;
        public static final int moto_system_surface_inverse_dark = 2131100547;
        public static final int moto_system_surface_inverse_light = 2131100548;
        public static final int moto_system_surface_light = 2131100549;
        public static final int moto_system_surface_variant_dark = 2131100550;
        public static final int moto_system_surface_variant_light = 2131100551;
        public static final int myui_dialog_message_color = 2131100800;
        public static final int myui_dialog_title_color = 2131100801;
        public static final int myui_filled_button_background_color = 2131100802;
        public static final int myui_filled_button_ripple_color = 2131100803;
        public static final int myui_filled_button_text_color = 2131100804;
        public static final int myui_outlined_button_background_color = 2131100805;
        public static final int myui_outlined_button_background_outline_color = 2131100806;
        public static final int myui_outlined_button_ripple_color = 2131100807;
        public static final int myui_outlined_button_text_color = 2131100808;
        public static final int myui_tonal_button_background_color = 2131100809;
        public static final int myui_tonal_button_ripple_color = 2131100810;
        public static final int myui_tonal_button_text_color = 2131100811;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cta_dialog_app_icon_padding_vertical = 2131165300;
        public static final int cta_dialog_app_icon_size = 2131165301;
        public static final int cta_dialog_basic_title_text_size = 2131165302;
        public static final int cta_dialog_button_margin_bottom = 2131165303;
        public static final int cta_dialog_button_margin_horizon = 2131165304;
        public static final int cta_dialog_button_margin_start = 2131165305;
        public static final int cta_dialog_button_message_auto_text_size_step = 2131165306;
        public static final int cta_dialog_button_message_margin_bottom = 2131165307;
        public static final int cta_dialog_button_message_margin_top = 2131165308;
        public static final int cta_dialog_button_message_min_text_size = 2131165309;
        public static final int cta_dialog_button_message_text_size = 2131165310;
        public static final int cta_dialog_content_margin_horizon = 2131165311;
        public static final int cta_dialog_message_text_size1 = 2131165312;
        public static final int cta_dialog_message_text_size2 = 2131165313;
        public static final int cta_dialog_message_text_size3 = 2131165314;
        public static final int cta_dialog_title_margin_top = 2131165315;
        public static final int cta_dialog_title_text_size = 2131165316;
        public static final int cta_dialog_title_text_size_max = 2131165317;
        public static final int cta_dialog_title_text_size_min = 2131165318;
        public static final int cta_dialog_title_text_size_step = 2131165319;
        public static final int myui_button_line_height = 2131166070;
        public static final int myui_button_max_width = 2131166071;
        public static final int myui_button_min_height = 2131166072;
        public static final int myui_button_padding_bottom = 2131166073;
        public static final int myui_button_padding_left = 2131166074;
        public static final int myui_button_padding_right = 2131166075;
        public static final int myui_button_padding_top = 2131166076;
        public static final int myui_button_radius = 2131166077;
        public static final int myui_button_text_size = 2131166078;
        public static final int myui_dialog_button_interval = 2131166079;
        public static final int myui_dialog_button_padding_left = 2131166080;
        public static final int myui_dialog_button_padding_right = 2131166081;
        public static final int myui_dialog_button_padding_top = 2131166082;
        public static final int myui_dialog_content_padding_bottom = 2131166083;
        public static final int myui_dialog_content_padding_top = 2131166084;
        public static final int myui_dialog_icon_margin_bottom = 2131166085;
        public static final int myui_dialog_icon_size = 2131166086;
        public static final int myui_dialog_message_padding_left = 2131166087;
        public static final int myui_dialog_message_padding_right = 2131166088;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int basic_dialog_background = 2131230913;
        public static final int cta_advance_dialog_background = 2131230930;
        public static final int cta_dialog_scroll_bar = 2131230931;
        public static final int dialog_background = 2131230937;
        public static final int ic_cta_icon = 2131230970;
        public static final int myui_filled_button_background = 2131231114;
        public static final int myui_outlined_button_background = 2131231115;
        public static final int myui_text_button_background = 2131231116;
        public static final int myui_tonal_button_background = 2131231117;
        public static final int section_mark = 2131231142;

        private drawable() {
        }
    }

    public static final class id {
        public static final int alertTitle = 2131296334;
        public static final int app_icon = 2131296355;
        public static final int button_container = 2131296395;
        public static final int button_message = 2131296396;
        public static final int button_message_container = 2131296397;
        public static final int buttonContainer = 2131296392;
        public static final int buttonPanel = 2131296393;
        public static final int contentContainer = 2131296454;
        public static final int contentPanel = 2131296455;
        public static final int contentParent = 2131296456;
        public static final int contentScroller = 2131296457;
        public static final int customContent = 2131296469;
        public static final int guideline = 2131296592;
        public static final int message = 2131296710;
        public static final int message_scroller = 2131296711;
        public static final int parentPanel = 2131296809;
        public static final int permission_desc = 2131296819;
        public static final int permission_summary = 2131296820;
        public static final int permission_supplement = 2131296821;
        public static final int permission_title = 2131296822;
        public static final int privacy_agreement = 2131296831;
        public static final int section_mark = 2131296900;
        public static final int space_title = 2131296930;
        public static final int topContainer = 2131297063;
        public static final int topPanel = 2131297064;

        private id() {
        }
    }

    public static final class layout {
        public static final int cta_advance_dialog = 2131492933;
        public static final int cta_basic_dialog = 2131492934;
        public static final int cta_dialog = 2131492935;
        public static final int cta_dialog_other = 2131492936;
        public static final int myui_alert_dialog_button_layout = 2131493056;
        public static final int myui_alert_dialog_layout = 2131493057;
        public static final int myui_alert_dialog_title_layout = 2131493058;
        public static final int permission_item = 2131493076;
        public static final int permission_summary_text_view = 2131493077;
        public static final int permission_supplement_text_view = 2131493078;
        public static final int privacy_agreement_text_view = 2131493095;

        private layout() {
        }
    }

    public static final class string {
        public static final int agree = 2131886111;
        public static final int basic_message_content = 2131886147;
        public static final int button_message_for_basic_page = 2131886169;
        public static final int button_message_for_basic_page_with_privacy = 2131886170;
        public static final int button_message_for_complete = 2131886171;
        public static final int button_message_for_complete_with_privacy = 2131886172;
        public static final int button_message_for_only_basic = 2131886173;
        public static final int button_message_for_only_basic_with_privacy = 2131886174;
        public static final int button_message_for_only_full = 2131886175;
        public static final int button_message_for_only_full_with_privacy = 2131886176;
        public static final int disagree = 2131886359;
        public static final int exit_app = 2131886376;
        public static final int permission_access_account_details = 2131886678;
        public static final int permission_access_calendar = 2131886679;
        public static final int permission_access_location = 2131886680;
        public static final int permission_access_music_audio_files = 2131886681;
        public static final int permission_access_network = 2131886682;
        public static final int permission_access_photo_video_files = 2131886683;
        public static final int permission_access_physical_activity = 2131886684;
        public static final int permission_advance_head1 = 2131886685;
        public static final int permission_advance_head2 = 2131886686;
        public static final int permission_background_screen_capture_recording = 2131886687;
        public static final int permission_basic_head1 = 2131886688;
        public static final int permission_basic_head2 = 2131886689;
        public static final int permission_collect_read_biometric_id_info = 2131886690;
        public static final int permission_connect_to_nearby_devices = 2131886691;
        public static final int permission_get_phone_number = 2131886692;
        public static final int permission_make_calls = 2131886693;
        public static final int permission_manage_all_files = 2131886694;
        public static final int permission_open_camera = 2131886696;
        public static final int permission_read_app_list = 2131886698;
        public static final int permission_read_call_log = 2131886699;
        public static final int permission_read_contact = 2131886700;
        public static final int permission_read_phone_bt_mac = 2131886702;
        public static final int permission_read_phone_imei = 2131886703;
        public static final int permission_read_phone_imei_bt_mac = 2131886704;
        public static final int permission_read_phone_imei_wlan_bt_mac = 2131886705;
        public static final int permission_read_phone_imei_wlan_mac = 2131886706;
        public static final int permission_read_phone_wlan_bt_mac = 2131886707;
        public static final int permission_read_phone_wlan_mac = 2131886708;
        public static final int permission_read_sms_mms = 2131886709;
        public static final int permission_read_write_clipboard = 2131886710;
        public static final int permission_receive_sms_mms = 2131886713;
        public static final int permission_send_mms = 2131886715;
        public static final int permission_send_sms = 2131886716;
        public static final int permission_start_recording_audio = 2131886717;
        public static final int permission_start_recording_call = 2131886718;
        public static final int permission_summary = 2131886719;
        public static final int permission_turn_on_bluetooth = 2131886721;
        public static final int permission_turn_on_nfc = 2131886722;
        public static final int permission_turn_on_off_wifi = 2131886723;
        public static final int permission_use_sensors = 2131886724;
        public static final int permission_write_delete_call_log = 2131886725;
        public static final int permission_write_delete_contact = 2131886726;
        public static final int permission_write_delete_sms_mms = 2131886728;
        public static final int privacy_agreement = 2131886753;
        public static final int privacy_file_link_title = 2131886754;
        public static final int use_advance_title = 2131886873;
        public static final int use_basic_title = 2131886874;
        public static final int use_full_title = 2131886875;

        private string() {
        }
    }

    public static final class style {
        public static final int AlertDialog_MyUI = 2131951618;
        public static final int Base_34_MotoCta_Dialog_Advance = 2131951631;
        public static final int Base_34_MotoCta_Dialog_Full = 2131951632;
        public static final int Base_34_MotoCta_Light_Dialog_Advance = 2131951633;
        public static final int Base_34_MotoCta_Light_Dialog_Full = 2131951634;
        public static final int Base_CtaAdvanceDialogTitleStyle = 2131951641;
        public static final int Base_CtaDialogMessageTextStyle = 2131951642;
        public static final int Base_CtaDialogNegativeButton = 2131951643;
        public static final int Base_CtaDialogPermissionTitleTextStyle = 2131951644;
        public static final int Base_CtaDialogPositiveButton = 2131951645;
        public static final int Base_CtaDialogTitleTextStyle = 2131951646;
        public static final int Base_MotoCta_Dialog_Advance = 2131951652;
        public static final int Base_MotoCta_Dialog_Full = 2131951653;
        public static final int Base_MotoCta_Light_Dialog_Advance = 2131951654;
        public static final int Base_MotoCta_Light_Dialog_Full = 2131951655;
        public static final int Base_TextAppearance_MyUI_Body = 2131951709;
        public static final int Base_Theme_MyUI_Dark = 2131951779;
        public static final int Base_Theme_MyUI_Dialog = 2131951780;
        public static final int Base_Theme_MyUI_Dialog_Alert = 2131951781;
        public static final int Base_Theme_MyUI_Light = 2131951782;
        public static final int Base_Theme_MyUI_Light_Dialog = 2131951783;
        public static final int Base_Theme_MyUI_Light_Dialog_Alert = 2131951784;
        public static final int Base_V23_MotoCta_Dialog_Advance = 2131951847;
        public static final int Base_V23_MotoCta_Dialog_Full = 2131951848;
        public static final int Base_V23_MotoCta_Light_Dialog_Advance = 2131951849;
        public static final int Base_V23_MotoCta_Light_Dialog_Full = 2131951850;
        public static final int Base_V24_Theme_MyUI_Dialog = 2131951857;
        public static final int Base_V24_Theme_MyUI_Light_Dialog = 2131951858;
        public static final int Base_V27_MotoCta_Dialog_Advance = 2131951865;
        public static final int Base_V27_MotoCta_Dialog_Full = 2131951866;
        public static final int Base_V27_MotoCta_Light_Dialog_Advance = 2131951867;
        public static final int Base_V27_MotoCta_Light_Dialog_Full = 2131951868;
        public static final int Base_V28_CtaAdvanceDialogTitleStyle = 2131951869;
        public static final int Base_V28_CtaDialogMessageTextStyle = 2131951870;
        public static final int Base_V28_CtaDialogNegativeButton = 2131951871;
        public static final int Base_V28_CtaDialogPermissionTitleTextStyle = 2131951872;
        public static final int Base_V28_CtaDialogPositiveButton = 2131951873;
        public static final int Base_V28_CtaDialogTitleTextStyle = 2131951874;
        public static final int Base_V28_TextAppearance_MyUI_Body = 2131951876;
        public static final int Base_V28_Theme_MyUI_Dialog = 2131951879;
        public static final int Base_V28_Theme_MyUI_Light_Dialog = 2131951880;
        public static final int Base_V28_Widget_MyUI_FilledButton = 2131951890;
        public static final int Base_V31_Theme_MyUI_Dark = 2131951900;
        public static final int Base_V31_Theme_MyUI_Dialog = 2131951901;
        public static final int Base_V31_Theme_MyUI_Light = 2131951902;
        public static final int Base_V31_Theme_MyUI_Light_Dialog = 2131951903;
        public static final int Base_V34_Theme_MyUI_Dark = 2131951914;
        public static final int Base_V34_Theme_MyUI_Dialog = 2131951915;
        public static final int Base_V34_Theme_MyUI_Light = 2131951916;
        public static final int Base_V34_Theme_MyUI_Light_Dialog = 2131951917;
        public static final int Base_Widget_MyUI_Button_ButtonBar_AlertDialog = 2131952041;
        public static final int Base_Widget_MyUI_FilledButton = 2131952042;
        public static final int CtaAdvanceDialogTitleStyle = 2131952046;
        public static final int CtaAlertDialogAnimation = 2131952047;
        public static final int CtaDialogAnimation = 2131952048;
        public static final int CtaDialogButtonMessageTextStyle = 2131952049;
        public static final int CtaDialogMessageTextStyle = 2131952050;
        public static final int CtaDialogNegativeButton = 2131952051;
        public static final int CtaDialogPermissionTitleTextStyle = 2131952052;
        public static final int CtaDialogPositiveButton = 2131952053;
        public static final int CtaDialogTitleTextStyle = 2131952054;
        public static final int MotoCta_Dialog_Advance_DayNight = 2131952084;
        public static final int MotoCta_Dialog_Full_DayNight = 2131952085;
        public static final int TextAppearance_MyUI_Body = 2131952489;
        public static final int Theme_MyUI_Dark = 2131952651;
        public static final int Theme_MyUI_DayNight = 2131952652;
        public static final int Theme_MyUI_DayNight_Dialog = 2131952653;
        public static final int Theme_MyUI_DayNight_Dialog_Alert = 2131952654;
        public static final int Theme_MyUI_Dialog = 2131952655;
        public static final int Theme_MyUI_Dialog_Alert = 2131952656;
        public static final int Theme_MyUI_Light = 2131952657;
        public static final int Theme_MyUI_Light_Dialog = 2131952658;
        public static final int Theme_MyUI_Light_Dialog_Alert = 2131952659;
        public static final int Widget_MyUI_AlertDialogTitleStyle = 2131953237;
        public static final int Widget_MyUI_Button_ButtonBar_AlertDialog = 2131953238;
        public static final int Widget_MyUI_FilledButton = 2131953239;
        public static final int Widget_MyUI_OutlinedButton = 2131953240;
        public static final int Widget_MyUI_TextButton = 2131953241;
        public static final int Widget_MyUI_TonalButton = 2131953242;

        private style() {
        }
    }

    public static final class styleable {
        public static final int MotoLottieAnimationView_lottie_dynamicColor = 0;
        public static final int MyUIAlertDialog_android_layout = 0;
        public static final int MyUIAlertDialog_listItemLayout = 1;
        public static final int MyUIAlertDialog_listLayout = 2;
        public static final int MyUIAlertDialog_multiChoiceItemLayout = 3;
        public static final int MyUIAlertDialog_progressLayout = 4;
        public static final int MyUIAlertDialog_singleChoiceItemLayout = 5;
        public static final int MyUIAutoSizeTextView_myuiAutoSizeMaxHeight = 0;
        public static final int MyUIAutoSizeTextView_myuiAutoSizeMaxTextSize = 1;
        public static final int MyUIAutoSizeTextView_myuiAutoSizeMinTextSize = 2;
        public static final int MyUIAutoSizeTextView_myuiAutoSizeStepGranularity = 3;
        public static final int[] MotoLottieAnimationView = {2130969369};
        public static final int[] MyUIAlertDialog = {16842994, 2130969348, 2130969349, 2130969514, 2130969642, 2130969725};
        public static final int[] MyUIAutoSizeTextView = {2130969518, 2130969519, 2130969520, 2130969521};

        private styleable() {
        }
    }
}
