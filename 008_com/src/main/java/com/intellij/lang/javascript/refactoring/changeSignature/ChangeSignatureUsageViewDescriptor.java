package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * How the preview of a change of signature names what it changes: the function declarations, then the references to them.
 */
public class ChangeSignatureUsageViewDescriptor implements UsageViewDescriptor {
  private final PsiElement[] myElements;

  public ChangeSignatureUsageViewDescriptor(@NotNull UsageInfo[] usages) {
    List<PsiElement> declarations = new ArrayList<>();
    for (UsageInfo usage : usages) {
      // Only declaration usages whose element still exists are listed; references are counted in
      // the text, not here.
      if (usage instanceof JSChangeSignatureProcessor.FunctionDeclarationUsageInfoBase && usage.getElement() != null) {
        declarations.add(usage.getElement());
      }
    }
    myElements = declarations.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public PsiElement[] getElements() {
    return myElements;
  }

  @Override
  public String getProcessedElementsHeader() {
    return "Functions to change signature";
  }

  @Override
  public String getCodeReferencesText(int usagesCount, int filesCount) {
    // For example: "References to be changed (3 usages in 1 file)".
    return "References to be changed (" + usagesCount + (usagesCount == 1 ? " usage" : " usages") + " in " + filesCount +
           (filesCount == 1 ? " file)" : " files)");
  }
}
