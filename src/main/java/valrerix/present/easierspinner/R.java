package valrerix.present.easierspinner;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int easyspinner_refreshImage = 2130968791;
        public static final int easyspinner_refreshImageColor = 2130968792;
    }

    public static final class dimen {
        private dimen() {}

        public static final int easierspinner_refresh_margin = 2131165310;
    }

    public static final class drawable {
        private drawable() {}

        public static final int easierspinner_ic_refresh = 2131230867;
    }

    public static final class id {
        private id() {}

        public static final int easierspinner_refresh = 2131296370;
        public static final int easierspinner_spinner = 2131296371;
    }

    public static final class layout {
        private layout() {}

        public static final int layout_easier_spinner = 2131427430;
        public static final int layout_easier_spinner_refresh = 2131427431;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689516;
        public static final int easyspin_null_both_warn = 2131689552;
        public static final int easyspin_null_warn = 2131689553;
        public static final int easyspin_refresh = 2131689554;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] EasierSpinner = {
                2130968791, 2130968792
        };
        public static final int EasierSpinner_easyspinner_refreshImage = 0;
        public static final int EasierSpinner_easyspinner_refreshImageColor = 1;
    }
}
