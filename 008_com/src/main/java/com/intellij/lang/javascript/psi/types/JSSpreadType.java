package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.Nullable;

/** The type of a spread element, "...xs": of the spread collection, and of one element of it. */
public interface JSSpreadType extends JSType {
  /** The type of one element of the spread collection. */
  @Nullable
  JSType getComponentType();

  /** The type of the spread collection itself. */
  @Nullable
  JSType getInnerType();
}
