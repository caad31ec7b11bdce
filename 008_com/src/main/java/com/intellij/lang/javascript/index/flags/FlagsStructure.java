package com.intellij.lang.javascript.index.flags;

/**
 * The layout of a stub's flags: its elements take bits one after the other, after those of the
 * structure it extends (so a subclass of a stub adds its flags after its base's).
 */
public class FlagsStructure {
  private final int mySize;

  public FlagsStructure(FlagsStructureElement<?>... elements) {
    this(null, elements);
  }

  public FlagsStructure(FlagsStructure base, FlagsStructureElement<?>... elements) {
    // The base's bits come first, and this structure's elements start right after them.
    int offset = base == null ? 0 : base.mySize;
    for (FlagsStructureElement<?> element : elements) {
      // Throws when the element already sits in another structure, so each element object belongs
      // to one structure only.
      element.setOffset(offset);
      offset += element.size();
    }
    // At most 32 bits. For example, a 30-bit base plus two 2-bit elements needs 34 and throws.
    if (offset > Integer.SIZE) throw new IllegalArgumentException("Flags take " + offset + " bits, more than an int holds");
    mySize = offset;
  }

  /** The bits all the elements take. */
  public int size() {
    return mySize;
  }
}
