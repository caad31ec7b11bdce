package com.intellij.database.model.basic;



/**
 * An element that carries the id the database gives its object.
 */
public interface BasicIdentifiedElement extends BasicElement {
  /** The object id when the database gave none. */
  long NO_ID = Long.MIN_VALUE;

  /**
   * The id of the object in the database, or {@link #NO_ID}.
   */
  default long getObjectId() {
    // Long.MIN_VALUE, so zero and every other negative remain usable ids.
    return NO_ID;
  }
}
