/*
 * Describes an editable database user in the model. The user sits directly under the root rather
 * than under a schema and owns no child families. Its default importProperties replaces the name,
 * naming flags, comment, system flag and password from a string map, and resets any property whose
 * key is absent to its default.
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

public interface ExaModUser extends ExaUser, BasicModNamedElement {

  @Override
  default @NotNull ExaModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull ExaModRoot getParent();

  @Override
  @NotNull ModNamingFamily<? extends ExaModUser> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  void setSystem(boolean system);

  void setPassword(@Nullable String password);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String system = _properties.get("System");
    String password = _properties.get("Password");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    setPassword(password != null ? PropertyConverter.importString(password) : null);
  }
}
