/*
 * Describes an editable H2 index that belongs to a table. Rather than extending H2ModConstraint,
 * it is a named element that also carries an object id. The table and schema come from the parent,
 * and the index has no child families. importProperties maps nine string properties onto the
 * setters, including an ordered column list, a set of reverse column names and a unique flag.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2ModIndex extends H2Index,
                                    BasicModNamedElement,
                                    BasicModIndex,
                                    BasicModIdentifiedElement {

  @Override
  @NotNull
  default H2ModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  H2ModTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends H2ModIndex> getParentFamily();

  @Override
  @NotNull
  default H2ModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }


  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  /**
   * Reverse column names are held as a Set, so duplicates collapse and the type promises no order,
   * unlike the ordered colNames list.
   */
  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  @Override
  void setUnique(boolean unique);

  @Override
  default void importProperties(@NotNull Map<String, String> p) {
    final String objectId = p.get("ObjectId");
    final String name = p.get("Name");
    final String nameSurrogate = p.get("NameSurrogate");
    final String nameScripted = p.get("NameScripted");
    final String nameQuoted = p.get("NameQuoted");
    final String comment = p.get("Comment");
    final String colNames = p.get("ColNames");
    final String reverseColNames = p.get("ReverseColNames");
    final String unique = p.get("Unique");

    // A missing ObjectId becomes Long.MIN_VALUE, the lowest long, rather than 0.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    // Converts ReverseColNames as a set, not a list, and defaults it to an empty set when the key
    // is absent.
    setReverseColNames(reverseColNames != null ? PropertyConverter.importSetOfString(reverseColNames) : Collections.emptySet());
    setUnique(unique != null ? PropertyConverter.importBoolean(unique) : false);
  }
}
