/*
 * Runs the IDatabase operations as SQL over one JDBC connection to a SQLite file. Each operation
 * builds its text, passes its values to prepare for binding in the order the ? marks appear, and
 * closes the statement with use; select converts each column back through read. WHERE clauses come
 * from where, so an empty condition list selects, updates or deletes every row.
 */
package com.eltenix.analytics.internal.storage.sqlite

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IDatabase
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlBoolean
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlInt
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlStringOrNull
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet

/**
 * The database in one SQLite file. Opening it creates the tables of schema.sql that are missing.
 * Every value is a statement parameter; only table and column names go into the SQL text.
 */
internal class SqliteDatabase(path: String) : IDatabase {

    private val connection: Connection = DriverManager.getConnection("jdbc:sqlite:$path")

    init {
        // schema.sql must be on the classpath or !! throws; it is split at every semicolon and
        // blank pieces such as the text after the last one are dropped, so no statement may itself
        // contain a semicolon.
        val schema = SqliteDatabase::class.java.getResource("/schema.sql")!!.readText()
        connection.createStatement().use { statement ->
            schema.split(";").filter { it.isNotBlank() }.forEach { statement.executeUpdate(it) }
        }
    }

    override fun select(tableName: String, selectParameter: List<SelectParameter>, whereValues: List<EventParam>): List<List<EventParam>> {
        val columns = selectParameter.joinToString { it.key }
        // Example: columns _id and projectId with no where values give SELECT _id, projectId FROM
        // users WHERE 1, returning every row.
        return prepare("SELECT $columns FROM $tableName WHERE ${where(whereValues)}", whereValues).use { statement ->
            val result = statement.executeQuery()
            val records = arrayListOf<List<EventParam>>()
            while (result.next()) {
                // Each row becomes pairs in selectParameter order, each read as the type its
                // parameter names.
                records.add(selectParameter.map { it.key to read(result, it) })
            }
            records
        }
    }

    override fun insert(tableName: String, values: List<EventParam>): Long {
        val columns = values.joinToString { it.first }
        val marks = values.joinToString { "?" }
        // RETURNING _id turns the insert into a query whose single row holds the new key; values
        // must not be empty, as INSERT INTO t () VALUES () is not valid SQL.
        return prepare("INSERT INTO $tableName ($columns) VALUES ($marks) RETURNING _id", values).use { statement ->
            val result = statement.executeQuery()
            result.next()
            result.getLong(1)
        }
    }

    override fun update(tableName: String, whereValues: List<EventParam>, values: List<EventParam>): Int? {
        val columns = values.joinToString { "${it.first} = ?" }
        // SET marks come before WHERE marks, so values are bound first: values [projectId=2] and
        // where [_id=1] give UPDATE users SET projectId = ? WHERE _id IS ? bound with 2, then 1.
        return prepare("UPDATE $tableName SET $columns WHERE ${where(whereValues)}", values + whereValues).use {
            it.executeUpdate()
        }
    }

    override fun delete(tableName: String, whereValues: List<EventParam>, removePattern: RemovePattern): Int? {
        val not = if (removePattern == RemovePattern.EXCEPT_ONE) "NOT " else ""
        // EXCEPT_ONE negates the whole bracketed condition: where [_id=2] gives DELETE FROM users
        // WHERE NOT (_id IS ?), keeping only row 2. With no where values JEST_ONE deletes every
        // row and EXCEPT_ONE, as NOT (1), none. IS rather than = compares NULL as a value, so the
        // negation never yields NULL and skips no row.
        return prepare("DELETE FROM $tableName WHERE $not(${where(whereValues)})", whereValues).use {
            it.executeUpdate()
        }
    }

    /** Where values joined with AND; no where values match every row. */
    private fun where(whereValues: List<EventParam>): String =
        if (whereValues.isEmpty()) "1" else whereValues.joinToString(" AND ") { "${it.first} IS ?" }

    /**
     * The caller owns the returned statement and must close it; every caller here wraps it in use.
     */
    private fun prepare(sql: String, values: List<EventParam>): PreparedStatement {
        val statement = connection.prepareStatement(sql)
        // JDBC parameter indexes start at 1; each wrapped value goes to setObject, so a null from
        // SqlStringOrNull binds SQL NULL.
        values.forEachIndexed { i, param -> statement.setObject(i + 1, param.second.value) }
        return statement
    }

    /**
     * getInt, getLong and getBoolean give 0 or false for a NULL column, as JDBC defines, so only
     * the nullable-string branch keeps NULL; any type not listed, SqlStringOrNull included, lands
     * in that branch.
     */
    private fun read(result: ResultSet, parameter: SelectParameter): SqlValue = when (parameter.type) {
        SqlInt::class -> SqlInt(result.getInt(parameter.key))
        SqlLong::class -> SqlLong(result.getLong(parameter.key))
        SqlBoolean::class -> SqlBoolean(result.getBoolean(parameter.key))
        SqlString::class -> SqlString(result.getString(parameter.key))
        else -> SqlStringOrNull(result.getString(parameter.key))
    }
}
