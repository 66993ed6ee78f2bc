package com.dallenia.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round stick: a plain base with a knob that follows the finger inside it. The listener hears
 * MotionEvent's action (0 press, 1 release, 2 move, and 2 again every repeat interval while held),
 * the angle in degrees counter-clockwise from the right, the power from 0 to 100 of the radius, and
 * the direction: 0 none, then 1 right, 2 up-right, 3 up, 4 up-left, 5 left, 6 down-left, 7 down,
 * 8 down-right, each the 45 degrees around it.
 */
public class JoystickView extends View {

	public interface OnJoystickMoveListener {
		void onValueChanged(int action, int angle, int power, int direction);
	}

	/** Below this power the stick counts as centred and gives direction 0. */
	static final int DEAD_ZONE_POWER = 20;

	private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnJoystickMoveListener listener;
	private long repeatInterval;
	private float knobX, knobY;
	private int angle, power, direction;

	private final Runnable repeat = new Runnable() {
		public void run() {
			notifyListener(MotionEvent.ACTION_MOVE);
			postDelayed(this, repeatInterval);
		}
	};

	public JoystickView(Context context) {
		this(context, null);
	}

	public JoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		basePaint.setColor(Color.GRAY);
		knobPaint.setColor(Color.DKGRAY);
	}

	public void setOnJoystickMoveListener(OnJoystickMoveListener listener, long repeatInterval) {
		this.listener = listener;
		this.repeatInterval = repeatInterval;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getRadius();
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, basePaint);
		canvas.drawCircle(getWidth() / 2f + knobX, getHeight() / 2f + knobY, radius / 3, knobPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			moveKnob(event.getX(), event.getY());
			notifyListener(MotionEvent.ACTION_DOWN);
			if (repeatInterval > 0) postDelayed(repeat, repeatInterval);
			break;
		case MotionEvent.ACTION_MOVE:
			moveKnob(event.getX(), event.getY());
			notifyListener(MotionEvent.ACTION_MOVE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(repeat);
			moveKnob(getWidth() / 2f, getHeight() / 2f);
			notifyListener(MotionEvent.ACTION_UP);
			break;
		default:
			return false;
		}
		return true;
	}

	private float getRadius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	/**
	 * Takes the touch point relative to the centre, with y growing upwards, and keeps the knob inside
	 * the base.
	 */
	private void moveKnob(float x, float y) {
		float dx = x - getWidth() / 2f;
		float dy = getHeight() / 2f - y;
		float radius = getRadius();
		double distance = Math.hypot(dx, dy);
		if (distance > radius) {
			dx *= radius / distance;
			dy *= radius / distance;
			distance = radius;
		}
		knobX = dx;
		knobY = -dy;
		power = radius > 0 ? (int) Math.round(100 * distance / radius) : 0;
		angle = (int) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
		direction = power < DEAD_ZONE_POWER ? 0 : (int) (((angle + 22.5) % 360) / 45) + 1;
		invalidate();
	}

	private void notifyListener(int action) {
		if (listener != null) listener.onValueChanged(action, angle, power, direction);
	}
}
