/*
 * Key/value settings store kept in one SQLite table and reached through a single shared instance.
 * Writers go through updateParam, which finds the row for a key and updates it or inserts one,
 * storing every value as text with a type tag and a timestamp. Readers fetch the text by key and
 * parse it, falling back to the caller's default when no row exists. A lock wraps the
 * lookup-then-write and the read, so callers use the database one at a time.
 */
package seub.networkmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class Param extends SQLiteOpenHelper
{
	/**
	 * Created on the first getInstance call with the context passed then; contexts passed later
	 * are ignored.
	 */
	private static Param monInstance = null;
	private final Context m_Context;
	private final Lock m_lockMessage = new ReentrantLock();

	// Table des paramètres
	private static final String TABLE_PARAM = "TPARAMS";
	private static final String PARAM_ID = "id";
	private static final String PARAM_DATE = "date";
	private static final String PARAM_PARAM = "param";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_VALUE = "value";

	/**
	 * Type tag written with each row; reading ignores it and parses according to the getter
	 * called.
	 */
	private static final int TYPE_BOOL = 0;
	private static final int TYPE_LONG = 1;

	private SQLiteDatabase db;

	final static String PREFS_NETWORK_MOBILE_B	= "NETWORK_MOBILE_ENABLE";
	final static String PREFS_NETWORK_WIFI_B = "NETWORK_WIFI_ENABLE";
	final static String PREFS_TIME_WATCHDOG_NORMAL_L	= "TIME_WATCHDOG_NORMAL";
	final static String PREFS_BATTERY_B		= "BATTERY_ENABLE";
	final static String PREFS_NOTIFICATION_B	= "NOTIFICATION_ENABLE";
	final static String PREFS_TIME_NETWORK_ON_L		= "TIME_NETWORK_ON";
	final static String PREFS_SCREEN_B		= "SCREEN_ENABLE";
	final static String PREFS_STATUS_SCREEN_ON_B	= "STATUS_SCREEN_ON";
	final static String PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L = "TIME_NETWORK_AFTER_SCREEN_OFF";
	final static String PREFS_BATTERY_OK_B		= "BATTERY_OK";
	final static String PREFS_DEMANDE_MANUELLE_B	= "DEMANDE_MANUELLE";

	private Param(Context context)
	{
		super(context, "MyParamSQL", null, 6);
		m_Context = context;
		// Opening the writable database here runs onCreate or onUpgrade before any query is made.
		db = this.getWritableDatabase();
	}

	static Param getInstance(Context context)
	{
		if (monInstance == null)
			monInstance = new Param(context);
		return monInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String CREATE_PARAM_TABLE = "CREATE TABLE " + TABLE_PARAM + " ( " + PARAM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PARAM_DATE + " INTEGER, " + PARAM_PARAM + " TEXT, " + PARAM_TYPE + " INTEGER, " + PARAM_VALUE + " TEXT )";
		db.execSQL(CREATE_PARAM_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops the table, so every stored setting is lost and the getters
		// return their defaults until values are written again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAM);
		this.onCreate(db);
	}

	private long getParamId (String _param)
	{
		// 0 means no row, since AUTOINCREMENT ids start at 1; if several rows share the key, the
		// last one read wins.
		long iNumeroId = 0;
		String query = "SELECT " + PARAM_ID + " FROM " + TABLE_PARAM + " WHERE (" + PARAM_PARAM + " = ?)" ;
		Cursor cursor = db.rawQuery(query, new String[]{_param});
		if (cursor.moveToFirst())
		{
			do
				iNumeroId = cursor.getLong(0);
			while (cursor.moveToNext());
		}
		cursor.close();
		return iNumeroId;
	}

	void updateParam (String _param, boolean _value)
	{ updateParam (_param, String.valueOf (_value), TYPE_BOOL); }

	void updateParam (String _param, long _value)
	{ updateParam (_param, String.valueOf (_value), TYPE_LONG); }

	private void updateParam (String _param, String _value, int _type)
    {
    	// Held across the lookup and the write so that two writers of the same new key cannot both
    	// insert a row.
    	m_lockMessage.lock();
    	long iNumeroId = getParamId (_param);
    	ContentValues values = new ContentValues();
		values.put(PARAM_PARAM, _param);
		values.put(PARAM_VALUE, _value);
		values.put(PARAM_TYPE, _type);
		values.put(PARAM_DATE, System.currentTimeMillis());
		long lInsert = 0;
		try
		{
			if (iNumeroId == 0)
				lInsert = db.insert (TABLE_PARAM, null, values);
			else
				lInsert = db.update(TABLE_PARAM, values, PARAM_ID + " = " + iNumeroId, null);
		}
		catch(SQLException e)
		{ Logger.getInstance(m_Context).addMessage("e", "updateParam", e.toString()); }
		// insert returns -1 on failure; an SQLException is logged above instead.
		if (lInsert == -1)
			Logger.getInstance(m_Context).addMessage("e", "updateParam", "MAJ not possible");
		m_lockMessage.unlock();
    }

	private String getValue (String _param)
	{
		m_lockMessage.lock();
		String query = "SELECT " + PARAM_VALUE + " FROM " + TABLE_PARAM + " WHERE (" + PARAM_PARAM + "= ?)" ;
		Cursor cursor = db.rawQuery(query, new String[]{_param});
		String r;
		if (cursor.moveToFirst())
		{
			m_lockMessage.unlock();
			r = cursor.getString(0);
			cursor.close();
		}
		else
		{
			cursor.close();
			m_lockMessage.unlock();
			// An empty string tells the typed getters below that no row exists.
			r = "";
		}
		return r;
	}

	boolean getBooleanValue (String _param, boolean defaultValue)
	{
		boolean r;
		String value = getValue (_param);
		// Boolean.parseBoolean is true only for "true" ignoring case, so a stored "false" reads
		// false; a missing key returns defaultValue.
		if (! value.isEmpty())
			r = Boolean.parseBoolean(value);
		else
			r = defaultValue;
		return r;
	}

	long getLongValue (String _param, long defaultValue)
	{
		long r;
		String value = getValue (_param);
		// A stored "15" gives 15; text that is not a number makes Long.parseLong throw
		// NumberFormatException to the caller.
		if (! value.isEmpty())
			r = Long.parseLong(value);
		else
			r = defaultValue;
		return r;
	}

	String getStringValue (String _param, String defaultValue)
	{
		String r;
		String value = getValue (_param);
		// Returns the raw stored text, for example "15" for a long saved through updateParam.
		if (! value.isEmpty())
			r = value;
		else
			r = defaultValue;
		return r;
	}
}
