/*
 * Describes a MariaDB stored routine as a child of a MariaSchema, owning one positioned family of
 * arguments. Most scalar properties get neutral defaults here: no comment, zero source length, no
 * definer and routine kind NONE. exportProperties emits a name/value pair only for values that
 * differ from those defaults, and getPropertyNames lists every key it could emit.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaRoutine extends MysqlBaseRoutine {
  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Nullable
  @Override
  default MariaSchema getSchema() {
    // The schema is simply the parent; both are null for a routine not attached to a schema.
    return getParent();
  }

  @Nullable
  @Override
  MariaSchema getParent();
  
  @Nullable
  @Override
  default NamingFamily<? extends MariaRoutine> getParentFamily() {
    return null;
  }

  @NotNull
  PositioningNamingFamily<? extends MariaArgument> getArguments();

  // derived

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // The single kind ARGUMENT matches the single family from getArguments at the same position.
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @NotNull
  @Override
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }


  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  /**
   * Zero means no known source length and is the value exportProperties leaves out.
   */
  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Override
  @Nullable
  default String getDefiner() {
    return null;
  }

  @NotNull
  @Override
  default DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  /**
   * Each check follows the order of getPropertyNames; false booleans, null strings, zero length
   * and the NONE kind are skipped. For example, a routine named p with source length 120 and all
   * other values at their defaults yields only Name=p and SourceTextLength=120.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // The name is compared by reference with ModelConsts.NO_NAME, so only that exact constant
    // instance is treated as unnamed.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    @Nullable final String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    final int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    @Nullable final String definer = getDefiner();
    if (definer != null) consumer.accept("Definer", PropertyConverter.export(definer));
    final DasRoutine.Kind routineKind = getRoutineKind();
    if (routineKind != null && routineKind != DasRoutine.Kind.NONE) consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    return Arrays.asList(
      "Name",
      "NameSurrogate",
      "NameScripted",
      "NameQuoted",
      "Comment",
      "SourceTextLength",
      "Definer",
      "RoutineKind"
    );
  }
}
