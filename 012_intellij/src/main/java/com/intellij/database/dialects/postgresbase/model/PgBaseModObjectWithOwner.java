package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModObjectWithOwner kinds share.
 */
public interface PgBaseModObjectWithOwner extends PgBaseObjectWithOwner, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * Implementations override isFaceless and getOwner as well; their defaults ignore what is set
   * here.
   */
  void setFaceless(boolean faceless);

  void setOwner(@Nullable String owner);
}
