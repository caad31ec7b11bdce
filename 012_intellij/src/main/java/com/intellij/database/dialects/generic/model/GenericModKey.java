package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable GenericKey.
 */
public interface GenericModKey extends GenericKey, GenericModConstraint, BasicModKey {
  @Override
  @NotNull GenericModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends GenericModKey> getParentFamily();

  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setDeferrable(boolean deferrable);

  void setInitiallyDeferred(boolean initiallyDeferred);

  void setPrimary(boolean primary);


  /**
   * Every property is set, not only the keys present in the map. A missing key resets its field to
   * the default: an empty list, null, false or NO_NAME. Importing a partial map therefore clears
   * values the key already had. The key names must match those the exporters write.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _colNames = properties.get("ColNames");
    String _comment = properties.get("Comment");
    String _deferrable = properties.get("Deferrable");
    String _initiallyDeferred = properties.get("InitiallyDeferred");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _primary = properties.get("Primary");
    setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setDeferrable(_deferrable != null ? PropertyConverter.importBoolean(_deferrable) : false);
    setInitiallyDeferred(_initiallyDeferred != null ? PropertyConverter.importBoolean(_initiallyDeferred) : false);
    // Use the NO_NAME constant itself, not an equal string. The exporters in this package leave a
    // name out only when it is this same object, because they compare by reference.
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setPrimary(_primary != null ? PropertyConverter.importBoolean(_primary) : false);
  }
}
