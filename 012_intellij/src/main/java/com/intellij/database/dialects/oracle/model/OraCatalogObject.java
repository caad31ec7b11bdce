package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the CatalogObject kinds share.
 */
public interface OraCatalogObject extends BasicNamedElement {
  @NotNull NamingIdentifyingFamily<? extends OraCluster> getClusters();

  @NotNull NamingIdentifyingFamily<? extends OraCollectionType> getCollectionTypes();

  @NotNull NamingIdentifyingFamily<? extends OraMatView> getMatViews();

  @NotNull NamingIdentifyingFamily<? extends OraObjectType> getObjectTypes();

  @NotNull NamingIdentifyingFamily<? extends OraPackage> getPackages();

  @NotNull NamingIdentifyingFamily<? extends OraSingleRoutine> getRoutines();

  @NotNull NamingIdentifyingFamily<? extends OraSequence> getSequences();

  @NotNull NamingIdentifyingFamily<? extends OraSynonym> getSynonyms();

  @NotNull NamingIdentifyingFamily<? extends OraTable> getTables();

  @NotNull NamingIdentifyingFamily<? extends OraView> getViews();

  default @Nullable String getComment() {
    return null;
  }

  default long getCommentsHash() {
    return 0L;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  /**
   * Both flags default to false, so a catalog is neither current nor visible unless an
   * implementation says otherwise.
   */
  default boolean isCurrent() {
    return false;
  }

  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  /**
   * A missing object id is marked by Long.MIN_VALUE, not 0.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default boolean isVisible() {
    return false;
  }
}
