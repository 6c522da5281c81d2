package com.android.volley;

public final class R {

    public static final class color {
        public static final int photo_crop_dim_color = 2131624015;
        public static final int photo_crop_highlight_color = 2131624016;
        public static final int solid_black = 2131624033;
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131361988;
        public static final int photo_crop_width = 2131361989;
        public static final int photo_preview_size = 2131361990;
    }

    public static final class string {
        public static final int auth_failed = 2131296354;
        public static final int generic_error = 2131296366;
        public static final int generic_server_down = 2131296367;
        public static final int generic_server_timeout = 2131296368;
        public static final int no_internet = 2131296370;
        public static final int no_network_connection = 2131296371;
        public static final int parsing_failed = 2131296372;
    }
}
