/*
 * Defines the modifiable view of a check constraint in the generic dialect model. The check is
 * attached to a table and reaches its schema through that table. Its setters cover the constraint
 * fields, and importProperties fills them all from a string map. Present values go through
 * PropertyConverter, and absent keys take defaults. A check owns no child families.
 */
package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericModCheck extends GenericCheck, GenericModConstraint, BasicModCheck {
  @NotNull
  @Override
  default GenericModTable getTable() {
    // The table is the parent itself, so getTable and getParent return the same object.
    @NotNull GenericModTable $result_r = getParent();
    return $result_r;
  }

  @NotNull
  @Override
  GenericModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModCheck> getParentFamily();

  @NotNull
  @Override
  default GenericModSchema getSchema() {
    // The schema is not stored here. It is looked up through the owning table on each call, so it
    // follows whatever schema that table reports.
    @NotNull GenericModSchema $result_r = getTable().getSchema();
    return $result_r;
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Empty because a check has no child families to walk.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> $result = Collections.emptyList();
    return $result;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    // Arrays.asList wraps the given array as a fixed-size list, and the List overload does the
    // work. Calling with no arguments passes an empty list.
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  @Override
  void setPredicate(@Nullable String predicate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Keys absent from the map read as null, which selects the default for that field below.
    String PROPERTY_Name = _properties.get("Name");
    String PROPERTY_NameSurrogate = _properties.get("NameSurrogate");
    String PROPERTY_NameScripted = _properties.get("NameScripted");
    String PROPERTY_NameQuoted = _properties.get("NameQuoted");
    String PROPERTY_Comment = _properties.get("Comment");
    String PROPERTY_ColNames = _properties.get("ColNames");
    String PROPERTY_Deferrable = _properties.get("Deferrable");
    String PROPERTY_InitiallyDeferred = _properties.get("InitiallyDeferred");
    String PROPERTY_Predicate = _properties.get("Predicate");

    // Each setter is called once per import, so omitted keys reset fields rather than keep them. A
    // map with only "Predicate" yields an unnamed check with no columns that is neither deferrable
    // nor initially deferred.
    this.setName(PROPERTY_Name != null ? PropertyConverter.importString(PROPERTY_Name) : (ModelConsts.NO_NAME));
    this.setNameSurrogate(PROPERTY_NameSurrogate != null ? PropertyConverter.importBoolean(PROPERTY_NameSurrogate) : (false));
    this.setNameScripted(PROPERTY_NameScripted != null ? PropertyConverter.importBoolean(PROPERTY_NameScripted) : (false));
    this.setNameQuoted(PROPERTY_NameQuoted != null ? PropertyConverter.importBoolean(PROPERTY_NameQuoted) : (false));
    this.setComment(PROPERTY_Comment != null ? PropertyConverter.importString(PROPERTY_Comment) : ((String)null));
    this.setColNames(PROPERTY_ColNames != null ? PropertyConverter.importListOfString(PROPERTY_ColNames) : (Collections.emptyList()));
    this.setDeferrable(PROPERTY_Deferrable != null ? PropertyConverter.importBoolean(PROPERTY_Deferrable) : (false));
    this.setInitiallyDeferred(PROPERTY_InitiallyDeferred != null ? PropertyConverter.importBoolean(PROPERTY_InitiallyDeferred) : (false));
    this.setPredicate(PROPERTY_Predicate != null ? PropertyConverter.importString(PROPERTY_Predicate) : ((String)null));
  }

}
