// Stand-in for the host IDE's platform: a language's parameter name hints (codeInsight.parameterNameHints): the hints of an
// element, what they are about and the black list that turns them off.
package com.intellij.codeInsight.hints;

import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface InlayParameterHintsProvider {
  default List<InlayInfo> getParameterHints(PsiElement element) { return Collections.emptyList(); }

  default HintInfo getHintInfo(PsiElement element) { return null; }

  Set<String> getDefaultBlackList();

  default List<Option> getSupportedOptions() { return Collections.emptyList(); }

  default String getBlacklistExplanationHTML() { return null; }
}
