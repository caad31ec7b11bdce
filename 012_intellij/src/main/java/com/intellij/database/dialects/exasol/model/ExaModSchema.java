/*
 * Represents an editable Exasol schema inside a database that owns four child families: tables,
 * views, routines and scripts. Those families are exposed one by one and also together through
 * getFamilies, and getTableOrView searches the first two by name. importProperties restores the
 * object id, naming flags, comment, introspection timestamp, current and visible flags and owner
 * from a string map, with a default for each missing entry.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModSchema extends ExaSchema, ExaModLikeSchema {
  /**
   * The table, else the view, of that name; null when there is neither.
   */
  default @Nullable com.intellij.database.model.basic.BasicModTableOrView getTableOrView(@NotNull String name) {
    ExaModTable table = getTables().get(name);
    return table != null ? table : getViews().get(name);
  }



  @Override 
  default @NotNull ExaModDatabase getDatabase() {
    return getParent();
  }

  @Override 
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The list is raw so that four families with different element types fit the declared wildcard
    // return type. Its order is tables, views, routines, scripts, and as an Arrays.asList view it
    // has a fixed size.
    List list = Arrays.asList(
      getTables()
      ,
      getViews()
      ,
      getRoutines()
      ,
      getScripts()
      
    );
    return list;
  }

  @Override
  @NotNull
  ExaModDatabase getParent();
    
  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends ExaModSchema> getParentFamily();


  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends ExaModTable> getTables();
    
  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends ExaModView> getViews();
    
  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends ExaModRoutine> getRoutines();
    
  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends ExaModScript> getScripts();

  @Override void setComment(@Nullable String comment);

  @Override void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  @Override void setCurrent(boolean current);

  @Override void setVisible(boolean visible);

  @Override void setOwner(@Nullable String owner);


  @Override default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    String current = _properties.get("Current");
    String visible = _properties.get("Visible");
    String owner = _properties.get("Owner");
    // A missing ObjectId is stored as Long.MIN_VALUE, not 0.
    this.setObjectId(objectId!=null? PropertyConverter.importLong(objectId): Long.MIN_VALUE);
    this.setName(name!=null? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    this.setNameSurrogate(nameSurrogate!=null? PropertyConverter.importBoolean(nameSurrogate): false);
    this.setNameScripted(nameScripted!=null? PropertyConverter.importBoolean(nameScripted): false);
    this.setNameQuoted(nameQuoted!=null? PropertyConverter.importBoolean(nameQuoted): false);
    this.setComment(comment!=null? PropertyConverter.importString(comment): null);
    // The timestamp is parsed by importDate only when present and is otherwise cleared to null, as
    // Comment and Owner are.
    this.setIntrospectionTimestamp(introspectionTimestamp!=null? PropertyConverter.importDate(introspectionTimestamp): null);
    // Current and Visible both fall back to false, so a schema imported without these entries is
    // neither current nor visible.
    this.setCurrent(current!=null? PropertyConverter.importBoolean(current): false);
    this.setVisible(visible!=null? PropertyConverter.importBoolean(visible): false);
    this.setOwner(owner!=null? PropertyConverter.importString(owner): null);
  }


}
