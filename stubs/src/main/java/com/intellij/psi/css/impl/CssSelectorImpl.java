// Stand-in for the host IDE's CSS plug-in: one selector: simple selectors joined by combinators.
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CssSelectorImpl extends CssElementImpl implements CssSelector {
  public CssSelectorImpl(IElementType type) { super(type); }

  @Override
  public CssSimpleSelector[] getSimpleSelectors() { return findChildrenByClass(CssSimpleSelector.class); }

  @Override
  public boolean processAmpersandEvaluatedSelectors(Processor<? super PsiElement> processor) {
    if (getText().indexOf('&') < 0) return true;
    for (String text : evaluate(this)) {
      // the evaluated text is parsed alone in the style sheet's language: a ruleset without its block, holding the selector
      PsiFile file = PsiFileFactory.getInstance(getProject()).createFileFromText(getContainingFile().getLanguage(), text);
      CssSelector selector = PsiTreeUtil.findChildOfType(file, CssSelector.class);
      if (selector != null && !processor.process(selector)) return false;
    }
    return true;
  }

  /** The texts the selector stands for: each '&' replaced by each selector of the enclosing ruleset, itself evaluated first. */
  private static List<String> evaluate(CssSelector selector) {
    String text = selector.getText();
    if (text.indexOf('&') < 0) return Collections.singletonList(text);
    CssRuleset own = PsiTreeUtil.getParentOfType(selector, CssRuleset.class);
    CssRuleset parent = own == null ? null : PsiTreeUtil.getParentOfType(own, CssRuleset.class);
    List<String> result = new ArrayList<>();
    if (parent == null) return result;
    for (CssSelector parentSelector : parent.getSelectors()) {
      for (String parentText : evaluate(parentSelector)) result.add(text.replace("&", parentText));
    }
    return result;
  }
}
