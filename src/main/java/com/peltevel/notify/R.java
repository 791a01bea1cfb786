package com.peltevel.notify;

/**
 * Class containing references to all app resources
 */
public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int ic_launcher_background = 0x7f050036;
        public static int purple_200 = 0x7f05004d;
        public static int purple_500 = 0x7f05004e;
        public static int purple_700 = 0x7f05004f;
        public static int teal_200 = 0x7f05005c;
        public static int teal_700 = 0x7f05005d;
        public static int white = 0x7f050062;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f07005d;
        public static int ic_launcher_foreground = 0x7f07005e;
        public static int ic_night_off = 0x7f07005f;
        public static int ic_night_on = 0x7f070060;
        public static int ic_power_off = 0x7f070061;
        public static int ic_power_on = 0x7f070062;
        public static int ic_tts_off = 0x7f070063;
        public static int ic_tts_on = 0x7f070064;
        public static int ic_volume_up = 0x7f070065;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_notif = 0x7f080048;
        public static int btn_tts = 0x7f080049;
        public static int notif_text = 0x7f080082;
        public static int notif_title = 0x7f080083;

        private id() {
        }
    }

    public static final class layout {
        public static int notification_custom = 0x7f0b0021;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int z01 = 0x7f0d0000;
        public static int z02 = 0x7f0d0001;
        public static int z03 = 0x7f0d0002;
        public static int z04 = 0x7f0d0003;
        public static int z05 = 0x7f0d0004;
        public static int z06 = 0x7f0d0005;
        public static int z07 = 0x7f0d0006;
        public static int z08 = 0x7f0d0007;
        public static int z09 = 0x7f0d0008;
        public static int z10 = 0x7f0d0009;

        private raw() {
        }
    }

    public static final class string {
        public static int action_shift_night_mode = 0x7f0e001b;
        public static int action_toggle_notifications = 0x7f0e001c;
        public static int action_toggle_tts = 0x7f0e001d;
        public static int app_active = 0x7f0e0021;
        public static int app_name = 0x7f0e0022;
        public static int apps_tab = 0x7f0e0023;
        public static int back = 0x7f0e0024;
        public static int btn_check_updates = 0x7f0e0025;
        public static int btn_open_app_settings = 0x7f0e0026;
        public static int btn_open_battery_settings = 0x7f0e0027;
        public static int btn_open_notification_access = 0x7f0e0028;
        public static int default_app_name = 0x7f0e0032;
        public static int disable_when_active = 0x7f0e0035;
        public static int from = 0x7f0e0037;
        public static int info_description = 0x7f0e003a;
        public static int info_feedback = 0x7f0e003b;
        public static int info_phone_settings_autostart = 0x7f0e003c;
        public static int info_phone_settings_background = 0x7f0e003d;
        public static int info_phone_settings_battery_saver = 0x7f0e003e;
        public static int info_phone_settings_description = 0x7f0e003f;
        public static int info_phone_settings_title = 0x7f0e0040;
        public static int info_setup_guide = 0x7f0e0041;
        public static int info_setup_steps = 0x7f0e0042;
        public static int info_tab = 0x7f0e0043;
        public static int info_title = 0x7f0e0044;
        public static int info_version = 0x7f0e0045;
        public static int lang_cs = 0x7f0e0046;
        public static int lang_de = 0x7f0e0047;
        public static int lang_en = 0x7f0e0048;
        public static int lang_es = 0x7f0e0049;
        public static int lang_fr = 0x7f0e004a;
        public static int language = 0x7f0e004b;
        public static int min_battery = 0x7f0e008f;
        public static int night_mode = 0x7f0e0091;
        public static int repeat_schema_label = 0x7f0e0095;
        public static int repeat_type_label = 0x7f0e0096;
        public static int repeat_type_off = 0x7f0e0097;
        public static int repeat_type_sound = 0x7f0e0098;
        public static int repeat_type_tts = 0x7f0e0099;
        public static int repeat_type_vibration = 0x7f0e009a;
        public static int save_settings = 0x7f0e009b;
        public static int search_hint = 0x7f0e009c;
        public static int service_active = 0x7f0e009f;
        public static int service_notif_title = 0x7f0e00a0;
        public static int service_paused = 0x7f0e00a1;
        public static int service_starting = 0x7f0e00a2;
        public static int settings_global_title = 0x7f0e00a3;
        public static int settings_notifications_enabled = 0x7f0e00a4;
        public static int settings_tab = 0x7f0e00a5;
        public static int settings_title = 0x7f0e00a6;
        public static int settings_tts_enabled = 0x7f0e00a7;
        public static int sound = 0x7f0e00a9;
        public static int sound_label = 0x7f0e00aa;
        public static int status_battery_optimized_off = 0x7f0e00af;
        public static int status_battery_optimized_on = 0x7f0e00b0;
        public static int status_notification_access_denied = 0x7f0e00b1;
        public static int status_notification_access_granted = 0x7f0e00b2;
        public static int test_app_name = 0x7f0e00b6;
        public static int to = 0x7f0e00b7;
        public static int tts_notification_from = 0x7f0e00ba;
        public static int tts_read_name = 0x7f0e00bb;
        public static int tts_repeat = 0x7f0e00bc;
        public static int update_available_title = 0x7f0e00bd;
        public static int update_btn_skip = 0x7f0e00be;
        public static int update_btn_update = 0x7f0e00bf;
        public static int update_download_error = 0x7f0e00c0;
        public static int update_install_error = 0x7f0e00c1;
        public static int update_latest = 0x7f0e00c2;
        public static int update_whats_new = 0x7f0e00c3;
        public static int version_label = 0x7f0e00c4;
        public static int vibration = 0x7f0e00c5;
        public static int vibration_pattern_label = 0x7f0e00c6;
        public static int vibration_pattern_prefix = 0x7f0e00c7;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Notify = 0x7f0f010e;
        public static int Theme_Notify_Fullscreen = 0x7f0f010f;

        private style() {
        }
    }

    public static final class xml {
        public static int accessibility_service_config = 0x7f110000;
        public static int backup_rules = 0x7f110001;
        public static int data_extraction_rules = 0x7f110002;
        public static int file_provider_paths = 0x7f110003;
        public static int locales_config = 0x7f110004;

        private xml() {
        }
    }
}
