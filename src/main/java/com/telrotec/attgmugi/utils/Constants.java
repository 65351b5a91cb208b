/*
 * Holds the shared constants of the app: intent extra keys, intent and service action names,
 * request codes, preference names and the base address of the web API. Most string values are
 * built by prefixing the package name, which keeps them distinct from keys used by other apps. The
 * class is final and has only static fields, so it serves purely as a namespace.
 */
package com.telrotec.attgmugi.utils;

public final class Constants {

    public static final String PACKAGE_NAME = "com.telrotec.attgmugi";

    /**
     * Read once, when the class is initialised; the "mugi.api" system property overrides the
     * built-in default. Retrofit rejects a base URL that does not end in "/", so any override must
     * keep the trailing slash.
     */
    public static final String API = System.getProperty("mugi.api", "https://www.mugi.eus/ws/service.php/");

    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    /**
     * The success and failure codes are told apart only by value, so 0 and 1 must stay different.
     */
    public static final int SUCCESS_RESULT = 0;

    public static final int FAILURE_RESULT = 1;

    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final String ID_DATA_SHAPE = PACKAGE_NAME + ".ID_DATA_SHAPE";

    public static final String ID_DATA_STOP = PACKAGE_NAME + ".ID_DATA_STOP";

    public static final String ID_DATA_AGENCY = PACKAGE_NAME + ".ID_DATA_AGENCY";

    public static final String ID_DATA_DIRECCION = PACKAGE_NAME + ".ID_DATA_DIRECCION";

    public static final String ID_DATA_EXTRA = PACKAGE_NAME + ".ID_DATA_EXTRA";

    public static final String TIPO_DATA_EXTRA = PACKAGE_NAME + ".TIPO_DATA_EXTRA";

    public static final String ID_STOP_NAME = PACKAGE_NAME + ".ID_STOP_NAME";

    public static final String ID_DATA_LINEA = PACKAGE_NAME + ".ID_DATA_LINEA";

    public static final String ROUTE = PACKAGE_NAME + ".ROUTE";

    public static final String APP_GPS_PERMISION = PACKAGE_NAME + ".application.GPS_PERMISION";

    public static final String APP_GPS_STATUS = PACKAGE_NAME + ".application.GPS_STATUS";

    /**
     * GestorDatos passes these five action names to LoadDataBaseIntentService.startActionGet, one
     * for each download. Each value must keep its exact text, since it is carried as a plain
     * string.
     */
    public static final String ACTION_GETLINEAS = PACKAGE_NAME + ".services.action.GETLINEAS";
    public static final String ACTION_GETPARADAS = PACKAGE_NAME + ".services.action.GETPARADAS";
    public static final String ACTION_GETHORARIOSLINEAS = PACKAGE_NAME + ".services.action.GETHORARIOSLINEAS";
    public static final String ACTION_GETHORARIOSPARADASLINEAS = PACKAGE_NAME + ".services.action.GETHORARIOSPARASDALINEAS";
    public static final String ACTION_GETRUTAS = PACKAGE_NAME + ".services.action.GETRUTAS";

    /**
     * The request codes 9, 10, 2, 3 and 4 are all different, so a result callback can tell which
     * request it belongs to by its code alone.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 9;

    public static final int MY_PERMISSIONS_REQUEST_GPS = 10;

    public static final String EMAIL = "email";

    public static final String ACTIVITY_DETALLELINEA = PACKAGE_NAME + ".activity.DETALLELINEA";

    public static final String ACTIVITY_DETALLEPARADA = PACKAGE_NAME + ".activity.DETALLEPARADA";

    public static final String ACTIVITY_LINEASPARADAS = PACKAGE_NAME + ".activity.LINEASPARADAS";

    public static final int REQUEST_CHECK_SETTINGS = 2;

    public static final String MIS_RUTAS = PACKAGE_NAME + ".activity.MIS_RUTAS";

    public static final String PUNTO_ORIGEN = PACKAGE_NAME + ".activity.PUNTO_ORIGEN";
    public static final String PUNTO_DESTINO = PACKAGE_NAME + ".activity.PUNTO_DESTINO";


    /**
     * Unlike the intent keys above, the preference file name and the names that follow carry no
     * package prefix.
     */
    public static final String MY_SHARED_PREFERENCES = "my_shared_preferences";

    public static final String IDIOMA = "idioma";

    public static final String IDIOMA_INICIALIZADA = "idioma_inicializada";

    public static final String BD_INICIALIZADA = "bd_inicializada";

    public static final String USUARIO_REGISTRADO = "usuario_registrado";

    public static final String USUARIO_CHECK = "usuario_check";

    public static final String USUARIO_DNI = "usuario_dni";
    public static final String USUARIO_CLAVE = "usuario_clave";

    public static final String USUARIO_TARJETA = "usuario_tarjeta";

    public static final String NOMBRE_USUARIO = "nombre_usuario";

    public static final String TOKEN = "token";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static final String VERSIONES = "versiones";

    public static final int REQUEST_CAMERA = 3;
    public static final int SELECT_FILE = 4;
    /**
     * Fixed file name, so each write of the profile image replaces the previous one.
     */
    public static final String PROFILE_FILE_NAME = "my_profile_file.png";

}
