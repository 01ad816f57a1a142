/*
 * Stand-in for Cloud Firestore, for this app: one in-memory store per process, shared by every
 * FirebaseFirestore.getInstance() caller, that keeps documents by path ("users/u1",
 * "challengeUser/a_b/question/question"). Only the members the app calls are here.
 * - set (whole, or merged with SetOptions.merge()), update and delete apply to the store at once; their
 *   Task completes on the main looper. update on a missing document fails (NOT_FOUND), as in Firestore.
 * - Objects are stored as maps of their fields, whole numbers as Long, FieldValue.serverTimestamp() as
 *   the java.util.Date of the write. Field names are flat (the app writes no nested fields), and a merge
 *   replaces the fields it names.
 * - Queries: whereEqualTo, whereGreaterThan, whereGreaterThanOrEqualTo, whereLessThan, orderBy, limit. Documents
 *   without a filtered or ordered field are left out; results are ordered by the orderBy fields (else
 *   by the inequality field), then by document id. get(Source) reads the same store for every Source.
 * - Snapshot listeners get the current result at once and again after every write that changes it,
 *   posted to the main looper; remove() stops them, events already posted included.
 * - hasPendingWrites(): a write made on the main thread is this device's own, and listeners see it once
 *   with hasPendingWrites() = true (a real listener that does not ask for metadata changes gets no second
 *   event when the server acknowledges the write). A write made on any other thread stands for the
 *   server or another device and is seen with false: a test that plays the other player writes from a
 *   background thread.
 * - FirebaseFirestore.resetForTests() empties the store and drops every listener (Robolectric reuses
 *   the JVM across tests).
 */
package com.google.firebase.firestore

import android.os.Looper
import com.google.android.gms.tasks.Task
import java.util.Date

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance

        /** For tests only: empties the store and removes every listener. */
        @JvmStatic
        fun resetForTests() = Store.reset()
    }
}

internal object Store {
    val docs = HashMap<String, Map<String, Any?>>()
    val registrations = ArrayList<Registration>()

    @Synchronized
    fun reset() {
        docs.clear()
        registrations.toList().forEach { it.remove() }
    }

    fun write(path: String, change: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> {
        val own = Looper.myLooper() == Looper.getMainLooper()
        val error = try {
            synchronized(this) {
                val new = change(docs[path])
                if (new == null) docs.remove(path) else docs[path] = new
                registrations.forEach { it.refresh(if (own) path else null) }
            }
            null
        } catch (e: FirebaseFirestoreException) {
            e
        }
        return Mapper.task(null, error)
    }
}

internal class Registration(
    private val query: Query,
    private val listener: EventListener<QuerySnapshot>
) : ListenerRegistration {
    @Volatile
    private var active = true
    private var last: List<Pair<String, Map<String, Any?>>>? = null

    /** Called with the store locked; posts an event when the result differs from the last one. */
    fun refresh(ownWrite: String?) {
        val now = query.run()
        if (now == last) return
        last = now
        val snapshot = QuerySnapshot(now.map { DocumentSnapshot(it.first, it.second, it.first == ownWrite) })
        Mapper.post { if (active) listener.onEvent(snapshot, null) }
    }

    override fun remove() {
        active = false
        synchronized(Store) { Store.registrations.remove(this) }
    }
}

internal object Missing

/** The field's value, or Missing. */
internal fun lookup(data: Map<String, Any?>, field: String): Any? = if (data.containsKey(field)) data[field] else Missing

private fun rank(value: Any?) = when (value) {
    null -> 0
    is Boolean -> 1
    is Number -> 2
    is Date -> 3
    is String -> 4
    is List<*> -> 5
    else -> 6
}

/** Firestore's order: by type first, then numbers by value (1 == 1.0), strings and dates naturally. */
internal fun compare(a: Any?, b: Any?): Int {
    val byType = rank(a).compareTo(rank(b))
    if (byType != 0) return byType
    return when (a) {
        is Boolean -> a.compareTo(b as Boolean)
        is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
        is Number -> a.toDouble().compareTo((b as Number).toDouble())
        is Date -> a.compareTo(b as Date)
        is String -> a.compareTo(b as String)
        else -> if (a == b) 0 else a.toString().compareTo(b.toString())
    }
}

open class Query internal constructor(
    internal val path: String,
    private val filters: List<Triple<String, String, Any?>> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Long = Long.MAX_VALUE
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun where(field: String, op: String, value: Any?) =
        Query(path, filters + Triple(field, op, Mapper.store(value, System.currentTimeMillis())), orders, max)

    fun whereEqualTo(field: String, value: Any?) = where(field, "==", value)
    fun whereGreaterThan(field: String, value: Any) = where(field, ">", value)
    fun whereGreaterThanOrEqualTo(field: String, value: Any) = where(field, ">=", value)
    fun whereLessThan(field: String, value: Any) = where(field, "<", value)
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) =
        Query(path, filters, orders + (field to direction), max)

