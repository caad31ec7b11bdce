/*
 * Describes a Hive routine stored in a schema, whose only child family is its arguments. The
 * defaults report no comment, no class name and no parent family. exportProperties writes the
 * name, its flags, the comment and the class name to a consumer, but only when they differ from
 * their defaults. getPropertyNames lists the same six keys in the same order.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HivePersistentFunction extends HiveFunctionBase {
  @NotNull
  @Override
  default ObjectKind getKind() {
    @NotNull ObjectKind kind = ObjectKind.ROUTINE;
    return kind;
  }

  @Nullable
  @Override
  default HiveSchema getSchema() {
    // The schema is the parent, which may be null, so callers must check before using it.
    return getParent();
  }

  @Nullable
  @Override
  HiveSchema getParent();

  @Nullable
  @Override
  default NamingFamily<@NotNull ? extends HivePersistentFunction> getParentFamily() {
    // Returns null by default, so the function reports no enclosing family unless an
    // implementation overrides this.
    return null;
  }

  @NotNull
  @Override
  PositioningNamingFamily<@NotNull ? extends HiveArgument> getArguments();

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // ARGUMENT is the only kind, matching the single arguments family that getFamilies returns.
    @NotNull List<ObjectKind> familyKinds = Collections.singletonList(ObjectKind.ARGUMENT);
    return familyKinds;
  }

  @NotNull
  @Override
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> families = Collections.singletonList(getArguments());
    return families;
  }

  @Nullable
  @Override
  default String getComment() {
    // Both this default and getClassName return null, so exportProperties leaves out Comment and
    // ClassName unless an implementation overrides them.
    return null;
  }

  @Nullable
  @Override
  default String getClassName() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    @Nullable String name = getName();
    // The name is skipped when it is null or is the very NO_NAME object, since the check compares
    // by reference.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    // Only true flags are written. For example, a function named f with all flags false and no
    // comment or class name exports just Name.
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
    @Nullable String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    @Nullable String className = getClassName();
    if (className != null) {
      consumer.accept("ClassName", PropertyConverter.export(className));
    }
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // Lists every key exportProperties can emit, in emission order, including keys that a given
    // function leaves out.
    @NotNull List<String> propertyNames = Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ClassName");
    return propertyNames;
  }
}
