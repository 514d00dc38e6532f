/*
 * Tests the photo from choosing it to saving and sharing it. pick runs the gallery round trip
 * through Host's Gallery provider, while launchWithPhoto and privateFile plant saved state before
 * a launch. Sprite 199 holds the chosen photo, so its size shows what the app loaded. The photo's
 * controls are the held buttons at x 440, two-finger pinches built by pinch, and drags. Saving and
 * sharing are checked through the intents the app starts and the JPEGs it writes to external
 * storage.
 */
package prinelix.smartpiercingtattooad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The photo: choosing it, keeping it across launches, its controls, saving and sharing. */
public class PhotoTest extends Host {

	@Test
	public void touchingThePhotoAreaPicksAPhoto() throws Exception {
		launch();
		// EXIF orientation 1 means upright, so the sprite keeps the file's 60x40 size.
		String photo = jpeg("photo.jpg", 60, 40, 1);
		pick(240, 300, photo, Activity.RESULT_OK);
		until(() -> game().tenemosFoto);
		assertEquals(60, app.getSpriteWidth(199));
		assertEquals(40, app.getSpriteHeight(199));
		// The chosen path is kept as the first line of the private file pathfo02 for later
		// launches.
		try (BufferedReader saved = new BufferedReader(new FileReader(new File(app.getFilesDir(), "pathfo02")))) {
			assertEquals(photo, saved.readLine());
		}
	}

	@Test
	public void pickerResultsThatGiveNoOrAnotherPhoto() throws Exception {
		launch();
		// A cancelled pick sets the selection state to FALLO and leaves the game without a photo.
		pick(240, 300, null, Activity.RESULT_CANCELED);
		assertEquals(engine.ESTADO_SELECCION_FOTO_FALLO, app.estadoSeleccionFoto);
		assertFalse(game().tenemosFoto);

		// EXIF orientation 6 means the picture is turned a quarter turn, so the app swaps the
		// sides: 60x40 becomes 40x60.
		pick(240, 300, jpeg("turned.jpg", 60, 40, 6), Activity.RESULT_OK);
		until(() -> game().tenemosFoto);
		assertEquals(40, app.getSpriteWidth(199));
		assertEquals(60, app.getSpriteHeight(199));

		// The photo button at the top left also starts a pick. A path that cannot be opened ends
		// in state NADA, and sprite 199 then reports 300x400 instead of the photo's size.
		pick(40, 50, "/no-such-folder/gone.jpg", Activity.RESULT_OK);
		until(() -> app.estadoSeleccionFoto == engine.ESTADO_SELECCION_FOTO_NADA);
		assertEquals(300, app.getSpriteWidth(199));
		assertEquals(400, app.getSpriteHeight(199));
	}

