package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index of the model (mssql).
 */
public interface MsIndex extends BasicIndex, BasicArrangedElement, BasicNamedElement, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  @Nullable MsLikeTable getParent();

  default @Nullable MsLikeTable getLikeTable() {
    return getParent();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends MsIndex> getParentFamily() {
    return null;
  }

  /**
   * Taken from the parent, which may be any MsLikeTable. Null without a parent, and the cast
   * assumes an MsSchema.
   */
  @Override
  default @Nullable MsSchema getSchema() {
    MsLikeTable parent = getParent();
    return parent == null ? null : (MsSchema)parent.getSchema();
  }

  @Override
  default @Nullable MsDatabase getDatabase() {
    MsLikeTable parent = getParent();
    return parent == null ? null : (MsDatabase)parent.getDatabase();
  }

  default boolean isClustering() {
    return false;
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getCondition() {
    return null;
  }

  default @NotNull List<String> getIncludeColNames() {
    return Collections.emptyList();
  }

  /**
   * Position is a short. 0 is the default and is not exported, so position 0 and an unset position
   * export the same.
   */
  default short getPosition() {
    return (short)0;
  }

  /**
   * A set, not a list, so it keeps membership only and no order. It is exported with
   * exportSetOfString, unlike the column lists.
   */
  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  default boolean isUnique() {
    return false;
  }


  /**
   * Skips every default: false flags, null strings, empty lists and sets, and position 0. An index
   * that is only unique and clustered exports Name, Clustering and Unique.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    boolean p4 = isClustering(); if (p4) consumer.accept("Clustering", PropertyConverter.export(p4));
    List<String> p5 = getColNames(); if (!p5.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    String p7 = getCondition(); if (p7 != null) consumer.accept("Condition", PropertyConverter.export(p7));
    List<String> p8 = getIncludeColNames(); if (!p8.isEmpty()) consumer.accept("IncludeColNames", PropertyConverter.exportListOfString(p8));
    short p9 = getPosition(); if (p9 != (short)0) consumer.accept("Position", PropertyConverter.export(p9));
    Set<String> p10 = getReverseColNames(); if (!p10.isEmpty()) consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(p10));
    boolean p11 = isUnique(); if (p11) consumer.accept("Unique", PropertyConverter.export(p11));
  }

  /**
   * Same names in the same order as exportProperties writes them. Keep the two in step.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Clustering", "ColNames", "Comment", "Condition", "IncludeColNames", "Position", "ReverseColNames", "Unique");
  }
}
