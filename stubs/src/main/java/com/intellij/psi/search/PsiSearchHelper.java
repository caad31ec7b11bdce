// Stand-in for the host IDE's platform: finds the occurrences of words in a project's files.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.search.PsiSearchHelperImpl;

public interface PsiSearchHelper {
  static PsiSearchHelper getInstance(Project project) { return new PsiSearchHelperImpl(project); }

  /**
   * Gives the processor, for each occurrence of the word in the scope's files (in the search context), each element over the
   * occurrence from the leaf up; false when it stopped.
   */
  boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope searchScope, String text, short searchContext,
                                  boolean caseSensitive);
}
