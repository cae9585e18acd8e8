/*
 * InfoBlock persistence using only the generic operations that EntityDao declares.
 */
package com.syrivan.dao;

import com.syrivan.model.InfoBlock;

public interface InfoBlockDao extends EntityDao<InfoBlock> {

}
