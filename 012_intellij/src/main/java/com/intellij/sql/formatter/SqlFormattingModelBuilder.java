/*
 * Builds formatting models for SQL, and every path ends in makeModel. makeModel picks the code
 * style settings, has SqlFormattingModelMaker turn the file's tree and text into a root block, and
 * wraps that block in a document-backed model or a PSI-file model. The static entry points format
 * SQL text that has no editor file. createDocumentFormattingModel builds an in-memory document and
 * guards its read-only chunks, then createModel parses the text into a read-only SQL file bound to
 * that document before handing it to makeModel.
 */
package com.intellij.sql.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.database.util.TextWithRanges;
import com.intellij.formatting.FormatTextRanges;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilderEx;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.DocumentBasedFormattingModel;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.formatter.model.SqlFormattingModelMaker;
import com.intellij.sql.formatter.model.SqlRootBlock;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlFormattingModelBuilder implements FormattingModelBuilderEx {
  @Override
  @NotNull
  public FormattingModel createModel(@NotNull PsiElement element, @NotNull CodeStyleSettings settings, @NotNull FormattingMode mode) {
    // The caller's mode is passed through, with no document, so the result is a PSI-file model.
    return makeModel(element, mode, null, settings);
  }

  @Override
  @NotNull
  public FormattingModel createModel(@NotNull PsiElement element, @NotNull CodeStyleSettings settings) {
    // The overload without a mode defaults to REFORMAT.
    return makeModel(element, FormattingMode.REFORMAT, null, settings);
  }

  @Nullable
  @Override
  @Deprecated
  public CommonCodeStyleSettings.IndentOptions getIndentOptionsToUse(@NotNull PsiFile file,
                                                                     @NotNull FormatTextRanges ranges,
                                                                     @NotNull CodeStyleSettings settings) {
    // Supplies no indent options of its own: null for every file, range and settings.
    return null;
  }

  @NotNull
  public static FormattingModel createDocumentFormattingModel(@NotNull Project project,
                                                              @NotNull SqlLanguageDialect dialect,
                                                              @NotNull TextWithRanges textWithRanges,
                                                              @Nullable CodeStyleSettings settings) {

    DocumentImpl document = new DocumentImpl(textWithRanges.toString(), true);
    // offset walks the chunks in order, so each chunk covers [offset, offset + length). For chunks
    // "SELECT " (7 chars, editable) then "x" (1 char, read-only), the guarded block is 7..8. The
    // offsets line up only if toString() is the chunk texts joined in order.
    int offset = 0;
    for (TextWithRanges.Chunk chunk : textWithRanges.getChunks()) {
      int length = chunk.getText().length();
      if (chunk.readonly()) {
        // A guarded block marks the range as protected in the document, so edits there are
        // blocked.
        document.createGuardedBlock(offset, offset + length);
      }
      offset += length;
    }
    String text = textWithRanges.toString();
    return createModel(project, dialect, text, document, settings);
  }

  @NotNull
  public static FormattingModel createModel(@NotNull Project project, @NotNull SqlLanguageDialect dialect, @NotNull CharSequence text,
                                              @NotNull Document document, @Nullable CodeStyleSettings settings) {
    // Parses the text in the given dialect into a read-only file, separate from any file on disk.
    SqlFile file = SqlPsiFacade.getInstance(project).createROFile(dialect, text);
    // The hard reference ties the file to this in-memory document and keeps the document reachable
    // while the file is in use.
    file.putUserData(FileDocumentManagerImpl.HARD_REF_TO_DOCUMENT_KEY, document);
    return makeModel(file, FormattingMode.REFORMAT, document, settings);
  }

  @NotNull
  static FormattingModel makeModel(@NotNull PsiElement element,
                                   @NotNull FormattingMode mode,
                                   @Nullable Document document,
                                   @Nullable CodeStyleSettings settings) {
    PsiFile file = element.getContainingFile();
    // With no explicit settings, the settings in effect for the containing file are used.
    if (settings == null) settings = CodeStyle.getSettings(file);

    // When a document is given, its text is what the blocks are measured against. On the
    // createModel path it holds the same text the file was parsed from.
    CharSequence text = document != null ? document.getCharsSequence() : file.getText();
    SqlFormattingModelMaker modelMaker = new SqlFormattingModelMaker(text, file, settings, mode);
    SqlRootBlock rootBlock = modelMaker.makeModel(file.getNode());
    // A document-backed model applies whitespace changes to that document; otherwise the
    // platform's PSI-file model is used.
    if (document != null) {
      return new DocumentBasedFormattingModel(rootBlock, document, file.getProject(), settings, file.getFileType(), file);
    }
    else {
      return FormattingModelProvider.createFormattingModelForPsiFile(file, rootBlock, settings);
    }
  }
}
