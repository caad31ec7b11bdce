package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseCatalogObject;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * What the CatalogObject kinds share.
 */
public interface PgGPlumBaseCatalogObject extends PgBaseCatalogObject, BasicIdentifiedElement, BasicNamedElement {
  /**
   * These defaults report nothing recorded: not faceless, no owner and state number 0.
   * PgGPlumBaseModCatalogObject adds the setters.
   */
  default boolean isFaceless() {
    return false;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }
}
