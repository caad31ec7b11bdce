package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.completion.ES6CompletionKeywordsContributor;
import com.intellij.lang.javascript.completion.JSCompletionKeywordsContributor;
import com.intellij.lang.javascript.dialects.JSHandlersFactory;
import org.jetbrains.annotations.NotNull;

/** ECMAScript 6 and its dialects: classes, modules and their keywords. */
public class ES6HandlersFactory extends JSHandlersFactory {
  @NotNull
  @Override
  public JSCompletionKeywordsContributor newCompletionKeywordsContributor() {
    // The ES6 keyword contributor replaces the base factory's, and a new one is made on every
    // call.
    return new ES6CompletionKeywordsContributor();
  }
}
