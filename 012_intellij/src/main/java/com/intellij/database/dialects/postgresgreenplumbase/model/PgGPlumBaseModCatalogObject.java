package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModCatalogObject;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModCatalogObject kinds share.
 */
public interface PgGPlumBaseModCatalogObject extends PgGPlumBaseCatalogObject, PgBaseModCatalogObject, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * These setters cover the values PgGPlumBaseCatalogObject defaults. The owner may be set to
   * null.
   */
  void setFaceless(boolean faceless);

  void setOwner(@Nullable String owner);

  void setStateNumber(long stateNumber);
}
