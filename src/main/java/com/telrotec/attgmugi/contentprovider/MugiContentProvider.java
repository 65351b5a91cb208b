/*
 * Exposes the Lineas, Paradas, Rutas, HorariosLineas, HorariosParadaLineas, MisSitios, MisAvisos,
 * VersionesTabla and FavoritosTabla tables, plus four joins, to content resolvers under one
 * authority. A static UriMatcher turns each path into an integer code. query, insert, bulkInsert,
 * delete and update each switch on that code to pick a table or join, and throw
 * IllegalArgumentException for codes they do not handle. All five use the one database helper
 * created in onCreate. query checks the projection before building SQL; writes notify the request
 * URI, which query registers on every cursor it returns.
 */
package com.telrotec.attgmugi.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.telrotec.attgmugi.database.LineasTabla;
import com.telrotec.attgmugi.database.MugiDatabaseHelper;
import com.telrotec.attgmugi.database.ParadasTabla;
import com.telrotec.attgmugi.database.RutasTabla;

import java.util.Arrays;
import java.util.HashSet;

public class MugiContentProvider extends ContentProvider {
	
	private MugiDatabaseHelper database;
	protected static final String TAG = "MugiContentProvider";
	
	/**
	 * Match codes returned by sURIMatcher. Only their distinctness matters, since every method
	 * compares them in switch statements, so a new code must differ from the others and from
	 * UriMatcher.NO_MATCH.
	 */
	private static final int LINEAS = 10;
	private static final int LINEA_ID = 20;
	private static final int PARADAS = 40;
	private static final int PARADA_ID = 50;
	private static final int RUTAS = 60;
	private static final int RUTA_ID = 70;
	private static final int HORARIOS_LINEAS = 80;
	private static final int HORARIO_LINEAS_ID = 90;
	private static final int HORARIOS_PARADAS_LINEAS = 100;
	private static final int HORARIO_PARADAS_LINEAS_ID = 110;
	private static final int RUTAS_JOIN_PARADAS = 120;
	private static final int MI_SITIO_ID = 130;
	private static final int MIS_SITIOS = 140;
	private static final int MIS_AVISOS = 150;
	private static final int MIS_AVISO_ID = 160;
	private static final int RUTAS_JOIN_LINEAS = 170;
	private static final int VERSIONES = 180;
	private static final int FAVORITOS = 190;
	private static final int LINEAS_JOIN_FAVORITOS = 200;
	private static final int PARADAS_JOIN_FAVORITOS = 210;
	
	
    /**
     * Shared by the matcher registrations and every public content URI, so it must equal the
     * authority this provider is registered under for resolvers to route these URIs here.
     */
    private static final String AUTHORITY = "com.telrotec.attgmugi.contentprovider";
    private static final String BASE_LINEAS = "lineas";
    private static final String BASE_PARADAS = "paradas";
    private static final String BASE_RUTAS = "rutas";
    private static final String BASE_HORARIOS_LINEAS = "horarios_lineas";
    private static final String BASE_HORARIOS_PARADAS_LINEAS = "horarios_paradas_lineas";
    private static final String BASE_RUTAS_JOIN_PARADAS = "rutas_join_paradas";
    public static final String BASE_MIS_SITIOS = "mis_sitios";
    public static final String BASE_MIS_AVISOS = "mis_avisos";
    private static final String BASE_RUTAS_JOIN_LINEAS = "rutas_join_lineas";
    public static final String BASE_VERSIONES = "versiones";
    public static final String BASE_FAVORITOS = "favoritos";
    private static final String BASE_LINEAS_JOIN_FAVORITOS = "lineas_join_favoritos";
    private static final String BASE_PARADAS_JOIN_FAVORITOS = "paradas_join_favoritos";
    
    public static final String CONTENT_ITEM_TYPE_LINEAS = "vnd.android.cursor.item/linea";
    public static final String CONTENT_ITEM_TYPE_PARADAS = "vnd.android.cursor.item/parada";
	
