package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server of the model (postgres).
 */
public interface PgForeignServer extends BasicNamedElement, BasicIdentifiedElement, BasicMinorObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SERVER;
  }

  @Override
  @Nullable PgForeignDataWrapper getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgForeignServer> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgForeignDataWrapper parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull NamingIdentifyingFamily<? extends PgUserMapping> getUserMappings();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.USER_MAPPING);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getUserMappings());
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isFaceless() {
    return false;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default @NotNull List<String> getOptions() {
    return Collections.emptyList();
  }

  default @Nullable String getOwner() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }

  default @Nullable String getType() {
    return null;
  }

  default @Nullable String getVersion() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isFaceless(); if (p5) consumer.accept("Faceless", PropertyConverter.export(p5));
    long p6 = getObjectId(); if (p6 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p6));
    List<String> p7 = getOptions(); if (!p7.isEmpty()) consumer.accept("Options", PropertyConverter.exportListOfString(p7));
    String p8 = getOwner(); if (p8 != null) consumer.accept("Owner", PropertyConverter.export(p8));
    long p9 = getStateNumber(); if (p9 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p9));
    String p10 = getType(); if (p10 != null) consumer.accept("Type", PropertyConverter.export(p10));
    String p11 = getVersion(); if (p11 != null) consumer.accept("Version", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Faceless", "ObjectId", "Options", "Owner", "StateNumber", "Type", "Version");
  }
}
