/*
 * Defines the editable form of a key constraint on an Exasol table, where the key's parent is its
 * table and the schema is reached by going up from that table. A key contributes no child
 * families. importProperties rebuilds its naming flags, comment, column names and primary flag
 * from a string map, converting each entry that is present and falling back to a fixed default for
 * any entry that is absent.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModKey extends ExaKey, ExaModConstraint, BasicModKey {


  @Override 
  default @NotNull ExaModTable getTable() {
    return getParent();
  }

  @Override 
  default @NotNull ExaModSchema getSchema() {
    // Two steps up, from key to table and then from table to its schema, so this default always
    // reports the same schema as the key's table.
    return getTable().getSchema();
  }

  @Override 
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A key owns no child elements, so there are no families to walk beneath it.
    return Collections.emptyList();
  }

  @Override
  @NotNull
  ExaModTable getParent();
    
  @Override
  @NotNull
  ModNamingFamily<? extends ExaModKey> getParentFamily();

  @Override void setComment(@Nullable String comment);

  @Override void setColNames(@NotNull List<String> colNames);

  /**
   * Arrays.asList wraps the array in a fixed-size list view backed by that array, and the view is
   * passed to the list setter.
   */
  @Override default void setColNames(String ... colNames) {setColNames(Arrays.asList(colNames));}

  @Override void setPrimary(boolean primary);


  /**
   * Every setter runs even when its entry is missing from the map, so an import resets absent
   * properties to defaults instead of keeping earlier values. For example, a map holding only a
   * Name entry sets ColNames to an empty list, Comment to null and Primary to false.
   */
  @Override default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String primary = _properties.get("Primary");
    this.setName(name!=null? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    this.setNameSurrogate(nameSurrogate!=null? PropertyConverter.importBoolean(nameSurrogate): false);
    this.setNameScripted(nameScripted!=null? PropertyConverter.importBoolean(nameScripted): false);
    this.setNameQuoted(nameQuoted!=null? PropertyConverter.importBoolean(nameQuoted): false);
    this.setComment(comment!=null? PropertyConverter.importString(comment): null);
    this.setColNames(colNames!=null? PropertyConverter.importListOfString(colNames): Collections.emptyList());
    this.setPrimary(primary!=null? PropertyConverter.importBoolean(primary): false);
  }


}
