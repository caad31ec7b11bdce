/*
 * Models the database node of the Exasol model tree, whose children come in two families: plain
 * schemas and virtual schemas. By default it is neither visible nor current and has no comment.
 * `exportProperties` writes only non-default values under the seven names that `getPropertyNames`
 * lists. `findIdentifiedElement` lets callers look up an identified element by its numeric object
 * id.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMateDatabase;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaDatabase extends BasicMateDatabase, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.DATABASE;
  }

  default @Nullable ExaRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable ExaRoot getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends ExaDatabase> getParentFamily() {
    return null;
  }

  @Override
  default boolean isVisible() {
    // Defaults to false, so the Visible flag is left out of the export unless an implementation
    // overrides it.
    return false;
  }

  @Override
  default boolean isCurrent() {
    return false;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    {
      String value = getName();
      // The name is skipped when it is null or is the very NO_NAME instance, which is checked by
      // reference rather than by equals.
      if (value != null && value != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(value));
    }
    {
      boolean value = isNameSurrogate();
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
      boolean value = isVisible();
      // Visible and Current are appended after the inherited naming properties and are emitted
      // only when true.
      if (value) consumer.accept("Visible", PropertyConverter.export(value));
    }
    {
      boolean value = isCurrent();
      if (value) consumer.accept("Current", PropertyConverter.export(value));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Visible", "Current");
  }

  // families

  @Override
  @NotNull NamingIdentifyingFamily<@NotNull ? extends ExaSchema> getSchemas();

  @NotNull NamingIdentifyingFamily<@NotNull ? extends ExaVirtualSchema> getVirtualSchemas();

  @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId);

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Position matters here: SCHEMA pairs with getSchemas and EXTERNAL_SCHEMA with
    // getVirtualSchemas, in the same order that getFamilies returns them.
    return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.EXTERNAL_SCHEMA);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getVirtualSchemas());
  }
}
