/*
 * A pattern over JavaScript reference expressions with two extra conditions: an exact reference
 * name, or a qualified name that begins with given components. Each method adds a named
 * PatternCondition through with(), so calls can be chained and a candidate must satisfy all of
 * them.
 */
package com.intellij.lang.javascript.patterns;

import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JSReferenceExpressionPattern extends PsiElementPattern<JSReferenceExpression, JSReferenceExpressionPattern> {
  /**
   * Instances are obtained through JSPatterns.jsReferenceExpression().
   */
  protected JSReferenceExpressionPattern() {
    super(JSReferenceExpression.class);
  }

  public JSReferenceExpressionPattern withReferenceName(final String name) {
    return with(new PatternCondition<JSReferenceExpression>("referenceName") {
      @Override
      public boolean accepts(@NotNull JSReferenceExpression referenceExpression,
                             ProcessingContext context) {
        // StringUtil.equals treats two nulls as equal, so a null name matches a reference without
        // a name.
        return StringUtil.equals(referenceExpression.getReferenceName(), name);
      }
    });
  }

  public JSReferenceExpressionPattern withNameStartingWith(final String... components) {
    // The components are turned into a list once, when the pattern is built, rather than on each
    // match.
    final List<String> list = ContainerUtil.list(components);
    return with(new PatternCondition<JSReferenceExpression>("nameStartingWith") {

      @Override
      public boolean accepts(@NotNull JSReferenceExpression referenceExpression, ProcessingContext context) {
        final List<String> referenceComponents = JSSymbolUtil.getReferenceParts(referenceExpression);
        // A reference whose parts cannot be computed (null) never matches. Example: components
        // ("a", "b") match a.b.c but not b.a. With no components, any non-null parts list matches.
        return referenceComponents != null && ContainerUtil.startsWith(referenceComponents, list);
      }

    });
  }
}
