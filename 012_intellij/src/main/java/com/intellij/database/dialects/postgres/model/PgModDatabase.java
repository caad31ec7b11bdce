/*
 * Describes the mutable model of a PostgreSQL database placed under the model root. It holds four
 * child families: schemas, foreign data wrappers, access methods and extensions. getFamilies
 * exposes these families in that fixed order. importProperties reads thirteen keys, converts each
 * present value through PropertyConverter and calls every setter, using a default for any missing
 * key. The result is that a partial map still overwrites all database fields, including the
 * introspection state number and the relation set.
 */
package com.intellij.database.dialects.postgres.model;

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

public interface PgModDatabase extends PgDatabase, PgGPlumBaseModDatabase {
  @Override
  default @NotNull PgModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull PgModRoot getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModDatabase> getParentFamily();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModSchema> getSchemas();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModForeignDataWrapper> getForeignDataWrappers();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModAccessMethod> getAccessMethods();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModExtension> getExtensions();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A new fixed-size list is built on each call from the four family accessors. A family added
    // to this interface appears here only if it is also listed in this call.
    return Arrays.asList(getSchemas(), getForeignDataWrappers(), getAccessMethods(), getExtensions());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setIntrospectionStateNumber(long introspectionStateNumber);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  @Override
  void setRelations(@NotNull Set<PgRelation> relations);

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
    String introspectionStateNumber = _properties.get("IntrospectionStateNumber");
    String current = _properties.get("Current");
    String visible = _properties.get("Visible");
    String relations = _properties.get("Relations");
    setObjectId((objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE));
    setName((name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME));
    setNameSurrogate((nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false));
    setNameScripted((nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false));
    setNameQuoted((nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false));
    setComment((comment != null ? PropertyConverter.importString(comment) : null));
    setStateNumber((stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0));
    setOwner((owner != null ? PropertyConverter.importString(owner) : null));
    setFaceless((faceless != null ? PropertyConverter.importBoolean(faceless) : false));
    // IntrospectionStateNumber is stored separately from StateNumber. Both are longs that default
    // to 0.
    setIntrospectionStateNumber((introspectionStateNumber != null ? PropertyConverter.importLong(introspectionStateNumber) : 0));
    setCurrent((current != null ? PropertyConverter.importBoolean(current) : false));
    setVisible((visible != null ? PropertyConverter.importBoolean(visible) : false));
    // The whole relation set is parsed from one string. A missing key passes an immutable empty
    // set, matching the @NotNull parameter.
    setRelations((relations != null ? PropertyConverter.importSetOfPgRelation(relations) : Collections.emptySet()));
  }
}
