package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModCatalogObject kinds share.
 */
public interface OraModCatalogObject extends OraCatalogObject, BasicModNamedElement {
  /**
   * Each family getter is redeclared with its Mod type, so code holding a modifiable catalog
   * object gets families of modifiable elements.
   */
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModCluster> getClusters();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModCollectionType> getCollectionTypes();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModMatView> getMatViews();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModObjectType> getObjectTypes();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModPackage> getPackages();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModSingleRoutine> getRoutines();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModSequence> getSequences();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModSynonym> getSynonyms();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModTable> getTables();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModView> getViews();

  void setComment(@Nullable String comment);

  void setCommentsHash(long commentsHash);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setCurrent(boolean current);

  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  /**
   * Elsewhere in this model, Long.MIN_VALUE is the value read back as an absent object id.
   */
  void setObjectId(long objectId);

  void setVisible(boolean visible);
}
