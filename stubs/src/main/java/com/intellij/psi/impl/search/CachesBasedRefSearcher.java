// Stand-in for the host IDE's platform: the references searcher every search runs: where the element's name (a file's name without
// its extension, a folder's name) stands as a word in the scope's files, the references there that refer to the element.
package com.intellij.psi.impl.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

public class CachesBasedRefSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  public CachesBasedRefSearcher() { super(true); }

  @Override
  public void processQuery(ReferencesSearch.SearchParameters parameters, Processor<? super PsiReference> consumer) {
    PsiElement element = parameters.getElementToSearch();
    if (!(element instanceof PsiNamedElement)) return;
    String name = ((PsiNamedElement)element).getName();
    if (name != null && element instanceof PsiFileSystemItem && !(element instanceof PsiDirectory)) name = FileUtil.getNameWithoutExtension(name);
    if (name == null || name.isEmpty()) return;
    short context = UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS | UsageSearchContext.IN_FOREIGN_LANGUAGES;
    parameters.getOptimizer().searchWord(name, parameters.getEffectiveSearchScope(), context, true, element);
  }
}
