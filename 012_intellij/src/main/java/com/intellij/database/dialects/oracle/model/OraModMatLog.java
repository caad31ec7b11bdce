/*
 * Declares the editable OraModMatLog element that hangs under an OraModTable and fills it from a
 * flat string map. Navigation is derived: getTable returns getParent, and getSchema climbs through
 * that table, so the parent link is the one the implementation must supply. The element lives in a
 * singleton family of its parent and owns no child families. importProperties looks up each of its
 * ten known keys, converts present values through PropertyConverter and calls the matching setter,
 * with a fixed default for every absent key, so one call overwrites all ten properties.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModMatLog extends OraMatLog, BasicModNamedElement {

  /**
   * The table is not stored separately; it is the parent, so the two can never disagree.
   */
  @Override
  default @NotNull OraModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull OraModTable getParent();

  @Override
  @NotNull ModSingletonFamily<? extends OraModMatLog> getParentFamily();

  /**
   * The schema is reached in two hops, this element to its table to that table's schema.
   */
  @Override
  default @NotNull OraModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * Returns an immutable empty list, so code walking the model's families finds nothing beneath
   * this element.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String value);

  /**
   * The five With* flags below are filled by importProperties, and each becomes false when its key
   * is missing.
   */
  void setWithRowId(boolean value);

  void setWithObjectId(boolean value);

  void setWithPrimaryKey(boolean value);

  void setWithSequence(boolean value);

  void setWithNewValues(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every raw value starts null; a key that is absent and a key mapped to null both leave it
    // null and both take the default.
    String name_raw = null;
    String nameSurrogate_raw = null;
    String nameScripted_raw = null;
    String nameQuoted_raw = null;
    String comment_raw = null;
    String withRowId_raw = null;
    String withObjectId_raw = null;
    String withPrimaryKey_raw = null;
    String withSequence_raw = null;
    String withNewValues_raw = null;

    name_raw = _properties.get("Name");
    nameSurrogate_raw = _properties.get("NameSurrogate");
    nameScripted_raw = _properties.get("NameScripted");
    nameQuoted_raw = _properties.get("NameQuoted");
    comment_raw = _properties.get("Comment");
    withRowId_raw = _properties.get("WithRowId");
    withObjectId_raw = _properties.get("WithObjectId");
    withPrimaryKey_raw = _properties.get("WithPrimaryKey");
    withSequence_raw = _properties.get("WithSequence");
    withNewValues_raw = _properties.get("WithNewValues");

    // A missing Name becomes ModelConsts.NO_NAME rather than null. For example, a map holding only
    // Comment=x yields the name NO_NAME, the comment x and all eight flags false.
    setName(name_raw != null ? PropertyConverter.importString(name_raw) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate_raw != null ? PropertyConverter.importBoolean(nameSurrogate_raw) : false);
    setNameScripted(nameScripted_raw != null ? PropertyConverter.importBoolean(nameScripted_raw) : false);
    setNameQuoted(nameQuoted_raw != null ? PropertyConverter.importBoolean(nameQuoted_raw) : false);
    // Comment is the one property here whose default is null.
    setComment(comment_raw != null ? PropertyConverter.importString(comment_raw) : null);
    // Setters run in this fixed order, so if a conversion throws, the properties set before it
    // keep their new values and the rest keep their old ones.
    setWithRowId(withRowId_raw != null ? PropertyConverter.importBoolean(withRowId_raw) : false);
    setWithObjectId(withObjectId_raw != null ? PropertyConverter.importBoolean(withObjectId_raw) : false);
    setWithPrimaryKey(withPrimaryKey_raw != null ? PropertyConverter.importBoolean(withPrimaryKey_raw) : false);
    setWithSequence(withSequence_raw != null ? PropertyConverter.importBoolean(withSequence_raw) : false);
    setWithNewValues(withNewValues_raw != null ? PropertyConverter.importBoolean(withNewValues_raw) : false);
  }
}
