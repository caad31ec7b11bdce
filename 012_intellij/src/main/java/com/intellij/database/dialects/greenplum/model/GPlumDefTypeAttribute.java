/*
 * Models an attribute of a Greenplum type definition in the database model. It fixes the object
 * kind and, by default, derives the owning type, major object and schema from getParent, so upward
 * navigation starts at the parent. The remaining defaults report unset values (position 0, null
 * comment, NO_DATA_TYPE) that an implementation may override. exportProperties writes only the
 * properties that differ from their unset value, and getPropertyNames lists every property name in
 * that same order.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeAttribute;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumDefTypeAttribute extends PgGPlumBaseDefTypeAttribute {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.OBJECT_ATTRIBUTE;
  }

  /**
   * The owning type is the parent itself, so getMajorObject and getSchema, which go through this
   * method, yield null when no parent is set.
   */
  @Override
  default @Nullable GPlumDefType getDefType() {
    return getParent();
  }

  @Override
  @Nullable GPlumDefType getParent();

  @Override
  default @Nullable GPlumDefType getMajorObject() {
    return getDefType();
  }

  /**
   * Returns null instead of a family, so a caller that reaches a family through this method must
   * handle the missing case.
   */
  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends GPlumDefTypeAttribute> getParentFamily() {
    return null;
  }

  /**
   * Delegates to the owning type, so an attribute with no parent gets null here instead of an
   * exception.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    GPlumDefType defType = getDefType();
    return defType == null ? null : defType.getSchema();
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  /**
   * A property is emitted only when it differs from its unset value: position 0, a null name or
   * the NO_NAME constant (compared by reference), false flags, a null comment, and a null or
   * NO_DATA_TYPE data type. Under the defaults above, an attribute named "id" with all three name
   * flags false yields the single pair Name="id".
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    if (position != 0) {
      consumer.accept("Position", PropertyConverter.export(position));
    }
    String namePropertyValue = getName();
    if (namePropertyValue != null && namePropertyValue != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(namePropertyValue));
    }
    boolean nameSurrogatePropertyValue = isNameSurrogate();
    if (nameSurrogatePropertyValue) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogatePropertyValue));
    }
    boolean nameScriptedPropertyValue = isNameScripted();
    if (nameScriptedPropertyValue) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScriptedPropertyValue));
    }
    boolean nameQuotedPropertyValue = isNameQuoted();
    if (nameQuotedPropertyValue) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuotedPropertyValue));
    }
    String commentPropertyValue = getComment();
    if (commentPropertyValue != null) {
      consumer.accept("Comment", PropertyConverter.export(commentPropertyValue));
    }
    DataType dataTypePropertyValue = getDataType();
    if (dataTypePropertyValue != null && dataTypePropertyValue != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataTypePropertyValue));
    }
  }

  /**
   * Names the keys that exportProperties can emit, in the same order. Arrays.asList gives a
   * fixed-size list, so callers cannot add or remove entries.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    List<String> availableProperties = Arrays.asList("Position",
                                                     "Name",
                                                     "NameSurrogate",
                                                     "NameScripted",
                                                     "NameQuoted",
                                                     "Comment",
                                                     "DataType");
    return availableProperties;
  }
}
