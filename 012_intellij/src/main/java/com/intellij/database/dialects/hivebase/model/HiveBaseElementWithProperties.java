package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicNamedElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the ElementWithProperties kinds (schemas, tables, views) share: their list of name-value properties.
 */
public interface HiveBaseElementWithProperties extends BasicNamedElement, HiveBaseMixinElementWithProperties {
  /**
   * Defaults to an immutable empty list rather than null, so callers can iterate without a check
   * but must not add to it.
   */
  default @NotNull List<NameValue> getProperties() {
    return Collections.emptyList();
  }
}
