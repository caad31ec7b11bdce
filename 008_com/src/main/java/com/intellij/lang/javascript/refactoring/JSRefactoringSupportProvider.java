package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.refactoring.changeSignature.JSChangeSignatureHandler;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;

/**
 * The refactorings JavaScript and its dialects support through the language's refactoring support: Change Signature.
 */
public class JSRefactoringSupportProvider extends RefactoringSupportProvider {
  @Override
  public ChangeSignatureHandler getChangeSignatureHandler() {
    // Each call makes a new handler; the handler keeps no fields.
    return new JSChangeSignatureHandler();
  }
}
