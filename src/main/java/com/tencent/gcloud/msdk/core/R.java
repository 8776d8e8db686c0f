package com.tencent.gcloud.msdk.core;

public final class R {

  private R() {
  }

  public static final class anim {

    public static int msdkpopup_dialog_enter_anim = 2130772019;


    public static int msdkpopup_dialog_exit_anim = 2130772020;


    private anim() {
    }
  }

  public static final class array {

    public static int msdk_permission_list = 2130903041;


    private array() {
    }
  }

  public static final class color {

    public static int bg_gray = 2131099688;


    public static int button_bg_blue_color = 2131099705;


    public static int button_bg_pressed_color = 2131099706;


    public static int msdk_button_bg_color_13c9c5 = 2131100408;


    public static int msdk_button_bg_color_397afe = 2131100409;


    public static int msdk_button_bg_disabled_color_bcbcbc = 2131100410;


    public static int msdk_button_color = 2131100411;


    public static int msdk_clickable_text_color_2d98d3 = 2131100412;


    public static int msdk_container_bg_color_13c9c6 = 2131100413;


    public static int msdk_container_bg_color_397aff = 2131100414;


    public static int msdk_inner_bg_color_000000 = 2131100415;


    public static int msdk_inner_bg_color_2c2c2c = 2131100416;


    public static int msdk_inner_bg_color_ffffff = 2131100417;


    public static int msdk_inner_bg_color_ffffffff = 2131100418;


    public static int msdk_notice_text_color_e93a29 = 2131100419;


    public static int msdk_policy_confirm_button_color_end = 2131100420;


    public static int msdk_policy_confirm_button_color_start = 2131100421;


    public static int msdk_policy_confirm_button_pressed_color_end = 2131100422;


    public static int msdk_policy_confirm_button_pressed_color_start = 2131100423;


    public static int msdk_policy_confirm_button_text_color = 2131100424;


    public static int msdk_policy_content_text_color = 2131100425;


    public static int msdk_policy_layout_inner_bg_color = 2131100426;


    public static int msdk_policy_layout_inner_bg_outline_color = 2131100427;


    public static int msdk_policy_other_button_color = 2131100428;


    public static int msdk_policy_other_button_pressed_color = 2131100429;


    public static int msdk_policy_other_button_text_color = 2131100430;


    public static int msdk_policy_title_text_color = 2131100431;


    public static int msdk_transparent_color = 2131100432;


    private color() {
    }
  }

  public static final class dimen {

    public static int msdk_bind_checked_height = 2131165797;


    public static int msdk_bind_checked_width = 2131165798;


    public static int msdk_bind_edittext_with = 2131165799;


    public static int msdk_bind_home_page_height = 2131165800;


    public static int msdk_bind_home_page_outer_height = 2131165801;


    public static int msdk_bind_home_page_outer_width = 2131165802;


    public static int msdk_bind_home_page_width = 2131165803;


    public static int msdk_bind_icon_height = 2131165804;


    public static int msdk_bind_icon_width = 2131165805;


    public static int msdk_bind_next_button_height = 2131165806;


    public static int msdk_bind_next_button_with = 2131165807;


    public static int msdk_bind_space_positive_10 = 2131165808;


    public static int msdk_bind_space_positive_13_5 = 2131165809;


    public static int msdk_bind_space_positive_15 = 2131165810;


    public static int msdk_bind_space_positive_2 = 2131165811;


    public static int msdk_bind_space_positive_210 = 2131165812;


    public static int msdk_bind_space_positive_22 = 2131165813;


    public static int msdk_bind_space_positive_27 = 2131165814;


    public static int msdk_bind_space_positive_31_5 = 2131165815;


    public static int msdk_bind_space_positive_35 = 2131165816;


    public static int msdk_bind_space_positive_40 = 2131165817;


    public static int msdk_bind_space_positive_43 = 2131165818;


    public static int msdk_bind_space_positive_43_75 = 2131165819;


    public static int msdk_bind_space_positive_5 = 2131165820;


    public static int msdk_bind_space_positive_58 = 2131165821;


