package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchemaObject;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModSourceAware kinds share.
 */
public interface PgBaseModSourceAware extends PgBaseSourceAware, BasicModIdentifiedElement, BasicModNamedElement, BasicModSchemaObject, BasicModSourceAware {
  void setErrors(@NotNull List<SourceError> errors);

  /**
   * The varargs form wraps the array as a fixed-size list; called with no arguments, it sets an
   * empty list.
   */
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  void setStateNumber(long stateNumber);
}
