package sytazo.messages.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws its foreground drawable over its children, on every API level.
 */
public class ForegroundLinearLayout extends LinearLayout {

	private Drawable foreground;

	public ForegroundLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without a background a LinearLayout skips draw(), and so the foreground.
		setWillNotDraw(false);
	}

	@Override
	public void setForeground(Drawable drawable) {
		foreground = drawable;
		if (foreground != null) {
			foreground.setState(getDrawableState());
		}
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (foreground != null) {
			foreground.setState(getDrawableState());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (foreground != null) {
			foreground.setBounds(0, 0, getWidth(), getHeight());
			foreground.draw(canvas);
		}
	}

}
