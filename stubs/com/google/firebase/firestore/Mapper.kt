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

    /** The stored form of [value]. FieldValue.serverTimestamp() and ServerValue.TIMESTAMP become [now]. */
    fun store(value: Any?, now: Long): Any? = when (value) {
        null, is String, is Boolean, is Date -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Float, is Double -> (value as Number).toDouble()
        is FieldValue -> Date(now)
        is Map<*, *> -> if (value.size == 1 && value[".sv"] == "timestamp") now
        else value.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to store(it.value, now) }
        is Iterable<*> -> value.map { store(it, now) }
        is Array<*> -> value.map { store(it, now) }
        is Char, is Enum<*> -> value.toString()
        else -> fields(value.javaClass).associateTo(LinkedHashMap<String, Any?>()) { it.name to store(it.get(value), now) }
    }

    private fun fields(type: Class<*>): List<Field> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }.toList()

    /** [value] as a [type]: numbers are converted, maps become objects of that class. */
    @Suppress("UNCHECKED_CAST")
    fun <T> convert(value: Any?, type: Class<T>): T? {
        if (value == null) return null
        val boxedType = (type as Class<Any>).kotlin.javaObjectType
        return when {
            boxedType.isInstance(value) -> value
            value is Number && boxedType == Int::class.javaObjectType -> value.toInt()
            value is Number && boxedType == Long::class.javaObjectType -> value.toLong()
            value is Number && boxedType == Double::class.javaObjectType -> value.toDouble()
            value is Number && boxedType == Float::class.javaObjectType -> value.toFloat()
            value is Number && boxedType == Short::class.javaObjectType -> value.toShort()
            value is Map<*, *> -> toObject(value, type)
            else -> throw RuntimeException("Could not convert a value of type ${value.javaClass.name} to ${type.name}")
        } as T
    }

    /** A new [type] (no-argument constructor) whose fields are set from [map]; absent keys keep defaults. */
    fun <T> toObject(map: Map<*, *>, type: Class<T>): T {
        val instance = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (field in fields(type)) {
            if (!map.containsKey(field.name)) continue
            val value = convert(map[field.name], field.type)
            if (value != null || !field.type.isPrimitive) field.set(instance, value)
        }
        return instance
    }
}
