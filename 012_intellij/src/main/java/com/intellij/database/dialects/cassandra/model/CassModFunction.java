/*
 * Defines the editable form of a function element whose parent is a schema; it is a routine with
 * an argument family and also implements CassModSourceAware, whose setSourceTextLength it
 * overrides. getSchema returns the parent, and getFamilies wraps the argument family in a
 * one-element list. importProperties rebuilds the id, the name and its flags, comment, source text
 * length, null-input flag and language from a string map, with a fixed default for each missing
 * key. A private helper turns null-contract codes into exceptions.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModFunction extends CassFunction, CassModRoutine, CassModSourceAware, BasicModIdentifiedElement {
  @Override
  @NotNull
  default CassModSchema getSchema() {
    // The schema is the parent itself; a null parent is reported through code 0.
    CassModSchema parent = getParent();
    if (parent == null) {
      $$$reportNull$$$0(0);
    }
    return parent;
  }

  @Override
  @NotNull
  CassModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends CassModFunction> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CassModArgument> getArguments();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The argument family is the only child family, just as for aggregates.
    List<? extends ModFamily<? extends BasicModElement>> list = Collections.singletonList(getArguments());
    if (list == null) {
      $$$reportNull$$$0(1);
    }
    return list;
  }

  @Override
  void setComment(@Nullable String comment);

  /**
   * importProperties fills this from SourceTextLength through importInt, or with 0 when the key is
   * missing.
   */
  @Override
  void setSourceTextLength(int sourceTextLength);

  /**
   * Function-only properties set by importProperties: the flag defaults to false and the language
   * to null when their keys are absent.
   */
  void setCalledOnNullInput(boolean calledOnNullInput);

  void setLanguage(@Nullable String language);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A null map is rejected through code 2 before any key is read.
    if (_properties == null) $$$reportNull$$$0(2);
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String calledOnNullInput = _properties.get("CalledOnNullInput");
    String language = _properties.get("Language");
    // For a map {Name="f", CalledOnNullInput="true"}, the name and flag are converted through
    // PropertyConverter, while the id becomes Long.MIN_VALUE, SourceTextLength 0, the other flags
    // false and Comment and Language null.
    setObjectId((objectId != null) ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment((comment != null) ? PropertyConverter.importString(comment) : null);
    setSourceTextLength((sourceTextLength != null) ? PropertyConverter.importInt(sourceTextLength) : 0);
    setCalledOnNullInput((calledOnNullInput != null) ? PropertyConverter.importBoolean(calledOnNullInput) : false);
    setLanguage((language != null) ? PropertyConverter.importString(language) : null);
  }

  /**
   * Codes 0 and 1 describe null returns from getSchema and getFamilies and throw
   * IllegalStateException; code 2 describes a null _properties argument and throws
   * IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int n) {
    String str;
    switch (n) {
      default:
        str = "@NotNull method %s.%s must not return null";
        break;
      case 2:
        str = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    Object[] args = new Object[((n == 2) ? 3 : 2)];
    switch (n) {
      default:
        args[0] = "com/intellij/database/dialects/cassandra/model/CassModFunction";
        break;
      case 2:
        args[0] = "_properties";
        break;
    }
    switch (n) {
      default:
        args[1] = "getSchema";
        break;
      case 1:
        args[1] = "getFamilies";
        break;
      case 2:
        args[1] = "com/intellij/database/dialects/cassandra/model/CassModFunction";
        break;
    }
    switch (n) {
      case 2:
        args[2] = "importProperties";
        break;
    }
    // String.format fills the slots in order; for code 2 that is the parameter name, then the
    // interface path, then importProperties.
    String str1 = String.format(str, args);
    switch (n) {
      case 2:
        throw new IllegalArgumentException(str1);
    }
    throw new IllegalStateException(str1);
  }
}
