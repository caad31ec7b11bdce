/*
 * Describes a rule as a source-aware leaf attached to a table-like parent
 * (PgGPlumBaseLikeStoredTable). getLikeStoredTable and getMajorObject both return that parent. The
 * schema is taken from the parent, guarded against null. The defaults describe a rule with no
 * comment, state number 0, no turn, no events, no fire mode, no source text, no errors, and not
 * invalid.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseSourceAware;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseRule extends PgGPlumBaseLikeTrigger, PgBaseSourceAware, BasicLeaf {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.RULE;
  }

  /**
   * This exposes the same nullable parent under a more specific name; getMajorObject and getSchema
   * both go through it.
   */
  @Nullable
  default PgGPlumBaseLikeStoredTable getLikeStoredTable() {
    return getParent();
  }

  @Nullable
  @Override
  PgGPlumBaseLikeStoredTable getParent();

  @Nullable
  @Override
  default PgGPlumBaseLikeStoredTable getMajorObject() {
    return getLikeStoredTable();
  }

  @Nullable
  @Override
  default NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseRule> getParentFamily() {
    return null;
  }

  /**
   * The null check on the parent means a detached rule reports a null schema instead of throwing.
   */
  @Nullable
  @Override
  default PgGPlumBaseSchema getSchema() {
    PgGPlumBaseLikeStoredTable likeStoredTable = getLikeStoredTable();
    return likeStoredTable != null ? likeStoredTable.getSchema() : null;
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  /**
   * The turn and fire mode default to null while the events default to an empty immutable set.
   * Callers must null-check the first two but can iterate the third directly.
   */
  @Nullable
  @Override
  default TrigTurn getTurn() {
    return null;
  }

  @NotNull
  @Override
  default Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  @Nullable
  @Override
  default PgFireMode getFireMode() {
    return null;
  }

  /**
   * A source length of 0 with no errors and isInvalid false presents a rule without loaded source
   * as valid.
   */
  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @NotNull
  @Override
  default List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  @Override
  default boolean isInvalid() {
    return false;
  }

}
