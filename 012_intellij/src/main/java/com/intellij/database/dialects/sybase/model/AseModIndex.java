/*
 * Represents an editable Sybase ASE index held by a table and kept in a positioning family, so it
 * also carries a position. The table and schema both come from getParent, and the index reports no
 * child families. importProperties sets the position, naming flags, comment, column list,
 * reversed-column set, clustering flag and unique flag from a string map. Unlike the two key
 * interfaces in this package, it reads no ObjectId.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModIndex
  extends AseIndex, BasicModNamedElement, BasicModIndex, BasicModArrangedElement {

  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String value);

  @Override
  @NotNull
  default AseModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  AseModTable getParent();

  /**
   * The parent family is a positioning family, which matches the Position property imported below.
   */
  @Override
  @NotNull
  ModPositioningNamingFamily<? extends AseModIndex> getParentFamily();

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

  /**
   * Reversed columns are held as a Set, not as an ordered list like ColNames.
   */
  @Override
  void setReverseColNames(@NotNull Set<String> values);

  void setClustering(boolean value);

  @Override
  void setUnique(boolean value);

  /**
   * Each property is converted only when its key maps to a non-null string; otherwise the default
   * is used. For example, a map with only Unique gives position 0, ModelConsts.NO_NAME, a null
   * comment, an empty column list and set, clustering false, and the converted Unique value.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties_) {
    String Position = properties_.get("Position");
    String Name = properties_.get("Name");
    String NameSurrogate = properties_.get("NameSurrogate");
    String NameScripted = properties_.get("NameScripted");
    String NameQuoted = properties_.get("NameQuoted");
    String Comment = properties_.get("Comment");
    String ColNames = properties_.get("ColNames");
    String ReverseColNames = properties_.get("ReverseColNames");
    String Clustering = properties_.get("Clustering");
    String Unique = properties_.get("Unique");
    setPosition(Position != null ? PropertyConverter.importShort(Position) : (short) 0);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setColNames(ColNames != null ? PropertyConverter.importListOfString(ColNames) : Collections.<String>emptyList());
    // The typed emptySet call matches the Set parameter of setReverseColNames, where the ordered
    // column property uses emptyList.
    setReverseColNames(ReverseColNames != null ? PropertyConverter.importSetOfString(ReverseColNames) : Collections.<String>emptySet());
    setClustering(Clustering != null ? PropertyConverter.importBoolean(Clustering) : false);
    setUnique(Unique != null ? PropertyConverter.importBoolean(Unique) : false);
  }
}
