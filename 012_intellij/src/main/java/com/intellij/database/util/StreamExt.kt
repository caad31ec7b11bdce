/*
 * Stream shortcuts: only is a plain filter, and stream calls the Java Collection.stream on Kotlin
 * collections.
 */
package com.intellij.database.util

import java.util.stream.Stream

inline fun <T : Any> Stream<out T>.only(noinline predicate: (t: T) -> Boolean): Stream<out T> = filter(predicate)

inline fun <T : Any> Collection<T>.stream(): Stream<out T> = (this as java.util.Collection<T>).stream()
