package com.intellij.lang.javascript.index.flags;

/**
 * A value kept in some bits of a stub's flags; the structure it belongs to gives it its place.
 */
public abstract class FlagsStructureElement<T> {
  /**
   * -1 means that no structure has placed the element yet.
   */
  private int myOffset = -1;

  /** How many bits the value takes. */
  public abstract int size();

  public int getOffset() {
    // Reading or writing a flag before its structure is built throws.
    if (myOffset < 0) throw new IllegalStateException("The flag is in no structure");
    return myOffset;
  }

  void setOffset(int offset) {
    // An offset is set once; placing the same element twice throws.
    if (myOffset >= 0) throw new IllegalStateException("The flag is already in a structure");
    myOffset = offset;
  }
}
