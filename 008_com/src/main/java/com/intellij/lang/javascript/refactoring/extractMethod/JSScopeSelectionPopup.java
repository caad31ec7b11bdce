package com.intellij.lang.javascript.refactoring.extractMethod;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pass;

import java.util.List;

/** The scopes offered in a popup list at the editor; the one picked is passed on (headless: the one suggested). */
public class JSScopeSelectionPopup implements JSScopeSelectionUI {
  private final Editor myEditor;

  public JSScopeSelectionPopup(Editor editor) {
    myEditor = editor;
  }

  @Override
  public void select(JSExtractFunctionHandler.IntroductionScope defaultSuggestedScope,
                     List<? extends ScopePresentation> scopeList,
                     Pass<JSExtractFunctionHandler.IntroductionScope> pass) {
    // Nothing is shown: the suggested scope is passed at once. With a null suggestion, the first
    // offered is passed, so the list must not be empty.
    pass.pass(defaultSuggestedScope != null ? defaultSuggestedScope : scopeList.get(0).getScope());
  }
}
