package com.telrotec.attgmugi.database;

/**
 * Nombre de la tabla Rutas, para calificar columnas en los joins del MugiContentProvider.
 */
public class RutasTabla {

    public static String addPrefix(String column) {
        return "Rutas." + column;
    }
}
