// Stand-in for Realm's native storage core: one store per file, kept in memory and shared by every
// Realm on that file. Tables hold rows (maps of field values; links are rows, lists are lists).
// The file is JSON {version, next, tables: {Class: {pk, fields: {name: type}, rows: [[id, values...]]}}}
// with types int|float|double|bool|string|date|object:Class|list:<type>, dates in epoch ms, links
// by row id (a negative id marks a child row owned by its parent). With an encryption key the file is
// "RLMe" + 12-byte IV + AES-256-GCM(JSON) under the key's first 32 bytes, so a wrong key fails.
package io.realm

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.security.SecureRandom
import java.util.Date
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class Row(val id: Long) { val v = HashMap<String, Any?>(); var deleted = false; var owned = false }

internal class Table(var name: String) { var pk: String? = null; val fields = LinkedHashMap<String, String>(); val rows = ArrayList<Row>() }

internal class FieldInfo(val f: Field, val type: String, val elem: Class<*>?) { val name: String = f.name }

internal class ClassInfo(val fields: List<FieldInfo>, val pk: FieldInfo?)

private val kinds = HashMap<Class<*>, String>().apply {
    for ((k, n) in listOf(Int::class to "int", Long::class to "int", Short::class to "int", Byte::class to "int",
            Float::class to "float", Double::class to "double", Boolean::class to "bool")) { put(k.javaPrimitiveType!!, n); put(k.javaObjectType, n) }
    put(String::class.java, "string"); put(Date::class.java, "date")
}

internal fun kindOf(c: Class<*>): String? = kinds[c] ?: if (RealmObject::class.java.isAssignableFrom(c)) "object:" + c.simpleName else null

internal fun zero(type: String): Any? = when (type) {
    "int" -> 0L; "float", "double" -> 0.0; "bool" -> false; "string" -> ""; "date" -> Date(0)
    else -> if (type.startsWith("list:")) ArrayList<Any?>() else null
}

private val infos = ConcurrentHashMap<Class<*>, ClassInfo>()

/** The persisted fields of a model class: every instance field below RealmObject, except static, transient and @Ignore. */
internal fun infoOf(c: Class<*>): ClassInfo = infos.getOrPut(c) {
    val fields = ArrayList<FieldInfo>()
    var k: Class<*>? = c
    while (k != null && k != RealmObject::class.java && k != Any::class.java) {
        for (f in k.declaredFields) {
            if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.isAnnotationPresent(Ignore::class.java)) continue
            val elem = if (List::class.java.isAssignableFrom(f.type)) (f.genericType as? ParameterizedType)?.actualTypeArguments?.get(0) as? Class<*> else null
            // A field of a type with no kind, or a list of such elements, is skipped silently
            // here, whereas Realm's annotation processor rejects unsupported field types at build
            // time.
            val type = (if (elem != null) kindOf(elem)?.let { "list:$it" } else kindOf(f.type)) ?: continue
            if (fields.any { it.name == f.name }) continue
            f.isAccessible = true
            fields.add(FieldInfo(f, type, elem))
        }
        k = k.superclass
    }
    ClassInfo(fields, fields.firstOrNull { it.f.isAnnotationPresent(PrimaryKey::class.java) })
}

/** Orders query values: integers as Long, other numbers as Double, dates, strings, booleans; null if not comparable. */
internal fun cmp(a: Any?, b: Any?): Int? = when {
    a is Number && b is Number -> if (a is Double || a is Float || b is Double || b is Float) a.toDouble().compareTo(b.toDouble()) else a.toLong().compareTo(b.toLong())
    a is Date && b is Date -> a.compareTo(b)
    a is String && b is String -> a.compareTo(b)
    a is Boolean && b is Boolean -> a.compareTo(b)
    else -> null
}

internal fun eq(a: Any?, b: Any?) = if (a == null || b == null) a == b else cmp(a, b) == 0

private val MAGIC = "RLMe".toByteArray()
private val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()

internal class Store(val file: File, private val key: ByteArray?) {
    val lock = ReentrantLock()
    val tables = LinkedHashMap<String, Table>()
    var version = 0L
    var opened = 0
    private var nextId = 1L
    var committed = ""
        private set
    private var stamp = 0L to -1L

    fun newRow(t: Table) = Row(nextId++).also { t.rows.add(it) }

    /** The table of a model class, widened to its current fields. */
    fun table(c: Class<*>): Table {
        val info = infoOf(c)
        val t = tables.getOrPut(c.simpleName) { Table(c.simpleName) }
        if (t.pk == null) t.pk = info.pk?.name
        // New model fields are added here without any migration, and rows already stored get null
        // for them, whereas Realm demands a migration when the model schema no longer matches the
        // file.
        for (fi in info.fields) if (fi.name !in t.fields) { t.fields[fi.name] = fi.type; t.rows.forEach { it.v[fi.name] = null } }
        return t
    }

