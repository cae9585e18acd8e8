/*
 * Gives Top rows the generic CRUD of OrmLiteEntityDao under the TopDao interface, adding no
 * queries.
 */
package com.syrivan.dao;

import com.syrivan.model.Top;

import java.sql.SQLException;

public class OrmLiteTopDao extends OrmLiteEntityDao<Top> implements TopDao {

    public OrmLiteTopDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
        super(daoHelper);
    }

}
