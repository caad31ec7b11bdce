package com.intellij.sql.formatter.model

/**
 * How a block with parts is laid out: not decided yet, on one row (it was written on one line and needs no more), or
 * expanded over several rows.
 */
enum class BlockShape {
  /**
   * Starting state. makeSmartSpacing treats it like DECIDED_TO_EXPAND, keeping a line break of the
   * text.
   */
  UNDECIDED,
  DECIDED_TO_ONE_ROW,
  DECIDED_TO_EXPAND
}