    public static int msdk_bind_space_positive_72 = 2131165822;


    public static int msdk_bind_space_positive_73 = 2131165823;


    public static int msdk_bind_space_positive_7_5 = 2131165824;


    public static int msdk_bind_space_positive_8_5 = 2131165825;


    public static int msdk_bind_space_positive_90 = 2131165826;


    public static int msdk_bind_ui_text_size_10 = 2131165827;


    public static int msdk_bind_ui_text_size_12_5 = 2131165828;


    public static int msdk_bind_ui_text_size_13 = 2131165829;


    public static int msdk_bind_ui_text_size_15 = 2131165830;


    public static int msdk_bind_ui_text_size_17_5 = 2131165831;


    public static int msdk_bind_ui_text_size_22_5 = 2131165832;


    public static int msdk_bind_ui_text_size_30 = 2131165833;


    public static int msdk_bind_verify_code_view_height = 2131165834;


    public static int msdk_bind_verify_code_view_width = 2131165835;


    public static int msdk_permission_layout_button_margin = 2131165836;


    public static int msdk_permission_layout_second_button_group_height = 2131165837;


    public static int msdk_permission_layout_second_content_height = 2131165838;


    public static int msdk_permission_layout_second_title_text_size = 2131165839;


    public static int msdk_permission_layout_title_text_size = 2131165840;


    public static int msdk_permisson_layout_button_group_height = 2131165841;


    public static int msdk_policy_button_corner_radius = 2131165842;


    public static int msdk_policy_button_text_size = 2131165843;


    public static int msdk_policy_content_height = 2131165844;


    public static int msdk_policy_content_text_size = 2131165845;


    public static int msdk_policy_content_width = 2131165846;


    public static int msdk_policy_dialog_button_height = 2131165847;


    public static int msdk_policy_dialog_button_land_height = 2131165848;


    public static int msdk_policy_dialog_button_land_margin = 2131165849;


    public static int msdk_policy_dialog_button_land_width = 2131165850;


    public static int msdk_policy_dialog_button_margin = 2131165851;


    public static int msdk_policy_dialog_button_width = 2131165852;


    public static int msdk_policy_dialog_content_height = 2131165853;


    public static int msdk_policy_dialog_content_land_height = 2131165854;


    public static int msdk_policy_dialog_content_land_margin = 2131165855;


    public static int msdk_policy_dialog_content_land_padding = 2131165856;


    public static int msdk_policy_dialog_content_margin = 2131165857;


    public static int msdk_policy_dialog_content_padding = 2131165858;


    public static int msdk_policy_dialog_title_land_margin = 2131165859;


    public static int msdk_policy_dialog_title_land_textsize = 2131165860;


    public static int msdk_policy_dialog_title_margin = 2131165861;


    public static int msdk_policy_dialog_title_textsize = 2131165862;


    public static int msdk_policy_dialog_window_grey_bg_height = 2131165863;


    public static int msdk_policy_dialog_window_grey_bg_width = 2131165864;


    public static int msdk_policy_dialog_window_height = 2131165865;


    public static int msdk_policy_dialog_window_width = 2131165866;


    public static int msdk_policy_large_button_height = 2131165867;


    public static int msdk_policy_large_button_width = 2131165868;


    public static int msdk_policy_layout_button_group_height = 2131165869;


    public static int msdk_policy_layout_title_text_size = 2131165870;


    public static int msdk_policy_popup_window_grey_bg_height = 2131165871;


    public static int msdk_policy_popup_window_grey_bg_width = 2131165872;


    public static int msdk_policy_popup_window_height = 2131165873;


    public static int msdk_policy_popup_window_height_second = 2131165874;


    public static int msdk_policy_popup_window_width = 2131165875;


    public static int msdk_policy_popup_window_width_second = 2131165876;


    public static int msdk_policy_positive_space_width_12dp = 2131165877;


    public static int msdk_policy_positive_space_width_16dp = 2131165878;


    public static int msdk_policy_positive_space_width_24dp = 2131165879;


