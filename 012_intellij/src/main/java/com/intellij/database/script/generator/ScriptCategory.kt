package com.intellij.database.script.generator

/**
 * What a script does with the task's elements.
 */
enum class ScriptCategory {
  /** The statement that creates each element, with what is written inside it (columns, inline keys). */
  CREATE_DEFINITION,
  /** The statements that create each element and everything it holds. */
  CREATE_COMPLETE,
  /** The statements that turn the source model's elements into the target model's. */
  ALTER,
  DROP,
  /**
   * The CASCADE and USE_DELETE options describe themselves as applying to truncation.
   */
  TRUNCATE,
  RECOMPILE,
  /** A call of each routine. */
  EXECUTE
}
