/*
 * Contains small shared helpers: null-tolerant comparators, percent formatting, and a parser that
 * splits vmprof sample names into function, line and file.
 */
package com.jetbrains.python.profiler

import java.text.NumberFormat

/**
 * Both comparators sort a non-null value after a null one and compare with the given function only
 * when both values are present.
 */
fun <T> nullableComparator(compareFunc: (T, T) -> Int): Comparator<T> = Comparator { o1, o2 ->
  if ((o1 != null) && (o2 != null)) compareFunc(o1, o2) else if (o1 != null) 1 else -1
}

fun <T, V : Comparable<V>> fieldComparator(getComparableField: (T) -> V) = Comparator<T> { o1, o2 ->
  if ((o1 != null) && (o2 != null)) getComparableField(o1).compareTo(getComparableField(o2)) else if (o1 != null) 1 else -1
}

/**
 * Divides as doubles, so 25 of 200 gives 0.125, which formats as about "12.5%" depending on the
 * locale.
 */
fun percent(value: Int, total: Int): String = formatPercent(value.toDouble() / total)

fun formatPercent(percentValue: Double): String {
  val numberFormat = NumberFormat.getPercentInstance()
  // Forces at least one decimal, so 0.5 prints as "50.0%" rather than "50%".
  numberFormat.minimumFractionDigits = 1
  return numberFormat.format(percentValue)
}

// Sample names have the form "<prefix>:<function>:<line>:<file>"; a file path may itself contain one ':'
fun parseVmProfSampleName(name: String): Sample {
  val parts = name.split(":")
  // A name with no colon is treated as a bare function name with no line or file.
  if (parts.size == 1) {
    val funname = parts[0]
    return FunctionSample(funname, null, null)
  }
  // For "py:main:12:C:x.py" there are five parts, so the file becomes "C:x.py". The line part must
  // be an integer, or `toInt` throws. With more than five parts, only `parts[3]` is kept as the
  // file.
  if (parts.size >= 4) {
    val funname = parts[1]
    val funline = parts[2].toInt()
    val filename = if (parts.size == 5) parts[3] + ":" + parts[4] else parts[3]
    return FunctionSample(funname, funline, filename)
  }
  // Names with two or three parts are not understood, so the whole name is kept as the file name.
  LOG.warn("Unrecognized node with name '$name'")
  return FunctionSample(null, null, name)
}
