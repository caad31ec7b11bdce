// Stand-in for the host IDE's CSS plug-in: base of the CSS inspections; one runs on an element when the inspection filter of the
// element's style sheet language (if any) supports it there.
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.css.util.CssPsiUtil;
import com.intellij.psi.PsiElement;

public abstract class CssApiBaseInspection extends LocalInspectionTool {
  public boolean isAvailableFor(PsiElement context) {
    CssInspectionFilter filter = CssInspectionFilter.forLanguage(CssPsiUtil.getStylesheetLanguage(context));
    return filter == null || filter.isSupported(getClass(), context);
  }
}
