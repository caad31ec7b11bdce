/*
 * Defines the editable foreign-key element of the Sybase ASE model, whose parent is a table. Both
 * the table and the schema are reached through getParent, so where the key sits in the model
 * depends on that one abstract method. importProperties fills every property from a string map. It
 * converts present values with PropertyConverter and uses fixed defaults for absent ones. The
 * varargs column setters wrap their arguments and route into the list forms.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModForeignKey
  extends AseForeignKey, AseModConstraint, BasicModForeignKey {

  @Override
  void setComment(@Nullable String value);

  /**
   * The owning table is the parent itself, so no separate table reference is kept.
   */
  @Override
  @NotNull
  default AseModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  AseModTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModForeignKey> getParentFamily();

  /**
   * The schema is resolved in two hops, from the parent table to that table's schema, so it
   * follows whatever getParent returns at call time.
   */
  @Override
  @NotNull
  default AseModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * An empty list means the foreign key reports no child element families.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setColNames(@NotNull List<String> values);

  /**
   * Arrays.asList wraps the array in a fixed-size list backed by it before passing it to the
   * abstract list setter. A call with no arguments passes an empty list.
   */
  @Override
  default void setColNames(String... values) {
    setColNames(Arrays.asList(values));
  }

  @Override
  void setDeferrable(boolean value);

  @Override
  void setInitiallyDeferred(boolean value);

  @Override
  void setRefSchemaName(@Nullable String value);

  @Override
  void setRefTableName(@Nullable String value);

  @Override
  void setRefKeyName(@Nullable String value);

  @Override
  void setRefColNames(@NotNull List<String> values);

  default void setRefColNames(String... values) {
    setRefColNames(Arrays.asList(values));
  }

  @Override
  void setOnDelete(@NotNull CascadeRule value);

  /**
   * All values are read before any setter runs. A key mapped to null counts the same as a missing
   * one, since get returns null for both. For example, a map holding only Name and OnDelete sets
   * those two from their converted text. ObjectId stays at Long.MIN_VALUE, both column lists are
   * empty, the five boolean properties are false, and the comment and reference names are null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties_) {
    String ObjectId = properties_.get("ObjectId");
    String Name = properties_.get("Name");
    String NameSurrogate = properties_.get("NameSurrogate");
    String NameScripted = properties_.get("NameScripted");
    String NameQuoted = properties_.get("NameQuoted");
    String Comment = properties_.get("Comment");
    String ColNames = properties_.get("ColNames");
    String Deferrable = properties_.get("Deferrable");
    String InitiallyDeferred = properties_.get("InitiallyDeferred");
    String RefSchemaName = properties_.get("RefSchemaName");
    String RefTableName = properties_.get("RefTableName");
    String RefKeyName = properties_.get("RefKeyName");
    String RefColNames = properties_.get("RefColNames");
    String OnDelete = properties_.get("OnDelete");
    // The setter is called even when ObjectId is absent, so Long.MIN_VALUE replaces any earlier id
    // instead of leaving it in place.
    setObjectId(ObjectId != null ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setColNames(ColNames != null ? PropertyConverter.importListOfString(ColNames) : Collections.<String>emptyList());
    setDeferrable(Deferrable != null ? PropertyConverter.importBoolean(Deferrable) : false);
    setInitiallyDeferred(InitiallyDeferred != null ? PropertyConverter.importBoolean(InitiallyDeferred) : false);
    setRefSchemaName(RefSchemaName != null ? PropertyConverter.importString(RefSchemaName) : null);
    setRefTableName(RefTableName != null ? PropertyConverter.importString(RefTableName) : null);
    setRefKeyName(RefKeyName != null ? PropertyConverter.importString(RefKeyName) : null);
    setRefColNames(RefColNames != null ? PropertyConverter.importListOfString(RefColNames) : Collections.<String>emptyList());
    // Without an OnDelete entry, the rule is reset to CascadeRule.no_action rather than kept.
    setOnDelete(OnDelete != null ? PropertyConverter.importCascadeRule(OnDelete) : CascadeRule.no_action);
  }
}
