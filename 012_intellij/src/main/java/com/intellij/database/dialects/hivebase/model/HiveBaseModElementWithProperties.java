/*
 * Mutable form of a Hive element with properties. It adds a list setter and a varargs overload
 * that forwards to it.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModNamedElement;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HiveBaseModElementWithProperties extends HiveBaseElementWithProperties, BasicModNamedElement {
  void setProperties(@NotNull List<NameValue> value);

  default void setProperties(NameValue... value) {
    // Arrays.asList wraps the array as a fixed-size list backed by it and passes it straight to
    // the list setter.
    setProperties(Arrays.asList(value));
  }
}
