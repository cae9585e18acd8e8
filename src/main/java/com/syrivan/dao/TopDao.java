/*
 * Typed EntityDao for Top that declares no operations of its own.
 */
package com.syrivan.dao;

import com.syrivan.model.Top;

public interface TopDao extends EntityDao<Top> {

}
