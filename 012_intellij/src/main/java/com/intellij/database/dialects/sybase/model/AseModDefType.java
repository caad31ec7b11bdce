/*
 * Editable Sybase ASE defined type held in a modifiable schema. The schema is the parent, no child
 * families are exposed, and the comment setter is the only one declared here. importProperties
 * restores the name, the name flags and the comment from a map of serialized string properties,
 * setting defaults for absent keys.
 */
package com.intellij.database.dialects.sybase.model;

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

public interface AseModDefType extends AseDefType, BasicModNamedElement {
  /* ============================== Relations ============================== */

    @NotNull
  @Override
    default AseModSchema getSchema() {
      // The schema is the parent itself, declared non-null.
      @NotNull final AseModSchema _parent = getParent();

      return _parent;
    }

    @NotNull
  @Override
    AseModSchema getParent();

  /**
   * Held in a plain naming family, unlike the naming identifying families used for checks and
   * databases.
   */
  @NotNull
  @Override
    ModNamingFamily<? extends AseModDefType> getParentFamily();

  /* ============================== Families ============================== */

    @NotNull
  @Override
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      @NotNull final List<? extends ModFamily<? extends BasicModElement>> _result = Collections.
          <ModFamily<? extends BasicModElement>>emptyList();

      return _result;
    }

  /* ============================== Properties ============================== */

  @Override
    void setComment(@Nullable final String _comment);

  /* ============================== Properties Import Export ============================== */

    @SuppressWarnings({"AssignmentToCatchBlockParameter", "UnusedAssignment", "VariableNotUsedInsideIf"})
  @Override
    default void importProperties(@NotNull final Map<String, String> _properties) {
      // No ObjectId key is read, so import covers only the name data and the comment.
      String _name = _properties.get("Name");
      String _nameSurrogate = _properties.get("NameSurrogate");
      String _nameScripted = _properties.get("NameScripted");
      String _nameQuoted = _properties.get("NameQuoted");
      String _comment = _properties.get("Comment");

      // Each setter runs even when its key is absent, which resets the name to NO_NAME, the flags
      // to false and the comment to null.
      setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
      setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
      setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
      setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
      setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    }

}
