/*
 * Runs the start without launch's wait and checks a logo frame once ContadorLogoBenu passes 61. It
 * then waits for the menu, writes the frame to target/screen.png and checks the colours of a few
 * controls. Every sample goes through at, which turns virtual coordinates into device ones.
 */
package prinelix.smartpiercingtattooad;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.FileOutputStream;
import org.junit.Test;

/** The start: the logo, then the menu; the screen is written to target/screen.png. */
public class StartTest extends Host {

	@Test
	public void logoThenMenu() throws Exception {
		start();
		// frames(1) makes sure that the frame sampled was posted after the counter passed 61.
		until(() -> (int) get(app, "ContadorLogoBenu") > 61);
		frames(1);
		int logo = at(Display.frame, 240, 270);
		assertTrue(Color.red(logo) > 200 && Color.green(logo) > 100 && Color.blue(logo) < 60);
		assertTrue("Loading...", light(Display.frame, 570, 610));
		until(() -> game().estadoJuego == game.EstadoJuegoMenu);
		// Waiting past 80 cycles gives the menu time to draw fully before the screenshot is taken.
		until(() -> (int) get(game(), "contadorCiclos") > 80);
		frames(2);
		Bitmap screen = Display.frame;
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int photoButton = at(screen, 50, 28);
		assertTrue(Color.red(photoButton) > 200 && Color.green(photoButton) > 200 && Color.blue(photoButton) < 200);
		int noseButton = at(screen, 241, 20);
		assertTrue(Color.blue(noseButton) > 200 && Color.red(noseButton) < 120);
		int firstItem = at(screen, 15, 600);
		assertTrue(Color.red(firstItem) > 150 && Color.green(firstItem) < 100);
		assertTrue("help text", light(screen, 180, 215));
	}

	/** Whether light text shows between two heights of the screen. */
	boolean light(Bitmap screen, int top, int bottom) {
		// Scans x from 30 to 449 only. Any pixel with all three channels above 200 counts as light
		// text.
		for (int x = 30; x < 450; x++) {
			for (int y = top; y < bottom; y++) {
				int pixel = at(screen, x, y);
				if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) return true;
			}
		}
		return false;
	}

	int at(Bitmap screen, int x, int y) {
		// Converts to device pixels so that each sample lands where the app drew.
		return screen.getPixel(app.trValueX(x), app.trValueY(y));
	}
}
