/*
 * Wraps one SQLite JDBC connection, opened in the constructor, and builds SQL text by string
 * concatenation to create tables, insert or replace rows, select all rows and delete rows matching
 * column values. Each method makes its own Statement on that shared connection. The write methods
 * close their statement in a finally block, while simpleSelect hands back the open ResultSet.
 */
package me.altemex.bukkit.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {
    private Connection connection;

    public Database(String database) {
        try {
            // Loads the SQLite driver class so DriverManager can resolve the jdbc:sqlite: URL.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection(
                    "jdbc:sqlite:" + database);

        } catch (Exception e) {
            // Failures are only printed, so connection stays null and later calls fail at
            // createStatement.
            e.printStackTrace();
        }
    }

    public void createTable(String tableName, String... arguments) throws SQLException {
        Statement statement = connection.createStatement();
        String query = "CREATE TABLE IF NOT EXISTS " + tableName + " (";
        for (String argument : arguments) {
            query += argument + ", ";
        }
        // Cuts the trailing ", " left by the loop, e.g. "id INTEGER", "name TEXT" gives "CREATE
        // TABLE IF NOT EXISTS t (id INTEGER, name TEXT)".
        if (query.contains(", ")) {
            query = query.substring(0, query.lastIndexOf(", "));
        }
        query += ")";
        try {
            statement.executeUpdate(query);
        } finally {
            statement.close();
        }
    }

    public void insertInto(String tableName, String[] names, Object[] values) throws SQLException {
        Statement statement = connection.createStatement();
        // OR REPLACE makes SQLite replace a row that clashes on a unique key instead of failing.
        String query = "INSERT OR REPLACE INTO " + tableName + " (";
        for (String name : names) {
            query += name + ", ";
        }
        if (query.contains(", ")) {
            query = query.substring(0, query.lastIndexOf(", "));
        }
        query += ") VALUES (";

        // Values pair with names by position only; the two array lengths are not checked.
        for (Object value : values) {
            if (value instanceof String) {
                // single quotes are doubled so the value stays inside the literal
                query += "'" + ((String) value).replace("'", "''") + "', ";
            } else if (value instanceof Boolean) {
                // Booleans become 1 or 0 because SQLite stores them as integers; other values use
                // toString, so a null becomes SQL NULL.
                query += (value.equals(Boolean.TRUE) ? "1" : "0") + ", ";
            } else {
                query += value + ", ";
            }
        }

        if (query.contains(", ")) {
            query = query.substring(0, query.lastIndexOf(", "));
        }
        query += ")";
        try {
            statement.executeUpdate(query);
        } finally {
            statement.close();
        }
    }

    public ResultSet simpleSelect(String tableName, String toSelect) throws SQLException {
        String query = "SELECT " + toSelect + " FROM " + tableName;
        Statement statement = connection.createStatement();
        return statement.executeQuery(query);
    }

    public void simpleDelete(String tableName, String[] columnWheres, Object[] valueWheres) throws SQLException {
        String query = "DELETE FROM " + tableName + " WHERE ";
        // Each column uses the value at the same index, e.g. {"uuid","active"} with {"a", true}
        // gives "DELETE FROM t WHERE uuid = 'a' and active = 1".
        for (int i = 0; i < columnWheres.length; i++) {
            String column = columnWheres[i];
            Object value = valueWheres[i];
            if (value instanceof String) {
                // single quotes are doubled so the value stays inside the literal
                query += column + " = '" + ((String) value).replace("'", "''") + "' and ";
            } else if (value instanceof Boolean) {
                query += column + " = " + (value.equals(Boolean.TRUE) ? "1" : "0") + " and ";
            } else  {
                query += column + " = " + value  + " and ";
            }
        }
        if (query.contains(" and ")) {
            query = query.substring(0, query.lastIndexOf(" and "));
        }

        Statement statement = connection.createStatement();
        try {
            statement.executeUpdate(query);
        } finally {
            statement.close();
        }
    }
}
