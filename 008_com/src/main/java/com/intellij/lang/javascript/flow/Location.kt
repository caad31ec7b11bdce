/*
 * Holds a Flow message's file path, start and end line and column, and start offset.
 */
package com.intellij.lang.javascript.flow

internal data class Location(
  val filePath: String,
  val line: Int,
  val column: Int,
  val lineEnd: Int,
  val columnEnd: Int,
  val offset: Int)
