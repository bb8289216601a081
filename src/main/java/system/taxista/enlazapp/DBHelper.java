package system.taxista.enlazapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's database. The first time, its tables and the Zonas rows are created from the
 * schema shipped in assets/enlazapp.sql; after that the database is kept as it is.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "enlazapp.db";
	private static final String SCHEMA = "enlazapp.sql";
	private Context context;
	private String schema;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	public void createDataBase() throws IOException {
		if (!context.getDatabasePath(DATABASE_NAME).exists()) {
			InputStream in = context.getAssets().open(SCHEMA);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			schema = out.toString("UTF-8");
		}
		getWritableDatabase();
	}

	public SQLiteDatabase getDataBase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : schema.split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
