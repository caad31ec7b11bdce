// Stand-in for the host IDE's platform: completion as the IDE starts it at the caret: the file is copied with the dummy identifier
// inserted at the caret, the leaf there is the position, what of it comes before the caret is the prefix, and the contributors of
// the file's language run in order until one stops.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class CompletionServiceImpl extends CompletionService {
  static final CompletionServiceImpl INSTANCE = new CompletionServiceImpl();

  @Override
  public void getVariantsFromContributors(CompletionParameters parameters, CompletionContributor from, Consumer<CompletionResult> consumer) {
    List<CompletionContributor> contributors = CompletionContributor.forLanguage(parameters.getOriginalFile().getLanguage());
    PrefixMatcher matcher = new PlainPrefixMatcher(prefix(parameters));
    for (int i = from == null ? 0 : contributors.indexOf(from) + 1; i < contributors.size(); i++) {
      CompletionResultSet result = new CompletionResultSet(matcher, consumer, contributors.get(i));
      contributors.get(i).fillCompletionVariants(parameters, result);
      if (result.isStopped()) break;
    }
  }

  /** What of the position's text comes before the caret. */
  private static String prefix(CompletionParameters parameters) {
    PsiElement position = parameters.getPosition();
    String text = position.getText();
    int end = parameters.getOffset() - position.getTextRange().getStartOffset();
    return text.substring(0, Math.max(0, Math.min(end, text.length())));
  }

  /** The items of basic completion at the offset of the file, in the order the contributors gave them. */
  public static List<LookupElement> complete(PsiFile file, int offset) {
    String text = file.getText();
    String copyText = text.substring(0, offset) + CompletionUtil.DUMMY_IDENTIFIER + text.substring(offset);
    PsiFile copy = PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getFileType(), copyText);
    if (copy == null) return new ArrayList<>();  // a file of no language (its file type not registered) has nothing to complete
    copy.putUserData(CompletionUtil.ORIGINAL_FILE, file);
    PsiElement position = copy.findElementAt(offset);
    List<LookupElement> items = new ArrayList<>();
    if (position == null) return items;
    CompletionParameters parameters = new CompletionParameters(position, file, CompletionType.BASIC, offset);
    getCompletionService().performCompletion(parameters, result -> items.add(result.getLookupElement()));
    return items;
  }
}
