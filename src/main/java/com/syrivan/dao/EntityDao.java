/*
 * Generic persistence contract shared by the entity DAOs: list all, find by integer id, save,
 * delete, reload from the store, and run batched work.
 */
package com.syrivan.dao;

import java.util.List;
import java.util.concurrent.Callable;

public interface EntityDao<T> {

	public List<T> list() throws Exception;

	public T getById(Integer id) throws Exception;
	
	public void save(T entity) throws Exception;
	
	public void delete(T entity) throws Exception;
	
	public void refresh(T entity) throws Exception;

	public void callBatchTasks(Callable<String> callable) throws Exception;
}
