package com.intellij.lang.javascript.index.flags;

/**
 * A flag of one bit.
 */
public class BooleanStructureElement extends FlagsStructureElement<Boolean> {
  @Override
  public int size() {
    return 1;
  }

  public boolean read(int flags) {
    // Shift, then mask. For example, with offset 3, flags 0b1000 read true.
    return (flags >> getOffset() & 1) != 0;
  }

  public int write(int flags, boolean value) {
    // Sets or clears only this bit; the other bits pass through unchanged.
    return value ? flags | 1 << getOffset() : flags & ~(1 << getOffset());
  }
}
