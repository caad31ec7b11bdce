@file:JvmName("StringFun")

package com.intellij.database.util

fun CharSequence?.getLastChar(): Char? {
  if (this == null) return null
  val n = this.length
  if (n == 0) return null
  return this[n - 1]
}

/**
 * Splits at the first delimiter only: "a=b=c" gives ("a", "b=c"); with no delimiter the whole
 * string comes first and the second part is empty.
 */
fun String?.unPair(delimiter: Char): Pair<String, String> {
  if (this == null || this.isEmpty()) return emptyStringPair
  val d = this.indexOf(delimiter)
  return if (d >= 0) Pair(this.substring(0, d), this.substring(d + 1))
  else Pair(this, "")
}

fun String?.unPair(delimiter: String): Pair<String, String> {
  if (this == null || this.isEmpty()) return emptyStringPair
  val d = this.indexOf(delimiter)
  return if (d >= 0) Pair(this.substring(0, d), this.substring(d + delimiter.length))
  else Pair(this, "")
}

val emptyStringPair = Pair("", "")

/**
 * A count of 0 returns zero and a count of 1 the string itself; "ab" with count 3 and "," gives
 * "ab,ab,ab".
 */
fun String.replicate(count: Int, delimiter: String = "", zero: String = ""): String {
  if (count == 0) return zero
  if (count == 1) return this
  val b = StringBuilder((length + delimiter.length) * count)
  b.append(this)
  for (i in 2..count) {
    b.append(delimiter).append(this)
  }
  return b.toString()
}

fun String?.notSame(another: String?): String? {
  return if (this == another) null else this
}

fun String?.decorate(prefix: String, suffix: String): String? {
  return if (this == null) null else prefix + this + suffix
}

infix fun String?.or(another: String): String {
  return this ?: another
}

fun String.hackChar0(): String =
  this.replace("\uFFEF", "\uFFEF\uFFEF").replace("\u0000", "\uFFEF\uFFE0")

fun String.unHackChar0(): String =
  this.replace("\uFFEF\uFFE0", "\u0000").replace("\uFFEF\uFFEF", "\uFFEF")
