/*
 * Defines the modifiable view of a database in the generic dialect model, which sits directly
 * under the root and holds a naming family of schemas. Setters cover the comment and the current
 * and visible flags. importProperties fills the name, the naming flags, the comment and both flags
 * from a string map, taking a default wherever a key is absent.
 */
package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModMateDatabase;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericModDatabase extends GenericDatabase, BasicModMateDatabase, BasicModNamedElement {
  @NotNull
  @Override
  default GenericModRoot getRoot() {
    // The root is the parent itself, so getRoot and getParent return the same object.
    @NotNull GenericModRoot $result_r = getParent();
    return $result_r;
  }

  @NotNull
  @Override
  GenericModRoot getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModDatabase> getParentFamily();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModSchema> getSchemas();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The schema family is the only child family. Anything that walks getFamilies therefore
    // reaches schemas and nothing else under a database.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> $result = Collections.singletonList(this.getSchemas());
    return $result;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A key missing from the map reads as null and selects the default below.
    String PROPERTY_Name = _properties.get("Name");
    String PROPERTY_NameSurrogate = _properties.get("NameSurrogate");
    String PROPERTY_NameScripted = _properties.get("NameScripted");
    String PROPERTY_NameQuoted = _properties.get("NameQuoted");
    String PROPERTY_Comment = _properties.get("Comment");
    String PROPERTY_Current = _properties.get("Current");
    String PROPERTY_Visible = _properties.get("Visible");

    // All seven setters run on each import. For example, a map holding only "Name" leaves the
    // database with no comment, not current and not visible, even if those were set before.
    this.setName(PROPERTY_Name != null ? PropertyConverter.importString(PROPERTY_Name) : (ModelConsts.NO_NAME));
    this.setNameSurrogate(PROPERTY_NameSurrogate != null ? PropertyConverter.importBoolean(PROPERTY_NameSurrogate) : (false));
    this.setNameScripted(PROPERTY_NameScripted != null ? PropertyConverter.importBoolean(PROPERTY_NameScripted) : (false));
    this.setNameQuoted(PROPERTY_NameQuoted != null ? PropertyConverter.importBoolean(PROPERTY_NameQuoted) : (false));
    this.setComment(PROPERTY_Comment != null ? PropertyConverter.importString(PROPERTY_Comment) : ((String)null));
    this.setCurrent(PROPERTY_Current != null ? PropertyConverter.importBoolean(PROPERTY_Current) : (false));
    this.setVisible(PROPERTY_Visible != null ? PropertyConverter.importBoolean(PROPERTY_Visible) : (false));
  }

}