    /** Copies a model object (and the objects it links) in; a primary key match is overwritten when update is set. */
    fun put(o: RealmObject, update: Boolean, seen: IdentityHashMap<Any, Row>, child: Boolean = false): Row {
        seen[o]?.let { return it }
        val info = infoOf(o.javaClass)
        val t = table(o.javaClass)
        var r = o.managedRow?.takeIf { o.managedBy?.store === this && !it.deleted }
        if (r == null && info.pk != null) {
            val k = plain(info.pk.f.get(o))
            r = t.rows.firstOrNull { !it.deleted && it.v[info.pk.name] == k }
            if (r != null && !update) throw IllegalArgumentException("Primary key value already exists: $k")
        }
        // A linked object with no primary key becomes a row owned by its parent and is deleted
        // once the parent stops linking it (see set); Realm does not delete an unlinked object
        // this way.
        if (r == null) r = newRow(t).also { it.owned = child && info.pk == null }
        seen[o] = r
        for (fi in info.fields) set(r, fi.name, fi.f.get(o), seen)
        return r
    }

    /** Sets a field; child rows this row owned and no longer holds are dropped. */
    fun set(r: Row, name: String, value: Any?, seen: IdentityHashMap<Any, Row>) {
        val old = r.v[name]
        val nv = canon(value, seen)
        r.v[name] = nv
        for (x in if (old is List<*>) old else listOf(old))
            if (x is Row && x.owned && x !== nv && !(nv is List<*> && nv.any { it === x })) x.deleted = true
    }

    private fun canon(v: Any?, seen: IdentityHashMap<Any, Row>): Any? = when (v) {
        is RealmObject -> put(v, true, seen, true)
        is List<*> -> v.mapTo(ArrayList()) { canon(it, seen) }
        else -> plain(v)
    }

    /** Reads a row into a new model object; with a realm the object is managed by it. */
    fun <E> get(r: Row, c: Class<E>, realm: Realm?, cache: HashMap<Row, Any>): E {
        @Suppress("UNCHECKED_CAST") cache[r]?.let { return it as E }
        val o = c.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        cache[r] = o as Any
        // as in Realm, a list field read back is a list, empty where none was stored
        for (fi in infoOf(c).fields) (out(r.v[fi.name], fi.f.type, fi.elem, realm, cache) ?: RealmList<Any?>().takeIf { fi.type.startsWith("list:") })?.let { fi.f.set(o, it) }
        if (realm != null && o is RealmObject) realm.track(o, r)
        return o
    }

