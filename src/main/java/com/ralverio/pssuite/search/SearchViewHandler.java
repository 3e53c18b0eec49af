/*
 * Builds in code the views of a grouped search result list. There is a group header with the app
 * name and either a searching spinner or a result count, result rows inflated from a layout and
 * filled from a cursor, and a More or Loading row. Views carry the string tags Group, Hint, More
 * and Loading. The builders use them to decide which passed-in views may be reused. A result row
 * is reused only when untagged, and a More or Loading row only when its tag matches the requested
 * state. The shared params field is scratch space, reassigned before each addView.
 */
package com.ralverio.pssuite.search;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverio.pssuite.R;

public class SearchViewHandler
{

    /**
     * Scratch layout parameters. A fresh object is assigned before each addView that takes params,
     * because a layout keeps the object it is given. Reusing one object would let later rule
     * changes reach views already added.
     */
    private RelativeLayout.LayoutParams params;
    private final Context m_context;
    private final Resources m_resources;

    public SearchViewHandler(Context m_context)
    {
        this.m_context = m_context;
        // Resources are fetched once and used for every string and drawable below.
        this.m_resources = this.m_context.getResources();
    }

    public View createGroupViews(int total_record, String queryString,
            boolean isSearching)
    {
        // Total view will be a relative layout
        RelativeLayout mLayout = new RelativeLayout(m_context);

        // First, need to draw the icon view
        ImageView m_iView;

        StringBuffer group_title = new StringBuffer(m_resources.getString(R.string.application_string_app_name));
        m_iView = new ImageView(m_context);
        // Ids 101, 103, 200 and 104 serve the RIGHT_OF rules inside this layout, where they must
        // differ from each other.
        m_iView.setId(101);
        m_iView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        m_iView.setImageResource(R.drawable.game_normal);

        // Draws the first view
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayout.addView(m_iView, params);

        // Disable touch interaction
        m_iView.setEnabled(false);

        // Draw the second item on the right. It will be autocenter
        TextView group_ind = new TextView(m_context);

        // The label reads the app name followed by a colon and a space.
        group_title.append(": ");
        group_ind.setText(group_title.toString());
        group_ind.setTextColor(Color.WHITE);
        group_ind.setGravity(Gravity.CENTER);
        group_ind.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        group_ind.setPadding(5, 5, 0, 0);
        group_ind.setId(103);
        group_ind.setEnabled(false);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The rule refers to the icon by id, which is why the id is set on the icon before it is
        // added.
        params.addRule(RelativeLayout.RIGHT_OF, m_iView.getId());
        mLayout.addView(group_ind, params);

        // Draw third item
        StringBuffer group_title1 = new StringBuffer("");
        if (isSearching)
        {
            ProgressBar p_bar = new ProgressBar(
                    m_context, null, android.R.attr.progressBarStyleSmall);
            p_bar.setIndeterminate(true);
            p_bar.setId(200);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The spinner and the status text below both anchor right of the label, so they start
            // at the same place.
            params.addRule(RelativeLayout.RIGHT_OF, group_ind.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = 4;
            mLayout.addView(p_bar, params);
            group_title1.append(m_resources
                    .getString(R.string.search_string_search_process));
        }
        else
        {
            String countingString;
            // A count of zero also takes the one-result string. For example, 3 matches for race
            // are formatted with the other-result string, the count 3 and "race" in double quotes.
            if (total_record <= 1)
            {
                countingString = String.format(m_resources
                        .getString(R.string.search_string_one_search_result),
                        total_record, "\"" + queryString + "\"");
            }
            else
            {
                countingString = String.format(m_resources
                        .getString(R.string.search_string_other_search_result),
                        total_record, "\"" + queryString + "\"");
            }

            group_title1.append(countingString);
        }

        TextView m_tView = new TextView(m_context);
        m_tView.setText(group_title1.toString());
        m_tView.setTextColor(Color.WHITE);
        m_tView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        m_tView.setMarqueeRepeatLimit(-1); // This will insure that marquee runs
                                           // forever
        m_tView.setSingleLine();
        // Because the text shares the spinner's anchor, the extra left padding while searching
        // moves the text past the spinner. The right padding is the same in both states.
        if (isSearching)
        {
            m_tView.setPadding(43, 5, 55, 0);
        }
        else
        {
            m_tView.setPadding(5, 5, 55, 0);
        }
        m_tView.setGravity(Gravity.CENTER_VERTICAL);

        m_tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);

        m_tView.setId(104);
        m_tView.setEnabled(false);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, group_ind.getId());
        mLayout.addView(m_tView, params);

