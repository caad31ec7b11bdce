/*
 * Editable Sybase ASE database under the modifiable root. The root is the parent, and the schemas
 * family is the only child family. Setters cover the comment and the Current and Visible flags.
 * importProperties resets the database from a map of serialized string properties, using
 * PropertyConverter for present values and defaults for absent ones.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMateDatabase;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModDatabase extends AseDatabase, BasicModMateDatabase, BasicModIdentifiedElement, BasicModNamedElement {
  /* ============================== Relations ============================== */

    @NotNull
  @Override
    default AseModRoot getRoot() {
      // Root and parent are the same object, declared non-null.
      @NotNull final AseModRoot _parent = getParent();

      return _parent;
    }

    @NotNull
  @Override
    AseModRoot getParent();

    @NotNull
  @Override
    ModNamingIdentifyingFamily<? extends AseModDatabase> getParentFamily();

  /**
   * Schemas are kept in a naming identifying family, which is the only family getFamilies returns.
   */
  @NotNull
  @Override
    ModNamingIdentifyingFamily<? extends AseModSchema> getSchemas();

  /* ============================== Families ============================== */

    @NotNull
  @Override
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      // Calls getSchemas on every call, so the result reflects whatever that method returns at
      // that moment; the singleton list cannot be modified.
      @NotNull final List<? extends ModFamily<? extends BasicModElement>> _result = Collections.
          <ModFamily<? extends BasicModElement>>singletonList(getSchemas());

      return _result;
    }

  /* ============================== Properties ============================== */

  @Override
    void setComment(@Nullable final String _comment);

  @Override
    void setCurrent(final boolean _current);

  @Override
    void setVisible(final boolean _visible);

  /* ============================== Properties Import Export ============================== */

    @SuppressWarnings({"AssignmentToCatchBlockParameter", "UnusedAssignment", "VariableNotUsedInsideIf"})
  @Override
    default void importProperties(@NotNull final Map<String, String> _properties) {
      // All keys are fetched first, and each absent key reads as null.
      String _objectId = _properties.get("ObjectId");
      String _name = _properties.get("Name");
      String _nameSurrogate = _properties.get("NameSurrogate");
      String _nameScripted = _properties.get("NameScripted");
      String _nameQuoted = _properties.get("NameQuoted");
      String _comment = _properties.get("Comment");
      String _current = _properties.get("Current");
      String _visible = _properties.get("Visible");

      // Every property is set on each import, and missing ones get defaults: object id
      // Long.MIN_VALUE, name NO_NAME, comment null and all flags false.
      setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
      setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
      setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
      setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
      setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
      setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
      // Current and Visible both default to false, so a database imported without them is marked
      // neither current nor visible.
      setCurrent(_current != null ? PropertyConverter.importBoolean(_current) : false);
      setVisible(_visible != null ? PropertyConverter.importBoolean(_visible) : false);
    }

}
