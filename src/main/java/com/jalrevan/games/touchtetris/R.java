package com.jalrevan.games.touchtetris;

public final class R {
    public static final class anim {
        public static final int vanish=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int logo=0x7f020002;
    }
    public static final class id {
        public static final int bannerplace=0x7f060004;
        public static final int btnInstructions=0x7f060003;
        public static final int btnNew_game1=0x7f060001;
        public static final int btnNew_game2=0x7f060002;
        public static final int btnPause=0x7f06000a;
        public static final int field=0x7f060005;
        public static final int figure=0x7f060006;
        public static final int freespace=0x7f060000;
        public static final int highscore=0x7f060009;
        public static final int score=0x7f060008;
        public static final int timer=0x7f060007;
    }
    public static final class layout {
        public static final int home=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int instructions_btn=0x7f050006;
        public static final int new_game1=0x7f050004;
        public static final int new_game2=0x7f050005;
        public static final int pause=0x7f050001;
        public static final int restart=0x7f050003;
        public static final int resume=0x7f050002;
    }
}
