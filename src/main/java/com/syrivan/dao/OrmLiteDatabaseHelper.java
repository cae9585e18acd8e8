/*
 * Builds the SQLite schema from the annotated entity classes and hands out OrmLite DAOs with
 * Integer ids. When the database is first opened, the framework calls onCreate, which makes one
 * table per class in ENTITIES, in array order. When the version changes, onUpgrade drops every one
 * of those tables and rebuilds them empty, so stored rows do not survive an upgrade.
 * getOrmLiteDaoForClass is the way the rest of the code reaches the tables.
 */
package com.syrivan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.syrivan.model.Destination;
import com.syrivan.model.DictionaryItem;
import com.syrivan.model.Event;
import com.syrivan.model.EventDestination;
import com.syrivan.model.EventInterval;
import com.syrivan.model.Gallery;
import com.syrivan.model.Image;
import com.syrivan.model.InfoBlock;
import com.syrivan.model.Item;
import com.syrivan.model.POI;
import com.syrivan.model.POICategory;
import com.syrivan.model.POICategoryGroup;
import com.syrivan.model.Pack;
import com.syrivan.model.Top;
import com.syrivan.model.TopPoi;

import java.sql.SQLException;

/**
 * Opens the application database and creates a table for every entity that has a DAO.
 */
public class OrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "syrivan.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes and recreates every
	 * table listed in ENTITIES.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * onCreate and onUpgrade both walk this array, so a class left out of it gets no table, and
	 * queries through its DAO fail with a missing-table error.
	 */
	private static final Class<?>[] ENTITIES = {Pack.class, InfoBlock.class, Item.class, Image.class,
			Gallery.class, Destination.class, POI.class, Top.class, TopPoi.class, POICategory.class,
			POICategoryGroup.class, Event.class, EventDestination.class, EventInterval.class,
			DictionaryItem.class};

	public OrmLiteDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> entity : ENTITIES) {
				TableUtils.createTable(connectionSource, entity);
			}
		} catch (SQLException e) {
			// SQLException is checked and the overridden method cannot throw it, so it is wrapped,
			// and a failed table creation aborts opening the database.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> entity : ENTITIES) {
				// The true flag ignores errors, so a table that does not exist yet does not stop
				// the upgrade.
				TableUtils.dropTable(connectionSource, entity, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Recreates the now empty tables from the same ENTITIES list.
		onCreate(database, connectionSource);
	}

	/**
	 * The Integer key type matches the generated Integer id fields of the entities.
	 */
	public <T> Dao<T, Integer> getOrmLiteDaoForClass(Class<T> entityClass) throws SQLException {
		return getDao(entityClass);
	}
}
