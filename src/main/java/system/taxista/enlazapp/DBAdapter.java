/*
 * Wraps one SQLite database opened through DBHelper and offers create, update, delete and fetch
 * methods for six tables: Zonas, login, sesionactual, posicion, servicios and mensajes. open()
 * must run before any other method, because it is the only place that sets database, and close()
 * releases it through the helper. Each table has a private helper that packs column values into
 * ContentValues; login and sesionactual share one helper because both hold movil and pwd. Update
 * and delete methods report whether at least one row changed, and single-row fetches return a
 * cursor already moved to its first row.
 */
package system.taxista.enlazapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DBAdapter {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ZONA = "Zona";
	public static final String KEY_BARRIO = "barrio";
	private static final String DATABASE_TABLE = "Zonas";
	 
	private DBHelper dbHelper; 
  private SQLiteDatabase database;
	 private static final String DATABASE_LOGIN = "login";
	 private Context context;
	 public static final String KEY_MOVIL = "movil";
	public static final String KEY_PWD = "pwd";
	 /**
	  * Same "_id" column name as KEY_ROWID, used here for the posicion table.
	  */
	 public static final String KEY_ID_POSICION = "_id";
     public static final String KEY_LONGITUD = "Longitud";
     public static final String KEY_LATITUD = "Latitud";
    private static final String DATABASE_POSICION = "posicion";
    public static final String KEY_DIA = "dia";
    public static final String KEY_CADENA = "cadena";
    private static final String DATABASE_SERVICIOS = "servicios";
    private static final String DATABASE_MENSAJES = "mensajes";
    public static final String KEY_IDMENSAJES = "idmensajes";
    public static final String KEY_MENSAJE = "mensaje";
    public static final String KEY_FECHA = "fecha";
    private static final String DATABASE_SESIONACTUAL = "sesionactual";
    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
    }
    
    /**
     * Builds a new helper on each call, asks it to create the database (an IOException is printed
     * and then ignored), then takes the database from it. Returns this so calls can chain, e.g.
     * new DBAdapter(ctx).open().fetchAllTodos().
     */
    public DBAdapter open() throws SQLException 
    {
    		dbHelper = new DBHelper(context);
     	 try {
     		 dbHelper.createDataBase();
    	  
     	 } catch (IOException ioe) {
     		 ioe.printStackTrace();
     	 }
        database = dbHelper.getDataBase();
    
        return this;
    }

    public void close() 
    {
        // Needs a prior open(), because dbHelper is only assigned there; before that it is null.
        dbHelper.close();
    }
    
    public long createTodo(String Zona,String barrio) 
    {
        ContentValues initialValues = createContentValues(Zona,barrio);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }
    
    public boolean updateTodo(long rowId,String Zona,String barrio)  
    {
    	  ContentValues updateValues = createContentValues(Zona,barrio);
          // rowId is concatenated into the WHERE text, e.g. 7 gives "_id=7"; true means at least
          // one row was changed.
          return database.update(DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public boolean deleteTodo(long rowId) 
    {
    	return database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public Cursor fetchAllTodos() 
    {
    return database.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_ZONA,KEY_BARRIO }, null, null, null, null, null);
    }
    
    public Cursor fetchTodo(String Zonaselc) throws SQLException 
    {
        // distinct=true, with Zona bound as a selection argument. When several rows share a zone,
        // all are returned and the cursor sits on the first. When none match, the cursor is empty
        // and the false result of moveToFirst is dropped, so callers must check the count or the
        // move themselves.
        Cursor mCursor =
                database.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_ZONA,KEY_BARRIO},
                		KEY_ZONA + "=?", new String[] { String.valueOf(Zonaselc) },
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }  
    
    private ContentValues createContentValues(String Zona,String barrio) 
    {
    	 ContentValues values = new ContentValues();
     values.put(KEY_ZONA, Zona);
     values.put(KEY_BARRIO, barrio);
     return values;
    }
 
    
   /* LOGIN DATA*/
    
    public long createLogin(String movil,String pwd) 
    {
        ContentValues initialValues = createContentValuesLogin(movil,pwd);
        return database.insert(DATABASE_LOGIN, null, initialValues);
    }
    
    public boolean updateLogin(String movil,String pwd)  
    {
    	  ContentValues updateValues = createContentValuesLogin(movil,pwd);
          // Matches on movil and rewrites both columns, so changing the number itself takes a
          // delete plus a create.
          return database.update(DATABASE_LOGIN, updateValues, KEY_MOVIL + "=?", new String[] { String.valueOf(movil) }) > 0;
    }
    
    public boolean deleteLogin() 
    {
    	
    	// A null WHERE clause clears every row in login.
    	return database.delete(DATABASE_LOGIN,null, null) > 0;
    }
    
    public Cursor fetchAllLogin() 
    {
    return database.query(DATABASE_LOGIN, new String[] { KEY_MOVIL, KEY_PWD }, null, null, null, null, null);
    }
    
    public Cursor fetchLogin(String movil) throws SQLException 
    {
        Cursor mCursor =
                database.query(true, DATABASE_LOGIN, new String[] {KEY_MOVIL, KEY_PWD},
                		KEY_MOVIL + "=?", new String[] { String.valueOf(movil) },
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }  
    
    
    
    public long createSesion(String movil,String pwd) 
    {
        // Uses the login column helper because sesionactual stores the same movil and pwd pair.
        ContentValues initialValues = createContentValuesLogin(movil,pwd);
        return database.insert(DATABASE_SESIONACTUAL, null, initialValues);
    }
    
    public boolean updateSesion(String movil,String pwd)  
    {
    	  ContentValues updateValues = createContentValuesLogin(movil,pwd);
          return database.update(DATABASE_SESIONACTUAL, updateValues, KEY_MOVIL + "=?", new String[] { String.valueOf(movil) }) > 0;
    }
    
    public boolean deleteSesion(String movil) 
    {
    	
    	// Unlike deleteLogin, removes only the rows for the given movil.
    	return database.delete(DATABASE_SESIONACTUAL, KEY_MOVIL + "=?", new String[] { String.valueOf(movil) }) > 0;
    }
    
    public Cursor fetchAllSesion() 
    {
    return database.query(DATABASE_SESIONACTUAL, new String[] { KEY_MOVIL, KEY_PWD }, null, null, null, null, null);
    }
    
    public Cursor fetchSesion(String movil) throws SQLException 
    {
        Cursor mCursor =
                database.query(true, DATABASE_SESIONACTUAL, new String[] {KEY_MOVIL, KEY_PWD},
                		KEY_MOVIL + "=?", new String[] { String.valueOf(movil) },
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }  
    
    
   
private ContentValues createContentValuesLogin(String movil,String pwd) 
{
	 ContentValues values = new ContentValues();
 values.put(KEY_MOVIL, movil);
 values.put(KEY_PWD, pwd);
 return values;
}
    
 // POSICION
    public long createPosicion(String latd,String lon,int id_posicion) 
    {
        // The argument order differs from the helper's: (latd, lon, id) here becomes (id,
        // longitud, latitud) there, so latd lands in Latitud and lon in Longitud.
        ContentValues initialValues = createContentValuesPosicion(id_posicion,lon,latd);
        return database.insert(DATABASE_POSICION, null, initialValues);
    }
    
    public boolean updatePosicion(String latd,String lon,int id_posicion)  
    {    	
    	  ContentValues updateValues = createContentValuesPosicion(id_posicion,lon,latd);
          // The id is written into _id again and matched as a quoted literal, e.g. 3 gives
          // "_id='3'".
          return database.update(DATABASE_POSICION, updateValues, KEY_ID_POSICION + "='" + id_posicion+"'", null) > 0;
    }
    
    public boolean deletePosicion(int id_posicion) 
    {    	
    	return database.delete(DATABASE_POSICION, KEY_ID_POSICION + "='"+ id_posicion+"'", null) > 0;
    }
    
    public Cursor fetchAlPosicion() 
    {
    return database.query(DATABASE_POSICION, new String[] { KEY_ID_POSICION,KEY_LONGITUD, KEY_LATITUD}, null, null, null, null, null);
    }
    
    public Cursor fetchPosicion(int id_posicion) throws SQLException 
    {
        // Only Longitud and Latitud come back, in that order, so column 0 is the longitude.
        Cursor mCursor =
                database.query(true, DATABASE_POSICION, new String[] {KEY_LONGITUD, KEY_LATITUD},
                		KEY_ID_POSICION + "=" + id_posicion, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }  
        
    private ContentValues createContentValuesPosicion(int id_posicion,String longitud,String latitud) 
    {
    	 ContentValues values = new ContentValues();
    	 values.put(KEY_ID_POSICION, id_posicion);
     values.put(KEY_LONGITUD, longitud);
     values.put(KEY_LATITUD, latitud);
     return values;
    }
    
    /* SERVICIOS*/
    
    public long createServicios(int dia,String cadena) 
    {
        ContentValues initialValues = createContentValuesServicios(dia,cadena);
        return database.insert(DATABASE_SERVICIOS, null, initialValues);
    }
    
    public boolean updateServicios(int dia,String cadena)  
    {    	
    	  ContentValues updateValues = createContentValuesServicios(dia,cadena);
          return database.update(DATABASE_SERVICIOS, updateValues, KEY_DIA + "='" + dia+"'", null) > 0;
    }
    
    public boolean deleteServicios(int dia) 
    {
    	// Compares with less-than, so it removes every row whose dia is below the argument rather
    	// than the matching one; the rows for that day stay.
    	return database.delete(DATABASE_SERVICIOS, KEY_DIA + "<'"+dia+"'", null) > 0;
      }
    
    public Cursor fetchAlServicios() 
    {
    return database.query(DATABASE_SERVICIOS, new String[] { KEY_DIA, KEY_CADENA}, null, null, null, null, null);
    }
    
    public Cursor fetchServicios(int dia) throws SQLException 
    {
        Cursor mCursor =
                database.query(true, DATABASE_SERVICIOS, new String[] { KEY_DIA, KEY_CADENA},
                		KEY_DIA + "=" + dia, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }  
        
    private ContentValues createContentValuesServicios(int dia,String cadena) 
    {
    	 ContentValues values = new ContentValues();
     values.put(KEY_DIA, dia);
     values.put(KEY_CADENA, cadena);
     return values;
  
    }
    
    
    /* MENSAJES*/
    
    public long createMensajes(String Mensaje,String fecha) 
    {
        // No idmensajes value is written, so the new row's id comes from the table definition. The
        // returned long is insert's row id, or -1 on failure.
        ContentValues initialValues = createContentValuesMensajes(Mensaje,fecha);
        return database.insert(DATABASE_MENSAJES, null, initialValues);
    }
    
    
      public boolean updateMensajes(int idmensaje,String Mensaje,String fecha)  
    {
    	  // The update helper also writes idmensajes, so the row keeps the id it was matched by.
    	  ContentValues updateValues = UpdateContentValuesMensajes(idmensaje,Mensaje,fecha);
          return database.update(DATABASE_MENSAJES, updateValues, KEY_IDMENSAJES + "=" + idmensaje, null) > 0;
    }
    
    public boolean deleteMensajes(int idmensaje) 
    {
    	// Quotes the id, while updateMensajes and fetchMensajes insert it unquoted.
    	return database.delete(DATABASE_MENSAJES, KEY_IDMENSAJES + "='"+ idmensaje+"'", null) > 0;
      }
    
    public Cursor fetchAlMensajes() 
    {
    return database.query(DATABASE_MENSAJES, new String[] { KEY_IDMENSAJES, KEY_MENSAJE, KEY_FECHA, }, null, null, null, null, null);
    }
    
    public Cursor fetchMensajes(int idmensaje) throws SQLException 
    {
        Cursor mCursor =
                database.query(true, DATABASE_MENSAJES, new String[] { KEY_IDMENSAJES, KEY_MENSAJE, KEY_FECHA},
                		KEY_IDMENSAJES + "=" + idmensaje, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }  
        
    private ContentValues createContentValuesMensajes(String Mensaje,String fecha) 
    {
    	 ContentValues values = new ContentValues();
    	 values.put(KEY_MENSAJE, Mensaje);
    	 values.put(KEY_FECHA, fecha);
     return values;
    }
    
    
    /**
     * Differs from createContentValuesMensajes only in also putting idmensajes.
     */
    private ContentValues UpdateContentValuesMensajes(int idmensaje,String Mensaje,String fecha) 
    {
    	 ContentValues values = new ContentValues();
    	 values.put(KEY_IDMENSAJES, idmensaje);
    	 values.put(KEY_MENSAJE, Mensaje);
    	 values.put(KEY_FECHA, fecha);
     return values;
    }
    
}
