package bravilio.tv.switchlibrary;

public final class R {
    public static final class attr {
        public static final int oval_background_off = 2130772278;
        public static final int oval_background_on = 2130772279;
        public static final int prefName = 2130772277;
        public static final int switchtype = 2130772280;
        public static final int text = 2130772275;
        public static final int textColor = 2130772276;
    }
    public static final class color {
        public static final int black = 2131165294;
        public static final int switch_alert_bg = 2131165297;
        public static final int switch_check_bg = 2131165298;
        public static final int switch_favorite_bg = 2131165295;
        public static final int switch_fb_bg = 2131165291;
        public static final int switch_like_bg = 2131165296;
        public static final int switch_twitter_bg = 2131165292;
        public static final int white = 2131165293;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230929;
        public static final int activity_vertical_margin = 2131230930;
        public static final int search_bar_height = 2131230935;
        public static final int settings_toggle_circle_diameter = 2131230933;
        public static final int settings_toggle_circle_radius = 2131230934;
        public static final int settings_toggle_height = 2131230932;
        public static final int settings_toggle_width = 2131230931;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837715;
        public static final int settings_alert_oval = 2130837796;
        public static final int settings_check_oval = 2130837797;
        public static final int settings_circle = 2130837798;
        public static final int settings_favorite_oval = 2130837799;
        public static final int settings_fb_oval = 2130837800;
        public static final int settings_like_oval = 2130837801;
        public static final int settings_twitter_oval = 2130837802;
        public static final int settings_white_oval = 2130837803;
    }
    public static final class id {
        public static final int alert = 2131361855;
        public static final int background_oval_off = 2131362266;
        public static final int background_oval_on = 2131362267;
        public static final int check = 2131361856;
        public static final int facebook = 2131361857;
        public static final int favorite = 2131361858;
        public static final int layout = 2131362265;
        public static final int like = 2131361859;
        public static final int toggleCircle = 2131362268;
        public static final int twitter = 2131361860;
        public static final int settingsToggle1 = 2131362269;
    }
    public static final class layout {
        public static final int activity_main = 2130903071;
        public static final int settings_toggle = 2130903182;
    }
    public static final class string {
        public static final int app_name = 2131427420;
        public static final int hello_world = 2131427422;
        public static final int title_activity_main = 2131427421;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131493236;
        public static final int AppTheme = 2131493237;
    }
    public static final class styleable {
        public static final int[] SettingsToggle = {
            0x7f010133, 0x7f010134, 0x7f010135, 0x7f010136, 
            0x7f010137, 0x7f010138
        };
        public static final int SettingsToggle_oval_background_off = 3;
        public static final int SettingsToggle_oval_background_on = 4;
        public static final int SettingsToggle_prefName = 2;
        public static final int SettingsToggle_switchtype = 5;
        public static final int SettingsToggle_text = 0;
        public static final int SettingsToggle_textColor = 1;
    }
}
