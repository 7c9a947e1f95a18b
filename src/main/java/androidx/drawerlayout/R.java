package androidx.drawerlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int drawerLayoutStyle;
        public static final int elevation = 2130969033;

        static {
            drawerLayoutStyle = 2130969022;
        }

        private attr() {
        }
    }

    public static final class dimen {
        public static final int def_drawer_elevation;

        static {
            def_drawer_elevation = 2131165320;
        }

        private dimen() {
        }
    }

    public static final class styleable {
        public static final int DrawerLayout_elevation;
        public static final int[] DrawerLayout;

        static {
            DrawerLayout_elevation = 0;
            DrawerLayout = new int[]{2130969033};
        }

        private styleable() {
        }
    }
}
