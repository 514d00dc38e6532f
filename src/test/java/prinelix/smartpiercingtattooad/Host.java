package prinelix.smartpiercingtattooad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a run: Android launches engine, shows its surface, answers its permission
 * requests, serves the gallery and scans saved files. Tests touch the Panel as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.Display.class, Host.Lens.class, Host.Scanner.class})
public abstract class Host {

	/** The display: a screen-sized bitmap that keeps each posted frame. */
	@Implements(SurfaceView.class)
	public static class Display extends ShadowSurfaceView {
		/**
		 * Static so tests read it without holding the view; volatile because a thread other than
		 * the test's may post frames.
		 */
		static volatile Bitmap frame;
		static volatile int posted;
		/**
		 * Kept across frames and made at screen size on the first lock, so every frame draws into
		 * one bitmap.
		 */
		private Bitmap back;
		private final FakeSurfaceHolder screen = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				if (back == null) {
					back = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
				}
				return new Canvas(back);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				// A copy, so the test reads a finished frame while the next one is drawn into
				// back.
				frame = back.copy(Bitmap.Config.ARGB_8888, false);
				posted++;
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return screen;
		}
	}

	/** The graphics Camera's matrix; the app only rotates about Z. */
	@Implements(Camera.class)
	public static class Lens {
		/**
		 * Up to 8 nested saves; a ninth save, or a restore with none pending, throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private final float[] saved = new float[8];
		private int depth;
		private float rotationZ;

		@Implementation
		protected void save() {
			saved[depth++] = rotationZ;
		}

		@Implementation
		protected void restore() {
			rotationZ = saved[--depth];
		}

		@Implementation
		protected void rotateZ(float degrees) {
			rotationZ += degrees;
		}

		@Implementation
		protected void getMatrix(Matrix matrix) {
			// The sign is inverted: rotateZ(90) leaves the matrix at setRotate(-90).
			matrix.setRotate(-rotationZ);
		}
	}

	/** The media scanner reports each scanned file back on the main thread. */
	@Implements(MediaScannerConnection.class)
	public static class Scanner {
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			// Only the first path is reported.
			Uri uri = Uri.fromFile(new File(paths[0]));
			// Posted rather than called, so the app hears of the scan only when the main looper
			// next idles, as with a real scan.
			new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(paths[0], uri));
		}
	}

	/** The gallery's MediaStore: one row, the path of the picked image. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One row whatever is asked. MatrixCursor throws unless the projection has exactly one
			// column. A null path gives a null column, as a cancelled pick does.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// Must equal the intent the app started for a result, so receiveResult can find its request
	// code.
	static final Intent PICK = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

	ActivityController<engine> run;
	engine app;
	private boolean surfaceUp;

	// Device pixels; tests speak in the 480-wide virtual screen and map through trValueX and
	// trValueY.
	static int width() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	static int height() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** Launches engine, answers its storage request and waits until the menu is running. */
	void launch() {
		start();
		until(() -> (int) get(app, "AppState") == 1 && game().estadoJuego == game.EstadoJuegoMenu);
		// Lets the menu draw before tests read pixels or touch it.
		frames(3);
	}

	/** Launches engine, grants its storage request and shows its surface. */
	void start() {
		open(PackageManager.PERMISSION_GRANTED);
		surface(true);
	}

	/** Launches engine and gives the user's answer to its storage request. */
	void open(int answer) {
		// setup() runs create, start and resume, which leaves the storage request pending for
		// answer.
		run = Robolectric.buildActivity(engine.class).setup();
		app = run.get();
		answer(answer);
	}

	/** Launches with a 60x40 photo chosen in an earlier run, as pathfo02 holds it. */
	void launchWithPhoto() throws Exception {
		// Written before launch because the app reads pathfo02 as it starts.
		privateFile("pathfo02", jpeg("photo.jpg", 60, 40, 1));
		launch();
	}

	static void privateFile(String name, String text) throws Exception {
		try (OutputStreamWriter out = new OutputStreamWriter(
				RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE))) {
			out.write(text);
		}
	}

	/** The user answers the pending permission request. */
	void answer(int result) {
		// Needs a pending request; with none, getLastRequestedPermission gives null and this
		// throws.
		Intent answer = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
						shadowOf(app).getLastRequestedPermission().requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
		// The 1 reaches the app's onRequestPermissionsResult as the request code.
		shadowOf(app).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
		// The result is handled before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Makes or destroys the Panel's surface, as Android does when the app is shown or covered. */
	void surface(boolean up) {
		SurfaceHolder holder = app.miPanel.getHolder();
		if (up) {
			// Created, then sized, in the order Android uses.
			app.miPanel.surfaceCreated(holder);
			app.miPanel.surfaceChanged(holder, PixelFormat.RGBA_8888, width(), height());
		} else {
			// Taken before surfaceDestroyed so the join waits on the thread that was running. If
			// it is still running after 5 s, the test goes on without failing.
			Thread loop = get(app.miPanel, "thread");
			app.miPanel.surfaceDestroyed(holder);
			try {
				loop.join(5000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		surfaceUp = up;
	}

	@After
	public void stopLoop() {
		// Stops the drawing thread so it cannot post into the next test's Display.frame and
		// Display.posted.
		if (surfaceUp) surface(false);
	}

	/** Touches (x, y) to choose a photo, then the gallery returns the given file (or a cancel). */
	void pick(int x, int y, String path, int resultCode) {
		// The request answered so far, so the wait below sees only the new one.
		Object answered = shadowOf(app).getLastRequestedPermission();
		tap(x, y);
		// selectImage starts the picker, then asks to read storage
		until(() -> shadowOf(app).getLastRequestedPermission() != answered);
		answer(PackageManager.PERMISSION_GRANTED);
		// The picker covers the app: the surface goes and the activity pauses. The result arrives
		// before onResume, as on a device.
		surface(false);
		run.pause();
		Gallery.path = path;
		// Authority "media" routes the app's MediaStore query to Gallery. It is set up again on
		// each pick.
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(app).receiveResult(PICK, resultCode,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		run.resume();
		surface(true);
		frames(3);
	}

	/** A JPEG written where the gallery keeps it, with the given EXIF orientation. */
	static String jpeg(String name, int w, int h, int orientation) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 150, 120));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		// EXIF orientation 6 is a 90 degree turn, so the app should swap width and height.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
		exif.saveAttributes();
		return file.getPath();
	}

	game game() {
		return get(app, "miJuego");
	}

	/** A touch at a point of the 480-wide virtual screen, as the Panel receives it. */
	void touch(int action, int x, int y) {
		app.miPanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, app.trValueX(x), app.trValueY(y), 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Two frames let the drawing loop act on the tap.
		frames(2);
	}

	/** Holds a button down until the condition holds. */
	void hold(int x, int y, BooleanSupplier condition) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		until(condition);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The activity that the app has started with this action. */
	Intent started(String action) {
		until(() -> shadowOf(app).peekNextStartedActivity() != null
				&& action.equals(shadowOf(app).peekNextStartedActivity().getAction()));
		// Consumes the intent, so a second call for the same action waits for a new start.
		return shadowOf(app).getNextStartedActivity();
	}

	void frames(int count) {
		// Counted from now; frames posted earlier do not count.
		int target = Display.posted + count;
		until(() -> Display.posted >= target);
	}

	static void until(BooleanSupplier condition) {
		// Each test waits at most 15 s. The main looper is idled on every turn so posted results
		// and scans run.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
			// getDeclaredField looks only in the owner's own class, not in its superclasses.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
