/*
 * Item persistence limited to the generic operations that EntityDao declares.
 */
package com.syrivan.dao;

import com.syrivan.model.Item;

public interface ItemDao extends EntityDao<Item> {

}
