package com.ralverio.pssuite.ui;

import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;

/**
 * A utility class for logging all currently animated components in fixed intervals
 * 
 */
public class AnimationLogger {
    
    private static long lastLogTime = 0;
    
    private static final long LOG_INTERVAL = 2000;
    
    /**
     * Entries collapse per name, so a component drawing many times in one interval is listed once.
     */
    private static HashSet<String> components = new HashSet<String>();
    
    /**
     * Adds the component to a list.
     * 
     * Every 2 seconds the list of components will get logged to logcat
     * @param component
     */
    public static void isDrawing(String component) {
        long curTime = System.currentTimeMillis();
        components.add(component);
        // The first call always logs because lastLogTime starts at 0. After that a log is written
        // at most once per 2000 ms, and only from inside a call.
        if(curTime - lastLogTime > LOG_INTERVAL) {
            Log.i("AnimationLogger", "Components drawing: " + Arrays.toString(components.toArray()));
            components.clear();
            lastLogTime = curTime;
        }
    }

}
