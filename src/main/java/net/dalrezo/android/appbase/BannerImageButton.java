/*
 * An ImageView that acts as a button and tints its image when pressed or focused. Whenever the
 * drawable state changes it swaps in a ColorMatrix filter, or none. Every constructor calls init()
 * so the view can take focus and clicks.
 */
package net.dalrezo.android.appbase;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * バナー画像用のボタン。
 * 以下の機能を提供する。<br/>
 * ・押下時、フォーカス時の色変換処理。<br/>
 */
public class BannerImageButton extends ImageView {
	public static final String TAG = BannerImageButton.class.getSimpleName();
	
	/**
	 * Focused tint: red is kept and raised by 60, green is scaled 0.6 and raised by 30, blue is
	 * scaled 0.3, and alpha is unchanged. A grey pixel (100,100,100) becomes (160,90,30).
	 */
	protected static final ColorFilter
		FILTER_FOCUSED = new ColorMatrixColorFilter(
				new float[] {
						1.0f, 	0, 		0, 				0, 60.0f, 
						0, 		0.6f, 	0, 				0, 30.0f,
						0, 		0, 		0.3f, 			0, 0.0f,
						0, 		0, 		0, 				1, 0.0f});
	/**
	 * Pressed tint is stronger: the same grey pixel becomes (220,160,50).
	 */
	protected static final ColorFilter
		FILTER_PRESSED = new ColorMatrixColorFilter(
				new float[] {
						1.0f, 	0, 		0, 				0, 120.0f, 
						0, 		0.8f, 	0, 				0, 80.0f,
						0, 		0, 		0.3f, 			0, 20.0f,
						0, 		0, 		0, 				1, 0.0f});

	public BannerImageButton(Context context) {
		super(context);
		init();
	}

	public BannerImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BannerImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// Without these flags the view never enters the focused or pressed state, and neither
		// filter would apply.
		setFocusable(true);
		setClickable(true);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		ColorFilter newFilter;
		// Pressed is checked first, so a focused view that is also pressed shows the pressed tint.
		if (isPressed()) {
			newFilter = FILTER_PRESSED;
		} else if (isFocused()) {
			newFilter = FILTER_FOCUSED;
		} else {
			newFilter = null;
		}
		// A null filter removes any tint when the view is neither pressed nor focused.
		setColorFilter(newFilter);
	}
}
