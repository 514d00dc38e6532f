/*
 * Drives an Android photo-decorating screen. Up to 30 placed overlay items sit on a user-chosen
 * photo, and the class runs fixed-step logic and drawing through the engine, turns touches into
 * buttons and drags, and saves the photo path and layout to private files. processGame is the
 * per-frame entry: it catches up logic in 25 ms steps, then paints the menu or the credits.
 * onTouch mostly sets order flags that later logic or paint steps consume. initGame must run
 * first, because it creates the slot objects that every other method dereferences. finishGame
 * writes the layout that leerDatosFoto reads back.
 */
package prinelix.smartpiercingtattooad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class game {

	/**
	 * Slot count for placed items. It also fixes the layout of the saved data file, which holds
	 * exactly this many records, so changing it makes older files unreadable. On-screen sprites
	 * use indices 22 up to 22 plus this count minus one.
	 */
	private static final int MAXIMO_PIERCINGS = 30;

	/**
	 * Width of one list cell in virtual units. Item i is centred at i*96+48 minus the scroll, so
	 * item 2 sits at 240 when the scroll is 0.
	 */
	private static final int AnchoElementoListaPiercings = 96;

	/**
	 * Length of one logic step. processGame caps the backlog at 12 steps, which is 300 ms.
	 */
	private static final int MILISEGUNDOS_POR_CICLO = 25;

	/**
	 * Photo scale as a percentage, drawn as sizeFoto/100, so the initial 60 draws at 0.6. The
	 * buttons keep it in 25..240 and a pinch keeps it in 20..240.
	 */
	private volatile float sizeFoto;
	/**
	 * Current category index, used to index totalPiercings and the resource switches.
	 * tipoPiercingOld holds the last category whose list was loaded, so a difference between the
	 * two means the list must reload.
	 */
	private volatile int tipoPiercing = 0;
	private volatile int tipoPiercingOld = 0;
	/**
	 * listaPiercingX is the target list scroll in virtual units, clamped while dragging.
	 * listaPiercingX_Suave eases toward it on each paint.
	 */
	private volatile int listaPiercingX;
	private volatile int listaPiercingX_Suave;
	/**
	 * Photo rotation in degrees. The rotate buttons wrap it so it stays in 0..359.
	 */
	private int rotacionFoto;
	private int anchoFoto;
	private int altoFoto;
	/**
	 * Public order flags set by onTouch. The zoom and rotate ones act on every logic step while
	 * the finger is down and are cleared on ACTION_UP or ACTION_CANCEL. The photo-select and
	 * credits ones are one-shot and are cleared when consumed.
	 */
	public boolean ordenSeleccionarFoto;
	public boolean ordenAmpliar;
	public boolean ordenReducir;
	public boolean ordenRotIzq;
	public boolean ordenRotDer;
	/**
	 * Distance of the list strip's centre line above the bottom edge, set to 15% of the virtual
	 * height. For a height of 854, rAlto(0.15f) gives 1500*854/10000 = 128.
	 */
	private int desplazamientoMenu = 0;
	/**
	 * Offset added to each new item so that successive items do not stack exactly. It runs 40, 80,
	 * 120, 160, then 200 is over 160 and becomes 50, then 90, 130, 170 becomes 20, and so on.
	 */
	private int nCreacion = 0;
	private volatile int maximoPiercings = 0;

	/**
	 * Slot currently being dragged on screen, or -1 when none.
	 */
	private volatile int piercingSeleccionadoPantalla = -1;

	/**
	 * piercingModificar is the slot whose edit buttons are shown. piercingModificarTiempo counts
	 * down in logic steps, so 120 is about 3 s at 25 ms. piercingModificarX/Y record where
	 * pintarMenu last drew the buttons, and onTouch hit-tests against those values so the touch
	 * zones follow what is drawn.
	 */
	private volatile int piercingModificar = 0;
	private volatile int piercingModificarTiempo = 0;
	private volatile int piercingModificarX = 0;
	private volatile int piercingModificarY = 0;

	/**
	 * Starts true so the first logic step loads the list even though initGame has already made
	 * tipoPiercingOld equal tipoPiercing.
	 */
	private boolean forzarCarga = true;

	/**
	 * Visibility of the list scroll arrows. The left arrow is hidden at scroll 0 and the right
	 * arrow at the maximum scroll.
	 */
	private boolean pintaflechaizq = false;
	private boolean pintaflechader = true;

	engine miEngine;
	private long lastTime;
	public int estadoJuego;
	public static final int EstadoJuegoMenu = 1;
	public static final int EstadoJuegoCreditos = 2;

	/**
	 * Item count per category 0..6. Item i's drawable is the category's base resource id plus i,
	 * so each count must match the run of consecutive drawables after that base.
	 */
	private static final int[] totalPiercings = {

	52, 52, 74, 52, 22, 19, 50 };

	public boolean tenemosFoto = false;

	/**
	 * Offset of the photo centre from the screen centre in virtual units, clamped to ±250
	 * horizontally and ±300 vertically while dragging.
	 */
	private int fotoX;
	private int fotoY;
	/**
	 * Last touch position in raw device pixels, used to turn ACTION_MOVE events into deltas.
	 */
	private int ultimoArrastreX;
	private int ultimoArrastreY;
	private boolean arrastrandoFoto = false;
	private boolean arrastrandoLista = false;
	private boolean seleccionarPiercingLista = false;
	private boolean arrastrandoPiercingPantalla = false;
	/**
	 * While true, photo drags still update the last touch position but do not move the photo, so a
	 * pinch does not also pan it.
	 */
	public volatile boolean gestureEscalando = false;
	/**
	 * Save request consumed at the end of pintarMenu. facebook chooses between sharing and opening
	 * the result. contadorGuardarImagen is the next file number and is persisted, so numbering
	 * continues across runs.
	 */
	private boolean ordenGuardarImagen = false;
	private boolean facebook = false;
	private int contadorGuardarImagen = 1;
	/**
	 * Logic steps since iniciaMenu. It drives the pulsing alpha and the 60-step delay before the
	 * help box appears.
	 */
	private int contadorCiclos;

	public boolean ordenCreditos;

	private String cadenaGuardarImagen = "";
	private String cadenaBy = "By Smart Piercings";
	private String textoMensaje = "";
	/**
	 * Counted down once per painted frame in pintarMenu, not per logic step.
	 */
	private int tiempoMensaje = 0;

	private static final int EstadoLibre = 0;
	private static final int EstadoOcupado = 1;

	private static final int Grafico_background = 0;
	private static final int Grafico_camara = 1;

	private static final int Grafico_listaPiercings = 72;

	private static final int Grafico_PiercingsPantalla = 22;
	private static final int Grafico_flechaizq = 20;
	private static final int Grafico_flechader = 21;
	public static final boolean FotoPorDefecto = false;
	public static final boolean masProgramas = false;

	/**
	 * The elements stay null until initGame fills them.
	 */
	Piercing[] piercing = new Piercing[MAXIMO_PIERCINGS];

	/**
	 * One placement slot. tiempo counts logic steps since creation and drives the fade-in in
	 * pintaPiercings.
	 */
	private class Piercing {
		int estado = EstadoLibre;
		int tipo;
		int numero;
		int x;
		int y;
		float rotacion;
		float size;
		int tiempo;
	}

	/**
	 * Only stores the engine. The slots and sprites are created later in initGame.
	 */
	game(engine E) {
		miEngine = E;
	}

	/**
	 * Clears the screen and creates the slots before borraTodosPiercings touches them, then loads
	 * the fixed sprites. iniciaMenu runs before leerDatosFoto, so the saved offset, scale and
	 * layout overwrite the defaults it sets. Syncing tipoPiercingOld at the end leaves forzarCarga
	 * as the only trigger for the first list load.
	 */
	public void initGame() {
		int i;

		miEngine.setColor(255, 0, 0, 0);
		miEngine.fillArea(0, 0, miEngine.AnchoDevice, miEngine.AltoDevice);

		desplazamientoMenu = rAlto(0.15f);

		for (i = 0; i < MAXIMO_PIERCINGS; i++) {
			piercing[i] = new Piercing();
		}
		borraTodosPiercings();

		miEngine.loadSprite(Grafico_background, R.drawable.cachitofondo);
		miEngine.loadSprite(Grafico_camara, R.drawable.camarasola);
		miEngine.loadSprite(2, R.drawable.camarabrillo);
		miEngine.loadSprite(3, R.drawable.a_ceja);
		miEngine.loadSprite(4, R.drawable.a_narizcentro);
		miEngine.loadSprite(5, R.drawable.a_oreja);
		miEngine.loadSprite(6, R.drawable.a_labio);
		miEngine.loadSprite(7, R.drawable.a_lengua);
		miEngine.loadSprite(8, R.drawable.a_ombligo);
		miEngine.loadSprite(9, R.drawable.a_tattoo);

		miEngine.loadSprite(10, R.drawable.facebook);
		miEngine.loadSprite(11, R.drawable.carpeta);
		miEngine.loadSprite(12, R.drawable.lupa_izquierda);
		miEngine.loadSprite(13, R.drawable.lupa_derecha);
		miEngine.loadSprite(14, R.drawable.lupa_mas);
		miEngine.loadSprite(15, R.drawable.lupa_menos);
		miEngine.loadSprite(16, R.drawable.borrar);
		miEngine.loadSprite(17, R.drawable.info);

		miEngine.loadSprite(18, R.drawable.privacypolicy);

		miEngine.loadSprite(Grafico_flechaizq, R.drawable.flechaizq);
		miEngine.loadSprite(Grafico_flechader, R.drawable.flechader);

		miEngine.setAntialias(true);

		miEngine.setText(miEngine.trValue(20));

		// Skips reloading the saved path when a new selection has just succeeded, since fisicaMenu
		// adopts that one. Thanks to short-circuiting, reloadImage runs only if a path was read.
		if ((miEngine.estadoSeleccionFoto != engine.ESTADO_SELECCION_FOTO_EXITO) && leerPathFoto() && miEngine.reloadImage()) {
			tenemosFoto = true;
		}

		iniciaMenu();

		leerDatosFoto();

		tipoPiercingOld = tipoPiercing;
	}

	/**
	 * Fills the lowest free slot. When all 30 are busy, nothing happens. The slot's screen sprite
	 * at 22+i is replaced with the category's screen base resource plus numero, and tiempo 0
	 * restarts the fade-in. With autorrotar set, a sprite under 60 px on both sides has its size
	 * doubled, so 1 becomes 2; leerDatosFoto passes false so restored sizes are not doubled again.
	 * The new item then shows its edit buttons for 100 steps.
	 */
	void creaPiercing(int tipo, int numero, int x, int y, float rotacion, float size, boolean autorrotar) {
		int i;
		for (i = 0; i < MAXIMO_PIERCINGS; i++) {
			if (piercing[i].estado == EstadoLibre) {
				piercing[i].tiempo = 0;
				piercing[i].tipo = tipo;
				piercing[i].numero = numero;
				piercing[i].x = x;
				piercing[i].y = y;
				piercing[i].rotacion = rotacion;
				piercing[i].size = size;
				int grafico = dameRecursoPiercingPantalla(tipo);
				miEngine.removeSprite(Grafico_PiercingsPantalla + i);
				miEngine.loadSprite(Grafico_PiercingsPantalla + i, grafico + numero);

				if (autorrotar && (miEngine.Sprites[Grafico_PiercingsPantalla + i].getWidth() < 60) && (miEngine.Sprites[Grafico_PiercingsPantalla + i].getHeight() < 60)) {
					piercing[i].size = piercing[i].size * 2;
				}

				piercing[i].estado = EstadoOcupado;

				piercingModificar = i;
				piercingModificarTiempo = 100;
				return;
			}
		}
	}

	/**
	 * Only flips the state. Fields and sprites stay and are overwritten when creaPiercing reuses
	 * the slot.
	 */
	void borraTodosPiercings() {
		int i;

		for (i = 0; i < MAXIMO_PIERCINGS; i++) {
			piercing[i].estado = EstadoLibre;
		}
	}

	/**
	 * Returns the occupied slot nearest the touch by Manhattan distance in screen pixels, among
	 * those whose centre lies in a square of half-size zona around the touch, or -1 if none. A
	 * touch 10 px right and 5 px below a centre scores 15. Type 6 subtracts size*35, so at size 1
	 * the same touch scores -20 and wins. The strict comparison makes the lowest index win ties.
	 */
	int piercingEnZona(int x, int y, int zona) {
		int i;
		int distanciaMinima = 1000;

		int indice = -1;
		Piercing q;

		for (i = 0; i < MAXIMO_PIERCINGS; i++) {
			q = piercing[i];
			if (q.estado == EstadoOcupado) {
				int Xc = miEngine.trValueX(q.x);
				int Yc = miEngine.trValueY(q.y);
				int dx = Math.abs(x - Xc);
				int dy = Math.abs(y - Yc);
				int distancia = dx + dy;
				if (q.tipo == 6) {
					distancia -= (int) (q.size * 35);
				}
				if (distancia < distanciaMinima) {
					if ((x >= Xc - zona) && (x < Xc + zona) && (y >= Yc - zona) && (y < Yc + zona)) {
						distanciaMinima = distancia;
						indice = i;
					}
				}
			}
		}

		return indice;
	}

	/**
	 * Resetting lastTime to now keeps processGame from running catch-up steps for time spent
	 * before the menu started.
	 */
	void iniciaMenu() {
		estadoJuego = EstadoJuegoMenu;
		ordenSeleccionarFoto = false;
		ordenAmpliar = false;
		ordenReducir = false;
		ordenRotIzq = false;
		ordenRotDer = false;
		ordenCreditos = false;
		iniciaVariablesFoto();
		contadorCiclos = 0;
		lastTime = miEngine.currentTime();
	}

	/**
	 * Resets the photo offset, scale and rotation. It takes the size of sprite 199 when a photo is
	 * present; if reading it throws, tenemosFoto is cleared so painting skips the photo.
	 */
	void iniciaVariablesFoto() {
		fotoX = 0;
		fotoY = 0;
		ultimoArrastreX = fotoX;
		ultimoArrastreY = fotoY;
		anchoFoto = 100;
		altoFoto = 100;
		sizeFoto = 60;
		rotacionFoto = 0;

		try {
			if (tenemosFoto) {
				// sprite 199: foto seleccionada
				anchoFoto = miEngine.Sprites[199].getWidth();
				altoFoto = miEngine.Sprites[199].getHeight();
			}
		} catch (Exception e) {
			tenemosFoto = false;
			e.printStackTrace();
		}
	}

	/**
	 * totalPiercings gives the item count per type 0..6. List sprites occupy 72 up to 72+73, so
	 * they must not reach the photo sprite 199. On a type change the scroll resets before reloading.
	 */
	void actualizaListaPiercings() {
		int i;
		// A category change restarts the scroll at the left edge, before the new list is loaded.
		if (tipoPiercing != tipoPiercingOld) {
			listaPiercingX = 0;
			listaPiercingX_Suave = 0;
			pintaflechaizq = false;
			pintaflechader = true;
		}
		maximoPiercings = totalPiercings[tipoPiercing];
		int grafico = dameRecursoPiercingMenu(tipoPiercing);
		// Each list sprite is removed before it is loaded, so the old category's image at that
		// index is replaced. Updating tipoPiercingOld afterwards stops fisicaMenu from triggering
		// again.
		if ((tipoPiercing != tipoPiercingOld) || (forzarCarga)) {
			forzarCarga = false;
			for (i = 0; i < maximoPiercings; i++) {
				miEngine.removeSprite(Grafico_listaPiercings + i);
				miEngine.loadSprite(Grafico_listaPiercings + i, grafico + i);
			}
		}
		tipoPiercingOld = tipoPiercing;
	}

	/**
	 * One 25 ms logic step. Order of work: edit-button timer, result of a photo selection,
	 * one-shot orders, held zoom and rotate orders, credits switch, item ageing, list reload. Held
	 * orders change the value by 1 per step, so zooming from 60 to 240 takes 180 steps, or 4.5 s.
	 */
	private void fisicaMenu() {

		contadorCiclos++;

		// mostrar botones modificación piercing

		if (piercingModificarTiempo > 0) {
			piercingModificarTiempo--;
			// Hides the buttons early if their slot was freed.
			if (piercing[piercingModificar].estado == EstadoLibre) {
				piercingModificarTiempo = 0;
			}
		}

		// foto recién seleccionada

		if (miEngine.estadoSeleccionFoto == engine.ESTADO_SELECCION_FOTO_EXITO) {
			tenemosFoto = true;
			miEngine.estadoSeleccionFoto = engine.ESTADO_SELECCION_FOTO_NADA;
			iniciaVariablesFoto();
			guardarPathFoto();
		}

		if (ordenSeleccionarFoto) {
			ordenSeleccionarFoto = false;
			// Avoids opening the picker again while a selection is still pending.
			if (miEngine.estadoSeleccionFoto != engine.ESTADO_SELECCION_FOTO_ESPERANDO) {
				miEngine.selectImage();
			}
		}

		// ampliar / reducir foto

		if (ordenAmpliar) {
			sizeFoto = sizeFoto + 1;
			if (sizeFoto > 240) {
				sizeFoto = 240;
			}
		}

		if (ordenReducir) {
			sizeFoto = sizeFoto - 1;
			if (sizeFoto < 25) {
				sizeFoto = 25;
			}
		}

		if (ordenRotDer) {
			rotacionFoto = rotacionFoto + 1;
			// Wraps at a full turn, so 359+1 becomes 0.
			if (rotacionFoto > 359) {
				rotacionFoto = rotacionFoto - 360;
			}
		}

		if (ordenRotIzq) {
			rotacionFoto = rotacionFoto - 1;
			if (rotacionFoto < 0) {
				rotacionFoto = rotacionFoto + 360;
			}
		}

		if (ordenCreditos) {
			ordenCreditos = false;
			estadoJuego = EstadoJuegoCreditos;
		}

		fisicaPiercings();

		// cargar piercings

		if ((tipoPiercing != tipoPiercingOld) || (forzarCarga)) {
			actualizaListaPiercings();
		}

	}

	/**
	 * Credits step: a tap order switches back to the menu.
	 */
	private void fisicaCreditos() {
		contadorCiclos++;

		if (ordenCreditos) {
			ordenCreditos = false;
			estadoJuego = EstadoJuegoMenu;
		}
	}

	/**
	 * Word-wraps text at spaces into a box of width Ancho and draws each piece shadowed. Returns
	 * the height in virtual units, starting at one interlineado and adding one per wrap. For "Hola
	 * mundo", the first piece is "Hola " (trailing space kept), then no later space makes "mundo"
	 * the last piece. When lineas reaches maxlineas, ".." is drawn just after the last drawn
	 * piece, at Cx2/Cy2, and drawing stops.
	 */
	private int pintaTextoPartidoRapidoTr(String cadena, int X, int Y, int Ancho, int interlineado, int maxlineas) {
		int AnchoTr = miEngine.trValue(Ancho);
		int interlineadoTr = miEngine.trValue(interlineado);
		int TX = miEngine.trValueX(X);
		int TY = miEngine.trValueY(Y);
		int Cx = 0;
		int Pos = 0;
		int FinCadena = cadena.length();
		boolean continuar = true;
		int Comienzo = 0;
		int Final = 0;
		int trozo;
		String miCadena;
		int Yc = 0;
		int lineas = 0;
		int saltoLinea = 0;
		int Cx2 = 0;
		int Cy2 = 0;
		int altoTexto = interlineado;
		boolean saltoForzado = false;
		while (continuar) {
			Pos = cadena.indexOf(' ', Comienzo);
			int Pos2 = cadena.indexOf('*', Comienzo);
			if (Pos == -1) {
				Pos = FinCadena - 1;
				continuar = false;
			} else {
				// A '*' before the next space cuts the piece just before it, is skipped itself,
				// and sets saltoLinea, which moves the line down in this same pass.
				if ((Pos2 < Pos) && (Pos2 != -1)) {
					Pos = Pos2 - 1;
					saltoForzado = true;
				}
			}
			Final = Pos + 1;
			miCadena = cadena.substring(Comienzo, Final);
			if (saltoForzado) {
				// '*' fuerza un salto de línea
				Comienzo = Final + 1;
				saltoLinea = 1;
			} else {
				Comienzo = Final;
			}
			saltoForzado = false;
			trozo = miEngine.sizeText(miCadena);
			if ((Cx + trozo >= AnchoTr) || (saltoLinea != 0)) {
				saltoForzado = false;
				saltoLinea = 0;
				Cx = 0;
				Yc = Yc + interlineadoTr;
				lineas++;
				altoTexto = altoTexto + interlineado;
				// Stops once the next line would start below the virtual screen.
				if (TY + Yc > miEngine.AltoVirtualScreenDefined) {
					continuar = false;
				}
			}
			if (miCadena.length() > 0) {
				if (lineas >= maxlineas) {
					miEngine.drawText("..", TX + Cx2, TY + Cy2);
					continuar = false;
				} else {
					if (TY + Yc < miEngine.AltoVirtualScreenDefined + trozo + 30) {
						miEngine.drawShadowedText(miCadena, TX + Cx, TY + Yc, 3, 0xFF000000);
					}
				}
				// Remembers where the drawn piece ends, minus one space width, so ".." lands right
				// after it.
				Cx2 = Cx + trozo - miEngine.sizeText(" ");
				Cy2 = Yc;
			}
			Cx = Cx + trozo;
		}
		return altoTexto;
	}

	/**
	 * Ages every occupied slot by one step.
	 */
	private void fisicaPiercings() {
		int i;
		for (i = 0; i < MAXIMO_PIERCINGS; i++) {
			Piercing q = piercing[i];
			if (q.estado == EstadoOcupado) {
				q.tiempo = q.tiempo + 1;
			}
		}
	}

	/**
	 * x and y shift every item, which guardarImagen uses to recentre. For the first 50 steps an
	 * additive grey fades each item in: step 0 adds 200 per channel, step 49 adds 4, and after
	 * that nothing is added. The filter is reset after each draw so it never leaks into later
	 * sprites.
	 */
	private void pintaPiercings(int x, int y) {
		int i;
		for (i = 0; i < MAXIMO_PIERCINGS; i++) {
			Piercing q = piercing[i];
			if (q.estado == EstadoOcupado) {

				if (q.tiempo < 50) {
					int Col = (50 - q.tiempo) * 4;
					// Packs the same value into the red, green and blue bytes.
					int gris = Col + Col * 256 + Col * 65536;
					miEngine.setColorFilterMulAdd(0xFFFFFFFF, gris);
				}

				miEngine.draw3DSpriteTr(Grafico_PiercingsPantalla + i, q.x + x, q.y + y, 0f, 0f, q.rotacion, q.size, q.size, 0.5f, 0.5f);

				miEngine.resetColorFilterMulAdd();

			}
		}
	}

	/**
	 * The photo always centres on the current virtual screen centre plus its offset, while only
	 * the items take the extra shift. When the virtual width shrinks from 480 to 360 for a save,
	 * items shift by -60 so they stay over the same part of the photo.
	 */
	private void pintarPiercingTodo(int desplazx, int desplazy) {
		if (tenemosFoto) {
			float scalefoto = sizeFoto / 100;
			// sprite 199: foto seleccionada
			miEngine.draw3DSpriteTr(199, fotoX + miEngine.AnchoVirtualScreenDefined / 2, fotoY + miEngine.AltoVirtualScreenDefined / 2, 0, 0, rotacionFoto, scalefoto, scalefoto, 0.5f, 0.5f);
		}

		pintaPiercings(desplazx, desplazy);
	}

	/**
	 * Renders the photo and items into an offscreen bitmap sized to 3/4 of the virtual screen,
	 * capped at 1024 by 1200 virtual units, and writes it as a JPEG at quality 99 under external
	 * storage. For a 480 by 854 screen, that is 360 by 640. The engine's canvas, virtual size and
	 * offsets are swapped for the render and restored on both the success and failure paths. The
	 * media scan callback then shares or opens the file by URI.
	 */
	private boolean guardarImagen() {

		Bitmap imagengrande;

		int anchoscreen = miEngine.AnchoVirtualScreenDefined * 3 / 4;
		int altoscreen = miEngine.AltoVirtualScreenDefined * 3 / 4;
		if (anchoscreen > 1024) {
			anchoscreen = 1024;
		}
		if (altoscreen > 1200) {
			altoscreen = 1200;
		}

		int lastDesplazamientoTrValueX = miEngine.DesplazamientoTrValueX;
		int lastDesplazamientoTrValueY = miEngine.DesplazamientoTrValueY;

		miEngine.DesplazamientoTrValueX = 0;
		miEngine.DesplazamientoTrValueY = 0;

		int lastAnchoVirtual = miEngine.AnchoVirtualScreenDefined;
		int lastAltoVirtual = miEngine.AltoVirtualScreenDefined;
		Canvas miCanvas = miEngine.engineCanvas;

		miEngine.AnchoVirtualScreenDefined = anchoscreen;
		miEngine.AltoVirtualScreenDefined = altoscreen;

		try {
			imagengrande = Bitmap.createBitmap(miEngine.trValueX(anchoscreen), miEngine.trValueY(altoscreen), Bitmap.Config.ARGB_8888);

			miEngine.engineCanvas = new Canvas(imagengrande);

			borraFondo();

			// Shifts items by half the shrink so they keep their position relative to the photo
			// centre.
			pintarPiercingTodo(-(lastAnchoVirtual - anchoscreen) / 2, -(lastAltoVirtual - altoscreen) / 2);

			File rutaDirectorio = new File(Environment.getExternalStorageDirectory() + "/smartapp/");

			rutaDirectorio.mkdirs();

			String cadena = String.valueOf(contadorGuardarImagen);
			// The counter advances before writing, so a failed save still uses up its number.
			contadorGuardarImagen++;

			cadenaGuardarImagen = Environment.getExternalStorageDirectory() + "/smartapp/isp" + cadena + ".jpg";

			FileOutputStream outputStream = new FileOutputStream(cadenaGuardarImagen);

			imagengrande.compress(Bitmap.CompressFormat.JPEG, 99, outputStream);

			outputStream.flush();
			outputStream.close();

			// The screen canvas comes back before the scan and the message, so the message box
			// draws on screen.
			miEngine.engineCanvas = miCanvas;

			MediaScannerConnection.scanFile(miEngine.getApplicationContext(), new String[] {
				cadenaGuardarImagen }, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					if (facebook) miEngine.compartirImagenUri(uri, cadenaBy);
					else miEngine.abrirImagenUri(uri);
				}
			});

			mostrarMensaje(miEngine.getString(R.string.cadenaGuardado) + " /smartapp/isp" + cadena + ".jpg");

			miEngine.DesplazamientoTrValueX = lastDesplazamientoTrValueX;
			miEngine.DesplazamientoTrValueY = lastDesplazamientoTrValueY;
			miEngine.AnchoVirtualScreenDefined = lastAnchoVirtual;
			miEngine.AltoVirtualScreenDefined = lastAltoVirtual;

			return true;
		}

		catch (Exception e) {

			// error al crear o guardar la imagen

			e.printStackTrace();

			miEngine.engineCanvas = miCanvas;
			miEngine.DesplazamientoTrValueX = lastDesplazamientoTrValueX;
			miEngine.DesplazamientoTrValueY = lastDesplazamientoTrValueY;
			miEngine.AnchoVirtualScreenDefined = lastAnchoVirtual;
			miEngine.AltoVirtualScreenDefined = lastAltoVirtual;

			return false;
		}
	}

	/**
	 * Shows the text for 150 painted frames.
	 */
	void mostrarMensaje(String cadena) {
		textoMensaje = cadena;
		tiempoMensaje = 150;
	}

	/**
	 * Triangle wave with a period of 70 steps, clamped to 80..255. t=5 gives 50, raised to 80;
	 * t=10 gives 100; t=30 gives 300, capped at 255; t=60 gives 10*10 = 100.
	 */
	private int alphaCiclico() {
		int t,a;
		t = contadorCiclos % 70;
		if (t < 35) {
			a = 10 * t;
		} else {
			a = 10 * (70 - t);
		}
		if (a < 80) { a = 80; }
		if (a > 255) { a = 255; }

		return a;
	}
	
	/**
	 * Tiles the background sprite every 538 virtual units from the top left, centring each tile at
	 * +269. Odd columns and rows are mirrored by a -1 scale so edges meet, and a 0x70 multiplier
	 * darkens the tiles. A tile starts whenever its origin is within the screen, so at width 480
	 * one column is drawn and at height 854 two rows.
	 */
	private void borraFondo() {
		float SCx;
		float SCy;
		int CX, CY;
		int IX = 0, IY;
		miEngine.setColorFilterMulAdd(0xFF707070, 0);
		IY = 0;

		while (IY * 538 <= miEngine.AltoVirtualScreenDefined) {
			IX = 0;
			CY = IY * 538;
			while (IX * 538 <= miEngine.AnchoVirtualScreenDefined) {
				CX = IX * 538;
				if (IX % 2 == 1) {
					SCx = -1;
				} else {
					SCx = 1;
				}
				if (IY % 2 == 1) {
					SCy = -1;
				} else {
					SCy = 1;
				}

				miEngine.draw3DSpriteTr(Grafico_background, CX + 269, CY + 269, 0, 0, 0, SCx, SCy, 0.5f, 0.5f);

				IX++;
			}
			IY++;
		}
		miEngine.resetColorFilterMulAdd();
	}

	/**
	 * Converts a fraction of the virtual width to units, after truncating the fraction to four
	 * decimals. At width 480, 0.5f gives 5000*480/10000 = 240.
	 */
	int rAncho(float Factor) {
		int Radio1 = 10000;
		return ((int) (Factor * Radio1)) * miEngine.AnchoVirtualScreenDefined / Radio1;
	}

	int rAlto(float Factor) {
		int Radio1 = 10000;
		return ((int) (Factor * Radio1)) * miEngine.AltoVirtualScreenDefined / Radio1;
	}

	/**
	 * Paints the menu frame in this order: background, photo and items, brightened icons,
	 * translucent list strip, eased list, edit buttons, pulsing arrows, help or message box. A
	 * pending save runs last, after the screen frame is drawn. Icon scale is the virtual width
	 * over 800, capped at 1, so 480 gives 0.6.
	 */
	private void pintarMenu() {

		borraFondo();

		pintarPiercingTodo(0, 0);

		float escalaIconos = miEngine.AnchoVirtualScreenDefined / 800f;
		if (escalaIconos > 1) escalaIconos = 1;
		

		miEngine.setColorFilterMulAdd(0xFFFFFFFF, 0x303030);

		int i;

		miEngine.draw3DSpriteTr(Grafico_camara , rAncho(0.105f), rAlto(0.076f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(3, rAncho(0.314f), rAlto(0.063f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(4 , rAncho(0.503f), rAlto(0.063f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(5 , rAncho(0.699f), rAlto(0.063f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(9 , rAncho(0.888f), rAlto(0.063f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(6 , rAncho(0.095f), rAlto(0.2f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(7 , rAncho(0.095f), rAlto(0.31f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(8 , rAncho(0.095f), rAlto(0.42f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(10 , rAncho(0.095f), rAlto(0.53f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(11 , rAncho(0.095f), rAlto(0.64f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(12 , rAncho(0.915f), rAlto(0.20f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(13, rAncho(0.915f), rAlto(0.31f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(14 , rAncho(0.915f), rAlto(0.42f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(15, rAncho(0.915f), rAlto(0.53f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);
		
		miEngine.draw3DSpriteTr(18, rAncho(0.915f), rAlto(0.65f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.draw3DSpriteTr(17, rAncho(0.915f), rAlto(0.745f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

		miEngine.resetColorFilterMulAdd();

		miEngine.setColor(150, 255, 255, 255);
		miEngine.fillAreaTr(-4, miEngine.AltoVirtualScreenDefined - desplazamientoMenu - 94, miEngine.AltoVirtualScreenDefined + 4, miEngine.AltoVirtualScreenDefined - desplazamientoMenu + 94);

		miEngine.resetColorFilterMulAdd();

		int Xs;

		// Moves a quarter of the remaining gap per frame. From 0 toward 400 it goes 100, 175, 231.
		listaPiercingX_Suave = (listaPiercingX * 1 + listaPiercingX_Suave * 3) / 4;

		// pintar lista piercings
		for (i = 0; i < maximoPiercings; i++) {

			Xs = (i * AnchoElementoListaPiercings + AnchoElementoListaPiercings / 2 - listaPiercingX_Suave);

			miEngine.drawSpriteTr(Grafico_listaPiercings + i, Xs, miEngine.AltoVirtualScreenDefined - desplazamientoMenu, engine.POS_CENTER);
		}

		float TamfBot = 0.7f * escalaIconos;

		// Buttons sit 100 units above the item. Items with y under 160 are first pushed down 240,
		// so y=100 puts them at 240, below the item. The x offsets -140, -70, 0, +70, +160 match
		// the ±35 hit boxes in onTouch.
		if (piercingModificarTiempo > 0) {
			int xbot = piercing[piercingModificar].x;
			int ybot = piercing[piercingModificar].y;

			if (ybot < 160) ybot = ybot + 240;

			ybot -= 100;

			piercingModificarX = xbot;
			piercingModificarY = ybot;

			miEngine.draw3DSpriteTr(12, xbot - 140, ybot, 0, 0, 0, TamfBot, TamfBot, 0.5f, 0.5f);

			miEngine.draw3DSpriteTr(13, xbot - 70, ybot, 0, 0, 0, TamfBot, TamfBot, 0.5f, 0.5f);

			miEngine.draw3DSpriteTr(14, xbot, ybot, 0, 0, 0, TamfBot, TamfBot, 0.5f, 0.5f);

			miEngine.draw3DSpriteTr(15, xbot + 70, ybot, 0, 0, 0, TamfBot, TamfBot, 0.5f, 0.5f);

			miEngine.draw3DSpriteTr(16, xbot + 160, ybot, 0, 0, 0, TamfBot, TamfBot, 0.5f, 0.5f);
		}

		miEngine.setAlpha(alphaCiclico());

		if (pintaflechaizq) miEngine.drawSpriteTr(Grafico_flechaizq, 20, miEngine.AltoVirtualScreenDefined - desplazamientoMenu + 40, engine.POS_CENTER);

		if (pintaflechader) miEngine.drawSpriteTr(Grafico_flechader, miEngine.AnchoVirtualScreenDefined - 20, miEngine.AltoVirtualScreenDefined - desplazamientoMenu + 40, engine.POS_CENTER);

		miEngine.setAlpha(255);

		if (!tenemosFoto) {

			miEngine.setAlpha(alphaCiclico());

			miEngine.draw3DSpriteTr(Grafico_camara + 1, rAncho(0.105f), rAlto(0.076f), 0f, 0f, 0f, escalaIconos, escalaIconos, 0.5f, 0.5f);

			miEngine.setAlpha(255);

			// The help box appears only after 60 logic steps, about 1.5 s, without a photo.
			if (contadorCiclos > 60) {
				miEngine.setColor(170, 0, 0, 0);
				miEngine.fillAreaTr(miEngine.AnchoVirtualScreenDefined / 2 - 230, 150, miEngine.AnchoVirtualScreenDefined / 2 + 230, 430);
				miEngine.setTextAlign(engine.POS_UP_LEFT);
				miEngine.setColor(0xFFE0E0E0);
				miEngine.setText(miEngine.trValue(34));
				pintaTextoPartidoRapidoTr(miEngine.getString(R.string.cadenaAyuda1), miEngine.AnchoVirtualScreenDefined / 2 - 200, 210, 400, 40, 6);
			}
		}

		if (tiempoMensaje > 0) {
			tiempoMensaje--;

			miEngine.setColor(170, 0, 0, 0);
			miEngine.fillAreaTr(miEngine.AnchoVirtualScreenDefined / 2 - 230, 195, miEngine.AnchoVirtualScreenDefined / 2 + 230, 445);
			miEngine.setTextAlign(engine.POS_UP_LEFT);
			miEngine.setColor(0xFFE0E0E0);
			miEngine.setText(miEngine.trValue(40));
			pintaTextoPartidoRapidoTr(textoMensaje, miEngine.AnchoVirtualScreenDefined / 2 - 200, 240, 400, 48, 6);

		}

		// Runs after the frame is drawn, so the save uses its own offscreen canvas.
		if (ordenGuardarImagen) {
			ordenGuardarImagen = false;
			guardarImagen();
		}

	}

	/**
	 * Draws fixed, centred, shadowed text lines at set virtual heights over the tiled background.
	 */
	private void pintarCreditos() {
		borraFondo();

		miEngine.setColor(0xFFF0E0E0);
		miEngine.setText(miEngine.trValue(55));
		miEngine.drawShadowedTextTr("Smart Piercing", miEngine.AnchoVirtualScreenDefined / 2, 100, engine.POS_UP_CENTER, 6, 0x88000000);
		miEngine.setText(miEngine.trValue(30));
		miEngine.drawShadowedTextTr("Copyright 2013 Demo Studio", miEngine.AnchoVirtualScreenDefined / 2, 160, engine.POS_UP_CENTER, 6, 0x88000000);
		miEngine.setText(miEngine.trValue(30));
		miEngine.drawShadowedTextTr("Idea & Design:", miEngine.AnchoVirtualScreenDefined / 2, 250, engine.POS_UP_CENTER, 6, 0x88000000);
		miEngine.setText(miEngine.trValue(40));
		miEngine.drawShadowedTextTr("design@studio.example", miEngine.AnchoVirtualScreenDefined / 2, 305, engine.POS_UP_CENTER, 6, 0x88000000);
		miEngine.setText(miEngine.trValue(30));
		miEngine.drawShadowedTextTr("Programming:", miEngine.AnchoVirtualScreenDefined / 2, 395, engine.POS_UP_CENTER, 6, 0x88000000);
		miEngine.setText(miEngine.trValue(40));
		miEngine.drawShadowedTextTr("Carlos Vega", miEngine.AnchoVirtualScreenDefined / 2, 450, engine.POS_UP_CENTER, 6, 0x88000000);

	}

	/**
	 * Spins until the clock is not behind lastTime, caps the backlog at 12 steps, then runs logic
	 * steps until lastTime passes the clock, and paints once. With 60 ms elapsed, steps end at
	 * +25, +50 and +75, so three steps run and lastTime ends 15 ms ahead. The do-while runs at
	 * least one step per call.
	 */
	public void processGame() {

		long currentTime;
		do {
			currentTime = miEngine.currentTime();
		} while (currentTime < lastTime);

		// After a long pause, only 300 ms of logic is replayed instead of every missed step.
		if (currentTime > lastTime + MILISEGUNDOS_POR_CICLO * 12) {
			lastTime = currentTime - MILISEGUNDOS_POR_CICLO * 12;
		}

		// lógica

		switch (estadoJuego) {
			case EstadoJuegoMenu:

				do {
					lastTime += MILISEGUNDOS_POR_CICLO;

					fisicaMenu();

				} while (currentTime > lastTime);

				break;
			case EstadoJuegoCreditos:

				do {
					lastTime += MILISEGUNDOS_POR_CICLO;

					fisicaCreditos();

				} while (currentTime > lastTime);

				break;

		}

		// pintar

		switch (estadoJuego) {
			case EstadoJuegoMenu:

				pintarMenu();
				break;

			case EstadoJuegoCreditos:

				pintarCreditos();
				break;

		}

	}

	public void finishGame() {

		miEngine.stopMusic();
		guardarDatosFoto();
	}

	public void despuesDeFinishGame() {

	}

	/**
	 * Multiplies the scale by 1+factor, so factor 0.1 takes 60 to 66, then clamps it to 20..240.
	 */
	public void onScale(float factor) {

		sizeFoto = (1 + factor) * sizeFoto;
		if (sizeFoto < 20) {
			sizeFoto = 20;
		}
		if (sizeFoto > 240) {
			sizeFoto = 240;
		}

	}

	/**
	 * Raw pixel coordinates are compared with virtual coordinates converted by trValueX/Y.
	 * ACTION_DOWN picks the first matching zone in a fixed priority. ACTION_MOVE applies drags
	 * converted to virtual units. ACTION_UP resolves a list tap or a drop. Other actions return
	 * false.
	 */
	public boolean onTouch(MotionEvent miME) {

		int action = miME.getAction();

		int x = (int) miME.getX();
		int y = (int) miME.getY();

		// Cancels the held orders and the photo and list drags.
		if (action == MotionEvent.ACTION_CANCEL) {
			ordenAmpliar = false;
			ordenReducir = false;
			ordenRotIzq = false;
			ordenRotDer = false;
			arrastrandoFoto = false;
			arrastrandoLista = false;

			return true;
		}

		if (action == MotionEvent.ACTION_UP) {
			ordenAmpliar = false;
			ordenReducir = false;
			ordenRotIzq = false;
			ordenRotDer = false;
			arrastrandoFoto = false;
			arrastrandoLista = false;

			// A list tap is resolved only if the finger moved no more than 10 units. The cell
			// under x and inside the strip's vertical band creates that item at a third of the
			// screen plus the nCreacion offset.
			if (seleccionarPiercingLista) {
				seleccionarPiercingLista = false;

				for (int i = 0; i < maximoPiercings; i++) {
					int xp = (i * AnchoElementoListaPiercings + AnchoElementoListaPiercings / 2 - listaPiercingX);

					if ((x >= miEngine.trValueX(xp - AnchoElementoListaPiercings / 2)) && (x < miEngine.trValueX(xp + AnchoElementoListaPiercings / 2))) {

						if ((y >= miEngine.trValueY(miEngine.AltoVirtualScreenDefined - desplazamientoMenu - AnchoElementoListaPiercings + 56)) && (y < miEngine.trValueY(miEngine.AltoVirtualScreenDefined))) {

							nCreacion = nCreacion + 40;
							if (nCreacion > 160) nCreacion -= 150;

							creaPiercing(tipoPiercing, i, miEngine.AnchoVirtualScreenDefined / 3 + nCreacion, miEngine.AltoVirtualScreenDefined / 3 + nCreacion, 0, 1, true);

						}

					}

				}

			}
			else if (arrastrandoPiercingPantalla) {

				// Dropping outside the working area frees the item: within 60 units of either
				// side, above 70, or lower than 20 above the list centre line.
				if (piercingSeleccionadoPantalla != (-1)) {

					Piercing q = piercing[piercingSeleccionadoPantalla];
					if ((q.x < 60) || (q.x > miEngine.AnchoVirtualScreenDefined - 60) || (q.y < 70) || (q.y > miEngine.AltoVirtualScreenDefined - desplazamientoMenu - 20)) {
						// soltado fuera de la zona de la foto: se elimina
						q.estado = EstadoLibre;
					}

				}

				arrastrandoPiercingPantalla = false;
				piercingSeleccionadoPantalla = -1;

			}

			return true;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			ultimoArrastreX = x;
			ultimoArrastreY = y;

			if (estadoJuego == EstadoJuegoMenu) {

				// Computed before the checks, with a 50-unit zone converted to pixels, so the edit
				// buttons take priority over picking an item.
				int piercingTocado = piercingEnZona(x, y, miEngine.trValue(50));

				// Without a photo, a tap in the central 60% of the screen opens the picker before
				// any other zone is checked.
				if (!tenemosFoto && (x >= miEngine.trValueX(rAncho(0.2f))) && (x < miEngine.trValueX(rAncho(0.8f)))
						&& (y >= miEngine.trValueY(rAlto(0.2f))) && (y < miEngine.trValueY(rAlto(0.8f)))) {
					ordenSeleccionarFoto = true;
				}
				else if ((x >= miEngine.trValueX(rAncho(0.84f))) && (x < miEngine.trValueX(rAncho(0.999f)))
						&& (y >= miEngine.trValueY(rAlto(0.6f))) && (y < miEngine.trValueY(rAlto(0.699f)))) {
					// política de privacidad
					miEngine.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/home")));
				
				}
				else if ((piercingModificarTiempo > 0) && (x >= miEngine.trValueX((piercingModificarX - 140) - 35)) && (x < miEngine.trValueX((piercingModificarX - 140) + 35))
						&& (y >= miEngine.trValueY(piercingModificarY - 35)) && (y < miEngine.trValueY(piercingModificarY + 35))) {
					// rotar +
					piercing[piercingModificar].rotacion = piercing[piercingModificar].rotacion + 5;
					// Every edit-button tap resets the timer to 120 so the buttons stay visible.
					piercingModificarTiempo = 120;

				}
				else if ((piercingModificarTiempo > 0) && (x >= miEngine.trValueX((piercingModificarX - 70) - 35)) && (x < miEngine.trValueX((piercingModificarX - 70) + 35))
						&& (y >= miEngine.trValueY(piercingModificarY - 35)) && (y < miEngine.trValueY(piercingModificarY + 35))) {
					// rotar -
					piercing[piercingModificar].rotacion = piercing[piercingModificar].rotacion - 5;
					piercingModificarTiempo = 120;

				}
				else if ((piercingModificarTiempo > 0) && (x >= miEngine.trValueX((piercingModificarX - 0) - 35)) && (x < miEngine.trValueX((piercingModificarX - 0) + 35))
						&& (y >= miEngine.trValueY(piercingModificarY - 35)) && (y < miEngine.trValueY(piercingModificarY + 35))) {
					// size +
					if (piercing[piercingModificar].size < 3) {
						// Size grows in 0.1 steps while under 3.
						piercing[piercingModificar].size = piercing[piercingModificar].size + 0.1f;
					}
					piercingModificarTiempo = 120;

				}
				else if ((piercingModificarTiempo > 0) && (x >= miEngine.trValueX((piercingModificarX + 70) - 35)) && (x < miEngine.trValueX((piercingModificarX + 70) + 35))
						&& (y >= miEngine.trValueY(piercingModificarY - 35)) && (y < miEngine.trValueY(piercingModificarY + 35))) {
					// size -
					if (piercing[piercingModificar].size > 0.4f) {
						piercing[piercingModificar].size = piercing[piercingModificar].size - 0.1f;
					}
					piercingModificarTiempo = 120;

				}
				else if ((piercingModificarTiempo > 0) && (x >= miEngine.trValueX((piercingModificarX + 160) - 35)) && (x < miEngine.trValueX((piercingModificarX + 160) + 35))
						&& (y >= miEngine.trValueY(piercingModificarY - 35)) && (y < miEngine.trValueY(piercingModificarY + 35))) {
					// borrar
					piercingModificarTiempo = 0;
					piercing[piercingModificar].estado = EstadoLibre;

				}
				else if (piercingTocado != -1) {

					// Touching an item starts dragging it and shows its buttons.
					piercingSeleccionadoPantalla = piercingTocado;
					arrastrandoPiercingPantalla = true;

					piercingModificar = piercingSeleccionadoPantalla;
					piercingModificarTiempo = 120;
				}
				else

				if ((x >= miEngine.trValueX(rAncho(0))) && (x < miEngine.trValueX(rAncho(0.15f)))
						&& (y >= miEngine.trValueY(rAlto(0.48f))) && (y < miEngine.trValueY(rAlto(0.58f)))) {
					// Both save zones set ordenGuardarImagen; facebook selects sharing or opening
					// in the scan callback.
					ordenGuardarImagen = true;
					facebook = true;
				}
				else if ((x >= miEngine.trValueX(rAncho(0))) && (x < miEngine.trValueX(rAncho(0.15f)))
						&& (y >= miEngine.trValueY(rAlto(0.59f))) && (y < miEngine.trValueY(rAlto(0.69f)))) {
					ordenGuardarImagen = true;
					facebook = false;
				}
				else if ((x >= miEngine.trValueX(rAncho(0))) && (x < miEngine.trValueX(rAncho(0.20f)))
						&& (y >= miEngine.trValueY(rAlto(0))) && (y < miEngine.trValueY(rAlto(0.15f)))) {
					ordenSeleccionarFoto = true;
				}
				else if ((x >= miEngine.trValueX(rAncho(0.86f))) && (x < miEngine.trValueX(rAncho(0.999f)))
						&& (y >= miEngine.trValueY(rAlto(0.48f))) && (y < miEngine.trValueY(rAlto(0.58f)))) {
					ordenReducir = true;
				}
				else if ((x >= miEngine.trValueX(rAncho(0.86f))) && (x < miEngine.trValueX(rAncho(0.999f)))
						&& (y >= miEngine.trValueY(rAlto(0.37f))) && (y < miEngine.trValueY(rAlto(0.47f)))) {
					ordenAmpliar = true;
				}
				else if ((x >= miEngine.trValueX(rAncho(0.86f))) && (x < miEngine.trValueX(rAncho(0.999f)))
						&& (y >= miEngine.trValueY(rAlto(0.26f))) && (y < miEngine.trValueY(rAlto(0.36f)))) {
					ordenRotIzq = true;
				}
				else if ((x >= miEngine.trValueX(rAncho(0.86f))) && (x < miEngine.trValueX(rAncho(0.999f)))
						&& (y >= miEngine.trValueY(rAlto(0.15f))) && (y < miEngine.trValueY(rAlto(0.25f)))) {
					ordenRotDer = true;
				}
				else if ((x >= miEngine.trValueX(rAncho(0.86f))) && (x < miEngine.trValueX(rAncho(0.999f)))
						&& (y >= miEngine.trValueY(rAlto(0.70f))) && (y < miEngine.trValueY(rAlto(0.79f)))) {
					// créditos
					ordenCreditos = true;
				}
				else if ((y >= miEngine.trValueY(miEngine.AltoVirtualScreenDefined - desplazamientoMenu - AnchoElementoListaPiercings + 56))
						&& (y < miEngine.trValueY(miEngine.AltoVirtualScreenDefined))) {
					
					// A touch on the list strip calls the engine's mostrarAnuncio, then starts
					// both a list drag and a possible tap selection, returning early.
					miEngine.mostrarAnuncio();
					
					arrastrandoLista = true;
					seleccionarPiercingLista = true;

					return true;

				}
				else if ((x >= miEngine.trValueX((rAncho(0.503f) - 45))) && (x < miEngine.trValueX((rAncho(0.503f) + 45)))
						&& (y >= miEngine.trValueY((rAlto(0.0615f) - 50))) && (y < miEngine.trValueY((rAlto(0.0615f) + 50)))) {
					// Top-row category icons are hit within ±45 horizontally and ±50 vertically of
					// their drawn centres.
					tipoPiercing = 1;
				}
				else if ((x >= miEngine.trValueX((rAncho(0.699f) - 45))) && (x < miEngine.trValueX((rAncho(0.699f) + 45)))
						&& (y >= miEngine.trValueY((rAlto(0.0615f) - 50))) && (y < miEngine.trValueY((rAlto(0.0615f) + 59)))) {
					tipoPiercing = 2;
				}
				else if ((x >= miEngine.trValueX((rAncho(0.314f) - 45))) && (x < miEngine.trValueX((rAncho(0.314f) + 45)))
						&& (y >= miEngine.trValueY((rAlto(0.0615f) - 50))) && (y < miEngine.trValueY((rAlto(0.0615f) + 50)))) {
					tipoPiercing = 0;
				}
				else if ((x >= miEngine.trValueX((rAncho(0.888f) - 45))) && (x < miEngine.trValueX((rAncho(0.888f) + 45)))
						&& (y >= miEngine.trValueY((rAlto(0.0615f) - 50))) && (y < miEngine.trValueY((rAlto(0.0615f) + 50)))) {
					tipoPiercing = 6;
				}
				else if ((x >= miEngine.trValueX(rAncho(0))) && (x < miEngine.trValueX(rAncho(0.160f)))
						&& (y >= miEngine.trValueY(rAlto(0.15f))) && (y < miEngine.trValueY(rAlto(0.25f)))) {
					// labio
					tipoPiercing = 3;
				}
				else if ((x >= miEngine.trValueX(rAncho(0))) && (x < miEngine.trValueX(rAncho(0.160f)))
						&& (y >= miEngine.trValueY(rAlto(0.26f))) && (y < miEngine.trValueY(rAlto(0.36f)))) {
					// lengua
					tipoPiercing = 4;
				}
				else if ((x >= miEngine.trValueX(rAncho(0))) && (x < miEngine.trValueX(rAncho(0.170f)))
						&& (y >= miEngine.trValueY(rAlto(0.37f))) && (y < miEngine.trValueY(rAlto(0.47f)))) {
					// ombligo
					tipoPiercing = 5;
				}
				else if ((x >= miEngine.trValueX(90)) && (x < miEngine.trValueX(miEngine.AnchoVirtualScreenDefined - 70)) && (y >= miEngine.trValueY(100)) && (y < miEngine.trValueY(miEngine.AltoVirtualScreenDefined
						- desplazamientoMenu - 80))) {
					// mover foto

					arrastrandoFoto = true;
				}

			}
			else if ((estadoJuego == EstadoJuegoCreditos) && (x >= miEngine.trValueX(0)) && (x < miEngine.trValueX(480)) && (y >= miEngine.trValueY(0)) && (y < miEngine.trValueY(854))) {
				// Any tap in the credits area returns to the menu on the next logic step.
				ordenCreditos = true;
			}

			return true;
		}

		if (action == MotionEvent.ACTION_MOVE) {
			if (arrastrandoFoto) {

				// Deltas are converted to virtual units and clamped to ±40 per event. At scale
				// 1.5, a 90 px jump becomes 60, then 40.
				int difx = x - ultimoArrastreX;
				int dify = y - ultimoArrastreY;

				ultimoArrastreX = x;
				ultimoArrastreY = y;

				difx = (int) (difx / miEngine.ScaleGraphicsDevice);
				dify = (int) (dify / miEngine.ScaleGraphicsDevice);

				if (difx > 40) {
					difx = 40;
				}
				if (difx < (-40)) {
					difx = -40;
				}
				if (dify > 40) {
					dify = 40;
				}
				if (dify < (-40)) {
					dify = -40;
				}
				if (!gestureEscalando) {
					fotoX = fotoX + difx;
					fotoY = fotoY + dify;
				}

				if (fotoX < (-250)) {
					fotoX = -250;
				}
				if (fotoX > 250) {
					fotoX = 250;
				}
				if (fotoY < (-300)) {
					fotoY = -300;
				}
				if (fotoY > 300) {
					fotoY = 300;
				}
				return true;
			}
			else if (arrastrandoLista) {

				int difx = x - ultimoArrastreX;

				ultimoArrastreX = x;
				ultimoArrastreY = y;

				difx = (int) (difx / miEngine.ScaleGraphicsDevice);

				// Moving more than 10 units turns the touch into a scroll, so no item is created
				// on release.
				if (Math.abs(difx) > 10) seleccionarPiercingLista = false;

				listaPiercingX -= difx;

				// Furthest scroll that still fills the screen. For 52 items at width 480 that is
				// 4992-480 = 4512, and 0 when the list is narrower than the screen.
				int maxDesplazamiento = maximoPiercings * AnchoElementoListaPiercings - miEngine.AnchoVirtualScreenDefined;
				if (maxDesplazamiento < 0) maxDesplazamiento = 0;

				pintaflechaizq = true;
				pintaflechader = true;

				if (listaPiercingX <= 0) {
					listaPiercingX = 0;
					pintaflechaizq = false;
				}
				if (listaPiercingX >= maxDesplazamiento) {
					listaPiercingX = maxDesplazamiento;
					pintaflechader = false;
				}

				return true;
			}
			else if (arrastrandoPiercingPantalla) {

				int difx = x - ultimoArrastreX;
				int dify = y - ultimoArrastreY;

				ultimoArrastreX = x;
				ultimoArrastreY = y;

				difx = (int) (difx / miEngine.ScaleGraphicsDevice);
				dify = (int) (dify / miEngine.ScaleGraphicsDevice);

				if (piercingSeleccionadoPantalla != -1) {
					// Item moves are not clamped here; the working-area check happens on
					// ACTION_UP.
					piercing[piercingSeleccionadoPantalla].x += difx;
					piercing[piercingSeleccionadoPantalla].y += dify;

					piercingModificar = piercingSeleccionadoPantalla;
					piercingModificarTiempo = 120;
				}

				return true;
			}

			return true;
		}

		return false;
	}

	/**
	 * Consumes trackball events without acting on them.
	 */
	public boolean onTrackball(MotionEvent miME) {
		return true;
	}

	/**
	 * Reads up to 300 chars. The result is cut to the chars read, which drops the unused buffer
	 * tail. For example, "/x/a.jpeg" stays "/x/a.jpeg". A path with no dot counts as no saved
	 * photo.
	 */
	public boolean leerPathFoto() {
		try {
			// A missing file raises an IOException and returns false.
			FileInputStream fileIn = miEngine.openFileInput("pathfo02");

			InputStreamReader leer = new InputStreamReader(fileIn);

			char[] pathdefinitivo = new char[300];

			int leidos = leer.read(pathdefinitivo);

			miEngine.filePathSeleccionFoto = new String(pathdefinitivo);

			leer.close();

			// Only paths containing a dot are accepted.
			int posicionPunto = miEngine.filePathSeleccionFoto.lastIndexOf('.');
			if (posicionPunto == -1) return false;
			miEngine.filePathSeleccionFoto = miEngine.filePathSeleccionFoto.substring(0, leidos);

			return true;

		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Overwrites the stored path with the engine's current one. Nothing is written when it is
	 * null.
	 */
	public void guardarPathFoto() {
		if (miEngine.filePathSeleccionFoto == null) return;

		try {

			FileOutputStream fileout = miEngine.openFileOutput("pathfo02", Activity.MODE_PRIVATE);

			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileout);
			outputStreamWriter.write(miEngine.filePathSeleccionFoto);
			outputStreamWriter.flush();
			outputStreamWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads must match guardarDatosFoto field for field: 32 bytes of header, then 30 records of 28
	 * bytes, 872 bytes in all. A shorter file throws EOFException, an IOException, which returns
	 * false and keeps any fields already read. Occupied records are recreated through
	 * creaPiercing, so they fill the lowest free slots in order.
	 */
	public boolean leerDatosFoto() {
		try {
			FileInputStream fileIn = miEngine.openFileInput("datosfot4");

			DataInputStream leer = new DataInputStream(fileIn);

			fotoX = leer.readInt();
			fotoY = leer.readInt();
			anchoFoto = leer.readInt();
			altoFoto = leer.readInt();
			sizeFoto = leer.readFloat();

			rotacionFoto = leer.readInt();
			tipoPiercing = leer.readInt();
			contadorGuardarImagen = leer.readInt();
			// Clears the slots so that only the recreated records remain occupied.
			borraTodosPiercings();

			for (int i = 0; i < MAXIMO_PIERCINGS; i++) {

				int estado;
				int tipo;
				int numero;
				int x;
				int y;
				float rotacion;
				float size;

				estado = leer.readInt();
				tipo = leer.readInt();
				numero = leer.readInt();
				x = leer.readInt();
				y = leer.readInt();
				rotacion = leer.readFloat();
				size = leer.readFloat();

				if (estado == EstadoOcupado) {
					creaPiercing(tipo, numero, x, y, rotacion, size, false);
				}

				// Resets the edit target to slot 0 after each record. The timer set by
				// creaPiercing still stands, so after loading any item, slot 0 shows its buttons.
				piercingModificar = 0;

			}

			leer.close();

			return true;

		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes every slot, free ones included, so the record count always matches the fixed count
	 * leerDatosFoto expects.
	 */
	public void guardarDatosFoto() {

		try {

			FileOutputStream fileout = miEngine.openFileOutput("datosfot4", Activity.MODE_PRIVATE);

			DataOutputStream outputs = new DataOutputStream(fileout);

			outputs.writeInt(fotoX);
			outputs.writeInt(fotoY);
			outputs.writeInt(anchoFoto);
			outputs.writeInt(altoFoto);
			outputs.writeFloat(sizeFoto);

			outputs.writeInt(rotacionFoto);
			outputs.writeInt(tipoPiercing);
			outputs.writeInt(contadorGuardarImagen);

			Piercing q;

			for (int i = 0; i < MAXIMO_PIERCINGS; i++) {

				q = piercing[i];
				outputs.writeInt(q.estado);
				outputs.writeInt(q.tipo);
				outputs.writeInt(q.numero);
				outputs.writeInt(q.x);
				outputs.writeInt(q.y);
				outputs.writeFloat(q.rotacion);
				outputs.writeFloat(q.size);
			}

			outputs.flush();
			outputs.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Base drawable for a category's list items; creaPiercing and the list loader add the item
	 * index. Unknown categories return 0.
	 */
	int dameRecursoPiercingMenu(int tipo) {
		switch (tipo) {
			case 0:
				return R.drawable.ceja01;

			case 1:
				return R.drawable.nariz01;

			case 2:
				return R.drawable.oreja01;

			case 3:
				return R.drawable.labio01;

			case 4:
				return R.drawable.lengua01;

			case 5:
				return R.drawable.ombligo01;

			case 6:
				return R.drawable.tattoo01;

			default:
				return 0;
		}
	}

	/**
	 * Base drawable for the placed, on-screen version of a category's items. Unknown categories
	 * return 0.
	 */
	int dameRecursoPiercingPantalla(int tipo) {
		switch (tipo) {
			case 0:
				return R.drawable.z_ceja01;

			case 1:
				return R.drawable.z_nariz01;

			case 2:
				return R.drawable.z_oreja01;

			case 3:
				return R.drawable.z_labio01;

			case 4:
				return R.drawable.z_lengua01;

			case 5:
				return R.drawable.z_ombligo01;

			case 6:
				return R.drawable.z_tattoo01;

			default:
				return 0;
		}
	}

}
