/*
 * Describes a routine declared inside a Db2 module: its parent, module and major object are the
 * same getParent value, the schema comes through that module, and its single child family holds
 * the routine's arguments. The remaining getters default to "not set" values such as a source text
 * length of zero and routine kind NONE. exportProperties reports only the properties that differ
 * from those values, in getPropertyNames order.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModuleRoutine extends Db2ModuleElement, Db2LikeRoutine {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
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
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends Db2ModuleRoutine> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    // A routine without a module parent yields a null schema instead of failing on the missing
    // module.
    var module = getModule();
    return module != null ? module.getSchema() : null;
  }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends Db2Argument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Override
  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  @Override
  default @Nullable String getSpecificName() {
    return null;
  }

  @Override
  default boolean isAutoCreated() {
    return false;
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
    var sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }
    var routineKind = getRoutineKind();
    if (routineKind != null && routineKind != DasRoutine.Kind.NONE) {
      consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
    }
    var specificName = getSpecificName();
    if (specificName != null) {
      consumer.accept("SpecificName", PropertyConverter.export(specificName));
    }
    var autoCreated = isAutoCreated();
    if (autoCreated) {
      consumer.accept("AutoCreated", PropertyConverter.export(autoCreated));
    }
    var published = isPublished();
    if (published) {
      consumer.accept("Published", PropertyConverter.export(published));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted",
                         "NameQuoted", "Comment", "SourceTextLength", "RoutineKind",
                         "SpecificName", "AutoCreated", "Published");
  }
}
