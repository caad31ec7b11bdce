// Stand-in for the host IDE's platform: string helpers for Kotlin callers.
@file:JvmName("StringKt")
package com.intellij.util.text

/** Null for a null or empty string (or, with nullizeSpaces, a blank one), else the string. */
fun String?.nullize(nullizeSpaces: Boolean = false): String? = if (isNullOrEmpty() || nullizeSpaces && isBlank()) null else this
