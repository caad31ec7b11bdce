/*
 * Describes an editable connection element whose parent is the model root and which has no child
 * families. Its default importProperties looks up each property by key in a flat string map,
 * converts any value found through PropertyConverter and passes it to the matching setter. Every
 * listed property is assigned on each import, so a key missing from the map replaces the old value
 * with a default rather than keeping it.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModConnection extends ExaConnection, BasicModNamedElement {
  @NotNull
  @Override
  default ExaModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull
  ExaModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends ExaModConnection> getParentFamily();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  void setConnectionString(@Nullable String connectionString);

  void setUser(@Nullable String user);

  void setPassword(@Nullable String password);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String connectionString = _properties.get("ConnectionString");
    String user = _properties.get("User");
    String password = _properties.get("Password");

    // A missing "Name" yields ModelConsts.NO_NAME rather than null, the missing flags below become
    // false, and a missing comment, connection string, user or password becomes null, clearing any
    // earlier value.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setConnectionString(connectionString != null ? PropertyConverter.importString(connectionString) : null);
    setUser(user != null ? PropertyConverter.importString(user) : null);
    setPassword(password != null ? PropertyConverter.importString(password) : null);
  }
}
