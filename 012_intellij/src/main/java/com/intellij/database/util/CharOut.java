package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

/**
 * Where text is written to piece by piece (documentation, results printed as text).
 */
public interface CharOut {
  @NotNull
  CharOut append(@NotNull CharSequence s);

  final class Util {
    private Util() {
    }

    /**
     * Writes into the builder.
     */
    @NotNull
    public static CharOut newSink(@NotNull StringBuilder sb) {
      // Returns itself so appends chain. The caller's builder is written to directly, not a copy
      // of it.
      return new CharOut() {
        @Override
        public @NotNull CharOut append(@NotNull CharSequence s) {
          sb.append(s);
          return this;
        }
      };
    }
  }
}
