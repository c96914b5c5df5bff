package com.priralia.dreamwatcherlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Random;

/**
 * All state is static so it survives this activity being destroyed and recreated: onPause saves
 * the button state, and setVars puts it back into the new views.
 */
public class MusicaDormir extends Activity implements View.OnClickListener{
	static boolean ValMonitorizarAlFinal;
	static String ValPlay;
	static int ValVolumen;
	static EditText eNumMinutos;
	static TextView tInfo;
	static ToggleButton bMonitorizarAlFinal;
	static Button bPlay, bStop, bNext, bConfigMusic;
	static SeekBar sbVolumen;
	static MediaPlayer mPlayer;
	static AudioManager audioManager;
	static SharedPreferences Pref;
	
	static int Volumen;
	static int NumCancionesDormir = 6;
	static int NumMinutos = 30;
	static int MinutosRestaVolumen = 2;
	static String CancionActual = "";
	static String TituloCancion = "";
	static volatile Boolean LoopThread = false;
	static volatile Boolean ActualizaThread = false;
	static Boolean PrimeraVez = true;
	public static final String[] TitulosCanciones = { "Bach - Air on a G string",
													  "Barber - Adagio for strings", 
													  "Beethoven - Moonlight sonata - Adagio", 
													  "Debussy - Clair de Lune",
													  "Ravel - Pavane for Dead Princess",
													  "Williams - Greensleeves"};
	
