package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.MsRoutineType;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTable kinds share.
 */
public interface MsLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement, BasicIdentifiedElement {
  @NotNull PositioningNamingFamily<? extends MsArgument> getArguments();

  @NotNull PositioningNamingFamily<? extends MsRoutineColumn> getColumns();

  @Nullable Date getCreatedTimestamp();

  boolean isEncrypted();

  @Nullable Date getModifiedTimestamp();

  @NotNull DasRoutine.Kind getRoutineKind();

  @Nullable MsRoutineType getRoutineType();

  int getSourceTextLength();
}
