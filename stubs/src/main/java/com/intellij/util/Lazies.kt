// Stand-in for the host IDE's platform: a lazy value computed once, where racing threads may both compute it (publication).
package com.intellij.util

fun <T> lazyPub(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.PUBLICATION, initializer)
