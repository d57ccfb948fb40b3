/*
 * Logs a user in against a SQL database in one transaction: a single query checks the password,
 * the account, the device binding and a login counter against a limit. On a match it can stamp an
 * employee row with the device and date, adds one to the counter, and binds the account to this
 * device. execute delegates to login, which delegates to loginFromDatabase. A matched row becomes
 * a User; no match throws LoginException with code 100. Statements, result set and connection are
 * closed in finally on both paths.
 */
package com.talvovia.android.obretix.auth

import android.text.TextUtils
import base.lib.android.core.app.callback.ResultCallback
import base.app.core.lib.common.util.DateFormats
import common.android.app.core.lib.util.DevicesUtil
import com.obretix.nice.liangyousoft.CustomApplication
import com.obretix.nice.liangyousoft.data.entities.User
import com.talvovia.android.obretix.data.tasks.base.DbTransactionTask
import com.talvovia.android.obretix.data.tasks.base.LoginException
import java.sql.Connection
import java.sql.Date
import java.sql.PreparedStatement
import java.sql.ResultSet

/**
 * When fixedYuanGongHao is empty, the HR08A update is skipped; account and password feed the
 * matching query.
 */
class UserLoginTask(private val account: String, private val password: String, private val fixedYuanGongHao: String,
                    callback: ResultCallback<User>) : DbTransactionTask<User>(callback) {

    override fun execute(): User {
        return this.login()
    }

    fun login(): User {
        return this.loginFromDatabase()
    }

    private fun loginFromDatabase(): User {

        // Formatted once here and written into HR08A059 only when that update runs.
        val date = DateFormats.DATE_FORMAT.format(Date(System.currentTimeMillis()))
        var connection: Connection? = null
        var resultSet: ResultSet? = null
        var prepareStatement: PreparedStatement? = null
        var prepareStatement2: PreparedStatement? = null
        var prepareStatement3: PreparedStatement? = null
        var prepareStatement4: PreparedStatement? = null
        var returnValue: User?
        try {
            connection = getConnection()
            // With auto-commit off, the updates below take effect together at commit.
            connection.autoCommit = false
            // Matches only while the login counter is below the licensed user number and the user is unbound or bound to this device
            prepareStatement = connection.prepareStatement("select u.UserNo, u.UserName, u.pwd_mobile, u.shoujiId from  UserInfo u where (select top 1 S09A001 from S09A) < (select top 1 UserNumber from S04A)  and u.pwd_mobile = ?  and u.UserNo = ?  and  (isnull(u.shoujiId, '') = '' or u.shoujiId = ? ) ")
            prepareStatement.setString(1, password)
            prepareStatement.setString(2, account)
            prepareStatement.setString(3, getDeviceUid())
            resultSet = prepareStatement.executeQuery()
            val next = resultSet.next()
            // When no row matched, no update runs, and the commit below has nothing to apply.
            if (next) {
                if (!TextUtils.isEmpty(fixedYuanGongHao)) {
                    prepareStatement2 = connection.prepareStatement("update HR08A set HR08A058=?,  HR08A059=?  where HR08A043=?")
                    prepareStatement2!!.setString(1, getDeviceUid())
                    prepareStatement2.setString(2, date)
                    prepareStatement2.setString(3, fixedYuanGongHao)
                    prepareStatement2.executeUpdate()
                }
                // Each successful login adds one to the counter. For example, with UserNumber 5
                // and the counter at 4, this login succeeds and the counter becomes 5, after which
                // the query above matches nobody.
                prepareStatement3 = connection.prepareStatement("update S09A set S09A001 = (select top 1 S09A001 from S09A) + 1")
                prepareStatement3!!.executeUpdate()
                // Once shoujiId holds this device's UID, logins for this account from a device
                // with another UID no longer match.
                prepareStatement4 = connection.prepareStatement("update UserInfo set UserInfo.shoujiId = ? where UserInfo.UserNo = ?")
                prepareStatement4.setString(1, getDeviceUid())
                prepareStatement4.setString(2, account)
                prepareStatement4.executeUpdate()
            }
            connection.commit()
            connection.autoCommit = true
            var user: User? = null
            if (next) {
                user = User()
                user.password = resultSet.getString("pwd_mobile")
                user.userName = resultSet.getString("UserName")
                user.userNo = resultSet.getString("UserNo")
                returnValue = user
            } else {
                returnValue = user
            }
            // Null here only when the query returned no row.
            if (returnValue == null) {
                throw LoginException(100, "用户名或密码错误")
            }
            return returnValue
        } catch (e: Exception) {
            e.printStackTrace()

            throw e
        } finally {
            // Statements whose branch never ran are passed here as null.
            closeAll(prepareStatement4)
            closeAll(prepareStatement)
            closeAll(prepareStatement2)
            closeAll(prepareStatement3)
            closeAll(null, resultSet, connection)
        }
    }

    /**
     * The same UID is used to match the binding, to stamp HR08A and to set shoujiId.
     */
    private fun getDeviceUid(): String {
        return DevicesUtil.getDeviceUID(CustomApplication.getInstance())
    }


}
