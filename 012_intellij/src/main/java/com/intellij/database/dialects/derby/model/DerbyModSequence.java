package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSequence;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable DerbySequence.
 */
public interface DerbyModSequence extends DerbySequence, BasicModSequence, BasicModNamedElement, BasicModIdentifiedElement {
  @Override
  @NotNull DerbyModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends DerbyModSequence> getParentFamily();

  void setComment(@Nullable String comment);

  void setIdentity(@Nullable SequenceIdentity identity);

  void setObjectId(long objectId);


  /**
   * Every property is set, and absent keys reset to defaults. Those are null comment and identity,
   * NO_NAME, false name flags, and Long.MIN_VALUE as "no object id". Importing a partial map
   * therefore clears any earlier values.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _identity = properties.get("Identity");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setIdentity(_identity != null ? PropertyConverter.importSequenceIdentity(_identity) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
  }
}
