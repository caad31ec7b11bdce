/*
 * Declares a named, identified model element whose parent is a VertModDatabase and which owns no
 * child families. Its default importProperties reads six string properties from a map. It converts
 * each present value through PropertyConverter and passes it to the matching setter, using a fixed
 * default when the key is missing.
 */
package com.intellij.database.dialects.vertica.model;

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

public interface VertModRole extends VertRole, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * Database and parent are the same object, since getDatabase forwards to getParent.
   */
  @Override
  default @NotNull VertModDatabase getDatabase() { return getParent(); }
  @Override
  @NotNull VertModDatabase getParent();
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends VertModRole> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // With no child families, code that walks getFamilies finds nothing beneath a role.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Map.get returns null both for an absent key and for a key mapped to null, and either case
    // takes the default below.
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");

    // A map without "ObjectId" stores Long.MIN_VALUE as the id. A missing "Name" stores
    // ModelConsts.NO_NAME, and missing flags store false.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    // Comment is the only field here left null when its key is absent.
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
  }
}
