/*
 * Completes the value inside a Sass @at-root query. It offers "all", offers "rule" when the caret
 * is inside a style rule, and offers the name of each enclosing at-rule other than at-root itself.
 * Words the query already contains are left out, and result.stopHere() ends completion with these
 * items so later contributors add nothing.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssAtRule;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.psi.SassScssAtRootQueryValue;

public class AtRootQueryValueProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    final SassScssAtRootQueryValue atRootQueryParameter = PsiTreeUtil.getParentOfType(parameters.getPosition(), SassScssAtRootQueryValue.class);
    // The query text is split on spaces, so a value reading "media rule" gives the set {media,
    // rule} and neither word is offered again; outside a query value the set is empty and every
    // candidate is offered.
    final Set<String> alreadyUsedParameters = atRootQueryParameter != null ? ContainerUtil.newHashSet(StringUtil.split(atRootQueryParameter.getText(), " "))
      : Collections.<String>emptySet();

    addElement("all", alreadyUsedParameters, result);

    // Passing false makes the search non-strict, so the caret element itself counts if it is a
    // ruleset.
    final CssRuleset styleRule = PsiTreeUtil.getParentOfType(parameters.getPosition(), CssRuleset.class, false);
    if (styleRule != null) {
      addElement("rule", alreadyUsedParameters, result);
    }

    CssAtRule atRule = PsiTreeUtil.getParentOfType(parameters.getPosition(), CssAtRule.class, false);
    while (atRule != null) {
      // The at-rule name loses its leading "@", so "@media" is offered as "media"; empty names and
      // at-root are skipped.
      final String name = StringUtil.trimLeading(atRule.getName(), '@');
      if (!name.isEmpty() && !"at-root".equalsIgnoreCase(name)) {
        addElement(name, alreadyUsedParameters, result);
      }
      // The search continues strictly above the current at-rule, so the loop visits each enclosing
      // at-rule once, innermost first, and stops at the top of the tree.
      atRule = PsiTreeUtil.getParentOfType(atRule, CssAtRule.class);
    }
    result.stopHere();
  }

  /**
   * Adds ruleName as a lookup with the annotation-type icon unless the query text already lists
   * it.
   */
  private static void addElement(final @NotNull String ruleName,
                                 final @NotNull Set<String> alreadyUsedParameters,
                                 final @NotNull CompletionResultSet result) {
    if (!alreadyUsedParameters.contains(ruleName)) {
      result.addElement(LookupElementBuilder.create(ruleName).withIcon(AllIcons.Nodes.Annotationtype));
    }
  }
}
