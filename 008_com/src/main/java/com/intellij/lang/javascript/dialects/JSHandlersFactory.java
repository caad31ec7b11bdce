package com.intellij.lang.javascript.dialects;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.completion.JSCompletionKeywordsContributor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The handlers a JavaScript dialect brings to the editor (its keyword completion); dialects register subclasses for their language.
 */
public class JSHandlersFactory {
  /**
   * Dialects register their subclass under this name for their language.
   */
  public static final LanguageExtension<JSHandlersFactory> EP_NAME = new LanguageExtension<>("JavaScript.handlersFactory");
  /**
   * Used when the element has no dialect or the dialect registers no factory.
   */
  private static final JSHandlersFactory DEFAULT_INSTANCE = new JSHandlersFactory();

  @NotNull
  public static JSHandlersFactory forElement(@Nullable PsiElement element) {
    // A null element gets the default factory.
    return forLanguage(element != null ? DialectDetector.languageOfElement(element) : null);
  }

  @NotNull
  public static JSHandlersFactory forLanguage(@Nullable Language dialect) {
    JSHandlersFactory factory = dialect != null ? EP_NAME.forLanguage(dialect) : null;
    return factory != null ? factory : DEFAULT_INSTANCE;
  }

  @NotNull
  public JSCompletionKeywordsContributor newCompletionKeywordsContributor() {
    // A new contributor each call; dialects override this to offer their own keywords.
    return new JSCompletionKeywordsContributor();
  }
}
