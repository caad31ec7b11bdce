package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default of the model (mssql).
 */
public interface MsDefaultConstraint extends MsConstraint, BasicNamedElement, BasicIdentifiedElement, BasicMinorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.DEFAULT;
  }

  @Override
  @Nullable MsStoredTable getParent();

  default @Nullable MsStoredTable getStoredTable() {
    return getParent();
  }

  @Override
  default @Nullable NamingIdentifyingFamily<? extends MsDefaultConstraint> getParentFamily() {
    return null;
  }

  /**
   * Taken from the parent table, and null when the default has no parent. The cast assumes the
   * table's schema is an MsSchema.
   */
  @Override
  default @Nullable MsSchema getSchema() {
    MsStoredTable parent = getParent();
    return parent == null ? null : (MsSchema)parent.getSchema();
  }

  /**
   * Taken from the parent table like getSchema, and null without a parent.
   */
  @Override
  default @Nullable MsDatabase getDatabase() {
    MsStoredTable parent = getParent();
    return parent == null ? null : (MsDatabase)parent.getDatabase();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  default boolean isDeferrable() {
    return false;
  }

  default boolean isInitiallyDeferred() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE marks an unknown object id and is left out of the export.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }


  /**
   * Each property is written only when it differs from its default: NO_NAME, false, null, an empty
   * list or Long.MIN_VALUE. A default with only a name and an expression exports just those two.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // An identity check: only the NO_NAME instance itself is skipped. An equal string made
    // elsewhere is still written.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    Date p6 = getCreatedTimestamp(); if (p6 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p6));
    String p7 = getDefaultExpression(); if (p7 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p7));
    boolean p8 = isDeferrable(); if (p8) consumer.accept("Deferrable", PropertyConverter.export(p8));
    boolean p9 = isInitiallyDeferred(); if (p9) consumer.accept("InitiallyDeferred", PropertyConverter.export(p9));
    Date p10 = getModifiedTimestamp(); if (p10 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p10));
    long p11 = getObjectId(); if (p11 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p11));
  }

  /**
   * Every exportable property, in the order exportProperties writes them. Keep the two in step.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "CreatedTimestamp", "DefaultExpression", "Deferrable", "InitiallyDeferred", "ModifiedTimestamp", "ObjectId");
  }
}
