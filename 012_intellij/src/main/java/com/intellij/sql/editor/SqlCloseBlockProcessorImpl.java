package com.intellij.sql.editor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;

/**
 * Closes a block opened on the line Enter was pressed after: when the keyword before the caret
 * opens a block (by one of the descriptors) that does not end with its closing tokens yet, the
 * closing text is put on the line after the caret.
 */
public class SqlCloseBlockProcessorImpl {
  private final SubstitutionDescriptorImpl[] myDescriptors;

  public SqlCloseBlockProcessorImpl(SubstitutionDescriptorImpl @NotNull ... descriptors) {
    myDescriptors = descriptors;
  }

  /**
   * Inserts the closing text of the block opened before the offset; false when there is none.
   */
  public boolean process(@NotNull PsiFile file, @NotNull Editor editor, int offset) {
    // The offset is where the caret stood before Enter, so the keyword is sought on the line that
    // was split.
    PsiElement leaf = keywordBefore(file, offset);
    if (leaf == null) return false;
    // The first descriptor that finds an open block wins; later ones are not tried.
    for (SubstitutionDescriptorImpl descriptor : myDescriptors) {
      PsiElement block = descriptor.findBlock(leaf);
      if (block == null || descriptor.isClosed(block)) continue;
      Document document = editor.getDocument();
      int caret = editor.getCaretModel().getOffset();
      // The closing text takes the indent of the keyword's line; a line starting with two spaces
      // gives two spaces.
      String indent = indentOf(document.getCharsSequence(), leaf.getTextRange().getStartOffset());
      // The prefix goes at the caret; the suffix goes on a new line with the same indent.
      document.insertString(caret, descriptor.getPrefix() + "\n" + indent + descriptor.getSuffix());
      // The caret ends right after the prefix, before the new line.
      editor.getCaretModel().moveToOffset(caret + descriptor.getPrefix().length());
      return true;
    }
    return false;
  }

  private static PsiElement keywordBefore(@NotNull PsiFile file, int offset) {
    // Whitespace is skipped backwards, across line breaks too. At the file start the result is
    // null.
    PsiElement leaf = offset > 0 ? file.findElementAt(offset - 1) : null;
    while (leaf instanceof PsiWhiteSpace) {
      int start = leaf.getTextRange().getStartOffset();
      leaf = start > 0 ? file.findElementAt(start - 1) : null;
    }
    return leaf;
  }

  /**
   * The spaces and tabs opening the offset's line; empty when there are none.
   */
  private static @NotNull String indentOf(@NotNull CharSequence text, int offset) {
    int lineStart = offset;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int end = lineStart;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.subSequence(lineStart, end).toString();
  }
}
