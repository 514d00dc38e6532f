/*
 * Runs a portrait, full-screen Android activity that hosts a SurfaceView and a small 2D drawing
 * and sound engine, which the game object drives through public helpers. onCreate builds a
 * vertical layout with an optional banner ad above the Panel, picks a graphics scale and bitmap
 * density from the screen width, and, when Google Play services is present, starts a background
 * loader for interstitial ads. When the surface is created, Panel starts a GameLoop thread that
 * sleeps 5 ms between frames, locks the canvas and calls main(), which moves AppState from -1
 * (logo) to 0 (initGame) to 1 (processGame on every frame). Sprites live in a fixed 200-slot
 * Bitmap array, and drawing targets engineCanvas, which is either the locked surface canvas or a
 * sprite. The "Tr" helpers map virtual-screen coordinates to pixels through ScaleGraphicsDevice
 * plus a centering offset. Key flags, pinch deltas and the photo-picker result are kept in fields
 * that the game reads.
 */
package prinelix.smartpiercingtattooad;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.concurrent.TimeUnit;

public class engine extends Activity {

    /**
     * miLinear is the root vertical layout. miLinearEspacio is a 200x20 spacer that is added below
     * the banner only when ads are available.
     */
    LinearLayout miLinear, miLinearEspacio;

    /**
     * Created only when Play services is available, so it is null otherwise; usaAdView guards
     * every lifecycle call on it.
     */
    private AdView adView;
	AdRequest adRequest;

    /**
     * A new player is created by each playMusic call and released by stopMusic, so it is valid
     * only while musicplaying is true.
     */
    private MediaPlayer mPlayer;     // music sound

	Panel miPanel;

	/**
	 * Both ad objects are created only when Play services is available; otherwise they stay null
	 * and anuncioCargado never becomes true.
	 */
	private InterstitialAd mInterstitialAd;
	private AdRequest.Builder adRequestBuilder;

	// --- CONSTANTES PARA SELECCION DE FOTO ---
	public static final int ESTADO_SELECCION_FOTO_NADA = 0;
	/**
	 * estadoSeleccionFoto moves from NADA to ESPERANDO in selectImage, then to EXITO or FALLO in
	 * onActivityResult; the game polls it to learn when slot 199 holds the picked photo.
	 */
	public static final int ESTADO_SELECCION_FOTO_ESPERANDO = 1;
	public static final int ESTADO_SELECCION_FOTO_EXITO = 2;
	public static final int ESTADO_SELECCION_FOTO_FALLO = 3;

	// --- VALORES ENGINE ---
	public static final int POS_UP_LEFT = 0;
	/**
	 * Anchors used by drawSprite and setTextAlign. drawSprite applies no offset for POS_UP_LEFT or
	 * any unknown value, and text alignment reacts only to UP_LEFT, UP_RIGHT and UP_CENTER.
	 */
	public static final int POS_UP_RIGHT = 1;
	public static final int POS_DOWN_LEFT = 2;
	public static final int POS_DOWN_RIGHT = 3;
	public static final int POS_CENTER = 4;
	public static final int POS_UP_CENTER = 5;
	public static final int POS_DOWN_CENTER = 6;
	
	
	/**
	 * Multiplier from virtual coordinates to device pixels: 0.5 for widths up to 240 px, 0.666 up
	 * to 320 px, and 1 above that.
	 */
	public float ScaleGraphicsDevice=1f ;	// ESCALADO DE TODOS LOS GRAFICOS Y POSICIONAMIENTOS DE ESTE DEVICE
	public int AnchoDevice, AltoDevice,estadoSeleccionFoto=0; // VALORES RESOLUCION PHONE
    /**
     * Filled from the media store's DATA column in onActivityResult and read again by reloadImage.
     */
    public String filePathSeleccionFoto="";
    
    /**
     * Virtual size is the device size divided by the scale. For example, a 320x480 device at 0.666
     * gives 480x720 after truncation. The two offsets are added by trValueX/trValueY to center a
     * smaller defined screen.
     */
    public int AltoVirtualScreen, AnchoVirtualScreen, DesplazamientoTrValueX, DesplazamientoTrValueY ;	// PANTALLA VIRTUAL
	/**
	 * Hold the size passed to defineVirtualScreen; calculateScreenValues resets them to the full
	 * virtual size.
	 */
	public int AnchoVirtualScreenDefined,AltoVirtualScreenDefined ;
	// --- FIN_VALORES ENGINE ---



    private int AppState = -1, ContadorLogoBenu=0;
    /**
     * Cleared in onPause and set in onResume. The interstitial loader thread and mostrarAnuncio
     * both check it before touching ads.
     */
    public  boolean AplicacionVisible = true;
	/**
	 * Set when an interstitial is shown and cleared by its onAdClosed. While it is set, game()
	 * skips processGame, but the frame is still locked and posted.
	 */
	public boolean gameFrozen=false;	// para pausar el juego cuando se muestren los anuncios
    /**
     * Advanced by exactly 25 on each logo frame, so the logo runs at a fixed 25 ms pace.
     */
    private long LastTimeLogo = 0;		// VALOR LAST TIME FOR LOGO
	/**
	 * Both are reassigned on every frame in main(), including to null when the lock fails, and are
	 * usable only between lockCanvas and unlockCanvasAndPost. engineCanvas is the current draw
	 * target; engineDefaultCanvas keeps the frame canvas so setDefaultCanvas can return to it.
	 */
	public Canvas engineCanvas,engineDefaultCanvas ;				// PUNTERO AL CANVAS PARA TRABAJAR TODOS
	private SurfaceHolder holder;


	/**
	 * Passed as inTargetDensity when decoding, and set to 120, 160 or 240 together with the scale
	 * in onCreate.
	 */
	private int EngineInDensity=160;	// VALOR DE RESOLUCION DE LA PANTALLA

	
	// -------------------- GFX ---------------------
    public Bitmap Sprites [] = new Bitmap[MaxSprites];
    public static final int MaxSprites = 200;
    
    /**
     * Each loaded sheet stays in Strips and bumps contadorStrips. A sixth sheet load indexes past
     * the array, and the surrounding catch turns that into a false return.
     */
    private Bitmap [] Strips = new Bitmap[MaxStrips];
    private int contadorStrips = 0;						// contador actual de strips de imagen
    private static final int MaxStrips = 5;				// maximo de strips de imagen
    
	/**
	 * MiColor draws shapes and text; FiltroSprite draws bitmaps and carries the color filter and
	 * alpha.
	 */
	private Paint MiColor, FiltroSprite;
	/**
	 * Remembers the last setTextAlign argument so that anchored text calls can restore it
	 * afterwards.
	 */
	private int anchorGlobal=0;
	/**
	 * Mirror of MiColor's components, so shadowed and outlined text can restore the color after
	 * drawing in another one.
	 */
	private int alphaGlobal,rGlobal,gGlobal,bGlobal;		// VALOR COLOR GLOBAL
	// FIN -------------------- GFX ---------------------
	
	// MUSIC + SOUND

	// --- VALORES SONIDO/SPRITE PLAYER ENGINE ---
	private static final int MaxSounds = 10;
	private static final int MaxMusics = 5;
	private static final int MaxChannels = 2;
	
	/**
	 * Sound stores SoundPool sample ids. Music stores raw resource ids only, and the MediaPlayer
	 * is built at play time.
	 */
	private int[] Sound = new int[MaxSounds];
	private int[] Music = new int[MaxMusics];
	
	/**
	 * A percentage that scales every later playSound and playMusic call; the music already playing
	 * is not affected.
	 */
	private int GlobalVolume = 100;
	SoundPool sPool;

	public boolean musicplaying=false;
	private int musicVolumenInterno;
	// --- FIN_VALORES SONIDO/SPRITE PLAYER ENGINE ---
	
	
	// FIN MUSIC + SOUND

    // --- ENGINE ---
	// EL JUEGO
	private game miJuego = new game(this);

