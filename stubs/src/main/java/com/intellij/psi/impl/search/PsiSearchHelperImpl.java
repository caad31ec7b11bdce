// Stand-in for the host IDE's platform: the word search. A word occurs where its text stands with no letter or digit right before
// or after it; each occurrence in the project's files in the scope is handed, from the leaf there up to the file's top element,
// to the processor (occurrences in comments only when the context includes comments).
package com.intellij.psi.impl.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;

import java.util.EnumSet;

public class PsiSearchHelperImpl implements PsiSearchHelper {
  public enum Options { PROCESS_INJECTED_PSI, CASE_SENSITIVE_SEARCH, PROCESS_ONLY_JAVA_IDENTIFIERS_IF_POSSIBLE }

  private final Project myProject;

  public PsiSearchHelperImpl(Project project) { myProject = project; }

  @Override
  public boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope searchScope, String text, short searchContext,
                                         boolean caseSensitive) {
    EnumSet<Options> options = caseSensitive ? EnumSet.of(Options.CASE_SENSITIVE_SEARCH) : EnumSet.noneOf(Options.class);
    return processElementsWithWord(processor, searchScope, text, searchContext, options, null);
  }

  /** As above, with the options; this host has no injected languages, and the container name is not used. */
  public boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope searchScope, String text, short searchContext,
                                         EnumSet<Options> options, String containerName) {
    if (text.isEmpty()) return true;
    boolean caseSensitive = options.contains(Options.CASE_SENSITIVE_SEARCH);
    for (VirtualFile file : ProjectFileIndex.getInstance(myProject).getContentFiles()) {
      if (!searchScope.contains(file)) continue;
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      if (psiFile == null) continue;
      String content = psiFile.getText();
      for (int i = 0; i + text.length() <= content.length(); i++) {
        if (!content.regionMatches(!caseSensitive, i, text, 0, text.length()) || !isWordAt(content, i, text.length())) continue;
        PsiElement leaf = psiFile.findElementAt(i);
        // Only the comment context is checked here; the IDE's index also tells code, strings and
        // foreign languages apart, so those context bits filter nothing in this stub.
        if (leaf instanceof PsiComment && (searchContext & UsageSearchContext.IN_COMMENTS) == 0) continue;
        for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
          if (!processor.execute(e, i - e.getTextRange().getStartOffset())) return false;
        }
      }
    }
    return true;
  }

  private static boolean isWordAt(String content, int start, int length) {
    int end = start + length;
    return (start == 0 || !Character.isLetterOrDigit(content.charAt(start - 1)))
           && (end == content.length() || !Character.isLetterOrDigit(content.charAt(end)));
  }
}
