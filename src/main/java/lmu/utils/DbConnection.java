/*
 * Opens one JDBC connection in the constructor and hands it out through getConnection; an
 * SQLException while connecting becomes an FRuntimeException that names the URL.
 */
package lmu.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A JDBC connection opened from url, user and password.
 */
public class DbConnection {
	Connection con;

	public DbConnection(String url, String user, String password) {
		try {
			con = DriverManager.getConnection(url, user, password);
		} catch (SQLException se) { throw new FRuntimeException("sql error: %s while connecting to %s", se, se.getMessage(), url); }
	}

	public Connection getConnection() {
		return con;
	}
}
