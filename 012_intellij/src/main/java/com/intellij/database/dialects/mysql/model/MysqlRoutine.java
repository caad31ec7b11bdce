/*
 * Describes a MySQL stored routine inside a schema, whose only child family is its positioned
 * argument list. Default getters return empty values (null, zero, NONE), and exportProperties
 * writes a property only when it differs from that empty value. A routine left on its defaults
 * therefore exports just its name and any name flags that are set.
 */
package com.intellij.database.dialects.mysql.model;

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

public interface MysqlRoutine extends MysqlBaseRoutine {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  default @Nullable MysqlSchema getSchema() {
    // The schema is the parent itself, so it is null whenever the parent is null.
    return getParent();
  }

  @Override
  @Nullable
  MysqlSchema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlRoutine> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends MysqlArgument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // ARGUMENT pairs with the single family returned by getFamilies.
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
  default @Nullable String getDefiner() {
    return null;
  }

  @Override
  default @NotNull DasRoutine.Kind getRoutineKind() {
    // NONE is the default kind and is skipped on export.
    return DasRoutine.Kind.NONE;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // The check against NO_NAME compares references, so only that exact constant object is
    // skipped; an equal string held in another object would still be written.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    // Each name flag is exported only when true, and false is never written.
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    int sourceTextLength = getSourceTextLength();
    // For example, a length of 120 is exported as SourceTextLength, while 0 produces nothing.
    if (sourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }
    String definer = getDefiner();
    if (definer != null) {
      consumer.accept("Definer", PropertyConverter.export(definer));
    }
    DasRoutine.Kind routineKind = getRoutineKind();
    // Null and NONE are both omitted, so only a concrete routine kind is exported.
    if (routineKind != null && routineKind != DasRoutine.Kind.NONE) {
      consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Must list the same keys that exportProperties uses, in the same order.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "Definer", "RoutineKind");
  }
}
