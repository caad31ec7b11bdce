// Stand-in for the host IDE's platform: what refactorings a language supports (extension point lang.refactoringSupport): here
// its Change Signature handler (none unless the language gives one).
package com.intellij.lang.refactoring;

import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;

public abstract class RefactoringSupportProvider {
  public ChangeSignatureHandler getChangeSignatureHandler() { return null; }
}
