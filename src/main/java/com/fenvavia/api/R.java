package com.fenvavia.api;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02007f;
        public static final int splashscreen=0x7f020094;
    }
    public static final class id {
        public static final int splashscreen=0x7f060060;
    }
    public static final class layout {
        public static final int splashscreen=0x7f03001a;
    }
    public static final class string {
        public static final int app_author=0x7f0b000f;
        public static final int app_name=0x7f0b000d;
        public static final int app_publisher_name=0x7f0b000e;
    }
    public static final class style {
        public static final int AppTheme=0x7f0c008b;
    }
}
