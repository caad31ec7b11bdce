package com.intellij.database.script.generator

/**
 * The scripting options the generators read.
 */
object ScriptingOptionStatic {
  /** Execute: return the routine's results as result sets rather than printing them. */
  @JvmField val CALL = ScriptingOption("CALL", false)
  /** Truncate: also truncate the tables that refer to the truncated ones. */
  @JvmField val CASCADE = ScriptingOption("CASCADE", false)
  /** Qualify names with their schema: only outside the current schema (AUTO), never or always. */
  @JvmField val CONSIDER_SCHEMA_NAME = ScriptingOption("CONSIDER_SCHEMA_NAME", AutoNeverAlways.AUTO)
  /** Write the names the database made up for unnamed constraints and indices. */
  @JvmField val CONSIDER_SURROGATE_NAMES = ScriptingOption("CONSIDER_SURROGATE_NAMES", false)
  /**
   * Each option from here on is off unless the task's options set it to true.
   */
  @JvmField val CREATE_IF_NOT_EXISTS = ScriptingOption("CREATE_IF_NOT_EXISTS", false)
  @JvmField val CREATE_OR_REPLACE = ScriptingOption("CREATE_OR_REPLACE", false)
  @JvmField val DROP_CASCADE = ScriptingOption("DROP_CASCADE", false)
  @JvmField val IF_EXISTS = ScriptingOption("IF_EXISTS", false)
  @JvmField val IGNORE_DEFINER = ScriptingOption("IGNORE_DEFINER", false)
  @JvmField val IGNORE_OWNER = ScriptingOption("IGNORE_OWNER", false)
  @JvmField val PURGE_MV_LOG = ScriptingOption("PURGE_MV_LOG", false)
  @JvmField val RESTART_IDENTITY = ScriptingOption("RESTART_IDENTITY", false)
  @JvmField val REUSE_STORAGE = ScriptingOption("REUSE_STORAGE", false)
  /** Truncate: write delete statements instead. */
  @JvmField val USE_DELETE = ScriptingOption("USE_DELETE", false)
}
