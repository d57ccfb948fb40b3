/*
 * Opens SQL Server connections through the jTDS driver and closes JDBC resources. openConnection
 * reads the address, database name and credentials from the application's DatabaseConfig. It then
 * goes through connect to connectWithTimeout with a 12-second login timeout. The close helpers all
 * funnel into closeAll, which skips nulls and suppresses close errors.
 */
package com.obretix.nice.liangyousoft.db;

import com.obretix.nice.liangyousoft.CustomApplication;
import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JdbcUtil {
    public static Connection openConnection(){
        // Settings are read on every call, so a changed configuration applies to the next
        // connection opened.
        DatabaseConfig databaseConfig = CustomApplication.getInstance().getDatabaseConfig();
        String address = databaseConfig.getAddress();
        String dbName = databaseConfig.databaseName;
        String username = databaseConfig.userName;
        String password = databaseConfig.password;
        Connection connection = JdbcUtil.connect(address, dbName, username, password);
        return connection;
    }

    /**
     * 连接数据库
     *
     * @param ip   IP地址
     * @param db   数据库名称
     * @param user 用户名称
     * @param pwd  用户密码
     */
    public static Connection connect(String ip, String db, String user,
                                     String pwd) {
        // Fixed login timeout of 12 seconds, handed to DriverManager.setLoginTimeout.
        return connectWithTimeout(ip, db, user, pwd, 12);
    }

    /**
     * SneakyThrows lets ClassNotFoundException and SQLException escape without a throws clause;
     * the catch blocks only rethrow them.
     */
    @SneakyThrows
    public static Connection connectWithTimeout(String ip, String db, String user,
                                                String pwd, int timeout) {
        Connection con = null;
        try {
            // 加载 jTDS 驱动
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String url = String.format("jdbc:jtds:sqlserver://%1$S/%2$s",
                    ip, db);
            // setLoginTimeout is a static DriverManager setting, so after this call it also
            // governs logins made by other drivers in the process.
            DriverManager.setLoginTimeout(timeout);
            con = DriverManager.getConnection(url, user, pwd);
        } catch (ClassNotFoundException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        }
        return con;
    }

    /**
     * 关闭数据库连接
     *
     * @param con 数据库连接
     */
    public static void closeConnection(Connection con) {
        closeAll(con, null, null);
    }

    /**
     * 关闭查询对象
     *
     * @param rs 查询对象
     */
    public static void closeResultSet(ResultSet rs) {
        closeAll(null, rs, null);
    }

    /**
     * 关闭声明对象
     *
     * @param smtm 声明对象
     */
    public static void closeStatement(Statement smtm) {
        closeAll(null, null, smtm);
    }

    /**
     * 关闭所有
     *
     * @param con  数据库连接
     * @param rs   查询结果
     * @param smtm 声明对象
     */
    public static void closeAll(Connection con, ResultSet rs, Statement smtm) {
        // Closes the statement, then the result set, then the connection, each in its own try
        // block. A failure closing one still lets the rest close, and all errors are discarded.
        try {
            if (smtm != null)
                smtm.close();
        } catch (Exception e) {
        }
        try {
            if (rs != null)
                rs.close();
        } catch (Exception e) {
        }
        try {
            if (con != null)
                con.close();
        } catch (Exception e) {

        }
    }
}
