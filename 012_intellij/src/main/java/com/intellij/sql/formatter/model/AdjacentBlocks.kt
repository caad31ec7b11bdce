package com.intellij.sql.formatter.model

/**
 * The two blocks around a place (a new line typed between them); either may be missing.
 */
class AdjacentBlocks(val block1: SqlBlock?, val block2: SqlBlock?) {
  /**
   * A missing block reads as NOTHING, so roles compare without null checks.
   */
  val role1: BlockRole get() = block1?.role ?: BlockRole.NOTHING
  val role2: BlockRole get() = block2?.role ?: BlockRole.NOTHING
}
