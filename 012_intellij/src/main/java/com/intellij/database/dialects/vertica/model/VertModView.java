/*
 * Defines the editable model of a view in a schema, combining table-like behaviour with source
 * awareness so that it carries view columns and a source text length. getSchema returns the parent
 * schema, and getFamilies exposes only the column family. importProperties sets identity, naming,
 * comment, temporary, source length and inherit-privileges values from a string map.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModView extends VertView, VertModLikeTable, BasicModView, VertModSourceAware {
  @Override @NotNull
  VertModSchema getParent();
  @Override @NotNull
  ModNamingIdentifyingFamily<? extends VertModView> getParentFamily();

  @Override @NotNull
  default VertModSchema getSchema() {
    // Throws IllegalStateException naming getSchema when the view has no parent, instead of
    // returning null.
    final VertModSchema parent = getParent();
    if (parent == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModView"
        ,
         "getSchema"
      ));
    }
    return parent;
  }

  @Override @NotNull
  ModPositioningNamingFamily<? extends VertModViewColumn> getColumns();

  @Override @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // singletonList yields an immutable one-element list holding the column family, which is the
    // only child family a view has.
    final List families = Collections.singletonList(getColumns());
    if (families == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModView"
        ,
         "getFamilies"
      ));
    }
    return families;
  }

  @Override void setComment(@Nullable String value);
  @Override void setTemporary(boolean value);
  @Override void setSourceTextLength(int value);
  void setInheritPrivileges(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Lookups are case-sensitive, and a missing key is handled the same way as a key mapped to
    // null.
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String temporary = _properties.get("Temporary");
    final String sourceTextLength = _properties.get("SourceTextLength");
    final String inheritPrivileges = _properties.get("InheritPrivileges");

    // All nine setters run on every import, resetting absent properties. SourceTextLength goes
    // through importInt and falls back to 0. ObjectId falls back to Long.MIN_VALUE, Name to
    // ModelConsts.NO_NAME, Comment to null, and the flags to false. For example, a map with only
    // SourceTextLength=120 sets the length from importInt("120") and every other property to these
    // defaults.
    setObjectId(            objectId != null ? PropertyConverter.importLong(objectId): Long.MIN_VALUE);
    setName(                name != null ? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    setNameSurrogate(       nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate): false);
    setNameScripted(        nameScripted != null ? PropertyConverter.importBoolean(nameScripted): false);
    setNameQuoted(          nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted): false);
    setComment(             comment != null ? PropertyConverter.importString(comment): null);
    setTemporary(           temporary != null ? PropertyConverter.importBoolean(temporary): false);
    setSourceTextLength(    sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength): 0);
    setInheritPrivileges(   inheritPrivileges != null ? PropertyConverter.importBoolean(inheritPrivileges): false);
  }
}
