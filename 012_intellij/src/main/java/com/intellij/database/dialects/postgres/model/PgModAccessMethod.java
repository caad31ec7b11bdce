package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgAccessMethodType;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable PgAccessMethod.
 */
public interface PgModAccessMethod extends PgAccessMethod, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * Narrows the parent to the modifiable database, so getDatabase below can return it without a
   * cast.
   */
  @Override
  @NotNull PgModDatabase getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModAccessMethod> getParentFamily();

  @Override
  default @NotNull PgModDatabase getDatabase() {
    return getParent();
  }

  void setComment(@Nullable String comment);

  void setHandler(@Nullable String handler);

  void setHandlerId(long handlerId);

  void setObjectId(long objectId);

  void setStateNumber(long stateNumber);

  void setType(@NotNull PgAccessMethodType type);

  /**
   * Every setter runs whether or not its key is present. A key missing from the map resets that
   * field to its default instead of keeping the old value, so this is a full replacement, not a
   * merge.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _handler = properties.get("Handler");
    String _handlerId = properties.get("HandlerId");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _stateNumber = properties.get("StateNumber");
    String _type = properties.get("Type");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setHandler(_handler != null ? PropertyConverter.importString(_handler) : null);
    setHandlerId(_handlerId != null ? PropertyConverter.importLong(_handlerId) : 0L);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // A missing ObjectId becomes the smallest long, the value PgOperator returns by default and
    // skips on export. The other numbers fall back to 0.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : -9223372036854775808L);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
    setType(_type != null ? PropertyConverter.importPgAccessMethodType(_type) : PgAccessMethodType.UNKNOWN);
  }
}
