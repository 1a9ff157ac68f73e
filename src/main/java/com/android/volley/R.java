package com.android.volley;

// Volley library R class only contains string, dimen, and color
public final class R {
    public static final class string {
        public static final int no_internet=2131165278;
        public static final int no_network_connection=2131165279;
        public static final int auth_failed=2131165224;
        public static final int parsing_failed=2131165281;
        public static final int generic_error=2131165250;
        public static final int generic_server_down=2131165251;
        public static final int generic_server_timeout=2131165252;
    }
    public static final class dimen {
        public static final int photo_crop_stroke_width=2131230880;
        public static final int photo_crop_width=2131230881;
        public static final int photo_preview_size=2131230882;
    }
    public static final class color {
        public static final int photo_crop_highlight_color=2131492932;
        public static final int photo_crop_dim_color=2131492931;
        public static final int solid_black=2131492947;
    }
}
