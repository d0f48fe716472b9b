/*
 * Gallery that tilts each child in 3D around the Y axis by its distance from the gallery's center.
 * Each constructor turns on static transformations so that getChildStaticTransformation runs for
 * every child. That method computes an angle, and applyTransform turns the angle into the child's
 * matrix using the shared Camera. centerX is set only in onSizeChanged, so the angles depend on a
 * size change having already happened.
 */
package com.bradevex.remotepresenter.util;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryFlow extends Gallery {
	/**
	 * One Camera serves all children; save and restore around each use keep one child's
	 * translations and rotation from carrying over to the next.
	 */
	private Camera camera = new Camera();
	
	/**
	 * Largest tilt in degrees either way; a child at this angle also skips the zoom-out translate.
	 */
	private int maxRotationAngle = 60;
	private int maxZoomOutAmount = -120;

	private int centerX;
	
	/**
	 * Constructor
	 */
	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.setStaticTransformationsEnabled(true);
	}
	
	/**
	 * CalledForEachChild
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		
		final int childCenter = child.getLeft() + child.getWidth()/2;		
		final int childWidth = child.getWidth();
		int rotationAngle = 0;
		
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		
		if (childCenter == centerX) {
			// Children must be ImageViews, or this cast throws.
			applyTransform((ImageView) child, t, 0);
		} else {
			// The angle is the child's offset from center in child widths times 60, then clamped:
			// a 200-wide child centered 100 left of center gets +30, and one 300 away would get 90
			// and is held at 60.
			rotationAngle = (int) (((float)(centerX - childCenter)/childWidth)*maxRotationAngle);
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -maxRotationAngle : maxRotationAngle;
			}
			
			applyTransform((ImageView) child, t, rotationAngle);
		}
		
		return true;
	}
	
	/**
	 * Transform and apply effects
	 */
	private void applyTransform(final ImageView child, final Transformation t, final int rotationAngle) {
        camera.save();

        final Matrix matrix = t.getMatrix();
        // The pivot comes from the layout-param size, which ImageAdapter sets to fixed pixel
        // values.
        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth  = child.getLayoutParams().width;
        final int rotation = Math.abs(rotationAngle);

        camera.translate(0.0f, 0.0f, 100.0f);

        if ( rotation < maxRotationAngle ) {
            // Total depth is 100 - 120 + 1.5 × |angle|: 0 degrees gives -20, 30 degrees gives +25,
            // and at the full 60 this translate is skipped, leaving +100.
            final float zoomAmount = (float) (maxZoomOutAmount + ( rotation * 1.5 ));
            camera.translate(0.0f, 0.0f, zoomAmount);
        }

        camera.rotateY(rotationAngle);
        camera.getMatrix(matrix);
        // Moving the origin to the image center before the camera matrix and back after it makes
        // the rotation pivot around that center.
        matrix.preTranslate(-(imageWidth/2), -(imageHeight/2));
        matrix.postTranslate(imageWidth/2, imageHeight/2);

        camera.restore();
    }
	
	/**
	 * Gets the center of the Gallery.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Midpoint of the area between the left and right padding.
		centerX = (getWidth() - getPaddingLeft() - getPaddingRight())/2 + getPaddingLeft();
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
