package prinelix.smartpiercingtattooad;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.FileOutputStream;
import org.junit.Test;

/** The start: engine draws the menu; the screen is written to target/screen.png. */
public class StartTest extends Host {

	@Test
	public void menuIsDrawn() throws Exception {
		launch();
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
		boolean helpText = false;
		for (int x = 30; x < 450 && !helpText; x++) {
			for (int y = 180; y < 215; y++) {
				helpText |= Color.green(at(screen, x, y)) > 200 && Color.blue(at(screen, x, y)) > 200;
			}
		}
		assertTrue(helpText);
	}

	int at(Bitmap screen, int x, int y) {
		return screen.getPixel(app.trValueX(x), app.trValueY(y));
	}
}