    final Activity actividadActual = this;
    private Actualiza threadActualiza = new Actualiza();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musica_dormir);
		
		// Enlazo variables con controles
		bMonitorizarAlFinal = (ToggleButton) findViewById(R.id.bMonitorizarAlFinal);
		bPlay = (Button) findViewById(R.id.bPlay01);
		bStop = (Button) findViewById(R.id.bStop01);
		bNext = (Button) findViewById(R.id.bNext01);
		sbVolumen = (SeekBar) findViewById(R.id.sbVolumen);
		tInfo = (TextView) findViewById(R.id.tInfo);
		
		// Configuro controles
		bMonitorizarAlFinal.setOnClickListener(this);
		bPlay.setOnClickListener(this);
		bStop.setOnClickListener(this);
		bNext.setOnClickListener(this);

		// Configuro número de minutos de música y volumen
		numberPicker();
		barraVolumen();	
		setVars(); //Pongo valores iniciales de las variables

		// The editor keeps 1 to 99. With no minutes left, this goes straight back to MainActivity.
		if (NumMinutos < 1) {
			Intent irMain = new Intent(this, MainActivity.class);
			irMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			irMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(irMain);
			}
		}

	//************************************** SECCION INICIALIZA VARIABLES ****************************************************
	public void setVars() {
		// Only the first instance ever starts the countdown thread, because PrimeraVez is static.
		// A Thread can be started only once, and later instances build an Actualiza that is never
		// started.
		if (PrimeraVez) {
			PrimeraVez = false;
			eNumMinutos.setText(String.valueOf(NumMinutos));
			bMonitorizarAlFinal.setChecked(true);
			ValMonitorizarAlFinal = true;
			sbVolumen.setProgress(Volumen);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volumen, 0);
			LoopThread = true;
			threadActualiza.start();
			} else {
				bMonitorizarAlFinal.setChecked(ValMonitorizarAlFinal);
				sbVolumen.setProgress(ValVolumen); 
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ValVolumen, 0);
				tInfo.setText(TituloCancion);
				bPlay.setText(ValPlay);
				eNumMinutos.setText(String.valueOf(NumMinutos));
				}
		}	
	
	public void onPause() {
		ValMonitorizarAlFinal = bMonitorizarAlFinal.isChecked();
		ValPlay = bPlay.getText().toString();
		ValVolumen = Volumen;
		super.onPause();
	}	
	

	//*********************************** FIN SECCION INICIALIZA VARIABLES ***************************************************
	public void numberPicker() {
        eNumMinutos = (EditText) findViewById(R.id.eMinutosMusica);

    	//Establezco limites validos para números entre 1 - 99		
		eNumMinutos.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Accion a realizar cuando se pulsa el botón Aceptar del teclado
		        if (eNumMinutos.getText().length() == 0) { NumMinutos = 30; }
		        else if (Integer.valueOf(eNumMinutos.getText().toString()) < 1)
		        	{ NumMinutos = 1;  }
		        else if (Integer.valueOf(eNumMinutos.getText().toString()) > 99)
		        	{ NumMinutos = 99;  }
		        else { NumMinutos = Integer.valueOf(eNumMinutos.getText().toString()); } 
		        // The field is rewritten with the clamped value, the one that reposicionaMinutero
		        // counts down from NumMinutos.
		        eNumMinutos.setText(String.valueOf(NumMinutos));
		        
		    	//Oculto el teclado
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);		        
		        return true;
		    }
		});
	}
	
	
	public void barraVolumen() {
		sbVolumen = (SeekBar) findViewById(R.id.sbVolumen);

        // Arranco con unos 3/4 del volumen máximo
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Integer maths gives about three quarters of the maximum. For example, with a maximum of
		// 15: 15/2 = 7, then 7 + 7/2 = 10.
		Volumen = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2;
		Volumen = Volumen + (Volumen/2);	
		sbVolumen.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		
		sbVolumen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int progreso, boolean arg2) {
					// The bar's maximum is the stream maximum, so progress is already in stream
					// volume steps.
					Volumen=progreso;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volumen, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		//Identifico que botón se ha pulsado
		switch (v.getId()) {
			case R.id.bMonitorizarAlFinal:
				ValMonitorizarAlFinal = bMonitorizarAlFinal.isChecked();
				break;
			case R.id.bPlay01:
				reproducir();
				break;
			case R.id.bStop01:
				parar();
				break;
			case R.id.bNext01:
				next();
				break;
			default:
				break;
			}
		}

	//Esta función selecciona un fichero de audio aleatorio y actualiza el titulo de la cancion 
	//y actualiza la variable CancionActual que se usa a la hora de reproducir el fichero de audio
	public int ficheroAleatorio() {
		Random r = new Random();
		int numero;
		String fichero = CancionActual;
		
		// Leo preferencia de tipo de música a reproducir
		Pref = PreferenceManager.getDefaultSharedPreferences(this);
		String tipoMusica = Pref.getString("tipo_musica", "clasica");
	
		// Selecciono tipo de música
		if (tipoMusica.equals("clasica")) {		
			// Genero un número aleatorio y si coincide con la canción anterior lo cambio
			do{
				// numero is in 1..NumCancionesDormir and is padded to two digits, e.g. 3 gives
				// "dormir03". numero-1 indexes TitulosCanciones, so both must have the same count.
				numero = r.nextInt(NumCancionesDormir)+1;
				String strNumero;
				if (numero<10) { strNumero="0"+String.valueOf(numero); } 
				else strNumero=String.valueOf(numero);
				fichero = "dormir" + strNumero;
				}
				while (fichero.equals(CancionActual));
			CancionActual = fichero;
			TituloCancion = TitulosCanciones[numero-1];		
			} 
		else if (tipoMusica.equals("meditacion")) {
			CancionActual = "mantra01";
			TituloCancion = "RaMaDaSa - Snatam kaur - Love vibration";
			} 
		else if (tipoMusica.equals("ballenas")) {
			CancionActual = "ballenas01";
			TituloCancion = this.getResources().getString(R.string.CantoBallenas);
			}
		else if (tipoMusica.equals("agua")) {
			CancionActual = "agua01";
			TituloCancion = this.getResources().getString(R.string.SonidoAgua);
			}	
		// For any other tipo_musica value, CancionActual and TituloCancion keep their previous
		// values.
		return getResources().getIdentifier(CancionActual,"raw", getPackageName());
		}
	
	public void reproducir ()  {
		//Si ya hay un player, alterno entre pausa y reproducción
		if (ActualizaThread && mPlayer != null) {
			ActualizaThread = false;
			mPlayer.pause();
			bPlay.setText("Play");
			} else if (!ActualizaThread && mPlayer != null) {
				ActualizaThread = true;
				mPlayer.start();
				bPlay.setText("Pause");
			}
		//Si no hay player creo un player nuevo
		if (mPlayer == null) {
			int resFichero = ficheroAleatorio();
			creaMediaPlayer(resFichero);
			ActualizaThread = true;
			
			// This is the player's own gain at full. Loudness is set by the STREAM_MUSIC volume.
			mPlayer.setVolume(1f, 1f);
			mPlayer.start();
			bPlay.setText("Pause");
			
			//Si hay que activar la monitorizacion tras reproducir música
			if (MainActivity.MonitorizacionActiva) { MainActivity.iniciaMonitor(); }

			//Actualizo el titulo del fichero que se reproduce
			tInfo.setText(TituloCancion);

			//Escribo en el log
			MainActivity.logInfo(getResources().getString(R.string.reproduciendo)+":\n"+ TituloCancion);
		} 
	}
	
	/**
	 * Static so the countdown can call it. ValPlay is set too, so a recreated activity shows
	 * "Play".
	 */
	public static void parar() {
		if (mPlayer != null) { mPlayer.stop(); mPlayer.release(); mPlayer=null; }
		eNumMinutos.setText(String.valueOf(NumMinutos));
		bPlay.setText("Play");
		ValPlay = "Play";
		ActualizaThread = false;
		}
	
	
	public void next(){
		// Does nothing without a player. Otherwise reproducir sees mPlayer null and picks a new
		// file. Non-classical types replay the same file.
		if (mPlayer != null) { mPlayer.stop(); mPlayer.release(); mPlayer=null; this.reproducir(); }
	}
	
	public void creaMediaPlayer(int resCancion) {
		mPlayer = MediaPlayer.create(this, resCancion);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) { }
		});

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) { next(); }
		});
	}

    //**************************** INICIO THREADS *************************************************************************
    //**************************** Threads para actualiza minutero *********************************************************
    
	class Actualiza extends Thread {
		public void run() {
			while (LoopThread) {
	        	try {
	        		// The tick is counted from thread start, not from Play, so the first minute
	        		// can end early.
	        		Thread.sleep(60000); //sleep de 1 minuto
	        		if (ActualizaThread) {
	        			// Views can only be touched on the main thread, so the work is posted to
	        			// the Handler.
	        			hActualiza.sendMessage(hActualiza.obtainMessage());
	        			}
	        		} 
	        	catch (InterruptedException e) {
	        		}
	        	}
	        }
        }
	
	Handler hActualiza = new Handler() {
		public void handleMessage(Message myMessage) {
			reposicionaMinutero();
			}
		};

	public void reposicionaMinutero() {
		Log.d("aviso", "Entra en thread para reposicionar Minutero - NumMinutos: " + NumMinutos);
		eNumMinutos.setText(String.valueOf(NumMinutos-1));
		NumMinutos--;
		// At zero: reset to 30 for next time, stop (parar writes the 30 into the field), and
		// optionally start monitoring and return to MainActivity.
		if (NumMinutos < 1) {
			Log.d("aviso", "NumMinutos < 1");
			NumMinutos = 30;
			parar();
			if (ValMonitorizarAlFinal) {
				Log.d("aviso", "Iniciando monitorización tras escuchar musica");
				MainActivity.iniciaMonitor();
				Log.d("aviso", "Pasando al Main");

				// Vuelvo a MainActivity enviando contexto
				Intent irMain = new Intent(this, MainActivity.class);
				irMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				irMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(irMain);
				}
			}

		//Resto volumen
		if (NumMinutos <= 20) {
			// Cada tres minutos bajo un punto el volumen, sin pasar del mínimo que marcan los minutos restantes
			if (MinutosRestaVolumen == 0) {
				if (NumMinutos <= 5 && Volumen > 1) { Volumen = Volumen - 1; }
				else if (NumMinutos <= 10 && NumMinutos > 5 && Volumen > 2) { Volumen = Volumen - 1; }
				else if (NumMinutos <= 15 && NumMinutos > 10 && Volumen > 3) { Volumen = Volumen - 1; }
				else if (NumMinutos <= 20 && NumMinutos > 15 && Volumen > 4) { Volumen = Volumen - 1; }			
				MinutosRestaVolumen = 2;

				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volumen, 0);
				sbVolumen.setProgress(Volumen);
				Log.d("aviso", "Resta Volumen: " + Volumen);
				// Keeps ValVolumen in step so a recreated activity restores the faded level.
				ValVolumen = Volumen;
			} else { MinutosRestaVolumen = MinutosRestaVolumen - 1; }
		}
	}

}
