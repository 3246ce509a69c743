package com.ixrito.app.view.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;

/**
 * The edmodo cropper, which can also put the crop window over the whole image.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    private Bitmap mBitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * Sets the crop window to the whole image as it is shown; does nothing before a bitmap is set.
     */
    public void setCropShareToAll() {
        if (mBitmap == null) {
            return;
        }
        Rect shown = ImageViewUtil.getBitmapRectCenterInside(mBitmap, this);
        Edge.LEFT.setCoordinate(shown.left);
        Edge.TOP.setCoordinate(shown.top);
        Edge.RIGHT.setCoordinate(shown.right);
        Edge.BOTTOM.setCoordinate(shown.bottom);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }
}
