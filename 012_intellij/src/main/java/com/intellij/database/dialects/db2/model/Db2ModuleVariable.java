/*
 * Describes a variable declared inside a Db2 module as a leaf element with no child families; its
 * parent, module and major object are the same getParent value, and its schema is found through
 * the module. The data type, read-only flag, default expression and published flag default to "not
 * set" values. exportProperties emits only the properties whose values differ from those defaults,
 * following the getPropertyNames order.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModuleVariable extends Db2ModuleElement, Db2LikeVariable, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VARIABLE;
  }

  default @Nullable Db2Module getModule() {
    return getParent();
  }

  @Override
  @Nullable Db2Module getParent();

  default @Nullable Db2Module getMajorObject() {
    return getModule();
  }

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends Db2ModuleVariable> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    // A variable without a module parent gives a null schema rather than an exception.
    var module = getModule();
    return module != null ? module.getSchema() : null;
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
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isReadOnly() {
    return false;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }

  @Override
  default boolean isPublished() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    var objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    var name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    var nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    var nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    var nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    var comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    var dataType = getDataType();
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
    var readOnly = isReadOnly();
    if (readOnly) {
      consumer.accept("ReadOnly", PropertyConverter.export(readOnly));
    }
    var defaultExpression = getDefaultExpression();
    if (defaultExpression != null) {
      consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
    }
    var published = isPublished();
    if (published) {
      consumer.accept("Published", PropertyConverter.export(published));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted",
                         "NameQuoted", "Comment", "DataType", "ReadOnly",
                         "DefaultExpression", "Published");
  }
}
