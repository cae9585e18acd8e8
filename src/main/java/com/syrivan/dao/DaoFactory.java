/*
 * Hands out a data-access object for each entity type, with the backend chosen by an integer
 * selector that is fixed when the factory is built. Only selector 1, the OrmLite backend, is
 * handled. For it, every getter builds a new DAO around one shared database helper, which is
 * fetched from OpenHelperManager on first use and then cached. Any other selector makes every
 * getter throw IllegalArgumentException and makes closeDataBase do nothing. closeDataBase closes
 * the cached helper if a getter has created one.
 */
package com.syrivan.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DaoFactory {
	
	/**
	 * Selector value for the OrmLite backend, and the only value that any switch below handles.
	 */
	private static final int ORM_LITE_DAO_IMPL = 1;
	private Context appContext;
	/**
	 * Both constructors overwrite this default; every getter and closeDataBase read it to pick a
	 * backend.
	 */
	private int daoImpl = ORM_LITE_DAO_IMPL;
	/**
	 * One helper shared by all DAOs this factory creates; it stays null until the first getter
	 * runs.
	 */
	private OrmLiteDatabaseHelper ormDaoHelper;
	
	/**
	 * Any int is accepted here. An unsupported selector is reported only later, when a DAO getter
	 * throws IllegalArgumentException.
	 */
	public DaoFactory(Context appContext, int daoImpl) {
		this.appContext = appContext;
		this.daoImpl = daoImpl;
	}

	public DaoFactory(Context appContext) {
		this(appContext, ORM_LITE_DAO_IMPL);
	}

	/**
	 * Obtains the helper from OpenHelperManager on the first call and returns the same instance
	 * afterwards, so all DAOs from one factory share it.
	 */
	private OrmLiteDatabaseHelper getOrmDaoHelper() {
		if(ormDaoHelper == null) {
			ormDaoHelper = OpenHelperManager.getHelper(appContext, OrmLiteDatabaseHelper.class);
		}
		return ormDaoHelper;
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Returns a new DAO on every call, and the getters below all follow this pattern. The declared
	 * Exception covers the SQLException that the DAO constructor may throw.
	 */
	public PackDao getPackDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLitePackDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public PoiDao getPoiDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLitePoiDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public TopDao getTopDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteTopDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public ItemDao getItemDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteItemDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public DictionaryItemDao getDictionaryItemDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteDictionaryDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public PoiCategoryDao getPoiCategoryDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLitePoiCategoryDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public PoiCategoryGroupDao getPoiCategoryGroupDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLitePoiCategoryGroupDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public TopPoiDao getTopPoiDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteTopPoiDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public InfoBlockDao getInfoBlockDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteInfoBlockDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public ImageDao getImageDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteImageDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public GalleryDao getGalleryDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteGalleryDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public EventDao getEventDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteEventDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public EventIntervalDao getEventIntervalDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteEventIntervalDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public EventDestinationDao getEventDestinationDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteEventDestinationDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}

	public DestinationDao getDestinationDao() throws Exception {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				return new OrmLiteDestinationDao(getOrmDaoHelper());
				
			default:
				throw new IllegalArgumentException("Dao impl : " + daoImpl + " - Doesn't supported");
		}
	}
	
	/**
	 * For an unsupported selector no helper was ever obtained, so the default branch has nothing
	 * to close.
	 */
	public void closeDataBase() {
		switch (daoImpl) {
			case ORM_LITE_DAO_IMPL:
				// the helper is created lazily, so it may not exist yet
				if (ormDaoHelper != null) {
					ormDaoHelper.close();
				}
				break;
			
			default:
				break;
		}
	}


}
