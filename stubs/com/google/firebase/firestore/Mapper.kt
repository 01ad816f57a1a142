/*
 * Part of the stand-ins for Firebase (Firestore, Realtime Database, Auth) in this app: helpers they
 * share. Values are stored as plain data (Long, Double, String, Boolean, Date, List, Map); app objects
 * are turned into maps through their Java fields, and maps back into objects through the class's
 * no-argument constructor and its fields. Tasks complete on the main looper, as the real client's do.
 */
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date

internal object Mapper {
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun post(action: () -> Unit) {
        main.post(action)
    }

    /** A Task that completes on the main looper with [result], or fails with [error]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> task(result: T?, error: Exception? = null): Task<T> {
        val source = TaskCompletionSource<T>()
        post { if (error != null) source.setException(error) else source.setResult(result as T) }
        return source.task
    }

    /** The stored form of [v]. FieldValue.serverTimestamp() and ServerValue.TIMESTAMP become [now]. */
    fun store(v: Any?, now: Long): Any? = when (v) {
        null, is String, is Boolean, is Date -> v
        is Int, is Long, is Short, is Byte -> (v as Number).toLong()
        is Float, is Double -> (v as Number).toDouble()
        is FieldValue -> Date(now)
        is Map<*, *> -> if (v.size == 1 && v[".sv"] == "timestamp") now
        else v.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to store(it.value, now) }
        is Iterable<*> -> v.map { store(it, now) }
        is Array<*> -> v.map { store(it, now) }
        is Char, is Enum<*> -> v.toString()
        else -> fields(v.javaClass).associateTo(LinkedHashMap<String, Any?>()) { it.name to store(it.get(v), now) }
    }

    private fun fields(c: Class<*>): List<Field> =
        generateSequence(c) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }.toList()

    /** [v] as a [type]: numbers are converted, maps become objects of that class. */
    @Suppress("UNCHECKED_CAST")
    fun <T> convert(v: Any?, type: Class<T>): T? {
        if (v == null) return null
        val t = (type as Class<Any>).kotlin.javaObjectType
        return when {
            t.isInstance(v) -> v
            v is Number && t == Int::class.javaObjectType -> v.toInt()
            v is Number && t == Long::class.javaObjectType -> v.toLong()
            v is Number && t == Double::class.javaObjectType -> v.toDouble()
            v is Number && t == Float::class.javaObjectType -> v.toFloat()
            v is Number && t == Short::class.javaObjectType -> v.toShort()
            v is Map<*, *> -> toObject(v, type)
            else -> throw RuntimeException("Could not convert a value of type ${v.javaClass.name} to ${type.name}")
        } as T
    }

    /** A new [type] (no-argument constructor) whose fields are set from [map]; absent keys keep defaults. */
    fun <T> toObject(map: Map<*, *>, type: Class<T>): T {
        val o = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (f in fields(type)) {
            if (!map.containsKey(f.name)) continue
            val value = convert(map[f.name], f.type)
            if (value != null || !f.type.isPrimitive) f.set(o, value)
        }
        return o
    }
}
