package com.telrotec.attgmugi.database;

/**
 * Nombre de la tabla Paradas, para calificar columnas en los joins del MugiContentProvider.
 */
public class ParadasTabla {

    public static String addPrefix(String column) {
        return "Paradas." + column;
    }
}
