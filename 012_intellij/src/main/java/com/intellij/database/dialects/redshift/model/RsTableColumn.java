package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDistTableColumn;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column of the model (redshift).
 */
public interface RsTableColumn extends PgBaseTableColumn, BasicDistTableColumn, BasicTableColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable RsTable getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends RsTableColumn> getParentFamily() {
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

  default @Nullable RsTable getTable() {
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

  default boolean isDistKey() {
    return false;
  }

  default @Nullable String getEncoding() {
    return null;
  }

  default boolean isNotNull() {
    return false;
  }

  default short getPosition() {
    return (short) 0;
  }

  default int getSortKeyOrder() {
    return 0;
  }

  default long getStateNumber() {
    return 0L;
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
    boolean p7 = isDistKey(); if (p7) consumer.accept("DistKey", PropertyConverter.export(p7));
    String p8 = getEncoding(); if (p8 != null) consumer.accept("Encoding", PropertyConverter.export(p8));
    boolean p9 = isNotNull(); if (p9) consumer.accept("NotNull", PropertyConverter.export(p9));
    short p10 = getPosition(); if (p10 != (short) 0) consumer.accept("Position", PropertyConverter.export(p10));
    int p11 = getSortKeyOrder(); if (p11 != 0) consumer.accept("SortKeyOrder", PropertyConverter.export(p11));
    long p12 = getStateNumber(); if (p12 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "DataType", "DefaultExpression", "DistKey", "Encoding", "NotNull", "Position", "SortKeyOrder", "StateNumber");
  }
}
