/*
 * Extends the MaterialDialog builder so that each built dialog gets a content area sized from the
 * screen. After the library builds the dialog, a custom view is set to the full maximum height. An
 * item list is set to 48 dp per item, capped at that maximum.
 */
package com.telvovia.simpleblast.Dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.R;

public class SimpleBlastDialogBuilder extends MaterialDialog.Builder {
    public SimpleBlastDialogBuilder(@NonNull Context context) {
        super(context);
    }

    @Override
    public MaterialDialog build()
    {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The maximum is 65% of the screen height in portrait, for example 1248 px on a 1920 px
        // screen, and 45% in landscape.
        int maxHeight = (int)(displayMetrics.heightPixels * 0.65);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            maxHeight = (int)(displayMetrics.heightPixels * 0.45) ;

        // Heights are applied after super.build(), because the views only exist once the library
        // has created them.
        MaterialDialog dialog = super.build();

        View contentView = dialog.getView();
        if (contentView != null)
        {
            View customView = dialog.getCustomView();
            if (customView != null)
            {
                ViewGroup.LayoutParams lp = customView.getLayoutParams();
                // A custom view always gets the full maximum, however little content it has.
                lp.height = maxHeight;
                customView.setLayoutParams(lp);
            }

            View rv = contentView.findViewById(R.id.md_contentRecyclerView);
            if (rv != null)
            {
                // The item count comes from the builder's items; with none, the list keeps the
                // full maximum height.
                int childCount = dialog.getItems().size();
                int height = maxHeight;
                if (childCount > 0)
                {
                    // 48dp per item, capped at maxHeight
                    int h = (int)(48 * displayMetrics.density + 0.5f) * childCount;
                    // The per-item height is rounded to whole pixels first; density 3 gives 144
                    // px, so 5 items give 720 px, which is below 1248 and is kept.
                    if (h < maxHeight)
                        height = h;
                }
                ViewGroup.LayoutParams lp = rv.getLayoutParams();
                lp.height = height;
                rv.setLayoutParams(lp);
            }
        }

        return dialog;
    }
}
