/*
 * Draws a pin-shaped marker: a rounded button, with optional text, on a vertical line that ends in
 * a dot. updatePin sizes the view and places it through RelativeLayout margins so that the pin's
 * tip lands on the given point. It also creates buttonRect, which onDraw and onTouchEvent both
 * read, so updatePin has to run before the view is drawn or touched. A press switches the fill to
 * the highlight gradient, and a release inside the button reports a click to the listener.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.MathUtils;

final public class PinButton extends RelativeLayout {

	private final Paint outlinePaint, linePaint, fillPaint, highlightPaint,  textPaint ;
	private final DisplayMetrics metrics;
	private int leftIcon;
	private String text;
	private RectF buttonRect; // clickable button area above the pin
	private boolean pressed;
	private PinClickListener listener;
	private float prefHeight;

	public interface PinClickListener {
		public void pinButtonClicked();
	}

	public PinButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);

		this.outlinePaint = new Paint();
		this.outlinePaint.setAntiAlias(true);
		this.outlinePaint.setStyle(Paint.Style.STROKE);
		this.outlinePaint.setColor(Color.DKGRAY);
		this.outlinePaint.setStrokeWidth(1.3f);
		this.metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// The view is a fifth of the screen height, e.g. 1920 px gives 384 px. The gradients below
		// end at this height, so their shading spans the whole view. The button takes 256 px of it
		// and the pin the remaining 128 px.
		this.prefHeight = (float)metrics.heightPixels/5f;
		this.fillPaint = CommonTools.createPaint(Paint.Style.FILL, true, Color.BLACK);
		this.fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		this.fillPaint.setShader(new LinearGradient(0,0,0,this.prefHeight, Color.WHITE,0xFFA4A4A4, Shader.TileMode.CLAMP));
		this.highlightPaint = CommonTools.createPaint(Paint.Style.FILL, true, 0xFFFFB164);
		this.highlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		this.highlightPaint.setShader(new LinearGradient(0,0,0,this.prefHeight, 0xFFFF8000,0xFFFFB164, Shader.TileMode.CLAMP));
		this.linePaint = CommonTools.createPaint(Paint.Style.STROKE, true, Color.BLACK);
		this.linePaint.setStrokeWidth(2.0f);
		this.textPaint = CommonTools.createPaint(Paint.Style.STROKE, true, Color.BLACK);

		this.leftIcon = 0;
		this.text = null;
		this.pressed = false;
	}

	public void setPinClickListener(PinClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventHandled = false;

		// Once pressed, events are accepted even outside the button, so an UP after dragging off
		// still clears the highlight. A click fires only if that UP lies inside the rect.
		if( this.pressed || MathUtils.isPointInRect(this.buttonRect.left, this.buttonRect.top, this.buttonRect.right, this.buttonRect.bottom, event.getX(), event.getY())) {
			if( event.getAction() == MotionEvent.ACTION_DOWN) {
				this.pressed = true;
				this.invalidate();
			} else if( event.getAction() == MotionEvent.ACTION_UP) {
				this.pressed = false;
				this.invalidate();
				if( MathUtils.isPointInRect(this.buttonRect.left, this.buttonRect.top, this.buttonRect.right, this.buttonRect.bottom, event.getX(), event.getY())) {
					if( this.listener != null) {
						this.listener.pinButtonClicked();
					}
				}
			}

			eventHandled = true;
		}

		return eventHandled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float cx = (float) this.getWidth() / 2.0f;

		// draw pin below bounding rectangle
		linePaint.setStyle(Style.STROKE);
		canvas.drawLine(cx, this.buttonRect.bottom, cx, this.getHeight(), linePaint);
		linePaint.setStyle(Style.FILL);
		// The centre sits 5.2 px above the view's bottom with radius 5, so the dot ends just
		// inside the view at the pin's tip.
		canvas.drawCircle(cx, this.prefHeight - 5.2f, 5f, linePaint);

		// draw the button
		canvas.drawRoundRect(buttonRect, 5f, 5f, this.pressed == false ? this.fillPaint : this.highlightPaint);
		canvas.drawRoundRect(buttonRect, 5f, 5f, this.outlinePaint);

		if( this.text != null) {
			// The baseline is near the vertical middle of the button, and the x offset of 4
			// matches the 8 px padding added to the width in updatePin.
			canvas.drawText(this.text, 4f, this.buttonRect.bottom/2 + this.linePaint.getFontMetrics().bottom/2, this.textPaint);
		}
	}

	/**
	 * Reuses the stored text, which may already be the truncated form from an earlier call.
	 */
	public void updatePin(int x, int y) {
		this.updatePin(x, y, this.text);
	}

	public void updatePin(int x, int y, String text) {
		this.text = text;

		int w;
		if( this.text != null) {
			// For example, text measuring 192 px gives w = 200. Text wider than the screen clamps
			// w to the screen width minus 8 and is cut to the characters that fit in w.
			w = Math.round(this.outlinePaint.measureText(text)) + 8;

			if( w > this.metrics.widthPixels) {
				w = this.metrics.widthPixels - 8;
				int c = this.linePaint.breakText(text, true, w, null);
				this.text = text.substring(0,c);
			}
		} else {
			w = this.metrics.widthPixels/2;
		}

		LayoutParams p = new LayoutParams(w, (int) this.prefHeight);
		// These margins centre the view on x and put its bottom edge on y. For example, w=200,
		// height 384 and point (500,900) give leftMargin 400 and topMargin 516.
		p.leftMargin = x-(w/2);
		p.topMargin = y-(int) this.prefHeight;
		this.setLayoutParams(p);
		this.requestLayout();

		// The clickable button covers the top two thirds of the view's height.
		this.buttonRect = new RectF(0, 0, w, this.prefHeight/1.5f);
	}
}
