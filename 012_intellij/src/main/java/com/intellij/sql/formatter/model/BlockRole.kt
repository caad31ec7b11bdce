package com.intellij.sql.formatter.model

/**
 * What a block is to the block that holds it: the opening (PREFIX) and closing (SUFFIX) of a list, its ELEMENTs and their
 * DELIMITERs, the main part (ESSENCE, e.g. a column's type), or nothing in particular.
 */
class BlockRole private constructor(private val name: String) {
  /**
   * The constructor is private, so only the six constants below exist and roles can be compared by
   * identity.
   */
  override fun toString(): String = name

  companion object {
    @JvmField val NOTHING = BlockRole("NOTHING")
    @JvmField val PREFIX = BlockRole("PREFIX")
    @JvmField val ESSENCE = BlockRole("ESSENCE")
    @JvmField val ELEMENT = BlockRole("ELEMENT")
    @JvmField val DELIMITER = BlockRole("DELIMITER")
    @JvmField val SUFFIX = BlockRole("SUFFIX")
  }
}
