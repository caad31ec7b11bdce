/*
 * Mutable H2 view model element that lives directly under a schema, so getSchema simply returns
 * its parent. Its only child family is its columns, which is what getFamilies exposes.
 * importProperties copies the object id, the name and its flags, the comment, the system flag and
 * the source text length from a string map into the setters. Each value is converted with
 * PropertyConverter, and every missing key is replaced by a default.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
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

public interface H2ModView extends H2View, H2ModLikeTable, BasicModView, H2ModSourceAware, BasicModIdentifiedElement {
  @Override
  default @NotNull H2ModSchema getSchema() {
    // Unlike a trigger or a view column, a view's parent is the schema itself, so no extra hop is
    // needed.
    return getParent();
  }

  @Override
  @NotNull
  H2ModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends H2ModView> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends H2ModViewColumn> getColumns();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are the single child family; each H2ModViewColumn points back to this view as its
    // parent.
    return Collections.singletonList(getColumns());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean system);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String system = _properties.get("System");
    String sourceTextLength = _properties.get("SourceTextLength");

    // A missing ObjectId is stored as Long.MIN_VALUE rather than 0. The other missing keys become
    // NO_NAME, false, null, false and 0 in the order they are set below, so a map holding only
    // "Name" resets everything else.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
  }
}
