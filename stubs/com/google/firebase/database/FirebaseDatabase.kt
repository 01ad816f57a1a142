/*
 * Stand-in for Firebase Realtime Database, for this app: one in-memory JSON tree per process, shared by
 * every FirebaseDatabase.getInstance() caller. Only the members the app calls are here.
 * - setValue and updateChildren (keys may be paths; a null value removes) apply at once; their Task
 *   completes on the main looper. Objects are stored as maps of their fields, whole numbers as Long,
 *   ServerValue.TIMESTAMP as the time of the write in ms. Empty nodes do not exist, as in Firebase.
 * - Value listeners get the current value at once and again after every write that changes what they
 *   watch, posted to the main looper. removeEventListener(listener) removes that listener from every
 *   reference and query on the same path (so a ref removes what was added on a query of it).
 * - Children come in key order (keys that are 32-bit integers first, by value, then the rest as text),
 *   or, after orderByChild, by that child's value (missing, false, true, numbers, text, objects) then
 *   key; limitToLast(n) keeps the last n.
 * - onDisconnect(): nothing disconnects in-process, so its operations never run; they and cancel() just
 *   complete. keepSynced and setPersistenceEnabled do nothing (the tree is the only copy).
 * - FirebaseDatabase.resetForTests() empties the tree and drops every listener (Robolectric reuses the
 *   JVM across tests).
 */
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.Mapper

class FirebaseDatabase private constructor() {
    val reference: DatabaseReference get() = DatabaseReference(emptyList())

    fun setPersistenceEnabled(isEnabled: Boolean) {}

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance

        /** For tests only: empties the tree and removes every listener. */
        @JvmStatic
        fun resetForTests() = Tree.reset()
    }
}

internal object Tree {
    var root: Any? = null
    val listeners = ArrayList<Listening>()

    @Synchronized
    fun reset() {
        root = null
        listeners.forEach { it.active = false }
        listeners.clear()
    }

    fun write(changes: List<Pair<List<String>, Any?>>): Task<Void> {
        val now = System.currentTimeMillis()
        synchronized(this) {
            for ((path, value) in changes) root = put(root, path, prune(Mapper.store(value, now)))
            listeners.forEach { it.refresh() }
        }
        return Mapper.task(null)
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = LinkedHashMap(node as? Map<String, Any?> ?: emptyMap())
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    private fun prune(value: Any?): Any? = if (value !is Map<*, *>) value
    else value.entries.mapNotNull { (key, child) -> prune(child)?.let { key.toString() to it } }.toMap(LinkedHashMap()).ifEmpty { null }

    fun at(path: List<String>): Any? = path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }
}

internal class Listening(val query: Query, val listener: ValueEventListener) {
    @Volatile
    var active = true
    private var fired = false
    private var last: Any? = null

    /** Called with the tree locked; posts an event when what the query sees has changed. */
    fun refresh() {
        val now = query.view()
        if (fired && now == last) return
        fired = true
        last = now
        val snapshot = DataSnapshot(query.path, now, query.ordered)
        Mapper.post { if (active) listener.onDataChange(snapshot) }
    }
}

internal val keyOrder = Comparator<String> { a, b ->
    val numberA = a.toIntOrNull()
    val numberB = b.toIntOrNull()
    when {
        numberA != null && numberB != null -> numberA.compareTo(numberB)
        numberA != null -> -1
        numberB != null -> 1
        else -> a.compareTo(b)
    }
}

private fun rank(value: Any?) = when (value) {
    null -> 0
    false -> 1
    true -> 2
    is Number -> 3
    is String -> 4
    else -> 5
}

private fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

open class Query internal constructor(
    internal val path: List<String>,
    private val orderBy: String? = null,
    private val last: Int? = null
) {
    internal val ordered get() = orderBy != null || last != null

    fun orderByChild(path: String) = Query(this.path, path, last)
    fun limitToLast(limit: Int) = Query(path, orderBy, limit)
    fun keepSynced(keepSynced: Boolean) {}

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        val listening = Listening(this, listener)
        synchronized(Tree) {
            listening.refresh()
            Tree.listeners.add(listening)
        }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        synchronized(Tree) {
            Tree.listeners.removeAll { listening ->
                (listening.query.path == path && listening.listener === listener).also { if (it) listening.active = false }
            }
        }
    }

    /** What this query sees (a map in query order for ordered queries); called with the tree locked. */
    @Suppress("UNCHECKED_CAST")
    internal fun view(): Any? {
        val node = Tree.at(path)
        if (!ordered || node !is Map<*, *>) return node
        val childPath = orderBy?.let { split(it) }
        val value = { entry: Map.Entry<String, Any?> -> childPath?.fold(entry.value) { child, key -> (child as? Map<*, *>)?.get(key) } }
        var entries = (node as Map<String, Any?>).entries.sortedWith { a, b ->
            val valueA = value(a)
            val valueB = value(b)
            val byType = rank(valueA).compareTo(rank(valueB))
            when {
                byType != 0 -> byType
                valueA is Number -> valueA.toDouble().compareTo((valueB as Number).toDouble())
                valueA is String -> valueA.compareTo(valueB as String)
                else -> 0
            }.takeIf { it != 0 } ?: keyOrder.compare(a.key, b.key)
        }
        if (last != null) entries = entries.takeLast(last)
        return entries.associateTo(LinkedHashMap()) { it.key to it.value }.ifEmpty { null }
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    fun child(pathString: String) = DatabaseReference(path + split(pathString))
    fun setValue(value: Any?): Task<Void> = Tree.write(listOf(path to value))
    fun updateChildren(update: Map<String, Any?>): Task<Void> = Tree.write(update.map { (key, value) -> path + split(key) to value })
    fun onDisconnect() = OnDisconnect()
}

class OnDisconnect internal constructor() {
    fun updateChildren(update: Map<String, Any?>): Task<Void> = Mapper.task(null)
    fun cancel(): Task<Void> = Mapper.task(null)
}

class DataSnapshot internal constructor(
    private val path: List<String>,
    val value: Any?,
    private val ordered: Boolean = false
) {
    val key: String? get() = path.lastOrNull()

    @Suppress("UNCHECKED_CAST")
    val children: Iterable<DataSnapshot>
        get() {
            val map = value as? Map<String, Any?> ?: return emptyList()
            val keys = if (ordered) map.keys.toList() else map.keys.sortedWith(keyOrder)
            return keys.map { DataSnapshot(path + it, map[it]) }
        }

    fun <T> getValue(valueType: Class<T>): T? = Mapper.convert(value, valueType)
}

object ServerValue {
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

/** Never delivered: nothing fails in-process. */
class DatabaseError internal constructor()
