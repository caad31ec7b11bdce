package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the SourceAware kinds share.
 */
public interface PgBaseSourceAware extends BasicIdentifiedElement, BasicNamedElement, BasicSchemaObject, BasicSourceAware {
  /**
   * The default is an immutable empty list, not null, so callers can iterate without a check.
   */
  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  /**
   * Kinds that keep no state number report 0.
   */
  default long getStateNumber() {
    return 0L;
  }
}