	/**
	 * Set in onDestroy. It is volatile because the ad threads read it to end their loops.
	 */
	volatile boolean haTerminado = false;		// PARA SABER SI HA TERMINADO EL PROGRAMA Y PARAR UN THREAD

	/**
	 * Written by the interstitial listener and consumed by mostrarAnuncio, so each load can be
	 * shown at most once.
	 */
	volatile boolean anuncioCargado = false;
	boolean usaAdView = false;			// para controlar si en este dispositivo usamos el adView

	/**
	 * Returns true only when Play services reports SUCCESS; this check decides whether any ad
	 * object is created.
	 */
	private boolean servicioAdmobDisponible()
		{
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
		}

	/**
	 * Clears the flag first, so a load is consumed even when the ad cannot be shown because the
	 * app is hidden or finishing. Showing the ad freezes the game until onAdClosed.
	 */
	public void mostrarAnuncio()
		{
		if (anuncioCargado)
			{
			anuncioCargado = false;
			if (mInterstitialAd.isLoaded() && AplicacionVisible  &&  !haTerminado) {
				gameFrozen = true;
				mInterstitialAd.show();
				}
			}
		}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation, title and fullscreen flags are set before setContentView, because the title
        // feature must be requested before content is added.
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window miVentanaActual = getWindow();      // PARA OCULTAR REVISION PILA Y TITULOS
		miVentanaActual.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The Panel registers its surface callbacks here, but its loop thread starts only when the
		// surface is created after setContentView.
		miPanel = new Panel(this);
		// --------------- OBTENCION VALORES PANTALLA DEL DEVICE ---------------
		DisplayMetrics miConfiguracionPantalla = new DisplayMetrics();
		// These are the raw pixel sizes used for the panel size and the scale choice;
		// surfaceChanged later overwrites them with the real surface size.
		getWindowManager().getDefaultDisplay().getMetrics(miConfiguracionPantalla);
		AnchoDevice = miConfiguracionPantalla.widthPixels;
		AltoDevice = miConfiguracionPantalla.heightPixels;


		miLinear=new LinearLayout(this);
		miLinear.setOrientation(LinearLayout.VERTICAL);


		// dibuja publicidad solo si tenemos disponibles los servicios de Google
		if (servicioAdmobDisponible()) {

			// Marks that adView exists, so onPause, onResume and onDestroy can call it.
			usaAdView = true;
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			adView.setAdSize(AdSize.SMART_BANNER);


			miLinear.addView(adView);

			adRequest = new AdRequest.Builder().build();

			// Listen for ads that didn't load
			adView.setAdListener(new com.google.android.gms.ads.AdListener() {
				// A field of this listener, so the delay grows across failures: the first retry
				// waits 1000 ms, the next 2000 ms, and so on without limit.
				int pausa = 1000;

				public void onAdFailedToLoad(int error) {

					// reintenta la carga con una pausa cada vez mayor
					new Thread() {
						public void run() {
							try {
								Log.w("falloSettings", "Fallo al cargar anuncio=" + error + "   pausa=" + pausa);

								// The wait happens on a throwaway thread so the UI thread is not
								// blocked, and the reload is then posted back to the UI thread.
								sleep(pausa);
								pausa += 1000;

								runOnUiThread(new Runnable() {
									public void run() {
									// Each retry builds a fresh request and replaces the shared
									// adRequest field.
									adRequest = new AdRequest.Builder().build();
									adView.loadAd(adRequest);
									}
								});
							} catch (Exception e) {
								Log.e("tag", e.getMessage());
							}
						}
					}.start();

				}

				public void onAdLeftApplication() {
				}

				public void onAdLoaded() {
				}

				public void onAdOpened() {
				}

				public void onAdClosed() {
				}
			});

			// Start loading the ad
			adView.loadAd(adRequest);

		miLinearEspacio=new LinearLayout(this);
		// Fixed 200x20 pixel gap between the banner and the game panel.
		miLinear.addView(miLinearEspacio,200,20);
		}

		// The panel is always added and always gets the full device pixel size, with or without a
		// banner above it.
		miLinear.addView(miPanel,AnchoDevice,AltoDevice);
        setContentView(miLinear);


		// SETEADOR MAGICO DE ESCALADO GRAFICO
		if( AnchoDevice<=240 )
			{
			// Width thresholds pick both values together: for example, a 240 px wide screen gets
			// scale 0.5 and density 120, and 720 px gets 1 and 240.
			ScaleGraphicsDevice=0.5f;
			EngineInDensity=120;
			}
		else
			{
			if( AnchoDevice<=320 )
				{
				ScaleGraphicsDevice=0.666f;
				EngineInDensity=160;
				}
			else
				{
				ScaleGraphicsDevice=1;
				EngineInDensity=240;
				}
			}

			// Must run after the scale is chosen, because the virtual size divides by it.
			calculateScreenValues();

		// Two simultaneous streams on the music stream; a third sound started at the same time
		// takes the place of one of the playing ones.
		sPool = new SoundPool(MaxChannels,AudioManager.STREAM_MUSIC,100); // poolLoader

		if (servicioAdmobDisponible())
			{
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

			adRequestBuilder = new AdRequest.Builder();

			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Loading only raises the flag; the game decides when to show the ad by
					// calling mostrarAnuncio.
					anuncioCargado = true;
				}

