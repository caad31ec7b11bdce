/*
 * Mutable model interface for a check that belongs to a defined type. The check reaches its
 * defined type through getParent and its schema through that type. It reports no child
 * collections. importProperties sets the object id, naming flags, comment, state number and
 * predicate from a string map, using defaults for absent keys.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModDefTypeCheck;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModDefTypeCheck extends PgDefTypeCheck, PgGPlumBaseModDefTypeCheck {

  /**
   * The defined type is simply the parent element.
   */
  @Override
  @NotNull
  default PgModDefType getDefType() {
    return getParent();
  }

  @NotNull
  @Override
  PgModDefType getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends @NotNull PgModDefTypeCheck> getParentFamily();

  /**
   * Resolves the schema through the defined type, whose getSchema returns its own parent, so this
   * is the grandparent element.
   */
  @Override
  @NotNull
  default PgModSchema getSchema() {
    return getDefType().getSchema();
  }

  /**
   * Checks are leaves, so the family list is always empty.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setPredicate(@Nullable String predicate);

  /**
   * Every setter runs on each import, so a key missing from the map resets that property to its
   * default instead of keeping the earlier value.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String stateNumber = _properties.get("StateNumber");
    String predicate = _properties.get("Predicate");
    // An absent ObjectId becomes Long.MIN_VALUE, the same default the defined type uses.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
    // An absent Predicate becomes null, which setPredicate accepts as @Nullable.
    setPredicate(predicate != null ? PropertyConverter.importString(predicate) : null);
  }
}
