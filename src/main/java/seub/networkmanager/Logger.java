/*
 * Keeps a rolling, day-long application log in a single SQLite table. Callers reach it through
 * getInstance. They append rows with addMessage, prune rows older than a day with
 * deleteOldMessage, and read everything back as one text block with getMessages. The three
 * operations share one writable database handle, opened when the singleton is built, and each
 * holds the same lock around its database call so writers and the reader take turns.
 */
package seub.networkmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton log of the application in table TMESSAGES: one row a message with its time, type
 * ("i", "w", "e"), tag and text.
 */
class Logger extends SQLiteOpenHelper
{
	/**
	 * Set on the first getInstance call and then reused; the tests clear it by reflection under
	 * this exact name.
	 */
	private static Logger monInstance = null;
	/**
	 * Held only around each database call, so building ContentValues or formatting output happens
	 * outside it.
	 */
	private final Lock m_lockMessage = new ReentrantLock();

	// Table des messages
	private static final String TABLE_MESSAGE = "TMESSAGES";
	private static final String MESSAGE_ID = "id";
	private static final String MESSAGE_DATE = "date";
	private static final String MESSAGE_TYPE = "type";
	private static final String MESSAGE_TAG = "tag";
	private static final String MESSAGE_MESSAGE = "message";

	/**
	 * Opened once in the constructor and shared by every method; the onCreate and onUpgrade
	 * parameters shadow this field.
	 */
	private SQLiteDatabase db;

	private Logger(Context context)
	{
		// The database file name and schema version 1 feed onCreate and onUpgrade; raising the
		// version runs onUpgrade.
		super(context, "MyLogSQL", null, 1);
		db = this.getWritableDatabase();
	}

	static Logger getInstance(Context context)
	{
		// Only the first context passed is kept, and later arguments are ignored.
		if (monInstance == null)
			monInstance = new Logger(context);
		return monInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String CREATE_MESSAGE_TABLE = "CREATE TABLE " + TABLE_MESSAGE + " ( " + MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MESSAGE_DATE + " INTEGER, " + MESSAGE_TYPE + " TEXT, " + MESSAGE_TAG + " TEXT, " + MESSAGE_MESSAGE + " TEXT )";
		db.execSQL(CREATE_MESSAGE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade discards every stored message and recreates the empty table, with no
		// migration of rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		this.onCreate(db);
	}

	void addMessage (String _type, String _tag, String _message)
	{
		ContentValues values = new ContentValues();
		// Epoch milliseconds, the unit deleteOldMessage compares against and getMessages turns
		// back into a Date.
		values.put(MESSAGE_DATE, System.currentTimeMillis());
		values.put(MESSAGE_TYPE, _type);
		values.put(MESSAGE_TAG, _tag);
		values.put(MESSAGE_MESSAGE, _message);
		m_lockMessage.lock();
		db.insert(TABLE_MESSAGE, null, values);
		m_lockMessage.unlock();
	}

	// Suppression des messages de plus d'un jour
	void deleteOldMessage ()
	{
		// The 24L literal makes the product long before subtraction, so it cannot overflow int
		// arithmetic.
		long lLimit = System.currentTimeMillis() - 24L * Tools.HEURE;
		m_lockMessage.lock();
		// The comparison is strict, so a row stamped exactly at the limit survives; the limit is
		// bound as a string argument.
		db.delete(TABLE_MESSAGE, MESSAGE_DATE + " < ?", new String[]{String.valueOf(lLimit)});
		m_lockMessage.unlock();
	}

	/**
	 * The stored messages, newest first, one a line: time, type, tag and text.
	 */
	String getMessages ()
	{
		// The pattern has no year, so entries from different years look alike.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM HH:mm:ss", Locale.getDefault());
		StringBuilder r = new StringBuilder();
		m_lockMessage.lock();
		// Ordering by autoincrement id gives newest-inserted first, which can differ from date
		// order for rows inserted with explicit dates.
		Cursor cursor = db.query(TABLE_MESSAGE, new String[]{MESSAGE_DATE, MESSAGE_TYPE, MESSAGE_TAG, MESSAGE_MESSAGE}, null, null, null, null, MESSAGE_ID + " DESC");
		// An empty table yields an empty string.
		while (cursor.moveToNext())
			r.append(format.format(new Date(cursor.getLong(0)))).append(' ').append(cursor.getString(1)).append(' ').append(cursor.getString(2)).append(": ").append(cursor.getString(3)).append('\n');
		cursor.close();
		m_lockMessage.unlock();
		return r.toString();
	}
}
