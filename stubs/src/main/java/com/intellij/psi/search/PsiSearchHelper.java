// Stand-in for the host IDE's platform: finds the occurrences of words in a project's files.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.search.PsiSearchHelperImpl;

public interface PsiSearchHelper {
  /**
   * A new helper on each call in this stub; the host gives the project's one service.
   */
  static PsiSearchHelper getInstance(Project project) { return new PsiSearchHelperImpl(project); }

  /**
   * Gives the processor, for each occurrence of the word in the scope's files (in the search context), each element over the
   * occurrence from the leaf up; false when it stopped.
   */
  boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope searchScope, String text, short searchContext,
                                  boolean caseSensitive);

  /** How costly a search for the word is, by its occurrences in code in the scope's files other than fileToIgnore. */
  enum SearchCostResult { ZERO_OCCURRENCES, FEW_OCCURRENCES, TOO_MANY_OCCURRENCES }

  /** Occurrences above which a search counts as too costly. */
  int TOO_MANY_OCCURRENCES_LIMIT = 100;

  default SearchCostResult isCheapEnoughToSearch(String name, GlobalSearchScope scope, com.intellij.psi.PsiFile fileToIgnore,
                                                 com.intellij.openapi.progress.ProgressIndicator progress) {
    int[] count = new int[1];
    processElementsWithWord((element, offsetInElement) -> {
      com.intellij.psi.PsiFile file = element.getContainingFile();
      // each occurrence comes once per element from the leaf up: only the leaf counts
      if (element.getFirstChild() != null || file == null || file.equals(fileToIgnore)) return true;
      return ++count[0] <= TOO_MANY_OCCURRENCES_LIMIT;
    }, scope, name, UsageSearchContext.IN_CODE, true);
    return count[0] == 0 ? SearchCostResult.ZERO_OCCURRENCES
           : count[0] > TOO_MANY_OCCURRENCES_LIMIT ? SearchCostResult.TOO_MANY_OCCURRENCES : SearchCostResult.FEW_OCCURRENCES;
  }
}
