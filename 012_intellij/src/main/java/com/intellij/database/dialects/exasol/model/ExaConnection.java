/*
 * Models a named connection object as a leaf of the Exasol model tree, with no child families and
 * a root element as its parent. Its connection string, user, password and comment are all null
 * unless an implementation overrides them. `exportProperties` reports the same eight names that
 * `getPropertyNames` lists, in the same order, but emits only values that differ from their
 * defaults.
 */
package com.intellij.database.dialects.exasol.model;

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

public interface ExaConnection extends BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CONNECTION;
  }

  default @Nullable ExaRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable ExaRoot getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends ExaConnection> getParentFamily() {
    return null;
  }

  // properties

  default @Nullable String getConnectionString() {
    return null;
  }

  default @Nullable String getUser() {
    return null;
  }

  default @Nullable String getPassword() {
    return null;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    {
      String value = getName();
      // The check against NO_NAME compares references, so only that exact sentinel instance is
      // left out, not any string that merely equals it.
      if (value != null && value != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(value));
    }
    {
      boolean value = isNameSurrogate();
      // Flags are exported only when true, and string properties only when non-null, so unset
      // values never reach the consumer.
      if (value) consumer.accept("NameSurrogate", PropertyConverter.export(value));
    }
    {
      boolean value = isNameScripted();
      if (value) consumer.accept("NameScripted", PropertyConverter.export(value));
    }
    {
      boolean value = isNameQuoted();
      if (value) consumer.accept("NameQuoted", PropertyConverter.export(value));
    }
    {
      String value = getComment();
      if (value != null) consumer.accept("Comment", PropertyConverter.export(value));
    }
    {
      String value = getConnectionString();
      if (value != null) consumer.accept("ConnectionString", PropertyConverter.export(value));
    }
    {
      String value = getUser();
      if (value != null) consumer.accept("User", PropertyConverter.export(value));
    }
    {
      String value = getPassword();
      if (value != null) consumer.accept("Password", PropertyConverter.export(value));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // This list must stay in step with the names and order emitted by exportProperties.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ConnectionString", "User", "Password");
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // A connection is a leaf, so it declares no family kinds and no families.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }
}
