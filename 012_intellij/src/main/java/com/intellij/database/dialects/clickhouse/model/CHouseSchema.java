/*
 * Read-only schema in the model: it sits under the root and holds three child families, for
 * tables, views and materialized views. getFamilyKinds and getFamilies list them in the same order
 * (TABLE, VIEW, MAT_VIEW), so the kind at index k describes the family at index k. Each property
 * default (null comment, null timestamp, not current, not visible) is a value that
 * exportProperties leaves out, so a schema that overrides none of them writes only its name and
 * its true name flags. getPropertyNames lists the eight keys that export can write.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CHouseSchema extends BasicSchema, BasicNamedElement {
  @Override
  @NotNull
  default ObjectKind getKind() {
    @NotNull ObjectKind _result = ObjectKind.SCHEMA;
    if (_result == null) {
      $$$reportNull$$$0(0);
    }
    return _result;
  }

  @Nullable
  default CHouseRoot getRoot() {
    // getRoot is another name for getParent and can be null just as getParent can.
    return getParent();
  }

  @Override
  @Nullable
  CHouseRoot getParent();

  @Override
  @Nullable
  default NamingFamily<@NotNull ? extends CHouseSchema> getParentFamily() {
    // Returns null by default, so callers must handle a schema that has no parent family.
    return null;
  }

  @NotNull
  NamingFamily<@NotNull ? extends CHouseTable> getTables();

  @NotNull
  NamingFamily<@NotNull ? extends CHouseView> getViews();

  @NotNull
  NamingFamily<@NotNull ? extends CHouseMatView> getMatViews();

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // The index order must match getFamilies: TABLE goes with getTables, VIEW with getViews,
    // MAT_VIEW with getMatViews.
    @NotNull List<ObjectKind> _result = Arrays.asList(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW);
    if (_result == null) {
      $$$reportNull$$$0(1);
    }
    return _result;
  }

  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    // Arrays.asList returns a fixed-size list, so callers cannot add families to or remove
    // families from this result.
    @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> _result = Arrays.asList(getTables(), getViews(), getMatViews());
    if (_result == null) {
      $$$reportNull$$$0(2);
    }
    return _result;
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  @Nullable
  default Date getIntrospectionTimestamp() {
    // A null timestamp means the IntrospectionTimestamp key is not written at all.
    return null;
  }

  @Override
  default boolean isCurrent() {
    // Defaults to false; implementations that track the current schema override this.
    return false;
  }

  @Override
  default boolean isVisible() {
    // Also false by default, which keeps Visible out of the export.
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    if (consumer == null) {
      $$$reportNull$$$0(3);
    }
    final String nameValue = getName();
    // The check compares by identity: only the NO_NAME constant itself counts as unnamed, so a
    // separate string with the same content is still written.
    if (nameValue != null && nameValue != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(nameValue));
    }
    final boolean nameSurrogateValue = isNameSurrogate();
    // Name flags are written only when true; false is left out.
    if (nameSurrogateValue) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogateValue));
    }
    final boolean nameScriptedValue = isNameScripted();
    if (nameScriptedValue) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScriptedValue));
    }
    final boolean nameQuotedValue = isNameQuoted();
    if (nameQuotedValue) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuotedValue));
    }
    final String commentValue = getComment();
    if (commentValue != null) {
      consumer.accept("Comment", PropertyConverter.export(commentValue));
    }
    final Date introspectionTimestampValue = getIntrospectionTimestamp();
    // The Date goes through its own PropertyConverter.export overload.
    if (introspectionTimestampValue != null) {
      consumer.accept("IntrospectionTimestamp", PropertyConverter.export(introspectionTimestampValue));
    }
    final boolean currentValue = isCurrent();
    // Current and Visible are written only when true, like the name flags.
    if (currentValue) {
      consumer.accept("Current", PropertyConverter.export(currentValue));
    }
    final boolean visibleValue = isVisible();
    if (visibleValue) {
      consumer.accept("Visible", PropertyConverter.export(visibleValue));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // The order and spelling must match the keys written in exportProperties, from Name through
    // Visible.
    @NotNull List<String> _result = Arrays
      .asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "IntrospectionTimestamp", "Current", "Visible");
    if (_result == null) {
      $$$reportNull$$$0(4);
    }
    return _result;
  }

  /**
   * Turns code i into an exception. Codes 0 (getKind), 1 (getFamilyKinds), 2 (getFamilies) and 4
   * (getPropertyNames) are null return values: two format arguments, IllegalStateException. Code 3
   * is a null consumer passed to exportProperties: three format arguments,
   * IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int i) {
    String message;
    switch (i) {
      default:
        message = "@NotNull method %s.%s must not return null";
        break;
      case 3:
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    Object[] _holder;
    switch (i) {
      case 3:
        _holder = new Object[3];
        break;
      default:
        _holder = new Object[2];
        break;
    }
    int _index = 0;
    switch (i) {
      default:
        _holder[_index] = "com/intellij/database/dialects/clickhouse/model/CHouseSchema";
        break;
      case 3:
        _holder[_index] = "consumer";
        break;
    }
    _index++;
    // The second slot holds the method name, except for code 3, which puts the interface path here
    // after the parameter name.
    switch (i) {
      case 1:
        _holder[_index] = "getFamilyKinds";
        break;
      case 2:
        _holder[_index] = "getFamilies";
        break;
      case 3:
        _holder[_index] = "com/intellij/database/dialects/clickhouse/model/CHouseSchema";
        break;
      case 4:
        _holder[_index] = "getPropertyNames";
        break;
      default:
        _holder[_index] = "getKind";
        break;
    }
    _index++;
    switch (i) {
      case 3:
        _holder[_index] = "exportProperties";
        break;
    }
    final Object[] _arguments = _holder;
    final String _formatted = String.format(message, _arguments);
    final Object _exception;
    switch (i) {
      default:
        _exception = new IllegalStateException(_formatted);
        break;
      case 3:
        _exception = new IllegalArgumentException(_formatted);
        break;
    }
    // The method always throws, so no caller continues after a contract failure.
    throw (RuntimeException)_exception;
  }
}
