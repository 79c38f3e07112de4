// Stand-in for Realm's io.realm.Realm, RealmConfiguration, RealmMigration and Sort: a Realm is a handle on
// the shared store of its configuration's file (RealmStore.kt). Writes need a transaction, which holds the
// store's lock and writes the file at commit; objects a Realm hands out are managed: changes made to them
// are written back at the next commit, and copyFromRealm gives detached copies.
package io.realm

import android.content.Context
import java.io.Closeable
import java.io.File
import java.util.IdentityHashMap
import kotlin.concurrent.withLock

enum class Sort { ASCENDING, DESCENDING }

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

class RealmConfiguration private constructor(b: Builder) {
    val path: String = File(b.directory, b.name).absolutePath
    val schemaVersion = b.schemaVersion
    val migration = b.migration
    val encryptionKey = b.key
    internal val assetFile = b.asset

    class Builder {
        internal val directory: File = checkNotNull(Store.context) { "Call Realm.init(Context) before creating a RealmConfiguration" }.filesDir
        internal var name = "default.realm"
        internal var schemaVersion = 0L
        internal var migration: RealmMigration? = null
        internal var key: ByteArray? = null
        internal var asset: String? = null

        fun name(filename: String) = apply { name = filename }
        fun schemaVersion(schemaVersion: Long) = apply { this.schemaVersion = schemaVersion }
        fun migration(migration: RealmMigration) = apply { this.migration = migration }
        fun encryptionKey(key: ByteArray) = apply { require(key.size == 64) { "The provided key must be 64 bytes." }; this.key = key.copyOf() }
        /** Modules pick the classes of a Realm; the stand-in takes its tables from the classes used. */
        fun modules(baseModule: Any, vararg additionalModules: Any) = this
        fun assetFile(assetFile: String) = apply { asset = assetFile }
        fun build() = RealmConfiguration(this)
    }
}

class Realm private constructor(internal val store: Store) : Closeable {
    private class Tracked(val o: RealmObject, val row: Row, val snap: Array<Any?>)

    private val tracked = ArrayList<Tracked>()
    private var inTransaction = false
    private var isClosed = false

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmObject> where(clazz: Class<E>) = RealmQuery(this, clazz)

    fun beginTransaction() {
        check(!isClosed && !inTransaction) { "The Realm is closed or already in a write transaction." }
        store.lock.lock()
        inTransaction = true
    }

    /**
     * Field changes to managed objects, even those made outside a transaction, are compared with
     * their snapshots and written only here; Realm itself throws on any change made outside a
     * transaction and stores each setter call at once.
     */
    fun commitTransaction() {
        check(inTransaction) { "Not in a write transaction." }
        try {
            val seen = IdentityHashMap<Any, Row>()
            for (t in tracked) if (!t.row.deleted) infoOf(t.o.javaClass).fields.forEachIndexed { i, fi ->
                val now = fi.f.get(t.o)
                if (snap(now) != t.snap[i]) { store.set(t.row, fi.name, now, seen); t.snap[i] = snap(now) }
            }
            store.persist()
        } finally { end() }
    }

    /**
     * After a cancel, objects handed out keep whatever values were set on them and are no longer
     * written back, while Realm's managed objects go back to reading the rolled-back values.
     */
    fun cancelTransaction() {
        check(inTransaction) { "Not in a write transaction." }
        try { store.rollback(); tracked.clear() } finally { end() }
    }

    private fun end() { inTransaction = false; store.lock.unlock() }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try { transaction.execute(this) } catch (e: Throwable) { if (inTransaction) cancelTransaction(); throw e }
        commitTransaction()
    }

    internal fun write(o: RealmObject, update: Boolean): Row {
        check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }
        return store.put(o, update, IdentityHashMap())
    }

    fun <E : RealmObject> copyToRealm(obj: E): E = read { store.get(write(obj, false), obj.javaClass, this, HashMap()) }
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E = read { store.get(write(obj, true), obj.javaClass, this, HashMap()) }
    fun insert(objects: Collection<RealmObject>) { objects.forEach { write(it, false) } }

    fun delete(clazz: Class<out RealmObject>) = deleteRows(store.tables[clazz.simpleName]?.rows ?: emptyList())

    internal fun deleteRows(rows: List<Row>) {
        check(inTransaction) { "Cannot delete objects outside of a write transaction." }
        rows.forEach { it.deleted = true }
    }

    fun <E : RealmObject> copyFromRealm(realmObject: E): E = copyFromRealm(listOf(realmObject))[0]

    fun <E : RealmObject> copyFromRealm(realmObjects: Iterable<E>): List<E> = read {
        val cache = HashMap<Row, Any>()
        realmObjects.map { store.get(requireNotNull(it.managedRow) { "Only managed objects can be copied." }, it.javaClass, null, cache) }
    }

    internal fun <T> read(block: () -> T): T {
        check(!isClosed) { "This Realm instance has already been closed." }
        return store.lock.withLock(block)
    }

    internal fun track(o: RealmObject, row: Row) {
        o.managedBy = this; o.managedRow = row
        tracked.add(Tracked(o, row, infoOf(o.javaClass).fields.map { snap(it.f.get(o)) }.toTypedArray()))
    }

    private fun snap(v: Any?): Any? = when (v) {
        is java.util.Date -> v.time
        is List<*> -> ArrayList(v)
        else -> v
    }

    fun writeEncryptedCopyTo(destination: File, key: ByteArray) {
        require(!destination.exists()) { "File already exists: $destination" }
        read { Store.write(destination, store.committed, key) }
    }

    override fun close() {
        if (isClosed) return
        if (inTransaction) cancelTransaction()
        isClosed = true
        tracked.clear()
        Store.close(store)
    }

    companion object {
        private var defaultConfiguration: RealmConfiguration? = null

        @JvmStatic fun init(context: Context) {
            Store.context = context
            defaultConfiguration = RealmConfiguration.Builder().build()
        }

        /**
         * Each call here gives a new handle with no check of which thread uses it, where Realm
         * returns the thread's cached, reference-counted instance and throws on access from
         * another thread.
         */
        @JvmStatic fun getInstance(configuration: RealmConfiguration) = Realm(Store.open(configuration))

        @JvmStatic fun getDefaultInstance() =
                getInstance(checkNotNull(defaultConfiguration) { "Call Realm.init(Context) or set a default configuration first." })

        @JvmStatic fun setDefaultConfiguration(configuration: RealmConfiguration) { defaultConfiguration = configuration }

        @JvmStatic fun getDefaultConfiguration() = defaultConfiguration

        @JvmStatic fun removeDefaultConfiguration() { defaultConfiguration = null }

        /** Deletes the configuration's file; all its Realms must be closed. */
        @JvmStatic fun deleteRealm(configuration: RealmConfiguration?) = Store.delete(configuration!!)
    }
}
