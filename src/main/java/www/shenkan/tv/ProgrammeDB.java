/*
 * Wraps a SQLite file named programme.db whose tables are created and dropped at run time by name.
 * Callers must call open or openread before any other method, since each method uses the db field
 * those set, and should call close afterwards.
 */
package www.shenkan.tv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ProgrammeDB {
	private final String DATABASE_NAME = "programme.db";
	private final int DATABASE_VERSION = 1;
	private String DATABASE_TABLE = "prolist";
	private String DATABASE_CREATE = " create table " + DATABASE_TABLE + "("
			+ "name TEXT," + "tablename TEXT)";
	private Context mCtx = null;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;

	/**
	 * Only stores the context; no database is opened until open or openread is called.
	 */
	public ProgrammeDB(Context ctx) {
		mCtx = ctx;
	}

	public ProgrammeDB open() {
		dbHelper = new DatabaseHelper(mCtx);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public ProgrammeDB openread() {
		dbHelper = new DatabaseHelper(mCtx);
		db = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Must follow open or openread, because db and dbHelper are null until one of them runs.
	 */
	public void close() {
		db.close();
		dbHelper.close();
		System.gc();
	}

	/**
	 * Adds one row to the prolist table and returns SQLiteDatabase's row id, or -1 if the insert
	 * fails.
	 */
	public long insert(String content, String tablename) {
		ContentValues args = new ContentValues();
		args.put("name", content);
		args.put("tablename", tablename);
		return db.insert(DATABASE_TABLE, null, args);
	}

	/**
	 * The table name is joined into the SQL text while the name value is bound as a parameter; any
	 * SQL error is logged and otherwise ignored.
	 */
	public void delete_index(String tablename, String index) {
		try {
			String delete_sql = "delete from " + tablename + " where name = ?";
			db.execSQL(delete_sql, new Object[] { index });
		} catch (Exception e) {
			Log.d("SQL", e.getMessage());
		}
	}

	/**
	 * Returns a cursor over every row and column of the named table, or null if the query throws,
	 * for example when the table does not exist; the caller must close the cursor.
	 */
	public Cursor query(String tablename) {
		Cursor c;
		try {
			c = db.query(tablename, null, null, null, null, null, null);
			Log.d("Query", tablename + "Size = " + c.getCount());
		} catch (Exception e) {
			c = null;
		}
		return c;
	}

	/**
	 * Drops any existing table of that name first, so a call discards earlier rows and leaves an
	 * empty one-column table.
	 */
	public void CreateTable(String tablename) {
		try {
			String droptable = "DROP TABLE IF EXISTS " + tablename;
			db.execSQL(droptable);
			String sqlcreate = " create table " + tablename + "(" + "name TEXT"
					+ ")";
			db.execSQL(sqlcreate);
			Log.d("SQLCREATE", tablename);
		} catch (Exception e) {
			if (e != null)
				Log.d("SQLError", e.getMessage());
		}
	}

	/**
	 * Has no IF NOT EXISTS clause, so a second call fails and only logs the error.
	 */
	public void CreateTable() {
		try {
			db.execSQL(DATABASE_CREATE);
		} catch (Exception e) {
			Log.d("CreateTable Error", e.getMessage());
		}
	}

	public void CreateProTable(String tablename) {
		try {
			String droptable = "DROP TABLE IF EXISTS " + tablename;
			db.execSQL(droptable);
			String sqlcreate = " create table " + tablename + "("
					+ "time TEXT, " + "name TEXT" + ")";
			db.execSQL(sqlcreate);
			Log.d("SQLCREATE", tablename);
		} catch (Exception e) {
			if (e != null)
				Log.d("SQLError", e.getMessage());
		}
	}

	public void insert_table(String tablename, String name) {
		try {
			String sqlinsert = "insert into " + tablename + "(name) values(?)";
			db.execSQL(sqlinsert, new Object[] { name });
		} catch (Exception e) {
			if (e != null)
				Log.d("SQLError", e.getMessage());
		}
	}

	public void BeginTransaction() {
		db.beginTransaction();

	}

	/**
	 * Marks the transaction successful before ending it, so every change since BeginTransaction is
	 * committed; the two calls must be paired.
	 */
	public void EndTransaction() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates nothing; all tables come from the CreateTable and CreateProTable methods.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}

	}
}
