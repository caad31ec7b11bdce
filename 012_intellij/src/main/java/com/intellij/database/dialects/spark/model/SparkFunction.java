/*
 * Describes a function in the Spark model whose parent and schema are the same SparkSchema object.
 * It owns one child family, its arguments, which each implementation must supply through
 * getArguments. exportProperties emits the name, any set name flags and a non-null comment. With
 * the default null comment, only the name data appear.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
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

public interface SparkFunction extends BasicRoutine, BasicMajorObject, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  default @Nullable SparkSchema getSchema() {
    // Schema and parent come from a single lookup. A function without a parent has no schema, and
    // its arguments then have none either.
    return getParent();
  }

  @Override
  @Nullable SparkSchema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends SparkFunction> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends SparkArgument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Holds one kind, ARGUMENT, at the same index as the single family that getFamilies returns.
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    // Builds a new one-element list on each call, wrapping whatever getArguments returns.
    return Collections.singletonList(getArguments());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // Reference comparison: only the shared NO_NAME object is skipped, not an equal string.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }

    boolean nameSurrogate = isNameSurrogate();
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
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment");
  }
}
