/*
 * Defines the editable Oracle schema in the database model. Its parent is the model root, it owns
 * ten named child families, and it can be filled from a string-keyed property map. getFamilies
 * gathers the family getters into one list. importProperties reads a fixed set of keys, converts
 * each present value through PropertyConverter and hands it to the matching setter, and it calls
 * every setter whether or not its key is present.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModSchema extends OraSchema, BasicModSchema, OraModCatalogObject
{
  /**
   * The schema's parent is the root itself, so getRoot only forwards to getParent and needs no
   * walk up a chain.
   */
  @Override
  @NotNull
  default OraModRoot getRoot() {
    return getParent();
  }

  @NotNull
  @Override
  OraModRoot getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModSchema> getParentFamily();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModSequence> getSequences();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModCluster> getClusters();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModTable> getTables();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModView> getViews();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModMatView> getMatViews();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModPackage> getPackages();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModObjectType> getObjectTypes();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModCollectionType> getCollectionTypes();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModSingleRoutine> getRoutines();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModSynonym> getSynonyms();

  /**
   * Lists the child families in a fixed order: sequences, clusters, tables, views, materialized
   * views, packages, object types, collection types, routines, synonyms. Arrays.asList returns a
   * fixed-size list, so callers can't add or remove entries, and a new family needs its getter
   * added here too.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    List<? extends ModFamily<? extends BasicModElement>> list = Arrays.asList(
      getSequences(),
      getClusters(),
      getTables(),
      getViews(),
      getMatViews(),
      getPackages(),
      getObjectTypes(),
      getCollectionTypes(),
      getRoutines(),
      getSynonyms()
    );
    return list;
  }

  @Override
  void setComment(@Nullable String _v);

  @Override
  void setCreatedTimestamp(@Nullable Date _v);

  @Override
  void setModifiedTimestamp(@Nullable Date _v);

  @Override
  void setIntrospectionTimestamp(@Nullable Date _v);

  void setCommentsHash(long _v);

  @Override
  void setCurrent(boolean _v);

  @Override
  void setVisible(boolean _v);

  /**
   * Overwrites the properties rather than merging them: a key missing from the map still triggers
   * its setter with a default. The defaults are Long.MIN_VALUE for the id, NO_NAME for the name,
   * null for the comment and timestamps, 0L for the hash, and false for the flags. For example, a
   * map holding only Name and Current sets those two through the converter and resets the other
   * ten.
   */
  @Override
  default void importProperties(@NotNull final Map<String, String> _properties) {
    final String p_objectId = _properties.get("ObjectId");
    final String p_name = _properties.get("Name");
    final String p_nameSurrogate = _properties.get("NameSurrogate");
    final String p_nameScripted = _properties.get("NameScripted");
    final String p_nameQuoted = _properties.get("NameQuoted");
    final String p_comment = _properties.get("Comment");
    final String p_createdTimestamp = _properties.get("CreatedTimestamp");
    final String p_modifiedTimestamp = _properties.get("ModifiedTimestamp");
    final String p_introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    final String p_commentsHash = _properties.get("CommentsHash");
    final String p_current = _properties.get("Current");
    final String p_visible = _properties.get("Visible");

    // The setters run in this order, so if a converter throws on a value, the fields set above it
    // have already changed.
    setObjectId(p_objectId != null ? PropertyConverter.importLong(p_objectId) : Long.MIN_VALUE);
    setName(p_name != null ? PropertyConverter.importString(p_name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_nameSurrogate != null ? PropertyConverter.importBoolean(p_nameSurrogate) : false);
    setNameScripted(p_nameScripted != null ? PropertyConverter.importBoolean(p_nameScripted) : false);
    setNameQuoted(p_nameQuoted != null ? PropertyConverter.importBoolean(p_nameQuoted) : false);
    setComment(p_comment != null ? PropertyConverter.importString(p_comment) : null);
    setCreatedTimestamp(p_createdTimestamp != null ? PropertyConverter.importDate(p_createdTimestamp) : null);
    setModifiedTimestamp(p_modifiedTimestamp != null ? PropertyConverter.importDate(p_modifiedTimestamp) : null);
    setIntrospectionTimestamp(p_introspectionTimestamp != null ? PropertyConverter.importDate(p_introspectionTimestamp) : null);
    setCommentsHash(p_commentsHash != null ? PropertyConverter.importLong(p_commentsHash) : 0L);
    setCurrent(p_current != null ? PropertyConverter.importBoolean(p_current) : false);
    setVisible(p_visible != null ? PropertyConverter.importBoolean(p_visible) : false);
  }
}
