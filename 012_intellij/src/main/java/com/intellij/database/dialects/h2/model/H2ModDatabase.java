/*
 * Describes an editable H2 database node that sits under the model root and holds a single child
 * family of schemas. The root and the family list are derived from getParent and getSchemas.
 * importProperties sets the name flags, the comment, and the current and visible flags from a
 * string map, using a default when a key is absent.
 */
package com.intellij.database.dialects.h2.model;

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

public interface H2ModDatabase extends H2Database,
                                       BasicModMateDatabase,
                                       BasicModNamedElement {
  @Override
  @NotNull
  default H2ModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull
  H2ModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends H2ModDatabase> getParentFamily();

  @Override
  @NotNull
  ModNamingFamily<? extends H2ModSchema> getSchemas();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.
      singletonList(getSchemas());
  }


  @Override
  void setComment(@Nullable String comment);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  @Override
  default void importProperties(@NotNull Map<String, String> p) {
    final String name = p.get("Name");
    final String nameSurrogate = p.get("NameSurrogate");
    final String nameScripted = p.get("NameScripted");
    final String nameQuoted = p.get("NameQuoted");
    final String comment = p.get("Comment");
    final String current = p.get("Current");
    final String visible = p.get("Visible");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
  }
}
