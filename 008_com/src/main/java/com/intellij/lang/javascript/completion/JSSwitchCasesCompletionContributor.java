/*
 * Offers "case X:" entries inside a switch when the caret begins a case clause. It handles two
 * shapes: a case clause whose first child is an error element, or a reference expression that
 * starts an expression statement directly inside a case clause. The candidates come from
 * JSSwitchBranchesProcessor, given the switch's case type, its existing cases and the code-style
 * quote. Only candidates tagged -1 are added, shown in bold with smart keyword priority.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.intentions.JSSwitchBranchesProcessor;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JSSwitchCasesCompletionContributor extends CompletionContributor {

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // Registered providers run first; the case entries are added after them.
    super.fillCompletionVariants(parameters, result);

    PsiElement position = parameters.getPosition();
    PsiElement parent = position.getParent();
    JSSwitchStatement switchStatement;
    if(parent instanceof JSCaseClause && parent.getFirstChild() instanceof PsiErrorElement) {
      JSCaseClause caseClause = (JSCaseClause)parent;
      switchStatement = caseClause.getSwitchStatement();
      // A case clause detached from any switch yields nothing.
      if(switchStatement == null) return;
      addVariants(result, switchStatement);
    } else if (parent instanceof JSReferenceExpression) {
      PsiElement statement = parent.getParent();
      if (statement instanceof JSExpressionStatement) {
        PsiElement statementParent = statement.getParent();
        if (statementParent instanceof JSCaseClause &&
            parent.getTextOffset() == statement.getTextOffset()) {
          JSCaseClause caseClause = (JSCaseClause)statementParent;
          switchStatement = caseClause.getSwitchStatement();
          if(switchStatement == null) return;
          addVariants(result, switchStatement);
        }
      }
    }
  }

  private static void addVariants(final @NotNull CompletionResultSet result, JSSwitchStatement switchStatement) {
    final List<Pair<Integer,String>> variants = JSSwitchBranchesProcessor.getAllCaseVariants(
      JSSwitchBranchesProcessor.findTypeForCases(switchStatement),
      JSSwitchBranchesProcessor.getExistingVariants(switchStatement),
      JSCodeStyleSettings.getQuote(switchStatement));

    for (Pair<Integer, String> variant : variants) {
      // Pairs with any other first value are skipped.
      if (variant.first == -1) {
        result.addElement(
          JSCompletionUtil.withJSLookupPriority(
            LookupElementBuilder.create("case " + variant.second + ":").withBoldness(true),
            JSLookupPriority.SMART_KEYWORDS_PRIORITY));
      }
    }
  }
}
