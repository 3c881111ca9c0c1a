/*
 * A checkable grid cell that shows selection by swapping a circle icon and shrinking its inner
 * "scale" child. A click casts the clicked view to this type and toggles it. toggle flips the flag
 * through setChecked, which swaps the selector image and sets the scale child to 0.88 when checked
 * or 1 when unchecked. onMeasure keeps the cell square. setViewState scales the same way unless
 * mSilent is set, and scaleView plays a 300 ms centre-pivoted scale animation on the scale child.
 */
package com.telvovia.simpleblast.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvovia.simpleblast.R;

public class GridViewItemLayout extends RelativeLayout implements Checkable, View.OnClickListener {

    /**
     * Checked flag; isChecked and getChecked return it, and toggle inverts it.
     */
    private boolean mChecked = false;

    public boolean mAnimate = false;

    /**
     * Scales for the scale child: 1 when unchecked and 0.88 when checked. A checked cell's content
     * therefore shrinks to 88% of its size.
     */
    private float normalScale = 1f;
    private float scalingFactor = 0.88f;

    /***
     * When set, setViewState leaves the scale untouched.
     */
    public boolean mSilent = false;

    public GridViewItemLayout(Context context)
    {
        super(context);
    }

    public GridViewItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GridViewItemLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        // The clicked view must be a GridViewItemLayout, or the cast throws ClassCastException.
        mAnimate=true;
        ((GridViewItemLayout)v).toggle();

        mAnimate=true;

    }

    @Override
    public void setChecked(boolean checked) {

        this.mChecked = checked;

        // Both lookups search this layout's children for the ids selector_image and scale. If
        // either is missing, the reference is null and the calls below throw.
        ImageView icon = (ImageView) findViewById(R.id.selector_image);
        RelativeLayout scale =(RelativeLayout)findViewById(R.id.scale);

        if (checked) {
            icon.setImageResource(R.drawable.ic_circle_on);
        } else {
            icon.setImageResource(R.drawable.ic_circle);
        }


        // The scale is applied at once, with no animation, and mSilent is not checked on this
        // path.
        setViewStateAfterAnim(scale,mChecked);

        mAnimate=false;

    }

    public void scaleView(View v, float startScale, float endScale)
    {
        RelativeLayout scale =(RelativeLayout)findViewById(R.id.scale);
        // A pivot at 0.5 of the view's own width and height scales about its centre. Going from 1
        // to 0.88 shrinks the view evenly toward its middle.
        Animation anim = new ScaleAnimation(
                startScale, endScale, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        // With fill-after off, the view returns to its earlier transform when the animation ends.
        // Any lasting scale must be set through setScaleX and setScaleY.
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.setDuration(300);
        // The animation runs on this layout's scale child, not on the view passed in.
        scale.startAnimation(anim);
    }

    public void setViewStateAfterAnim(View view, boolean checked)
    {
        float scaleFactor=scalingFactor;

        if (!checked)
        {
            //Normal scale
            scaleFactor=normalScale;
        }

        // The lookup runs under the given view, so that view must contain a child with the scale
        // id.
        RelativeLayout scaleView = (RelativeLayout)view.findViewById(R.id.scale);
        scaleView.setScaleX(scaleFactor);
        scaleView.setScaleY(scaleFactor);
    }

    public void setViewState(View view, boolean checked)
    {
        float scaleFactor=scalingFactor;

        // mSilent returns before any lookup, leaving the current scale as it is.
        if (mSilent)
        {
            return;
        }

        if (!checked)
        {
            //Normal scale
            scaleFactor=normalScale;
        }

        RelativeLayout scale =(RelativeLayout)view.findViewById(R.id.scale);


        scale.setScaleX(scaleFactor);
        scale.setScaleY(scaleFactor);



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

    // Width spec is used for both dimensions, keeping the item square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }







}
