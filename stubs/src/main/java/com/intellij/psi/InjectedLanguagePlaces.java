// Stand-in for the host IDE's platform: where a language injector puts the languages it injects into a host.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;

public interface InjectedLanguagePlaces {
  /** Injects the language into the range of the host, the prefix and suffix (or null) added around the text. */
  void addPlace(Language language, TextRange rangeInsideHost, String prefix, String suffix);
}
