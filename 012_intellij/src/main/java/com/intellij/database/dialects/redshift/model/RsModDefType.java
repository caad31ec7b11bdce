/*
 * Describes an editable user-defined type held in a schema, whose only child family is its
 * positioned attributes. getSchema reuses the parent link, and getFamilies hands the attribute
 * family to generic traversal. importProperties sets the type's scalar properties, including
 * subkind, definition and default expression, from a string map.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModDefType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RsModDefType extends RsDefType, PgBaseModDefType {
  @Override
  @NotNull
  RsModSchema getParent();

  /**
   * A type's parent is its schema, so the schema accessor simply returns getParent.
   */
  @Override
  @NotNull
  default RsModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModDefType> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends RsModDefTypeAttribute> getAttributes();

  /**
   * Attributes are the only child family, and Collections.singletonList yields an immutable
   * one-element list.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(
      getAttributes()
    );
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setSubKind(@NotNull PgDataTypeSubKind subKind);

  @Override
  void setDefinition(@Nullable String definition);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  void setNotNull(boolean notNull);

  /**
   * Each of the eleven keys is read by its exact name and each setter runs, so absent keys reset
   * properties rather than leave them as they were. ObjectId becomes Long.MIN_VALUE, Name becomes
   * ModelConsts.NO_NAME and StateNumber becomes 0L. SubKind becomes PgDataTypeSubKind.NONE, the
   * three name flags and NotNull become false, and Comment, Definition and DefaultExpression
   * become null.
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
    String subKind = _properties.get("SubKind");
    String definition = _properties.get("Definition");
    String defaultExpression = _properties.get("DefaultExpression");
    String notNull = _properties.get("NotNull");
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    // Example: a map with SubKind but no StateNumber gets its subkind from importPgDataTypeSubKind
    // and a state number of 0L. If SubKind is missing too, the subkind is NONE rather than null,
    // which matches the @NotNull setter.
    setSubKind(subKind != null ? PropertyConverter.importPgDataTypeSubKind(subKind) : PgDataTypeSubKind.NONE);
    setDefinition(definition != null ? PropertyConverter.importString(definition) : null);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
  }
}
