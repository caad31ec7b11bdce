/*
 * Describes a Hive role: a named leaf under HiveRoot with no child families. It has two boolean
 * traits, super role and can log in, which default to false. exportProperties writes the name, its
 * flags, the comment and the two traits only when they are non-default, and getPropertyNames lists
 * all seven keys. HiveModelHelper reads isCanLogin to show such roles with the user icon.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveRole extends BasicNamedElement, BasicLeaf {
  @NotNull
  @Override
  default ObjectKind getKind() {
    @NotNull ObjectKind kind = ObjectKind.ROLE;
    return kind;
  }

  @Nullable
  default HiveRoot getRoot() {
    // The root is the parent and may be null.
    return getParent();
  }

  @Nullable
  @Override
  HiveRoot getParent();

  @Nullable
  @Override
  default NamingFamily<@NotNull ? extends HiveRole> getParentFamily() {
    // Returns null by default, so the role reports no enclosing family.
    return null;
  }

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // Roles are leaves, so both the kind list here and the family list below are empty.
    @NotNull List<ObjectKind> familyKinds = Collections.emptyList();
    return familyKinds;
  }

  @NotNull
  @Override
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> families = Collections.emptyList();
    return families;
  }

  @Nullable
  @Override
  default String getComment() {
    // Returns null by default, so Comment is not exported unless an implementation overrides this.
    return null;
  }

  default boolean isSuperRole() {
    // Returns false unless overridden; a false value is also left out of the export.
    return false;
  }

  default boolean isCanLogin() {
    // HiveModelHelper checks this value to give the role a user icon instead of the default icon.
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    @Nullable String name = getName();
    // The name is skipped when it is null or is the NO_NAME object itself, since the check
    // compares by reference.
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
    @Nullable String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    boolean superRole = isSuperRole();
    // Both traits are written only when true. For example, a role named r that can log in exports
    // Name and CanLogin=true, and SuperRole is absent.
    if (superRole) {
      consumer.accept("SuperRole", PropertyConverter.export(superRole));
    }
    boolean canLogin = isCanLogin();
    if (canLogin) {
      consumer.accept("CanLogin", PropertyConverter.export(canLogin));
    }
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // The order here matches the order in which exportProperties emits the keys.
    @NotNull List<String> propertyNames = Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SuperRole", "CanLogin");
    return propertyNames;
  }
}
