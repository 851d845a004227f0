package com.torrofen.wavelibrary;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131492902;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int needle = 2131427366;
        public static final int needle_1 = 2131427367;

        private mipmap() {
        }
    }

    public static final class color {
        public static final int A1 = 2131034112;
        public static final int A2 = 2131034114;
        public static final int A3 = 2131034119;
        public static final int B8 = 2131034132;
        public static final int grid_line = 2131034237;
        public static final int playback_indicator = 2131034276;
        public static final int selection_border = 2131034295;
        public static final int timecode = 2131034302;
        public static final int timecode_shadow = 2131034303;
        public static final int type_bkgnd_alarm = 2131034306;
        public static final int type_bkgnd_music = 2131034307;
        public static final int type_bkgnd_notification = 2131034308;
        public static final int type_bkgnd_ringtone = 2131034309;
        public static final int type_bkgnd_unsupported = 2131034310;
        public static final int waveform_selected = 2131034311;
        public static final int waveform_unselected = 2131034312;
        public static final int waveform_unselected_bkgnd_overlay = 2131034313;

        private color() {
        }
    }

}
