package io.fenvarix.sdk;

public final class R {
    public static final class attr {
        public static final int cardBackgroundColor=0x7f010033;
        public static final int cardCornerRadius=0x7f010034;
        public static final int cardElevation=0x7f010035;
        public static final int cardMaxElevation=0x7f010036;
        public static final int cardPreventCornerOverlap=0x7f010038;
        public static final int cardUseCompatPadding=0x7f010037;
        public static final int contentPadding=0x7f010039;
        public static final int contentPaddingBottom=0x7f01003d;
        public static final int contentPaddingLeft=0x7f01003a;
        public static final int contentPaddingRight=0x7f01003b;
        public static final int contentPaddingTop=0x7f01003c;
    }
    public static final class color {
        public static final int cardview_dark_background=0x7f090012;
        public static final int cardview_light_background=0x7f090013;
        public static final int cardview_shadow_end_color=0x7f090014;
        public static final int cardview_shadow_start_color=0x7f090015;
    }
    public static final class dimen {
        public static final int cardview_compat_inset_shadow=0x7f0a003e;
        public static final int cardview_default_elevation=0x7f0a003f;
        public static final int cardview_default_radius=0x7f0a0040;
    }
    public static final class drawable {
        public static final int arrow_bottom_new_new=0x7f02003d;
        public static final int arrow_left_new_new=0x7f02003e;
        public static final int arrow_ltop_new_new=0x7f02003f;
        public static final int arrow_right_new_new=0x7f020040;
        public static final int bg_card_new_3=0x7f020041;
        public static final int card_background=0x7f020042;
        public static final int close=0x7f020045;
        public static final int ic_media_pause=0x7f0200a1;
        public static final int ic_media_play=0x7f0200a2;
    }
    public static final class id {
        public static final int ffwd=0x7f0b0079;
        public static final int mediacontroller_progress=0x7f0b007c;
        public static final int next=0x7f0b007a;
        public static final int pause=0x7f0b0078;
        public static final int prev=0x7f0b0076;
        public static final int rew=0x7f0b0077;
        public static final int time=0x7f0b007d;
        public static final int time_current=0x7f0b007b;
    }
    public static final class layout {
        public static final int controller_layout=0x7f03001f;
    }
    public static final class string {
        public static final int app_name_sdk=0x7f0d0018;
        public static final int sdk_version=0x7f0d008d;
    }
    public static final class style {
        public static final int CardView=0x7f0e0082;
        public static final int CardView_Dark=0x7f0e0083;
        public static final int CardView_Light=0x7f0e0084;
    }
    public static final class styleable {
        public static final int[] CardView={0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d};
        public static final int CardView_cardBackgroundColor=0;
        public static final int CardView_cardCornerRadius=1;
        public static final int CardView_cardElevation=2;
        public static final int CardView_cardMaxElevation=3;
        public static final int CardView_cardPreventCornerOverlap=5;
        public static final int CardView_cardUseCompatPadding=4;
        public static final int CardView_contentPadding=6;
        public static final int CardView_contentPaddingBottom=10;
        public static final int CardView_contentPaddingLeft=7;
        public static final int CardView_contentPaddingRight=8;
        public static final int CardView_contentPaddingTop=9;
    }
}
