package com.solvadex.ermdktjember;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black = 0x7f050021;
        public static final int purple_200 = 0x7f050270;
        public static final int purple_500 = 0x7f050271;
        public static final int purple_700 = 0x7f050272;
        public static final int teal_200 = 0x7f05027f;
        public static final int teal_700 = 0x7f050280;
        public static final int white = 0x7f050283;
    }

    public static final class drawable {
        private drawable() {}

        public static final int dktjember_background = 0x7f070087;
        public static final int ic_launcher_background = 0x7f07008c;
        public static final int ic_launcher_foreground = 0x7f07008d;
    }

    public static final class id {
        private id() {}

        public static final int webview = 0x7f0801e3;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b001c;
        public static final int activity_main_fragment = 0x7f0b001d;
        public static final int activity_splash = 0x7f0b001e;
        public static final int activity_webview = 0x7f0b001f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int dktjember = 0x7f0d0000;
        public static final int dktjember_foreground = 0x7f0d0001;
        public static final int dktjember_round = 0x7f0d0002;
        public static final int ic_launcher = 0x7f0d0003;
        public static final int ic_launcher_round = 0x7f0d0004;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0f001c;
    }

    public static final class style {
        private style() {}

        public static final int Theme_ErmDKTJember = 0x7f100218;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;
    }
}
