/*
 * Keeps the game content provider in step with package broadcasts. On a launch action for a
 * package found under CONTENT_URI, it inserts or updates launch_time in the played table. On a
 * package add accepted by ContentUtil.isContent, it inserts or updates install_time, then
 * broadcasts a widget update and an application-installed action. On removal it deletes the
 * package's record; on external-storage availability changes it issues an empty update on
 * CONTENT_URI. Each insert-or-update first queries INTERNAL_CONTENT_URI by package to choose
 * between insert and update.
 */
package com.ralverio.pssuite.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralverio.pssuite.data.ContentUtil;
import com.ralverio.pssuite.data.GameContentProvider;

public class PackageIntentReceiver extends BroadcastReceiver {
	private static final String APPLICATION_LAUNCHED = "com.sonyericsson.android.intent.action.APPLICATION_LAUNCHED";
	private static final String APPLICATION_INSTALLED = "com.sonyericsson.android.intent.action.APPLICATION_INSTALLED";
	private static final String TAG = PackageIntentReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri data = intent.getData();

		String pkgName = null;
		if (data != null) {
			// Example: data "package:com.example.game" yields "com.example.game". Without data,
			// pkgName stays null.
			pkgName = data.getSchemeSpecificPart();
		}

		if (APPLICATION_LAUNCHED.equals(action)) {
			{
				Cursor cursor = null;
				Boolean noRecordInDB = false;

				try {
					cursor = context.getContentResolver().query(
							GameContentProvider.CONTENT_URI, null,
							"pkg=?",
							new String[] { pkgName }, null);

					// A null cursor is treated like an empty one, so the launch is ignored.
					if(cursor == null || cursor.getCount() == 0)
						noRecordInDB = true;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				if (noRecordInDB){
					Log.i(TAG, "Package " + pkgName + " Launched. But it is not found in the database.");
					return;
				}
			}

			{
				boolean insertNew = true;
				Cursor cursor = null;

				try {
					cursor = context.getContentResolver().query(
							GameContentProvider.INTERNAL_CONTENT_URI, null,
							"package=?",
							new String[] { pkgName }, null);
	
					// Any existing row means an update rather than an insert, so each package
					// keeps a single played row.
					if (cursor != null && cursor.getCount() > 0) {
						insertNew = false;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
	
				ContentValues values = new ContentValues();
				values.put("package", pkgName);
	
				values.put("launch_time",
						System.currentTimeMillis());
	
				if (insertNew == true) {
					context.getContentResolver().insert(
							GameContentProvider.PLAYED_CONTENT_URI, values);
				} else {
					// Builds the selection "( package = ? )" with pkgName bound as its argument.
					StringBuilder where = new StringBuilder();
					where.append("( ");
					where.append("package");
					where.append(" = ");
	
					where.append("?");
					where.append(" )");
	
					context.getContentResolver().update(
							GameContentProvider.PLAYED_CONTENT_URI, values,
							where.toString(), new String[] { pkgName });
				}
	
				Log.i(TAG, "Package " + pkgName + " Launched");
	
				// Update widget
				Intent updateIntent = new Intent(
						"com.ralverio.pssuite.action.APPWIDGET_UPDATE");
				context.sendBroadcast(updateIntent);
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Log.i(TAG, "Package added");
            ApplicationInfo ai=null;
            PackageManager pm = context.getPackageManager();
            if (pm!=null)
                try {
                    // If the lookup fails, ai stays null and is passed to ContentUtil.isContent as
                    // is.
                    ai=pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA |
                                                      PackageManager.GET_SHARED_LIBRARY_FILES);
                } catch(PackageManager.NameNotFoundException e) {
                    Log.i(TAG,"package with name: "+pkgName+" not found.");
                }

            // Only applications accepted by ContentUtil.isContent are recorded and announced.
            if (ContentUtil.isContent(ai)) {

                boolean insertNew = true;
                Cursor cursor = null;
    			try {
    				cursor = context.getContentResolver().query(
    						GameContentProvider.INTERNAL_CONTENT_URI, null,
    						"package=?",
    						new String[] { pkgName }, null);
    
    				if (cursor != null && cursor.getCount() > 0) {
    					insertNew = false;
    				}
    			} finally {
    				if (cursor != null) {
    					cursor.close();
    				}
    			}
    
    			ContentValues values = new ContentValues();
    			values.put("package", pkgName);
    
    			values.put("install_time",
    					System.currentTimeMillis());
    
    			if (insertNew == true) {
    				context.getContentResolver().insert(
    						GameContentProvider.INSTALLED_CONTENT_URI, values);
    			} else {
    				StringBuilder where = new StringBuilder();
    				where.append("( ");
    				where.append("package");
    				where.append(" = ");
    
    				where.append("?");
    				where.append(" )");
    
    				context.getContentResolver().update(
    						GameContentProvider.INSTALLED_CONTENT_URI, values,
    						where.toString(), new String[] { pkgName });
    			}
    
    			Intent updateIntent = new Intent(
    					"com.ralverio.pssuite.action.APPWIDGET_UPDATE");
    			context.sendBroadcast(updateIntent);

    			// Rebuilds a "package:<name>" URI so receivers of the installed action read the
    			// package name the same way this receiver does.
    			Uri notifyUri = new Uri.Builder().scheme("package")
    					.opaquePart(pkgName).build();
    			Intent applicationInstalledIntent = new Intent(
    					APPLICATION_INSTALLED);
    			applicationInstalledIntent.setData(notifyUri);
    			context.sendBroadcast(applicationInstalledIntent);
            }
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// Delete database record
			String[] args = new String[] { pkgName };

			StringBuilder where = new StringBuilder();
			where.append("( ");
			where.append("package");
			where.append(" = ");

			where.append("?");
			where.append(" )");

			context.getContentResolver().delete(
					GameContentProvider.CONTENT_URI, where.toString(),
					args);

			// Update widget
			Intent updateIntent = new Intent(
					"com.ralverio.pssuite.action.APPWIDGET_UPDATE");
			context.sendBroadcast(updateIntent);

			Log.i(TAG, "Package " + pkgName + " Removed");

		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
				|| Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE
						.equals(action)) {
			
			// The update is sent with no values and no selection; what it does is left to the
			// provider's update handling.
			context.getContentResolver().update(
					GameContentProvider.CONTENT_URI, null, null, null);
		} 
	}
}
