/*
 * Describes a type defined inside a Db2 module as a model element whose parent is that module and
 * whose only child family holds its attributes. Parent, module and major object all resolve to the
 * same getParent value, and the schema is reached through the module. Most property getters return
 * a "not set" default, and exportProperties writes out only the properties whose values differ
 * from those defaults, in the same order that getPropertyNames lists them.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.Db2DataTypeSubKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModuleDefType extends Db2ModuleElement, Db2LikeDefType {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.OBJECT_TYPE;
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
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends Db2ModuleDefType> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    // Goes through the module, so a type with no module parent yields a null schema rather than an
    // exception.
    var module = getModule();
    return module != null ? module.getSchema() : null;
  }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends Db2DefTypeAttribute> getAttributes();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.OBJECT_ATTRIBUTE);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getAttributes());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @Nullable Db2DataTypeSubKind getSubKind() {
    return null;
  }

  @Override
  default boolean isInstantiable() {
    return false;
  }

  @Override
  default boolean isFinal() {
    return false;
  }

  @Override
  default boolean isWithFunctionAccess() {
    return false;
  }

  @Override
  default @NotNull DataType getSourceType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default int getArrayLength() {
    return 0;
  }

  @Override
  default @NotNull DataType getArrayIndexType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isPublished() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    var objectId = getObjectId();
    // Long.MIN_VALUE is treated as no id here, so that value is never exported.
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
    var subKind = getSubKind();
    if (subKind != null) {
      consumer.accept("SubKind", PropertyConverter.export(subKind));
    }
    var instantiable = isInstantiable();
    if (instantiable) {
      consumer.accept("Instantiable", PropertyConverter.export(instantiable));
    }
    var finnal = isFinal();
    if (finnal) {
      consumer.accept("Final", PropertyConverter.export(finnal));
    }
    var withFunctionAccess = isWithFunctionAccess();
    if (withFunctionAccess) {
      consumer.accept("WithFunctionAccess", PropertyConverter.export(withFunctionAccess));
    }
    var sourceType = getSourceType();
    if (sourceType != null && sourceType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("SourceType", PropertyConverter.export(sourceType));
    }
    var arrayLength = getArrayLength();
    if (arrayLength != 0) {
      consumer.accept("ArrayLength", PropertyConverter.export(arrayLength));
    }
    var arrayIndexType = getArrayIndexType();
    if (arrayIndexType != null && arrayIndexType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("ArrayIndexType", PropertyConverter.export(arrayIndexType));
    }
    var published = isPublished();
    if (published) {
      consumer.accept("Published", PropertyConverter.export(published));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted",
                         "NameQuoted", "Comment", "SubKind", "Instantiable",
                         "Final", "WithFunctionAccess", "SourceType", "ArrayLength",
                         "ArrayIndexType", "Published");
  }
}
