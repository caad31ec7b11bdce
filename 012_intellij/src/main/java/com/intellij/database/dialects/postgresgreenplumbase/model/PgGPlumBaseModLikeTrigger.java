package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.properties.PgFireMode;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeTrigger kinds share.
 */
public interface PgGPlumBaseModLikeTrigger extends PgGPlumBaseLikeTrigger, BasicModIdentifiedElement, BasicModNamedElement, BasicModTrigger {
  /**
   * A null fire mode is accepted. Rules and triggers both redeclare these two setters with the
   * same signatures.
   */
  void setFireMode(@Nullable PgFireMode fireMode);

  void setStateNumber(long stateNumber);
}
