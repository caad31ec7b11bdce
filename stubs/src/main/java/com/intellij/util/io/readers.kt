// Stand-in for the host IDE's platform: reading text of a known length from a reader.
@file:JvmName("ReadersKt")
package com.intellij.util.io

import java.io.Reader

/** Reads up to the length of characters (fewer when the reader ends). */
fun readCharSequence(reader: Reader, length: Int): CharSequence {
  val buffer = CharArray(length)
  var count = 0
  while (count < length) {
    val n = reader.read(buffer, count, length - count)
    if (n < 0) break
    count += n
  }
  return String(buffer, 0, count)
}

@JvmName("readCharSequenceOf")
fun Reader.readCharSequence(length: Int): CharSequence = readCharSequence(this, length)
