package com.intellij.database.dialects.postgres.model;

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
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user mapping of the model (postgres).
 */
public interface PgUserMapping extends BasicNamedElement, BasicIdentifiedElement, BasicMinorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.USER_MAPPING;
  }

  @Override
  @Nullable PgForeignServer getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgUserMapping> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgForeignServer parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable PgForeignServer getForeignServer() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default @NotNull List<String> getOptions() {
    return Collections.emptyList();
  }

  default @Nullable String getUser() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    long p5 = getObjectId(); if (p5 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p5));
    List<String> p6 = getOptions(); if (!p6.isEmpty()) consumer.accept("Options", PropertyConverter.exportListOfString(p6));
    String p7 = getUser(); if (p7 != null) consumer.accept("User", PropertyConverter.export(p7));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "ObjectId", "Options", "User");
  }
}
