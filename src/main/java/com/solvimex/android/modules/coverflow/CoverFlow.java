package com.solvimex.android.modules.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose side items are turned away and made smaller, the further from the centre the
 * more.
 */
public class CoverFlow extends Gallery {

	private static final int MAX_ANGLE = 60;
	private final Camera camera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int centre = getWidth() / 2;
		int childCentre = child.getLeft() + child.getWidth() / 2;
		float offset = child.getWidth() == 0 ? 0 : (float) (centre - childCentre) / child.getWidth();
		float angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, offset * MAX_ANGLE));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix m = t.getMatrix();
		camera.save();
		camera.translate(0, 0, Math.abs(angle) * 2);
		camera.rotateY(angle);
		camera.getMatrix(m);
		camera.restore();
		m.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		m.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
