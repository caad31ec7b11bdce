/*
 * Describes the mutable model of a PostgreSQL collation that sits directly inside a schema,
 * carrying an owner and catalog flags and no child families. importProperties reads eleven keys,
 * converts each present value through PropertyConverter and calls every setter in a fixed order.
 * Absent keys reset their fields to defaults instead of leaving earlier values in place. The
 * collation-specific settings, collate and ctype, are plain nullable strings filled from the
 * Collate and CType keys.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModCatalogObject;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModObjectWithOwner;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModCollation extends PgCollation, PgGPlumBaseModObjectWithOwner, PgGPlumBaseModCatalogObject, BasicModNamedElement {
  @Override
  default @NotNull PgModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull PgModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModCollation> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  void setCollate(@Nullable String collate);

  void setCType(@Nullable String cType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String stateNumber = _properties.get("StateNumber");
    String owner = _properties.get("Owner");
    String faceless = _properties.get("Faceless");
    String collate = _properties.get("Collate");
    String cType = _properties.get("CType");
    setObjectId((objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE));
    setName((name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME));
    setNameSurrogate((nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false));
    setNameScripted((nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false));
    setNameQuoted((nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false));
    setComment((comment != null ? PropertyConverter.importString(comment) : null));
    setStateNumber((stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0));
    setOwner((owner != null ? PropertyConverter.importString(owner) : null));
    // Faceless is converted like the name flags, so only a present key can set it to true.
    setFaceless((faceless != null ? PropertyConverter.importBoolean(faceless) : false));
    setCollate((collate != null ? PropertyConverter.importString(collate) : null));
    setCType((cType != null ? PropertyConverter.importString(cType) : null));
  }
}
