/*
 * Lets the user set two alarms for each weekday, picked from seven toggle buttons, each alarm with
 * an hour, a minute and an on/off switch. Selecting a day first stores the pickers and switches
 * under the previous day through MainActivity.BBDD. It then checks only the new button, reads that
 * day's stored row back into the widgets and retitles the screen. On creation the current weekday
 * is selected as if its button had been pressed, and pausing saves the day being shown. Saving has
 * to come before DiaSemana changes, otherwise the edited values would be written under the newly
 * chosen day.
 */
package com.priralia.dreamwatcherlite;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Despertador extends Activity implements View.OnClickListener{

    /**
     * One toggle per weekday, L through D, plus the enable switch of each alarm.
     */
    ToggleButton bL,bM,bX,bJ,bV,bS,
		 bD,bActivarAlarma1,bActivarAlarma2;
    TimePicker tpAlarma1,tpAlarma2;
    /**
     * Letter of the day whose alarms the widgets currently show; it is assigned only inside
     * onClick.
     */
    String DiaSemana;
	    	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_despertador);
            
            // Fijamos los botones
            bL = (ToggleButton)findViewById(R.id.bL);
            bM = (ToggleButton)findViewById(R.id.bM);
            bX = (ToggleButton)findViewById(R.id.bX);
            bJ = (ToggleButton)findViewById(R.id.bJ);
            bV = (ToggleButton)findViewById(R.id.bV);
            bS = (ToggleButton)findViewById(R.id.bS);
            bD = (ToggleButton)findViewById(R.id.bD);
            bActivarAlarma1 = (ToggleButton)findViewById(R.id.bActivarAlarma1);
            bActivarAlarma2 = (ToggleButton)findViewById(R.id.bActivarAlarma2);
            tpAlarma1 = (TimePicker)findViewById(R.id.tpAlarma1);
            tpAlarma2 = (TimePicker)findViewById(R.id.tpAlarma2);
            
            // Fijamos si utilizamos hora a 12 o 24 horas
            tpAlarma1.setIs24HourView(true);
            tpAlarma2.setIs24HourView(true);
            
            // Fijamos las acciones al pulsar
            bL.setOnClickListener(this);
            bM.setOnClickListener(this);
            bX.setOnClickListener(this);
            bJ.setOnClickListener(this);
            bV.setOnClickListener(this);
            bS.setOnClickListener(this);
            bD.setOnClickListener(this);
            
            // Simulo que se pulsa el boton del día de la semana
            if(diaSemanaActual()=="L"){
            	onClick(bL);
            }else if(diaSemanaActual()=="M"){
            	onClick(bM);
            }else if(diaSemanaActual()=="X"){
            	onClick(bX);
            }else if(diaSemanaActual()=="J"){
            	onClick(bJ);
            }else if(diaSemanaActual()=="V"){
            	onClick(bV);
            }else if(diaSemanaActual()=="S"){
            	onClick(bS);
            }else if(diaSemanaActual()=="D"){
            	onClick(bD);
            }
            
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.despertador, menu);
            return true;
    }
    
    @Override
    public void onPause(){
            // Al pausar la actividad guardamos las alarmas
            guardaAlarmas(DiaSemana);
            super.onPause();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // Every case keeps the same order: save under the old day, highlight, switch DiaSemana,
        // load the new day, set the title.
        case R.id.bL:
            guardaAlarmas(DiaSemana);
            iluminaBotones(v);
            DiaSemana="L";
            cargaAlarmas();
            setTitle(getResources().getString(R.string.programarDia)
            	+" "+getResources().getString(R.string.lunes));
            break;
        case R.id.bM:
            guardaAlarmas(DiaSemana);
            iluminaBotones(v);
            DiaSemana="M";
            cargaAlarmas();
            setTitle(getResources().getString(R.string.programarDia)
            	+" "+getResources().getString(R.string.martes));
            break;
        case R.id.bX:
            guardaAlarmas(DiaSemana);
            iluminaBotones(v);
            DiaSemana="X";
            cargaAlarmas();
            setTitle(getResources().getString(R.string.programarDia)
            	+" "+getResources().getString(R.string.miercoles));
            break;
        case R.id.bJ:
            guardaAlarmas(DiaSemana);
            iluminaBotones(v);
            DiaSemana="J";
            cargaAlarmas();
            setTitle(getResources().getString(R.string.programarDia)
            	+" "+getResources().getString(R.string.jueves));
            break;
        case R.id.bV:
            guardaAlarmas(DiaSemana);
            iluminaBotones(v);
            DiaSemana="V";
            cargaAlarmas();
            setTitle(getResources().getString(R.string.programarDia)
            	+" "+getResources().getString(R.string.viernes));
            break;
        case R.id.bS:
            guardaAlarmas(DiaSemana);
            iluminaBotones(v);
            DiaSemana="S";
            cargaAlarmas();
            setTitle(getResources().getString(R.string.programarDia)
            	+" "+getResources().getString(R.string.sabado));
            break;
        case R.id.bD:
            guardaAlarmas(DiaSemana);
            iluminaBotones(v);
            DiaSemana="D";
            cargaAlarmas();
            setTitle(getResources().getString(R.string.programarDia)
            	+" "+getResources().getString(R.string.domingo));
            break;

        default:
            break;
        }
    }
    
    /**
     * A ToggleButton flips its own state when tapped, so tapping the selected day again would
     * uncheck it. Clearing all seven and then checking the pressed one keeps exactly one day
     * checked, like radio buttons. This also covers the programmatic call from onCreate, where no
     * toggle happened.
     */
    public void iluminaBotones(View v){
    	// Desmarca cada uno de los botones
        bL.setChecked(false);
        bM.setChecked(false);
        bX.setChecked(false);
        bJ.setChecked(false);
        bV.setChecked(false);
        bS.setChecked(false);
        bD.setChecked(false);
        

        // Marca el suyo propio
        ((ToggleButton)v).setChecked(true);
    }
    
    public void guardaAlarmas(String Dia){
	    	int ActivarAlarma1,
	    	    ActivarAlarma2;
	    
	    	// Each switch state becomes 1 or 0 for the database call.
	    	if ( bActivarAlarma1.isChecked() ) {
	    		ActivarAlarma1=1;
	    	} else {
	    		ActivarAlarma1=0;
	    	}
	    	
	    	if ( bActivarAlarma2.isChecked() ) {
	    		ActivarAlarma2=1;
	    	} else {
	    		ActivarAlarma2=0;
	    	}
	    	
	    	// Argument order is the day, alarm 1 hour and minute, alarm 2 hour and minute, then
	    	// the two enable flags.
	    	MainActivity.BBDD.guardaAlarmasDB(
		Dia,
		tpAlarma1.getCurrentHour(),
		tpAlarma1.getCurrentMinute(),
		tpAlarma2.getCurrentHour(),
		tpAlarma2.getCurrentMinute(),
		ActivarAlarma1,
		ActivarAlarma2);
    }
    
    public void cargaAlarmas(){
	    	Cursor Intervalo = MainActivity.BBDD.cargaAlarmasDB(DiaSemana);
	    	
	    	// Only the first row returned for the day is read, and the day is expected to have a
	    	// stored row.
	    	Intervalo.moveToFirst();
	    	
	    	// Columns are read by index: 1–2 hold alarm 1's hour and minute, 3–4 alarm 2's, and
	    	// 5–6 the enable flags, where any nonzero value counts as on.
	    	bActivarAlarma1.setChecked(Intervalo.getInt(5)!=0);
	    	bActivarAlarma2.setChecked(Intervalo.getInt(6)!=0);
	    	
	    	tpAlarma1.setCurrentHour(Intervalo.getInt(1));
	    	tpAlarma1.setCurrentMinute(Intervalo.getInt(2));
	    	
	    	tpAlarma2.setCurrentHour(Intervalo.getInt(3));
	    	tpAlarma2.setCurrentMinute(Intervalo.getInt(4));
	    	// The cursor is closed once the widgets are filled, since nothing reads it afterwards.
	    	Intervalo.close();
    }
    
    
    /**
     * Maps the current weekday, in the default time zone, to the letters used as day keys. The
     * English short name is compared, so the match does not depend on the device language; for
     * example "Wed" gives "X". Returns an empty string if no name matches.
     */
    public static String diaSemanaActual() {
	    	Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("E", Locale.ENGLISH);
        String fechaIngles = formateador.format(ahora); 
        
        String letra = "";
        
        if ( fechaIngles.equals("Mon")) {
        	letra = "L";
        } else if ( fechaIngles.equals("Tue")) {
        	letra = "M";
        } else if ( fechaIngles.equals("Wed")) {
        	letra = "X";
        } else if ( fechaIngles.equals("Thu")) {
        	letra = "J";
        } else if ( fechaIngles.equals("Fri")) {
        	letra = "V";
        } else if ( fechaIngles.equals("Sat")) {
        	letra = "S";
        } else if ( fechaIngles.equals("Sun")) {
        	letra = "D";
        }
        return letra;
    }
}
