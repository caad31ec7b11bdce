/*
 * Describes an editable Exasol role that sits directly under the model root and has no child
 * families. Besides the naming and comment setters it adds a system flag. importProperties fills
 * all of these from a string map, using defaults for absent entries.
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

public interface ExaModRole extends ExaRole, BasicModNamedElement {


  @Override 
  default @NotNull ExaModRoot getRoot() {
    // The root is simply the parent, because a role hangs directly from it.
    return getParent();
  }

  @Override 
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  ExaModRoot getParent();
    
  @Override
  @NotNull
  ModNamingFamily<? extends ExaModRole> getParentFamily();

  @Override void setComment(@Nullable String comment);

  /**
   * Declared here rather than inherited, and importProperties sets it from the System entry, or to
   * false when that entry is absent.
   */
  void setSystem(boolean system);


  /**
   * Each entry is converted only when present. A missing Name becomes ModelConsts.NO_NAME, a
   * missing Comment becomes null and every missing flag becomes false, so importing a smaller map
   * overwrites earlier values.
   */
  @Override default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String system = _properties.get("System");
    this.setName(name!=null? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    this.setNameSurrogate(nameSurrogate!=null? PropertyConverter.importBoolean(nameSurrogate): false);
    this.setNameScripted(nameScripted!=null? PropertyConverter.importBoolean(nameScripted): false);
    this.setNameQuoted(nameQuoted!=null? PropertyConverter.importBoolean(nameQuoted): false);
    this.setComment(comment!=null? PropertyConverter.importString(comment): null);
    this.setSystem(system!=null? PropertyConverter.importBoolean(system): false);
  }


}
