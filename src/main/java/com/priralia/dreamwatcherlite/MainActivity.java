package com.priralia.dreamwatcherlite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class MainActivity extends Activity  implements View.OnClickListener {
	
	// VARIABLES DE CONFIGURACION INICIAL (se pueden modificar para configurar el programa)
	public static int RetardoAnalisis = 5;			// Retardo tras activar la monitorización
	public static int MuestrasAnalisisFondo = 50;	// Numero de muestras que se tendran en cuenta para calcular el ruido de fondo al inicio de cada sesion
	public static int MuestrasSinCapturarFondo = 20;// Numero de muestras que se descartaran antes de calcular el ruido de fondo inicial al empezar el monitoreo
	/**
	 * Overwritten from the "sensibilidad_monitor" preference at each calibration.
	 */
	public static int UmbralRuidoEstablecidoMin = 200; //Valor minimo predeterminado que tendrá el umbral de ruido
	/**
	 * Also the Actualiza sleep, and stored for each file as intervaloMuestreo.
	 */
	public static int TiempoEntreMuestras = 250;	// Milisegundos que trancurriran entre el tomado de muestras
	public static int MinMuestrasSinRuido = 20;		// Número de muestras tomadas sin ruido que se desean guardar antes y después de encontrar ruido.
	/**
	 * Static initialisers run in order, so this takes MinMuestrasSinRuido's value of 20.
	 * monitorizar sets it to 20 or 80 for each file.
	 */
	public static int NumMuestrasAnalizar =  MainActivity.MinMuestrasSinRuido;			// Número de muestras que se analizaran tras detectar ruido.
	public static int MaxMuestrasRonquido = 8;		// Número máximo de muestras ruidosas continuas para considerar que no es un ronquido
	public static int MinMuestrasRonquido = 2;		// Número mínimo de muestras ruidosas continuas para considerar que es un ronquido
	/**
	 * 1200 samples at 250 ms is at most 5 minutes per file.
	 */
	public static int MaxMuestrasFichero = 1200;	// Numero máximo de muestras que se guardaran en cada fichero
	/**
	 * 7200 samples at 250 ms is 30 minutes.
	 */
	public static int MaxMuestrasSinRecalcularFondo = 7200;	// Si tras este numero de muestras se sigue considerando el ruido por debajo del umbral minimo establecido, se volvera a calcular el ruido de fondo
	public static int NumMinRonquidos = 1;					// Numero mínimo ronquidos que deberá tener una sesion para que se muestre en el listado
	
// OTRAS VARIABLES GLOBALES PROGRAMA (Los valores iniciales pueden mantenerse aunque se ajustarán dinamicamente durante el uso de la app)
		// General
	public static int ScrWidth;
	public static int ScrHeight;
	static Button bMonitorizar;						// Boton Iniciar monitor
	static Button bDespertador;						// Boton Despertador
	static Button bAnalisis;							// Boton Analisis
	static Button bPararAlarma;						// Boton Para desactivar las alarmas
	static Button bMusicaDormir;						// Boton para activar o desactivar la música para dormir
	static TextView tLog;
	public static MediaPlayer mPlayer;
	public static MediaRecorder mRecorder1;					// Grabador del audio de cada fichero
	public static String ruta;								// Carpeta donde se guardan los ficheros de audio
	public static String fichero;							// Ruta completa del fichero de audio actual
	public static AccesoSQLite BBDD;						// Manejador de acceso a la BBDD SQLite
	public static int UmbralRuido;							// Umbral minimo para considerar un ruido
	public static int UmbralRuidoEstablecido;				// Umbral de ruido establecido
	public static boolean Bloqueado = false;				// Avisa de si el dormir el movil ha forzado un stop al monitoreo automaticamente
	static Boolean PrimeraVez = true;						// Indica si es la primera vez que se inicializan las variables de la aplicacion
	public static SharedPreferences Pref;					// Referencia al ficherode preferencias
	public static boolean MonitorizacionActiva = false;		// Indica si el monitor esta haciendo muestras o no
	public static int MuestrasAnalizadas = 0;				// Contador de muestras analizadas para cada fichero de audio
	public static int MuestrasAnalizadasSinRuido = 0;		// Contador de muestras analizadas para cada fichero de audio sin haberse encontrado niguna que supere el umbral
	public static boolean MuestraConRuido = false; 			// Indica si se ha encontrado ruido (true) para cada fichero generado
	static RelativeLayout lyAndroid;						// Layout que contiene la imagen del androide y el fondo de este
	public static int NombreFichero;						// Nombre que se le da al fichero de audio generado
	public static ArrayList<Integer> ValorMuestras;			// Valores de las muestras tomadas
	public static int AuxCalculo = 0;						// Almacena en cada momento la suma de los valores de todas las muestras de una sesion hasta el momento
	public static int UmbralRuidoFondo;						// Umbral de ruido de fondo estimado
	public static int NumMuestrasSinRecalcularFondo = 0;	// Contador de muestras tomadas desde el último cálculo del ruido de fondo
	public static int NumMuestrasSinCapturarFondo = 0;		// Contador para controlar el employo de muestras sin capturar antes de recalcular el ruido de fondo
	public static int NumSesion;							// Numero de la sesion actual. Se utiliza para agrupar el conjunto de archivos de audio de una misma ejecución de la ap
	public static AudioManager AudioManager;				// Manejador del audio del dispositivo android
	public static boolean EsPrimeraMuestra = false;			// Indica si es la primera muestra de la serie
	static AnimationDrawable AndroidParlante;				// Animación del androide emitiendo sonido
	static ImageView vistaAndroid;							// Imagen que recibe la animación AndroidParlante
	
		// Alarmas
	public static String DiaSemana;							// Día de la semana actual
	public static boolean Alarma1Encontrada = false;		// Indica si se ha encontrado una alarma 1 activa para esa hora y minuto
	public static boolean Alarma2Encontrada = false;		// Indica si se ha encontrado una alarma 2 activa para esa hora y minuto
	public static boolean AlarmaActiva = false;				// Indica si alguna alarma esta sonando o no.
	public static int MaxVolumen;							// Volumen máximo recomendado para el despertador
	public static int Volumen;								// Volumen actual
	public static int NumCancionesDespertar = 1;			// Número de canciones incluidas en la aplicacion posibles para el despertador
	public static String CancionActual = "";				// Nombre de la canción actual
	public static String TituloCancion = "";				// Titulo de la canción actualmente en uso
	public static int NumAlarmaActual = 0;					// Indica la alarma que está activa actualmente.
	public static int NumRepAlarma2 = 0;					// Indica el numero de repeticiones que se llevan de la alarma 2 (alrma irritante)
	public static String ValLog= "";						// Valor acumulado de la caja de texto de avisos  tLog
	
	/**
	 * ficheroAleatorio indexes this array with the song number minus one.
	 */
	public static final String[] TitulosCanciones = {
								"Bach - Goldberg variations - Aria"
							  };

	
	//Creación de las referencias a los diferentes procesos

	private BuscaAlarma threadBuscaAlarma = new BuscaAlarma();
	/**
	 * Handlers made with the no-argument constructor attach to the looper of the thread that
	 * creates the activity, the main thread. The worker threads reach the views only through them.
	 */
	Handler hAlarma1Encontrada = new Handler() {
        public void handleMessage(Message msg) {
        	activarAlarma1();
        }
    };
    
	Handler hAlarma2Encontrada = new Handler() {
        public void handleMessage(Message msg) {
        	activarAlarma2();
        }
    };

    Handler hSubirVolumen = new Handler() {
        public void handleMessage(Message msg) {
        	subeVolumen();
        }
    };
    
	
    //Creación de las referencias a los diferentes procesos
	private Actualiza threadActualiza = new Actualiza();
	private int valorActual=0;

	Handler hMonitoriza = new Handler() {
        public void handleMessage(Message msg) {
        	monitorizar();
        }
    };
    
    Handler hPararSiBloquea = new Handler() {
        public void handleMessage(Message msg) {
        	pararSiBloquea();
        }
    };

    //Crear lista de ficheros de audio (generados tras detectar ruido y guardar una secuencia de muestras)
    public class DatosListaFichero{
    	/**
    	 * The six vectors are parallel: index i describes the same file in each. The constructor
    	 * keeps the given vectors themselves.
    	 */
    	private Vector<Integer> NomFicheros;
    	private Vector<Integer> DuracionFicheros;
    	private Vector<Integer> RuidoFicheros;
    	private Vector<Integer> Oscilaciones;
    	private Vector<Integer> PosiblesRonquidos;
    	private Vector<Integer> FicherosMarcados;
    	
    	public DatosListaFichero(Vector<Integer> nomFicheros, Vector<Integer> duracionFicheros, 
    			Vector<Integer> ruidoFicheros, Vector<Integer> oscilaciones, Vector<Integer> posiblesRonquidos,
    			Vector<Integer> ficherosMarcados){
    		NomFicheros = nomFicheros;
    		DuracionFicheros = duracionFicheros;
    		RuidoFicheros = ruidoFicheros;
    		Oscilaciones = oscilaciones;
    		PosiblesRonquidos = posiblesRonquidos;
    		FicherosMarcados = ficherosMarcados;
    	}
    	
    	// Devuelve el vector con el nombre de cada uno de los ficheros
    	public Vector<Integer> getNomFicheros() { return NomFicheros; }
    	
    	// Devuelve el vector con la duracion (en muestras) de cada uno de los ficheros
    	public Vector<Integer> getDuracionFicheros() { return DuracionFicheros; }
    	
    	// Devuelve el vector con el ruido promedio de cada uno de los ficheros
    	public Vector<Integer> getRuidoFicheros() { return RuidoFicheros; }
    	
    	// Devuelve el vector con el número de oscilaciones (veces que se supera el umbral de ruido) de cada fichero
    	public Vector<Integer> getOscilaciones() { return Oscilaciones; }
    	
    	public Vector<Integer> getPosiblesRonquidos() { return PosiblesRonquidos; }
    	
    	// Devuelve el vector con la información de si el fichero esta o no marcado (1 o 0)
    	public Vector<Integer> getFicherosMarcados() { return FicherosMarcados; }
    }
  	
    
    // Aporta datos generales para un fichero dado
    public class DatosInfoFichero{
   		/**
   		 * When infoFicheroDB finds no row, the numeric fields are -1 and the comment is empty.
   		 * comentario can also be null, since guardaFicheroDB stores null.
   		 */
   		public DatosInfoFichero(int marcado, String comentario, int ruidoFondo, int umbralMinRuido,
    			int intervaloMuestreo, Vector<Integer> valoresMuestras, int oscilaciones, int posiblesRonquidos){
    		Marcado = marcado;
    		Comentario = comentario;
    		RuidoFondo = ruidoFondo;
    		UmbralMinRuido = umbralMinRuido;
    		IntervaloMuestreo = intervaloMuestreo;
    		ValoresMuestras = valoresMuestras;
    		Oscilaciones = oscilaciones;
    		PosiblesRonquidos = posiblesRonquidos;
    	}
   		/**
   		 * Field initialisers run before the constructor body, so these -1 values are always
   		 * replaced.
   		 */
   		int Oscilaciones = -1;
   		int PosiblesRonquidos = -1;
   		private int Marcado;
   		private String Comentario;
   		private int RuidoFondo;
   		private int UmbralMinRuido;
   		private int IntervaloMuestreo;
   		private Vector<Integer> ValoresMuestras;
    	
   		public int getMarcado() { return Marcado; }
   		public String getComentario() { return Comentario; }
   		public int getRuidoFondo() { return RuidoFondo; }
   		public int getUmbralMinRuido() { return UmbralMinRuido; }
   		public int getIntervaloMuestreo() { return IntervaloMuestreo; }
   		public Vector<Integer> getValoresMuestras() { return ValoresMuestras; }
   		public int getOscilaciones() { return Oscilaciones; }
   		public int getPosiblesRonquidos() { return PosiblesRonquidos; }
    }
    
	//Gestiona la BBDD SQLite
    public class AccesoSQLite extends SQLiteOpenHelper {
	
		public AccesoSQLite(Context context) {
			// Schema version 1. onUpgrade does nothing, so raising the version leaves the existing
			// tables as they are.
			super(context, "RoncadorBBDD", null, 1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {	
			// nomFich is the file's creation time in Unix seconds and also its audio file name.
			// numSesion is the nomFich of the session's first file. The -1 defaults mean the
			// counts have not been computed.
			db.execSQL("CREATE TABLE Ficheros(" +
					"nomFich INTEGER PRIMARY KEY, " +
					"numSesion INTEGER, " +
					"marcado INTEGER not null DEFAULT 0, " +
					"comentario TEXT, " +
					"ruidoFondo INTEGER not null, " +
					"umbralMinRuido INTEGER not null, " +
					"intervaloMuestreo INTEGER not null, " +
					"posiblesRonquidos INTEGER not null DEFAULT -1, " +
					"numOscilaciones INTEGER not null DEFAULT -1)");
			// One row per sample; secuencia starts at 0 within each file.
			db.execSQL("CREATE TABLE Muestras(" +
					"secuencia INTEGER," +
					"nomFich INTEGER," +
					"valMuestra INTEGER," +
					"FOREIGN KEY (nomFich) REFERENCES Ficheros (nomFich) ON DELETE CASCADE " +
					"PRIMARY KEY (secuencia, nomFich))");
			// One row per weekday letter, seeded below with both alarms disabled. guardaAlarmasDB
			// only updates these rows, so a letter missing here cannot be saved.
			db.execSQL("CREATE TABLE Alarmas(" +
					" diaSemana VARCHAR(1)," +
					" horaAlarma1 INTEGER," +
					" minAlarma1 INTEGER," +
					" horaAlarma2 INTEGER," +
					" minAlarma2 INTEGER," +
					" alarma1Activa INTEGER," +
					" alarma2Activa INTEGER)");
			// Escribrimos los valores por defecto de las alarmas
			db.execSQL("INSERT INTO Alarmas VALUES(" +
					"'L', 8, 0, 8, 30, 0, 0)" );
			db.execSQL("INSERT INTO Alarmas VALUES(" +
					"'M', 8, 0, 8, 30, 0, 0)" );
			db.execSQL("INSERT INTO Alarmas VALUES(" +
					"'X', 8, 0, 8, 30, 0, 0)" );
			db.execSQL("INSERT INTO Alarmas VALUES(" +
					"'J', 8, 0, 8, 30, 0, 0)" );
			db.execSQL("INSERT INTO Alarmas VALUES(" +
					"'V', 8, 0, 8, 30, 0, 0)" );
			db.execSQL("INSERT INTO Alarmas VALUES(" +
					"'S', 10, 0, 10, 30, 0, 0)" );
			db.execSQL("INSERT INTO Alarmas VALUES(" +
					"'D', 10, 0, 10, 30, 0, 0)" );
			
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
				
		// Inserta en la BBDD datos como el fichero, sesión en que se tomo, configuraciones del sensor...
		public void guardaFicheroDB(int nombreFich, int numSesion, int ruidoFondo, int umbralMinRuido, int intervaloMuestreo) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Values follow the column order of Ficheros: marcado 0, comentario null and -1 for
			// both counts until they are saved. A nomFich already present violates the primary
			// key, and execSQL throws.
			db.execSQL("INSERT INTO Ficheros " +
					"VALUES(" + nombreFich + ", " +
					numSesion + ", " +
					"0" + ", " +
					"null" + ", " +
					ruidoFondo + ", " +
					umbralMinRuido + ", " +
					intervaloMuestreo + ", " +
					"-1" + ", " +
					"-1)");
		}

		// Guarda los datos de configuración de las alarmas
		public void guardaAlarmasDB(String dia, int horaAlarma1, int minAlarma1,
				int horaAlarma2, int minAlarma2, int alarma1Activa, int alarma2Activa) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Updates the existing row for dia. If no row has that letter, nothing is stored.
			db.execSQL("UPDATE Alarmas " +
					"SET  diaSemana = '" + dia + "' , " +
					"minAlarma1 = " + minAlarma1 + " , " +
					"horaAlarma1 = " + horaAlarma1 + " , " +
					"minAlarma2 = " + minAlarma2 + " , " +
					"horaAlarma2 = " + horaAlarma2 + " , " +
					"alarma1Activa = " + alarma1Activa + ", " +
					"alarma2Activa = " + alarma2Activa + " " +
					"WHERE diaSemana = '" + dia + "' ");
		}

		// Carga los datos de configuración de las alarmas
		public Cursor cargaAlarmasDB(String dia) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT diaSemana, horaAlarma1, minAlarma1, " +
					"horaAlarma2, minAlarma2, alarma1Activa, alarma2Activa " +
					" FROM Alarmas " +
					" WHERE diaSemana = '" + dia + "' ", null);
			return cursor;
		}

		// Consulta si hay alguna alarma 1 para la hora y minuto que corresponda
		public Boolean buscaAlarma1DB() {
			// "H" and "m" format without padding; for example 08:05 gives 8 and 5, matching the
			// INTEGER columns. The match holds only during that minute, and DiaSemana must already
			// hold the current day letter.
			SimpleDateFormat minuto = new SimpleDateFormat ("m");
			SimpleDateFormat hora = new SimpleDateFormat ("H");
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT COUNT(*) " +
					" FROM Alarmas " +
					" WHERE diaSemana = '" + DiaSemana + "' " +
					" AND horaAlarma1 = " + hora.format(new Date()) +
					" AND minAlarma1 = " + minuto.format(new Date()) +
					" AND alarma1Activa = 1 ", null);
			cursor.moveToFirst();
			// COUNT(*) always returns one row, so moveToFirst finds it.
			int cuenta = cursor.getInt(0);
			cursor.close();
			if( cuenta > 0 ) {
				return true;
			}
			else {
				return false;
			}
		}

		// Consulta si hay alguna alarma 2 para la hora y minuto que corresponda
		public Boolean buscaAlarma2DB() {
			// Same matching as buscaAlarma1DB, on the alarm 2 columns.
			SimpleDateFormat minuto = new SimpleDateFormat ("m");
			SimpleDateFormat hora = new SimpleDateFormat ("H");
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT COUNT(*) " +
					" FROM Alarmas " +
					" WHERE diaSemana = '" + DiaSemana + "' " +
					" AND horaAlarma2 = " + hora.format(new Date()) +
					" AND minAlarma2 = " + minuto.format(new Date()) +
					" AND alarma2Activa = 1 ", null);
			cursor.moveToFirst();
			int cuenta = cursor.getInt(0);
			cursor.close();
			if( cuenta > 0 ) {
				return true;
			}
			else {
				return false;
			}
		}

		// Inserta en la BBDD el valor de cada muestra de cada fichero tomada por el sensor
		public void guardaMuestraDB(int secuencia, int nombreFich, int valMuestra) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("INSERT INTO Muestras " +
					"VALUES(" + secuencia + ", " +
					nombreFich + ", " +
					valMuestra + ")");
		}

		// Marca o desmarca un archivo de audio concreto cambiando su atributo de "marcado"
		public void marcarFicheroDB(int nombreFich, int marcado) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(" UPDATE Ficheros " +
					" SET marcado = " + marcado +
					" WHERE nomFich = " + nombreFich);
		}

		// Asigna el campo "comentario" de un fichero dado, sustituyendo su valor
		public void comentarFicheroDB(int nombreFich, String comentario) {
			// comentario must not be null, because toString is called on it.
			SQLiteDatabase db = this.getWritableDatabase();
			// El comentario se pasa como parámetro para que las comillas que contenga no alteren la sentencia
			db.execSQL(" UPDATE Ficheros " +
					" SET comentario = ? " +
					" WHERE nomFich = " + nombreFich, new Object[] { comentario.toString() });
		}

		// Guarda el numero de oscilaciones que ha tenido dicho fichero
		public void guardaOscilacionesDB(int nombreFich, int oscilaciones) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(" UPDATE Ficheros " +
					" SET numOscilaciones = " + oscilaciones +
					" WHERE nomFich = " + nombreFich);
		}

		// Guarda el numero de ronquidos que ha tenido dicho fichero
		public void guardaRonquidosDB(int nombreFich, int ronquidos) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(" UPDATE Ficheros " +
					" SET posiblesRonquidos = " + ronquidos +
					" WHERE nomFich = " + nombreFich);
		}

		// Borra de la BBDD el archivo de audio seleccionada junto con toda la información correspondiente a sus muestras
		public void borraFicheroDB(int nombreFich) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Samples are deleted explicitly before the parent row. SQLite applies ON DELETE
			// CASCADE only when foreign key enforcement is switched on for the connection.
			db.execSQL(" DELETE FROM Muestras " +
					" WHERE nomFich = " + nombreFich);
			db.execSQL(" DELETE FROM Ficheros " +
					" WHERE nomFich = " + nombreFich);
		}
		
		// Devuelve una lista con las diferentes sesiones que se han realizado, ordenadas desde la más reciente a la más antigua
		public Vector<String> listaSesionesDB (){
			Vector <String> sesiones = new Vector<String>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT numSesion, COUNT(numSesion) " +
					" FROM Ficheros " +
					" WHERE posiblesRonquidos >= " + NumMinRonquidos +
					" GROUP BY numSesion " +
					" ORDER BY numSesion DESC", null);
			SimpleDateFormat dateFormat = new SimpleDateFormat("E dd-MM-yyyy HH:mm:ss"); //Formato de visualización de la informacion
			while (cursor.moveToNext()){
				Date date = new Date( cursor.getLong(0)*1000); // El numero de sesión guarda segundos; Date necesita milisegundos
				sesiones.add(dateFormat.format(date) + "\n(" + cursor.getLong(1) + " " + getResources().getString(R.string.ficheros) + ")");
			}
			cursor.close();
			return sesiones;
		}
		
		// Devuelve una lista con los ficheros disponibles para una sesion ordenados por fecha (nomFich), 
		// con datos útiles como el numero de oscilaciones
		public DatosListaFichero listaFicherosPorFechaDB (int sesion){
			Vector <Integer> nomFicheros = new Vector<Integer>();
			Vector <Integer> duracionFicheros = new Vector<Integer>();
			Vector <Integer> ruidoFicheros = new Vector<Integer>();
			Vector <Integer> oscilaciones = new Vector<Integer>();
			Vector <Integer> posiblesRonquidos = new Vector<Integer>();
			Vector <Integer> ficherosMarcados = new Vector<Integer>();
			SQLiteDatabase db = this.getReadableDatabase();
			// The inner join leaves out files with no samples. marcado DESC lists marked files
			// first.
			Cursor cursor = db.rawQuery(" SELECT a.nomFich, MAX(b.secuencia), AVG(b.valMuestra), " +
					"a.umbralMinRuido, a.ruidoFondo, a.posiblesRonquidos, a.numOscilaciones, a.marcado " +
					" FROM Ficheros a " +
					" JOIN Muestras b " +
					" ON a.nomFich = b.nomFich " +
					" WHERE a.numSesion = " + sesion +
					" AND a.posiblesRonquidos >= " + NumMinRonquidos +
					" GROUP BY a.nomFich " +
					" ORDER BY a.marcado DESC, a.nomFich ASC ", null);
			while (cursor.moveToNext()){
				nomFicheros.add(cursor.getInt(0));
				duracionFicheros.add(cursor.getInt(1));
				ruidoFicheros.add(cursor.getInt(2));
				ficherosMarcados.add(cursor.getInt(7));
				
				int nomFich = cursor.getInt(0);
				int umbralMinRuido = cursor.getInt(3);
				int ruidoFondo = cursor.getInt(4);
				int numRonquidos = cursor.getInt(5);
				int numOscilaciones = cursor.getInt(6);
				
				// Si no tenemos los valores de oscilaciones o de ronquidos (valen -1),
				// se recalculan a partir de las muestras del fichero y se guardan.
				if(numOscilaciones < 0 || numRonquidos < 0){
					// The comparison threshold here is the stored umbralMinRuido plus the stored
					// ruidoFondo.
					umbralMinRuido += ruidoFondo;
					numOscilaciones = 0; // inicializamos el numero de oscilaciones
					int ruidoContinuo = 0;	// inicializamos contador de muestras con ruido consecutivas
					numRonquidos = 0;	// inicializamos contador de posiblesRonquidos
					
					Cursor cursor2 = db.rawQuery(" SELECT valMuestra " +
							" FROM Muestras " +
							" WHERE nomFich = " + nomFich, null);
					while (cursor2.moveToNext()){
						int valMuestra = cursor2.getInt(0);
						if(valMuestra > umbralMinRuido){
							// ruidoContinuo is checked before it is incremented. With
							// MinMuestrasRonquido 2 and MaxMuestrasRonquido 8, a run counts as a
							// snore on its third noisy sample and is taken back on its ninth. So
							// runs of 3 to 8 samples count once, and runs of 9 or more count zero.
							if(ruidoContinuo == 0) {				// Si ruidoContinuo vale 0 es que es primera muestra con ruido consecutiva
								numOscilaciones++;
							} 
							else if(ruidoContinuo == MinMuestrasRonquido) {	// Se alcanza el mínimo de muestras con ruido para considerarlo ronquido
								numRonquidos++;
							} 
							else if(ruidoContinuo == MaxMuestrasRonquido) {	// Se alcanza el máximo: deja de considerarse ronquido
								numRonquidos--;
							}
							ruidoContinuo++;	// contando muestras consecutivas con ruido. 
						} 
						else {
							ruidoContinuo = 0; // En este caso se considerará que es una nueva oscilación (el valor debe situarse por debajo del umbral por primera vez).
						}
					}
					cursor2.close();
					// Saved so that later listings read the counts instead of rescanning the
					// samples.
					BBDD.guardaOscilacionesDB(nomFich, numOscilaciones);			// guardamos numero de oscilaciones 
					BBDD.guardaRonquidosDB(nomFich, numRonquidos);			// guardamos numero de posibles ronquidos
					
				}
				posiblesRonquidos.add(numRonquidos);
				oscilaciones.add(numOscilaciones);
			}
			cursor.close();
			return new DatosListaFichero(nomFicheros, duracionFicheros, ruidoFicheros, oscilaciones, 
										posiblesRonquidos, ficherosMarcados);
		}
		
		// Devuelve una lista con los ficheros disponibles para una sesion
		// ordenados por ruido promedio de las muestras del fichero, con datos útiles como la fecha y hora de grabación
		// o el numero de oscilaciones
		public DatosListaFichero listaFicherosPorRuidoDB (int sesion){
			Vector <Integer> nomFicheros = new Vector<Integer>();
			Vector <Integer> duracionFicheros = new Vector<Integer>();
			Vector <Integer> ruidoFicheros = new Vector<Integer>();
			Vector <Integer> oscilaciones = new Vector<Integer>();
			Vector <Integer> posiblesRonquidos = new Vector<Integer>();
			Vector <Integer> ficherosMarcados = new Vector<Integer>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(" SELECT a.nomFich, MAX(b.secuencia), AVG(b.valMuestra) AS Ruido, " +
					"a.umbralMinRuido, a.ruidoFondo, a.posiblesRonquidos, a.numOscilaciones, a.marcado " +
					" FROM Ficheros a " +
					" JOIN Muestras b " +
					" ON a.nomFich = b.nomFich " +
					" WHERE a.numSesion = " + sesion +
					" AND a.posiblesRonquidos >= " + NumMinRonquidos +
					" GROUP BY a.nomFich " +
					" ORDER BY a.marcado DESC, Ruido DESC ", null);
			// Counts are passed on as stored, without the recomputation done in
			// listaFicherosPorFechaDB.
			while (cursor.moveToNext()){
				nomFicheros.add(cursor.getInt(0));
				duracionFicheros.add(cursor.getInt(1));
				ruidoFicheros.add(cursor.getInt(2));
				ficherosMarcados.add(cursor.getInt(7));
				
				int numRonquidos = cursor.getInt(5);
				int numOscilaciones = cursor.getInt(6);
					
				posiblesRonquidos.add(numRonquidos);
				oscilaciones.add(numOscilaciones);
			}
			cursor.close();
			return new DatosListaFichero(nomFicheros, duracionFicheros, ruidoFicheros, oscilaciones, 
										posiblesRonquidos, ficherosMarcados);
		}
		
		// Devuelve una lista con los ficheros disponibles para una sesion
		// ordenados por duracion del fichero, con datos útiles como la fecha y hora de grabación
		// o el numero de oscilaciones
		public DatosListaFichero listaFicherosPorDuracionDB (int sesion){
			Vector <Integer> nomFicheros = new Vector<Integer>();
			Vector <Integer> duracionFicheros = new Vector<Integer>();
			Vector <Integer> ruidoFicheros = new Vector<Integer>();
			Vector <Integer> oscilaciones = new Vector<Integer>();
			Vector <Integer> posiblesRonquidos = new Vector<Integer>();
			Vector <Integer> ficherosMarcados = new Vector<Integer>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(" SELECT a.nomFich, MAX(b.secuencia) AS Duracion, AVG(b.valMuestra) AS Ruido, " +
					"a.umbralMinRuido, a.ruidoFondo, a.posiblesRonquidos, a.numOscilaciones, a.marcado " +
					" FROM Ficheros a " +
					" JOIN Muestras b " +
					" ON a.nomFich = b.nomFich " +
					" WHERE a.numSesion = " + sesion +
					" AND a.posiblesRonquidos >= " + NumMinRonquidos +
					" GROUP BY a.nomFich " +
					" ORDER BY a.marcado DESC, Duracion DESC ", null);
			// Counts are passed on as stored.
			while (cursor.moveToNext()){
				nomFicheros.add(cursor.getInt(0));
				duracionFicheros.add(cursor.getInt(1));
				ruidoFicheros.add(cursor.getInt(2));
				ficherosMarcados.add(cursor.getInt(7));
				
				int numRonquidos = cursor.getInt(5);
				int numOscilaciones = cursor.getInt(6);
					
				posiblesRonquidos.add(numRonquidos);
				oscilaciones.add(numOscilaciones);
			}
			cursor.close();
			return new DatosListaFichero(nomFicheros, duracionFicheros, ruidoFicheros, oscilaciones, 
										posiblesRonquidos, ficherosMarcados);
		}
		
		// Devuelve una lista con los ficheros disponibles para una sesion
		// ordenados por numero de ronquidos del fichero, con datos útiles como la fecha y hora de grabación
		// o el numero de oscilaciones
		public DatosListaFichero listaFicherosPorRonquidosDB (int sesion){
			Vector <Integer> nomFicheros = new Vector<Integer>();
			Vector <Integer> duracionFicheros = new Vector<Integer>();
			Vector <Integer> ruidoFicheros = new Vector<Integer>();
			Vector <Integer> oscilaciones = new Vector<Integer>();
			Vector <Integer> posiblesRonquidos = new Vector<Integer>();
			Vector <Integer> ficherosMarcados = new Vector<Integer>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(" SELECT a.nomFich, MAX(b.secuencia) AS Duracion, AVG(b.valMuestra) AS Ruido, " +
					"a.umbralMinRuido, a.ruidoFondo, a.posiblesRonquidos, a.numOscilaciones, a.marcado " +
					" FROM Ficheros a " +
					" JOIN Muestras b " +
					" ON a.nomFich = b.nomFich " +
					" WHERE a.numSesion = " + sesion +
					" AND a.posiblesRonquidos >= " + NumMinRonquidos +
					" GROUP BY a.nomFich " +
					" ORDER BY a.marcado DESC, a.posiblesRonquidos DESC ", null);
			// Counts are passed on as stored.
			while (cursor.moveToNext()){
				nomFicheros.add(cursor.getInt(0));
				duracionFicheros.add(cursor.getInt(1));
				ruidoFicheros.add(cursor.getInt(2));
				ficherosMarcados.add(cursor.getInt(7));
				
				int numRonquidos = cursor.getInt(5);
				int numOscilaciones = cursor.getInt(6);
					
				posiblesRonquidos.add(numRonquidos);
				oscilaciones.add(numOscilaciones);
			}
			cursor.close();
			return new DatosListaFichero(nomFicheros, duracionFicheros, ruidoFicheros, oscilaciones, 
										posiblesRonquidos, ficherosMarcados);
		}
		
		// Devuelve los datos de un fichero determinado junto con los valores de sus muestras,
		// como el ruido de fondo, el umbral o el numero de oscilaciones
		public DatosInfoFichero infoFicheroDB(int nomFich) {
			int Marcado = -1;
			String Comentario = "";
			int RuidoFondo = -1;
			int UmbralMinRuido = -1;
			int IntervaloMuestreo = -1;
			Vector <Integer> ValoresMuestras = new Vector<Integer>();
			int Oscilaciones = -1;
			int PosiblesRonquidos = -1;
			
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(" SELECT marcado, comentario, ruidoFondo, umbralMinRuido, " +
					" intervaloMuestreo, numOscilaciones, posiblesRonquidos " +
					" FROM Ficheros " +
					" WHERE nomFich = " + nomFich, null);
			// nomFich is the primary key, so this loop sees at most one row.
			while (cursor.moveToNext()){
				Marcado = cursor.getInt(0);
				Comentario = cursor.getString(1);
				RuidoFondo = cursor.getInt(2);
				UmbralMinRuido = cursor.getInt(3);
				IntervaloMuestreo = cursor.getInt(4);
				Oscilaciones = cursor.getInt(5);
				PosiblesRonquidos = cursor.getInt(6);
			}
			cursor.close();
			cursor = db.rawQuery(" SELECT valMuestra " +
					" FROM Muestras " +
					" WHERE nomFich = " + nomFich, null);
			while (cursor.moveToNext()){
				ValoresMuestras.add(cursor.getInt(0));
			}
			cursor.close();
			return new DatosInfoFichero(Marcado, Comentario, RuidoFondo, UmbralMinRuido, IntervaloMuestreo, 
					ValoresMuestras, Oscilaciones, PosiblesRonquidos);
		}
		
		// Obtiene los ficheros no marcados cuyo nombre (tiempo en segundos) es anterior a "tiempoEliminar"
		// Devuelve un vector con los números de cada uno de los ficheros
		public Vector <Integer> listaBorrarDB(int tiempoEliminar){
			Vector <Integer> nomFichElim = new Vector<Integer>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT nomFich " +
					" FROM Ficheros " +
					" WHERE nomFich < " + tiempoEliminar  +
					" AND marcado = 0 ", null);
			while (cursor.moveToNext()){
				nomFichElim.add(cursor.getInt(0));
			}
			cursor.close();
			return nomFichElim;
		}

		/**
		 * Deletes unmarked files older than tiempoEliminar, in Unix seconds. Muestras goes first
		 * because its subquery selects from Ficheros; deleting the parents first would leave the
		 * samples behind.
		 */
		public void borraMuestrasFicherosDB(int tiempoEliminar) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(" DELETE FROM Muestras " +
					" WHERE nomFich IN (" +
					"  \tSELECT nomFich" +
					"  \tFROM Ficheros" +
					"  \tWHERE nomFich < " + tiempoEliminar  +
					" \tAND marcado = 0" +
					" ) ");
			db.execSQL(" DELETE FROM Ficheros " +
					" WHERE nomFich < " + tiempoEliminar  +
					" AND marcado = 0 ");
		}
		
		
	}	// public class AccesoSQLite extends SQLiteOpenHelper
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.d("Aviso", "Entra en onCreate");
		bMonitorizar = (Button) findViewById(R.id.bMonitorizar);
		bAnalisis = (Button) findViewById(R.id.bAnalisis);
		bMusicaDormir = (Button) findViewById(R.id.bMusicaDormir);
		bDespertador = (Button) findViewById(R.id.bDespertador);
		bPararAlarma = (Button) findViewById(R.id.bPararAlarma);
		tLog = (TextView) findViewById(R.id.tLog);
		AudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); //Instancia del AudioManager para manejar el exceso de volumen
		vistaAndroid = (ImageView) findViewById(R.id.imgAndroidParlante);
		vistaAndroid.setBackgroundResource(R.drawable.android_parlante);
		AndroidParlante = (AnimationDrawable) vistaAndroid.getBackground(); 	// Preparamos la animación para encenderla y apagarla según sea necesario
		bMonitorizar.setOnClickListener(this);
		bAnalisis.setOnClickListener(this);
        bMusicaDormir.setOnClickListener(this);
		bDespertador.setOnClickListener(this);
		bPararAlarma.setOnClickListener(this);
		if(AlarmaActiva)
			bPararAlarma.setEnabled(true);
		else
			bPararAlarma.setEnabled(false);
		// setVars runs after the views are bound because its else branch and the static helpers
		// use them.
		setVars();
		ScrWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		ScrHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create menu 
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Intent i;
		switch (item.getItemId()){
		case R.id.configMain:
			i = new Intent(this, Preferencias.class);
			i.putExtra("nombreActividad", "Main");
			startActivity(i);
			break;
		case R.id.acercaDe:
			i = new Intent(this, AcercaDe.class);
			startActivity(i);
			break;
		}
		return true;
	}
	
	// Función control de inicio, genera las variables necesariaspara el funcionamiento de la app
	public void setVars(){
		// PrimeraVez is static, so this branch runs once per process. Later instances only restore
		// the button and log state from the statics.
		if(PrimeraVez){
			PrimeraVez = false;
			// Muestra un popup con información de una aplicación compatible
			muestraPopup();
			ruta = Environment.getExternalStorageDirectory().getAbsolutePath() +"/RoncadorProfesional/";
			ValorMuestras = new ArrayList<Integer>();
			BBDD = new AccesoSQLite(this);
			Pref = PreferenceManager.getDefaultSharedPreferences(this);
			// The two threads start once per process because PrimeraVez is static. They post to
			// the handlers of this first instance.
			threadActualiza.start();
			threadBuscaAlarma.start();
		}
		else{	//Estado del log tras el cual queremos que salga si se ha roto el bloqueo o el proceso en el background y volvemos a la aplicacion
			tLog.setText(ValLog);
			if(MonitorizacionActiva){
				bMonitorizar.setText(R.string.parar);
	        	bMonitorizar.setTextColor(getResources().getColor(R.color.rojo_intenso));
	        }
	        else{
	        	bMonitorizar.setText(R.string.iniciar);
        		bMonitorizar.setTextColor(Color.WHITE);
	        }
			if(AlarmaActiva){
	    		bPararAlarma.setText("STOP");
	    		bPararAlarma.setTextColor(getResources().getColor(R.color.rojo_intenso));
	    		bPararAlarma.setEnabled(true);
			}
			else {
	    		bPararAlarma.setText("----");
	    		bPararAlarma.setTextColor(Color.WHITE);
	    		bPararAlarma.setEnabled(false);
			}
		}
	}
	
	@Override
	public void onPause() {
		Log.d("Aviso", "Entra en onPause");
		// Kept in a static so that setVars can restore it into a new activity instance.
		ValLog = tLog.getText().toString();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("Aviso", "Entra en onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("Aviso", "Entra en onDestroy");
	}
	

	public void onClick(View v) {
		switch (v.getId()){
		case R.id.bMonitorizar:
			iniciaMonitor();
			break;
		case R.id.bAnalisis:
			ListaSesiones.posicionScrollLista = 0;
			Intent intent = new Intent(this, ListaSesiones.class);
			startActivity(intent);
			break;
		case R.id.bDespertador:
			Intent intent2 = new Intent(this, Despertador.class);
			startActivity(intent2);
			break;
		case R.id.bPararAlarma:
			logInfo(getResources().getString(R.string.parandoAlarma));
			pararAlarmas();
			break;
		case R.id.bMusicaDormir:
			Intent intent3 = new Intent(this, MusicaDormir.class);
			startActivity(intent3);
			break;
		}
	}
	
	// Añade información a la caja de texto junto con la fecha y hora actuales
	public static void logInfo(String info) {
		// The newest entry goes on top. The text is copied to ValLog so it can be restored into a
		// rebuilt activity. This is static and needs tLog, bMonitorizar and the animation set up
		// by onCreate.
		SimpleDateFormat dateFormat = new SimpleDateFormat("E HH:mm:ss");
		Date date = new Date();
		String textoAnterior = tLog.getText().toString();
		tLog.setText(dateFormat.format(date) + 
				"\n" + info + "\n\n" + textoAnterior);
		ValLog= tLog.getText().toString();
		// Stopping and restarting replays the animation for every new entry.
		AndroidParlante.stop();
		vistaAndroid.setImageDrawable(bMonitorizar.getContext().getResources().getDrawable(R.drawable.android_transparente));
		AndroidParlante.start();
	}

	// Activa o desactiva la monitorización
	public static void iniciaMonitor(){
		// The same call starts and stops monitoring, so callers that only want to stop check
		// MonitorizacionActiva first.
		MonitorizacionActiva = !MonitorizacionActiva;
		if (MonitorizacionActiva) {
			logInfo(bMonitorizar.getContext().getResources().getString(R.string.iniciaMonitor));
			bMonitorizar.setText(bMonitorizar.getContext().getResources().getString(R.string.parar));
			bMonitorizar.setTextColor(bMonitorizar.getContext().getResources().getColor(R.color.rojo_intenso));
			// The -1 values make the next file start a new session and force a fresh calibration
			// on every start.
			NumSesion = -1;
			UmbralRuidoFondo = -1;			// Inicializamos el umbral de ruido de fondo y el número de muestra sin recalcular ruido de fondo
			NumMuestrasSinRecalcularFondo = 0;
			if(!MusicaDormir.PrimeraVez){
				MusicaDormir.parar();
			}
			// Old unmarked recordings are purged each time monitoring starts.
			autolimpieza();
		}
		else{
			bMonitorizar.setText(bMonitorizar.getContext().getResources().getString(R.string.iniciar));
    		bMonitorizar.setTextColor(Color.WHITE);
			paraMonitor();
			logInfo(bMonitorizar.getContext().getResources().getString(R.string.monitorParada));
		}
	}
	
	public void monitorizar() {	
		// A null recorder means no file is open. This tick only creates and starts one and resets
		// the per-file counters; sampling begins on later ticks.
		if(mRecorder1 == null) { 			// genera el fichero de audio antes de escribir las muestras
			NombreFichero = (int)(System.currentTimeMillis()/1000); // El identificador de cada fichero sera el tiempo UNIX en segundos
			fichero = ruta + String.valueOf(NombreFichero) + ".3gp";
			
			// NumSesion is -1 only after iniciaMonitor, so every file of one monitoring run shares
			// the name of its first file as its session number.
			if(NumSesion < 0) {
				NumSesion = NombreFichero; // El valor del número de Sesión solo cambiará si empezamos una nueva Sesion
			}
			
			mRecorder1 = new MediaRecorder();
			mRecorder1.setOutputFile(fichero); 				// File where to put info
			mRecorder1.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mRecorder1.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder1.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		    
	        try {
	        	mRecorder1.prepare();
	        	mRecorder1.start();
	         } catch (IOException e) {
	        	// A failed prepare is retried once after creating the folder. After a second
	        	// IOException the recorder is released, so the next tick tries again.
	        	try {
	        		File myDir = new File(ruta);
	        		if(!myDir.exists()) {
	        			myDir.mkdirs();
	        		}
	            	mRecorder1.prepare();
	            	mRecorder1.start();
	        	}
	        	catch (IOException e1){
	        		log("Fallo mRecorder1.prepare: " + e1.toString());
	        		mRecorder1.release();
	        		mRecorder1 = null;
	        	}
	        }
	        MuestrasAnalizadas = 0;			// Empezamos a contar en la primera muestra de la serie
	        MuestrasAnalizadasSinRuido = 0;	// Empezamos el umbral de ruido desde cero
	        MuestraConRuido = false;			// Indicamos que aun no hemos encontrado ruido en la muestra actual
	        NumMuestrasAnalizar = MinMuestrasSinRuido;	// Inicializamos el numero de muestras que se almacenarán antes de la primera en la que se encuentre ruido
	        NumMuestrasSinCapturarFondo = 0; // Inicializamos el numero de muestras sin capturar del fondo
	        AuxCalculo = 0;					//Inicializamos la variable que nos permitirá calcular el ruido de fondo
	        EsPrimeraMuestra = true;		// Indicamos que es la primera muestra de la serie para no tomar mediciones accidentales al cambiar de fichero
	    } else {					// consulta el nivel de ruido promedio actual
	    	// While UmbralRuidoFondo is negative, the ticks calibrate the background level instead
	    	// of recording samples. iniciaMonitor and the periodic recalculation in paraMonitor
	    	// both set it to -1.
	    	if(UmbralRuidoFondo < 0) {
	    		// The first MuestrasSinCapturarFondo ticks only count. With 20 ticks of 250 ms,
	    		// about 5 s pass before any amplitude is read.
	    		if(NumMuestrasSinCapturarFondo < MuestrasSinCapturarFondo) {
	    			NumMuestrasSinCapturarFondo++;
	    		} else {
	    			// getMaxAmplitude reports the peak since the previous call, so each value is
	    			// the peak over one tick, at most 32767.
	    			valorActual = mRecorder1.getMaxAmplitude();
		    		AuxCalculo += valorActual;			//sumamos el valor máximo de la muestra actual
			        MuestrasAnalizadas++;
			        // Fires on the sample that brings the count to MuestrasAnalisisFondo, so the sum
			        // of that many peaks is divided by their number. With 50 that is at most
			        // 50 × 32767 = 1,638,350, well inside int.
			        if(MuestrasAnalizadas >= MuestrasAnalisisFondo){		// si hemos regogido suficientes muestras como para calcular el ruido de fondo ...
			        	MuestrasAnalizadas = 0;
			        	UmbralRuidoFondo = AuxCalculo / MuestrasAnalisisFondo;	//calculamos el ruido de fondo estimado
			        	AuxCalculo = 0;
			        	Pref = PreferenceManager.getDefaultSharedPreferences(this);
						// The preference is stored as a string and must hold a decimal integer for
						// parseInt. "200" is used when it is unset.
						UmbralRuidoEstablecidoMin = Integer.parseInt(Pref.getString("sensibilidad_monitor", "200")); // Comprobación del valor mínimo posible para el ruido de fondo
						// según las preferencias del usuario
						if( UmbralRuidoFondo < UmbralRuidoEstablecidoMin ) {	// Garantizamos que el ruido de fondo detrerminado en cada sesion tenga un valor mínimo
							UmbralRuido = UmbralRuidoFondo + UmbralRuidoEstablecidoMin;
						} else {	// Si el ruido de fondo es mayor o igual a dicho valor mínimo
							UmbralRuido = UmbralRuidoFondo*2;
						}
						
						logInfo(getResources().getString(R.string.ruidoFondo) + ": " + UmbralRuidoFondo + "\n"
		        			+ getResources().getString(R.string.ruidoMinimo) + ": " + UmbralRuido);
		        		// Closing the recorder here ends calibration. MuestraConRuido is still
		        		// false, so paraMonitor deletes the calibration audio and the next tick
		        		// opens a new file.
		        		paraMonitor();
		        	}
	    		}
	    	} else {
		        //Si alguna vez se ha encontrado ruido se ajustará el número de muestras que se analizarán para finalizar el fichero.
		    	if(MuestraConRuido) {
		    		NumMuestrasAnalizar = MinMuestrasSinRuido*4;
		    	} else {
		    		NumMuestrasAnalizar = MinMuestrasSinRuido;
		    	}
		    	// MaxMuestrasFichero caps a file at 1200 samples, 300 s at 250 ms per tick,
		    	// however noisy it stays.
		    	if( (MuestrasAnalizadasSinRuido < NumMuestrasAnalizar) && (MuestrasAnalizadas < MaxMuestrasFichero)) {
		    		if(!EsPrimeraMuestra) {
		    			valorActual = mRecorder1.getMaxAmplitude();
		    			if (valorActual > UmbralRuido) {
				    		MuestraConRuido = true;				//Se indica que se ha encontrado al menos una muestra con ruido
				    		// Reset to 0 and then incremented below, so the quiet counter reads 1
				    		// right after a noisy sample.
				    		MuestrasAnalizadasSinRuido = 0;	//Comenzamos el contador de muestras sin ruido desde cero;
				    	}
				    	// Quiet samples are stored as well, so the saved series keeps the context
				    	// before and after the noise.
				    	ValorMuestras.add(valorActual);
				    	MuestrasAnalizadas++;    	//Se sigue contando el número de muestras que tiene el fichero actual
				    	MuestrasAnalizadasSinRuido++; // y el número de muestras sin ruido consecutivas
				    	// Counts only recorded samples; calibration ticks never add to it.
				    	NumMuestrasSinRecalcularFondo++;
		    		} else {
		    			EsPrimeraMuestra = false;	// Se descarta la primera muestra del fichero, que puede contener ruido tomado accidentalmente al empezar a grabar
		    		}
		    	} else {
		    		paraMonitor();
		    	}
	    	}
	    }

	}
	
	public static void paraMonitor() {
		// stop() throws a RuntimeException when nothing was recorded. The finally block still
		// resets, releases and clears the recorder, so the next monitorizar tick opens a fresh
		// file.
		if (mRecorder1 != null) {
			try{
				mRecorder1.stop();
			} catch (RuntimeException e) {
				log("Fallo mRecorder1.Stop: " + e.toString());
			} finally {
				mRecorder1.reset();
				mRecorder1.release();
				mRecorder1 = null;
			}
		}
		if(MuestraConRuido){ // Si se ha detectado ruido en una nueva muestra
			// Rows are written only when some sample crossed UmbralRuido. The Ficheros row goes
			// first with -1 counts, then the samples, then the counts.
			BBDD.guardaFicheroDB(NombreFichero, NumSesion, UmbralRuidoFondo, UmbralRuido, TiempoEntreMuestras);
			// Sequence numbers start at 0, so the listings' MAX(secuencia) is the sample count
			// minus one.
			int sec = 0;
			int numOscilaciones = 0;
			int numRonquidos = 0;
			int ruidoContinuo = 0;
			int umbralMinRuido = UmbralRuido;
			for(int valor : ValorMuestras){
				BBDD.guardaMuestraDB(sec, NombreFichero, valor);
				sec++;
				if(valor > umbralMinRuido){
					if(ruidoContinuo == 0) {				// Si ruidoContinuo vale 0 es que es primera muestra con ruido consecutiva
						numOscilaciones++;
					}
					// These checks use the limits minus one and are independent ifs. With 2 and 8,
					// a run counts on its second noisy sample and is taken back on its eighth. So
					// runs of 2 to 7 samples count once, and runs of 8 or more count zero.
					if(ruidoContinuo == MinMuestrasRonquido-1){	// Se alcanza el mínimo de muestras con ruido para considerarlo ronquido
						numRonquidos++;
					}
					if(ruidoContinuo == MaxMuestrasRonquido-1){	// Se alcanza el máximo: deja de considerarse ronquido
						numRonquidos--;
					}
					ruidoContinuo++;	// contando muestras consecutivas con ruido. 
				} else {
					ruidoContinuo = 0; // En este caso se considerará que es una nueva oscilación (el valor debe situarse por debajo del umbral por primera vez).
				}
			}
			BBDD.guardaOscilacionesDB(NombreFichero, numOscilaciones);			// Guardamos el numero de oscilaciones detectadas en la BBDD para el fichero de audio actual
			BBDD.guardaRonquidosDB(NombreFichero, numRonquidos);			// Guardamos el numero de ronquidos detectadas en la BBDD para el fichero de audio actual
			logInfo(tLog.getContext().getResources().getString(R.string.nuevoArchivo)
					+ "\n" + tLog.getContext().getResources().getString(R.string.posiblesRonquidos) + ": " + numRonquidos);
			} else if (fichero != null) { // en caso de no detectarse ruido, se elimina el fichero tras realizar el monitoreo
				File archivo = new File(fichero);
				archivo.delete();
			}
		
		// Si se han tomado demasiadas muestras sin recalcular el ruido de fondo, se fuerza su recálculo
		if(NumMuestrasSinRecalcularFondo > MaxMuestrasSinRecalcularFondo) {
			NumMuestrasSinRecalcularFondo = 0;
			UmbralRuidoFondo = -1;
		}
		// Per-file counters and the sample list are reset on every path, including the calibration
		// stop and a stop by the user.
		MuestrasAnalizadas = 0;
		MuestrasAnalizadasSinRuido = 0;
		MuestraConRuido = false;
		ValorMuestras.clear();
		
	}

	public static void autolimpieza() {
		int fechaActual = (int)(System.currentTimeMillis()/1000);
		Pref = PreferenceManager.getDefaultSharedPreferences(bAnalisis.getContext());
		int diasAutoborrado = Integer.parseInt(Pref.getString("tiempo_autoborrado", "7")); // según las preferencias del usuario
		// 7 días por defecto, en segundos. NO MILISEGUNDOS
		int tiempoEliminar =  fechaActual - diasAutoborrado * 24 * 60 *60; 
		// tiempoEliminar is a Unix time in seconds; with the default 7 days it is now minus
		// 604800. File names are creation seconds, so older files have smaller names.
		// Marked files are excluded here and in borraMuestrasFicherosDB, so they are kept both on
		// disk and in the database.
		Vector <Integer> vectNomFichElim = BBDD.listaBorrarDB(tiempoEliminar);
		log("NUMERO DE ARCHIVOS A ELIMINAR: " + vectNomFichElim.size());
		for (int nomFich : vectNomFichElim){
			String strFichero = ruta + String.valueOf(nomFich) + ".3gp";
			try {
				File archivo = new File(strFichero);
				// File.delete reports failure by returning false rather than throwing, so a
				// missing file is not logged.
				archivo.delete();
			} catch (Exception e){
				logInfo("Error borrando archivo: " + e.toString());
			}
		}
		// Database rows are removed after the audio files because the list of names comes from
		// those rows.
		BBDD.borraMuestrasFicherosDB(tiempoEliminar);
	}
	
	// Lanza periódicamente la toma de muestras mientras la monitorización esté activa
	class Actualiza extends Thread {

		// Se ejecuta al inicializarse el thread.
		@Override
		public void run() {

			// Creamos un bucle infinito que lanzará la toma de muestras.
			boolean loop = true;
			// Runs for the life of the process, and an interrupt is swallowed. Posting to
			// hMonitoriza makes monitorizar run on the main thread, never on this one. The spacing
			// is TiempoEntreMuestras plus the time of each pass.
			while (loop)
				try {

					// Establecemos un intervalo de actualización específico.
					Thread.sleep(TiempoEntreMuestras);

					// Si la monitorización está activa se toma una nueva muestra.
					if(MonitorizacionActiva){
						hMonitoriza.sendMessage(hMonitoriza.obtainMessage());
					}
					// En cada ciclo se comprueba si la app ha salido de primer plano o se ha apagado la pantalla
					hPararSiBloquea.sendMessage(hPararSiBloquea.obtainMessage());


				} catch (InterruptedException e) {
				}
		}
	}

	// Control de las Alarmas
	// Comprueba cada minuto si debe activarse alguna alarma.
	class BuscaAlarma extends Thread {

		// Se ejecuta al inicializarse el thread.
		@Override
		public void run() {

			// Creamos un bucle infinito que comprobará las alarmas cada minuto.
			boolean loop = true;
			while (loop)
				try {

					// Establecemos un intervalo de actualización específico.
					Thread.sleep(60000);
					log("Un minuto mas");
					// Set before the queries, which read DiaSemana.
					DiaSemana = Despertador.diaSemanaActual();

					// Si hay una alarma sonando se sube el volumen.
					if(AlarmaActiva){
						// One volume step per pass, so a playing alarm gets louder about once a
						// minute.
						hSubirVolumen.sendMessage(hSubirVolumen.obtainMessage());
					}

					// Si se encuentra la alarma 1 y no está ya activa una alarma
					// se activa la función correspondiente.
					if(BBDD.buscaAlarma1DB() && (NumAlarmaActual == 0)){
						hAlarma1Encontrada.sendMessage(hAlarma1Encontrada.obtainMessage());
					}

					if(BBDD.buscaAlarma2DB() && (NumAlarmaActual != 2)){
						hAlarma2Encontrada.sendMessage(hAlarma2Encontrada.obtainMessage());
					}

				} catch (InterruptedException e) {
				}
		}
	}

	public void activarAlarma1() {
		log("Activando Alarma 1");
		// Monitoring is switched off through the toggle, so the recorder is released and the log
		// updated before the alarm plays.
		if(MonitorizacionActiva){
			iniciaMonitor();
		}
		// Alarm 1 starts at volume 1 and rises to half the music stream maximum. With a maximum of
		// 15 it stops at 7, reached after 6 steps.
		MaxVolumen = AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2;
		Volumen = 1;
		AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volumen, 0); // 0: sin flags
		bPararAlarma.setText("STOP");
		bPararAlarma.setTextColor(getResources().getColor(R.color.rojo_intenso));
		bPararAlarma.setEnabled(true);
		reproducir();
	}

	public void activarAlarma2() {
		log("Activando Alarma 2");
		if(MonitorizacionActiva){
			iniciaMonitor();
		}
		// Alarm 2 starts at a third of the maximum and rises to the full maximum. With 15 it
		// starts at 5 and reaches 15 after 10 steps.
		MaxVolumen = AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Volumen = MaxVolumen/3;
		AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volumen, 0); // 0: sin flags
		// Any playing song is released first, because reproducirAlarmaIrritante only creates a
		// player when mPlayer is null.
		parar();
		bPararAlarma.setText("STOP");
		bPararAlarma.setTextColor(getResources().getColor(R.color.rojo_intenso));
		bPararAlarma.setEnabled(true);
		// The sound plays once and is then repeated up to 40 more times from onCompletion.
		NumRepAlarma2 = 40;
		reproducirAlarmaIrritante();
	}

	public void pararAlarmas() {
		parar();
	}
	
	public static void log(String log) {
		Log.d("aviso", log);
	}

	// Elige aleatoriamente una canción del despertador distinta de la actual
	// y devuelve el identificador de su recurso
	public int ficheroAleatorio() {
		Random r = new Random();
		int numero;			// Número que corresponde al archivo de sonido
		String strNumero;	// Número en forma de String
		String fichero;

		do {
			// Picks 1..NumCancionesDespertar and pads it to two digits; for example 3 gives
			// "despertar03". The loop repeats until the name differs from CancionActual, unless
			// there is only one song, which then plays again.
			numero = r.nextInt(NumCancionesDespertar) + 1;
			if(numero < 10) {
				strNumero = "0" + String.valueOf(numero);
			} else {
				strNumero = String.valueOf(numero);
			}
			fichero = "despertar" + strNumero;
		} while(fichero.equals(CancionActual) && NumCancionesDespertar > 1);
		CancionActual = fichero; 			// Actualizamos el nombre de la canción actual
		TituloCancion = TitulosCanciones[numero-1];	// Actualizamos el título de la canción actual
		
		logInfo(getResources().getString(R.string.cancionDespertador) + "\n" + TituloCancion);
		
		// getIdentifier returns 0 when no raw resource has that name.
		return getResources().getIdentifier(CancionActual, "raw", getPackageName());
	}
	
	public void creaMediaPlayerAlarma(int resCancion) {
		mPlayer = MediaPlayer.create(this, resCancion);
	
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Alarm 1 moves on to another random song, while alarm 2 replays the same sound
				// while repetitions remain. parar clears AlarmaActiva, and
				// reproducirAlarmaIrritante sets it again.
				if (NumAlarmaActual == 1) {
					next();
				}
				else if (NumAlarmaActual == 2) {
					parar();
					if (NumRepAlarma2 > 0){
						NumRepAlarma2 = NumRepAlarma2 - 1;
						reproducirAlarmaIrritante();
					}
				}
			}
		});
	}
	
	public void next() {
		if (mPlayer != null){
			try {
			mPlayer.stop();
			} catch (RuntimeException e) {
				log("Fallo mPlayer.Stop 1: " + e.toString());
			} finally {
				// mPlayer must be null before reproducir, which only builds a player when none
				// exists.
				mPlayer.release();
				mPlayer = null;
				reproducir();
			}
		}
	}
	
	public void reproducir() {
		AlarmaActiva = true;
		bPararAlarma.setText("STOP");
		bPararAlarma.setTextColor(getResources().getColor(R.color.rojo_intenso));
		bPararAlarma.setEnabled(true);
		NumAlarmaActual = 1;
		// A player that already exists is left playing.
		if (mPlayer == null) {
			int ResFichero = ficheroAleatorio();
			creaMediaPlayerAlarma(ResFichero);
			mPlayer.setVolume(1.0f, 1.0f);
			mPlayer.start();
		}
	}
	
	public void reproducirAlarmaIrritante() {
		AlarmaActiva = true;
		bPararAlarma.setText("STOP");
		bPararAlarma.setTextColor(getResources().getColor(R.color.rojo_intenso));
		bPararAlarma.setEnabled(true);
		NumAlarmaActual = 2;
		if (mPlayer == null) {
			creaMediaPlayerAlarma(R.raw.alarma_irritante);
			mPlayer.setVolume(1.0f, 1.0f);
			mPlayer.start();
		}
	}
	
	/**
	 * Also the path for the STOP button. Clearing NumAlarmaActual lets BuscaAlarma start alarm 1
	 * again.
	 */
	public void parar() {
		AlarmaActiva = false;
		log("Desactivando Alarmas");
		bPararAlarma.setText("----");
		bPararAlarma.setTextColor(Color.WHITE);
		bPararAlarma.setEnabled(false);
		NumAlarmaActual = 0;
		if (mPlayer != null) {
			try {
			mPlayer.stop();
			} catch (RuntimeException e) {
				log("Fallo mPlayer.Stop 2: " + e.toString());
			} finally {
				mPlayer.release();
				mPlayer = null;
			}
		}
		
	}

	

	public void subeVolumen() {
		//Aumentando el nivel de volumen si así procede
		log("Sube el volumen - MaxVolumen: " + MaxVolumen + " - Volumen: " + Volumen);
		// The volume only rises up to MaxVolumen; at the cap the same level is set again.
		if (Volumen < MaxVolumen) {
			Volumen++;
		}
		if (NumAlarmaActual == 1)
			AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volumen, 0);
		else if (NumAlarmaActual == 2)
			AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volumen, 0);
	}

	// Para la monitorización si la aplicación no está en primer plano o la pantalla está apagada.
	public static void pararSiBloquea() {
		// Bloqueado makes the stop and the warning happen once per spell out of the foreground;
		// coming back to the foreground resets it.
		if(!roncadorActivo()) {
			if(!Bloqueado){
				Bloqueado = true;
				if(MonitorizacionActiva){
					iniciaMonitor();
				}
				if(!MusicaDormir.PrimeraVez){
					MusicaDormir.parar();
				}
				logInfo(bMonitorizar.getContext().getResources().getString(R.string.AvisoBloqueo));
				ValLog = tLog.getText().toString();
			}
		} else {
			Bloqueado = false;
		}
	}

	/**
	 * True only when this package owns the top task and the screen is on. An empty task list skips
	 * the package check.
	 */
	private static boolean roncadorActivo() {
		ActivityManager am = (ActivityManager) bMonitorizar.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// The first in the list of RunningTasks is always the foreground task.
		List<ActivityManager.RunningTaskInfo> tareas = am.getRunningTasks(1);
		if(!tareas.isEmpty()){
			ActivityManager.RunningTaskInfo foregroundTaskInfo = tareas.get(0);
			String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
			if(!foregroundTaskPackageName.equals(bMonitorizar.getContext().getPackageName())) {
				return false;
			}
		}
		PowerManager powerManager = (PowerManager) bMonitorizar.getContext().getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();  
	}
	
    
    // Comprueba si hay una conexión de red activa
    public boolean hasActiveInternetConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Any active network counts as connected; reachability is not tested, and the context
        // argument is not used.
        return activeNetwork != null;
    }
    
    // Si hay conexión, muestra un popup con una web que publicita otra aplicación
    public void muestraPopup() {
    	if(hasActiveInternetConnection(this)){
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		WebView wv = new WebView(this);
    		wv.loadUrl("http://ads.maker.example/dream_watcher.php");
    		alert.setView(wv);
    		alert.setNegativeButton(getResources().getString(R.string.cerrar), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {}
    			});
    		alert.show();
    	}
    }
    
    // Para q al pulsar el botón de atrás "return" sólo se pase a la aplicación en background y no se cierre.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = true;
	    // Back moves the task to the background instead of finishing, so the monitoring and alarm
	    // threads keep running. Repeats from a held key go to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        this.moveTaskToBack(true);
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	

}
