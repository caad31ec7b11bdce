package com.intellij.database.dialects.base.generator

/**
 * What an operation does (create, alter, drop, ...); generators name their own.
 */
class OperationType(val name: String) {
  /**
   * Not a data class: types compare by identity, so two types made with one name differ.
   */
  override fun toString(): String = name
}
