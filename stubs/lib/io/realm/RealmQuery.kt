// Stand-in for Realm's io.realm.RealmObject, RealmList, RealmQuery and RealmResults: queries are tests on
// the stored field values of one class's table (by field name), results are lists of managed objects.
package io.realm

abstract class RealmObject {
    @Transient internal var managedBy: Realm? = null
    @Transient internal var managedRow: Row? = null

    fun deleteFromRealm() {
        val realm = checkNotNull(managedBy) { "Object not managed by Realm, so it cannot be removed." }
        realm.read { realm.deleteRows(listOf(managedRow!!)) }
    }
}

/**
 * An ArrayList, unlike Realm's RealmList, which extends AbstractList.
 */
open class RealmList<E>() : ArrayList<E>() { // a no-argument constructor, as Gson needs for RealmList fields
    constructor(vararg objects: E) : this() { addAll(objects) }
}

class RealmQuery<E : RealmObject> internal constructor(private val realm: Realm, private val clazz: Class<E>) {
    private val tests = ArrayList<(Row) -> Boolean>()
    private var sortField: String? = null
    private var sortOrder = Sort.ASCENDING

    private fun test(field: String, t: (Any?) -> Boolean) = apply {
        require(infoOf(clazz).fields.any { it.name == field }) { "Invalid field name: '$field' in ${clazz.simpleName}" }
        tests.add { t(it.v[field]) }
    }

    /**
     * A value of a type the field cannot be compared with matches nothing here, whereas Realm
     * throws for a type mismatch.
     */
    fun equalTo(fieldName: String, value: Any?) = test(fieldName) { eq(it, value) }
    fun notEqualTo(fieldName: String, value: Any?) = test(fieldName) { !eq(it, value) }
    /**
     * An empty values array matches nothing here, whereas Realm throws IllegalArgumentException
     * for it.
     */
    fun `in`(fieldName: String, values: Array<out Any?>) = test(fieldName) { v -> values.any { eq(v, it) } }
    fun between(fieldName: String, from: Any, to: Any) = test(fieldName) { (cmp(it, from) ?: -1) >= 0 && (cmp(it, to) ?: 1) <= 0 }
    fun greaterThanOrEqualTo(fieldName: String, value: Any) = test(fieldName) { (cmp(it, value) ?: -1) >= 0 }
    fun lessThanOrEqualTo(fieldName: String, value: Any) = test(fieldName) { (cmp(it, value) ?: 1) <= 0 }
    fun and() = this

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = apply { sortField = fieldName; this.sortOrder = sortOrder }

    internal fun rows(): List<Row> = realm.read {
        val all = realm.store.tables[clazz.simpleName]?.rows ?: emptyList<Row>()
        sorted(all.filter { r -> !r.deleted && tests.all { it(r) } }, sortField, sortOrder)
    }

    /**
     * The results are a snapshot of the matches at this call, unlike Realm's live RealmResults.
     */
    fun findAll() = RealmResults(realm, rows(), clazz)
    fun findFirst(): E? = rows().firstOrNull()?.let { r -> realm.read { realm.store.get(r, clazz, realm, HashMap()) } }
    fun count() = rows().size.toLong()

    /** Unmanaged copies of the matches, as krealmextensions hands them out. */
    internal fun detached(rows: List<Row> = rows()): List<E> = realm.read {
        val cache = HashMap<Row, Any>()
        rows.map { realm.store.get(it, clazz, null, cache) }
    }
}

/** Sorts rows by a field, nulls first when ascending, keeping the table order among equals. */
internal fun sorted(rows: List<Row>, field: String?, order: Sort): List<Row> {
    field ?: return rows
    val c = Comparator<Row> { a, b ->
        val x = a.v[field]; val y = b.v[field]
        if (x == null || y == null) compareValues(x != null, y != null) else cmp(x, y) ?: 0
    }
    return rows.sortedWith(if (order == Sort.ASCENDING) c else c.reversed())
}

class RealmResults<E : RealmObject> internal constructor(private val realm: Realm, private val rows: List<Row>, private val clazz: Class<E>) : AbstractList<E>() {
    private val items: List<E> = realm.read {
        val cache = HashMap<Row, Any>()
        rows.map { realm.store.get(it, clazz, realm, cache) }
    }

    override val size get() = items.size
    override fun get(index: Int) = items[index]

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = RealmResults(realm, sorted(rows, fieldName, sortOrder), clazz)

    fun deleteAllFromRealm(): Boolean = realm.read { realm.deleteRows(rows); rows.isNotEmpty() }
}
