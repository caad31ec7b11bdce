package com.intellij.lang.javascript.psi;

/**
 * A statement; a suppression comment right before it turns inspections off in it.
 */
public interface JSStatement extends JSSourceElement, JSSuppressionHolder {
  /**
   * Shared zero-length array for empty statement results.
   */
  JSStatement[] EMPTY = new JSStatement[0];

  /** Adds a copy of the statement just before this one, in this one's parent; the copy added. */
  default JSStatement addStatementBefore(JSStatement toAdd) {
    // getParent() must be non-null, and the element added must be a statement for the cast.
    return (JSStatement)getParent().addBefore(toAdd, this);
  }
}
