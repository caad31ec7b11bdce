/*
 * Mutable HSQL model view of a catalog that sits directly under the model root and owns schemas.
 * getFamilies exposes the schema family as its single child family, which is how generic code
 * walks from a catalog down to its schemas. importProperties restores the name, name flags,
 * comment, and current and visible flags from a string map, giving each absent entry a default.
 */
package com.intellij.database.dialects.hsql.model;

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

/**
 * Catalog
 */
public interface HsqlModDatabase extends HsqlDatabase,
  BasicModMateDatabase,
  BasicModNamedElement
{
  @Override
  default @NotNull HsqlModRoot getRoot() {
    // Root and parent are the same object, since a catalog is placed directly under the root.
    return getParent();
  }

  @Override
  @NotNull HsqlModRoot getParent();

  @Override
  @NotNull ModNamingFamily<? extends HsqlModDatabase> getParentFamily();

  @Override
  @NotNull ModNamingFamily<? extends HsqlModSchema> getSchemas();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The result is a one-element list holding the schema family, so the catalog reports exactly
    // one child family to anything that traverses families.
    return Collections.singletonList(getSchemas());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String current = _properties.get("Current");
    String visible = _properties.get("Visible");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Both flags default to false, so a catalog imported without Current or Visible entries is
    // neither current nor visible.
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
  }
}
