package com.huawei.android.hms.push;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int ag_sdk_cbg_root = 2131820572;
        public static final int hms_abort = 2131820666;
        public static final int hms_abort_message = 2131820667;
        public static final int hms_bindfaildlg_message = 2131820668;
        public static final int hms_bindfaildlg_title = 2131820669;
        public static final int hms_cancel = 2131820670;
        public static final int hms_cancel_after_cancel = 2131820671;
        public static final int hms_cancel_install_message = 2131820672;
        public static final int hms_check_failure = 2131820673;
        public static final int hms_checking = 2131820674;
        public static final int hms_confirm = 2131820675;
        public static final int hms_download_failure = 2131820676;
        public static final int hms_download_no_space = 2131820677;
        public static final int hms_download_retry = 2131820678;
        public static final int hms_downloading_loading = 2131820679;
        public static final int hms_install = 2131820680;
        public static final int hms_install_after_cancel = 2131820681;
        public static final int hms_install_message = 2131820682;
        public static final int hms_is_spoof = 2131820683;
        public static final int hms_push_channel = 2131820684;
        public static final int hms_push_google = 2131820685;
        public static final int hms_push_vmall = 2131820686;
        public static final int hms_retry = 2131820687;
        public static final int hms_spoof_hints = 2131820688;
        public static final int hms_update = 2131820689;
        public static final int hms_update_continue = 2131820690;
        public static final int hms_update_message = 2131820691;
        public static final int hms_update_message_new = 2131820692;
        public static final int hms_update_nettype = 2131820693;
        public static final int hms_update_title = 2131820694;
        public static final int push_cat_body = 2131820768;
        public static final int push_cat_head = 2131820769;
        public static final int upsdk_app_download_info_new = 2131820805;
        public static final int upsdk_app_download_installing = 2131820806;
        public static final int upsdk_app_size = 2131820807;
        public static final int upsdk_app_version = 2131820808;
        public static final int upsdk_appstore_install = 2131820809;
        public static final int upsdk_cancel = 2131820810;
        public static final int upsdk_checking_update_prompt = 2131820811;
        public static final int upsdk_choice_update = 2131820812;
        public static final int upsdk_detail = 2131820813;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131820814;
        public static final int upsdk_mobile_dld_warn = 2131820815;
        public static final int upsdk_no_available_network_prompt_toast = 2131820816;
        public static final int upsdk_ota_app_name = 2131820817;
        public static final int upsdk_ota_cancel = 2131820818;
        public static final int upsdk_ota_force_cancel_new = 2131820819;
        public static final int upsdk_ota_notify_updatebtn = 2131820820;
        public static final int upsdk_ota_title = 2131820821;
        public static final int upsdk_storage_utils = 2131820822;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131820823;
        public static final int upsdk_third_app_dl_install_failed = 2131820824;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131820825;
        public static final int upsdk_update_check_no_new_version = 2131820826;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2131886303;

        private style() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131492892;
        public static final int hms_download_progress = 2131492916;
        public static final int hwpush_trans_activity = 2131492917;
        public static final int upsdk_app_dl_progress_dialog = 2131493004;
        public static final int upsdk_ota_update_view = 2131493005;

        private layout() {
        }
    }

    public static final class id {
        public static final int action = 2131296310;
        public static final int allsize_textview = 2131296342;
        public static final int appsize_textview = 2131296346;
        public static final int cancel_bg = 2131296391;
        public static final int cancel_imageview = 2131296393;
        public static final int content_layout = 2131296428;
        public static final int content_textview = 2131296429;
        public static final int divider = 2131296457;
        public static final int download_info_progress = 2131296458;
        public static final int enable_service_text = 2131296475;
        public static final int hms_message_text = 2131296516;
        public static final int hms_progress_bar = 2131296517;
        public static final int hms_progress_text = 2131296518;
        public static final int name_layout = 2131296606;
        public static final int name_textview = 2131296607;
        public static final int scroll_layout = 2131296696;
        public static final int size_layout = 2131296718;
        public static final int third_app_dl_progress_text = 2131296780;
        public static final int third_app_dl_progressbar = 2131296781;
        public static final int third_app_warn_text = 2131296782;
        public static final int version_layout = 2131296820;
        public static final int version_textview = 2131296821;

        private id() {
        }
    }

    public static final class drawable {
        public static final int upsdk_cancel_bg = 2131231478;
        public static final int upsdk_cancel_normal = 2131231479;
        public static final int upsdk_cancel_pressed_bg = 2131231480;
        public static final int upsdk_third_download_bg = 2131231481;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int upsdk_margin_l = 2131165540;
        public static final int upsdk_margin_m = 2131165541;
        public static final int upsdk_margin_xs = 2131165542;
        public static final int upsdk_master_body_2 = 2131165543;
        public static final int upsdk_master_subtitle = 2131165544;

        private dimen() {
        }
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131099752;
        public static final int emui_color_gray_10 = 2131099753;
        public static final int emui_color_gray_7 = 2131099754;
        public static final int upsdk_color_gray_1 = 2131099890;
        public static final int upsdk_color_gray_10 = 2131099891;
        public static final int upsdk_color_gray_7 = 2131099892;

        private color() {
        }
    }
}
