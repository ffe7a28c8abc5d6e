/*
 * Keeps one database table in step with an in-memory list of models and turns stored rows back
 * into typed domain objects. The class is built for one table name, and that name picks which
 * model type each row becomes. The list loads only while it is empty, either on the first read or
 * just before the first insert. After that, inserts, updates and deletes change the list and the
 * database side by side, and reads return the list without querying again.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.backend.repository.CountryCode
import com.eltenix.analytics.internal.backend.repository.json.ExperimentParameterParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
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
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualType
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyLevelResource
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.people.PeopleJsonParser
import com.eltenix.analytics.internal.domain.events.reports.PackagesReport
import com.eltenix.analytics.internal.domain.events.reports.SdkPackageInfo
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMarkEntry
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.sqlite.RemovePattern
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlBoolean
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlInt
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlStringOrNull

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance is bound to one tableName for its whole life. The cached list and every call to
 * dataBase use that same name.
 */
internal open class Repository(private val tableName: String, private val dataBase: IDatabase) : IRepository {

    /**
     * An empty list means "not loaded yet", so getAll and insert read the table again whenever it
     * is empty. The list is mutable and reachable inside the module, and getAll hands out this
     * same object, so callers see every later change.
     */
    internal var cache = arrayListOf<DbModel>()

    /**
     * The cache is trimmed from dbModels, but the database rows are deleted from whereValues. The
     * two inputs are never compared, and the returned value is whatever dataBase.delete gives
     * back.
     */
    override fun delete(dbModels: List<DbModel>, whereValues: List<EventParam>, removePattern: RemovePattern): Int? {
        // With EXCEPT_ONE, each model in turn narrows the cache to the entries sharing its idKey.
        // Models A and B with different keys leave the cache empty after B's pass, and an empty
        // dbModels list leaves it unchanged.
        if (removePattern == RemovePattern.EXCEPT_ONE) {
            // Keep only the cached models whose key matches
            for (dbModel in dbModels) {
                val matching = arrayListOf<DbModel>()
                for (cached in cache) {
                    if (cached.idKey == dbModel.idKey) {
                        matching.add(cached)
                    }
                }
                cache.clear()
                cache.addAll(matching)
            }
        } else {
            for (dbModel in dbModels) {
                // Only the first cached entry with a matching idKey is removed for each model. A
                // key held twice in the cache keeps its second copy.
                cache.firstOrNull { it.idKey == dbModel.idKey }?.let { cache.remove(it) }
            }
        }
        return dataBase.delete(tableName, whereValues, removePattern)
    }

    /**
     * The cache is emptied before the database call. The next getAll or insert therefore reloads
     * from the table, whatever the delete does.
     */
    override fun deleteAll() {
        cache.clear()
        // No where values are passed, and the JEST_ONE pattern is used.
        dataBase.delete(tableName, emptyList(), RemovePattern.JEST_ONE)
    }

