package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.properties.PgFireMode;

import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTrigger kinds share.
 */
public interface PgGPlumBaseLikeTrigger extends BasicIdentifiedElement, BasicLeaf, BasicNamedElement, BasicTrigger {
  /**
   * Null means no fire mode is recorded, not some default mode. The state number defaults to 0.
   */
  default @Nullable PgFireMode getFireMode() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }
}
