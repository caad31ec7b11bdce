package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseKey;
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
 * The key of the model (redshift).
 */
public interface RsKey extends PgBaseKey, BasicKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  @Override
  @Nullable RsTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsSchema getSchema() {
    RsTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable RsDatabase getDatabase() {
    RsTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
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
    long p6 = getObjectId(); if (p6 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p6));
    boolean p7 = isPrimary(); if (p7) consumer.accept("Primary", PropertyConverter.export(p7));
    long p8 = getStateNumber(); if (p8 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p8));
    String p9 = getUnderlyingIndexName(); if (p9 != null) consumer.accept("UnderlyingIndexName", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "ObjectId", "Primary", "StateNumber", "UnderlyingIndexName");
  }
}
