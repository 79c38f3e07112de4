// Stand-in for krealmextensions (com.vicpin.krealmextensions): one-line persistence on the default Realm.
// Each call opens the default Realm, works in a transaction where it writes, and closes it; queries hand
// back unmanaged copies. save/createOrUpdate replace the stored object of the same primary key.
package com.vicpin.krealmextensions

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort

private fun <R> inTransaction(block: (Realm) -> R): R = Realm.getDefaultInstance().use { realm ->
    var result: R? = null
    realm.executeTransaction { result = block(it) }
    @Suppress("UNCHECKED_CAST") (result as R)
}

private fun <T : RealmObject, R> T.withQuery(block: (RealmQuery<T>) -> R): R = Realm.getDefaultInstance().use { block(it.where(javaClass)) }

fun <T : RealmObject> T.save() = inTransaction { it.write(this, true); Unit }

fun <T : RealmObject> T.createOrUpdate() = save()

fun <T : RealmObject> T.query(query: RealmQuery<T>.() -> Unit): List<T> = withQuery { it.apply(query).detached() }

fun <T : RealmObject> T.queryAll(): List<T> = withQuery { it.detached() }

fun <T : RealmObject> T.queryFirst(): T? = withQuery { it.detached(it.rows().take(1)).firstOrNull() }

fun <T : RealmObject> T.queryFirst(query: RealmQuery<T>.() -> Unit): T? = withQuery { it.apply(query).detached(it.rows().take(1)).firstOrNull() }

fun <T : RealmObject> T.queryLast(): T? = withQuery { it.detached(it.rows().takeLast(1)).firstOrNull() }

fun <T : RealmObject> T.querySorted(fieldName: String, order: Sort): List<T> = withQuery { it.sort(fieldName, order).detached() }

fun <T : RealmObject> T.count(): Long = withQuery { it.count() }

fun <T : RealmObject> T.delete(query: RealmQuery<T>.() -> Unit) = inTransaction { it.deleteRows(it.where(javaClass).apply(query).rows()) }

fun <T : RealmObject> T.deleteAll() = inTransaction { it.delete(javaClass) }
