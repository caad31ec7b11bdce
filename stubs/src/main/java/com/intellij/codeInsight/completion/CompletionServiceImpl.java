// Stand-in for the host IDE's platform: completion as the IDE starts it at the caret: the file is copied with the dummy identifier
// inserted at the caret, the leaf there is the position, what of the reference there (else of the position) comes before the caret
// is the prefix, and the contributors of the file's language run in order until one stops.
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
    // The prefix is matched plainly, ignoring case; the platform's default matcher also accepts
    // camel-hump abbreviations.
    PrefixMatcher matcher = new PlainPrefixMatcher(prefix(parameters));
    for (int i = from == null ? 0 : contributors.indexOf(from) + 1; i < contributors.size(); i++) {
      CompletionResultSet result = new CompletionResultSet(matcher, consumer, contributors.get(i));
      contributors.get(i).fillCompletionVariants(parameters, result);
      if (result.isStopped()) break;
    }
  }

  /** What of the reference at the caret comes before the caret, as the IDE takes it; where there is none, what of the position's
   * text does. */
  private static String prefix(CompletionParameters parameters) {
    PsiElement position = parameters.getPosition();
    com.intellij.psi.PsiReference reference = position.getContainingFile().findReferenceAt(parameters.getOffset());
    int start = reference == null ? -1 : reference.getAbsoluteRange().getStartOffset();
    if (start >= 0 && start <= parameters.getOffset()) return position.getContainingFile().getText().substring(start, parameters.getOffset());
    String text = position.getText();
    int end = parameters.getOffset() - position.getTextRange().getStartOffset();
    return text.substring(0, Math.max(0, Math.min(end, text.length())));
  }

  /** The prefix the list took for an item, which choosing it replaces. */
  private static final com.intellij.openapi.util.Key<String> PREFIX = com.intellij.openapi.util.Key.create("completion.prefix");

  /** The items of basic completion at the offset of the file, in the order the contributors gave them. */
  public static List<LookupElement> complete(PsiFile file, int offset) {
    String text = file.getText();
    String copyText = text.substring(0, offset) + CompletionUtil.DUMMY_IDENTIFIER + text.substring(offset);
    // the copy keeps the file's language where a substitutor chose it (an SQL file's dialect), as the IDE's copy of the file does
    boolean substituted = file.getFileType() instanceof com.intellij.openapi.fileTypes.LanguageFileType &&
                          ((com.intellij.openapi.fileTypes.LanguageFileType)file.getFileType()).getLanguage() != file.getLanguage();
    PsiFile copy = substituted ? PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getLanguage(), copyText)
                               : PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getFileType(), copyText);
    if (copy == null) return new ArrayList<>();  // a file of no language (its file type not registered) has nothing to complete
    copy.putUserData(CompletionUtil.ORIGINAL_FILE, file);
    PsiElement position = copy.findElementAt(offset);
    List<LookupElement> items = new ArrayList<>();
    if (position == null) return items;
    CompletionParameters parameters = new CompletionParameters(position, file, CompletionType.BASIC, offset);
    // Items stay in the order given; the platform sorts them by relevance before showing them.
    getCompletionService().performCompletion(parameters, result -> {
      result.getLookupElement().putUserData(PREFIX, result.getPrefixMatcher().getPrefix());
      items.add(result.getLookupElement());
    });
    return items;
  }

  /**
   * Chooses the item as the lookup does: the prefix the list took for it (before the offset) is replaced by the item's lookup string
   * in the file's document, the caret of the file's editor stands after it, and the item's insert handler runs (in a write command)
   * with the range the lookup string took.
   */
  public static void choose(PsiFile file, int offset, LookupElement item) {
    com.intellij.openapi.project.Project project = file.getProject();
    com.intellij.openapi.editor.Document document = com.intellij.psi.PsiDocumentManager.getInstance(project).getDocument(file);
    com.intellij.openapi.editor.Editor editor = null;
    for (com.intellij.openapi.fileEditor.FileEditor fileEditor :
      com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), false)) {
      if (fileEditor instanceof com.intellij.openapi.fileEditor.TextEditor) editor = ((com.intellij.openapi.fileEditor.TextEditor)fileEditor).getEditor();
    }
    if (document == null || editor == null) return;
    String prefix = item.getUserData(PREFIX);
    int begin = offset - (prefix == null ? 0 : prefix.length());
    com.intellij.openapi.editor.Editor chosen = editor;
    com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project, () -> {
      document.replaceString(begin, offset, item.getLookupString());
      int tail = begin + item.getLookupString().length();
      chosen.getCaretModel().moveToOffset(tail);
      com.intellij.psi.PsiDocumentManager.getInstance(project).commitDocument(document);
      item.handleInsert(new InsertionContext(file, chosen, '\n', begin, tail));
      com.intellij.psi.PsiDocumentManager.getInstance(project).commitDocument(document);
    });
  }
}
