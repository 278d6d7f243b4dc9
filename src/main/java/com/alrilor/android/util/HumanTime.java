package com.alrilor.android.util;

/**
 * A time span in milliseconds, told roughly in its largest whole unit: "3 days", or "3天".
 */
public class HumanTime {

    private static final long[] UNIT_MS = {86400000L, 3600000L, 60000L, 1000L};
    private static final String[] UNIT_EN = {"day", "hour", "minute", "second"};
    private static final String[] UNIT_ZH = {"天", "小时", "分钟", "秒"};

    private final long delta;

    public HumanTime(long delta) {
        this.delta = delta;
    }

    /**
     * The span cut down to its largest whole unit, in milliseconds.
     */
    public long getApproximately() {
        for (long unit : UNIT_MS) {
            if (delta >= unit) {
                return delta / unit * unit;
            }
        }
        return 0;
    }

    /**
     * English for "en", Chinese otherwise.
     */
    public static String getApproximatelyText(long approximately, String lang) {
        boolean english = "en".equalsIgnoreCase(lang);
        for (int i = 0; i < UNIT_MS.length; i++) {
            long count = approximately / UNIT_MS[i];
            if (count > 0 || i == UNIT_MS.length - 1) {
                if (english) {
                    return count + " " + UNIT_EN[i] + (count == 1 ? "" : "s");
                }
                return count + UNIT_ZH[i];
            }
        }
        return "";
    }
}
