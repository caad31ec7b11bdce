/*
 * Captures an editable Sybase ASE key constraint owned by a table, with a flag marking it as
 * primary. The table and schema are reached through getParent, and the key reports no child
 * families. Besides the constraint properties, it records the position and name of an underlying
 * index. The varargs setColNames routes into the list form.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModKey
  extends AseKey, AseModConstraint, BasicModKey {

  @Override
  void setComment(@Nullable String value);

  /**
   * The key's table is its parent. getSchema below builds on this, so both follow getParent.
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
  ModNamingIdentifyingFamily<? extends AseModKey> getParentFamily();

  @Override
  @NotNull
  default AseModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setColNames(@NotNull List<String> values);

  @Override
  default void setColNames(String... values) {
    setColNames(Arrays.asList(values));
  }

  @Override
  void setDeferrable(boolean value);

  @Override
  void setInitiallyDeferred(boolean value);

  @Override
  void setPrimary(boolean value);

  void setUnderlyingIndexPosition(short value);

  void setUnderlyingIndexName(@Nullable String value);

  /**
   * All values are fetched first, then applied in a fixed order. For instance, a map carrying only
   * Primary and UnderlyingIndexName sets the primary flag and the index name from their text.
   * ObjectId falls back to Long.MIN_VALUE, Name to ModelConsts.NO_NAME, ColNames to an empty list,
   * the index position to 0 and the comment to null.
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
    String Primary = properties_.get("Primary");
    String UnderlyingIndexPosition = properties_.get("UnderlyingIndexPosition");
    String UnderlyingIndexName = properties_.get("UnderlyingIndexName");
    // Every setter runs even when its key is missing, so a re-import replaces all earlier values
    // rather than merging with them.
    setObjectId(ObjectId != null ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setColNames(ColNames != null ? PropertyConverter.importListOfString(ColNames) : Collections.<String>emptyList());
    setDeferrable(Deferrable != null ? PropertyConverter.importBoolean(Deferrable) : false);
    setInitiallyDeferred(InitiallyDeferred != null ? PropertyConverter.importBoolean(InitiallyDeferred) : false);
    setPrimary(Primary != null ? PropertyConverter.importBoolean(Primary) : false);
    setUnderlyingIndexPosition(UnderlyingIndexPosition != null ? PropertyConverter.importShort(UnderlyingIndexPosition) : (short) 0);
    setUnderlyingIndexName(UnderlyingIndexName != null ? PropertyConverter.importString(UnderlyingIndexName) : null);
  }
}
