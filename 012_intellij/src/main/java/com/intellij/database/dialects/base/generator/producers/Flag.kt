/*
 * Stores a boolean as a signed short so it can be masked for a while: a positive state reads true,
 * and hide negates it around a block, so a set flag reads false inside and true afterwards.
 */
package com.intellij.database.dialects.base.generator.producers

class Flag(v: Boolean) {
  var state: Short = (if (v) 1 else 0).toShort()
  var v: Boolean
    get() {
      return state > 0
    }
    set(value) {
      state = (if (value) 1 else 0).toShort()
    }

  // Runs the block with the flag temporarily switched off by negating the state
  inline fun hide(f: Boolean, block: () -> Unit) {
    if (f) {
      if (!v) block()
      else {
        state = (-state).toShort()
        block()
        state = (-state).toShort()
      }
    }
    else block()
  }

  /**
   * Same as hide(true, block).
   */
  inline fun hide(block: () -> Unit) {
    if (!v) block()
    else {
      state = (-state).toShort()
      block()
      state = (-state).toShort()
    }
  }


  override fun toString(): String {
    return v.toString()
  }
}
