// Stand-in for the host IDE's CSS plug-in: a node of a value grammar, with how often it occurs (a max of -1 is unbounded) and
// whether its repetitions are separated by commas.
package com.intellij.psi.css.descriptor.value;

import org.jetbrains.annotations.Nullable;

public abstract class CssValueDescriptor implements Cloneable {
  private final int myMinOccur;
  private final int myMaxOccur;
  private final boolean myCommaSeparated;
  @Nullable private CssValueDescriptor myParent;

  protected CssValueDescriptor(int minOccur, int maxOccur, boolean commaSeparated) {
    myMinOccur = minOccur;
    myMaxOccur = maxOccur;
    myCommaSeparated = commaSeparated;
  }

  public int getMinOccur() { return myMinOccur; }

  /** -1 for no limit. */
  public int getMaxOccur() { return myMaxOccur; }

  public boolean isCommaSeparated() { return myCommaSeparated; }

  /** A copy of this descriptor placed under the given parent; this one stays as it is. */
  public CssValueDescriptor withParent(@Nullable CssValueDescriptor parent) {
    try {
      CssValueDescriptor copy = (CssValueDescriptor)clone();
      copy.myParent = parent;
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
