/*
 * Opens the app's SQLite database through ORMLite as one helper per process. It creates the six
 * entity tables when the database is first created and hands out typed DAOs. ReemParser and the
 * download services all obtain it through getSingleTonDatabase.
 */
package com.zenlelia.timesmusic.tamil_devotional.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/** The app's database, timeswhite_ganesh.db; the first start replaces it with assets/HomeFragment.db. */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "timeswhite_ganesh.db";
	/**
	 * Raising this makes the helper call onUpgrade, which as written leaves the tables unchanged.
	 */
	public static final int DATABASE_VERSION = 1;
	/**
	 * The order in which onCreate makes the tables. A class added here gets its table only on a
	 * database created afresh, because only onCreate reads this list.
	 */
	static final Class<?>[] TABLES = { SongTable.class, PlayerQTable.class, ProgrammedListTable.class,
			CRBTTable.class, DownloadQueueTable.class, DeletedRecordsTable.class };

	private static DataBaseHelper singleTonDatabase;

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** The one helper of the process; the database opens on the first query. */
	public static synchronized DataBaseHelper getSingleTonDatabase(Context context) {
		// Being synchronized, concurrent first calls still build a single helper. Keeping the
		// application context holds no activity for the life of the process.
		if (singleTonDatabase == null)
			singleTonDatabase = new DataBaseHelper(context.getApplicationContext());
		return singleTonDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists makes a rerun harmless. A SQLException is rethrown unchecked
			// because onCreate can't declare it, so opening the database fails.
			for (Class<?> table : TABLES)
				TableUtils.createTableIfNotExists(connectionSource, table);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public Dao<SongTable, Integer> getSongTableDao() throws SQLException {
		return getDao(SongTable.class);
	}

	public Dao<PlayerQTable, Integer> getPlayerQTableDao() throws SQLException {
		return getDao(PlayerQTable.class);
	}

	public Dao<ProgrammedListTable, Integer> getProgrammedListTableDao() throws SQLException {
		return getDao(ProgrammedListTable.class);
	}

	public Dao<CRBTTable, Integer> getCRBTTableDao() throws SQLException {
		return getDao(CRBTTable.class);
	}

	public Dao<DownloadQueueTable, Integer> getDownloadQueueTableDao() throws SQLException {
		return getDao(DownloadQueueTable.class);
	}
}
