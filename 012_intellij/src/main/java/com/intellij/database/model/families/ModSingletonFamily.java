package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;

import org.jetbrains.annotations.Nullable;

/**
 * A family of at most one element (such as the body of a package).
 */
public interface ModSingletonFamily<E extends BasicModElement> extends ModFamily<E> {
  default @Nullable E get() {
    // With more than one element, only the first is returned.
    return isEmpty() ? null : toList().get(0);
  }
}
