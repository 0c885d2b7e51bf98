package com.sytalin.datapush.core.api;

import com.subx.general.data.core.api.auth.IAuthInfoContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * A change the destination table needs before a push, with the SQL that makes it.
 */
public interface QSchemaChange {

    /**
     * @return what the change is about, for the user
     */
    String getMessage();

    /**
     * @return the statements as one text
     */
    String getSql();

    /**
     * @return the statements, one per entry; empty when there is nothing to execute
     */
    List<String> getSqlLines();

    /**
     * Applies the change over a new connection of the configuration.
     */
    void executeSql(IAuthInfoContext context) throws SQLException;

    /**
     * Applies the change over the given connection.
     */
    void executeSql(Connection connection) throws SQLException;
}
