/*
 * Contract for objects that store and return a PictureDrawable.
 */
package com.telvovia.simpleblast.Views;

import android.graphics.drawable.PictureDrawable;

public interface SVGPictureDrawable {
    public void setPictureDrawable(PictureDrawable pictureDrawable);
    public PictureDrawable getPictureDrawable();

}
