package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModObjectWithOwner;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSequence;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModSequence kinds share.
 */
public interface PgGPlumBaseModSequence extends PgGPlumBaseSequence, PgGPlumBaseModCatalogObject, BasicModSequence, BasicModMajorObject, BasicModNamedElement, PgBaseModObjectWithOwner {
  /**
   * A sequence's parent is always its schema, so getSchema just returns getParent.
   */
  @Override
  default @NotNull PgGPlumBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull PgGPlumBaseModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModSequence> getParentFamily();

  void setComment(@Nullable String comment);

  void setStateNumber(long stateNumber);

  void setOwner(@Nullable String owner);

  void setFaceless(boolean faceless);

  /**
   * Identity and data type may be null. Here the data type is a plain string, not a DataType.
   */
  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);

  void setCycled(boolean cycled);

  /**
   * The cache size is a long.
   */
  void setCacheSize(long cacheSize);

  void setDataType(@Nullable String dataType);

  void setOwnedByColumn(boolean ownedByColumn);
}
