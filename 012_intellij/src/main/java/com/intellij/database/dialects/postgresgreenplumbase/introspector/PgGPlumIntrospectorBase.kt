package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSequence
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.properties.CascadeRule
import java.util.EnumSet

/**
 * Without a minimum value the sequence keeps its current parameters untouched.
 */
internal fun assignSequenceParams(sequence: PgGPlumBaseModSequence, s: PgGPlumBaseIntroQueries.OneSequence) {
  if (s.min_value == null) return
  // Values equal to the defaults become null, so a sequence with start 1 and step 1 stores only
  // its non-default bounds.
  val next = s.next_value.orNullIf(1)
  val min = s.min_value.orNullIf(1)
  val max = s.max_value.orNullIf(Long.MAX_VALUE)
  val inc = s.inc_value.orNullIf(1)

  sequence.sequenceIdentity = SequenceIdentity.of(min, next, inc, max)
  sequence.cycled = s.cycle_option
  // A missing cache size is stored as 1.
  sequence.cacheSize = s.cache_size ?: 1
  sequence.dataType = s.data_type
}

/**
 * Maps null or the given default to null; for example 5 with default 1 stays 5, while 1 becomes
 * null.
 */
private fun Long?.orNullIf(defaultVal: Long): Long? = if (this == null || this == defaultVal) null else this

/**
 * Bit 4 means INSERT, 8 DELETE and 16 UPDATE; for example bits 20 give INSERT and UPDATE.
 */
internal fun makeTrigEvents(bits: Byte): Set<TrigEvent> {
  val events = EnumSet.noneOf(TrigEvent::class.java)

  if ((4 and bits.toInt()) != 0) {
    events.add(TrigEvent.INSERT)
  }
  if ((8 and bits.toInt()) != 0) {
    events.add(TrigEvent.DELETE)
  }
  if ((16 and bits.toInt()) != 0) {
    events.add(TrigEvent.UPDATE)
  }

  return events
}

/**
 * Any code other than c, d, n or r maps to no_action.
 */
internal fun cascadeRule(c: Char): CascadeRule {
  when (c) {
    'c' -> return CascadeRule.cascade
    'd' -> return CascadeRule.set_default
    'n' -> return CascadeRule.set_null
    'r' -> return CascadeRule.restrict
    else -> return CascadeRule.no_action
  }
}
