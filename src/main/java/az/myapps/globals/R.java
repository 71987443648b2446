package az.myapps.globals;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0201b1;
    }
    public static final class id {
        public static final int message=0x7f0b00a6;
        public static final int title=0x7f0b003d;
        public static final int web=0x7f0b004f;
    }
    public static final class layout {
        public static final int activity_dialog=0x7f030028;
    }
    public static final class string {
        public static final int alert=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int notification_message=0x7f050002;
        public static final int title_activity_dialog=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
