// Stand-in for the host IDE's platform: a language's Change Signature handler (RefactoringSupportProvider's): invoked on the
// editor's caret, it finds the function there, asks the new signature and runs the change.
package com.intellij.refactoring.changeSignature;

import com.intellij.refactoring.RefactoringActionHandler;

public interface ChangeSignatureHandler extends RefactoringActionHandler {
}
