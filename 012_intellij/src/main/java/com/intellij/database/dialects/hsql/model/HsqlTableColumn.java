package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column of the model (hsql).
 */
public interface HsqlTableColumn extends HsqlLikeColumn, BasicTableColumn, BasicLeaf, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable HsqlTable getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends HsqlTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable HsqlSchema getSchema() {
    HsqlTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable HsqlDatabase getDatabase() {
    HsqlTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable HsqlTable getTable() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  default boolean isNotNull() {
    return false;
  }

  default short getPosition() {
    return (short) 0;
  }

  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    DataType p5 = getDataType(); if (p5 != null && p5 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p5));
    String p6 = getDefaultExpression(); if (p6 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p6));
    boolean p7 = isNotNull(); if (p7) consumer.accept("NotNull", PropertyConverter.export(p7));
    short p8 = getPosition(); if (p8 != (short) 0) consumer.accept("Position", PropertyConverter.export(p8));
    SequenceIdentity p9 = getSequenceIdentity(); if (p9 != null) consumer.accept("SequenceIdentity", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "DataType", "DefaultExpression", "NotNull", "Position", "SequenceIdentity");
  }
}
