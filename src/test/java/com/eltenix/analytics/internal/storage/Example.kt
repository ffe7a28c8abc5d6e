/*
 * Runs the repository by hand against a SQLite file: inserts projects, lists them, updates the
 * first and deletes the last, printing the models after each step.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.storage.sqlite.RemovePattern
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqliteDatabase

/** Stores a project for each application key given after the database file path, then changes them. */
fun main(args: Array<String>) {
    val repository = Repository("projects", SqliteDatabase(args[0]))
    // Each Project starts with idKey 0; insert writes the new _id into it, which the update and
    // delete below rely on.
    args.drop(1).forEach { repository.insert(Project(0, it)) }
    val projects = repository.getAll(emptyList())
    println("inserted: $projects")
    // Throws NoSuchElementException when no application key follows the path.
    val first = projects.first() as Project
    first.applicationKey += "-updated"
    repository.update(listOf("_id" to SqlLong(first.idKey)), first)
    // Prints the list fetched before the update, which shows the new key because the model in it
    // was changed in place.
    println("updated: $projects")
    val last = projects.last()
    repository.delete(listOf(last), listOf("_id" to SqlLong(last.idKey)), RemovePattern.JEST_ONE)
    println("deleted the last: ${repository.getAll(emptyList())}")
}
