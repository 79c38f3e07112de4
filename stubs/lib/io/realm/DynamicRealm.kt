// Stand-in for Realm's io.realm.DynamicRealm, RealmSchema, RealmObjectSchema, DynamicRealmObject and
// FieldAttribute: the schema API a RealmMigration uses, working directly on a store's tables and rows.
package io.realm

import java.util.Date

enum class FieldAttribute { INDEXED, PRIMARY_KEY, REQUIRED }

class DynamicRealm internal constructor(private val store: Store) {
    val schema = RealmSchema(store)

    /**
     * New rows take their type's zero whether the field is nullable or not, and their strings and
     * dates start null even when required; in Realm a new object's nullable fields start null and
     * its required strings start empty.
     */
    fun createObject(className: String, primaryKeyValue: Any?): DynamicRealmObject {
        val t = requireNotNull(store.tables[className]) { "Class not in schema: $className" }
        val r = store.newRow(t)
        t.fields.forEach { (f, type) -> r.v[f] = zero(type).takeIf { type != "string" && type != "date" } }
        t.pk?.let { r.v[it] = Store.plain(primaryKeyValue) }
        return DynamicRealmObject(r)
    }
}

class RealmSchema internal constructor(private val store: Store) {
    operator fun get(className: String) = store.tables[className]?.let { RealmObjectSchema(it) }

    fun contains(className: String) = className in store.tables

    fun create(className: String): RealmObjectSchema {
        require(className !in store.tables) { "Class already exists: $className" }
        return RealmObjectSchema(Table(className).also { store.tables[className] = it })
    }

    fun rename(oldClassName: String, newClassName: String): RealmObjectSchema {
        require(newClassName !in store.tables) { "Class already exists: $newClassName" }
        val t = requireNotNull(store.tables.remove(oldClassName)) { "Cannot rename $oldClassName: no such class." }
        t.name = newClassName
        store.tables[newClassName] = t
        for (o in store.tables.values) for (e in o.fields.entries)
            if (e.value.endsWith("object:$oldClassName")) e.setValue(e.value.replace("object:$oldClassName", "object:$newClassName"))
        return RealmObjectSchema(t)
    }
}

class RealmObjectSchema internal constructor(private val t: Table) {
    fun interface Function {
        fun apply(obj: DynamicRealmObject)
    }

    private fun add(name: String, type: String, value: () -> Any?) = apply {
        require(name !in t.fields) { "Field already exists in '${t.name}': $name" }
        t.fields[name] = type
        t.rows.forEach { it.v[name] = value() }
    }

    private fun type(c: Class<*>) = requireNotNull(kindOf(c)) { "Unsupported field type: $c" }

    fun addField(fieldName: String, fieldType: Class<*>, vararg attributes: FieldAttribute): RealmObjectSchema {
        val type = type(fieldType)
        add(fieldName, type) { if (fieldType.isPrimitive || FieldAttribute.REQUIRED in attributes) zero(type) else null }
        if (FieldAttribute.PRIMARY_KEY in attributes) t.pk = fieldName
        return this
    }

    fun addRealmObjectField(fieldName: String, objectSchema: RealmObjectSchema) = add(fieldName, "object:" + objectSchema.t.name) { null }

    fun addRealmListField(fieldName: String, primitiveType: Class<*>) = add(fieldName, "list:" + type(primitiveType)) { ArrayList<Any?>() }

    fun removeField(fieldName: String) = apply {
        requireNotNull(t.fields.remove(fieldName)) { "Field does not exist in '${t.name}': $fieldName" }
        t.rows.forEach { it.v.remove(fieldName) }
        if (t.pk == fieldName) t.pk = null
    }

    fun renameField(currentFieldName: String, newFieldName: String) = apply {
        val type = requireNotNull(t.fields.remove(currentFieldName)) { "Field does not exist in '${t.name}': $currentFieldName" }
        t.fields[newFieldName] = type
        t.rows.forEach { it.v[newFieldName] = it.v.remove(currentFieldName) }
        if (t.pk == currentFieldName) t.pk = newFieldName
    }

    /**
     * Here neither an existing primary key nor duplicate values in the field are checked, whereas
     * Realm refuses both.
     */
    fun addPrimaryKey(fieldName: String) = apply {
        require(fieldName in t.fields) { "Field does not exist in '${t.name}': $fieldName" }
        t.pk = fieldName
    }

    /** Making a field required replaces its nulls with the type's default. */
    fun setNullable(fieldName: String, nullable: Boolean) = apply {
        val type = requireNotNull(t.fields[fieldName]) { "Field does not exist in '${t.name}': $fieldName" }
        if (!nullable) t.rows.forEach { if (it.v[fieldName] == null) it.v[fieldName] = zero(type) }
    }

    fun transform(function: Function) = apply { t.rows.filter { !it.deleted }.forEach { function.apply(DynamicRealmObject(it)) } }
}

class DynamicRealmObject internal constructor(internal val row: Row) {
    // Realm hands these values to Kotlin as platform types: a null comes through as is.
    @Suppress("UNCHECKED_CAST") private fun <T> value(f: String) = row.v[f] as T
    private fun num(f: String) = row.v[f] as Number

    fun getString(fieldName: String): String = value(fieldName)
    fun getDate(fieldName: String): Date = value(fieldName)
    fun getLong(fieldName: String) = num(fieldName).toLong()
    fun getInt(fieldName: String) = num(fieldName).toInt()
    fun getFloat(fieldName: String) = num(fieldName).toFloat()
    fun getDouble(fieldName: String) = num(fieldName).toDouble()
    fun getObject(fieldName: String) = (row.v[fieldName] as Row?)?.takeIf { !it.deleted }?.let { DynamicRealmObject(it) }

    operator fun set(fieldName: String, value: Any?) {
        row.v[fieldName] = if (value is DynamicRealmObject) value.row else Store.plain(value)
    }

    fun setString(fieldName: String, value: String?) = set(fieldName, value)
    fun setDate(fieldName: String, value: Date?) = set(fieldName, value)
    fun setLong(fieldName: String, value: Long) = set(fieldName, value)
    fun setInt(fieldName: String, value: Int) = set(fieldName, value)
    fun setFloat(fieldName: String, value: Float) = set(fieldName, value)
    fun setDouble(fieldName: String, value: Double) = set(fieldName, value)
    fun setObject(fieldName: String, value: DynamicRealmObject?) = set(fieldName, value)
}
