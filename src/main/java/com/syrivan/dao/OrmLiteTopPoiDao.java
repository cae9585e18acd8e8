/*
 * Gives TopPoi rows the generic CRUD of OrmLiteEntityDao under the TopPoiDao interface, adding no
 * queries.
 */
package com.syrivan.dao;

import com.syrivan.model.TopPoi;

import java.sql.SQLException;

public class OrmLiteTopPoiDao extends OrmLiteEntityDao<TopPoi> implements TopPoiDao {

    public OrmLiteTopPoiDao(OrmLiteDatabaseHelper daoHelper) throws SQLException {
        super(daoHelper);
    }

}
