package com.ixterix.otoparkmatik;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int hello_blank_fragment = 2131689537;

        private string() {
        }
    }

    public static final class id {
        public static final int btnAction = 2131230826;
        public static final int Sifre = 2131230735;
        public static final int Telefon = 2131230738;
        public static final int dialog_number_picker = 2131230894;
        public static final int editText_Plaka = 2131230916;
        public static final int Logo = 2131230727;
        public static final int Giriş = 2131230725;
        public static final int logo = 2131230987;
        public static final int ListView_Hesap = 2131230726;
        public static final int button_Hesap = 2131230831;
        public static final int button_GunSonu = 2131230830;
        public static final int button_GunSomnuYazdir = 2131230829;
        public static final int button_YabanciPlaka = 2131230834;
        public static final int button_YabanciPlaka2 = 2131230835;
        public static final int button_YabanciPlaka3 = 2131230836;
        public static final int button_yikama = 2131230840;
        public static final int button_Otopark = 2131230833;
        public static final int button_iptal = 2131230838;
        public static final int button_Misafir = 2131230832;
        public static final int button_CikisPlaka = 2131230828;
        public static final int button_barkod = 2131230837;
        public static final int button_plaka = 2131230839;
        public static final int textView_Plaka = 2131231199;
        public static final int textView_Sure = 2131231202;
        public static final int textView_Ucret = 2131231203;
        public static final int textView_Durum = 2131231198;
        public static final int textView_Secenek2 = 2131231201;
        public static final int textView_Secenek = 2131231200;
        public static final int txtBarcodeValue = 2131231229;
        public static final int surfaceView = 2131231176;

        private id() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427357;
        public static final int number_picker_dialog = 2131427445;
        public static final int activity_barkod = 2131427356;
        public static final int activity_mainweb = 2131427360;
        public static final int fragment_qrscan = 2131427378;
        public static final int activity_main_barkod = 2131427358;
        public static final int activity_main_hesap = 2131427359;
        public static final int activity_scan_bar_code = 2131427361;

        private layout() {
        }
    }

    public static final class style {
        public static final int Theme_OtoparkMatik = 2131755629;

        private style() {
        }
    }

    public static final class color {
        public static final int teal_700 = 2131034876;
        public static final int white = 2131034879;
        public static final int purple_200 = 2131034860;
        public static final int black = 2131034145;
        public static final int purple_700 = 2131034862;
        public static final int purple_500 = 2131034861;
        public static final int teal_200 = 2131034875;

        private color() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher_round = 2131558402;
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_foreground = 2131165366;
        public static final int ic_launcher_background = 2131165365;

        private drawable() {
        }
    }
}
