/*
 * Defines the editable form of an index on a table-like element. Its parent family is a
 * positioning one, it owns no child families, and it carries a position instead of an object id.
 * It adds setters for included columns, clustering and a condition alongside the key columns,
 * reversed columns and uniqueness. importProperties fills all twelve properties from a string map,
 * converting present values through PropertyConverter and using fixed defaults for missing keys.
 */
package com.intellij.database.dialects.mssql.model;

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

/**
 * Модифицируемое представление индекса.
 */
public interface MsModIndex extends MsIndex, BasicModIndex, BasicModArrangedElement, BasicModNamedElement {
  /**
   * The table-like element is simply the parent.
   */
  @Override
  public default @NotNull MsModLikeTable getLikeTable() {
    return getParent();
  }

  @Override
  public @NotNull MsModLikeTable getParent();

  /**
   * The constraints use a naming-identifying family, but the parent family here is a positioning
   * one, matching setPosition below.
   */
  @Override
  public @NotNull ModPositioningNamingFamily<? extends MsModIndex> getParentFamily();

  /**
   * An index exposes no child families, so the list is always empty.
   */
  @Override
  public default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  public void setPosition(short position);

  @Override
  public void setComment(@Nullable String comment);

  @Override
  public void setColNames(@NotNull List<String> colNames);

  @Override
  public default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  /**
   * Included columns are kept in their own list, separate from the key columns given to
   * setColNames.
   */
  public void setIncludeColNames(@NotNull List<String> includeColNames);

  /**
   * Arrays.asList gives a fixed-size list backed by the given array; with no arguments the list is
   * empty.
   */
  public default void setIncludeColNames(String... includeColNames) {
    setIncludeColNames(Arrays.asList(includeColNames));
  }

  /**
   * Reversed columns are held as a Set, so a repeated name counts once.
   */
  @Override
  public void setReverseColNames(@NotNull Set<String> reverseColNames);

  public void setClustering(boolean clustering);

  @Override
  public void setUnique(boolean unique);

  public void setCondition(@Nullable String condition);

  /**
   * Each call sets all twelve properties, so an absent key resets its property to the default
   * rather than keeping the earlier value.
   */
  @Override
  public default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String includeColNames = _properties.get("IncludeColNames");
    String reverseColNames = _properties.get("ReverseColNames");
    String clustering = _properties.get("Clustering");
    String unique = _properties.get("Unique");
    String condition = _properties.get("Condition");

    // A missing Position becomes 0, and no ObjectId is read here, unlike in the constraint
    // imports.
    setPosition(position == null ? (short) 0 : PropertyConverter.importShort(position));
    setName(name == null ? ModelConsts.NO_NAME : PropertyConverter.importString(name));
    setNameSurrogate(nameSurrogate == null ? false : PropertyConverter.importBoolean(nameSurrogate));
    setNameScripted(nameScripted == null ? false : PropertyConverter.importBoolean(nameScripted));
    setNameQuoted(nameQuoted == null ? false : PropertyConverter.importBoolean(nameQuoted));
    setComment(comment == null ? null : PropertyConverter.importString(comment));
    setColNames(colNames == null ? Collections.emptyList() : PropertyConverter.importListOfString(colNames));
    setIncludeColNames(includeColNames == null ? Collections.emptyList() : PropertyConverter.importListOfString(includeColNames));
    // ReverseColNames is read with importSetOfString and defaults to an empty set, while the two
    // column lists above default to empty lists.
    setReverseColNames(reverseColNames == null ? Collections.emptySet() : PropertyConverter.importSetOfString(reverseColNames));
    // Clustering and Unique default to false and Condition to null. For example, a map with only
    // Name and ColNames gives position 0, no included or reversed columns, a non-unique,
    // non-clustering index and no condition.
    setClustering(clustering == null ? false : PropertyConverter.importBoolean(clustering));
    setUnique(unique == null ? false : PropertyConverter.importBoolean(unique));
    setCondition(condition == null ? null : PropertyConverter.importString(condition));
  }
}
