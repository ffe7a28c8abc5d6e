/*
 * Checks Repository against a real SQLite file: every model type survives insert and reload,
 * update and delete keep table and cache in step, and rows written directly with SQL show how
 * malformed or unexpected stored data loads. Each test instance gets its own temp file, so row ids
 * start at 1. Writes go through db, while reload and sql open separate connections to confirm what
 * actually reached the file.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.backend.repository.CountryCode
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.ABTestExperiment
import com.eltenix.analytics.internal.domain.events.abTests.ABTestProject
import com.eltenix.analytics.internal.domain.events.abTests.EventExperiment
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentCondition
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentInvolvement
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentMark
import com.eltenix.analytics.internal.domain.events.correncyPayment.SubscriptionRecord
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualType.BOUGHT
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyLevelResource
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.reports.PackagesReport
import com.eltenix.analytics.internal.domain.events.reports.SdkPackageInfo
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMarkEntry
import com.eltenix.analytics.internal.storage.sqlite.RemovePattern.EXCEPT_ONE
import com.eltenix.analytics.internal.storage.sqlite.RemovePattern.JEST_ONE
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqliteDatabase
import java.io.File
import java.sql.DriverManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class RepositoryTest {

    private val path = File.createTempFile("repository", ".db").apply { deleteOnExit() }.path
    private val db = SqliteDatabase(path)
    /**
     * Template for report rows: a null packagesJson goes with empty packages, the pair a row
     * without packagesJson loads as.
     */
    private val report = PackagesReport(0, 1, null, emptyList(), "u")

    /** getAll through a new Repository on a new connection to the same file. */
    private fun reload(table: String, model: DbModel) = Repository(table, SqliteDatabase(path)).getAll(model.modelColumnsTypes)

    /**
     * Passes only if insert writes each new _id back into its model: the models start at idKey 0,
     * reloaded rows carry 1, 2 and so on, and data-class equality compares idKey. models[0]
     * supplies the column types, so all models must share one type and at least one must be given.
     */
    private fun roundTrip(table: String, vararg models: DbModel) {
        val repository = Repository(table, db)
        models.forEach { repository.insert(it) }
        assertEquals(models.toList(), reload(table, models[0]))
    }

    /**
     * Opens its own connection and binds values positionally, to store rows the models could not
     * produce.
     */
    private fun sql(text: String, vararg values: Any) = DriverManager.getConnection("jdbc:sqlite:$path").use { connection ->
        val statement = connection.prepareStatement(text)
        values.forEachIndexed { i, value -> statement.setObject(i + 1, value) }
        statement.executeUpdate()
    }

    /**
     * A where list matching the model's row by its _id.
     */
    private fun where(model: DbModel) = listOf("_id" to SqlLong(model.idKey))

    @Test
    fun insertThenGetAllPlainTables() {
        // Two rows in one table get ids 1 and 2 and must reload in insertion order.
        roundTrip("projects", Project(0, "key"), Project(0, "other"))
        roundTrip("users", User(0, 7))
        roundTrip("deviceIdentifiers", DeviceIdentifiers(0, "device"))
        roundTrip("events", EventObject(0, 1, "{}"))
        roundTrip("sdkTools", SdkTools(0, true))
        roundTrip("elteNixUuid", ElteNixUuid(0, "uuid"))
        roundTrip("paymentMarks", PaymentMark(0, 1, "order"))
        roundTrip("subscriptions", SubscriptionRecord(0, 1, true))
        roundTrip("tutorialMarkEntry", TutorialMarkEntry(0, 1, 3))
        roundTrip("currencyAccrualResources", CurrencyAccrualResource(0, 1, BOUGHT, "gold", 5, "shop", 9))
        roundTrip("levelResource", CurrencyLevelResource(0, 1, BOUGHT, "gold", 5))
    }

    @Test
    fun insertThenGetAllReports() {
        // Stored verbatim as packagesJson; the reloaded packages must equal info, so every field
        // here has its declared type.
        val json = """{"packages":[{"language":"kotlin","appVersion":"1","appBuildVersion":"2","sdkVersion":"3",
            "sdkCodeVersion":4,"bundle":"b","engine":"e","installationSource":"store","events":["open"]}]}"""
        val info = SdkPackageInfo("kotlin", "1", "2", "3", 4, "b", "e", "store", listOf("open"))
        roundTrip("reports", report.copy(packagesJson = json, packages = listOf(info)))
    }

    @Test
    fun insertThenGetAllPeopleCards() {
        // jsonString and json must agree, since reload derives the map from the string.
        roundTrip("peopleCards", PeopleCard(0, 1, """{"name":"Ann"}""", mapOf("name" to "Ann"), listOf("name"), true, false))
    }

    @Test
    fun insertThenGetAllAbTests() {
        roundTrip("abTestProject", ABTestProject(0, 1, 2, CountryCode("DE")))
        // One parameter and one condition keep the comparison independent of key order in the
        // stored JSON.
        roundTrip("abTestExperiments", ABTestExperiment(0, 1, 2, 3, 4, 5, true, mapOf("color" to "red"), listOf(ExperimentCondition("country", "DE"))))
        roundTrip("abTestExperimentsState", EventExperiment(0, 1, 2, true, ExperimentInvolvement(3, "B")))
    }

    @Test
    fun updateChangesRowAndCachedModel() {
        val repository = Repository("users", db)
        // Inserted as row 1.
        val user = User(0, 1)
        repository.insert(user)
        val copy = user.copy(projectId = 2)
        // After this, user and copy are equal, so only assertSame can tell that update put the
        // passed model into the cache instead of keeping the old instance.
        user.projectId = 2
        assertEquals(1, repository.update(where(user), copy))
        assertEquals(listOf(copy), reload("users", user))
        assertSame(copy, repository.cache[0])
        // A fresh model with the same idKey also replaces the row.
        assertEquals(1, repository.update(where(user), User(user.idKey, 3)))
        assertEquals(listOf(User(user.idKey, 3)), reload("users", user))
    }

    @Test
    fun deleteJestOneAndExceptOne() {
        val repository = Repository("users", db)
        // Ids 1, 2 and 3 after the inserts.
        val users = listOf(User(0, 1), User(0, 2), User(0, 3))
        users.forEach { repository.insert(it) }
        // JEST_ONE with _id 1 deletes that one row and drops users[0] from the cache.
        assertEquals(1, repository.delete(listOf(users[0]), where(users[0]), JEST_ONE))
        assertEquals(users.drop(1), repository.cache)
        assertEquals(users.drop(1), reload("users", users[0]))
        // EXCEPT_ONE with _id 2 deletes every other row, here only row 3; the models passed are
        // the ones kept, leaving users[1] in the cache.
        assertEquals(1, repository.delete(listOf(users[1]), where(users[1]), EXCEPT_ONE))
        assertEquals(listOf(users[1]), repository.cache)
        assertEquals(listOf(users[1]), reload("users", users[0]))
    }

    @Test
    fun deleteAllEmptiesTableAndCacheThenReloads() {
        val repository = Repository("users", db)
        repository.insert(User(0, 1))
        repository.deleteAll()
        assertEquals(emptyList<DbModel>(), repository.cache)
        assertEquals(emptyList<DbModel>(), reload("users", User(0, 1)))
        // A second Repository inserts into the emptied table; the test expects this row to get id
        // 1 again.
        Repository("users", db).insert(User(0, 2))
        // getAll on the first repository, whose cache deleteAll emptied, must read the new row
        // from the table.
        assertEquals(listOf(User(1, 2)), repository.getAll(User(0, 2).modelColumnsTypes))
    }

    @Test
    fun reportsFallBackPerField() {
        // An entry with a number for a string, a null, missing keys, a non-numeric sdkCodeVersion
        // and a number inside events.
        val json = """{"packages":[{"language":5,"appVersion":null,"sdkVersion":"3","sdkCodeVersion":"x","engine":"e","events":["a",1]}]}"""
        sql("INSERT INTO reports (userId, packagesJson, uuid) VALUES (?, ?, ?)", 1, json, "u")
        // This second row leaves packagesJson NULL.
        sql("INSERT INTO reports (userId, uuid) VALUES (?, ?)", 1, "u")
        // Expected per-field fallbacks: 5 becomes "", null and missing optional strings stay null,
        // "x" becomes 0, a missing installationSource becomes "" and the event 1 becomes "1"; the
        // entry itself is kept.
        val info = SdkPackageInfo("", null, null, "3", 0, null, "e", "", listOf("a", "1"))
        val expected = listOf(report.copy(idKey = 1, packagesJson = json, packages = listOf(info)), report.copy(idKey = 2))
        assertEquals(expected, Repository("reports", db).getAll(report.modelColumnsTypes))
    }

    @Test
    fun malformedAbTestJsonGivesNull() {
        // Text that is not JSON and an object without country; both rows must load with a null
        // country.
        sql("INSERT INTO abTestProject (projectId, version, userProperties) VALUES (?, ?, ?), (?, ?, ?)", 1, 1, "no json", 2, 1, "{}")
        // Only supplies the column types; its own values do not matter.
        val project = ABTestProject(0, 0, 0, CountryCode(""))
        val projects = Repository("abTestProject", db).getAll(project.modelColumnsTypes)
        assertEquals(listOf(ABTestProject(1, 1, 1, null), ABTestProject(2, 2, 1, null)), projects)
        // involvement lacks group, so it must load as null while the row's other columns load
        // normally.
        sql("INSERT INTO abTestExperimentsState (userId, experimentId, runAbility, involvement) VALUES (?, ?, ?, ?)", 1, 2, true, """{"id":1}""")
        val state = EventExperiment(0, 0, 0, false, ExperimentInvolvement(0, ""))
        assertEquals(listOf(EventExperiment(1, 1, 2, true, null)), Repository("abTestExperimentsState", db).getAll(state.modelColumnsTypes))
    }

    @Test
    fun getAllThrowsOnUnknownTypeOrTable() {
        // 9 is no CurrencyAccrualType value, so getAccrualType throws and getAll lets the
        // NoSuchElementException through.
        sql("INSERT INTO levelResource (userId, type, name, amount) VALUES (?, ?, ?, ?)", 1, 9, "gold", 5)
        val level = CurrencyLevelResource(0, 1, BOUGHT, "gold", 5)
        assertThrows(NoSuchElementException::class.java) { Repository("levelResource", db).getAll(level.modelColumnsTypes) }
        // A table outside the schema, with an untyped uuid column.
        sql("CREATE TABLE other (_id INTEGER PRIMARY KEY, uuid)")
        val uuid = ElteNixUuid(0, "u")
        val repository = Repository("other", db)
        // An empty table gives an empty list, no error.
        assertEquals(emptyList<DbModel>(), repository.getAll(uuid.modelColumnsTypes))
        repository.insert(uuid)
        // Once a row exists, loading from this table must throw UnsupportedOperationException.
        assertThrows(UnsupportedOperationException::class.java) { Repository("other", db).getAll(uuid.modelColumnsTypes) }
    }
}
