/*
 * A scratch card surface. surfaceChanged loads the foreground, background and picture files scaled
 * to the surface size, then composes the background and the centred picture on white into
 * pictureBitmap. A DrawThread redraws about every 33 ms under the holder lock. Each frame draws
 * pictureBitmap, erases the finger path into the foreground bitmap itself so scratched areas stay
 * transparent, and then draws the foreground. Touches feed that path and tell the ScrapeListener
 * when a scratch starts and stops. surfaceDestroyed stops the thread before recycling the bitmaps.
 */
package com.rennobex.mc.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

@SuppressLint("ClickableViewAccessibility")
public class SurfaceView extends android.view.SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = SurfaceView.class.getSimpleName();
	/**
	 * Tolerance when comparing doubles with powers of two and with the sample size.
	 */
	private static final double EPS = 0.001;
	/**
	 * Indices into the two-element size array filled by getPictureSize.
	 */
	private static final int WIDTH = 0, HEIGHT = 1;

	private String backgroundPath;
	private String foregroundPath;
	private String picturePath;

	private Bitmap backgroundBitmap;
	private Bitmap foregroundBitmap;
	private Bitmap pictureBitmap;
	private ScrapeListener listener;
	private DrawThread drawThread;

	public SurfaceView(Context context) {
		super(context);
		init(context);
	}

	public SurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Order matters: the background must be scaled before preparePicture, which draws it into
		// the composed picture. The draw thread draws under the same lock, so it never meets a
		// recycled or half-replaced bitmap.
		synchronized (holder) {
			scaleForeground(width, height);
			scaleBackground(width, height);
			preparePicture(width, height);
		}
	}

	public void setOnScrapListener(ScrapeListener l) {
		listener = l;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made for each created surface, since surfaceDestroyed ends the previous
		// one.
		drawThread = new DrawThread(getHolder(), getResources());
		drawThread.setRunning(true);
		drawThread.start();
	}

	private void getPictureSize(String path, int[] out) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Reads only the header, so the dimensions come back without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		out[WIDTH] = opt.outWidth;
		out[HEIGHT] = opt.outHeight;
	}

	/**
	 * Picks the smaller of the two shrink ratios, so the scaled image covers the desired box in
	 * both dimensions. For 2000x1000 into 1000x1000, the width gives 2, but 1000 / 2 = 500 is too
	 * short, so the height gives 1. For 500x500 into 1000x1000 the result is 0.5, an enlargement.
	 * If either side already matches, 1 is returned.
	 */
	private double countScaleFactor(int w, int h, int desiredW, int desiredH) {
		double scale = 1.0;
		if ((w == desiredW) || (h == desiredH)) {
			return scale;
		}

		scale = (double) w / desiredW;

		if (h / scale < desiredH) {
			scale = (double) h / desiredH;
		}

		return scale;
	}

	/**
	 * Returns 2 to the power floor(log2(scale)), the sample factor. 5 gives 4, 4 gives 4 because
	 * EPS counts exact powers, and anything below 2 gives 1.
	 */
	private int countSampleSize(double scale) {
		int sampleSize = 0;
		while (Math.pow(2, sampleSize + 1) < scale || Math.abs(Math.pow(2, sampleSize + 1) - scale) < EPS) {
			sampleSize++;
		}
		return 1 << sampleSize;
	}

	/**
	 * Decodes with the power-of-two sample size first, then resizes exactly to the original size
	 * divided by scaleFactor. For 3200x2400 into 800x600 the factor is 4, sampling alone reaches
	 * it, and no second bitmap is made. For a factor of 5 it samples by 4 and then scales to a
	 * fifth. Returns null when decoding fails or memory runs out.
	 */
	private Bitmap openAndScaleBitmap(String path, int desiredW, int desiredH) {
		int[] imgSize = new int[2];
		getPictureSize(path, imgSize);
		double scaleFactor = countScaleFactor(imgSize[WIDTH], imgSize[HEIGHT], desiredW, desiredH);
		Log.i(TAG, String.valueOf(scaleFactor));
		int preScale = countSampleSize(scaleFactor);
		Log.i(TAG, String.valueOf(preScale));
		Bitmap bitmap = null;
		Bitmap scaledBitmap = null;
		Bitmap result = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = preScale;
			bitmap = BitmapFactory.decodeFile(path, opt);

			if ((bitmap != null) && (Math.abs(scaleFactor - preScale) > EPS)) {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (imgSize[WIDTH] / scaleFactor),
						(int) (imgSize[HEIGHT] / scaleFactor), true);
				if (scaledBitmap != null) {
					result = scaledBitmap;
				} else {
					result = bitmap;
				}
				if ((scaledBitmap != null) && (scaledBitmap != result)) {
					scaledBitmap.recycle();
				}
			} else {
				// at the sample factor itself the decoded bitmap already has the desired size
				result = bitmap;
			}
		} catch (OutOfMemoryError e) {
			Log.e(TAG, e.toString());
		} finally {
			// the decoded bitmap is only kept when it is the returned one
			if ((bitmap != null) && (bitmap != result)) {
				bitmap.recycle();
			}
		}
		return result;
	}

	public void setPictureBitmap(Bitmap pic) {
		// The picture takes the size of the foreground that surfaceChanged loaded. One that failed to
		// download, or that comes after the surface is destroyed, is dropped.
		if (pic != null && foregroundBitmap != null)
			pictureBitmap = Bitmap.createScaledBitmap(pic, foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), true);
	}

	/**
	 * Rebuilds pictureBitmap as a surface-sized white bitmap, with the background at the top left
	 * and the picture centred on it; the scaled picture is recycled once drawn. When the picture
	 * cannot be loaded, pictureBitmap stays null and the composed bitmap is not kept.
	 */
	private void preparePicture(int width, int height) {
		if (pictureBitmap != null) {
			pictureBitmap.recycle();
			pictureBitmap = null;
		}
		try {
			pictureBitmap = openAndScaleBitmap(picturePath, width, height);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, e.toString());
			if (pictureBitmap != null) {
				pictureBitmap.recycle();
				pictureBitmap = null;
			}
		}

		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, e.toString());
			if (result != null) {
				result.recycle();
				result = null;
			}
		}
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		Canvas canvas;
		if (result == null) {
			canvas = new Canvas();
		} else {
			canvas = new Canvas(result);
		}
		canvas.drawPaint(p);
		if (backgroundBitmap != null) {
			canvas.drawBitmap(backgroundBitmap, 0, 0, p);
		}
		if (pictureBitmap != null) {
			// A 1080x2400 picture on a 1080x1920 surface is drawn at (0, -240), so it is cropped
			// equally at top and bottom.
			canvas.drawBitmap(pictureBitmap, (width - pictureBitmap.getWidth()) / 2, (height - pictureBitmap.getHeight())
					/ 2, p);
			pictureBitmap.recycle();
			pictureBitmap = result;
		}
	}

	private void scaleForeground(int width, int height) {
		if (foregroundBitmap != null) {
			foregroundBitmap.recycle();
			foregroundBitmap = null;
		}
		foregroundBitmap = openAndScaleBitmap(foregroundPath, width, height);
	}

	private void scaleBackground(int width, int height) {
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		backgroundBitmap = openAndScaleBitmap(backgroundPath, width, height);
	}

	public void setPicture(String path) {
		picturePath = path;
	}

	public void setForeground(String path) {
		foregroundPath = path;
	}

	public void setBackground(String path) {
		backgroundPath = path;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Clearing the flag ends the loop. The join is retried until it succeeds, so the bitmaps
		// below are recycled only after the thread can no longer draw them.
		drawThread.setRunning(false);
		while (retry) {
			try {
				drawThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

		if (pictureBitmap != null) {
			pictureBitmap.recycle();
			pictureBitmap = null;
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (foregroundBitmap != null) {
			foregroundBitmap.recycle();
			foregroundBitmap = null;
		}
	}

	Paint getPaint() {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		return paint;
	}

	Paint getFingerPaint() {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(40);
		// SRC with a fully transparent colour replaces pixels instead of blending, so the stroke
		// makes the foreground see-through along the finger path.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setColor(0x00ffffff);
		return paint;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float eventX = event.getX();
		final float eventY = event.getY();
		switch (event.getAction()) {
		// A press reports the start of a scratch and begins a new path at the touch point; a lift
		// only reports the stop and leaves the path in place.
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartScrap();
			}
			drawThread.setStartLine(eventX, eventY);
			break;
		case MotionEvent.ACTION_MOVE:
			drawThread.setStopLine(eventX, eventY);
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onStopScrap();
			}
			break;
		default:
			break;
		}
		// Always consumes the event so that the move and up events of the gesture keep arriving.
		return true;
	}

	private class DrawThread extends Thread {

		/**
		 * Minimum interval between frames in milliseconds, about 30 frames a second.
		 */
		private static final long DRAW_DELAY = 33;
		/**
		 * Movement in pixels, on either axis, needed before a new segment is added.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private SurfaceHolder surfaceHolder;
		private long prevTime;
		private Paint mPaint, mFingetPaint;
		private Path path;
		private float startX, startY;
		private volatile boolean runFlag = false;

		public DrawThread(SurfaceHolder surfaceHolder, Resources resources) {
			this.surfaceHolder = surfaceHolder;
			this.mPaint = getPaint();
			this.mFingetPaint = getFingerPaint();
			path = new Path();
			prevTime = System.currentTimeMillis();
		}

		public void setRunning(boolean run) {
			runFlag = run;
		}

		// The path is changed under the lock that the frame is drawn under.
		public void setStartLine(float x, float y) {
			synchronized (surfaceHolder) {
				path.reset();
				path.moveTo(x, y);
				startX = x;
				startY = y;
			}
		}

		public void setStopLine(float x, float y) {
			// Small moves are ignored. From (100,100), a move to (102,103) adds nothing, while a
			// move to (105,100) draws a segment and becomes the new reference point.
			float dx = Math.abs(x - startX);
			float dy = Math.abs(y - startY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				synchronized (surfaceHolder) {
					path.lineTo(x, y);
					startX = x;
					startY = y;
				}
			}
		}

		@Override
		public void run() {
			Canvas canvas;

			while (runFlag) {
				long now = System.currentTimeMillis();
				long elapsedTime = now - prevTime;
				// Draws only when more than DRAW_DELAY has passed; otherwise it sleeps the rest of
				// the interval plus 1 ms, so the next pass is due.
				if (elapsedTime > DRAW_DELAY) {
					prevTime = now;
					canvas = null;
					try {
						// lockCanvas can return null, for instance while the surface is not ready,
						// and the frame is then skipped. The canvas is posted in finally even when
						// drawing throws.
						canvas = surfaceHolder.lockCanvas(null);
						synchronized (surfaceHolder) {
							if (canvas != null) {
								draw(canvas, mPaint);
							}
						}
					} finally {
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				} else {
					try {
						Thread.sleep(1 + DRAW_DELAY - elapsedTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}

		/**
		 * The path is drawn into the foreground bitmap itself, so erased pixels remain after
		 * path.reset on the next press and scratches add up over strokes.
		 */
		void draw(Canvas canvas, Paint p) {
			if (pictureBitmap != null) {
				canvas.drawBitmap(pictureBitmap, 0, 0, p);
			}
			if (foregroundBitmap != null) {
				Canvas bitmapCanvas = new Canvas(foregroundBitmap);
				bitmapCanvas.drawPath(path, mFingetPaint);
				canvas.drawBitmap(foregroundBitmap, 0, 0, p);
			}

		}
	}
}
