// Stand-in for the host IDE's platform: takes one injection at a time: its language, then its places (ranges of hosts, each with
// the text put before and after it), then its end.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

public interface MultiHostRegistrar {
  MultiHostRegistrar startInjecting(Language language);

  /** As above, for an injected file with the file name extension (not modelled: the language decides the parsing). */
  default MultiHostRegistrar startInjecting(Language language, String extension) { return startInjecting(language); }

  MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange rangeInsideHost);

  void doneInjecting();
}
