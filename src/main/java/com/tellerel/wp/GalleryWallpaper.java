/*
 * Live wallpaper engine that cycles through the asset pictures. showNewImage moves a wrapping
 * index forward, decodes the next bitmap and keeps the old one as previous, then calls draw. draw
 * paints one frame and schedules what comes next: a chain of drawFrame posts while fadeStep climbs
 * to FADE_STEPS, then a nextImage post, which is queued only while visible. draw first removes
 * both pending runnables from the one Handler, so at most one of them is pending after it returns.
 * Touches go to a GestureDetector built with a DoubleTapGestureListener that receives this engine.
 */
package com.tellerel.wp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Live wallpaper: the app's pictures (assets/pictures) one at a time, scaled to the surface. The
 * next one comes after the time between pictures, with the chosen transition, or on a double tap
 * when click to change is on. Settings: GalleryWallpaperSettings.
 */
public class GalleryWallpaper extends WallpaperService {

	// A fade takes FADE_STEPS frames, FADE_FRAME ms apart.
	static final int FADE_STEPS = 10;
	/**
	 * With these values a whole fade lasts about 10 × 50 = 500 ms.
	 */
	static final int FADE_FRAME = 50;

	@Override
	public Engine onCreateEngine() {
		return new GalleryEngine();
	}

	public class GalleryEngine extends Engine {
		/**
		 * Both runnables are posted to this Handler, and draw and onDestroy remove them by
		 * identity, so the same Runnable instances must be reused for every post.
		 */
		private final Handler handler = new Handler();
		private final Runnable nextImage = new Runnable() {
			@Override
			public void run() {
				showNewImage();
			}
		};
		private final Runnable drawFrame = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		SharedPreferences prefs;
		GestureDetector gestureDetector;
		String[] pictures;
		/**
		 * Starting at -1 makes the first showNewImage land on index 0, because (-1 + 1) % n = 0.
		 */
		int current = -1;
		Bitmap picture, previous;
		/**
		 * fadeStep equal to FADE_STEPS means no fade is running; any lower value means previous is
		 * still drawn under a partly transparent picture.
		 */
		int fadeStep = FADE_STEPS;
		/**
		 * Set by onVisibilityChanged. draw queues the next picture only while this is true, so a
		 * hidden wallpaper stops advancing once its fade ends.
		 */
		boolean visible;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			prefs = PreferenceManager.getDefaultSharedPreferences(GalleryWallpaper.this);
			gestureDetector = new GestureDetector(GalleryWallpaper.this, new DoubleTapGestureListener(this));
			setTouchEventsEnabled(true);
			try {
				// An IOException leaves an empty array. showNewImage then returns at once, and
				// nothing is ever drawn.
				pictures = getAssets().list("pictures");
			} catch (IOException e) {
				pictures = new String[0];
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(nextImage);
			handler.removeCallbacks(drawFrame);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// Hiding cancels only the next-picture timer, so a pending fade frame still runs.
			// Showing again loads the first picture if none is set yet; otherwise it redraws and
			// re-arms the timer.
			if (!visible)
				handler.removeCallbacks(nextImage);
			else if (picture == null)
				showNewImage();
			else
				draw();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Redraws at the new size only once a picture exists, since there is nothing to scale
			// before that.
			if (picture != null)
				draw();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			gestureDetector.onTouchEvent(event);
		}

		public boolean allowClickToChange() {
			// Defaults to on when the preference has never been saved.
			return prefs.getBoolean("click_to_change_pref", true);
		}

		// Shows the next picture, fading from the one before when the transition is fade.
		public void showNewImage() {
			if (pictures.length == 0)
				return;
			// Wraps around: with 3 pictures the order is 0, 1, 2, 0, and so on.
			current = (current + 1) % pictures.length;
			previous = picture;
			try {
				InputStream in = getAssets().open("pictures/" + pictures[current]);
				picture = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				// On a read failure the old bitmap stays on screen, and previous and picture refer
				// to the same bitmap.
				picture = previous;
			}
			boolean fade = "fade".equals(prefs.getString("transition_pref", "fade"));
			// A fade starts at step 0 only when there is an older picture to fade from. The first
			// picture, or any transition other than fade, is drawn fully opaque at once.
			fadeStep = fade && previous != null ? 0 : FADE_STEPS;
			draw();
		}

		// Draws the current frame, then schedules the next fade frame or, when visible, the next
		// picture.
		private void draw() {
			// Clearing both runnables here keeps a tap or a visibility change from adding a second
			// timer on top of one that is already pending.
			handler.removeCallbacks(nextImage);
			handler.removeCallbacks(drawFrame);
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = holder.lockCanvas();
			// lockCanvas gives null when the surface isn't ready. The frame is then skipped, but
			// the scheduling below still runs.
			if (canvas != null) {
				try {
					canvas.drawColor(Color.BLACK);
					if (fadeStep < FADE_STEPS)
						drawScaled(canvas, previous, 255);
					// Alpha grows linearly in integer math: step 3 gives 255 * 3 / 10 = 76, and
					// step 10 gives 255.
					drawScaled(canvas, picture, 255 * fadeStep / FADE_STEPS);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// The draw made at fadeStep == FADE_STEPS is the last, fully opaque one, and it is the
			// draw that arms the picture timer.
			if (fadeStep < FADE_STEPS) {
				fadeStep++;
				handler.postDelayed(drawFrame, FADE_FRAME);
			} else if (visible) {
				// The interval is stored as a string of seconds with default 10; for example, 10
				// gives a delay of 10000 ms.
				long seconds = Long.parseLong(prefs.getString("time_between_pictures", "10"));
				handler.postDelayed(nextImage, seconds * 1000);
			}
		}

		private void drawScaled(Canvas canvas, Bitmap bitmap, int alpha) {
			// Bitmap filtering smooths the stretch. The destination rectangle is the whole canvas,
			// so the aspect ratio is not kept.
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setAlpha(alpha);
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
		}
	}
}
