package com.intellij.database.script.generator

/**
 * Where the code being generated goes: a statement of its own, inside a statement, a table body or a column definition.
 */
enum class ScriptLocus {
  OUTSIDE,
  IN_STATEMENT,
  IN_TABLE,
  IN_COLUMN
}
