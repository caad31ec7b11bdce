package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgRelation;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Database kinds share.
 */
public interface PgGPlumBaseDatabase extends PgBaseDatabase, BasicDatabase, BasicIdentifiedElement, BasicNamedElement {
  /**
   * PgGPlumBaseModDatabase narrows the extension and schema families to modifiable ones.
   */
  @NotNull NamingIdentifyingFamily<? extends PgGPlumBaseExtension> getExtensions();

  @NotNull NamingIdentifyingFamily<? extends PgGPlumBaseSchema> getSchemas();

  default boolean isFaceless() {
    return false;
  }

  default long getIntrospectionStateNumber() {
    return 0L;
  }

  default @Nullable String getOwner() {
    return null;
  }

  /**
   * This is an empty set when no relations are recorded, never null. The other defaults mean not
   * faceless, no owner and state numbers 0.
   */
  default @NotNull Set<PgRelation> getRelations() {
    return Collections.emptySet();
  }

  default long getStateNumber() {
    return 0L;
  }
}
