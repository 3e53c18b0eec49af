/*
 * Holds constants shared by the package: a notification flag, the log tag and debug switch, intent
 * action names, input scan codes, widget update types with their broadcast action and extra,
 * background setting keys, system property names and the meta-data keys read from game packages.
 */
package com.ralverio.pssuite.data;

public class Constants {
    /**
     * Only the top bit is set, so as a Java int this value is negative (Integer.MIN_VALUE) and can
     * be combined with other flags by bitwise OR.
     */
    public static final int FLAG_FULL_SCREEN_NOTIFICATION = 0x80000000;

    public static final String TAG = "PSSuiteActivity";

    public static final boolean DEBUG = false;

    public static final String FONTS_PATH ="fonts/soma.ttf";

    public static final String GAME_DETAIL = "com.ralverio.android.pssuite.GAME_DETAIL";

    public static final String LAUNCH_GAME_INTENT = "com.sonyericsson.android.intent.action.ZLAUNCHER";

    /**
     * These scan codes have package-private access, so only classes in this package can use them.
     */
    static final int SCANCODE_KEY_MEDIA = 226;
    static final int SCANCODE_BTN_A = 304;
    static final int SCANCODE_BTN_B = 305;
    static final int SCANCODE_BTN_X = 307;
    static final int SCANCODE_BTN_Y = 308;
    static final int SCANCODE_BTN_TL = 310;
    static final int SCANCODE_BTN_TR = 311;
    static final int SCANCODE_BTN_START = 315;

    /**
     * Update types are distinct small integers, so a receiver can switch on the value it reads
     * from the update-type extra.
     */
    public static final int UPDATE = 0;
    public static final int NEXT_GAME = 1;
    public static final int PREVIOUS_GAME = 2;
    public static final int NEXT_CATEGORY = 3;
    public static final int PREVIOUS_CATEGORY = 4;

    /** Updates the widget. Extras contain update type. */
    public static final String ACTION_PSSUITE_APPWIDGET_UPDATE = "com.ralverio.pssuite.action.APPWIDGET_UPDATE";
    /** Extra identifying update type. */
    public static final String EXTRA_PSSUITE_UPDATE_TYPE = "com.ralverio.pssuite.extra.UPDATE_TYPE";

    /** Background key words. */
    public final static String[] BG_SETTINGS_MODE = {"psoriginalMode", "psclassicMode"};
    /**
     * This array is parallel to BG_SETTINGS_MODE, so entry i of each belongs to the same
     * background style.
     */
    public final static String[] BG_SETTINGS_INDEX = {"psoriginalIndex", "psclassicIndex"};

    /** System properties */
    public static final String SYSTEM_PROPERTY_SLIDELAUNCH = "ro.semc.dashboard.sliderlaunch";
    /**
     * These names are looked up through ContentUtil: the slide-launch property is read by
     * defaultOpenValue and the search URI property by getSearchUrl.
     */
    public static final String SYSTEM_PROPERTY_XPERIAPLAY = "ro.semc.dashboard.xperiaplay";
    public static final String SYSTEM_PROPERTY_SEARCH_URI = "ro.semc.dashboard.searchuri";

    /** Resource keys */
    public static final String RES_KEY_PLAYSTATION_CONTENT = "playstation_content";
    /**
     * ContentUtil.isContent checks only the PlayStation and Sony keys, and needs an integer value
     * other than -1.
     */
    public static final String RES_KEY_SONY_CONTENT = "sony_content";
    public static final String RES_KEY_XPERIA_CONTENT = "xperiaplay_content";
    public static final String RES_KEY_USES_LIBRARY_PS_CERT ="playstationcertified.jar";
    /**
     * Game icon and badge are stored as raw integers, while description, publisher and parental
     * rating are resource ids that GameContentProvider resolves to strings.
     */
    public static final String RES_KEY_GAME_ICON ="game_icon";
    public static final String RES_KEY_DESCRIPTION = "game_display_description";
    public static final String RES_KEY_PUBLISHER = "game_publisher_name";
    public static final String RES_KEY_PARENTAL_RATING = "parental_rating";
    public static final String RES_KEY_CONTENT_BADGE = "content_badge";
    public static final String RES_KEY_GAME_MANUAL = "contains_manual";
}
