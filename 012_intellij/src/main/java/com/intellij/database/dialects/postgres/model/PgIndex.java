package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseIndex;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index of the model (postgres).
 */
public interface PgIndex extends PgGPlumBaseIndex, BasicNamedElement, BasicIndex, BasicSchemaObject, BasicLeaf {
  /**
   * An index reports INDEX whatever its parent is, so code that branches on kind cannot tell a
   * table index from a mat view index.
   */
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  /**
   * The owner is any LikeStoredTable, so an index can sit on a local table or on a mat view; it
   * may be null, and the lookups below then return null too.
   */
  @Override
  @Nullable PgLikeStoredTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgIndex> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    PgLikeStoredTable parent = getParent();
    // The cast assumes the parent's schema is a PgSchema; any other schema type throws
    // ClassCastException here.
    return parent == null ? null : (PgSchema)parent.getSchema();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgLikeStoredTable parent = getParent();
    return parent == null ? null : (PgDatabase)parent.getDatabase();
  }

  default @Nullable PgLikeStoredTable getTable() {
    return getParent();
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

  default boolean isFunctionBased() {
    return false;
  }

  /**
   * Long.MIN_VALUE marks an unset object id. Export skips only this value, so an id of 0 is still
   * written.
   */
  default long getObjectId() {
    return -9223372036854775808L;
  }

  default boolean isPrimary() {
    return false;
  }

  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  default long getStateNumber() {
    return 0L;
  }

  default boolean isUnique() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is sent only when it differs from its default. Name is compared to NO_NAME by
    // reference, so an equal but distinct string is still exported. Booleans go out only when
    // true, and empty lists or sets not at all.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    String p6 = getCondition(); if (p6 != null) consumer.accept("Condition", PropertyConverter.export(p6));
    boolean p7 = isFunctionBased(); if (p7) consumer.accept("FunctionBased", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p8));
    boolean p9 = isPrimary(); if (p9) consumer.accept("Primary", PropertyConverter.export(p9));
    Set<String> p10 = getReverseColNames(); if (!p10.isEmpty()) consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(p10));
    long p11 = getStateNumber(); if (p11 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p11));
    boolean p12 = isUnique(); if (p12) consumer.accept("Unique", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Keep this list in step with exportProperties: the same names in the same order.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "Condition", "FunctionBased", "ObjectId", "Primary", "ReverseColNames", "StateNumber", "Unique");
  }
}
