package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.SourceError;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModRoutine kinds share.
 */
public interface OraModRoutine extends OraRoutine, BasicModRoutine {
  @Override
  @NotNull ModPositioningNamingFamily<? extends OraModArgument> getArguments();

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setDependsOnIds(@NotNull Set<Long> dependsOnIds);

  void setDeterministic(boolean deterministic);

  void setErrors(@NotNull List<SourceError> errors);

  void setInvalid(boolean invalid);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObfuscated(boolean obfuscated);

  void setObjectId(long objectId);

  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  void setSourceTextLength(int sourceTextLength);
}
