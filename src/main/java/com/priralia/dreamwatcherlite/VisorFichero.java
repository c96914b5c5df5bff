package com.priralia.dreamwatcherlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class VisorFichero extends Activity implements View.OnClickListener {

	/**
	 * These fields are static, so every VisorFichero shares them and each onCreate overwrites
	 * them.
	 */
	static Button bPlay, bPause, bStop, bPrevio, bSiguiente, bBorrar;
	static ToggleButton bMarcar;
	static GraphView graphView;
	static RelativeLayout layoutGrafica;
	static int PosFich, Marcado, UmbralMinRuido, RuidoFondo, IntervaloMuestreo, mediaRuido, oscilaciones, posiblesRonquidos, Oscilaciones, PosiblesRonquidos;
	static String Ruta, NomFich, Comentario;
	static long timeDesde, timeHasta;
	static TextView tDesde, tHasta, tMediaRuido, tOscilaciones, tPosiblesRonquidos;
	static EditText tComentario;
	static SeekBar SeekBar01;
	static volatile Boolean ActualizaThread = false;
	// Each viewer's own, so a new viewer's onCreate does not keep the old viewer's Actualiza running.
	volatile Boolean LoopThread = false;
	static AudioManager audioManager;
	static MediaPlayer mPlayer;
	static Date date;
	static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	static String desde, hasta;
	static GraphView lineaRuido;
	Vector<Integer> Muestras;
	static int marcado;
	
    private Actualiza threadActualiza = new Actualiza();
    
    /**
     * Created on the UI thread, so handleMessage runs there; Actualiza only posts messages and
     * never touches the SeekBar itself.
     */
    Handler hActualiza=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		posicionaBarraMultimedia();
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visor_fichero);
		
		bPlay = (Button) findViewById(R.id.bPlay01);
		bPause = (Button) findViewById(R.id.bPause);
		bStop = (Button) findViewById(R.id.bStop);
		layoutGrafica = (RelativeLayout) findViewById(R.id.layoutGrafica);
		bMarcar = (ToggleButton) findViewById(R.id.bMarcar);
		bPrevio = (Button) findViewById(R.id.bPrevio);
		bSiguiente = (Button) findViewById(R.id.bSiguiente);
		bBorrar = (Button) findViewById(R.id.bBorrar);
		tDesde = (TextView) findViewById(R.id.tDesde);
		tHasta = (TextView) findViewById(R.id.tHasta);
		tMediaRuido = (TextView) findViewById(R.id.tMediaRuido);
		tOscilaciones = (TextView) findViewById(R.id.tOscilaciones);
		tPosiblesRonquidos = (TextView) findViewById(R.id.tPosiblesRonquidos);
				
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		bPlay.setOnClickListener(this);
		bPause.setOnClickListener(this);
		bStop.setOnClickListener(this);
		bMarcar.setOnClickListener(this);
		bPrevio.setOnClickListener(this);
		bSiguiente.setOnClickListener(this);
		bBorrar.setOnClickListener(this);
		
		// The extra must be present; ficheroPrevio and ficheroSiguiente always pass it when
		// reopening this activity.
		PosFich = getIntent().getExtras().getInt("posFich"); // obtenemos la posicion del fichero seleccionado
			Log.d("aviso", "PosFich: "+String.valueOf(PosFich));
		// The name must be numeric, because Integer.parseInt(NomFich) keys every database call.
		NomFich = String.valueOf(ListaFicheros.datosListaFichero.getNomFicheros().get(PosFich)); // asignamos al nombre del fichero el elemento seleccionado
			Log.d("aviso", "NomFich (Vector): "+NomFich);
		MainActivity.DatosInfoFichero datosInfoFichero = MainActivity.BBDD.infoFicheroDB(Integer.parseInt(NomFich));
		Marcado = datosInfoFichero.getMarcado();
		Comentario = datosInfoFichero.getComentario();
		RuidoFondo = datosInfoFichero.getRuidoFondo();
		UmbralMinRuido = datosInfoFichero.getUmbralMinRuido();
		IntervaloMuestreo = datosInfoFichero.getIntervaloMuestreo();
		Muestras = datosInfoFichero.getValoresMuestras();
		Oscilaciones = datosInfoFichero.getOscilaciones();
		PosiblesRonquidos = datosInfoFichero.getPosiblesRonquidos();
			
		setTitle(getTitle()+ " " + NomFich + ".3gp");
		
		muestraGrafica();
		
		// Ruta must be set before creaMediaPlayer, which opens it as its data source.
		Ruta = MainActivity.ruta; // asignamos la ruta con el directorio por defecto
		Ruta = Ruta+NomFich+".3gp"; // asignamos a la ruta el fichero seleccionado
		
		creaMediaPlayer();
		
		creaBarraMultimedia();

		// Must be true before start(), or run() exits at once. A Thread can only be started once,
		// which holds because onCreate runs once per instance.
		LoopThread = true;
		threadActualiza.start();
		
		// Any positive value counts as marked, while marcar() only ever stores 0 or 1.
		if (Marcado > 0) {
			bMarcar.setChecked(true);
		} else {
			bMarcar.setChecked(false);
		}
		
		muestraComentario();
		
		// el nombre del fichero son los segundos del inicio de la grabacion
		timeDesde = ListaFicheros.datosListaFichero.getNomFicheros().get(PosFich)*1000L;
		// No offset is subtracted here, so the start shows as local wall-clock time.
		date = new Date(timeDesde);
		desde = dateFormat.format(date);
		// Dividing by 4 and then multiplying by 1000 turns the stored duration into milliseconds
		// at four units per second, e.g. 480 -> 120 s -> 120000 ms. Integer division drops the
		// remainder, so 483 also gives 120 s.
		timeHasta = (ListaFicheros.datosListaFichero.getDuracionFicheros().get(PosFich)/4L)*1000L;
		// SimpleDateFormat formats in the default zone, so subtracting the raw offset makes the
		// duration print as HH:mm:ss from 00:00:00. Durations of 24 h or more wrap around.
		timeHasta = timeHasta - TimeZone.getDefault().getRawOffset(); // restamos el desfase de la zona horaria para mostrar la duracion
		date = new Date(timeHasta);
		hasta = dateFormat.format(date);
		
		// Raises the music stream to its maximum; flag 0 shows no volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		
		tDesde.setText(desde);
		tHasta.setText(hasta);
		tMediaRuido.setText(String.valueOf(UmbralMinRuido));
		tOscilaciones.setText(String.valueOf(Oscilaciones));
		tPosiblesRonquidos.setText(String.valueOf(PosiblesRonquidos));
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bPlay01: reproducir(); break;
		case R.id.bPause: pausar(); break;
		case R.id.bStop: parar(); break;
		case R.id.bMarcar: marcar(); break;
		case R.id.bPrevio: ficheroPrevio(); break;
		case R.id.bBorrar: confirmaBorrado(); break;
		case R.id.bSiguiente: ficheroSiguiente(); break;
		default: break;
		}
		
	}
	
	public void confirmaBorrado() {   
		// preparamos la caja de dialogo
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.confirmacionBorrado))
		.setMessage(getResources().getString(R.string.estaSeguroBorrar))
		// asignamos el boton positivo
		.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				borraFichero();				
				finish();
			}
		})
		// asignamos el boton negativo
		.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setNeutralButton(getResources().getString(R.string.siSiguiente), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				borraFichero();	
				ficheroSiguiente();
			}
		})
		.show(); // mostramos el dialogo
	}
	
	public void muestraComentario() {
		tComentario = (EditText) findViewById(R.id.tComentario);
		tComentario.setText(Comentario);
		// The listener is added after setText so that filling in the stored comment does not write
		// it back; every later edit writes to the database.
		tComentario.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				comentar();					
			}
		});
	}
	
	public void ficheroPrevio() {
		Intent intent = new Intent(this, VisorFichero.class);
		// At either end of the list a toast is shown and the activity closes, returning to the
		// previous screen.
		if (PosFich > 0) { // podemos reproducir mas ficheros 
			int position = PosFich-1;
			intent.putExtra("posFich", position);
			startActivity(intent);
			finish();
		} else { // ya se han reproducido todos
			Toast.makeText(this, getResources().getString(R.string.noHayMasFicherosPrevios), Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	public void ficheroSiguiente() {
		Intent intent = new Intent(this, VisorFichero.class);
		if (PosFich < ListaFicheros.datosListaFichero.getNomFicheros().size()-1) { // podemos reproducir mas ficheros 
			int position = PosFich+1;
			intent.putExtra("posFich", position);
			startActivity(intent);
			finish();
		} else { // ya se han reproducido todos
			Toast.makeText(this, getResources().getString(R.string.noHayMasFicherosDelante), Toast.LENGTH_LONG).show();
			finish();
		}
	}
		
	/**
	 * The player is stopped and released before the file it reads is deleted. PosFich is an int,
	 * so remove drops the entry at that index from the names and the durations alike; PosFich then
	 * steps back, so ficheroSiguiente opens the file that followed the deleted one.
	 */
	public void borraFichero() {
		MainActivity.BBDD.borraFicheroDB(Integer.parseInt(NomFich));
		parar(); // paramos la reproduccion de audio
		File file = new File(Ruta);
		file.delete();
		ListaFicheros.datosListaFichero.getNomFicheros().remove(PosFich);
		ListaFicheros.datosListaFichero.getDuracionFicheros().remove(PosFich);
		PosFich--;
	}
		
	public void comentar() {
		MainActivity.BBDD.comentarFicheroDB(Integer.parseInt(NomFich), tComentario.getText().toString());		
	}
	
	public void marcar() {
		if (Marcado > 0) {
			Marcado = 0; 
		} else {
			Marcado = 1;
		}
		MainActivity.BBDD.marcarFicheroDB(Integer.parseInt(NomFich), Marcado);
	}
	
	@Override
	public void onPause() {
		// Lets Actualiza leave its loop after its current 250 ms sleep.
		LoopThread = false;
		parar(); // paramos la reproduccion de audio
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pause ends Actualiza, so a resumed viewer starts a new one for the bar to follow playback.
		LoopThread = true;
		if (!threadActualiza.isAlive()) {
			threadActualiza = new Actualiza();
			threadActualiza.start();
		}
	}
	
	public void reproducir() {
		// parar() releases the player and nulls it, so playing after a stop builds and prepares a
		// new one.
		if (mPlayer == null) {
			creaMediaPlayer();
		}	
		ActualizaThread = true; 
		mPlayer.start();
	}
	
	public void pausar() {
		ActualizaThread = false;
		if (mPlayer != null) mPlayer.pause();
	}
	
	public void parar() {
		ActualizaThread = false;
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	public void posicionaBarraMultimedia() {
		// Messages already queued can arrive after parar() has set mPlayer to null.
		if (SeekBar01 != null && mPlayer != null) {
			SeekBar01.setProgress(mPlayer.getCurrentPosition());
		}
	}
	
	public void muestraGrafica() {		
		// creamos un objeto LineGraphView sin titulo
		graphView = new LineGraphView(this, "");
		
		// creamos los arrays de datos con el tamaño del vector de muestras, para poder mostrar la grafica
		// en el eje X vamos a poner el tiempo, por lo que nuestra cuenta empieza en 0
		// y en el eje Y el nivel de intensidad de sonido, por lo que sera nuestro array de datos
		// (por medio del cual en un bucle los asignamos)
		GraphView.GraphViewData[] data = new GraphView.GraphViewData[Muestras.size()];
		GraphView.GraphViewData[] dataRuido = new GraphView.GraphViewData[Muestras.size()];
		GraphView.GraphViewData[] dataMediaFondo = new GraphView.GraphViewData[Muestras.size()];
		
		int i=0, max=0;
		
		// The sample index is the X value. max starts at 0, so with no positive samples it stays
		// 0.
		for (int valor : Muestras) {
			data[i] = new GraphView.GraphViewData(i, valor);
			dataRuido[i] = new GraphView.GraphViewData(i, UmbralMinRuido);
			dataMediaFondo[i] = new GraphView.GraphViewData(i, RuidoFondo);
			i++;
			if (valor > max) max = valor;
		}
		
		// creamos la serie con los datos y algunos estilos y colores a mostrar en la grafica
		GraphViewSeries datos = new GraphViewSeries("Muestras de sonido", new GraphViewSeries.GraphViewSeriesStyle(Color.BLUE, 3), data);
		GraphViewSeries lineaRuido = new GraphViewSeries("Ruido activo "+UmbralMinRuido, new GraphViewSeries.GraphViewSeriesStyle(Color.RED, 1), dataRuido);
		GraphViewSeries lineaMediaFondo = new GraphViewSeries("Ruido fondo "+RuidoFondo, new GraphViewSeries.GraphViewSeriesStyle(Color.WHITE, 1), dataMediaFondo);
				
		graphView.removeAllSeries();
		graphView.addSeries(datos);
		graphView.addSeries(lineaRuido);
		graphView.addSeries(lineaMediaFondo);
		
		// dejamos vacias las etiquetas de ambos ejes
		graphView.setHorizontalLabels(new String[] {""});
		graphView.setVerticalLabels(new String[] {""});
		graphView.getGraphViewStyle().setVerticalLabelsWidth(1);
		
		Log.d("aviso", "max: " + String.valueOf(max));

		// ajustamos la altura de la grafica y los limites del eje Y segun la altura de la pantalla
		if (MainActivity.ScrHeight >= 900) {
			graphView.getLayoutParams().height = 300;
			graphView.setManualYAxisBounds(max-max/10, max/10);
		} else if (MainActivity.ScrHeight >= 600 && MainActivity.ScrHeight < 900) {
			graphView.getLayoutParams().height = 200;
			graphView.setManualYAxisBounds(max-max/5, max/5);
		} else if (MainActivity.ScrHeight >= 400 && MainActivity.ScrHeight < 600) {
			graphView.getLayoutParams().height = 100;
			graphView.setManualYAxisBounds(max-max/2.5, max/2.5);
		} else if (MainActivity.ScrHeight < 400) {
			graphView.getLayoutParams().height = 50;
			graphView.setManualYAxisBounds(max/1.25, max-max/1.25);
		}
		// Index 0 places the graph beneath the layout's other children.
		layoutGrafica.addView(graphView, 0);
	}
	
	public void creaMediaPlayer() {

		mPlayer = new MediaPlayer();
		
		// cuando el reproductor prepare la informacion con la duracion, lo asignamos a la barrar multimedia
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 
			@Override
			public void onPrepared(MediaPlayer mp) {
				// getDuration and getCurrentPosition are both in milliseconds, so the bar's max
				// and progress share one scale.
				SeekBar01.setMax(mPlayer.getDuration()); 
			}
		});

		// cuando el reproductor llegue al final, paramos la reproduccion
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
			@Override
			public void onCompletion(MediaPlayer mp) {
				parar();  
			}
		});
		
		try {
			mPlayer.setDataSource(Ruta);
			mPlayer.setVolume(1.0f, 1.0f);
			mPlayer.prepare();
		} catch (IOException e) {  
			 Log.d("alerta", "Fallo en la reproducci\u00f3n");
		}
		
	}

	public void creaBarraMultimedia() {

		SeekBar01 = (SeekBar) findViewById(R.id.seekBar01);
		SeekBar01.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { 
				if (mPlayer != null)
					mPlayer.seekTo(SeekBar01.getProgress()); // al arrastrar la barra multimedia, nos vamos a esa posicion temporal
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { // no necesitamos ninguna accion
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { // no necesitamos ninguna accion
			}

		});
	}
	
	/**
	 * Posts a refresh every 250 ms while LoopThread is true, but only while ActualizaThread is set
	 * by playback. An interrupt is ignored and the loop re-checks LoopThread.
	 */
	class Actualiza extends Thread{
		@Override
		public void run(){
			while (LoopThread) {
				try{
					Thread.sleep(250L); // actualizamos cada 250 milisegundos
					if(ActualizaThread){
						hActualiza.sendMessage(hActualiza.obtainMessage());
					}
				} catch(InterruptedException e) {}
			}
		}
	}
	
	
}
