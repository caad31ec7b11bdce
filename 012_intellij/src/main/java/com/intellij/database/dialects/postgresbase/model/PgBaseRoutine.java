/*
 * Models a Postgres-family routine that lives under a schema and carries source text and
 * arguments. getParent is its only link upward, and getSchema delegates to it. getArguments is the
 * other member an implementation must provide. Everything else defaults to a neutral value: null,
 * 0, false, an empty error list or routine kind NONE. getOriginalSourceText builds on
 * getSourceText and unwraps it down to the stored body text.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseRoutine extends PgBaseCatalogObject, BasicRoutine, BasicMajorObject, BasicOverloadable, PgBaseSourceAware, BasicNamedElement {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  default @Nullable PgBaseSchema getSchema() {
    return getParent();
  }

  @Override
  @Nullable
  PgBaseSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends PgBaseRoutine> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends PgBaseArgument> getArguments();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  /**
   * Collections.emptyList returns a shared immutable list, so callers must not add errors to the
   * result.
   */
  @Override
  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  @Override
  default boolean isInvalid() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  default @Nullable PgVolatilityKind getVolatilityKind() {
    return null;
  }

  default @Nullable String getArgumentsDefinition() {
    return null;
  }

  default @Nullable String getResultsDefinition() {
    return null;
  }

  default @Nullable String getLanguageName() {
    return null;
  }

  @Override
  default DasRoutine.@NotNull Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  default boolean isReturnsSet() {
    return false;
  }

  /**
   * The body as the database keeps it, or null.
   */
  default @Nullable CharSequence getOriginalSourceText() {
    // Two null checks in sequence: with no source text, or with source text that has no content
    // fragment, the result is null; otherwise it is that fragment's text.
    com.intellij.database.script.CompositeText text = getSourceText();
    com.intellij.database.script.CompositeText.Fragment content = text == null ? null : text.getContent();
    return content == null ? null : content.getText();
  }
}
