package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Extension kinds share.
 */
public interface PgGPlumBaseExtension extends BasicIdentifiedElement, BasicNamedElement {
  /**
   * These defaults describe an extension with nothing recorded: an empty list of updates rather
   * than null, no schema id or name, state 0 and no version.
   */
  default @NotNull List<String> getAvailableUpdates() {
    return Collections.emptyList();
  }

  default @Nullable Long getSchemaId() {
    return null;
  }

  default @Nullable String getSchemaName() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }

  default @Nullable String getVersion() {
    return null;
  }
}