    public static int msdk_policy_positive_space_width_30dp = 2131165880;


    public static int msdk_policy_small_button_height = 2131165881;


    public static int msdk_policy_small_button_margin = 2131165882;


    public static int msdk_policy_small_button_width = 2131165883;


    public static int msdk_popup_dialog_common_bt_margin = 2131165884;


    public static int msdk_popup_dialog_common_bt_size = 2131165885;


    public static int msdk_popup_richtext_dialog_button_height = 2131165886;


    public static int msdk_popup_richtext_dialog_button_width = 2131165887;


    public static int msdk_popup_richtext_dialog_layout_height = 2131165888;


    public static int msdk_popup_richtext_dialog_layout_width = 2131165889;


    public static int msdk_popup_richtext_dialog_richtext_height = 2131165890;


    public static int msdk_popup_richtext_dialog_richtext_padding = 2131165891;


    public static int msdk_popup_webview_dialog_refresh_bt_size = 2131165892;


    private dimen() {
    }
  }

  public static final class drawable {

    public static int msdk_bind_checkbox_selector = 2131230974;


    public static int msdk_bind_ui_button_disabled_bg = 2131230975;


    public static int msdk_bind_ui_button_enabled_bg = 2131230976;


    public static int msdk_bind_ui_button_selector = 2131230977;


    public static int msdk_bind_ui_circle_checked = 2131230978;


    public static int msdk_bind_ui_gradient_bg = 2131230979;


    public static int msdk_bind_ui_inner_window_bg = 2131230980;


    public static int msdk_bind_ui_text_line = 2131230981;


    public static int msdk_img_icon_bind_back = 2131230987;


    public static int msdk_img_icon_bind_cancel = 2131230988;


    public static int msdk_img_icon_check_white = 2131230989;


    public static int msdk_img_icon_checkbox_checked = 2131230990;


    public static int msdk_img_icon_checkbox_unchecked = 2131230991;


    public static int msdk_policy_bg = 2131230993;


    public static int msdk_policy_confirm_button_bg = 2131230994;


    public static int msdk_policy_confirm_button_bg_pressed = 2131230995;


    public static int msdk_policy_confirm_button_selector = 2131230996;


    public static int msdk_policy_dialog_bg = 2131230997;


    public static int msdk_policy_dialog_grey_bg = 2131230998;


    public static int msdk_policy_grey_bg = 2131230999;


    public static int msdk_policy_layout_button_group_bg = 2131231000;


    public static int msdk_policy_layout_inner_window_bg = 2131231001;


    public static int msdk_policy_other_button_bg = 2131231002;


    public static int msdk_policy_other_button_bg_pressed = 2131231003;


    public static int msdk_policy_other_button_selector = 2131231004;


    public static int msdk_popup_back = 2131231005;


    public static int msdk_popup_close = 2131231006;


    public static int msdk_popup_refresh = 2131231007;


    public static int msdknotify = 2131231027;


    public static int msdkpopup_dialog_button_bg = 2131231029;


    public static int msdkpopup_dialog_other_button_bg = 2131231030;


    public static int msdkpopup_dialog_window_write_bg = 2131231031;


    private drawable() {
    }
  }

  public static final class id {

    public static int edit_text_view = 2131296498;


    public static int layout_msdk_bind_ui_enter_email = 2131296650;


    public static int layout_msdk_bind_ui_enter_verify_code = 2131296651;


    public static int msdk_bind_email_check_group = 2131296725;


    public static int msdk_bind_email_input_edittext = 2131296726;


    public static int msdk_bind_email_notice_textview = 2131296727;


    public static int msdk_bind_email_title = 2131296728;


    public static int msdk_bind_enter_verify_code_home_layout = 2131296729;


    public static int msdk_bind_enter_verifycode_title = 2131296730;


    public static int msdk_bind_not_get_code = 2131296731;


    public static int msdk_bind_not_get_code_textview = 2131296732;


    public static int msdk_bind_receive_email = 2131296733;


    public static int msdk_bind_receive_email_check_group = 2131296734;


    public static int msdk_bind_resend = 2131296735;


