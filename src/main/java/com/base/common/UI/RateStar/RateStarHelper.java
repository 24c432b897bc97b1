package com.base.common.UI.RateStar;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.Toast;

import com.image.singleselector.util.RateHelper;
import com.selfiecam.photoeditor.R;

/**
 * The rating dialog: five stars; four or five open the app's store page, fewer are thanked for. Once the user rated,
 * it shows again only when asked for (forceShow: the like and rate buttons).
 */
public final class RateStarHelper {

    private static final String KEY_RATED = "rate_star_rated";

    /** Show the dialog even though the user already rated; cleared by show. */
    public static boolean forceShow;

    private RateStarHelper() {
    }

    /**
     * False until a submit with at least one star.
     */
    static boolean hasRated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_RATED, false);
    }

    public static void show(final Context context) {
        // No context, no dialog; a user who rated sees it only when forceShow is set.
        if (context == null || (!forceShow && hasRated(context))) {
            return;
        }
        // Cleared at once, so the next automatic show follows the rated flag again.
        forceShow = false;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_rate_star, null);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rate_star_bar);
        view.findViewById(R.id.rate_star_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rate_star_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar may report half stars; 3.5 rounds to 4 and opens the store page.
                int stars = Math.round(ratingBar.getRating());
                // Zero stars keeps the dialog open and stores nothing.
                if (stars == 0) {
                    Toast.makeText(context, R.string.rate_star_choose, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored before branching, so any rating from 1 to 5 counts as rated.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_RATED, true).apply();
                dialog.dismiss();
                if (stars >= 4) {
                    RateHelper.openMarket(context, context.getPackageName());
                } else {
                    Toast.makeText(context, R.string.rate_star_thanks, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
