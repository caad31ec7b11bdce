/*
 * Mutable HSQL model view of a schema-level defined type that carries a numeric object id as well
 * as a name. It resolves its schema as its direct parent and owns no child families.
 * importProperties reloads the id, name, name flags and comment from a string map, defaulting any
 * absent entry.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HsqlModDefType extends HsqlDefType,
  BasicModIdentifiedElement,
  BasicModNamedElement
{
  @Override
  default @NotNull HsqlModSchema getSchema() {
    // The schema is the parent itself, so getSchema and getParent return the same object.
    return getParent();
  }

  @Override
  @NotNull HsqlModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends HsqlModDefType> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A defined type owns no child families, so a model walk goes no deeper than this element.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    // An absent ObjectId is stored as Long.MIN_VALUE, the lowest long, rather than 0.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    // The comment falls back to null when the key is absent, clearing any comment set before the
    // import.
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
  }
}
