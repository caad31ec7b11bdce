/*
 * Mutable model object for a view: it ties the view to a modifiable schema as its parent, exposes
 * its columns as its only child family, and loads its state from a map of string properties.
 * importProperties calls seven setters once each and uses a default for any missing key, so a key
 * absent from the map resets that property instead of leaving the old value. Null-contract
 * failures in the default methods go through $$$reportNull$$$0, whose integer code selects the
 * message, the format arguments and the exception type.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CHouseModView extends CHouseView, CHouseModLikeTable, BasicModView, CHouseModSourceAware {
  @Override
  @NotNull
  default CHouseModSchema getSchema() {
    // The schema is just the parent, which is declared non-null; code 0 reports an implementation
    // that returns null anyway.
    @NotNull CHouseModSchema _result = getParent();
    if (_result == null) {
      $$$reportNull$$$0(0);
    }
    return _result;
  }

  @Override
  @NotNull
  CHouseModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends CHouseModView> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CHouseModViewColumn> getColumns();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are the only child family, so a walk over getFamilies visits exactly one family;
    // code 1 reports a null list.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result = Collections.singletonList(getColumns());
    if (_result == null) {
      $$$reportNull$$$0(1);
    }
    return _result;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setTemporary(@Nullable Boolean temporary);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A null map fails here with IllegalArgumentException (code 2) before any setter runs.
    if (_properties == null) {
      $$$reportNull$$$0(2);
    }
    // Every key is looked up first and then applied; lookups are exact and case-sensitive, and any
    // other key in the map is ignored.
    final String nameProperty = _properties.get("Name");
    final String nameSurrogateProperty = _properties.get("NameSurrogate");
    final String nameScriptedProperty = _properties.get("NameScripted");
    final String nameQuotedProperty = _properties.get("NameQuoted");
    final String commentProperty = _properties.get("Comment");
    final String temporaryProperty = _properties.get("Temporary");
    final String sourceTextLengthProperty = _properties.get("SourceTextLength");
    // A missing Name becomes ModelConsts.NO_NAME, not null. For example, a map holding only
    // Comment=x gives NO_NAME, false for all three name flags, comment x, temporary null and
    // length 0.
    setName(nameProperty != null ? PropertyConverter.importString(nameProperty) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProperty != null ? PropertyConverter.importBoolean(nameSurrogateProperty) : false);
    setNameScripted(nameScriptedProperty != null ? PropertyConverter.importBoolean(nameScriptedProperty) : false);
    setNameQuoted(nameQuotedProperty != null ? PropertyConverter.importBoolean(nameQuotedProperty) : false);
    setComment(commentProperty != null ? PropertyConverter.importString(commentProperty) : null);
    // Temporary is a boxed Boolean, so a missing key maps to null rather than false.
    setTemporary(temporaryProperty != null ? PropertyConverter.importBoolean(temporaryProperty) : null);
    // The value is parsed with importInt; a missing key gives 0.
    setSourceTextLength(sourceTextLengthProperty != null ? PropertyConverter.importInt(sourceTextLengthProperty) : 0);
  }

  /**
   * Turns code i into an exception. Codes 0 and 1 are null return values: the message takes two
   * arguments (interface path, method name) and the method throws IllegalStateException. Code 2 is
   * a null argument: the message takes three arguments (parameter name, interface path, method
   * name) and the method throws IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int i) {
    String message;
    switch (i) {
      default:
        message = "@NotNull method %s.%s must not return null";
        break;
      case 2:
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    Object[] _holder;
    switch (i) {
      case 2:
        _holder = new Object[3];
        break;
      default:
        _holder = new Object[2];
        break;
    }
    int _index = 0;
    switch (i) {
      default:
        _holder[_index] = "com/intellij/database/dialects/clickhouse/model/CHouseModView";
        break;
      case 2:
        _holder[_index] = "_properties";
        break;
    }
    _index++;
    // The second slot holds the method name for return failures and the interface path for code 2;
    // any code other than 1 or 2 falls through to getSchema.
    switch (i) {
      case 1:
        _holder[_index] = "getFamilies";
        break;
      case 2:
        _holder[_index] = "com/intellij/database/dialects/clickhouse/model/CHouseModView";
        break;
      default:
        _holder[_index] = "getSchema";
        break;
    }
    _index++;
    // Only the three-argument message for code 2 fills a third slot.
    switch (i) {
      case 2:
        _holder[_index] = "importProperties";
        break;
    }
    final Object[] _arguments = _holder;
    final String _formatted = String.format(message, _arguments);
    final Object _exception;
    switch (i) {
      default:
        _exception = new IllegalStateException(_formatted);
        break;
      case 2:
        _exception = new IllegalArgumentException(_formatted);
        break;
    }
    // The method always throws, so the caller never continues past a reported null.
    throw (RuntimeException)_exception;
  }
}
