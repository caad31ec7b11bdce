package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.MsRoutineType;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModMajorObject kinds share.
 */
public interface MsModMajorObject extends MsMajorObject, BasicModMajorObject, BasicModNamedElement, BasicModIdentifiedElement {
  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModArgument> getArguments();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModRoutineColumn> getColumns();

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setEncrypted(boolean encrypted);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);

  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  void setRoutineType(@Nullable MsRoutineType routineType);

  void setSourceTextLength(int sourceTextLength);
}