    public static int msdk_bind_resent_countdown = 2131296736;


    public static int msdk_bind_ui_back = 2131296737;


    public static int msdk_bind_ui_bg_container = 2131296738;


    public static int msdk_bind_ui_close = 2131296739;


    public static int msdk_bind_ui_email_confirm_button = 2131296740;


    public static int msdk_bind_ui_email_next_button = 2131296741;


    public static int msdk_bind_ui_main_container = 2131296742;


    public static int msdk_bind_ui_receive_email_notice_checkbox = 2131296743;


    public static int msdk_bind_ui_send_email_notice_checkbox = 2131296744;


    public static int msdk_bind_ui_success_textview = 2131296745;


    public static int msdk_bind_ui_terms_and_policy_text = 2131296746;


    public static int msdk_bind_verification_sent_notification = 2131296747;


    public static int msdk_bind_verify_code_layout = 2131296748;


    public static int msdk_bind_verify_code_notice = 2131296749;


    public static int msdk_bindui_success_layout = 2131296750;


    public static int msdk_perimission_layout = 2131296751;


    public static int msdk_perimission_layout_second = 2131296752;


    public static int msdk_permission_btn_layout = 2131296753;


    public static int msdk_permission_confirm_btn = 2131296754;


    public static int msdk_permission_content_tv = 2131296755;


    public static int msdk_permission_second_btn_layout = 2131296756;


    public static int msdk_permission_second_confirm_btn = 2131296757;


    public static int msdk_permission_second_content_tv = 2131296758;


    public static int msdk_permission_second_quit_btn = 2131296759;


    public static int msdk_permission_second_setting_btn = 2131296760;


    public static int msdk_permission_second_title_tv = 2131296761;


    public static int msdk_permission_title_tv = 2131296762;


    public static int msdk_policy_btn_layout = 2131296763;


    public static int msdk_policy_confirm_btn = 2131296764;


    public static int msdk_policy_content_tv = 2131296765;


    public static int msdk_policy_layout = 2131296766;


    public static int msdk_policy_reject_btn = 2131296767;


    public static int msdk_policy_title_tv = 2131296768;


    public static int msdkpopup_policy_dialog_cancel = 2131296769;


    public static int msdkpopup_policy_dialog_confirm = 2131296770;


    public static int msdkpopup_policy_dialog_content = 2131296771;


    public static int msdkpopup_policy_dialog_html_view = 2131296772;


    public static int msdkpopup_richtext_dialog_cancel = 2131296773;


    public static int msdkpopup_richtext_dialog_close = 2131296774;


    public static int msdkpopup_richtext_dialog_confirm = 2131296775;


    public static int msdkpopup_richtext_dialog_content = 2131296776;


    public static int msdkpopup_richtext_dialog_html_view = 2131296777;


    public static int msdkpopup_webview_dialog_back = 2131296778;


    public static int msdkpopup_webview_dialog_close = 2131296779;


    public static int msdkpopup_webview_dialog_container = 2131296780;


    public static int msdkpopup_webview_dialog_refresh = 2131296781;


    public static int tv_0 = 2131297088;


    public static int tv_1 = 2131297089;


    public static int tv_2 = 2131297090;


    public static int tv_3 = 2131297091;


    public static int tv_4 = 2131297092;


    public static int tv_5 = 2131297093;


    private id() {
    }
  }

  public static final class layout {

    public static int activity_msdk_policy = 2131492896;


    public static int activity_msdk_policy_v2 = 2131492897;


    public static int layout_msdk_bind_ui_enter_email = 2131492927;


    public static int layout_msdk_bind_ui_enter_verifycode = 2131492928;


    public static int layout_msdk_verify_code = 2131492929;


    public static int msdk_bind_ui_container = 2131492963;


    public static int msdk_permission_layout = 2131492965;


    public static int msdk_permission_layout_second = 2131492966;


    public static int msdk_policy_layout = 2131492970;


    public static int msdkpopup_dialog_fragment_layout = 2131492978;


    public static int msdkpopup_dialog_policy_layout = 2131492979;


