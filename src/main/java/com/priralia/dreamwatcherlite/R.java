package com.priralia.dreamwatcherlite;

public final class R {
    public static final class array {
        public static final int sensibilidadMonitor=0x7f060002;
        public static final int sensibilidadMonitorValores=0x7f060003;
        public static final int tiempoAutoborrado=0x7f060004;
        public static final int tiempoAutoborradoValores=0x7f060005;
        public static final int tipoMusica=0x7f060000;
        public static final int tipoMusicaValores=0x7f060001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int amarillo_medio=0x7f070001;
        public static final int azul_medio=0x7f070004;
        public static final int gris_claro=0x7f070007;
        public static final int gris_oscuro=0x7f070006;
        public static final int lila_medio=0x7f070000;
        public static final int rojo_intenso=0x7f070005;
        public static final int rojo_medio=0x7f070002;
        public static final int verde_medio=0x7f070003;
        public static final int verde_oscuro=0x7f070008;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int android_parlante=0x7f020000;
        public static final int android_parlante0=0x7f020001;
        public static final int android_parlante00=0x7f020002;
        public static final int android_parlante1=0x7f020003;
        public static final int android_parlante10=0x7f020004;
        public static final int android_parlante11=0x7f020005;
        public static final int android_parlante2=0x7f020006;
        public static final int android_parlante3=0x7f020007;
        public static final int android_parlante4=0x7f020008;
        public static final int android_parlante5=0x7f020009;
        public static final int android_parlante6=0x7f02000a;
        public static final int android_parlante7=0x7f02000b;
        public static final int android_parlante8=0x7f02000c;
        public static final int android_parlante9=0x7f02000d;
        public static final int android_transparente=0x7f02000e;
        public static final int back=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
    }
    public static final class id {
        public static final int Layout01=0x7f0c0027;
        public static final int LinearLayout01=0x7f0c0016;
        public static final int RelativeLayout=0x7f0c0049;
        public static final int TextView01=0x7f0c0000;
        public static final int TextView02=0x7f0c0012;
        public static final int TextView03=0x7f0c001f;
        public static final int acercaDe=0x7f0c004e;
        public static final int action_settings=0x7f0c004c;
        public static final int adViewInf=0x7f0c001b;
        public static final int adViewSup=0x7f0c0002;
        public static final int bActivarAlarma1=0x7f0c000d;
        public static final int bActivarAlarma2=0x7f0c0010;
        public static final int bAnalisis=0x7f0c001e;
        public static final int bBorrar=0x7f0c0047;
        public static final int bD=0x7f0c000a;
        public static final int bDespertador=0x7f0c0024;
        public static final int bJ=0x7f0c0007;
        public static final int bL=0x7f0c0004;
        public static final int bM=0x7f0c0005;
        public static final int bMarcar=0x7f0c0043;
        public static final int bMonitorizar=0x7f0c001d;
        public static final int bMonitorizarAlFinal=0x7f0c002b;
        public static final int bMusicaDormir=0x7f0c0026;
        public static final int bNext01=0x7f0c0031;
        public static final int bOrdenarDuracion=0x7f0c0017;
        public static final int bOrdenarFecha=0x7f0c0018;
        public static final int bOrdenarRonquidos=0x7f0c001a;
        public static final int bOrdenarRuido=0x7f0c0019;
        public static final int bPararAlarma=0x7f0c0025;
        public static final int bPause=0x7f0c0041;
        public static final int bPlay01=0x7f0c002f;
        public static final int bPrevio=0x7f0c0046;
        public static final int bS=0x7f0c0009;
        public static final int bSiguiente=0x7f0c0048;
        public static final int bStop=0x7f0c0042;
        public static final int bStop01=0x7f0c0030;
        public static final int bV=0x7f0c0008;
        public static final int bX=0x7f0c0006;
        public static final int configMain=0x7f0c004d;
        public static final int eMinutosMusica=0x7f0c0029;
        public static final int imgAndroidParlante=0x7f0c0021;
        public static final int lBotonera01=0x7f0c0040;
        public static final int lBotonera02=0x7f0c0045;
        public static final int lDatosFichero=0x7f0c0033;
        public static final int layoutGrafica=0x7f0c003e;
        public static final int lyAlarma1=0x7f0c000b;
        public static final int lyAlarma2=0x7f0c000f;
        public static final int lyAndroidParlante=0x7f0c0020;
        public static final int lyBotonera=0x7f0c002e;
        public static final int lyBotoneraInferior=0x7f0c0023;
        public static final int lyBotoneraSemana=0x7f0c0003;
        public static final int lyBotoneraSuperior=0x7f0c001c;
        public static final int lySelectorMinutos=0x7f0c0028;
        public static final int sbVolumen=0x7f0c002d;
        public static final int scrollView1=0x7f0c0001;
        public static final int scrollView2=0x7f0c0032;
        public static final int seekBar01=0x7f0c003f;
        public static final int tComentario=0x7f0c0044;
        public static final int tDescripcionAlarma1=0x7f0c0013;
        public static final int tDescripcionAlarma2=0x7f0c0014;
        public static final int tDesde=0x7f0c0036;
        public static final int tDesdeLabel=0x7f0c0034;
        public static final int tHasta=0x7f0c0037;
        public static final int tHastaLabel=0x7f0c0035;
        public static final int tInfo=0x7f0c002c;
        public static final int tLog=0x7f0c0022;
        public static final int tMediaRuido=0x7f0c003a;
        public static final int tMediaRuidoLabel=0x7f0c0038;
        public static final int tNomSesion=0x7f0c004b;
        public static final int tOscilaciones=0x7f0c003b;
        public static final int tOscilacionesLabel=0x7f0c0039;
        public static final int tPosiblesRonquidos=0x7f0c003d;
        public static final int tPosiblesRonquidosLabel=0x7f0c003c;
        public static final int tSelectorMinutos=0x7f0c002a;
        public static final int tTitulo=0x7f0c004a;
        public static final int textView1=0x7f0c000c;
        public static final int textView2=0x7f0c0015;
        public static final int tpAlarma1=0x7f0c000e;
        public static final int tpAlarma2=0x7f0c0011;
    }
    public static final class layout {
        public static final int acercade=0x7f030000;
        public static final int activity_despertador=0x7f030001;
        public static final int activity_lista_ficheros=0x7f030002;
        public static final int activity_lista_sesiones=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_musica_dormir=0x7f030005;
        public static final int activity_visor_fichero=0x7f030006;
        public static final int elementos_lista_ficheros=0x7f030007;
        public static final int elementos_lista_sesiones=0x7f030008;
    }
    public static final class menu {
        public static final int analisis=0x7f0b0000;
        public static final int despertador=0x7f0b0001;
        public static final int lista_ficheros=0x7f0b0002;
        public static final int lista_sesiones=0x7f0b0003;
        public static final int main=0x7f0b0004;
        public static final int visor_fichero=0x7f0b0005;
    }
    public static final class raw {
        public static final int alarma_irritante=0x7f050000;
        public static final int despertar01=0x7f050001;
    }
    public static final class string {
        public static final int AcercaDe=0x7f090055;
        public static final int Alta=0x7f090058;
        public static final int AltaSub=0x7f09005c;
        public static final int AvisoBloqueo=0x7f090067;
        public static final int Baja=0x7f09005a;
        public static final int BajaSub=0x7f09005e;
        public static final int CantoBallenas=0x7f090051;
        public static final int ConfAutolimpiezaSub=0x7f090066;
        public static final int ConfAutolimpiezaTitulo=0x7f090065;
        public static final int ConfMonitorSub=0x7f090060;
        public static final int ConfMonitorTitulo=0x7f09005f;
        public static final int Configurar=0x7f090054;
        public static final int FunctionNotAvaible=0x7f090068;
        public static final int Meditacion=0x7f090050;
        public static final int MusicaClasica=0x7f09004f;
        public static final int MuyAlta=0x7f090057;
        public static final int MuyAltaSub=0x7f09005b;
        public static final int Normal=0x7f090059;
        public static final int NormalSub=0x7f09005d;
        public static final int Preferencias=0x7f090053;
        public static final int QuinceDias=0x7f090064;
        public static final int ReducedFunction=0x7f090069;
        public static final int SieteDias=0x7f090063;
        public static final int SonidoAgua=0x7f090052;
        public static final int TresDias=0x7f090062;
        public static final int UnDia=0x7f090061;
        public static final int acercade=0x7f090056;
        public static final int action_settings=0x7f090001;
        public static final int analisis=0x7f090016;
        public static final int app_name=0x7f090000;
        public static final int bMarcarOff=0x7f090008;
        public static final int bMarcarOn=0x7f090007;
        public static final int borrar=0x7f09002a;
        public static final int cancionDespertador=0x7f090014;
        public static final int cerrar=0x7f09004c;
        public static final int confirmacionBorrado=0x7f09001e;
        public static final int desde2=0x7f090033;
        public static final int despertador=0x7f090019;
        public static final int domingo=0x7f090041;
        public static final int duracion=0x7f090037;
        public static final int duracion2=0x7f090032;
        public static final int estaSeguroBorrar=0x7f09001f;
        public static final int fecha=0x7f090038;
        public static final int ficheros=0x7f09002d;
        public static final int hello_world=0x7f090002;
        public static final int iniciaMonitor=0x7f09000e;
        public static final int iniciar=0x7f09000c;
        public static final int instruccionesAlarma1=0x7f09002f;
        public static final int instruccionesAlarma2=0x7f090030;
        public static final int instruccionesMusica=0x7f090031;
        public static final int introduzcaComentario=0x7f090028;
        public static final int jueves=0x7f09003e;
        public static final int letraDomingo=0x7f090048;
        public static final int letraJueves=0x7f090045;
        public static final int letraLunes=0x7f090042;
        public static final int letraMartes=0x7f090043;
        public static final int letraMiercoles=0x7f090044;
        public static final int letraSabado=0x7f090047;
        public static final int letraViernes=0x7f090046;
        public static final int lunes=0x7f09003b;
        public static final int martes=0x7f09003c;
        public static final int miercoles=0x7f09003d;
        public static final int monitorParada=0x7f09000f;
        public static final int monitorizacion=0x7f090015;
        public static final int monitorizarFinal=0x7f090024;
        public static final int mostrar=0x7f090017;
        public static final int musica=0x7f09001b;
        public static final int nadaGrabado=0x7f09002e;
        public static final int no=0x7f09004a;
        public static final int noHayMasFicherosDelante=0x7f090021;
        public static final int noHayMasFicherosPrevios=0x7f090020;
        public static final int noMonitorizarFinal=0x7f090025;
        public static final int nuevoArchivo=0x7f090012;
        public static final int oscilaciones2=0x7f090036;
        public static final int parandoAlarma=0x7f09000d;
        public static final int parar=0x7f09000b;
        public static final int pararAlarma=0x7f09001a;
        public static final int posiblesRonquidos=0x7f090013;
        public static final int previo=0x7f090029;
        public static final int primeraAlarma=0x7f090022;
        public static final int programarDia=0x7f09001c;
        public static final int registroSucesos=0x7f090018;
        public static final int reproduciendo=0x7f09001d;
        public static final int ronquidos=0x7f09003a;
        public static final int ronquidos2=0x7f090035;
        public static final int ruido=0x7f090039;
        public static final int ruido2=0x7f090034;
        public static final int ruidoFondo=0x7f090010;
        public static final int ruidoMinimo=0x7f090011;
        public static final int sabado=0x7f090040;
        public static final int segundaAlarma=0x7f090023;
        public static final int sesionFecha=0x7f09002c;
        public static final int si=0x7f090049;
        public static final int siSiguiente=0x7f09004b;
        public static final int siguiente=0x7f09002b;
        public static final int tipoMusica=0x7f09004d;
        public static final int tipoMusicaSub=0x7f09004e;
        public static final int title_activity_analisis=0x7f090003;
        public static final int title_activity_despertador=0x7f09000a;
        public static final int title_activity_lista_ficheros=0x7f090005;
        public static final int title_activity_lista_sesiones=0x7f090004;
        public static final int title_activity_musica_dormir=0x7f090009;
        public static final int title_activity_visor_fichero=0x7f090006;
        public static final int tituloCancion=0x7f090026;
        public static final int viernes=0x7f09003f;
        public static final int volumenInicial=0x7f090027;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class xml {
        public static final int main_config=0x7f040000;
    }
}
