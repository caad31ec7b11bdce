/*
 * Holds the resolve and output sections of a webpack config. Equality and hashing use both
 * sections, but emptiness looks only at resolve.
 */
package com.intellij.lang.javascript.buildTools.webpack

import kotlin.collections.emptyList

class WebPackConfig(var resolve: WebPackResolve = WebPackResolve(),
                    var output: WebPackOutput = WebPackOutput()
) {
  /**
   * Extensions that are null or an empty list both count as empty.
   */
  fun isEmpty() = isEmptyRoots() && resolve.alias.isEmpty() && resolve.extensions.isNullOrEmpty()
  fun isEmptyRoots() = resolve.anyModules().isEmpty() && resolve.roots.isEmpty()
  /**
   * Lets callers ignore the difference between absent and empty extensions.
   */
  fun extensions() = resolve.extensions ?: emptyList()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as WebPackConfig

    if (resolve != other.resolve) return false
    if (output != other.output) return false

    return true
  }

  override fun hashCode(): Int {
    var result = resolve.hashCode()
    result = 31 * result + output.hashCode()
    return result
  }
}
