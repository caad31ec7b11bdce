package com.intellij.sql.editor;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.sql.psi.SqlFile;

import org.jetbrains.annotations.Nullable;

/**
 * Enter in an SQL file of a dialect: after the line break, the block the line opened is closed
 * (the dialect's close-block processor), when there is one.
 */
public class SqlEnterHandlerImpl implements EnterHandlerDelegate {
  private final SqlCloseBlockProcessorImpl myCloseBlockProcessor;
  /**
   * -1 when no Enter in an SQL file is pending.
   */
  private int myOffsetBeforeEnter = -1;

  public SqlEnterHandlerImpl() {
    // Without a processor, postProcessEnter changes nothing.
    this(null);
  }

  public SqlEnterHandlerImpl(@Nullable SqlCloseBlockProcessorImpl closeBlockProcessor) {
    myCloseBlockProcessor = closeBlockProcessor;
  }

  @Override
  public Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance, DataContext dataContext) {
    // Taken before the line break goes in, because the processor needs the point where the old
    // line ended.
    myOffsetBeforeEnter = file instanceof SqlFile ? caretOffset.get() : -1;
    return Result.Continue;
  }

  @Override
  public Result postProcessEnter(PsiFile file, Editor editor, DataContext dataContext) {
    int offset = myOffsetBeforeEnter;
    // Reset at once so an offset never carries over to a later Enter.
    myOffsetBeforeEnter = -1;
    if (myCloseBlockProcessor == null || offset < 0 || !(file instanceof SqlFile)) return Result.Continue;
    // Committed so the tree matches the text with its new line break.
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(editor.getDocument());
    // Stop only when a block was closed.
    return myCloseBlockProcessor.process(file, editor, offset) ? Result.Stop : Result.Continue;
  }
}