	public static final Uri CONTENT_URI_LINEAS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_LINEAS);
	public static final Uri CONTENT_URI_PARADAS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_PARADAS);
	public static final Uri CONTENT_URI_RUTAS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_RUTAS);
	public static final Uri CONTENT_URI_HORARIOS_LINEAS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_HORARIOS_LINEAS);
	public static final Uri CONTENT_URI_HORARIOS_PARADAS_LINEAS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_HORARIOS_PARADAS_LINEAS);
	public static final Uri CONTENT_URI_RUTAS_JOIN_PARADAS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_RUTAS_JOIN_PARADAS);
	public static final Uri CONTENT_URI_RUTAS_JOIN_LINEAS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_RUTAS_JOIN_LINEAS);
	public static final Uri CONTENT_URI_MIS_SITIOS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_MIS_SITIOS);
	public static final Uri CONTENT_URI_MIS_AVISOS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_MIS_AVISOS);
	public static final Uri CONTENT_URI_VERSIONES = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_VERSIONES);
	public static final Uri CONTENT_URI_FAVORITOS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_FAVORITOS);
	public static final Uri CONTENT_URI_LINEAS_JOIN_FAVORITOS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_LINEAS_JOIN_FAVORITOS);
	public static final Uri CONTENT_URI_PARADAS_JOIN_FAVORITOS = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_PARADAS_JOIN_FAVORITOS);
	
    /**
     * NO_MATCH makes any unregistered URI yield -1. checkColumns rejects that in query, and each
     * switch default rejects it in the write methods.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
    	// Each table gets a plain path for the whole table and, where listed, a "/#" path whose
    	// last segment must be all digits. The join, versions and favorites paths have no item
    	// form, so an id appended to them does not match.
    	sURIMatcher.addURI(AUTHORITY, BASE_LINEAS, LINEAS);
    	sURIMatcher.addURI(AUTHORITY, BASE_LINEAS + "/#", LINEA_ID);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_PARADAS, PARADAS);
    	sURIMatcher.addURI(AUTHORITY, BASE_PARADAS + "/#", PARADA_ID);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_RUTAS, RUTAS);
    	sURIMatcher.addURI(AUTHORITY, BASE_RUTAS + "/#", RUTA_ID);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_HORARIOS_LINEAS, HORARIOS_LINEAS);
    	sURIMatcher.addURI(AUTHORITY, BASE_HORARIOS_LINEAS + "/#", HORARIO_LINEAS_ID);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_HORARIOS_PARADAS_LINEAS, HORARIOS_PARADAS_LINEAS);
    	sURIMatcher.addURI(AUTHORITY, BASE_HORARIOS_PARADAS_LINEAS + "/#", HORARIO_PARADAS_LINEAS_ID);

    	sURIMatcher.addURI(AUTHORITY, BASE_RUTAS_JOIN_PARADAS, RUTAS_JOIN_PARADAS);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_MIS_SITIOS, MIS_SITIOS);
    	sURIMatcher.addURI(AUTHORITY, BASE_MIS_SITIOS + "/#", MI_SITIO_ID);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_MIS_AVISOS, MIS_AVISOS);
    	sURIMatcher.addURI(AUTHORITY, BASE_MIS_AVISOS + "/#", MIS_AVISO_ID);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_RUTAS_JOIN_LINEAS, RUTAS_JOIN_LINEAS);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_VERSIONES, VERSIONES);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_FAVORITOS, FAVORITOS);

    	sURIMatcher.addURI(AUTHORITY, BASE_LINEAS_JOIN_FAVORITOS, LINEAS_JOIN_FAVORITOS);
    	
    	sURIMatcher.addURI(AUTHORITY, BASE_PARADAS_JOIN_FAVORITOS, PARADAS_JOIN_FAVORITOS);
    }

	/**
	 * Only builds the helper; the database itself opens on the first getWritableDatabase call in a
	 * data method.
	 */
	@Override
	public boolean onCreate() {
		Log.i(TAG,"onCreate");
		database = new MugiDatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The builder takes either one table name or a whole join clause as its table; query
		// collects the join text, and groupBy stays null for single-table paths.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		StringBuilder query = new StringBuilder();
		String groupBy = null;
		// Check if the caller has requested a column which does not exist
		int uriType = sURIMatcher.match(uri);
		// Runs before the switch, so an unregistered URI fails here with the "Unknown uriType"
		// message. For the stop join, the check sees the caller's plain names before _id is
		// rewritten below.
		checkColumns(projection,uriType);

		switch (uriType) {
			case LINEAS:
				queryBuilder.setTables("Lineas");
				break;
			case LINEA_ID:
				queryBuilder.setTables("Lineas");
				// The "/#" pattern lets only digits through, so the appended text is a number; the
				// builder ANDs this clause with any caller selection.
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case PARADAS:
				queryBuilder.setTables("Paradas");
				break;
			case PARADA_ID:
				queryBuilder.setTables("Paradas");
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case RUTAS:
				queryBuilder.setTables("Rutas");
				break;
			case RUTA_ID:
				queryBuilder.setTables("Rutas");
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case HORARIOS_LINEAS:
				queryBuilder.setTables("HorariosLineas");
				break;
			case HORARIO_LINEAS_ID:
				queryBuilder.setTables("HorariosLineas");
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;	
			case HORARIOS_PARADAS_LINEAS:
				queryBuilder.setTables("HorariosParadaLineas");
				break;
			case HORARIO_PARADAS_LINEAS_ID:
				queryBuilder.setTables("HorariosParadaLineas");
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			// Pairs each route row with the stop sharing its stop_rel. Grouping by the route-side
			// stop_rel gives one row per stop: if three route rows list stop_rel 7, the result
			// holds a single row for 7.
			case RUTAS_JOIN_PARADAS: 
				query.append("Rutas")
					.append(" INNER JOIN ")
					.append("Paradas")
					.append(" ON (")
					.append(RutasTabla.addPrefix("stop_rel"))
					.append(" = ")
					.append(ParadasTabla.addPrefix("stop_rel"))
					.append(")");
				queryBuilder.setTables(query.toString());
				groupBy = RutasTabla.addPrefix("stop_rel");
				// Both tables have _id: the plain name is read as the Paradas one.
				if (projection != null) {
					// Copying first leaves the caller's array unchanged when its _id entry is
					// replaced.
					projection = projection.clone();
					for (int i = 0; i < projection.length; i++) {
						if ("_id".equals(projection[i])) {
							projection[i] = ParadasTabla.addPrefix("_id") + " AS _id";
						}
					}
				}
				break;
			case MIS_SITIOS:
				queryBuilder.setTables("MisSitios");
				break;
			case MIS_AVISOS:
				queryBuilder.setTables("MisAvisos");
				break;
			// Matches routes to lines on both route_id and agency_id, so equal route ids from
			// different agencies are not paired. Grouping by route_short_name then gives one row
			// per short name; twenty route rows for one line collapse to one row.
			case RUTAS_JOIN_LINEAS:
				query.append("Rutas")
					.append(" INNER JOIN ")
					.append("Lineas")
					.append(" ON (")
					.append(RutasTabla.addPrefix("route_id"))
					.append(" = ")
					.append(LineasTabla.addPrefix("route_id"))
					.append(" AND ")
					.append(RutasTabla.addPrefix("agency_id"))
					.append(" = ")
					.append(LineasTabla.addPrefix("agency_id"))
					.append(")");
				queryBuilder.setTables(query.toString());
				groupBy = "route_short_name";
				break;
			case VERSIONES:
				queryBuilder.setTables("VersionesTabla");
				break;
			case FAVORITOS:
				queryBuilder.setTables("FavoritosTabla");
				break;
			// The join columns here are unprefixed, so SQLite can resolve each of them only if the
			// name exists in just one of the two tables.
			case LINEAS_JOIN_FAVORITOS:
				query.append("Lineas").append(" INNER JOIN ")
					.append("FavoritosTabla")
					.append(" ON (")
					.append("route_id").append(" = ")
					.append("codigo_favoritos").append(" AND ")
					.append("agency_id").append(" = ")
					.append("agency_favoritos").append(")");
				queryBuilder.setTables(query.toString());
				break;
			// Pairs each stop with the favorite rows whose codigo_favoritos equals its stop_rel.
			// No grouping is applied, so a stop matched by two favorite rows appears twice.
			case PARADAS_JOIN_FAVORITOS:
				query.append("Paradas").append(" INNER JOIN ")
					.append("FavoritosTabla")
					.append(" ON (")
					.append("stop_rel").append(" = ")
					.append("codigo_favoritos").append(")");
				queryBuilder.setTables(query.toString());
				break;
			// Also reached for MI_SITIO_ID and MIS_AVISO_ID, which pass checkColumns but have no
			// case in this switch.
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		SQLiteDatabase db = database.getWritableDatabase();
		// A null projection means all columns. groupBy is non-null only for the two grouped joins,
		// and no HAVING clause is passed.
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, groupBy, null, sortOrder);
		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Accepts only whole-table paths. Item, join and other codes throw before notifyChange, so
	 * observers hear nothing of a rejected call.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.i(TAG,"insert");
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		Uri newUri;
		switch (uriType) {
			case LINEAS:
				id = sqlDB.insert("Lineas", null, values);
				// newUri holds the base path and the row id; the scheme and authority are added
				// on return. A failed insert returns -1, so the path then ends in "/-1" and
				// notifyChange still fires.
				newUri = Uri.parse(BASE_LINEAS+"/"+id);
				break;
			case PARADAS:
				id = sqlDB.insert("Paradas", null, values);
				newUri = Uri.parse(BASE_PARADAS+"/"+id);
				break;
			case RUTAS:
				id = sqlDB.insert("Rutas", null, values);
				newUri = Uri.parse(BASE_RUTAS+"/"+id);
				break;
			case HORARIOS_LINEAS:
				id = sqlDB.insert("HorariosLineas", null, values);
				newUri = Uri.parse(BASE_HORARIOS_LINEAS+"/"+id);
				break;
			case HORARIOS_PARADAS_LINEAS:
				id = sqlDB.insert("HorariosParadaLineas", null, values);
				newUri = Uri.parse(BASE_HORARIOS_PARADAS_LINEAS+"/"+id);
				break;
			case MIS_SITIOS:
				id = sqlDB.insert("MisSitios", null, values);
				newUri = Uri.parse(BASE_MIS_SITIOS+"/"+id);
				break;
			case MIS_AVISOS:
				id = sqlDB.insert("MisAvisos", null, values);
				newUri = Uri.parse(BASE_MIS_AVISOS+"/"+id);
				break;
			case VERSIONES:
				id = sqlDB.insert("VersionesTabla", null, values);
				newUri = Uri.parse(BASE_VERSIONES+"/"+id);
				break;
			case FAVORITOS:
				id = sqlDB.insert("FavoritosTabla", null, values);
				newUri = Uri.parse(BASE_FAVORITOS+"/"+id);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies on the URI the caller passed, not on the new row's URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.parse("content://" + AUTHORITY + "/" + newUri);
	}

	/**
	 * Inserts every row in one transaction, so a batch commits entirely or not at all, and returns
	 * the number of rows committed. Only SQLException is caught here.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values){
		Log.i(TAG,"bulkinsert");
		int uriType = sURIMatcher.match(uri);
		int rowInserted = 0;
		String tablaInsertar;
		// Only the five tables listed are accepted; MisSitios, MisAvisos, VersionesTabla,
		// FavoritosTabla, item paths and joins throw before the transaction opens.
		switch (uriType){
			case LINEAS:
				tablaInsertar = "Lineas";
				break;
			case PARADAS:
				tablaInsertar = "Paradas";
				break;
			case RUTAS:
				tablaInsertar = "Rutas";
				break;
			case HORARIOS_LINEAS:
				tablaInsertar = "HorariosLineas";
				break;
			case HORARIOS_PARADAS_LINEAS:
				tablaInsertar = "HorariosParadaLineas";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		sqlDB.beginTransaction();
		try {
			long id = 0;
			// An empty array inserts nothing, still commits and notifies, and returns 0. A null
			// array throws NullPointerException at the loop, which the catch does not handle.
			for (ContentValues value : values){
				id = sqlDB.insertOrThrow(tablaInsertar, null, value);
				// insertOrThrow already throws on failure, so this branch covers a non-positive
				// row id; either way the catch below receives an SQLException.
				if (id > 0){
					rowInserted++;
				} else {
					throw new SQLException("Failed to insert row into " + uri);
				}
			}
			// Marking success before endTransaction is what commits the batch. Any throw skips
			// this line, and endTransaction in finally then rolls back every row.
			sqlDB.setTransactionSuccessful();
			// Only a fully committed batch notifies; a rolled-back batch sends no notification.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (SQLException sqle){
			sqle.printStackTrace();
			// Nothing is committed, so no row counts as inserted.
			rowInserted = 0;
		} finally {
			sqlDB.endTransaction();
		}
		return rowInserted;
	}

	/**
	 * Whole-table codes pass the caller's selection straight through, so a null selection deletes
	 * every row. Item codes restrict the delete to the id in the path and AND any selection onto
	 * it. MIS_SITIOS, MIS_AVISOS, VERSIONES and the joins throw.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		String id;
		switch (uriType) {
			case LINEAS:
				rowsDeleted = sqlDB.delete("Lineas", selection,
						selectionArgs);
				break;
			case LINEA_ID:
				id = uri.getLastPathSegment();
				// With an empty selection, selectionArgs are dropped and null is passed, so
				// arguments without placeholders are never bound. Otherwise the arguments bind to
				// placeholders in the caller's part, which follows the id test.
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("Lineas",
							"_id=" + id, 
							null);
				} else {
					rowsDeleted = sqlDB.delete("Lineas",
							"_id=" + id 
							+ " and " + selection,
							selectionArgs);
				}
				break;
			case PARADAS:
				rowsDeleted = sqlDB.delete("Paradas", selection,
						selectionArgs);
				break;
			case PARADA_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("Paradas",
							"_id=" + id, 
							null);
				} else {
					rowsDeleted = sqlDB.delete("Paradas",
							"_id=" + id 
							+ " and " + selection,
							selectionArgs);
				}
				break;
			case RUTAS:
				rowsDeleted = sqlDB.delete("Rutas", selection,
						selectionArgs);
				break;
			case RUTA_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("Rutas",
							"_id=" + id, 
							null);
				} else {
					rowsDeleted = sqlDB.delete("Rutas",
							"_id=" + id 
							+ " and " + selection,
							selectionArgs);
				}
				break;
			case HORARIOS_LINEAS:
				rowsDeleted = sqlDB.delete("HorariosLineas", selection,
						selectionArgs);
				break;
			case HORARIO_LINEAS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("HorariosLineas",
							"_id=" + id, 
							null);
				} else {
					rowsDeleted = sqlDB.delete("HorariosLineas",
							"_id=" + id 
							+ " and " + selection,
							selectionArgs);
				}
				break;
			case HORARIOS_PARADAS_LINEAS:
				rowsDeleted = sqlDB.delete("HorariosParadaLineas", selection,
						selectionArgs);
				break;
			case HORARIO_PARADAS_LINEAS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("HorariosParadaLineas",
							"_id=" + id, 
							null);
				} else {
					rowsDeleted = sqlDB.delete("HorariosParadaLineas",
							"_id=" + id 
							+ " and " + selection,
							selectionArgs);
				}
				break;
			// MisSitios and MisAvisos rows can be deleted only by id; their whole-table codes fall
			// to the default.
			case MI_SITIO_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("MisSitios",
							"_id=" + id, 
							null);
				} else {
					rowsDeleted = sqlDB.delete("MisSitios",
							"_id=" + id 
							+ " and " + selection,
							selectionArgs);
				}
				break;
			case MIS_AVISO_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("MisAvisos",
							"_id=" + id, 
							null);
				} else {
					rowsDeleted = sqlDB.delete("MisAvisos",
							"_id=" + id 
							+ " and " + selection,
							selectionArgs);
				}
				break;
			// FavoritosTabla has no item path, so favorites are deleted only by selection, and a
			// null selection removes them all.
			case FAVORITOS:
				rowsDeleted = sqlDB.delete("FavoritosTabla", selection,
						selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Sent even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	/**
	 * Follows the delete pattern for whole-table and item codes. Lineas, Paradas and
	 * VersionesTabla accept a selection; Lineas, Paradas, MisSitios and MisAvisos accept an id.
	 * Every other code throws.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		// Read for every code but used only in the item cases; for a whole-table URI it is just
		// the base path name.
		String id = uri.getLastPathSegment();
		switch (uriType) {
			case LINEAS:
				rowsUpdated = sqlDB.update("Lineas", 
						values, 
						selection,
						selectionArgs);
				break;
			case LINEA_ID:
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update("Lineas",
						values,
						"_id=" + id, 
						null);
				} else {
					rowsUpdated = sqlDB.update("Lineas",
						values,
						"_id=" + id + " and " 
						+ selection,
						selectionArgs);
				}
				break;
			case PARADAS:
				rowsUpdated = sqlDB.update("Paradas", 
						values, 
						selection,
						selectionArgs);
				break;
			case PARADA_ID:
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update("Paradas",
							values,
							"_id=" + id, 
							null);
				} else {
					rowsUpdated = sqlDB.update("Paradas",
						values,
						"_id=" + id + " and " 
						+ selection,
						selectionArgs);
				}
				break;
			case MI_SITIO_ID:
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update("MisSitios",
							values,
							"_id=" + id, 
							null);
				} else {
					rowsUpdated = sqlDB.update("MisSitios",
						values,
						"_id=" + id + " and " 
						+ selection,
						selectionArgs);
				}
				break;
			case MIS_AVISO_ID:
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update("MisAvisos",
							values,
							"_id=" + id, 
							null);
				} else {
					rowsUpdated = sqlDB.update("MisAvisos",
						values,
						"_id=" + id + " and " 
						+ selection,
						selectionArgs);
				}
				break;
			// VersionesTabla has no item path, so its rows are updated only through the selection.
			case VERSIONES:
				rowsUpdated = sqlDB.update("VersionesTabla", values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// As in delete, observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}


	/**
	 * Rejects a projection that names any column outside the list for the URI's code. Duplicates
	 * in either list collapse in the sets, and a null projection skips the check, so all columns
	 * come back.
	 */
	private void checkColumns(String[] projection, int uriType){
		String[] available;
		switch(uriType){
			case LINEAS:
			// Collection and item codes share one list because both read the same table.
			case LINEA_ID:	available = new String[] { "route_id",
                    "agency_id", "route_id",
                    "route_short_name", "route_long_name",
                    "nocturno", "agency_name",
                    "nombre_cartel", "transporte",
                    "_id", "favorito", LineasTabla.addPrefix("_id")  };
				break;
			case PARADAS:
			case PARADA_ID:	available = new String[] { "stop_name",
                    "stop_desc", "stop_lat",
                    "stop_lon", "_id",
                    "favorito", "tipotransporte",
                    "stop_rel", ParadasTabla.addPrefix("_id")  };
				break;
			case RUTAS:
			case RUTA_ID:	available = new String[] { "route_id",
                    "stop_sequence", "_id"  };
				break;
			case HORARIOS_LINEAS:
			case HORARIO_LINEAS_ID:	available = new String[] { "frecuencia_festivo",
                    "frecuencia_laboral", "frecuencia_sabado",
                    "primero_festivo", "primero_laboral",
                    "primero_sabado", "ida",
                    "route_id", "stop_rel_laboral",
                    "stop_rel_sabado", "stop_rel_festivo",
                    "_id"  };
				break;
			case HORARIOS_PARADAS_LINEAS:
			case HORARIO_PARADAS_LINEAS_ID:	available = new String[] { "festivos",
                    "laborales", "sabados",
                    "stop_rel", "route_id",
                    "_id"  };
				break;
			// For the stop join, the plain "_id" and the prefixed forms pick out the Paradas column;
			// the plain "stop_rel" is refused.
			case RUTAS_JOIN_PARADAS: available = new String[] { "stop_name",
                    "stop_desc", "stop_lat",
                    "stop_lon", "_id",
                    "favorito", "tipotransporte",
                    "stop_sequence", ParadasTabla.addPrefix("_id"),
                    ParadasTabla.addPrefix("stop_rel")  };
				break;
			case MI_SITIO_ID:
			case MIS_SITIOS:	available = new String[] { "nombre",
                    "tipo_icono", "latitud",
                    "longitud", "_id",
                    "address"  };
				break;
			case MIS_AVISO_ID:
			case MIS_AVISOS:	available = new String[] { "_id",
                    "route_id", "parada_id",
                    "route_name", "stop_name",
                    "lunes", "martes",
                    "miercoles", "jueves",
                    "viernes", "sabado",
                    "domingo", "hora",
                    "activo", "nombre",
                    "dias_text", "agency_id"  };
				break;
			// Apart from route_short_name and route_long_name, only the names
			// LineasTabla.addPrefix returns are listed, so a plain _id, route_id or agency_id is
			// refused for this join.
			case RUTAS_JOIN_LINEAS:
			available = new String[] { "route_short_name",
				"route_long_name", LineasTabla.addPrefix("transporte"),
				LineasTabla.addPrefix("favorito"), 
				LineasTabla.addPrefix("_id"), LineasTabla.addPrefix("route_id"),
                    LineasTabla.addPrefix("agency_id")  };
				break;
			case VERSIONES:
				available = new String[] { "_id",
					"fecha_tabla_lineas", "fecha_tabla_paradas",
					"fecha_tabla_rutas", "fecha_tabla_horarios", 
					"fecha_tabla_paradalinea"  };
				break;
			case FAVORITOS:
				available = new String[] { "_id",
						"codigo_favoritos", "tipo_favoritos" };
				break;
			// Here _id is accepted only in its LineasTabla-prefixed form, while the other Lineas
			// columns are listed plain.
			case LINEAS_JOIN_FAVORITOS:
				available = new String[] { "route_id", "agency_id", 
						"route_id", "route_short_name",
						"route_long_name", "nocturno",
						"agency_name", "nombre_cartel",
						"transporte", LineasTabla.addPrefix("_id"),
						"favorito" };
				break;
			case PARADAS_JOIN_FAVORITOS:
				available = new String[] { "stop_name",
						"stop_desc", "stop_lat",
						"stop_lon", ParadasTabla.addPrefix("_id"),
						"tipotransporte", "stop_rel" };
				break;
			// Every registered code has a list above, so only NO_MATCH reaches this line; in
			// query, this is where unknown URIs fail.
			default:
				throw new IllegalArgumentException("Unknown uriType: " + uriType);
		}
		// For PARADAS, {"_id", "stop_name"} passes, while {"_id", "route_id"} throws because
		// route_id is not in that list. An empty projection array passes, since an empty set is
		// contained in any set.
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}
}
