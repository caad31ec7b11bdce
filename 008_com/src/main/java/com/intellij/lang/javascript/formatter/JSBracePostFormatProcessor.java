/*
 * Forces braces around the bodies of if/else, while, do-while, for and for-in statements after
 * formatting, following the per-statement brace settings of the element's JavaScript dialect.
 * processElement and processText pass each JavaScript piece that PostFormatProcessorUtil finds to
 * processJS, which builds one JSBraceEnforcer for that element and range. The enforcer walks the
 * tree and wraps each non-block body that lies in the range in a new block. It grows its tracked
 * result range as the text gets longer, and then reformats that range once, all inside a
 * formatter-disabled action.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSLanguageUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSWhileStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessorHelper;

import org.jetbrains.annotations.NotNull;

public class JSBracePostFormatProcessor implements PostFormatProcessor {

  /**
   * Holds per-run state: the range helper, the dialect settings and the changed flag. A new
   * instance is built for every element and range pair, so this state is never shared between
   * runs.
   */
  private static class JSBraceEnforcer extends JSRecursiveElementVisitor {

    private final CommonCodeStyleSettings mySettings;
    private final PostFormatProcessorHelper myPostFormatProcessor;
    private final PsiElement jsRootElement;
    private final Project myProject;
    /**
     * Set by replaceWithBlock; while it stays false, processElementRange skips the document sync
     * and the reformat.
     */
    private boolean changed = false;

    JSBraceEnforcer(@NotNull final CodeStyleSettings settings, @NotNull final PsiElement element, @NotNull final TextRange rangeToReformat) {
      myProject = element.getProject();
      myPostFormatProcessor = new PostFormatProcessorHelper(settings);
      jsRootElement = element;
      // The brace options are read from the common settings of the element's own dialect, so each
      // dialect can have its own choices.
      mySettings = settings.getCommonSettings(JSLanguageUtil.getLanguageDialect(element));
      // The helper starts from the requested range, and updateResultRange later moves its end as
      // replacements change the text length.
      myPostFormatProcessor.setResultTextRange(rangeToReformat);
    }

    @Override
    public void visitJSIfStatement(JSIfStatement node) {
      // A statement with no overlap with the range is skipped together with all of its nested
      // statements, because the super call that visits them is never reached.
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        // Children are visited first, so inner bodies are already braced when the outer body's
        // text is copied into its new block.
        super.visitJSIfStatement(node);
        processStatement(node, node.getThen(), mySettings.IF_BRACE_FORCE);
        // With SPECIAL_ELSE_IF_TREATMENT on, an else branch that is itself an if is left bare to
        // keep "else if" chains flat. Under FORCE_BRACES_ALWAYS, "if (a) x(); else if (b) y();"
        // braces x(), and y() is braced when the inner if is visited.
        if (!(node.getElse() instanceof JSIfStatement) || !mySettings.SPECIAL_ELSE_IF_TREATMENT) {
          processStatement(node, node.getElse(), mySettings.IF_BRACE_FORCE);
        }
      }
    }

    @Override
    public void visitJSDoWhileStatement(JSDoWhileStatement node) {
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        super.visitJSDoWhileStatement(node);
        processStatement(node, node.getBody(), mySettings.DOWHILE_BRACE_FORCE);
      }
    }

    @Override
    public void visitJSWhileStatement(JSWhileStatement node) {
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        super.visitJSWhileStatement(node);
        processStatement(node, node.getBody(), mySettings.WHILE_BRACE_FORCE);
      }
    }

    @Override
    public void visitJSForStatement(JSForStatement node) {
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        super.visitJSForStatement(node);
        processStatement(node, node.getBody(), mySettings.FOR_BRACE_FORCE);
      }
    }

    @Override
    public void visitJSForInStatement(JSForInStatement node) {
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        super.visitJSForInStatement(node);
        processStatement(node, node.getBody(), mySettings.FOR_BRACE_FORCE);
      }
    }

    /**
     * Returns early for a null candidate (for example an if without else) or one that is already a
     * block. DO_NOT_FORCE does nothing, FORCE_BRACES_ALWAYS always wraps,
     * FORCE_BRACES_IF_MULTILINE wraps only when the whole parent statement spans several lines,
     * and any other value does nothing.
     */
    private void processStatement(final JSStatement statement, final JSStatement blockCandidate, final int options) {
      if (blockCandidate instanceof JSBlockStatement || blockCandidate == null) return; // nothing to do here

      if (options == CommonCodeStyleSettings.DO_NOT_FORCE) return;
      else if (options == CommonCodeStyleSettings.FORCE_BRACES_ALWAYS || (options == CommonCodeStyleSettings.FORCE_BRACES_IF_MULTILINE && PostFormatProcessorHelper.isMultiline(statement))) {
        replaceWithBlock(statement, blockCandidate);
      }
    }

    private void replaceWithBlock(@NotNull JSStatement parent, final JSStatement blockCandidate) {
      assert parent.isValid();
      // A body that is only partly inside the range is left untouched.
      if (!myPostFormatProcessor.isElementFullyInRange(blockCandidate)) {
        return;
      }

      final String oldText = blockCandidate.getText();
      // The three extra characters are '{', '\n' and '}'; for example "x();" (4 chars) becomes
      // "{x();\n}" (7 chars).
      StringBuilder buf = new StringBuilder(oldText.length() + 3);
      buf.append('{');
      buf.append(oldText);
      buf.append("\n}");

      // old text length
      final int oldTextLength = parent.getTextLength();
      ASTNode replacement = JSChangeUtil.createJSTreeFromTextWithContext(buf.toString(), parent);
      // Parsing uses the parent as context; if it yields nothing, the method returns before any
      // node has been changed.
      if (replacement == null) return;

      ASTNode parentNode = parent.getNode();
      // Whitespace directly after and before the body is removed so the block takes its place;
      // spacing around the new block is left to the later reformatRange call.
      removeIfWhitespace(blockCandidate.getNextSibling());
      removeIfWhitespace(blockCandidate.getPrevSibling());

      CodeEditUtil.replaceChild(parentNode, blockCandidate.getNode(), replacement);

      // Example: "if (a) x();" is 11 characters and becomes 14, so the result range end moves by
      // 3.
      myPostFormatProcessor.updateResultRange(oldTextLength, parent.getTextLength());
      changed = true;
    }

    /**
     * Returns the untouched range at once when none of the four brace options forces braces, so
     * the tree walk is skipped.
     */
    public TextRange processElementRange() {
      if (mySettings.IF_BRACE_FORCE == CommonCodeStyleSettings.DO_NOT_FORCE &&
          mySettings.FOR_BRACE_FORCE == CommonCodeStyleSettings.DO_NOT_FORCE &&
          mySettings.WHILE_BRACE_FORCE == CommonCodeStyleSettings.DO_NOT_FORCE &&
          mySettings.DOWHILE_BRACE_FORCE == CommonCodeStyleSettings.DO_NOT_FORCE) {
        return myPostFormatProcessor.getResultTextRange();
      }

      CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(myProject);
      codeStyleManager.performActionWithFormatterDisabled(() -> {
        jsRootElement.accept(JSBraceEnforcer.this);
        if (!changed) {
          return;
        }

        final TextRange resultRange = myPostFormatProcessor.getResultTextRange();
        final PsiDocumentManager docManager = PsiDocumentManager.getInstance(myProject);
        final Document doc = jsRootElement.getContainingFile().getViewProvider().getDocument();
        if (doc != null) {
          // The PSI edits are flushed to the document before reformatRange works on offsets. With
          // no document, the braces stay in the tree, but the reformat is skipped.
          docManager.doPostponedOperationsAndUnblockDocument(doc);
          codeStyleManager.reformatRange(jsRootElement, resultRange.getStartOffset(), resultRange.getEndOffset(), true);
        }
      });

      // This is the range after every replacement, which may be longer than the requested one.
      return myPostFormatProcessor.getResultTextRange();
    }
  }

  @Override
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    // Each JavaScript sub-element that the utility finds gets its own enforcer through processJS.
    return PostFormatProcessorUtil.processElement(source, (childElement, childRange) -> processJS(settings, childElement, childRange));
  }

  @NotNull
  @Override
  public TextRange processText(@NotNull PsiFile source, @NotNull TextRange rangeToReformat, @NotNull CodeStyleSettings settings) {
    return PostFormatProcessorUtil.processText(source, rangeToReformat, (childElement, childRange) -> processJS(settings, childElement, childRange));
  }

  @NotNull
  private static TextRange processJS(@NotNull CodeStyleSettings settings, PsiElement childElement, TextRange childRange) {
    JSBraceEnforcer jsBraceEnforcer = new JSBraceEnforcer(settings, childElement, childRange);
    return jsBraceEnforcer.processElementRange();
  }

  /**
   * Nothing happens when the sibling is null or is not whitespace.
   */
  private static void removeIfWhitespace(PsiElement sibling) {
    if (sibling instanceof PsiWhiteSpace) {
      CodeEditUtil.removeChild(sibling.getParent().getNode(), sibling.getNode());
    }
  }
}
