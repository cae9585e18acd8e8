/*
 * Stores dictionary entries, lists them per language, checks whether a language exists, and
 * deletes entries of all languages at once.
 */
package com.syrivan.dao;

import com.syrivan.model.DictionaryItem;

import java.util.List;

public interface DictionaryItemDao extends EntityDao<DictionaryItem> {

	public void deleteAllDictionaries() throws Exception;

	public List<DictionaryItem> getDictionary(String language) throws Exception;

	public boolean existsLanguage(String language) throws Exception;
	
}
