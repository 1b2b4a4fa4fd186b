/*
 * Lets the user draw one stroke, counts how many times it dips below its starting height, and
 * randomly shrinks small counts. It then shows the number with a scale animation and, after 300
 * ms, starts Game with it as "curvenumber". onResume puts in a fresh drawing view, clears mDone
 * and hides the number, so returning from Game allows a new stroke. The Back button finishes with
 * RESULT_OK.
 */
package com.torsalor.mashlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsalor.mashhalloween.R;

import java.util.Random;

public class SpiralCalculator extends Activity {

	private Button mBackButton;
	private RelativeLayout mSpiralLayout;
	private Paint mPaint;

	private TextView mCurveCountText;

	/**
	 * Shared by the view and the delayed launch; reset at the start of each stroke.
	 */
	private int mArcCount = 0;
	private Handler mHandler;
	/**
	 * While true, the view ignores touches; only onResume clears it.
	 */
	private boolean mDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spiralcalc);

		mBackButton = (Button) findViewById(R.id.btnBack);
		mSpiralLayout = (RelativeLayout) findViewById(R.id.spiral_layout);
		mCurveCountText = (TextView) findViewById(R.id.curvenumtxt);

		mHandler = new Handler();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);

		// Button listeners
		mBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SpiralCalculator.this.setResult(RESULT_OK);
				SpiralCalculator.this.finish();
			}
		});
	}

	/**
	 * Turns touch events into a smoothed path and counts arcs while the finger moves.
	 */
	public class MyView extends View {

		private static final float TOUCH_TOLERANCE = 4;

		private float mX, mY, mStartY;
		private Path mPath;

		/**
		 * count stays 0 in the shown code, so every stroke start sets mStartY afresh.
		 */
		int count = 0;
		/**
		 * True while the finger is below the start height (a larger y, since screen y grows
		 * downward).
		 */
		boolean less = false;

		public MyView(Context c) {
			super(c);
			mPath = new Path();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(mPath, mPaint);
		}

		private void touch_start(float x, float y) {
			mArcCount = 0;
			less = false;
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;

			if (count == 0)
				mStartY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Moves under 4 px on both axes are ignored to filter out jitter; quadTo to the
			// midpoint smooths the curve.
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;

				// An arc counts only on the change from at-or-above to below the start. Example:
				// start y=100, then 120 (count 1), 90 (less reset), 130 (count 2). A point exactly
				// at 100 leaves less unchanged.
				if (mStartY < y) {
					if (!less)
						mArcCount++;
					less = true;
				} else if (mStartY > y) {
					less = false;
				}
			}
		}

		private void touch_up() {
			mPath.lineTo(mX, mY);

			final Random random = new Random();

			// A count of 1 becomes 0 or 1, and a count of 2 becomes 1 or 2; counts of 3 or more
			// stay as they are.
			if (mArcCount == 1) {
				mArcCount = random.nextInt(2);
			}

			if (mArcCount == 2)
				mArcCount = random.nextInt(2) + 1;

			// With a count of 0, no number appears, the delayed task starts nothing, and mDone
			// stays false so the user can draw again.
			if (mArcCount != 0) {
				// mDone blocks further strokes until onResume resets it.
				mDone = true;

				mCurveCountText.setText(String.valueOf(mArcCount));

				mCurveCountText.setVisibility(View.VISIBLE);
				// Animate the text appearing
				ScaleAnimation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f,
						1.0f);
				scale.setDuration(300);

				mCurveCountText.setAnimation(scale);
			}

			// The 300 ms delay matches the animation, so the number is fully shown before Game
			// opens with request code 1.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mArcCount != 0) {
						Intent intentgame = new Intent(SpiralCalculator.this,
								Game.class);
						intentgame.putExtra("curvenumber", mArcCount);
						SpiralCalculator.this.startActivityForResult(
								intentgame, 1);
					}
				}
			}, 300);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mDone)
				return true;

			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mDone = false;
		mCurveCountText.setVisibility(View.GONE);

		// Dropping the old view leaves only one drawing surface, and the new view starts with an
		// empty path.
		mSpiralLayout.removeAllViews();

		MyView myView = new MyView(this);
		mSpiralLayout.addView(myView);
	}
}
