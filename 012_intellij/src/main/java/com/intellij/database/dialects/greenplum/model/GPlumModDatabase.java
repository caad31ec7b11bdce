package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModCatalogObject;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModDatabase;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgRelation;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable GPlumDatabase.
 */
public interface GPlumModDatabase extends GPlumDatabase, PgGPlumBaseModDatabase, PgGPlumBaseModCatalogObject {
  @Override
  @NotNull GPlumModRoot getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends GPlumModDatabase> getParentFamily();

  @Override
  default @NotNull GPlumModRoot getRoot() {
    // The root is the direct parent of a database.
    return getParent();
  }

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends GPlumModSchema> getSchemas();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends GPlumModExtension> getExtensions();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The two child families, schemas before extensions.
    return Arrays.asList(getSchemas(), getExtensions());
  }

  void setComment(@Nullable String comment);

  void setCurrent(boolean current);

  void setFaceless(boolean faceless);

  void setIntrospectionStateNumber(long introspectionStateNumber);

  void setObjectId(long objectId);

  void setOwner(@Nullable String owner);

  void setRelations(@NotNull Set<PgRelation> relations);

  void setStateNumber(long stateNumber);

  void setVisible(boolean visible);

  /**
   * A key missing from the map resets its property to the default instead of keeping the old
   * value. A partial map therefore clears Current and Visible to false.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _current = properties.get("Current");
    String _faceless = properties.get("Faceless");
    String _introspectionStateNumber = properties.get("IntrospectionStateNumber");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _owner = properties.get("Owner");
    String _relations = properties.get("Relations");
    String _stateNumber = properties.get("StateNumber");
    String _visible = properties.get("Visible");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // Current is false when absent.
    setCurrent(_current != null ? PropertyConverter.importBoolean(_current) : false);
    setFaceless(_faceless != null ? PropertyConverter.importBoolean(_faceless) : false);
    // A missing introspection state number means 0, the same default as StateNumber.
    setIntrospectionStateNumber(_introspectionStateNumber != null ? PropertyConverter.importLong(_introspectionStateNumber) : 0L);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // Long.MIN_VALUE, not 0, marks an unset object id.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setOwner(_owner != null ? PropertyConverter.importString(_owner) : null);
    // The default is the shared immutable empty set; adding to it throws
    // UnsupportedOperationException.
    setRelations(_relations != null ? PropertyConverter.importSetOfPgRelation(_relations) : Collections.emptySet());
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
    // Visible is false when absent.
    setVisible(_visible != null ? PropertyConverter.importBoolean(_visible) : false);
  }
}