    /**
     * selectParameter reaches the database only when the cache is empty. Once the cache holds
     * models, it is returned as is, whatever parameters are passed. A table with no rows leaves
     * the cache empty, so every call queries again.
     */
    override fun getAll(selectParameter: List<SelectParameter>): List<DbModel> {
        if (cache.size == 0) {
            val records = dataBase.select(tableName, selectParameter, emptyList())
            // Every row is turned into a model and appended, so the cache follows the order the
            // database returns.
            for (record in records) {
                // The model type is chosen by the table name
                val model: DbModel = when {
                    "projects".contains(tableName) -> Project.init(record)
                    "users".contains(tableName) -> User.init(record)
                    "deviceIdentifiers".contains(tableName) -> DeviceIdentifiers.init(record)
                    "events".contains(tableName) -> EventObject.init(record)
                    "reports".contains(tableName) -> {
                        // This stays empty when the packagesJson column is null, and the report is
                        // then built with a null string and no packages.
                        val packages: ArrayList<SdkPackageInfo> = arrayListOf()
                        val packagesStr = (record.value("packagesJson") as SqlStringOrNull).value
                        packagesStr?.let {
                            // Parsing the outer object and its "packages" array is not wrapped in
                            // a try. Malformed JSON here ends the whole getAll call with an
                            // exception.
                            val json = JSONObject(it)
                            val packagesArray = json.getJSONArray("packages")
                            for (i in 0 until packagesArray.length()) {
                                val p = packagesArray[i] as JSONObject
                                // Each package field is read on its own, so one bad field does not
                                // drop the package. Required strings fall back to "",
                                // sdkCodeVersion falls back to 0, and optional strings fall back
                                // to null.
                                val language = try {
                                    p.get("language") as String
                                } catch (e: Exception) {
                                    Logger.error("", e)
                                    ""
                                }
                                val appVersion = try {
                                    // In org.json a JSON null comes back as JSONObject.NULL, which
                                    // is not a String. That cast fails and lands in the catch, so
                                    // both null and missing values end up as null here.
                                    p.get("appVersion") as String?
                                } catch (e: Exception) {
                                    Logger.error("", e)
                                    null
                                }
                                val appBuildVersion = try {
                                    p.get("appBuildVersion") as String?
                                } catch (e: Exception) {
                                    Logger.error("", e)
                                    null
                                }
                                val sdkVersion = try {
                                    p.get("sdkVersion") as String
                                } catch (e: Exception) {
                                    Logger.error("", e)
                                    ""
                                }
                                val sdkCodeVersion = try {
                                    p.getLong("sdkCodeVersion")
                                } catch (e: Exception) {
                                    Logger.error("", e)
                                    0L
                                }
                                val engine = try {
                                    p.get("engine") as String
                                } catch (e: Exception) {
                                    Logger.error("", e)
                                    ""
                                }
                                val installationSource = try {
                                    // A JSON null is checked for first, so it gives "" without
                                    // logging an error. A missing key or a non-string value still
                                    // goes through the catch.
                                    if (!p.isNull("installationSource")) p.get("installationSource") as String else ""
                                } catch (e: Exception) {
                                    Logger.error("", e)
                                    ""
                                }
                                val bundle = try {
                                    p.get("bundle") as String?
                                } catch (e: Exception) {
                                    Logger.error("", e)
                                    null
                                }
                                // A missing or invalid "events" array gives null, but an empty
                                // array gives an empty list. Each element is stored through
                                // toString, so numbers become their text form.
                                val events = try {
                                    val array = p.getJSONArray("events")
                                    val eventList = ArrayList<String>()
                                    for (j in 0 until array.length()) {
                                        eventList.add(array.get(j).toString())
                                    }
                                    eventList
                                } catch (e: Exception) {
                                    Logger.error("", e)
                                    null
                                }
                                packages.add(
                                    SdkPackageInfo(
                                        language,
                                        appVersion,
                                        appBuildVersion,
                                        sdkVersion,
                                        sdkCodeVersion,
                                        bundle,
                                        engine,
                                        installationSource,
                                        events
                                    )
                                )
                            }
                        }
                        PackagesReport(
                            (record.value("_id") as SqlLong).value,
                            (record.value("userId") as SqlLong).value,
                            packagesStr,
                            packages,
                            (record.value("uuid") as SqlString).value
                        )

                    }
                    "currencyAccrualResources".contains(tableName) -> {
                        CurrencyAccrualResource(
                            (record.value("_id") as SqlLong).value,
                            (record.value("userId") as SqlLong).value,
                            getAccrualType((record.value("type") as SqlLong).value),
                            (record.value("name") as SqlString).value,
                            (record.value("amount") as SqlLong).value,
                            (record.value("source") as SqlString).value,
                            (record.value("timestamp") as SqlLong).value
                        )
                    }
                    "levelResource".contains(tableName) -> {
                        // The stored number must match the value of some CurrencyAccrualType. If
                        // none matches, first throws NoSuchElementException and loading stops.
                        val type = (record.value("type") as SqlLong).value
                        CurrencyLevelResource(
                            (record.value("_id") as SqlLong).value,
                            (record.value("userId") as SqlLong).value,
                            CurrencyAccrualType.values().first { it.value == type },
                            (record.value("name") as SqlString).value,
                            (record.value("amount") as SqlLong).value
                        )
                    }
                    "paymentMarks".contains(tableName) -> {
                        PaymentMark(
                            (record.value("_id") as SqlLong).value,
                            (record.value("projectId") as SqlLong).value,
                            (record.value("orderId") as SqlString).value
                        )
                    }
                    "tutorialMarkEntry".contains(tableName) -> {
                        TutorialMarkEntry(
                            (record.value("_id") as SqlLong).value,
                            (record.value("userId") as SqlLong).value,
                            (record.value("step") as SqlInt).value
                        )
                    }
                    "peopleCards".contains(tableName) -> {
                        val jsonString = (record.value("json") as SqlString).value
                        val changedKeysJson = (record.value("changedKeys") as SqlString).value
                        val json = PeopleJsonParser.parse(jsonString)
                        val changedKeys = arrayListOf<String>()
                        // An empty changedKeys column means no keys. Any other text must be a JSON
                        // array of strings, or the parse or the cast throws.
                        if (changedKeysJson.isNotEmpty()) {
                            val array = JSONArray(changedKeysJson)
                            for (i in 0 until array.length()) {
                                changedKeys.add(array.get(i) as String)
                            }
                        }
                        PeopleCard(
                            (record.value("_id") as SqlLong).value,
                            (record.value("userId") as SqlLong).value,
                            jsonString,
                            json,
                            changedKeys,
                            (record.value("updated") as SqlBoolean).value,
                            (record.value("cleared") as SqlBoolean).value
                        )
                    }
                    "sdkTools".contains(tableName) -> {
                        SdkTools.init(record)
                    }
                    "elteNixUuid".contains(tableName) -> {
                        ElteNixUuid.init(record)
                    }
                    "subscriptions".contains(tableName) -> {
                        SubscriptionRecord(
                            (record.value("_id") as SqlLong).value,
                            (record.value("projectId") as SqlLong).value,
                            (record.value("alreadySendRestoreEvent") as SqlBoolean).value
                        )
                    }
                    "abTestProject".contains(tableName) -> {
                        // The column may be null, and the country is then null as well.
                        val userProperties = (record.value("userProperties") as SqlStringOrNull).value
                        val country = userProperties?.let {
                            // Only a JSONException is caught. Malformed text or a missing
                            // "country" key is logged, and the project is kept with a null
                            // country.
                            try {
                                CountryCode(JSONObject(it).getString("country"))
                            } catch (e: JSONException) {
                                Logger.error(
                                    "When trying to get json string from \n\t[${userProperties}] object\nan Error has occurred:",
                                    e
                                )
                                null
                            }
                        }
                        ABTestProject(
                            (record.value("_id") as SqlLong).value,
                            (record.value("projectId") as SqlLong).value,
                            (record.value("version") as SqlLong).value,
                            country
                        )
                    }
                    "abTestExperiments".contains(tableName) -> {
                        // Neither the parameters nor the conditions parse is guarded. Text that
                        // cannot be parsed stops loading the whole table.
                        val params = (record.value("parameters") as SqlString).value
                        val parsedParam = ExperimentParameterParser().parse(JSONArray(params))
                        val conditions = (record.value("conditions") as SqlString).value
                        val parsedCond = ExperimentCondition.parseConditions(conditions)
                        ABTestExperiment(
                            (record.value("_id") as SqlLong).value,
                            (record.value("projectId") as SqlLong).value,
                            (record.value("experimentId") as SqlLong).value,
                            (record.value("creationDate") as SqlLong).value,
                            (record.value("updateDate") as SqlLong).value,
                            (record.value("completionDate") as SqlLong).value,
                            (record.value("isTesting") as SqlBoolean).value,
                            parsedParam,
                            parsedCond
                        )
                    }
                    "abTestExperimentsState".contains(tableName) -> {
                        // The involvement is stored as an object holding a numeric "id" and a
                        // string "group". A null column gives no involvement, and invalid JSON is
                        // logged and also gives none.
                        val involvementJsonStr = (record.value("involvement") as SqlStringOrNull).value
                        val involvement = involvementJsonStr?.let {
                            try {
                                val jsonInvolvement = JSONObject(involvementJsonStr)
                                ExperimentInvolvement(jsonInvolvement.getLong("id"), jsonInvolvement.getString("group"))
                            } catch (e: JSONException) {
                                Logger.error("EventExperiment", e)
                                null
                            }
                        }
                        EventExperiment(
                            (record.value("_id") as SqlLong).value,
                            (record.value("userId") as SqlLong).value,
                            (record.value("experimentId") as SqlLong).value,
                            (record.value("runAbility") as SqlBoolean).value,
                            involvement
                        )
                    }
                    else -> throw UnsupportedOperationException("DbModel with tableName $tableName has no associated object")
                }
                cache.add(model)
            }
        }
        return cache
    }

    /**
     * Loading first matters. If the new model were appended to an empty cache, getAll would see a
     * non-empty list later and never load the rows already stored.
     */
    override fun insert(dbModel: DbModel) {
        if (cache.size == 0) {
            getAll(dbModel.modelColumnsTypes)
        }
        // The database row is written first. The id it returns becomes the model's key before the
        // model is cached, so later idKey matches in delete can find it.
        val id = dataBase.insert(tableName, dbModel.toList())
        dbModel.updateKey(id)
        cache.add(dbModel)
    }

    /**
     * The database is updated before the cache is touched. The response is returned even when the
     * cache has no matching entry.
     */
    override fun update(whereValues: List<EventParam>, dbModel: DbModel): Int? {
        val response = dataBase.update(tableName, whereValues, dbModel.toList())
        // indexOf depends on DbModel equality. A model that is not found leaves the cache as it is
        // and returns the database response.
        val index = cache.indexOf(dbModel)
        if (index == -1) return response
        // The model is refreshed from its own column values. The cached entry is then replaced by
        // the caller's instance, so later changes to that object show up in the cache.
        dbModel.updateData(dbModel.toList())
        cache[index] = dbModel
        return response
    }
}
