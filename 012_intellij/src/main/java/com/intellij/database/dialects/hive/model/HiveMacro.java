/*
 * Models a Hive macro as a routine under the root that owns one child family, its positional
 * arguments. getFamilyKinds has a single entry, ARGUMENT, which lines up with the single family
 * getFamilies returns, so the two lists read in parallel. exportProperties writes the name, the
 * name flags and the comment, each only when it is set.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveMacro extends BasicRoutine, BasicMajorObject, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.MACRO;
  }

  default @Nullable HiveRoot getRoot() {
    // The root is simply the parent, which is declared as HiveRoot below.
    return getParent();
  }

  @Override
  @Nullable HiveRoot getParent();

  @Override
  default @Nullable NamingFamily<? extends HiveMacro> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<? extends HiveMacroArgument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    // Same length and order as getFamilyKinds: index 0 is the arguments family for kind ARGUMENT.
    return Collections.singletonList(getArguments());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // Name is skipped when it is null or is the NO_NAME constant itself. With the default null
    // comment, a plainly named macro exports only Name.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Matches the five keys exportProperties can write, in the same order.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment");
  }
}
