/*
 * Base class for the OrmLite DAOs. It reads the entity class from the subclass's generic
 * parameter, asks the shared helper for the matching OrmLite Dao, and passes each EntityDao
 * operation on to it. Subclasses build their own queries through getOrmLiteDao().
 */
package com.syrivan.dao;

import com.j256.ormlite.dao.Dao;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class OrmLiteEntityDao<T> implements EntityDao<T> {

	/**
	 * Reads the type argument from the direct superclass declaration, so a subclass must extend
	 * OrmLiteEntityDao<Concrete> directly. This initializer runs before the constructor body,
	 * which then uses the value.
	 */
	protected Class<T> persistentClass = (Class<T>) 
		((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	private Dao<T, Integer> ormLiteDao;
	
	public OrmLiteEntityDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
		this.ormLiteDao = daoHelper.getOrmLiteDaoForClass(getPersistentClass());
	}
	
	public Class<T> getPersistentClass() {
		return persistentClass;
	}
	
	@Override
	public List<T> list() throws Exception {
		return getOrmLiteDao().queryForAll();
	}


	@Override
	public T getById(Integer id) throws Exception {
		return getOrmLiteDao().queryForId(id);
	}


	/**
	 * Chooses insert or update by the entity's id: a null id creates a new row, and any other id
	 * updates the existing row.
	 */
	@Override
	public void save(T entity) throws Exception {
		Integer id = getOrmLiteDao().extractId(entity);
		if (id == null) {
			getOrmLiteDao().create(entity);
		} else {
			getOrmLiteDao().update(entity);
		}
		
	}

	@Override
	public void delete(T entity) throws Exception {
		getOrmLiteDao().delete(entity);
	}

	@Override
	public void refresh(T entity) throws Exception {
		getOrmLiteDao().refresh(entity);
	}

	public Dao<T, Integer> getOrmLiteDao() {
		return ormLiteDao;
	}


	/**
	 * Passes the callable to OrmLite's batch mechanism, which runs the whole task as one batch.
	 */
	@Override
	public void callBatchTasks(Callable<String> callable) throws Exception {
		getOrmLiteDao().callBatchTasks(callable);
	}

}
