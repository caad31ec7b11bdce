/*
 * Declares the mutable model view of a package that sits under a schema and owns six child
 * families: a singleton family of bodies, a positioning naming family of variables, and naming
 * families of routines, exceptions, collection types and alias types. getSchema returns the parent
 * directly, and getFamilies gathers the six child families into one ordered list for generic
 * traversal. importProperties fills the package's own scalar properties from a string map, passing
 * each present key through PropertyConverter and substituting a fixed default for each absent one.
 * The setters are abstract, so the implementing class holds all state, and import reaches it only
 * through those setters.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModPackage extends OraPackage, OraModModule {
  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModPackage> getParentFamily();

  @Override
  @NotNull
  OraModSchema getParent();

  @Override
  @SuppressWarnings({"UnnecessaryLocalVariable"})
  @NotNull
  default OraModSchema getSchema() {
    // A package's parent is its schema, so no further lookup is needed.
    return getParent();
  }

  @Override
  @NotNull
  ModSingletonFamily<? extends OraModPackageBody> getBodies();

  @Override
  @NotNull
  ModNamingFamily<? extends OraModPackageRoutine> getRoutines();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends OraModPackageVariable> getVariables();

  @Override
  @NotNull
  ModNamingFamily<? extends OraModException> getExceptions();

  @Override
  @NotNull
  ModNamingFamily<? extends OraModPackageCollectionType> getCollectionTypes();

  @Override
  @NotNull
  ModNamingFamily<? extends OraModAliasType> getAliasTypes();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The list order is bodies, routines, variables, exceptions, collection types, alias types,
    // and any code walking children sees them in that order. Arrays.asList gives a fixed-size
    // list, so callers cannot add or remove families through it.
    final List<? extends ModFamily<? extends BasicModElement>> result = Arrays.asList(
      getBodies(),
      getRoutines(),
      getVariables(),
      getExceptions(),
      getCollectionTypes(),
      getAliasTypes()
    );
    return result;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);

  @Override
  default void setErrors(SourceError... errors) {
    // The varargs form wraps the array as a list view and delegates to the list setter; a call
    // with no arguments passes an empty list.
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean invalid);

  @Override
  void setObfuscated(boolean obfuscated);

  @Override
  void setDependsOnIds(@NotNull Set<Long> dependsOnIds);

  @Override
  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A missing key makes the map return null, and that null selects the default below instead of
    // calling the converter.
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String sourceTextLength = _properties.get("SourceTextLength");
    final String invalid = _properties.get("Invalid");
    final String obfuscated = _properties.get("Obfuscated");
    final String dependsOnIds = _properties.get("DependsOnIds");
    final String createdTimestamp = _properties.get("CreatedTimestamp");
    final String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    // Every setter runs whether or not its key is present, so import overwrites rather than
    // merges. For example, a map holding only "Name" sets that name and resets the object id to
    // Long.MIN_VALUE, the flags to false, the source length to 0, and the comment and timestamps
    // to null.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
    setObfuscated(obfuscated != null ? PropertyConverter.importBoolean(obfuscated) : false);
    // An absent DependsOnIds yields the shared immutable empty set rather than a new mutable one.
    setDependsOnIds(dependsOnIds != null ? PropertyConverter.importSetOfLong(dependsOnIds) : Collections.emptySet());
    setCreatedTimestamp(createdTimestamp != null ? PropertyConverter.importDate(createdTimestamp) : null);
    setModifiedTimestamp(modifiedTimestamp != null ? PropertyConverter.importDate(modifiedTimestamp) : null);
  }
}
