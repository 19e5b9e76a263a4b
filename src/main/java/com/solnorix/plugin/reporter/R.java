package com.solnorix.plugin.reporter;

public final class R {

    public static final class string {
        public static final int app_name = 2131427330;
    }

    public static final class id {
        public static final int id_dynamic_view_tag = 2131296324;
    }
}
