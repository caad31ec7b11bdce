// Stand-in for the host IDE's CSS plug-in: style sheet helpers: the scope names resolve in, and the files a style sheet imports.
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CssUtil {
  private CssUtil() { }

  /** Where style sheet names (variables, mixins ...) resolve and complete: the whole project here. */
  public static GlobalSearchScope getCompletionAndResolvingScopeForElement(PsiElement element) {
    return GlobalSearchScope.allScope(element.getProject());
  }

  /**
   * The files the style sheet imports, directly or through other imports, resolved through the import strings' references;
   * the file itself is included unless excludeSelf.
   */
  public static Set<VirtualFile> getImportedFiles(PsiFile file, PsiElement context, boolean excludeSelf) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    Set<PsiFile> seen = new LinkedHashSet<>();
    Deque<PsiFile> queue = new ArrayDeque<>();
    PsiFile start = file.getOriginalFile();
    queue.add(start);
    seen.add(start);
    while (!queue.isEmpty()) {
      PsiFile current = queue.poll();
      if (current != start || !excludeSelf) {
        VirtualFile vFile = current.getVirtualFile();
        if (vFile != null) result.add(vFile);
      }
      for (CssImport anImport : PsiTreeUtil.findChildrenOfType(current, CssImport.class)) {
        for (PsiElement path : PsiTreeUtil.findChildrenOfType(anImport, PsiElement.class)) {
          if (!(path instanceof CssString || path instanceof CssUri)) continue;
          PsiReference[] references = path.getReferences();
          if (references.length == 0) continue;
          PsiReference last = references[references.length - 1];
          ResolveResult[] targets = last instanceof PsiPolyVariantReference ? ((PsiPolyVariantReference)last).multiResolve(false) : null;
          if (targets == null) {
            PsiElement target = last.resolve();
            if (target instanceof PsiFile && seen.add((PsiFile)target)) queue.add((PsiFile)target);
            continue;
          }
          for (ResolveResult target : targets) {
            if (target.getElement() instanceof PsiFile && seen.add((PsiFile)target.getElement())) queue.add((PsiFile)target.getElement());
          }
        }
      }
    }
    return result;
  }

  /** Where style sheet names resolve and complete for a module's file: the module's project here. */
  public static GlobalSearchScope getCompletionAndResolvingScopeForModule(com.intellij.openapi.module.Module module, PsiFile file) {
    return GlobalSearchScope.allScope(module.getProject());
  }
}
