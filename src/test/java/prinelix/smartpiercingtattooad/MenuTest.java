package prinelix.smartpiercingtattooad;

import org.junit.Test;

/** The menu's own controls. */
public class MenuTest extends Host {

	@Test
	public void infoShowsCreditsAndATouchReturns() {
		launch();
		tap(440, 525);
		until(() -> game().estadoJuego == game.EstadoJuegoCreditos);
		tap(240, 300);
		until(() -> game().estadoJuego == game.EstadoJuegoMenu);
	}
}
