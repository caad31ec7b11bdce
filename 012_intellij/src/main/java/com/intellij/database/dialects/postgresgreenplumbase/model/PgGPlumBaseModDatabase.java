package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModDatabase;
import com.intellij.database.model.basic.BasicModDatabase;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgRelation;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModDatabase kinds share.
 */
public interface PgGPlumBaseModDatabase extends PgGPlumBaseDatabase, PgBaseModDatabase, BasicModDatabase, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * Narrowed to modifiable families, so the extensions and schemas of a modifiable database are
   * themselves modifiable.
   */
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModExtension> getExtensions();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModSchema> getSchemas();

  void setFaceless(boolean faceless);

  void setIntrospectionStateNumber(long introspectionStateNumber);

  void setOwner(@Nullable String owner);

  /**
   * The relations set must not be null. The read-only getRelations defaults to an empty set.
   */
  void setRelations(@NotNull Set<PgRelation> relations);

  void setStateNumber(long stateNumber);
}
