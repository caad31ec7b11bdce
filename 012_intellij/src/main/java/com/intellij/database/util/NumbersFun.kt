/*
 * Byte and Short bit helpers: small named constants, unsigned widening to Int, and/or and bit
 * tests done on the widened values and narrowed back, plus zero-padding an Int to a fixed width.
 */
@file:JvmName("NumbersFun")

package com.intellij.database.util

const val _0_: Byte = 0x00
const val _1_: Byte = 0x01
const val _2_: Byte = 0x02
const val _3_: Byte = 0x03
const val _4_: Byte = 0x04

const val __0__: Short = 0x0000
const val __1__: Short = 0x0001
const val __2__: Short = 0x0002

inline fun Byte.toUnsignedInt(): Int = java.lang.Byte.toUnsignedInt(this)
inline fun Short.toUnsignedInt(): Int = java.lang.Short.toUnsignedInt(this)

/**
 * Both sides widen unsigned, so the byte 0x80 is 128, not -128, and the Int overloads mask only
 * against those eight bits before narrowing back.
 */
inline infix fun Byte.and(that: Byte): Byte = (toUnsignedInt() and that.toUnsignedInt()).toByte()
inline infix fun Byte.and(that: Int): Byte = (toUnsignedInt() and that).toByte()
inline infix fun Byte.or(that: Byte): Byte = (toUnsignedInt() or that.toUnsignedInt()).toByte()
inline infix fun Byte.or(that: Int): Byte = (toUnsignedInt() or that).toByte()

inline infix fun Short.and(that: Short): Short = (toUnsignedInt() and that.toUnsignedInt()).toShort()
inline infix fun Short.and(that: Int): Short = (toUnsignedInt() and that).toShort()
inline infix fun Short.or(that: Short): Short = (toUnsignedInt() or that.toUnsignedInt()).toShort()
inline infix fun Short.or(that: Int): Short = (toUnsignedInt() or that).toShort()

inline infix fun Byte.hasBit(that: Byte): Boolean = (toUnsignedInt() and that.toUnsignedInt()) != 0
inline infix fun Byte.hasBit(that: Int): Boolean = (toUnsignedInt() and that) != 0

/**
 * Pads zeros after any minus sign until digits is reached, and digits counts the sign: -5 with
 * digits 4 gives -005, and longer values stay as they are.
 */
fun Int.toFixString(digits: Int): String {
  val b = StringBuilder(digits)
  b.append(this@toFixString)
  val p = if (this@toFixString < 0) 1 else 0
  while (b.length < digits) b.insert(p, '0')
  return b.toString()
}
