// Stand-in for the host IDE's platform: one run of the local inspections over a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiFile;

public class LocalInspectionToolSession extends com.intellij.openapi.util.UserDataHolderBase {
  private final PsiFile myFile;

  public LocalInspectionToolSession(PsiFile file) { myFile = file; }

  public PsiFile getFile() { return myFile; }
}
