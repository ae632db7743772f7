package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor;
        public static final int cardCornerRadius;
        public static final int cardElevation;
        public static final int cardMaxElevation;
        public static final int cardPreventCornerOverlap;
        public static final int cardUseCompatPadding;
        public static final int cardViewStyle;
        public static final int contentPadding;
        public static final int contentPaddingBottom;
        public static final int contentPaddingLeft;
        public static final int contentPaddingRight;
        public static final int contentPaddingTop;

        static {
            cardBackgroundColor = 2130968704;
            cardCornerRadius = 2130968705;
            cardElevation = 2130968706;
            cardMaxElevation = 2130968708;
            cardPreventCornerOverlap = 2130968709;
            cardUseCompatPadding = 2130968710;
            cardViewStyle = 2130968711;
            contentPadding = 2130968847;
            contentPaddingBottom = 2130968848;
            contentPaddingLeft = 2130968850;
            contentPaddingRight = 2130968851;
            contentPaddingTop = 2130968853;
        }

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background;
        public static final int cardview_light_background;
        public static final int cardview_shadow_end_color;
        public static final int cardview_shadow_start_color;

        static {
            cardview_dark_background = 2131099693;
            cardview_light_background = 2131099694;
            cardview_shadow_end_color = 2131099695;
            cardview_shadow_start_color = 2131099696;
        }

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow;
        public static final int cardview_default_elevation;
        public static final int cardview_default_radius;

        static {
            cardview_compat_inset_shadow = 2131165269;
            cardview_default_elevation = 2131165270;
            cardview_default_radius = 2131165271;
        }

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView;
        public static final int CardView;
        public static final int CardView_Dark;
        public static final int CardView_Light;

        static {
            Base_CardView = 2131886097;
            CardView = 2131886312;
            CardView_Dark = 2131886313;
            CardView_Light = 2131886314;
        }

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView;

        static {
            CardView = new int[]{16843071, 16843072, 2130968704, 2130968705, 2130968706, 2130968708, 2130968709, 2130968710, 2130968847, 2130968848, 2130968850, 2130968851, 2130968853};
        }

        private styleable() {
        }
    }
}
