package com.evtatra.kecakinterpreter;

public final class R {

    private R() {
        // Only static vars here
    }

    public static final class string {
        public static final int app_name = 0x7f0f002c;

        private string() {
            // Only static vars here
        }
    }

}
