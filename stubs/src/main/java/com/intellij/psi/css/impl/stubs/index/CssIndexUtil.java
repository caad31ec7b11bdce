// Stand-in for the host IDE's CSS plug-in: lookups over the style sheets of a project.
package com.intellij.psi.css.impl.stubs.index;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.StylesheetFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

public final class CssIndexUtil {
  private CssIndexUtil() { }

  /** Gives the processor each selector that names its parent selector ('&amp;') in the scope's style sheets; false when it stopped. */
  public static boolean processAmpersandSelectors(Project project, GlobalSearchScope scope, Processor<? super PsiElement> processor) {
    // Walks every in-scope file's tree here, where the plug-in answers from a stub index.
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getContentFiles()) {
      if (!scope.contains(file)) continue;
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (!(psiFile instanceof StylesheetFile)) continue;
      for (CssSelector selector : PsiTreeUtil.findChildrenOfType(psiFile, CssSelector.class)) {
        if (selector.getText().indexOf('&') >= 0 && !processor.process(selector)) return false;
      }
    }
    return true;
  }
}
