package com.intellij.database.script;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source text (of a routine, view, trigger, ...) made of fragments, each telling where its text comes from.
 */
public interface CompositeText {
  enum Kind {
    /** As the user or the database wrote it. */
    ORIGINAL_TEXT,
    /** Rebuilt by the database from its catalog. */
    DECOMPILED_TEXT,
    /** The signature part (arguments, result) of the definition. */
    SPECIFICATION_TEXT,
    /** Fixed keywords around the rest. */
    FIXED_TEXT,
    PLAIN_TEXT,
    COMMENT
  }

  final class Fragment {
    private final @NotNull String myText;
    private final @NotNull Kind myKind;
    private final @Nullable String myError;

    public Fragment(@NotNull String text, @NotNull Kind kind) {
      this(text, kind, null);
    }

    /**
     * A fragment that a generator could not write as asked; the error tells why.
     */
    public Fragment(@NotNull String text, @NotNull Kind kind, @Nullable String error) {
      myText = text;
      myKind = kind;
      myError = error;
    }

    public @NotNull String getText() {
      return myText;
    }

    public @NotNull Kind getKind() {
      return myKind;
    }

    public @Nullable String getError() {
      return myError;
    }

    @Override
    public boolean equals(Object o) {
      // The error counts for equality, so the same text with and without an error differs.
      return o instanceof Fragment && ((Fragment)o).myKind == myKind && ((Fragment)o).myText.equals(myText) &&
             java.util.Objects.equals(((Fragment)o).myError, myError);
    }

    @Override
    public int hashCode() {
      // The error is left out of the hash; equal fragments still hash alike, since equality
      // implies equal text and kind.
      return myText.hashCode() * 31 + myKind.hashCode();
    }

    @Override
    public String toString() {
      return myText;
    }
  }

  @NotNull List<Fragment> getFragments();

  /**
   * The whole text, the fragments' texts one after the other.
   */
  default @NotNull String getText() {
    StringBuilder b = new StringBuilder();
    // No fragments give the empty string.
    for (Fragment f : getFragments()) b.append(f.getText());
    return b.toString();
  }

  /**
   * The fragment holding the body as the database keeps it (original or decompiled text), or null.
   */
  default @Nullable Fragment getContent() {
    for (Fragment f : getFragments()) {
      // The first such fragment wins; signature and fixed parts are passed over.
      if (f.getKind() == Kind.ORIGINAL_TEXT || f.getKind() == Kind.DECOMPILED_TEXT) return f;
    }
    return null;
  }
}
