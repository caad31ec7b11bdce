/*
 * Provides a pattern base for JavaScript PSI elements that adds a check for script content
 * embedded in markup. Capture binds Self to itself, so chained calls keep returning the concrete
 * pattern type.
 */
package com.intellij.lang.javascript.patterns;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSElementPattern<T extends JSElement, Self extends JSElementPattern<T, Self>> extends PsiElementPattern<T, Self> {
  public JSElementPattern(Class<T> aClass) {
    super(aClass);
  }

  /**
   * Accepts any script content: the default content pattern matches every PSI element.
   */
  public Self inJSXEmbeddedContent() {
    return inJSXEmbeddedContent(PlatformPatterns.psiElement());
  }

  /**
   * The element's direct parent must be a JSEmbeddedContent, and its grandparent (super parent at
   * level 2) must be an XML_JS_SCRIPT element that also matches contentPattern.
   */
  public Self inJSXEmbeddedContent(ElementPattern<? extends PsiElement> contentPattern) {
    return this.withParent(PlatformPatterns.psiElement(JSEmbeddedContent.class))
      .withSuperParent(2, PlatformPatterns.psiElement(JSStubElementTypes.XML_JS_SCRIPT).and(contentPattern));
  }

  /**
   * Self-typed subclass, so factory methods can create a usable pattern without declaring their
   * own subtype.
   */
  public static class Capture<T extends JSElement> extends JSElementPattern<T, Capture<T>> {
    public Capture(final Class<T> aClass) {
      super(aClass);
    }

    public Capture(@NotNull final InitialPatternCondition<T> condition) {
      super(condition);
    }
  }

  public JSElementPattern(@NotNull InitialPatternCondition<T> condition) {
    super(condition);
  }
}
