// Stand-in for Meta Audience Network's AdSettings (com.facebook.ads), which is not served here: keeps the
// data processing options it is given.
package com.facebook.ads;

public final class AdSettings {
    private static String[] dataProcessingOptions = new String[0];
    private static int country;
    private static int state;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options.clone();
        AdSettings.country = country;
        AdSettings.state = state;
    }
}
