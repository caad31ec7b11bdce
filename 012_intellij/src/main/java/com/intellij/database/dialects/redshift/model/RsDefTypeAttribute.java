package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseDefTypeAttribute;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The object attribute of the model (redshift).
 */
public interface RsDefTypeAttribute extends PgBaseDefTypeAttribute, BasicNamedElement, BasicMinorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.OBJECT_ATTRIBUTE;
  }

  @Override
  @Nullable RsDefType getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends RsDefTypeAttribute> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsSchema getSchema() {
    RsDefType parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable RsDatabase getDatabase() {
    RsDefType parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable RsDefType getDefType() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default short getPosition() {
    return (short) 0;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    DataType p5 = getDataType(); if (p5 != null && p5 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p5));
    short p6 = getPosition(); if (p6 != (short) 0) consumer.accept("Position", PropertyConverter.export(p6));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "DataType", "Position");
  }
}