	@Test
	public void deniedStorageShowsAToast() {
		// open answers the storage request with a denial and never shows the surface, so only the
		// toast is checked.
		open(PackageManager.PERMISSION_DENIED);
		assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondLaunchRestoresThePhotoAndTheLayout() throws Exception {
		launch();
		pick(240, 300, jpeg("photo.jpeg", 60, 40, 1), Activity.RESULT_OK);
		until(() -> game().tenemosFoto);
		// The category 3 button and then the first strip item put a type-3 piece in slot 0, which
		// is checked after the relaunch.
		tap(30, 141);
		tap(48, 600);
		// The first hold grows the photo past 70. The second turns it into the window 301 to 354,
		// away from the wrap-around near 0, so the value cannot pass the check while it wraps.
		hold(440, 296, () -> (float) get(game(), "sizeFoto") > 70);
		hold(440, 218, () -> (int) get(game(), "rotacionFoto") > 300 && (int) get(game(), "rotacionFoto") < 355);
		// A short drag changes the layout once more before it is captured.
		touch(MotionEvent.ACTION_DOWN, 330, 450);
		touch(MotionEvent.ACTION_MOVE, 360, 420);
		touch(MotionEvent.ACTION_UP, 360, 420);
		Object[] before = layout();
		// surface(false) stops and joins the loop thread before the activity goes through pause,
		// stop and destroy.
		surface(false);
		run.pause().stop().destroy();

		// The second engine must bring back the photo, every layout field and slot 0's piece from
		// what the first run left behind.
		launch();
		assertTrue(game().tenemosFoto);
		assertEquals(60, app.getSpriteWidth(199));
		assertArrayEquals(before, layout());
		assertEquals(3, (int) get(game().piercing[0], "tipo"));
		assertEquals(1, (int) get(game().piercing[0], "estado"));
	}

	Object[] layout() {
		game g = game();
		// Boxed values in a fixed order, so that assertArrayEquals compares each one with equals:
		// photo position, size, rotation, category, then slot 0's position and size.
		return new Object[] {get(g, "fotoX"), get(g, "fotoY"), get(g, "sizeFoto"), get(g, "rotacionFoto"),
				get(g, "tipoPiercing"), get(g.piercing[0], "x"), get(g.piercing[0], "y"), get(g.piercing[0], "size")};
	}

	@Test
	public void savedStateThatIsRefused() throws Exception {
		// Planted state that the app must refuse: a path in a folder that does not exist, and a
		// data file too short to read.
		privateFile("pathfo02", "/no-such-folder/nodot");
		privateFile("datosfot4", "short");
		launch();
		// After the refusal the defaults stay: no photo, size 60 and slot 0 empty, and reading the
		// data again still fails.
		assertFalse(game().tenemosFoto);
		assertEquals(60f, (float) get(game(), "sizeFoto"), 0);
		assertEquals(0, (int) get(game().piercing[0], "estado"));
		assertFalse(game().leerDatosFoto());
	}

	@Test
	public void heldButtonsPinchAndDragKeepThePhotoInBounds() throws Exception {
		launchWithPhoto();
		// One finger goes down, then a second finger 200 device pixels below it. Each later move
		// sets the span that the pinch scales by.
		touch(MotionEvent.ACTION_DOWN, 240, 200);
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
		pinch(MotionEvent.ACTION_MOVE, 240);
		// Widening the span from 240 to 1000 grows the photo past 100.
		pinch(MotionEvent.ACTION_MOVE, 1000);
		assertTrue((float) get(game(), "sizeFoto") > 100);
		// The widest span stops at exactly 240, and going back to span 200 gives exactly 20.
		pinch(MotionEvent.ACTION_MOVE, 1800);
		assertEquals(240f, (float) get(game(), "sizeFoto"), 0);
		pinch(MotionEvent.ACTION_MOVE, 200);
		assertEquals(20f, (float) get(game(), "sizeFoto"), 0);
		// The second finger's down and up carry pointer index 1 inside the action bits.
		pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
		touch(MotionEvent.ACTION_UP, 240, 200);

		// The two lower buttons take the size to exactly 25 and then to 240. The two upper ones
		// turn the photo past 300 and then back below 10.
		hold(440, 373, () -> (float) get(game(), "sizeFoto") == 25);
		hold(440, 296, () -> (float) get(game(), "sizeFoto") == 240);
		hold(440, 218, () -> (int) get(game(), "rotacionFoto") > 300);
		hold(440, 141, () -> (int) get(game(), "rotacionFoto") < 10);

		touch(MotionEvent.ACTION_DOWN, 240, 300);
		touch(MotionEvent.ACTION_MOVE, 340, 400);
		// After a drag of 100 by 100, fotoX reads 40. Moves up to (1040, 1100) stop it at 250 and
		// 300, and moving back past the start stops it at -250 and -300.
		assertEquals(40, (int) get(game(), "fotoX"));
		for (int i = 2; i <= 8; i++) touch(MotionEvent.ACTION_MOVE, 240 + 100 * i, 300 + 100 * i);
		assertEquals(250, (int) get(game(), "fotoX"));
		assertEquals(300, (int) get(game(), "fotoY"));
		// Sixteen steps of -100 take the finger from (1040, 1100) to (-560, -500), well past the
		// opposite limits.
		for (int i = 1; i <= 16; i++) touch(MotionEvent.ACTION_MOVE, 1040 - 100 * i, 1100 - 100 * i);
		assertEquals(-250, (int) get(game(), "fotoX"));
		assertEquals(-300, (int) get(game(), "fotoY"));
	}

	/** Two fingers at the span given (device pixels), one above the other. */
	void pinch(int action, float span) {
		// The pointer-count form of obtain needs properties and coordinates for both fingers, with
		// ids 0 and 1.
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		fingers[1].id = 1;
		// Both fingers share one x, so the span is purely vertical.
		at[0].x = at[1].x = app.trValueX(240);
		at[0].y = app.trValueY(200);
		// The span is added after the y has been converted, so it counts in device pixels, not
		// virtual ones.
		at[1].y = at[0].y + span;
		app.miPanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void saveWritesNumberedJpegsAndOpensTheViewer() throws Exception {
		launchWithPhoto();
		// Two saves in a row must be numbered isp1 and isp2 under smartapp on external storage,
		// and each one opens the viewer.
		for (int n = 1; n <= 2; n++) {
			tap(30, 450);
			File saved = new File(Environment.getExternalStorageDirectory(), "smartapp/isp" + n + ".jpg");
			assertEquals(Uri.fromFile(saved), started(Intent.ACTION_VIEW).getData());
			BitmapFactory.Options size = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the header, which gives the type and size, and the
			// test expects 239x351.
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(saved.getPath(), size);
			assertEquals("image/jpeg", size.outMimeType);
			assertEquals(239, size.outWidth);
			assertEquals(351, size.outHeight);
			// The message shows the saved path relative to external storage, after the
			// cadenaGuardado text.
			assertEquals(app.getString(R.string.cadenaGuardado) + " /smartapp/isp" + n + ".jpg", get(game(), "textoMensaje"));
		}
	}

	@Test
	public void shareSendsTheSavedJpeg() throws Exception {
		launchWithPhoto();
		// The share button wraps an ACTION_SEND in a chooser. Its EXTRA_STREAM points to isp1.jpg,
		// the name the first save takes.
		tap(30, 373);
		Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		File saved = new File(Environment.getExternalStorageDirectory(), "smartapp/isp1.jpg");
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
