/*
 * A checkable list row that marks selection with a light grey background and flips an icon
 * FlipView. onClick toggles the clicked row and then, unless mSilent is set, flips that row's
 * icon_flip_view to its next side over 160 ms. UpdateIconView sets the flip side to match a given
 * checked state without animation.
 */
package com.telvovia.simpleblast.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.telvovia.simpleblast.R;

import eu.davidea.flipview.FlipView;

public class ListViewItemLayout extends RelativeLayout implements Checkable, View.OnClickListener {

    private boolean mChecked = false;

    public boolean mAnimate = true;

    /***
     * Silent will not apply image flipper states.
     */
    public boolean mSilent = false;

    public ListViewItemLayout(Context context)
    {
        super(context);
    }

    public ListViewItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListViewItemLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }




    @Override
    public void onClick(View v) {

        ((ListViewItemLayout)v).toggle();

        // mSilent skips only the flip. The toggle above has already changed the checked state and
        // the background.
        if (!mSilent) {
            FlipView flip = (FlipView) v.findViewById(R.id.icon_flip_view);
            flip.setMainAnimationDuration(160);
            flip.showNext();



        }

        mAnimate=true;
    }

    @Override
    public void setChecked(boolean checked) {

        this.mChecked = checked;

        // The background is "#eeeeee" when checked and "#ffffff" when unchecked.
        if (checked)
            setBackgroundColor(Color.parseColor("#eeeeee"));
        else
            setBackgroundColor(Color.parseColor("#ffffff"));

    }

    public void UpdateIconView(boolean checked)
    {

        FlipView flip = (FlipView)findViewById(R.id.icon_flip_view);
        // flipSilently sets the FlipView's flipped state without the flip animation.
        flip.flipSilently(checked);
    }



    public boolean getChecked() {
        return mChecked;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {

        setChecked(!mChecked);
    }







}
