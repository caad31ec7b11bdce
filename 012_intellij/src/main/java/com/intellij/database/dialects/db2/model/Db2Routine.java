/*
 * Describes a DB2 routine as a major object under a Db2Schema, whose only child family is its
 * arguments. Its defaults are a null comment, a null specific name, a source length of zero,
 * routine kind NONE and not auto-created. These are exactly the values exportProperties skips, so
 * an implementation that overrides none of them exports only the id and name fields.
 * getPropertyNames repeats the export keys in export order.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Routine extends BasicMajorObject, Db2LikeRoutine {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  /**
   * Typed alias of getParent; null when the routine has no parent.
   */
  @Override
  default @Nullable Db2Schema getSchema() {
    return getParent();
  }

  @Override
  @Nullable Db2Schema getParent();

  /**
   * Null by default, so no owning family is reported unless an implementation overrides this.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull Db2Routine> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<? extends @NotNull Db2Argument> getArguments();

  /**
   * One kind and one family, kept index-aligned: ARGUMENT pairs with getArguments in getFamilies.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * Zero by default, which exportProperties treats as absent.
   */
  @Override
  default int getSourceTextLength() {
    return 0;
  }

  /**
   * NONE by default; exportProperties omits NONE as well as null.
   */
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

  /**
   * Writes each property only when it departs from its default. ObjectId is written unless it is
   * Long.MIN_VALUE, and Name unless it is null or the NO_NAME marker. Each boolean is written only
   * when true. Comment and SpecificName are written only when non-null, SourceTextLength only when
   * non-zero, and RoutineKind only when neither null nor NONE. For example, a routine with id 7,
   * name P1 and source length 120, with other values at their defaults, exports ObjectId, Name and
   * SourceTextLength only.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    DasRoutine.Kind routineKind = getRoutineKind();
    if (routineKind != null && routineKind != DasRoutine.Kind.NONE) consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
    String specificName = getSpecificName();
    if (specificName != null) consumer.accept("SpecificName", PropertyConverter.export(specificName));
    boolean autoCreated = isAutoCreated();
    if (autoCreated) consumer.accept("AutoCreated", PropertyConverter.export(autoCreated));
  }

  /**
   * Must match the keys and the order used by exportProperties.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId",
                         "Name", "NameSurrogate", "NameScripted", "NameQuoted",
                         "Comment",
                         "SourceTextLength", "RoutineKind", "SpecificName", "AutoCreated");
  }
}
