package com.calvoria.mslict;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int contents_text = 2131099742;
        public static final int encode_view = 2131099763;
        public static final int possible_result_points = 2131099813;
        public static final int result_minor_text = 2131099822;
        public static final int result_points = 2131099823;
        public static final int result_text = 2131099824;
        public static final int result_view = 2131099825;
        public static final int status_text = 2131099832;
        public static final int transparent = 2131099841;
        public static final int viewfinder_laser = 2131099846;
        public static final int viewfinder_mask = 2131099847;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ai_on = 2131230805;
        public static final int ai_stateless_on = 2131230806;
        public static final int album_off = 2131230807;
        public static final int album_on = 2131230808;
        public static final int background_circus_16dp = 2131230836;
        public static final int background_circus_3dp = 2131230837;
        public static final int background_circus_5dp = 2131230838;
        public static final int background_corner_10dp_green = 2131230839;
        public static final int background_corner_10dp_white = 2131230840;
        public static final int background_corner_10dp_white_stroke = 2131230841;
        public static final int banner = 2131230842;
        public static final int bulb_on = 2131230851;
        public static final int circle_background_selected = 2131230852;
        public static final int circle_background_unselected = 2131230853;
        public static final int cp_air_dev_icon = 2131230876;
        public static final int drawable_album = 2131230887;
        public static final int drawable_circle_background = 2131230888;
        public static final int drawable_flashlight = 2131230889;
        public static final int eye_light_on = 2131230918;
        public static final int flashlight_off = 2131230922;
        public static final int flashlight_on = 2131230923;
        public static final int google = 2131230924;
        public static final int hik_ipc = 2131230927;
        public static final int hik_nvr = 2131230928;
        public static final int hik_play = 2131230929;
        public static final int hongyan_on = 2131230930;
        public static final int ic_launcher = 2131230938;
        public static final int jdme_scan_corner_bottom_left = 2131230950;
        public static final int jdme_scan_corner_bottom_right = 2131230951;
        public static final int jdme_scan_corner_top_left = 2131230952;
        public static final int jdme_scan_corner_top_right = 2131230953;
        public static final int jdme_scan_laser = 2131230954;
        public static final int jdme_scan_my_qt = 2131230955;
        public static final int lifesmart = 2131230956;
        public static final int line = 2131230957;
        public static final int links = 2131230962;
        public static final int navbar_back = 2131230966;
        public static final int outlet3_on = 2131230990;
        public static final int outlet_1_on = 2131230991;
        public static final int outlet_2_on = 2131230992;
        public static final int plug_de_on = 2131230994;
        public static final int plug_default_on = 2131230995;
        public static final int plug_u_on = 2131230996;
        public static final int plug_uk_on = 2131230997;
        public static final int plug_ul_on = 2131230998;
        public static final int preview = 2131230999;
        public static final int preview2 = 2131231000;
        public static final int shape_btn_bg = 2131231002;
        public static final int switch_on = 2131231005;
        public static final int switchbtn_click_off2 = 2131231010;
        public static final int switchbtn_click_on2 = 2131231011;
        public static final int umeng_push_notification_default_small_icon = 2131231017;
        public static final int yw_1222_china_production = 2131231018;

        private drawable() {
        }
    }

    public static final class id {
        public static final int Edit = 2131296258;
        public static final int Open = 2131296261;
        public static final int ScanButton = 2131296264;
        public static final int agree = 2131296323;
        public static final int album = 2131296324;
        public static final int cam_image = 2131296390;
        public static final int cam_info = 2131296391;
        public static final int cam_play = 2131296392;
        public static final int cam_title = 2131296393;
        public static final int cameraList = 2131296394;
        public static final int cameraPreview = 2131296395;
        public static final int cancel = 2131296396;
        public static final int custom_icon = 2131296438;
        public static final int decode = 2131296440;
        public static final int decode_failed = 2131296441;
        public static final int decode_succeeded = 2131296442;
        public static final int dev_outlet1 = 2131296450;
        public static final int dev_outlet2 = 2131296451;
        public static final int dev_outlet3 = 2131296452;
        public static final int dot1 = 2131296461;
        public static final int dot2 = 2131296462;
        public static final int dot3 = 2131296463;
        public static final int dot4 = 2131296464;
        public static final int dot5 = 2131296465;
        public static final int emptyString = 2131296471;
        public static final int flashlight = 2131296515;
        public static final int google = 2131296521;
        public static final int imageView1 = 2131296535;
        public static final int invisible_view = 2131296541;
        public static final int large_text = 2131296547;
        public static final int launch_product_query = 2131296548;
        public static final int lifesmart = 2131296552;
        public static final int light3btn_item = 2131296554;
        public static final int links = 2131296573;
        public static final int ll_loading = 2131296578;
        public static final int logoLine = 2131296584;
        public static final int logout = 2131296585;
        public static final int main_view = 2131296591;
        public static final int memo = 2131296595;
        public static final int message = 2131296597;
        public static final int navbar_back = 2131296605;
        public static final int notibar_content = 2131296613;
        public static final int policy = 2131296652;
        public static final int preview_view = 2131296655;
        public static final int quit = 2131296659;
        public static final int recyview = 2131296661;
        public static final int refresh_cont = 2131296663;
        public static final int relativeLayout = 2131296665;
        public static final int requires = 2131296668;
        public static final int requires1 = 2131296669;
        public static final int requires2 = 2131296670;
        public static final int restart_preview = 2131296673;
        public static final int return_scan_result = 2131296674;
        public static final int rl = 2131296679;
        public static final int scanText = 2131296687;
        public static final int status_view = 2131296740;
        public static final int sv = 2131296747;
        public static final int textView1 = 2131296779;
        public static final int title = 2131296788;
        public static final int title_view = 2131296791;
        public static final int toolbar = 2131296792;
        public static final int viewfinder_view = 2131296841;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_authed = 2131492894;
        public static final int activity_mipush = 2131492896;
        public static final int alertdialog_large_text = 2131492901;
        public static final int alertdialog_permissions = 2131492902;
        public static final int camera_item = 2131492948;
        public static final int camera_list = 2131492949;
        public static final int camera_realplay = 2131492950;
        public static final int capture = 2131492951;
        public static final int drawable_viewpager_lottie_view = 2131492972;
        public static final int layout_horizontal_dots = 2131492984;
        public static final int layout_whale_device_list = 2131492985;
        public static final int main = 2131492995;
        public static final int notibar_content = 2131492998;
        public static final int notibar_item = 2131492999;
        public static final int notibar_main_view = 2131493000;

        private layout() {
        }
    }

    public static final class raw {
        public static final int alarm_1 = 2131689473;
        public static final int carbon_monoxide_30s = 2131689482;
        public static final int doorbell = 2131689490;
        public static final int doorbell_1 = 2131689491;
        public static final int electronic_beep_30s = 2131689495;
        public static final int high_pitch_1_30s = 2131689504;
        public static final int indoor_siren_30s = 2131689506;
        public static final int pager_tone_30s = 2131689513;
        public static final int police_siren_30s = 2131689515;
        public static final int smoke_detector_1_30s = 2131689526;
        public static final int smoke_detector_2_30s = 2131689527;
        public static final int umeng_push_notification_default_sound = 2131689532;
        public static final int videobell = 2131689534;

        private raw() {
        }
    }

    public static final class string {
        public static final int agree_link = 2131755084;
        public static final int ai_welcome_message = 2131755085;
        public static final int app_name = 2131755372;
        public static final int asset_statements = 2131755374;
        public static final int authorize = 2131755375;
        public static final int channel_speedy = 2131755385;
        public static final int comp_name = 2131755416;
        public static final int downloading = 2131755423;
        public static final int emptyString = 2131755425;
        public static final int google_links_tips = 2131755471;
        public static final int google_oauth_contents = 2131755472;
        public static final int google_oauth_contents_1 = 2131755473;
        public static final int google_oauth_contents_2 = 2131755474;
        public static final int google_policy = 2131755475;
        public static final int google_policy_prefix = 2131755476;
        public static final int invalid_Account_info = 2131755486;
        public static final int loading = 2131755492;
        public static final int logout = 2131755506;
        public static final int nosupport = 2131755509;
        public static final int notification_content_text = 2131755510;
        public static final int permission_audio_content = 2131755516;
        public static final int permission_audio_title = 2131755517;
        public static final int permission_camera_content = 2131755518;
        public static final int permission_camera_title = 2131755519;
        public static final int permission_loc_content = 2131755520;
        public static final int permission_loc_title = 2131755521;
        public static final int permission_phone_content = 2131755522;
        public static final int permission_phone_title = 2131755523;
        public static final int permission_siri_content = 2131755524;
        public static final int permission_siri_title = 2131755525;
        public static final int permission_storage_content = 2131755526;
        public static final int permission_storage_title = 2131755527;
        public static final int qrcode_scan = 2131755531;
        public static final int qrcode_scan_content = 2131755532;
        public static final int request_permission = 2131755540;
        public static final int unlink_tips = 2131755554;
        public static final int warning = 2131755556;

        private string() {
        }
    }

    public static final class style {
        public static final int DarkTheme = 2131820749;
        public static final int LightTheme = 2131820761;
        public static final int LightThemeActionBar = 2131820762;
        public static final int TranslucentTheme = 2131820964;
        public static final int btn_custom_style = 2131821087;
        public static final int cameraListTheme = 2131821088;
        public static final int ict = 2131821089;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_path = 2131951616;
        public static final int network_security_config = 2131951617;

        private xml() {
        }
    }
}
