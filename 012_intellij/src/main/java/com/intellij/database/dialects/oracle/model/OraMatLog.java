package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The mat log of the model (oracle).
 */
public interface OraMatLog extends BasicNamedElement, BasicMinorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.MAT_LOG;
  }

  @Override
  @Nullable OraTable getParent();

  @Override
  default @Nullable Family<? extends OraMatLog> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    OraTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable OraTable getTable() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isWithNewValues() {
    return false;
  }

  default boolean isWithObjectId() {
    return false;
  }

  default boolean isWithPrimaryKey() {
    return false;
  }

  default boolean isWithRowId() {
    return false;
  }

  default boolean isWithSequence() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isWithNewValues(); if (p5) consumer.accept("WithNewValues", PropertyConverter.export(p5));
    boolean p6 = isWithObjectId(); if (p6) consumer.accept("WithObjectId", PropertyConverter.export(p6));
    boolean p7 = isWithPrimaryKey(); if (p7) consumer.accept("WithPrimaryKey", PropertyConverter.export(p7));
    boolean p8 = isWithRowId(); if (p8) consumer.accept("WithRowId", PropertyConverter.export(p8));
    boolean p9 = isWithSequence(); if (p9) consumer.accept("WithSequence", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "WithNewValues", "WithObjectId", "WithPrimaryKey", "WithRowId", "WithSequence");
  }
}
