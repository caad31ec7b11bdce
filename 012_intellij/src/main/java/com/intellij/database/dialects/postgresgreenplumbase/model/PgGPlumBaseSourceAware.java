/*
 * Gives source-aware objects defaults of zero source text length, an immutable empty error list
 * and a valid state. Implementers override only what they actually track.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseSourceAware;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PgGPlumBaseSourceAware extends PgBaseSourceAware {
  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Override
  @NotNull
  default List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  @Override
  default boolean isInvalid() {
    return false;
  }
}
