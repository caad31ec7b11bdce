/*
 * Records completion statistics only for lookup items whose object is a JavaScript PSI element
 * with a qualified name, keyed by that name under one shared context string.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.completion.CompletionStatistician;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.psi.statistics.StatisticsInfo;

import org.jetbrains.annotations.NotNull;

public class JSCompletionStatistician extends CompletionStatistician {
  @Override
  public StatisticsInfo serialize(@NotNull LookupElement element, @NotNull CompletionLocation location) {
    Object o = element.getObject();
    if (o instanceof JSPsiElementBase) {
      final String qName = ((JSPsiElementBase)o).getQualifiedName();
      if (qName != null) {
        return new StatisticsInfo("completion.js#", qName);
      }
    }
    // Other objects, and elements without a qualified name, yield null, so no statistics are kept
    // for them.
    return null;
  }
}
