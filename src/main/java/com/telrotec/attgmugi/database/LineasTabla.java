package com.telrotec.attgmugi.database;

/**
 * Nombre de la tabla Lineas, para calificar columnas en los joins del MugiContentProvider.
 */
public class LineasTabla {

    public static String addPrefix(String column) {
        return "Lineas." + column;
    }
}
