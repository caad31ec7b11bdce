package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModTrigger kinds share.
 */
public interface OraModTrigger extends OraTrigger, BasicModTrigger, BasicModNamedElement, OraModSourceAware {
  /**
   * Column names must not be null; pass an empty list when there are none.
   */
  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setDependsOnIds(@NotNull Set<Long> dependsOnIds);

  void setErrors(@NotNull List<SourceError> errors);

  /**
   * Wraps the array with Arrays.asList, giving a fixed-size list backed by the array. A null array
   * throws.
   */
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  /**
   * Events must not be null; pass an empty set when there are none.
   */
  void setEvents(@NotNull Set<TrigEvent> events);

  void setInvalid(boolean invalid);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObfuscated(boolean obfuscated);

  void setObjectId(long objectId);

  void setSourceTextLength(int sourceTextLength);

  /**
   * The turn may be null.
   */
  void setTurn(@Nullable TrigTurn turn);
}
