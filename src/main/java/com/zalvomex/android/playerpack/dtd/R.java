package com.zalvomex.android.playerpack.dtd;

/**
 *  Minimalistic replacement for R class that usually contains entries for
 *  all resource definitions in the /res directories.
 */

public final class R {
    public static final class string {
        public static final int app_name = 0x7f070040;
    }
    public static final class layout {
        public static final int main = 0x7f030030;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020073;
    }
}
