@file:JvmName("ScriptingFun")

package com.intellij.database.script.generator

import com.intellij.database.model.basic.BasicTrigger

/**
 * The non-null parts joined by spaces, or null when there is none.
 */
fun phrase(vararg parts: String?): String? = parts.filterNotNull().takeIf { it.isNotEmpty() }?.joinToString(" ")

/**
 * Appends the non-null parts joined by spaces.
 */
fun CodeTextBuilder.phrase(vararg parts: String?) {
  // The call is fully qualified so it reaches the top-level phrase instead of recursing into this
  // extension.
  com.intellij.database.script.generator.phrase(*parts)?.let { appendSimple(it) }
}

/**
 * The text without the blank lines it starts with.
 */
fun CharSequence.removeHeadingEmptyLines(): CharSequence {
  var start = 0
  var i = 0
  while (i < length) {
    val c = this[i]
    // Only whole blank lines are removed, because start moves just past each newline. For example,
    // "\n  \n  x" gives "  x", keeping the indent of the first line with text.
    if (c == '\n') start = i + 1
    else if (!c.isWhitespace()) break
    i++
  }
  return subSequence(start, length)
}

/**
 * The trigger's events as a trigger header names them, e.g. "insert or update".
 */
fun makeTriggerEventString(trigger: BasicTrigger): String =
  trigger.events.joinToString(" or ") { it.name.lowercase() }
