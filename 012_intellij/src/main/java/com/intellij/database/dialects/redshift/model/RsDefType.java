package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseDefType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The object type of the model (redshift).
 */
public interface RsDefType extends PgBaseDefType, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.OBJECT_TYPE;
  }

  @Override
  @Nullable RsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsDefType> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable RsDatabase getDatabase() {
    RsSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull PositioningNamingFamily<? extends RsDefTypeAttribute> getAttributes();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.OBJECT_ATTRIBUTE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getAttributes());
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  default @Nullable String getDefinition() {
    return null;
  }

  default boolean isNotNull() {
    return false;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default long getStateNumber() {
    return 0L;
  }

  default @NotNull PgDataTypeSubKind getSubKind() {
    return PgDataTypeSubKind.NONE;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    String p5 = getDefaultExpression(); if (p5 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p5));
    String p6 = getDefinition(); if (p6 != null) consumer.accept("Definition", PropertyConverter.export(p6));
    boolean p7 = isNotNull(); if (p7) consumer.accept("NotNull", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    long p9 = getStateNumber(); if (p9 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p9));
    PgDataTypeSubKind p10 = getSubKind(); if (p10 != null && p10 != PgDataTypeSubKind.NONE) consumer.accept("SubKind", PropertyConverter.export(p10));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "DefaultExpression", "Definition", "NotNull", "ObjectId", "StateNumber", "SubKind");
  }
}