    private fun out(v: Any?, c: Class<*>, elem: Class<*>?, realm: Realm?, cache: HashMap<Row, Any>): Any? = when (v) {
        is Row -> if (v.deleted) null else get(v, c, realm, cache)
        is List<*> -> v.filter { !(it is Row && it.deleted) }.mapTo(RealmList<Any?>()) { out(it, elem ?: Any::class.java, null, realm, cache) }
        is Number -> when (c) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> v.toInt()
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> v.toLong()
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> v.toShort()
            Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> v.toByte()
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> v.toFloat()
            else -> v.toDouble()
        }
        is Date -> Date(v.time)
        else -> v
    }

    fun load(json: String) {
        val root = JsonParser().parse(json).asJsonObject
        version = root["version"].asLong; nextId = root["next"].asLong
        tables.clear()
        val byId = HashMap<Long, Row>()
        val pending = ArrayList<Triple<Table, Row, JsonArray>>()
        for ((name, el) in root["tables"].asJsonObject.entrySet()) {
            val jt = el.asJsonObject
            val t = Table(name).also { tables[name] = it }
            t.pk = jt["pk"]?.takeIf { !it.isJsonNull }?.asString
            for ((f, type) in jt["fields"].asJsonObject.entrySet()) t.fields[f] = type.asString
            for (e in jt["rows"].asJsonArray) {
                val a = e.asJsonArray
                val id = a[0].asLong
                val r = Row(Math.abs(id)).also { it.owned = id < 0 }
                byId[r.id] = r; t.rows.add(r); pending.add(Triple(t, r, a))
            }
        }
        for ((t, r, a) in pending) t.fields.entries.forEachIndexed { i, (f, type) -> r.v[f] = dec(a[i + 1], type, byId) }
        committed = json
    }

    private fun dec(e: JsonElement, type: String, byId: Map<Long, Row>): Any? = when {
        e.isJsonNull -> null
        type.startsWith("list:") -> e.asJsonArray.mapTo(ArrayList()) { dec(it, type.substring(5), byId) }
        type.startsWith("object:") -> byId[e.asLong]
        type == "int" -> e.asLong
        type == "float" || type == "double" -> e.asDouble
        type == "bool" -> e.asBoolean
        type == "date" -> Date(e.asLong)
        else -> e.asString
    }

    private fun json(): String {
        val ts = JsonObject()
        for (t in tables.values) {
            t.rows.removeAll { it.deleted }
            val jt = JsonObject()
            jt.addProperty("pk", t.pk)
            jt.add("fields", JsonObject().apply { t.fields.forEach { (f, type) -> addProperty(f, type) } })
            jt.add("rows", JsonArray().apply {
                for (r in t.rows) add(JsonArray().apply { add(if (r.owned) -r.id else r.id); t.fields.keys.forEach { add(enc(r.v[it])) } })
            })
            ts.add(t.name, jt)
        }
        return gson.toJson(JsonObject().apply { addProperty("version", version); addProperty("next", nextId); add("tables", ts) })
    }

    private fun enc(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is Row -> if (v.deleted) JsonNull.INSTANCE else JsonPrimitive(v.id)
        is List<*> -> JsonArray().apply { v.forEach { if (!(it is Row && it.deleted)) add(enc(it)) } }
        is Date -> JsonPrimitive(v.time)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        else -> JsonPrimitive(v.toString())
    }

    /** Writes the current state to the file and makes it the state a cancelled transaction returns to. */
    fun persist() {
        committed = json()
        synchronized(this) { write(file, committed, key); stamp = file.lastModified() to file.length() }
    }

    fun rollback() = load(committed)

    /** False when the file was deleted or replaced behind the store's back. */
    fun fresh() = synchronized(this) { file.exists() && stamp == file.lastModified() to file.length() }

    fun decrypt(b: ByteArray): String {
        if (key == null) return String(b, Charsets.UTF_8).also { require(it.startsWith("{")) { "Not a plain Realm file (encrypted?): $file" } }
        require(b.size > 16 && b.copyOf(4).contentEquals(MAGIC)) { "Realm file is not encrypted: $file" }
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        // Only the first 32 key bytes are used, so keys that differ after that open the same file,
        // whereas Realm uses all 64 bytes of its key.
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, 0, 32, "AES"), GCMParameterSpec(128, b, 4, 12))
        try {
            return String(c.doFinal(b, 16, b.size - 16), Charsets.UTF_8)
        } catch (e: AEADBadTagException) {
            throw IllegalArgumentException("Wrong encryption key for Realm file: $file", e)
        }
    }

    companion object {
        private val stores = HashMap<String, Store>()
        var context: Context? = null

        fun plain(v: Any?): Any? = when (v) {
            is Double, is Float -> (v as Number).toDouble()
            is Number -> v.toLong()
            is Date -> Date(v.time)
            else -> v
        }

        fun write(f: File, json: String, key: ByteArray?) {
            var b = json.toByteArray(Charsets.UTF_8)
            if (key != null) {
                val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
                val c = Cipher.getInstance("AES/GCM/NoPadding")
                c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, 0, 32, "AES"), GCMParameterSpec(128, iv))
                b = MAGIC + iv + c.doFinal(b)
            }
            f.absoluteFile.parentFile?.mkdirs()
            val tmp = File(f.path + ".tmp")
            tmp.writeBytes(b)
            if (!tmp.renameTo(f)) { f.delete(); tmp.renameTo(f) }
        }

        /** The shared store of a configuration's file: created (from the asset if one is set), read, and migrated as needed. */
        fun open(cfg: RealmConfiguration): Store = synchronized(stores) {
            val old = stores[cfg.path]
            if (old != null && old.fresh()) return old.also { it.opened++ }
            val f = File(cfg.path)
            if (!f.exists() && cfg.assetFile != null) {
                f.absoluteFile.parentFile?.mkdirs()
                checkNotNull(context).assets.open(cfg.assetFile).use { i -> f.outputStream().use { i.copyTo(it) } }
            }
            val s = Store(f, cfg.encryptionKey)
            if (f.exists()) s.load(s.decrypt(f.readBytes())) else { s.version = cfg.schemaVersion; s.persist() }
            if (s.version > cfg.schemaVersion) throw IllegalArgumentException("Provided schema version ${cfg.schemaVersion} is less than last set version ${s.version}.")
            if (s.version < cfg.schemaVersion) {
                // Realm reports a needed migration with RealmMigrationNeededException, not
                // IllegalStateException.
                val m = cfg.migration ?: throw IllegalStateException("Migration is required for ${cfg.path}: ${s.version} -> ${cfg.schemaVersion}")
                m.migrate(DynamicRealm(s), s.version, cfg.schemaVersion)
                s.version = cfg.schemaVersion
            }
            s.persist()
            s.opened = (old?.opened ?: 0) + 1
            stores[cfg.path] = s
            s
        }

        fun close(s: Store) = synchronized(stores) { s.opened-- }

        fun delete(cfg: RealmConfiguration): Boolean = synchronized(stores) {
            stores[cfg.path]?.let { check(it.opened <= 0) { "It's not allowed to delete the file associated with an open Realm. Remaining open Realms: ${it.opened}" } }
            stores.remove(cfg.path)
            File(cfg.path + ".tmp").delete()
            val f = File(cfg.path)
            !f.exists() || f.delete()
        }
    }
}
