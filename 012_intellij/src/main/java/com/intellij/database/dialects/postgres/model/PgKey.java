package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key of the model (postgres).
 */
public interface PgKey extends PgGPlumBaseKey, BasicKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  @Override
  @Nullable PgLocalTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    PgLocalTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgLocalTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable PgLocalTable getLocalTable() {
    return getParent();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isDeferrable() {
    return false;
  }

  default boolean isInitiallyDeferred() {
    return false;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default boolean isPrimary() {
    return false;
  }

  default long getStateNumber() {
    return 0L;
  }

  default @Nullable String getUnderlyingIndexName() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isDeferrable(); if (p6) consumer.accept("Deferrable", PropertyConverter.export(p6));
    boolean p7 = isInitiallyDeferred(); if (p7) consumer.accept("InitiallyDeferred", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p8));
    boolean p9 = isPrimary(); if (p9) consumer.accept("Primary", PropertyConverter.export(p9));
    long p10 = getStateNumber(); if (p10 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p10));
    String p11 = getUnderlyingIndexName(); if (p11 != null) consumer.accept("UnderlyingIndexName", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "Deferrable", "InitiallyDeferred", "ObjectId", "Primary", "StateNumber", "UnderlyingIndexName");
  }
}
