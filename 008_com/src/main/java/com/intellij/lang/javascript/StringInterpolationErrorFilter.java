package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The syntax errors of code injected into a string with interpolations ("`a ${x} b`", "'a' + x + 'b'") that stand where an
 * interpolated value goes are not the code's own: the injected file keeps the ranges of its text that stand for such values.
 */
public final class StringInterpolationErrorFilter {
  private static final Key<List<TextRange>> INTERPOLATIONS = Key.create("js.injection.interpolations");

  private StringInterpolationErrorFilter() { }

  /** Marks the files of the language injected at the places with the ranges (in the injected text) of their interpolations. */
  public static void register(@NotNull List<JSInjectionController.PlaceInfo> places, @NotNull Language language) {
    // Nothing is stored for no places, and places.get(0) below needs at least one.
    if (places.isEmpty()) return;
    List<TextRange> interpolations = new ArrayList<>();
    // Offsets run through the injected text as prefix, host range, suffix of each place in turn.
    // Example: range length 2, suffix "a", then range length 4 gives one interpolation at 2 to 3.
    int offset = 0;
    for (JSInjectionController.PlaceInfo place : places) {
      offset = add(interpolations, offset, place.getPrefix());
      offset += place.getRange().getLength();
      offset = add(interpolations, offset, place.getSuffix());
    }
    if (!interpolations.isEmpty()) {
      // Stored on the first place's host for this language, and only when some range exists.
      InjectedLanguageUtil.putInjectedFileUserData(places.get(0).getHost(), language, INTERPOLATIONS, interpolations);
    }
  }

  private static int add(List<TextRange> interpolations, int offset, @Nullable String text) {
    // Null or empty text adds no range, so no zero-length interpolation is recorded.
    if (text == null || text.isEmpty()) return offset;
    interpolations.add(TextRange.from(offset, text.length()));
    return offset + text.length();
  }
}