    public static int msdkpopup_dialog_richtext_layout = 2131492980;


    public static int msdkpopup_dialog_webview_layout = 2131492981;


    private layout() {
    }
  }

  public static final class string {

    public static int msdk_bind_account_exists = 2131886354;


    public static int msdk_bind_and = 2131886355;


    public static int msdk_bind_button_confirm = 2131886356;


    public static int msdk_bind_button_next = 2131886357;


    public static int msdk_bind_email_hint = 2131886358;


    public static int msdk_bind_enter_valid_verification_code = 2131886359;


    public static int msdk_bind_enter_verification_code = 2131886360;


    public static int msdk_bind_enter_your_email = 2131886361;


    public static int msdk_bind_not_get_verification_code = 2131886362;


    public static int msdk_bind_please_enter_valid_email = 2131886363;


    public static int msdk_bind_privacy_policy = 2131886364;


    public static int msdk_bind_receive_email_notice = 2131886365;


    public static int msdk_bind_resend = 2131886366;


    public static int msdk_bind_terms_of_service = 2131886367;


    public static int msdk_bind_verification_sent_notification = 2131886368;


    public static int msdk_bind_you_are_all_set = 2131886369;


    public static int msdk_permission_layout_confirm_button_text = 2131886375;


    public static int msdk_permission_layout_second_confirm_button_text = 2131886376;


    public static int msdk_permission_layout_second_quit_button_text = 2131886377;


    public static int msdk_permission_layout_second_request_permission_msg = 2131886378;


    public static int msdk_permission_layout_second_setting_button_text = 2131886379;


    public static int msdk_permission_layout_second_title = 2131886380;


    public static int msdk_permission_layout_title = 2131886381;


    public static int msdk_policy_layout_confirm_button_text = 2131886382;


    public static int msdk_policy_layout_reject_button_text = 2131886383;


    public static int msdk_policy_layout_title = 2131886384;


    public static int msdkpopup_dialog_common_agree = 2131886398;


    public static int msdkpopup_dialog_common_cancel = 2131886399;


    public static int msdkpopup_dialog_common_confirm = 2131886400;


    public static int msdkpopup_dialog_common_reject = 2131886401;


    private string() {
    }
  }

  public static final class style {

    public static int DialogTransparentFullScreen = 2131951923;


    public static int MSDK = 2131951928;


    public static int MSDK_Bind_Button_Normal = 2131951929;


    public static int MSDK_Bind_Button_Normal_Clickable = 2131951930;


    public static int MSDK_Bind_Checkbox = 2131951931;


    public static int MSDK_Bind_Window_Inner = 2131951932;


    public static int MSDK_Bind_Window_Outer_Background = 2131951933;


    public static int MSDK_Policy_Confirm_Button_Large = 2131951934;


    public static int MSDK_Policy_Confirm_Button_Large_Size = 2131951935;


    public static int MSDK_Policy_Confirm_Button_Small = 2131951936;


    public static int MSDK_Policy_Confirm_Button_Small_Size = 2131951937;


    public static int MSDK_Policy_Content_Window = 2131951938;


    public static int MSDK_Policy_Other_Button_Large = 2131951939;


    public static int MSDK_Policy_Other_Button_Small = 2131951940;


    public static int MSDK_Policy_Popup = 2131951941;


    public static int MSDK_Policy_Popup_Permission_Second = 2131951942;


    public static int MSDK_Policy_Title = 2131951943;


    public static int MSDK_Policy_Window_Inner = 2131951944;


    public static int MSDK_VerificationCode_TextView = 2131951945;


    public static int MSDKPolicyTheme = 2131951946;


    public static int MSDKPopupDefaultDialog = 2131951947;


    public static int MSDKPopupDialogWindowAnim = 2131951948;


    public static int msdk_dialog_button_default = 2131952823;


    public static int msdk_dialog_button_land = 2131952824;


    public static int msdk_dialog_button_land_other = 2131952825;


    public static int msdk_dialog_button_other = 2131952826;


    private style() {
    }
  }
}
