package com.intellij.lang.typescript;

import com.intellij.lang.javascript.completion.JSCompletionKeywordsContributor;
import com.intellij.lang.javascript.ecmascript6.ES6HandlersFactory;
import com.intellij.lang.typescript.completion.TypeScriptCompletionKeywordsContributor;
import org.jetbrains.annotations.NotNull;

/** TypeScript: its declarations, types and their keywords. */
public class TypeScriptHandlersFactory extends ES6HandlersFactory {
  @NotNull
  @Override
  public JSCompletionKeywordsContributor newCompletionKeywordsContributor() {
    // Only keyword completion differs from the ES6 factory; everything else is inherited.
    return new TypeScriptCompletionKeywordsContributor();
  }
}
