/*
 * Creates the data sources whose class names a PreferenceHandler returns for its current modes,
 * loading each class by reflection and calling its public no-argument constructor. If the class
 * cannot be found or instantiated, the error is logged and null is returned, so callers must check
 * for null before calling init.
 */
package com.ralverio.pssuite.data;

import android.util.Log;

public class GameDataSourceFactory {

    public static final String TAG = GameDataSourceFactory.class.getName();

    public static GameDataSource createGameDataSource(PreferenceHandler prefHandler){
        GameDataSource gameDataSource = null;
        String className = prefHandler.getDataSourceClassName();
        Log.i(TAG, "Initializing DataSourceClass: "+className);
        try {
            // The named class must extend GameDataSource; otherwise the cast throws
            // ClassCastException, which these catch clauses do not cover.
            gameDataSource = (GameDataSource) Class.forName(className)
            .newInstance();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException: ", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException: ", e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException: ", e);
        }
        return gameDataSource;
    }

    public static PSNDataSource createPSNDataSource(PreferenceHandler prefHandler){
        PSNDataSource gameDataSource = null;
        String className = prefHandler.getPSNDataSourceClassName();
        Log.i(TAG, "Initializing PSNDataSourceClass: "+className);
        try {
            // Same steps as above, but the class comes from the PSN name table and must extend
            // PSNDataSource.
            gameDataSource = (PSNDataSource) Class.forName(className)
            .newInstance();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException: ", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException: ", e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException: ", e);
        }
        return gameDataSource;
    }

}
