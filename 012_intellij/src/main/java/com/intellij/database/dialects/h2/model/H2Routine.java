/*
 * Read-only view of an H2 routine with kind ROUTINE. Its schema is its nullable parent, and its
 * arguments are its only child family. The comment, source text length and routine kind come from
 * default methods returning null, 0 and NONE. exportProperties sends a name/value pair to the
 * consumer only for properties that differ from their defaults, while getPropertyNames always
 * lists the full key set in the same order.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2Routine extends BasicRoutine, BasicOverloadable, BasicMajorObject, H2SourceAware, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  default @Nullable H2Schema getSchema() {
    return getParent();
  }

  @Override
  @Nullable
  H2Schema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends H2Routine> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends H2Argument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // getFamilyKinds and getFamilies each list one entry, ARGUMENT and the arguments family, so
    // they stay aligned.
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
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // The name is skipped when it is null or is the NO_NAME constant itself, compared by
    // reference; this matches the NO_NAME that the import methods above set for a missing "Name".
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    // The boolean flags are written only when true, since false is what a missing key is read back
    // as.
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
    // A length of 0 is omitted, so with the default getSourceTextLength this key never appears.
    if (sourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }
    DasRoutine.Kind routineKind = getRoutineKind();
    // NONE is omitted, so with the default getRoutineKind nothing is exported under "RoutineKind".
    if (routineKind != null && routineKind != DasRoutine.Kind.NONE) {
      consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // All seven keys are listed in the same order exportProperties writes them, including keys
    // that export often leaves out.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "RoutineKind");
  }
}