				public void onAdClosed() {
					// Unfreezes the game loop so processGame runs again.
					gameFrozen = false;
				}

			});

			// carga periodica del interstitial mientras la aplicacion esta visible
			new Thread() {
				public void run() {
					try {
						// The first load starts 30 s after creation, then one is requested every
						// 200 s while visible. The wait continues while hidden, and the loop ends
						// after the sleep in which haTerminado becomes true.
						sleep(30000);

						while (!haTerminado) {

							if (AplicacionVisible) {
								runOnUiThread(new Runnable() {
									public void run() {
										// loadAd is posted to the UI thread because this loop runs
										// on a background thread.
										mInterstitialAd.loadAd(adRequestBuilder.build());
									}
								});
							}
							sleep(200000);
						}
					} catch (Exception e) {
						Log.e("tag", e.getMessage());
					}
				}
			}.start();
		}

		// para poder leer el storage del telefono para abrir image picker
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				1);

		}




	/**
	 * Frees the banner and the sound pool. The flag then lets the ad threads leave their loops at
	 * their next check, which can be up to a full sleep later.
	 */
	@Override
	public void onDestroy()
		{
		if (usaAdView)
			{
			adView.destroy();
			}
		sPool.release();
		super.onDestroy();

	    haTerminado = true;

		}

	/**
	 * Rebuilds the virtual size from the device size and scale, and resets the defined size and
	 * offsets. Any earlier defineVirtualScreen call is discarded, so the game must call it again
	 * after a surface change.
	 */
	private void calculateScreenValues()
		{
		AnchoVirtualScreen = (int) (AnchoDevice/ScaleGraphicsDevice);
		AltoVirtualScreen = (int) (AltoDevice / ScaleGraphicsDevice);
        AnchoVirtualScreenDefined=AnchoVirtualScreen;
        AltoVirtualScreenDefined=AltoVirtualScreen;
        DesplazamientoTrValueX=0;
        DesplazamientoTrValueY=0;
		}

    @Override
    protected void onPause()
        {
		// Music is stopped and its player released here; onResume does not restart it, so the game
		// must call playMusic again.
		if (usaAdView)
			{
			adView.pause();
			}
	    super.onPause();
        AplicacionVisible = false;
        stopMusic();
        }

    @Override
    protected void onResume()
        {
		if (usaAdView)
			{
			adView.resume();
			}
	    super.onResume();
        // Re-enables interstitial loading and showing.
        AplicacionVisible = true;
        }
 
    
    /**
     * Sets a pad flag on press; onKeyUp clears it, and the game reads the flags. Returning false
     * for other keys leaves them to the system. Back is always consumed, so the activity closes
     * only through the exit dialog.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
        {
		synchronized( this.holder )
			{
			switch( keyCode )
				{
				case KeyEvent.KEYCODE_DPAD_UP:
					   	PadUP = true;
					   	break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						PadDOWN = true;
					   	break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						PadLEFT = true;
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						PadRIGHT = true;
					   	break;
					case KeyEvent.KEYCODE_DPAD_CENTER:
						PadCENTER = true;
					   	break;
					case KeyEvent.KEYCODE_MENU:
						KeyMENU = true;
					   	break;
					case KeyEvent.KEYCODE_BACK:
						// In the credits state Back only raises a flag for the game instead of
						// offering to quit.
						if (miJuego.estadoJuego == game.EstadoJuegoCreditos)
							{
							miJuego.ordenCreditos = true;
							}
						else dialogoSalirse();           // dialogo para salir de la App
					   	break;
					default: return false;
	        	 	}
			}
        return true; 
        }

    /**
     * Clears the same flags. Back is not handled on release, so its key-up goes to the system.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent msg)
        {
		synchronized( this.holder )
			{
			switch( keyCode )
				{
				case KeyEvent.KEYCODE_DPAD_UP:
					   	PadUP = false;
					   	break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						PadDOWN = false;
					   	break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
					   	PadLEFT = false;
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
					   	PadRIGHT = false;
					   	break;
					case KeyEvent.KEYCODE_DPAD_CENTER:
					   	PadCENTER = false;
					   	break;
					case KeyEvent.KEYCODE_MENU:
					   	KeyMENU = false;
					   	break;
				default: return false;
				}
			}
        return true; 
        }

	/**
	 * The dialog cannot be dismissed without a choice. "Yes" stops music and runs both game
	 * cleanup steps before finish(), so the game is shut down before the activity goes away.
	 */
	public void dialogoSalirse()
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.salir))
			.setCancelable(false)
		   	.setPositiveButton(getString(R.string.salirSi), new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int id)
					{
	               	stopMusic();
	               	miJuego.finishGame();
	               	miJuego.despuesDeFinishGame();
               	
	               	engine.this.finish();
					}
		       	})
		    .setNegativeButton(getString(R.string.salirNo), new DialogInterface.OnClickListener()
		    	{
		       	public void onClick(DialogInterface dialog, int id)
		       		{
		           	dialog.cancel();
		       		}
		   	});

        AlertDialog alert = builder.create();
        alert.show();
		
		}

	
	/**
	 * The drawing surface. It owns the loop thread, which is recreated for each surface, and it
	 * forwards touch, pinch and trackball input to the game.
	 */
	class Panel extends SurfaceView implements SurfaceHolder.Callback, ScaleGestureDetector.OnScaleGestureListener 
		{
	    private GameLoop thread;
	    ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(),this);
		/**
		 * Span seen at the previous scale event, used to turn absolute spans into per-event
		 * deltas.
		 */
		private volatile float distanciaScale = 0;



		/**
		 * Loops until interrupted. An interrupt that arrives during main() keeps the interrupt
		 * flag set, so the next sleep throws at once and the loop ends after at most one more
		 * frame.
		 */
		private class GameLoop extends Thread
			{
			@Override
			public void run()
				{
					for ( ; ;)
					{
						try
						{
								TimeUnit.MILLISECONDS.sleep(5);
						} catch (InterruptedException ex) {
							return;
						}
						main();              // called main principal
					}
				}
			public void safeStop()
				{
				interrupt();
				}
			}

	    /**
	     * Publishes this view's holder to the outer field that main() and the key handlers use. It
	     * also sets both paints to opaque white with anti-aliasing, and text size 10.
	     */
	    public Panel(Context context)
			{
	        super(context);
	        getHolder().addCallback(this);
	        holder = getHolder();
	        setFocusable(true);

			setFocusableInTouchMode(true);
	        MiColor=new Paint();
	        MiColor.setAntiAlias(true);
	        MiColor.setTextSize(10);
		    MiColor.setARGB(255, 255, 255, 255);

			FiltroSprite=new Paint();
			FiltroSprite.setAntiAlias(true);
		    FiltroSprite.setARGB(255, 255, 255, 255);
	        }

		/**
		 * Sends the change in finger span scaled by 0.002: spreading the fingers by 100 px between
		 * events passes +0.2, and pinching by 50 px passes -0.1.
		 */
		public boolean onScale(ScaleGestureDetector detector)
			{
			float distanciaScale_actual = detector.getCurrentSpan();
			float distanciaScale_actual_d = (distanciaScale_actual-distanciaScale)*0.002f;
			miJuego.onScale(distanciaScale_actual_d);
			distanciaScale = distanciaScale_actual;
			return true;
			}

		public boolean onScaleBegin(ScaleGestureDetector detector)
			{
			// Sets the baseline so that the first onScale delta measures only movement after the
			// gesture starts.
			distanciaScale = detector.getCurrentSpan();
			miJuego.gestureEscalando = true;
			return true;
			}

		public void onScaleEnd(ScaleGestureDetector detector)
			{
			miJuego.gestureEscalando = false;
			}

		@Override
		public boolean onTouchEvent(MotionEvent event) 
	    	{
			 // The scale detector sees every event first, but the game's result decides whether
			 // the event is consumed.
			 mScaleDetector.onTouchEvent(event);
			return miJuego.onTouch(event);
	    	}

	    @Override
		public boolean onTrackballEvent(MotionEvent event) 
	    	{
			return miJuego.onTrackball(event);
	    	}
	    
	    
	    
	    // LOGO
	    private void logoUranus()
	    	{
			if (ContadorLogoBenu == 0)
				{
				loadSprite(1,R.drawable.uranuslogo_1);
				LastTimeLogo = currentTime();
				}

			ContadorLogoBenu++;

			// DELAY DE 25 MS
			while (currentTime() < LastTimeLogo + 25) ;

			// Advancing by a fixed step rather than resetting to now keeps the average pace at 25
			// ms even when a frame draws slowly.
			LastTimeLogo += 25;
			// FIN DELAY DE 25 MS

			setColor(255, 0, 0, 0);
			// Clears the whole screen in device pixels; fillArea takes right and bottom edges, so
			// passing the device size covers everything.
			fillArea(0, 0, AnchoDevice, AltoDevice);

			// Position is in virtual units and is converted by drawSpriteTr; POS_CENTER places the
			// sprite's middle there.
			drawSpriteTr(1,240,320,POS_CENTER);

			if (ContadorLogoBenu < 60 )
				{
				setColor(255-ContadorLogoBenu*4, 0, 0, 0);
				// Overlay from virtual x 16 to the virtual width minus 16, and from y 165 to 475,
				// all converted through trValueX/trValueY.
				fillAreaTr(16, 165, AnchoVirtualScreen-16, 475);
				}

			if (ContadorLogoBenu > 60 )
				{
				setText(trValue(40));
				setColor(0xffe0e0e0);
				drawShadowedTextTr("Loading...",240,570,POS_UP_CENTER,5,0x80888888);
				setText(trValue(25));
				drawShadowedTextTr("http://studio.example/",240,610,POS_UP_CENTER,5,0x80888888);
				}

			if (ContadorLogoBenu == 100 )
				{
				removeSprite(1);
				AppState = 0;
				}
			}
	    // FIN LOGO

		// INICIALIZACION DEL JUEGO
	    private void inicializar()
	    	{
			// AppState is set before initGame, so initialization happens on only one frame.
			AppState = 1;
			miJuego.initGame();
			}
	    // FINAL INICIALIZACION DEL JUEGO

		// PROCESO DEL JUEGO
	    private void game()
	    	{	
			// While frozen, the frame still locks and posts the canvas but draws nothing new.
			if (gameFrozen) return;
				
			miJuego.processGame();
			}
	    // FINAL JUEGO


		private void main()
            {
            // lockCanvas can return null while the surface is not ready. In that case nothing runs
            // or is posted, and the loop simply tries again after its next sleep.
            Canvas c = null;
            try
                {
				c = holder.lockCanvas();
				engineDefaultCanvas = c;			// para poder enviar el puntero lockeado del canvas del engine a cualquier parte, principalmente el game
				engineCanvas = c;					// para poder enviar el puntero lockeado del canvas del engine a cualquier parte, principalmente el game
				if (c != null )
					switch( AppState )
						{
						case -1:    logoUranus();                     // LOGO
							break;

						case 0:     inicializar();                    // inicializacion de todos los aspectos del juego
							break;

						case 1:     game();                     // proceso principal del juego
							break;

						}
                }
            finally 
            	{
            	if (c != null)
            		{
            		// The canvas is posted in finally, so the surface is not left locked even if
            		// drawing throws.
            		holder.unlockCanvasAndPost(c);
            		}
            	}
            }


	    @Override
	    // al crear el surface interno
	    public void surfaceCreated(SurfaceHolder holder)
	    	{
		    // A new thread is built for each surface, because a Java Thread can be started only
		    // once.
		    thread = new GameLoop();
		    thread.start();
	    	}

	    @Override 
		// al cambiar el surface
	    public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) 
	    	{
	        synchronized(holder) 
	        	{
	        	// rescate de anchos y altos
	        	AnchoDevice = width;
	        	AltoDevice = height;
				// Uses the real surface size. This also resets the virtual screen offsets, so a
				// defined virtual screen must be set again.
				calculateScreenValues();
	        	}
	    	}
	    
	    @Override
	    // al destruir el surface interno
	    public void surfaceDestroyed(SurfaceHolder holder)
	    	{
		    // Game cleanup runs first. safeStop only interrupts and does not wait, so a frame
		    // already in progress may still finish.
		    miJuego.finishGame();
			try
				{
				thread.safeStop();
				}
			finally
				{
				thread = null;
				}
	    	}
		}

	
	
	// --------------------------- GRAPHICS LATE FUNCTIONS ------------------------------
	public long currentTime()
		{
		return System.currentTimeMillis();
		}

	/**
	 * Forces a collection first, so the free-memory figure of the current heap reflects
	 * reclaimable objects.
	 */
	public long freeMemoryAvailable()
		{
	    Runtime.getRuntime().gc();
	    return Runtime.getRuntime().freeMemory();
		}

	/**
	 * Returns the x step toward the target when the dominant axis should move ConstanteVelocidad
	 * per call. For example, from (0,0) to (100,50) at speed 10, it computes 100*10/101 = 9 with
	 * integer division, and pathY gives 500/101 = 4. The +1 makes an arrival at the target return
	 * 0 instead of dividing by zero.
	 */
	public int pathX(int xActual, int yActual, int xFinal,
    /*			   */int yFinal, int ConstanteVelocidad)
		{
        int DifXAbs = Math.abs(xActual - xFinal);
        int DifYAbs = Math.abs(yActual - yFinal);

        // Para velocidad sea del 100/ con Velocidad elegida
        int Avance = DifXAbs * ConstanteVelocidad /
        	(((DifXAbs > DifYAbs) ? DifXAbs: DifYAbs) + 1);

        // signo segun la direccion del movimiento
        if (xActual < xFinal) return Avance;
        return -Avance;
		}

	/**
	 * The y companion of pathX: it uses the same dominant-axis divisor, so both steps keep the
	 * direction of travel.
	 */
	public int pathY(int xActual, int yActual, int xFinal,
	/*			   */int yFinal, int ConstanteVelocidad)
		{
        int DifXAbs = Math.abs(xActual - xFinal);
        int DifYAbs = Math.abs(yActual - yFinal);
    
        // Para velocidad sea del 100/ con Velocidad elegida
        int Avance = DifYAbs * ConstanteVelocidad /
        	(((DifXAbs > DifYAbs) ? DifXAbs : DifYAbs) + 1);

        // signo segun la direccion del movimiento
        if (yActual < yFinal) return Avance;
        return -Avance;
		}

	/**
	 * The float version uses +0.1 instead of +1. For (0,0) to (100,50) at speed 10, x gets
	 * 1000/100.1 ≈ 9.99 and y gets 500/100.1 ≈ 4.995.
	 */
	public float pathX(float xActual, float yActual, float xFinal,
    /*			   */float yFinal, float ConstanteVelocidad)
		{
        float DifXAbs = Math.abs(xActual - xFinal);
        float DifYAbs = Math.abs(yActual - yFinal);

        // Para velocidad sea del 100/ con Velocidad elegida
        float Avance = DifXAbs * ConstanteVelocidad /
        	(((DifXAbs > DifYAbs) ? DifXAbs: DifYAbs)+0.1f);

        // signo segun la direccion del movimiento
        if (xActual < xFinal) return Avance;
        return -Avance;
		}
	
	public float pathY(float xActual, float yActual, float xFinal,
    /*			   */float yFinal, float ConstanteVelocidad)
		{
        float DifXAbs = Math.abs(xActual - xFinal);
        float DifYAbs = Math.abs(yActual - yFinal);

        // Para velocidad sea del 100/ con Velocidad elegida
        float Avance = DifYAbs * ConstanteVelocidad /
        		(((DifXAbs > DifYAbs) ? DifXAbs : DifYAbs) +0.1f);

        // signo segun la direccion del movimiento
        if (yActual < yFinal) return Avance;
        return -Avance;
		}
	// --------------------------- FIN GRAPHICS LATE FUNCTIONS ------------------------------
	

	public void selectImage()
		{
		// The state is set before the picker opens; the outcome arrives later in onActivityResult
		// with REQUEST_SELECT_PHOTO.
		estadoSeleccionFoto=ESTADO_SELECCION_FOTO_ESPERANDO;
		// Create an intent to "Pick" an image
		Intent intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent,REQUEST_SELECT_PHOTO);


		// The read permission is requested with code 1 as well, and its answer arrives in
		// onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				1);
		}

	/**
	 * Code 1 is shared with the permission requests, but activity results and permission results
	 * arrive through separate callbacks.
	 */
	private final static int REQUEST_SELECT_PHOTO = 1;


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// An empty result array means the request was cancelled, so it counts as denied. The only
		// reaction is a short toast; the request is not repeated.
		switch (requestCode) {
			case 1: {
				// When request is cancelled, the results array are empty

				if (!((grantResults.length > 0)
						&& (grantResults[0]
						== PackageManager.PERMISSION_GRANTED
				))) {
					Toast.makeText(engine.this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}



	public void enviarEmail(String asunto,String texto)
		{
		// Sends plain text through the system chooser, and any app that accepts text/plain can
		// take it.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/plain");

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,asunto);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,texto);
		startActivity(Intent.createChooser(emailIntent, "Send Quote"));
		}


	public void compartirImagen(String ruta,String asunto)
		{
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("image/jpeg");

		intent.putExtra(Intent.EXTRA_SUBJECT,asunto);
		intent.putExtra(android.content.Intent.EXTRA_TEXT,"");
        // The path is turned into a URI by prefixing it with "file:/"; compartirImagenUri below
        // takes a URI that is already built.
        intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:/"+ruta));
		startActivity(Intent.createChooser(intent, "Share Image"));
		}

	public void compartirImagenUri(Uri uri,String asunto)
		{
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("image/jpeg");

		intent.putExtra(Intent.EXTRA_SUBJECT,asunto);
		intent.putExtra(android.content.Intent.EXTRA_TEXT,"");
		intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(intent, "Share Image"));
		}


	public void abrirImagenUri(Uri uri)
		{
		try
			{
			// Errors such as no app being able to view the URI are printed and otherwise ignored.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}



	public boolean reloadImage()
		{
            // Frees the old photo bitmap before decoding it again from filePathSeleccionFoto.
            removeSprite(199);

		
			{
			// reading the image bounds
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inTargetDensity = EngineInDensity;
			  
			// This first pass reads only the image size and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePathSeleccionFoto, options);

			// checking if the image boundaries is more than the screen
			// boundaries
			long imageArea = options.outHeight * options.outWidth;

			// Each larger threshold overrides the previous one. For example, a 4000x3000 photo has
			// an area of 12,000,000, which is above 10,240,000 but below 25,600,000, so it decodes
			// with a sample size of 4.
			if (imageArea > 2560 * 1000)
				options.inSampleSize = 2;
			if (imageArea > 4 * 2560 * 1000)
				options.inSampleSize = 4;
			if (imageArea > 10 * 2560 * 1000)
				options.inSampleSize = 6;
			if (imageArea > 16 * 2560 * 1000)
				options.inSampleSize = 8;
			 

			// starting the real loading
			options.inJustDecodeBounds = false;

			try	{
                	Sprites[199] = BitmapFactory.decodeFile(filePathSeleccionFoto, options);

			ExifInterface exif = new ExifInterface(filePathSeleccionFoto);
			// A missing tag counts as 1 and leaves the bitmap as decoded. Values 3, 6 and 8 are
			// rotated by 180, 90 and 270 degrees into a new bitmap.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

			Matrix matrix = new Matrix();
          
			if (orientation == 3) {  // ROTADA 180
				matrix.postRotate(180);

			Sprites[199] = Bitmap.createBitmap(Sprites[199], 0, 0, Sprites[199].getWidth(), Sprites[199].getHeight(), matrix, true);
			} else if (orientation == 6) {
				            matrix.postRotate(90);

          // rotate the Bitmap
				            Sprites[199] = Bitmap.createBitmap(Sprites[199], 0, 0, Sprites[199].getWidth(), Sprites[199].getHeight(), matrix, true);
				            }
				            else if (orientation == 8) {
				            matrix.postRotate(270);

				            // rotate the Bitmap
				            Sprites[199] = Bitmap.createBitmap(Sprites[199], 0, 0, Sprites[199].getWidth(), Sprites[199].getHeight(), matrix, true);
				            }

				            } catch (Exception e)
					{
				    	  	// Any exception while decoding, reading EXIF data or rotating puts the
				    	  	// bundled default photo into slot 199, so the method then returns
				    	  	// true.
				    	  	Log.w("IMAGEN GRANDE!","IMAGEN GRANDE!");
					   		loadSprite(199, R.drawable.fotopordefecto2);
					   		e.printStackTrace();
					}

				}
			// True whenever slot 199 holds a bitmap, including the fallback image.
			return(Sprites[199]!=null);
		}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);

		// A result that arrives while the logo is still playing skips the rest of the logo and
		// goes straight to initialization.
		if( AppState==-1 )AppState=0;

		switch (requestCode)
			{
		case REQUEST_SELECT_PHOTO:
	            // FALLO is the default for cancellations. RESULT_OK switches the state to EXITO
	            // before decoding, so a decode that falls back to the default image still reports
	            // success.
	            estadoSeleccionFoto=ESTADO_SELECCION_FOTO_FALLO;	// fallo por defecto

                if (resultCode == Activity.RESULT_OK)
					{
                	estadoSeleccionFoto=ESTADO_SELECCION_FOTO_EXITO;

                	Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    // Resolves the picked URI to a file path through the media store's DATA
                    // column, and the decoder reads that path.
                    Cursor cursor = getContentResolver ().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filePathSeleccionFoto = cursor.getString(columnIndex);
                    cursor.close();
                    
                    
                    removeSprite(199);
        			{
					// reading the image bounds
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					options.inTargetDensity = EngineInDensity;
					  
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePathSeleccionFoto, options);

					// checking if the image boundaries is more than the screen
					// boundaries
					long imageArea = options.outHeight * options.outWidth;

					// The thresholds equal those in reloadImage, because 1600*1600 = 2560*1000.
					// The same 4000x3000 photo again gets a sample size of 4.
					if (imageArea > 1600 * 1600)
						options.inSampleSize = 2;
					if (imageArea > 4 * 1600 * 1600)
						options.inSampleSize = 4;
					if (imageArea > 10 * 1600 * 1600)
						options.inSampleSize = 6;
					if (imageArea > 16 * 1600 * 1600)
						options.inSampleSize = 8;
					 

					// starting the real loading
					options.inJustDecodeBounds = false;
					try	{
						Sprites[199] = BitmapFactory.decodeFile(filePathSeleccionFoto, options);

					ExifInterface exif = new ExifInterface(filePathSeleccionFoto);
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);


					Matrix matrix = new Matrix();
		            
					if (orientation == 3) {  // ROTADA 180
	                    matrix.postRotate(180);

					Sprites[199] = Bitmap.createBitmap(Sprites[199], 0, 0, Sprites[199].getWidth(), Sprites[199].getHeight(), matrix, true);
					} else if (orientation == 6) {
                    matrix.postRotate(90);

	                  // rotate the Bitmap
	                  Sprites[199] = Bitmap.createBitmap(Sprites[199], 0, 0, Sprites[199].getWidth(), Sprites[199].getHeight(), matrix, true);
					}
                    else if (orientation == 8) {
                    matrix.postRotate(270);

                    // rotate the Bitmap
                    Sprites[199] = Bitmap.createBitmap(Sprites[199], 0, 0, Sprites[199].getWidth(), Sprites[199].getHeight(), matrix, true);
                    }

					} catch (Exception e)
						{
				    	  	Log.w("IMAGEN GRANDE!","IMAGEN GRANDE!");
					   		loadSprite(199, R.drawable.fotopordefecto2);
					   		e.printStackTrace();
						}
        				}
					}
			break;
			}
		}

	// ------------------- GRAPHIC FUNCTIONS ----------------------
    public void setDefaultCanvas(Canvas c)
    	{
    	// The parameter is ignored; drawing goes back to the current frame's surface canvas after
    	// setSpriteCanvas.
    	engineCanvas = engineDefaultCanvas;
    	}
    
    
    public boolean setSpriteCanvas(int idSpriteDrawTarget )
    	{
    	try
    		{
		    	// Redirects later draws into the sprite. A Canvas needs a mutable bitmap, such as
		    	// one from createSprite; a bitmap decoded from a resource makes this throw, and
		    	// the method returns false.
		    	engineCanvas = new Canvas(Sprites[idSpriteDrawTarget]);
			} 
    	
    	catch (Exception e ) 	{ return (false); }
    			
		return( true );
		
    	}
    
    
    public void setClip (int x, int y, int width, int height )
    	{
    	// width and height are used as the right and bottom edges. clipRect intersects with the
    	// existing clip.
    	engineCanvas.clipRect( new RectF( x, y, width, height ) );
    	}
    
    public void fullClip()
    	{
    	setClip(0,0,engineCanvas.getWidth(),engineCanvas.getHeight());
		}

    
    
    
    public int trValueX( int x )
    	{
    	// Example: at scale 0.5 with an X offset of 10, virtual x 100 maps to pixel 60.
    	return( (int)(x*ScaleGraphicsDevice)+DesplazamientoTrValueX );
		};

    public int trValueY( int y )
    	{
    	return( (int)(y*ScaleGraphicsDevice)+DesplazamientoTrValueY );
		};

    public int trValue( int z )
    	{
    	// No offset is added, so this is meant for sizes, font sizes and distances rather than
    	// positions.
    	return( (int)(z*ScaleGraphicsDevice) );
		};


    
    public boolean createSprite( int idSprite, int Width, int Height )
    	{
    	try
    		{
			removeSprite(idSprite);
        	// ARGB_8888 gives a mutable bitmap with alpha, which setSpriteCanvas can draw into.
        	Sprites[idSprite] = Bitmap.createBitmap(Width,Height,Bitmap.Config.ARGB_8888);
	    	} 
    	catch (Exception e )
	    	{
	    	// An id outside 0..199 ends up here as false.
	    	return (false);
	    	}
    			
		return( true );
    	}
    
    
  

    public boolean createSprites( int idStartSprite, int numSprites, int Width, int Height)
	    {
		for( int LT=0; LT<numSprites; LT++ )
	        {
			// Stops at the first failure; sprites already created stay in place.
			if( createSprite(idStartSprite+LT, Width, Height)==false )
				{
				return(false);
				}
	        }

		return (true);
    	}
	
	
	public boolean removeSprite( int idSprite )
	    {
	    // libera la memoria del sprite si aun no esta reciclado
    	try
		    {
			// Only recycles the bitmap. The slot keeps the recycled bitmap, so it must be reloaded
			// before it is drawn again. An empty slot throws on this check and returns false.
			if( Sprites[idSprite].isRecycled() == false )
				{
			    Sprites[idSprite].recycle();
			    }
			} 
		catch (Exception e)
			{
			return (false);
			}
    	
    	return (true);
		
	    }
    	
	public int getSpriteWidth(int idSprite)
		{
		// Throws if the slot is empty.
		return( Sprites[idSprite].getWidth() );
    	}
    
    public int getSpriteHeight(int idSprite)
    	{
		return( Sprites[idSprite].getHeight() );
    	}
    
    
    

	public boolean loadSprite( int idSprite, int idRecurso )
	    {
	    try 
    		{
	    	removeSprite(idSprite);
	    	
    		BitmapFactory.Options options = new BitmapFactory.Options(); 
			// Resource bitmaps are scaled from their drawable folder's density to this target. For
			// example, a 160-dpi resource loaded with target 240 comes out 1.5 times larger.
			options.inTargetDensity = EngineInDensity;

	        Sprites[idSprite] = BitmapFactory.decodeResource( getResources(), idRecurso, options);
	        }
	    catch(Exception e)
	    	{
	        return(false);
	    	}
		
		return(true);
		}
	
	
	public boolean loadScaledSprite( int idSprite, int idRecurso,int Reduccion )
	    {
	    try 
    		{
	    	removeSprite(idSprite);
	    	
    		BitmapFactory.Options options = new BitmapFactory.Options(); 
    		// Reduccion divides both dimensions; for example, 2 turns 400x300 into 200x150 before
    		// density scaling.
    		options.inSampleSize = Reduccion;
			options.inTargetDensity = EngineInDensity;
	    	
    		Sprites[idSprite] = BitmapFactory.decodeResource( getResources(), idRecurso, options);
	        }
	    catch(Exception e)
	    	{
	        return(false);
	    	}
		
		return(true);
		}
	
	
	public boolean loadSpritesVertical( int idStartSprite, int numSprites, int idRecurso)
		{
		try 
    		{
			// The sheet is decoded without the engine's target density, unlike loadSprite.
			Strips[contadorStrips] = BitmapFactory.decodeResource( getResources(), idRecurso);
			
			// The sheet is cut into equal bands: a 300 px tall sheet with numSprites 4 gives 75 px
			// frames at y 0, 75, 150 and 225. The float accumulator keeps rounding errors from
			// piling up.
			float ImageStripsheightPart = (float)Strips[contadorStrips].getHeight() / numSprites;
			float heightProcesado = 0;
			int ImageStripsWidth = Strips[contadorStrips].getWidth();
			
			for( int LT=idStartSprite; LT<idStartSprite+numSprites; LT++ )
				{
				removeSprite(LT);
				
		        Sprites[LT] = Bitmap.createBitmap( Strips[contadorStrips], 0, (int)heightProcesado
		        	/*			      */, ImageStripsWidth, (int)ImageStripsheightPart);
		        
		        heightProcesado += ImageStripsheightPart;
				}
			
			contadorStrips++;
	        }
	    catch(Exception e)
	    	{
	        return(false);
	    	}
		
		return(true);
		}

	
	public boolean loadSpritesHorizontal( int idStartSprite, int numSprites, int idRecurso)
		{
		try 
    		{
			Strips[contadorStrips] = BitmapFactory.decodeResource( getResources(), idRecurso);
			
			// Same cut along the width: a 400 px wide sheet with 5 frames gives 80 px columns at x
			// 0, 80, 160, 240 and 320.
			float ImageStripsWidthPart = (float)Strips[contadorStrips].getWidth() / numSprites;
			float widthProcesado = 0;
			int ImageStripsheight = Strips[contadorStrips].getHeight();
			
			for( int LT=idStartSprite; LT<idStartSprite+numSprites; LT++ )
				{
				removeSprite(LT);
				
		        Sprites[LT] = Bitmap.createBitmap( Strips[contadorStrips], (int)widthProcesado, 0, (int)ImageStripsWidthPart
				/*						     	*/, ImageStripsheight);
		        widthProcesado += ImageStripsWidthPart;
				}
			
			contadorStrips++;
			
	        }
	    catch(Exception e)
	    	{
	        return(false);
	    	}
		
		return(true);
	
		}
	
	
				
	public void drawSprite( int idSprite, int x, int y )
		{
		// Always uses FiltroSprite, so the current color filter and alpha apply to every sprite
		// draw.
		engineCanvas.drawBitmap(Sprites[idSprite],x, y, FiltroSprite);
		}

	public void drawSprite( int idSprite, int x, int y, int anchor )
		{
		// Shifts the top-left corner so that (x,y) becomes the chosen anchor. For example, a
		// 100x60 sprite at (200,300) with POS_CENTER is drawn from (150,270).
		switch (anchor)
			{
		    case POS_UP_RIGHT:
		   		x-=Sprites[idSprite].getWidth();
		    	break;

			case POS_DOWN_LEFT:
				y-=Sprites[idSprite].getHeight();
				break;
				
			case POS_DOWN_RIGHT:
				x-=Sprites[idSprite].getWidth();
				y-=Sprites[idSprite].getHeight();
				break;

			case POS_CENTER:
				x-=Sprites[idSprite].getWidth()/2;
				y-=Sprites[idSprite].getHeight()/2;
		    	break;

			case POS_UP_CENTER:
				x-=Sprites[idSprite].getWidth()/2;
		    	break;

			case POS_DOWN_CENTER:
				x-=Sprites[idSprite].getWidth()/2;
				y-=Sprites[idSprite].getHeight();
		    	break;

		    }
		
		drawSprite( idSprite, x, y);
		}

	
	// ------------------------ DIBUJAR SPRITES ESCALADAS TRANSFORMACION GRAFICA
	public void drawSpriteTr( int idSprite, int x, int y, int anchor )
		{
		// Only the position is converted; the sprite's size was already set at load time by the
		// decode density.
		drawSprite(idSprite, trValueX(x), trValueY(y), anchor);
		}

	
	// ----------------- DIBUJAR SPRITES ESCALADAS ----------------------------
	public void drawScaledSprite( int idSprite, int x, int y, int w, int h )
		{
		// w and h are the right and bottom edges of the destination, not a width and height; the
		// whole bitmap is stretched into it.
		Rect r1 = new Rect(x,y,w,h);
		engineCanvas.drawBitmap( Sprites[idSprite], null, r1, FiltroSprite);
		}
	
	// ------------------------ DIBUJAR SPRITES ESCALADAS TRANSFORMACION GRAFICA
	public void drawScaledSpriteTr( int idSprite, int x, int y, int w, int h )
		{
		// Right and bottom go through trValueX/trValueY, including the offset, because they are
		// coordinates.
		drawScaledSprite( idSprite, trValueX(x), trValueY(y), trValueX(w), trValueY(h) );
		}


	// for drawing 3D sprites
	Camera mCamera = new Camera();

	Matrix mMatrix = new Matrix();

		// for drawing 3D sprites
		public void draw3DSpriteTr( int idSprite, int x, int y, float rotX, float rotY, float rotZ, float scaleX, float scaleY)
			{
				// translate target position of bitmap
				int new_x = trValueX(x);
				int new_y = trValueY(y);
				//Rotate bitmap
				int bitW = Sprites[idSprite].getWidth();
				int bitH = Sprites[idSprite].getHeight();
				int translateX = bitW / 2;
				int translateY = bitH / 2;
				mCamera.save();
				mCamera.rotateX(rotX);
				mCamera.rotateY(rotY);
				mCamera.rotateZ(rotZ);
				mCamera.getMatrix(mMatrix);
				// Restoring the camera right after taking the matrix keeps rotations from piling
				// up across calls.
				mCamera.restore();
				mMatrix.preTranslate(-translateX, -translateY);
				mMatrix.postScale(scaleX, scaleY);
				mMatrix.postTranslate(new_x, new_y);
				engineCanvas.drawBitmap(Sprites[idSprite], mMatrix, FiltroSprite);
			}

		// for drawing 3D sprites changing anchor point
		public void draw3DSpriteTr( int idSprite, int x, int y, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float pivotX, float pivotY)
			{
				// translate target position of bitmap
				int new_x = trValueX(x);
				int new_y = trValueY(y);
				//Rotate bitmap
				int bitW = Sprites[idSprite].getWidth();
				int bitH = Sprites[idSprite].getHeight();
				int translateX = (int)(bitW * pivotX) ;
				int translateY = (int)(bitH * pivotY) ;
				mCamera.save();
				mCamera.rotateX(rotX);
				mCamera.rotateY(rotY);
				mCamera.rotateZ(rotZ);
				mCamera.getMatrix(mMatrix);
				mCamera.restore();
				mMatrix.preTranslate(-translateX, -translateY);
				mMatrix.postScale(scaleX, scaleY);
				mMatrix.postTranslate(new_x, new_y);
				engineCanvas.drawBitmap(Sprites[idSprite], mMatrix, FiltroSprite);
			}


	/**
	 * Keeps the components in the global fields so the text helpers can restore this color later.
	 */
	public void setColor (int alphaValue, int redValue, int greenValue, int blueValue)
		{
		alphaGlobal=alphaValue;
		rGlobal=redValue;
		gGlobal=greenValue;
		bGlobal=blueValue;
		
		MiColor.setARGB(alphaValue, redValue, greenValue, blueValue );
		}

	public void setColor(int alphaRGB)
		{
		// Unpacks an ARGB int by shifting and masking: 0xFF102030 gives alpha 255, red 16, green
		// 32 and blue 48.
		int alphaValue = (alphaRGB>>24)&0xff;
		int redValue   = (alphaRGB>>16)&0xff;
		int greenValue = (alphaRGB>>8)&0xff;
		int blueValue  = (alphaRGB>>0)&0xff;
		
		alphaGlobal=alphaValue;
		rGlobal=redValue;
		gGlobal=greenValue;
		bGlobal=blueValue;

		
		MiColor.setARGB(alphaValue, redValue, greenValue, blueValue );
		}




	// -------------------- SPRITES PATCH -------------------------
	public void setColorFilterMulAdd( int redMulValue, int greenMulValue, int blueMulValue, int redAddValue, int greenAddValue, int blueAddValue )
		{
		// Packs each triple as 0xRRGGBB: multipliers (255,128,0) become 0xFF8000. Each channel
		// must be within 0..255, or it carries into its neighbor.
		LightingColorFilter colorFilter = new LightingColorFilter( ( redMulValue*0x10000)+(greenMulValue*0x100)+blueMulValue, (redAddValue*0x10000)+(greenAddValue*0x100)+blueAddValue );

		FiltroSprite.setColorFilter( colorFilter );
		}
	public void setColorFilterMulAdd( int mulValue, int addValue )
		{
		LightingColorFilter colorFilter = new LightingColorFilter( mulValue, addValue );

		FiltroSprite.setColorFilter( colorFilter );
		}

	public void setAlpha(int AlphaValue)
		{
		// Sets alpha only on the sprite paint; shapes and text keep MiColor's alpha.
		FiltroSprite.setAlpha(AlphaValue);
		}

	public void resetColorFilterMulAdd()
		{
		// Removes the filter but leaves the alpha set by setAlpha.
		FiltroSprite.setColorFilter(null);
		}

	// -------------------- FIN SPRITES PATCH -------------------------


	public void setAntialias( boolean AntiAliasSelected )
		{
		MiColor.setAntiAlias(AntiAliasSelected);
		}

	public void drawLinea (int x1, int y1, int x2, int y2)
		{
		// Uses raw device pixels and the current MiColor.
		engineCanvas.drawLine(x1, y1, x2, y2, MiColor);
		}

	public void drawLineaTr (int x1, int y1, int x2, int y2)
		{
		int trX1 = trValueX(x1);
		int trY1 = trValueY(y1);
		int trX2 = trValueX(x2);
		int trY2 = trValueY(y2);
		
		engineCanvas.drawLine(trX1, trY1, trX2, trY2, MiColor);
		}

	public void fillArea( int x,int y, int width, int height)
		{
		// width and height are used as the right and bottom edges of the rectangle.
		engineCanvas.drawRect( x,y, width, height, MiColor);
		}

	
	public void fillAreaTr( int x,int y, int width, int height )
		{
		int trX = trValueX(x);
		int trY = trValueY(y);
		// The far corner is converted as a coordinate, offset included, to match fillArea's right
		// and bottom edges.
		int trW = trValueX(width);
		int trH = trValueY(height);
		
		engineCanvas.drawRect( trX,trY, trW, trH, MiColor);
		}

	
	// -------------------- PANTALLAS VIRTUALES ----------------------
	public void defineVirtualScreen(int AnchoVirtualScreenDef, int AltoVirtualScreenDef)
		{
		// Centers a smaller virtual area with margins of half the difference, converted to pixels.
		// For example, a 480x720 virtual screen at scale 0.666 defining 480x640 gets a Y offset of
		// trValue(40) = 26 and an X offset of 0.
		DesplazamientoTrValueX = trValue((AnchoVirtualScreen-AnchoVirtualScreenDef)/2);
		DesplazamientoTrValueY = trValue((AltoVirtualScreen-AltoVirtualScreenDef)/2);
        AnchoVirtualScreenDefined=AnchoVirtualScreenDef;
        AltoVirtualScreenDefined=AltoVirtualScreenDef;
		}


	public void clearLimits()
		{
		// BORRADOR SOLO EVENTUALMENTE SI HAY LIMITES

		if( DesplazamientoTrValueY>0 )
			{
			fillArea( 0, 0, AnchoDevice, DesplazamientoTrValueY );
			fillArea( 0, AltoDevice-DesplazamientoTrValueY-1, AnchoDevice, AltoDevice );
			}

		if( DesplazamientoTrValueX>0 )
			{
			fillArea( 0, 0, DesplazamientoTrValueX, AltoDevice );
			fillArea( AnchoDevice-DesplazamientoTrValueX-1, 0, AnchoDevice, AltoDevice );
			}
		}
	// -------------------- FIN PANTALLAS VIRTUALES ----------------------
	
	
	// -------------- TEXTOS ----------------
	public void setText(int size)
	/*			    	*/{
		// The size is in pixels; callers pass trValue(size) so text scales with the device.
		MiColor.setTextSize(size);
					 	}
	
	public void setTextAlign(int alignment)
		{
		// The value is stored even when it has no case below, and in that case the paint keeps its
		// previous alignment.
		anchorGlobal=alignment;
		switch (alignment)
			{
			case POS_UP_LEFT:
				MiColor.setTextAlign(Paint.Align.LEFT);
				break;

			case POS_UP_RIGHT:
				MiColor.setTextAlign(Paint.Align.RIGHT);
				break;

			case POS_UP_CENTER:
				MiColor.setTextAlign(Paint.Align.CENTER);
				break;
			}
		}
	
	
	public int getTextWidth(String TheText)
	    {
		// Measures with MiColor's current size, so call setText first; sizeText below gives the
		// same result.
		return((int) MiColor.measureText(TheText));
		}
	
	
	public void drawText(String TheText, int x, int y )
		{
		// y is the text baseline, as usual for Canvas.drawText.
		engineCanvas.drawText(TheText, x, y, MiColor);
		}
	
	public void drawText(String TheText, int x, int y, int anchor )
	    {
		// The previous anchor is saved and restored, so an anchored call does not change later
		// text alignment.
		int anchorGlobalTemporal = anchorGlobal; 

		setTextAlign( anchor );
		
		drawText(TheText,x,y);
		
		setTextAlign( anchorGlobalTemporal );
	    }
	
	
	public void drawTextTr(String TheText, int x, int y )
	    {
		drawText(TheText, trValueX(x), trValueY(y) );
		}
	
	public void drawTextTr(String TheText, int x, int y, int anchor )
	    {
		drawText(TheText, trValueX(x), trValueY(y), anchor );
		}

	
	
	public void drawShadowedText(String TheText, int x, int y, int shadowOffset, int shadowColor )
		{

		// The current color is saved first because setColor(shadowColor) overwrites the global
		// fields. The shadow is drawn down and to the right first, so the main text lies on top of
		// it.
		int AlphaGlobalActual=alphaGlobal;
		int Rtemp= rGlobal;
		int Gtemp = gGlobal;
		int Btemp = bGlobal;
		
		setColor(shadowColor);
		drawText(TheText, x+shadowOffset, y+shadowOffset);
		
		setColor(AlphaGlobalActual, Rtemp, Gtemp, Btemp);
		drawText(TheText, x, y);
		
		}
	
	
	
	public void drawShadowedText(String TheText, int x, int y, int anchor, int shadowOffset, int shadowColor )
		{

		int anchorGlobalTemporal = anchorGlobal; 

		setTextAlign( anchor );		
		drawShadowedText( TheText, x, y, shadowOffset, shadowColor);		
		setTextAlign( anchorGlobalTemporal );
		}
	
	public void drawShadowedTextTr(String TheText, int x, int y, int shadowOffset, int shadowColor )
		{

		// The offset is scaled with trValue, so the shadow distance follows the device scale.
		drawShadowedText(TheText, trValueX(x), trValueY(y), trValue(shadowOffset), shadowColor);
		}
	
	public void drawShadowedTextTr(String TheText, int x, int y, int anchor, int shadowOffset, int shadowColor )
		{

		int anchorGlobalTemporal = anchorGlobal; 

		setTextAlign( anchor );		
		drawShadowedTextTr( TheText, x, y, shadowOffset, shadowColor);		
		setTextAlign( anchorGlobalTemporal );
		}
	

	
	
	public void drawOutlinedText(String TheText, int x, int y, int outlineOffset, int outlineColor )
		{

		int AlphaGlobalActual=alphaGlobal;
		int Rtemp= rGlobal;
		int Gtemp = gGlobal;
		int Btemp = bGlobal;
		
		// Four copies are drawn, shifted by the offset left, right, up and down, and the main text
		// is drawn last in the restored color.
		setColor(outlineColor);
		drawText(TheText, x+outlineOffset, y);
		drawText(TheText, x-outlineOffset, y);
		drawText(TheText, x, y+outlineOffset);
		drawText(TheText, x, y-outlineOffset);
		
		setColor(AlphaGlobalActual, Rtemp, Gtemp, Btemp);
		drawText(TheText, x, y);
		
		}
	
	public void drawOutlinedText(String TheText, int x, int y, int anchor, int outlineOffset, int outlineColor )
		{

		int anchorGlobalTemporal = anchorGlobal; 

		setTextAlign( anchor );		
		drawOutlinedText( TheText, x, y, outlineOffset, outlineColor);		
		setTextAlign( anchorGlobalTemporal );
		}
	
	public void drawOutlinedTextTr(String TheText, int x, int y, int outlineOffset, int outlineColor )
		{

		// The outline width is scaled like the shadow offset above.
		drawOutlinedText(TheText, trValueX(x), trValueY(y), trValue(outlineOffset), outlineColor);
		}
	
	public void drawOutlinedTextTr(String TheText, int x, int y, int anchor, int outlineOffset, int outlineColor )
		{

		int anchorGlobalTemporal = anchorGlobal; 

		setTextAlign( anchor );		
		drawOutlinedTextTr( TheText, x, y, outlineOffset, outlineColor);		
		setTextAlign( anchorGlobalTemporal );
		}
	
	
	public int sizeText(String TheText)
		{
		return( (int) MiColor.measureText(TheText));
		}
	
	public boolean loadSound( int idSound, int idRecurso )
		{
        try
    		{
        	// SoundPool loads the sample asynchronously; the stored id is valid right away, but
        	// the sample may not be ready yet.
        	Sound[idSound] = sPool.load(getBaseContext(),idRecurso, 1);
	        }
	    catch(Exception e)
	    	{
	        return(false);
	    	}
		
		return(true);	
		}
	
	
	public boolean loadMusic( int idMusic, int idRecurso )
		{
        try
    		{
        	// Only the resource id is stored; nothing is decoded until playMusic creates a player.
        	Music[idMusic] = idRecurso;
	        }
	    catch(Exception e)
	    	{
	        return(false);
	    	}
		
		return(true);	
		}
	
	
	public void playSound( int idSound, int VolumePercentageSound )
		{
		// The pool takes 0 to 1: 100% sound at 100% global volume gives 100*100/10000 = 1, and 50%
		// gives 0.5.
		float RealVolumen = (VolumePercentageSound*GlobalVolume)/10000f;		// VOLUMEN GLOBAL
		// Priority 1, no loop and normal rate, with the same volume on both sides.
		sPool.play(Sound[idSound], RealVolumen, RealVolumen, 1, 0, 1f);
		}
	
	
	public void playMusic( int idMusic, boolean LoopMusic, int VolumePercentageSound )
		{
		float RealVolumen = (VolumePercentageSound*GlobalVolume)/10000f;    // VOLUMEN GLOBAL
        // The previous player is stopped and released before a new one replaces it, so only one
        // track plays at a time.
        stopMusic();

            mPlayer = MediaPlayer.create( getBaseContext(), Music[idMusic] );
			// Keeps the volume scaled to 0..255: 50% at 100% global volume gives 0.5, stored as
			// 127.
			musicVolumenInterno=(int)(RealVolumen*0xff);
            mPlayer.setVolume(RealVolumen,RealVolumen);
            mPlayer.setLooping( LoopMusic );
            mPlayer.start();

		musicplaying = true;
		}
	
	public void stopMusic()
		{
		// The player is touched only while music is flagged as playing, so repeated calls, as from
		// onPause, are harmless.
		if(musicplaying){mPlayer.stop();mPlayer.release();}
		musicplaying=false;
		}
	
	
	public void stopSound()
		{
		}

	
	// SOUND MANAGER GLOBAL
	public void setVolume (int VolumePercentage)
		{
		// The value is not clamped, and it applies only to later play calls.
		GlobalVolume = VolumePercentage;
		}
	
	public int getVolume ()
		{
		return(GlobalVolume);
		}

	
	
	// FREE SOUND (no modifica realmente la memoria reservada para el sonido)
	public void removeSound (int idSound)
		{
		// Only forgets the id; the sample stays in the pool until the pool is released in
		// onDestroy.
		Sound[idSound] = 0;
		}
	
	
	// FREE MUSIC (no modifica realmente la memoria reservada para musica)
	public void removeMusic (int idMusic)
		{
		// Clears only the stored resource id; a player that is already playing keeps running.
		Music[idMusic] = 0;
		}
	
	
	// --------------------------- FIN GRAPHICS ---------------------------
	// --------------------------------------------------------------------

	// ESTADO DE LAS TECLAS
	public boolean PadUP;
	public boolean PadDOWN;
	public boolean PadLEFT;
	public boolean PadRIGHT;
	public boolean PadCENTER;
	public boolean KeyMENU;

	}