        // Set the proper background here
        mLayout.setBackgroundDrawable(m_resources
                .getDrawable(R.drawable.search_group_background));

        // The Group tag makes both other builders rebuild rather than reuse this header if it is
        // passed back to them.
        mLayout.setTag("Group");

        return mLayout;
    }

    public View createGenericChildView(int childPosition, View convertView,
            Cursor m_cursor, String queryString)
    {
        // Only untagged views are reused as result rows. A group, More, Loading or hint view
        // passed in is replaced by a fresh inflation. The cast assumes the tag is a string or null,
        // which holds for every tag set here.
        if (convertView == null
                || (convertView != null && !TextUtils.isEmpty((CharSequence) convertView
                        .getTag())))
        {
            // Inflated without a parent, so the root's layout params from the XML are not applied
            // here.
            convertView = ((LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.search_layout, null);
        }

        // These three ids must exist in search_layout. The hint and result paths both use them.
        ImageView icon_view = convertView
                .findViewById(R.id.game_icon);
        TextView m_title = convertView.findViewById(R.id.game_title);
        TextView m_publisher = convertView
                .findViewById(R.id.game_publisher);

        // With no results, the row becomes a single hint. The icon and title are hidden, and the
        // publisher view shows the suggestion text as a multi-line hint. The "Hint" tag keeps it
        // from being reused as a result row.
        if (m_cursor == null || m_cursor.getCount() == 0)
        {
            convertView.setTag("Hint");
            icon_view.setVisibility(View.GONE);
            m_title.setVisibility(View.GONE);
            m_publisher.setSingleLine(false);
            m_publisher.setEllipsize(null);
            m_publisher.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
            m_publisher.setPadding(20, 0, 0, 0);
            m_publisher.setGravity(Gravity.LEFT);
            m_publisher.setEnabled(false);
            // A reused result row still holds its publisher, which would hide the hint.
            m_publisher.setText(null);
            m_publisher.setHint(Html
                    .fromHtml(m_resources
                            .getString(R.string.search_string_search_results_suggestion)));
        }
        else
        {
            // If childPosition is outside the cursor, nothing is updated, and a reused row keeps
            // whatever it last showed.
            if (m_cursor.moveToPosition(childPosition))
            {
                String game_title = m_cursor.getString(m_cursor
                        .getColumnIndex("title"));
                String publisher = m_cursor.getString(m_cursor
                        .getColumnIndex("publisher"));

                int coverId = m_cursor.getInt(m_cursor
                        .getColumnIndex("cover"));
                Bitmap iconImage = null;
                // A positive cover is a drawable id in the game's own package, named by the pkg
                // column. Zero or less uses this app's placeholder, which is shown unscaled.
                if (coverId > 0)
                {
                    String packageName = m_cursor.getString(m_cursor
                            .getColumnIndex("pkg"));

                    PackageManager pm = m_context.getPackageManager();
                    try
                    {
                        Resources mRes = pm.getResourcesForApplication(packageName);
                        iconImage = ((BitmapDrawable) mRes.getDrawable(coverId)).getBitmap();
                        // Scale the cover to 80x80
                        Matrix matrix = new Matrix();
                        // Each axis is scaled on its own, so the aspect ratio is not kept. A 160
                        // by 120 cover gets factors 0.5 and about 0.667 and becomes 80 by 80.
                        // Filtering is turned on for the resize.
                        matrix.preScale(80.0F / iconImage.getWidth(),
                                80.0F / iconImage.getHeight());
                        iconImage = Bitmap.createBitmap(iconImage,
                                0,
                                0,
                                iconImage.getWidth(),
                                iconImage.getHeight(),
                                matrix,
                                true);
                    } catch (PackageManager.NameNotFoundException | Resources.NotFoundException
                            | ClassCastException e)
                    {
                        // If the package cannot be found, lacks the cover id or has a cover that is
                        // no bitmap, iconImage stays null and the icon view is cleared.
                        e.printStackTrace();
                    }
                }
                else
                {
                    iconImage = BitmapFactory.decodeResource(m_resources,
                            R.drawable.cover_placeholder);
                }

                // A null bitmap from a failed cover lookup clears the icon rather than leaving a
                // reused row's old image.
                icon_view.setImageBitmap(iconImage);

                m_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                m_title.setTextColor(Color.BLACK);

                // An empty or null title shows the unknown-title string. The publisher below
                // follows the same rule with its own string.
                if (TextUtils.isEmpty(game_title))
                {
                    m_title.setText(R.string.dashboard_game_title_unknown);
                }
                else
                {
                    m_title.setText(game_title);
                }

                m_publisher.setTextColor(Color.BLACK);
                if (TextUtils.isEmpty(publisher))
                {
                    m_publisher
                            .setText(R.string.details_string_no_publisher);
                }
                else
                {
                    m_publisher.setText(publisher);
                }
            }
        }

        // Every row returned here, hint or result, gets the same id.
        convertView.setId(1000);

        return convertView;
    }

    public View getMoreView(View convertView, boolean isLoading)
    {
        // Build a new view unless convertView already matches the requested state
        if (convertView == null
                || (convertView != null && (TextUtils
                        .isEmpty((CharSequence) convertView.getTag())
                        || (!convertView.getTag().equals("More") && !convertView
                                .getTag().equals("Loading")) || (!isLoading && convertView
                                .getTag().equals("Loading")) || (isLoading && convertView
                        .getTag().equals("More")))))
        {

            // For example, a view tagged More passed with isLoading true fails the match and is
            // rebuilt as a Loading row. A Loading view passed with isLoading true is returned
            // unchanged, spinner and text included.
            RelativeLayout mLayout = new RelativeLayout(m_context);

            // Add the top item
            ImageView m_header = new ImageView(m_context);
            // The header image spans the width at a fixed height of 80 pixels and acts as the
            // row's background.
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    80);

            m_header.setBackgroundDrawable(
                    m_resources.getDrawable(R.drawable.search_more_background));
            mLayout.addView(m_header, params);
            if (isLoading)
            {
                // This tag is what the reuse check above compares on the next call.
                mLayout.setTag("Loading");

                ProgressBar p_bar = new ProgressBar(
                        m_context, null, android.R.attr.progressBarStyleSmallInverse);
                p_bar.setIndeterminate(true);
                p_bar.setId(102);

                // Add this to the relative layout
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                params.leftMargin = 35;
                params.rightMargin = 30;
                mLayout.addView(p_bar, params);

            }
            else
            {
                mLayout.setTag("More");

                ImageView m_more_icon = new ImageView(m_context);
                m_more_icon.setImageDrawable(
                        m_resources.getDrawable(R.drawable.more_bt));
                m_more_icon.setId(102);
                m_more_icon.setPadding(40, 16, 22, 0);
                // Added without params, so the icon gets the layout's default wrap-content size at
                // the top left, and its padding positions it.
                mLayout.addView(m_more_icon);
            }

            // Add the bottom item
            TextView m_more_text = new TextView(m_context);
            m_more_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The spinner and the More icon both carry id 102, so this rule places the text right
            // of whichever one was added.
            params.addRule(RelativeLayout.RIGHT_OF, 102);

            if (isLoading)
            {
                m_more_text
                        .setText(m_resources
                                .getString(R.string.search_string_loading_process));
            }
            else
            {
                m_more_text
                        .setText(m_resources
                                .getString(R.string.search_string_search_more));
            }
            m_more_text.setPadding(15, 22, 0, 0);
            m_more_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
            m_more_text.setTextColor(Color.BLACK);
            mLayout.addView(m_more_text, params);
            convertView = mLayout;
        }
        return convertView;
    }

}
