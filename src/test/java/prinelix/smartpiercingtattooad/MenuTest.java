/*
 * Drives the menu with Host's launch and tap helpers, then checks the results by reading private
 * fields of the game and the activity through get. Every test here launches a fresh engine and
 * reaches the menu before it acts. Coordinates are on the 480-wide virtual screen. State changes
 * come from the Panel's loop thread, so checks poll with until rather than reading a field right
 * after the tap.
 */
package prinelix.smartpiercingtattooad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The menu's own controls. */
public class MenuTest extends Host {

	@Test
	public void infoShowsCreditsAndATouchReturns() {
		launch();
		// The info button sits at the lower right of the menu and switches the game to credits.
		tap(440, 525);
		until(() -> game().estadoJuego == game.EstadoJuegoCreditos);
		// Any touch in credits leads back to the menu, so the centre of the screen is used.
		tap(240, 300);
		until(() -> game().estadoJuego == game.EstadoJuegoMenu);
	}

	@Test
	public void backAsksToExitAndYesSavesAndFinishes() {
		launch();
		tap(440, 525);
		until(() -> game().estadoJuego == game.EstadoJuegoCreditos);
		// From credits, back returns to the menu without asking, so no dialog exists yet.
		back();
		until(() -> game().estadoJuego == game.EstadoJuegoMenu);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Only on the menu does back raise the exit question, and its message is the salir string.
		back();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.salir), shadowOf(question).getMessage().toString());
		// The negative button must close the dialog and leave the activity running, so both values
		// must be false.
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(question.isShowing() || app.isFinishing());

		// Each back creates a new dialog, so the latest one is fetched again before its positive
		// button is clicked.
		back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(app.isFinishing());
		// Yes stores state before finishing, so datosfot4 in the private files directory must not
		// be empty.
		assertTrue(new File(app.getFilesDir(), "datosfot4").length() > 0);
	}

	void back() {
		// Sends a back key-down straight to onKeyDown and then idles the main looper, so any
		// dialog it builds is already showing when the test looks.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void privacyPolicyOpensTheBrowser() {
		launch();
		tap(440, 455);
		// started polls until an ACTION_VIEW activity has been launched, and then takes its data
		// URI.
		assertEquals("https://privacy-policy.example/home", started(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void eachCategoryButtonFillsTheStripWithItsItems() {
		launch();
		// Each row holds {x, y, expected tipoPiercing, expected maximoPiercings}. Category 0 comes
		// last because a fresh launch already shows it, so its button is only proven after the
		// others have changed it.
		int[][] buttons = {{241, 44, 1, 52}, {335, 44, 2, 74}, {426, 44, 6, 50}, {30, 141, 3, 52},
				{30, 218, 4, 22}, {30, 296, 5, 19}, {150, 44, 0, 52}};
		for (int[] button : buttons) {
			tap(button[0], button[1]);
			until(() -> (int) get(game(), "tipoPiercing") == button[2]
					&& (int) get(game(), "maximoPiercings") == button[3]);
		}
	}

	@Test
	public void stripScrollsBetweenItsEndsAndTheArrowsFollow() {
		launch();
		// Dragging the strip 300 virtual pixels to the left scrolls it by 300. The delta of 1
		// allows for rounding through trValueX, and midway both arrows show.
		touch(MotionEvent.ACTION_DOWN, 400, 600);
		touch(MotionEvent.ACTION_MOVE, 100, 600);
		assertEquals(300, (int) get(game(), "listaPiercingX"), 1);
		assertTrue((boolean) get(game(), "pintaflechaizq") && (boolean) get(game(), "pintaflechader"));

		// A far drag stops at the right end, 52 items at 96 each minus the 480-pixel screen, which
		// is 4512, and the right arrow hides.
		touch(MotionEvent.ACTION_MOVE, -5000, 600);
		assertEquals(52 * 96 - 480, (int) get(game(), "listaPiercingX"));
		assertFalse((boolean) get(game(), "pintaflechader"));

		// Dragging back past the start stops at 0, so only the right arrow remains.
		touch(MotionEvent.ACTION_MOVE, 5000, 600);
		assertEquals(0, (int) get(game(), "listaPiercingX"));
		assertFalse((boolean) get(game(), "pintaflechaizq"));
		assertTrue((boolean) get(game(), "pintaflechader"));

		// Lifting the finger after a drag places nothing: slot 0 stays empty, while a tap on the
		// strip would fill it.
		touch(MotionEvent.ACTION_UP, 5000, 600);
		frames(2);
		assertEquals(0, (int) get(game().piercing[0], "estado"));
	}

	@Test
	public void aLoadedInterstitialShowsOnceOnTheStripAndTheGameGoesOn() {
		launch();
		// Here a load succeeds at once and calls the listener's onAdLoaded, which the app turns
		// into anuncioCargado.
		InterstitialAd interstitial = get(app, "mInterstitialAd");
		interstitial.loadAd(new AdRequest.Builder().build());
		assertTrue(app.anuncioCargado);

		// A tap on the strip shows the ad. Show closes it at once, so afterwards nothing is
		// loaded, the flag is cleared and the game is not frozen.
		tap(240, 600);
		assertFalse(interstitial.isLoaded() || app.anuncioCargado || app.gameFrozen);
		// contadorCiclos growing over three more frames shows that the game loop keeps running
		// after the ad.
		int cycles = get(game(), "contadorCiclos");
		frames(3);
		assertTrue((int) get(game(), "contadorCiclos") > cycles);
	}
}
