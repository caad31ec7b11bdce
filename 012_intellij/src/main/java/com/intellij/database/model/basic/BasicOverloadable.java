package com.intellij.database.model.basic;

import com.intellij.database.model.families.Family;

import org.jetbrains.annotations.NotNull;

/**
 * An element that may share its name with others (overloaded routines).
 */
public interface BasicOverloadable extends BasicElement {
  /**
   * The element's number among the elements of the same name (overloads), 0 when it has none.
   */
  default short getOverloadIndex() {
    Family<? extends BasicElement> family = getParentFamily();
    if (family == null) return 0;
    // Counts the earlier family members with the same name. For example, the third of three
    // routines named alike gets 2.
    short index = 0;
    for (BasicElement e : family) {
      if (e == this) return index;
      if (e.getName().equals(getName())) index++;
    }
    // An element not found in its family gets 0, the same as the first overload.
    return 0;
  }

  /**
   * The name, for an overload after the first with its overload index ("twice#1"), so overloads have paths of their own.
   */
  @Override
  default @NotNull String identity(boolean includingSurrogate) {
    String identity = BasicElement.super.identity(includingSurrogate);
    short index = getOverloadIndex();
    return index == 0 ? identity : identity + "#" + index;
  }
}
