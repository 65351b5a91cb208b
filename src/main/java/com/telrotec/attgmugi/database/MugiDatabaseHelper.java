package com.telrotec.attgmugi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Crea la base de datos local con las tablas que sirve MugiContentProvider: las de transporte
 * (lineas, paradas, rutas, horarios), que se rellenan desde el servicio web, y las del usuario
 * (sitios, avisos, versiones, favoritos).
 */
public class MugiDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = MugiDatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "mugi.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] TABLAS = {
            // favorito no lo escribe nadie: vale 0 y las listas ordenan por el
            "CREATE TABLE Lineas (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id TEXT, agency_id TEXT, "
                    + "route_short_name TEXT, route_long_name TEXT, nocturno TEXT, agency_name TEXT, "
                    + "nombre_cartel TEXT, transporte TEXT, favorito INTEGER DEFAULT 0)",
            // stop_lat y stop_lon en TEXT: la busqueda de paradas cercanas compara como texto
            "CREATE TABLE Paradas (_id INTEGER PRIMARY KEY AUTOINCREMENT, stop_rel TEXT, stop_name TEXT, "
                    + "stop_desc TEXT, stop_lat TEXT, stop_lon TEXT, tipotransporte TEXT, favorito INTEGER DEFAULT 0)",
            "CREATE TABLE Rutas (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id TEXT, stop_sequence INTEGER, "
                    + "transporte TEXT, stop_rel TEXT, agency_id TEXT, ida TEXT)",
            "CREATE TABLE HorariosLineas (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id TEXT, agency_id TEXT, "
                    + "primero_laboral TEXT, primero_sabado TEXT, primero_festivo TEXT, frecuencia_laboral TEXT, "
                    + "frecuencia_sabado TEXT, frecuencia_festivo TEXT, ida TEXT, stop_rel_laboral TEXT, "
                    + "stop_rel_sabado TEXT, stop_rel_festivo TEXT)",
            "CREATE TABLE HorariosParadaLineas (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id TEXT, agency_id TEXT, "
                    + "stop_rel TEXT, laborales TEXT, sabados TEXT, festivos TEXT)",
            "CREATE TABLE MisSitios (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, tipo_icono INTEGER, "
                    + "latitud TEXT, longitud TEXT, address TEXT)",
            "CREATE TABLE MisAvisos (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, route_id TEXT, agency_id TEXT, "
                    + "route_name TEXT, parada_id TEXT, stop_name TEXT, hora TEXT, activo INTEGER, lunes INTEGER, "
                    + "martes INTEGER, miercoles INTEGER, jueves INTEGER, viernes INTEGER, sabado INTEGER, "
                    + "domingo INTEGER, dias_text TEXT)",
            "CREATE TABLE VersionesTabla (_id INTEGER PRIMARY KEY AUTOINCREMENT, fecha_tabla_lineas TEXT, "
                    + "fecha_tabla_paradas TEXT, fecha_tabla_rutas TEXT, fecha_tabla_horarios TEXT, "
                    + "fecha_tabla_paradalinea TEXT)",
            // tipo_favoritos: 1 linea, 0 parada
            "CREATE TABLE FavoritosTabla (_id INTEGER PRIMARY KEY AUTOINCREMENT, tipo_favoritos INTEGER, "
                    + "codigo_favoritos TEXT, agency_favoritos TEXT)"
    };

    public MugiDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate");
        for (String tabla : TABLAS) {
            db.execSQL(tabla);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Solo hay una version del esquema
    }
}