    fun limit(limit: Long) = Query(path, filters, orders, limit)

    fun get(): Task<QuerySnapshot> =
        Mapper.task(synchronized(Store) { QuerySnapshot(run().map { DocumentSnapshot(it.first, it.second, false) }) })

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val registration = Registration(this, listener)
        synchronized(Store) {
            registration.refresh(null)
            Store.registrations.add(registration)
        }
        return registration
    }

    /** The matching documents, in order, as (path, fields); called with the store locked. */
    internal fun run(): List<Pair<String, Map<String, Any?>>> {
        val sort = orders.ifEmpty { filters.filter { it.second != "==" }.take(1).map { it.first to Direction.ASCENDING } }
        val order = Comparator<Map.Entry<String, Map<String, Any?>>> { a, b ->
            for ((field, direction) in sort) {
                val byField = compare(lookup(a.value, field), lookup(b.value, field))
                if (byField != 0) return@Comparator if (direction == Direction.DESCENDING) -byField else byField
            }
            val byPath = a.key.compareTo(b.key)
            if (sort.lastOrNull()?.second == Direction.DESCENDING) -byPath else byPath
        }
        return Store.docs.entries
            .filter { it.key.startsWith("$path/") && it.key.indexOf('/', path.length + 1) < 0 }
            .filter { doc ->
                sort.all { lookup(doc.value, it.first) !== Missing } && filters.all { (field, op, value) ->
                    val actual = lookup(doc.value, field)
                    actual !== Missing && rank(actual) == rank(value) && compare(actual, value).let {
                        if (op == "==") it == 0 else if (op == ">") it > 0 else if (op == "<") it < 0 else it >= 0
                    }
                }
            }
            .sortedWith(order).take(minOf(max, Int.MAX_VALUE.toLong()).toInt()).map { it.key to it.value }
    }
}

class CollectionReference internal constructor(path: String) : Query(path) {
    fun document(documentPath: String) = DocumentReference("$path/$documentPath")
}

class DocumentReference internal constructor(private val path: String) {
    fun collection(collectionPath: String) = CollectionReference("$path/$collectionPath")

    fun set(data: Any): Task<Void> = set(data, SetOptions(false))

    @Suppress("UNCHECKED_CAST")
    fun set(data: Any, options: SetOptions): Task<Void> {
        val new = Mapper.store(data, System.currentTimeMillis()) as Map<String, Any?>
        return Store.write(path) { old -> if (options.merge && old != null) old + new else new }
    }

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    fun update(data: Map<String, Any?>): Task<Void> {
        val now = System.currentTimeMillis()
        return Store.write(path) { old ->
            if (old == null) throw FirebaseFirestoreException("NOT_FOUND: No document to update: $path")
            old + data.mapValues { Mapper.store(it.value, now) }
        }
    }

    fun delete(): Task<Void> = Store.write(path) { null }

    fun get(): Task<DocumentSnapshot> = get(Source.DEFAULT)

    fun get(source: Source): Task<DocumentSnapshot> =
        Mapper.task(synchronized(Store) { DocumentSnapshot(path, Store.docs[path], false) })
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(
    private val path: String,
    private val fields: Map<String, Any?>?,
    pendingWrites: Boolean
) {
    val id: String get() = path.substringAfterLast('/')
    val metadata = SnapshotMetadata(pendingWrites)

    operator fun get(field: String): Any? = fields?.let { lookup(it, field) }?.takeIf { it !== Missing }
    operator fun <T> get(field: String, valueType: Class<T>): T? = Mapper.convert(get(field), valueType)
    fun getString(field: String) = get(field) as String?
    fun getLong(field: String) = (get(field) as Number?)?.toLong()
    fun getBoolean(field: String) = get(field) as Boolean?
    fun <T> toObject(valueType: Class<T>): T? = fields?.let { Mapper.toObject(it, valueType) }
}

class SnapshotMetadata internal constructor(private val pendingWrites: Boolean) {
    fun hasPendingWrites() = pendingWrites
}

fun interface EventListener<in T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException internal constructor(message: String) : Exception(message)

class SetOptions internal constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge() = SetOptions(true)
    }
}

class FieldValue private constructor() {
    companion object {
        @JvmStatic
        fun serverTimestamp() = FieldValue()
    }
}

enum class Source { DEFAULT, SERVER, CACHE }
