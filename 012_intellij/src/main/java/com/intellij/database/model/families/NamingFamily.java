package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A family whose elements are found by name.
 */
public interface NamingFamily<E extends BasicElement> extends Family<E> {
  /**
   * The first element with that name, or null.
   */
  @Nullable E get(@NotNull String name);

  /**
   * The element of the name; unless caseSensitive, the first whose name equals it ignoring case when none equals it.
   */
  default @Nullable E get(@NotNull String name, boolean caseSensitive) {
    E e = get(name);
    // An exact match always wins: with "Foo" and "FOO" both present, get("FOO", false) returns
    // "FOO".
    if (e != null || caseSensitive) return e;
    for (E element : this) {
      // Elements with a null name never match here.
      if (name.equalsIgnoreCase(element.getName())) return element;
    }
    return null;
  }
}
