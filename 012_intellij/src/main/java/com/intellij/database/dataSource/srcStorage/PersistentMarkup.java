package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.script.CompositeText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source text as the source storage keeps it: the plain text and its fragments' kinds and ranges.
 */
public final class PersistentMarkup {
  private final CharSequence myText;
  private final List<DbSrcStorageDsMetadata.Fragment> myFragments;

  private PersistentMarkup(@NotNull CharSequence text, @NotNull List<DbSrcStorageDsMetadata.Fragment> fragments) {
    myText = text;
    myFragments = fragments;
  }

  public @NotNull CharSequence getText() {
    return myText;
  }

  /**
   * The metadata to store with this text, made with the given introspector's and generator's versions.
   */
  public @NotNull DbSrcStorageDsMetadata.MetaData getExpectedMetaData(@Nullable DbSrcStorageDsMetadata.MetaData previous,
                                                                    int introspectionVersion,
                                                                    int createVersion) {
    // The fragments come from this markup, and the versions from the arguments.
    return new DbSrcStorageDsMetadata.MetaData(introspectionVersion, createVersion, myFragments);
  }

  public static final class Builder {
    private final List<DbSrcStorageDsMetadata.Fragment> myFragments = new ArrayList<>();

    public void add(@NotNull CompositeText.Kind kind, int begin, int end, @Nullable String error) {
      // Ranges are not checked against the text here. On loading, fragments that end past the text
      // are dropped.
      myFragments.add(new DbSrcStorageDsMetadata.Fragment(kind, begin, end, error));
    }

    public @NotNull PersistentMarkup build(@NotNull CharSequence text) {
      // An unmodifiable copy, so later add calls do not change markup already built.
      return new PersistentMarkup(text, Collections.unmodifiableList(new ArrayList<>(myFragments)));
    }
  }
}
