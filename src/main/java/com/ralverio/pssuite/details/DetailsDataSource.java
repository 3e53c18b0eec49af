package com.ralverio.pssuite.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Interface used to retrieve information about an application.
 * 
 * 
 */
public interface DetailsDataSource
{

    /**
     * Initialize the data source from a package name.
     * 
     * @param packageName package name of the application
     * @param activity the activity
     */
    public void init(String packageName, Activity activity);

    /**
     * Initialize the data source from a URI
     * 
     * @param uri uri containing the application data (used by
     *            DBDetailsDataSource)
     * @param activity the activity
     */
    public void init(Uri uri, Activity activity);

    /**
     * Checks if an application is still available to this data source.
     * 
     * @return true if the application can be found by this data source,
     *         otherwise returns false.
     */
    public boolean isAvailable();

    /**
     * Return the description of the application.
     * 
     * @return description of the application.
     */
    public String getDescription();

    /**
     * Return the last time the application was played.
     * 
     * @return The last time the user played the application.
     */
    public long getLastPlayed();

    /**
     * Return the parental control rating of the application.
     * 
     * @return parental control rating.
     */
    public String getParentalControl();

    /**
     * Return the publisher of the application.
     * 
     * @return publisher.
     */
    public String getPublisher();

    /**
     * Return the title of the application.
     * 
     * @return title.
     */
    public String getTitle();

    /**
     * Checks if the application has a manual.
     * 
     * @return true if the application has a manual, otherwise returns false.
     */
    public boolean hasManual();

    /**
     * Gets the icon of the application.
     * 
     * @return the application icon.
     */
    public Drawable getGameIcon();

    /**
     * Gets the path to where the application is stored.
     * 
     * @return path to application.
     */
    public String getPath();

    /**
     * Gets the URI used to locate this application in the data source.
     * (primarily used by the DBDetailsDataSource)
     * 
     * @return URI for this application.
     */
    public Uri getUri();

    /**
     * Get the launch intent for the application.
     * 
     * @return launch intent.
     */
    public Intent getLaunchIntent();

    /**
     * Gets the package name for the application.
     * Only supported by the {@link com.ralverio.pssuite.details.PMDetailsDataSource}.
     * 
     * @return package name.
     */
    public String getPackageName();
}
