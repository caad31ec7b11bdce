/*
 * Builds quick-fix actions that silence a JavaScript linter's report, either on one line or for
 * the whole file, by writing or rewriting a suppression comment. Subclasses supply the tool name
 * and know how to read rules out of a comment and how to format new comment text. This class finds
 * any existing suppression comment, passes its rules to the subclass builders so they can be
 * merged, and then either replaces that comment or inserts a new one. Each action first climbs to
 * a root JS element (a JSFile, or embedded content that is not an embedded expression) and is
 * unavailable without one. Line actions edit the Document and then commit it and re-indent, while
 * file actions edit the PSI tree directly.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.codeInspection.SuppressIntentionAction;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.react.JSXCommentProvider;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CharArrayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSLinterSuppressionUtil {

  protected JSLinterSuppressionUtil() {
  }

  @Nullable
  public IntentionAction getHighPrioritySuppressForLineAction(@NotNull JSLinterError error) {
    // With no rule code there is no high-priority fix; otherwise the fix wraps a line suppression
    // for that one code so it can be ranked above other intentions.
    String code = error.getCode();
    return StringUtil.isEmpty(code) ? null
                                    : new MyHighPriorityFix(new SuppressForLineIntentionAction(code, error.getLine()));
  }

  @NotNull
  public List<SuppressIntentionAction> getSuppressionsForError(@NotNull JSLinterError error) {
    ArrayList<SuppressIntentionAction> actions = ContainerUtil.newArrayList();
    String code = error.getCode();
    // An error without a code gets only the all-rules variants.
    if (StringUtil.isEmpty(code)) {
      actions.add(new SuppressForLineIntentionAction(null, error.getLine()));
      actions.add(new SuppressForFileIntentionAction(null));
      return actions;
    }
    // With a code the list holds four actions in this order: line and file suppression for that
    // rule, then line and file suppression for all rules (null code).
    actions.add(new SuppressForLineIntentionAction(code, error.getLine()));
    actions.add(new SuppressForFileIntentionAction(code));
    actions.add(new SuppressForLineIntentionAction(null, error.getLine()));
    actions.add(new SuppressForFileIntentionAction(null));
    return actions;
  }

  /**
   * Returns the rules named in a file-level suppression comment; a null or empty result means the
   * comment is not one, and the search goes on past it.
   */
  @Nullable
  protected abstract String getRulesFromFileLevelComment(@NotNull PsiComment comment);

  /**
   * Same as the file-level reader, but for line suppressions; it is applied only to comments that
   * touch the line above the error.
   */
  @Nullable
  protected abstract String getRulesFromLineSuppressionComment(@NotNull PsiComment comment);

  @NotNull
  protected abstract String getToolName();

  /**
   * Gets the rule to add and the rules already in an existing comment (null if none), and returns
   * the comment body without comment markers, which the caller adds.
   */
  @NotNull
  protected abstract String buildLineCommentText(@Nullable String ruleCode, @Nullable String existingRules);

  /**
   * Note the argument order: the existing rules come first and the new code second, the reverse of
   * buildLineCommentText.
   */
  @NotNull
  protected abstract String buildFileCommentText(@Nullable String existingRules, @Nullable String ruleCode);

  /**
   * A file suppression is always written as a block comment; an existing one is replaced with
   * merged text, otherwise a new one becomes the root element's first child.
   */
  private void insertFileSuppressionComment(@NotNull PsiElement element, @Nullable String ruleCode) {
    PsiElement rootElement = getRootJSElement(element);
    if (rootElement == null) return;

    Pair<PsiComment, String> existing = findFileLevelComment(rootElement);
    String commentText = "/* " + buildFileCommentText(existing != null ? existing.second : null, ruleCode) + " */";

    PsiComment newComment = JSChangeUtil.createCommentFromText(commentText, rootElement);
    if (existing != null && existing.first != null) {
      existing.first.replace(newComment);
    }
    else {
      // The result of addBefore is kept because the comment actually placed in the tree is the one
      // the whitespace step must refer to.
      newComment = (PsiComment)rootElement.addBefore(newComment, rootElement.getFirstChild());
      // Inside embedded content a newline whitespace node is added beside the comment so it stands
      // on its own line.
      if (rootElement instanceof JSEmbeddedContent) {
        JSChangeUtil.addWs(rootElement.getNode(), newComment.getNode(), "\n");
      }
    }
  }

  @Nullable
  private Pair<PsiComment, String> findFileLevelComment(@NotNull PsiElement rootElement) {
    return findFileLevelComment(rootElement, this::getRulesFromFileLevelComment);
  }

  /**
   * lineNumber is used as a zero-based Document line index, and the comment goes directly above
   * that line.
   */
  private void insertLineSuppressionComment(@NotNull Document document,
                                            @NotNull PsiElement element,
                                            int lineNumber, @Nullable String ruleCode) {
    PsiElement rootElement = getRootJSElement(element);
    if (rootElement == null) return;

    String existingSuppressions = null;
    PsiComment existingComment = null;

    if (lineNumber > 0) {
      int previousLineStart = document.getLineStartOffset(lineNumber - 1);
      int previousLineEnd = document.getLineEndOffset(lineNumber - 1);
      Pair<PsiComment, String> existing =
        findLineComment(element, previousLineStart, previousLineEnd, this::getRulesFromLineSuppressionComment);
      if (existing != null) {
        existingComment = existing.first;
        existingSuppressions = existing.second;
      }
    }

    boolean isJsxBlockCommentContext = isJSXCommentContext(document, element, lineNumber);
    Pair<String, String> pair = getCommentPrefixSuffix(existingComment, element, isJsxBlockCommentContext);
    String commentContent = buildLineCommentText(ruleCode, existingSuppressions);
    commentContent = pair.first + commentContent + pair.second;
    // Replacing keeps the old comment's position, and getCommentPrefixSuffix keeps its kind; JSX
    // braces are not added here because the existing comment already sits where it is.
    if (existingComment != null) {
      existingComment.replace(JSChangeUtil.createCommentFromText(commentContent, element));
    }
    else {
      String comment = commentContent;
      if (isJsxBlockCommentContext) {
        comment = "{" + commentContent + "}";
      }
      comment = comment + "\n";
      int insertionOffset = document.getLineStartOffset(lineNumber);
      if (!JSCodeStyleSettings.getCommonSettings(element).LINE_COMMENT_AT_FIRST_COLUMN) {
        // Unless line comments belong at column one, the error line's own leading whitespace is
        // copied so the comment lines up with the code.
        String indent = getIndent(document, lineNumber);
        comment = indent + comment;
      }
      // When the computed line start lies before the root element (e.g. inside embedded content),
      // the comment is moved to the root's start and put on its own line by leading and trailing
      // newlines; trim drops the indent added above.
      int rootElementStartOffset = rootElement.getNode().getStartOffset();
      if (rootElementStartOffset > insertionOffset) {
        insertionOffset = rootElementStartOffset;
        comment = '\n' + comment.trim() + '\n';
      }
      document.insertString(insertionOffset, comment);

      Project project = element.getProject();
      PsiFile file = rootElement.getContainingFile();
      // The commit is needed because the text was changed through the Document, and
      // adjustLineIndent works on the PSI, which is out of date until the commit.
      PsiDocumentManager.getInstance(project).commitDocument(document);
      CodeStyleManager.getInstance(project).adjustLineIndent(file, insertionOffset);
    }
  }

  private static boolean isJSXCommentContext(@NotNull Document document, @NotNull PsiElement element, int lineNumber) {
    if (DialectDetector.isJSX(element) && lineNumber > 0) {
      // The element at the start of the error's line decides whether that line lies in a JSX tag
      // body, where a braced block comment is used instead of a line comment.
      PsiElement context = element.getContainingFile().findElementAt(document.getLineStartOffset(lineNumber));
      return JSXCommentProvider.isTagBodyContext(context);
    }
    return false;
  }

  @NotNull
  private static Pair<String, String> getCommentPrefixSuffix(@Nullable PsiComment existing,
                                                             @NotNull PsiElement context,
                                                             boolean isJSTagContent) {
    // An existing comment keeps its kind (line when its token is END_OF_LINE_COMMENT, block
    // otherwise); a new one is a line comment unless it is in a JSX tag body.
    boolean isLineComment = existing != null ? JSTokenTypes.END_OF_LINE_COMMENT == existing.getNode().getElementType()
                                             : !isJSTagContent;
    if (!isLineComment) {
      return Pair.create("/* ", " */");
    }
    CommonCodeStyleSettings settings = JSCodeStyleSettings.getCommonSettings(context);
    // Either code style flag gives "// " and both off give "//". Example: with
    // LINE_COMMENT_ADD_SPACE false and LINE_COMMENT_AT_FIRST_COLUMN true, the prefix is still "//
    // ".
    String prefix = settings.LINE_COMMENT_ADD_SPACE || settings.LINE_COMMENT_AT_FIRST_COLUMN ? " " : "";
    return Pair.create("//" + prefix, "");
  }

  private static String getIndent(@NotNull Document document, int lineNumber) {
    CharSequence charsSequence = document.getCharsSequence();
    int lineStartOffset = document.getLineStartOffset(lineNumber);
    // Only spaces and tabs count as indent; a line that starts with code gives an empty string.
    int indentEndIndex = CharArrayUtil.shiftForward(charsSequence, lineStartOffset, " \t");
    return charsSequence.subSequence(lineStartOffset, indentEndIndex).toString();
  }

  @Nullable
  private static Pair<PsiComment, String> findLineComment(@NotNull PsiElement rootElement,
                                                          int start,
                                                          int end,
                                                          @NotNull Function<PsiComment, String> getRules) {
    // The walk moves leaf by leaf from the leaf at start, and returns the first comment that
    // intersects the range and yields non-empty rules. It does not stop once it passes end, so if
    // nothing matches it runs over the rest of the file and returns null.
    for (PsiElement element = rootElement.getContainingFile().getViewProvider().findElementAt(start);
         element != null;
         element = PsiTreeUtil.nextLeaf(element)) {

      if (element.getTextRange().intersects(start, end) && element instanceof PsiComment) {
        String rulesString = getRules.apply((PsiComment)element);
        if (StringUtil.isNotEmpty(rulesString)) {
          return Pair.create((PsiComment)element, rulesString);
        }
      }
    }
    return null;
  }

  @Nullable
  private static Pair<PsiComment, String> findFileLevelComment(@NotNull PsiElement rootElement,
                                                               Function<PsiComment, String> getRules) {
    final Ref<Pair<PsiComment, String>> result = new Ref<>();
    // processElements visits the root first and then its descendants in document order, and a
    // false return ends the whole walk. Skipping only the root, the first node that is neither a
    // comment nor whitespace stops the scan, so only comments ahead of the first code are ever
    // found.
    PsiTreeUtil.processElements(rootElement, element -> {
      if (element != rootElement && !(element instanceof PsiComment) && !(element instanceof PsiWhiteSpace)) {
        return false;
      }
      if (element instanceof PsiComment) {
        String rulesString = getRules.apply((PsiComment)element);
        if (StringUtil.isNotEmpty(rulesString)) {
          result.set(Pair.create((PsiComment)element, rulesString));
          return false;
        }
      }
      return true;
    });
    return result.get();
  }

  @Nullable
  @Contract("null -> null")
  private static JSElement getRootJSElement(@Nullable PsiElement element) {
    // Finds the nearest ancestor, or the element itself, that is a JSFile or non-expression
    // embedded content; the result is null when there is none, and then both actions report
    // themselves unavailable.
    return (JSElement)PsiTreeUtil.findFirstParent(element, parent -> parent instanceof JSFile ||
                                                                     parent instanceof JSEmbeddedContent && !JSPsiImplUtils
                                                                       .isEmbeddedExpressionContent(parent));
  }

  private String getSuppressForLineDescription(@Nullable String code) {
    return JSBundle.message("javascript.linter.suppress.rules.for.line.description", getRuleDescription(code));
  }

  private String getSuppressForFileDescription(@Nullable String ruleCode) {
    return JSBundle.message("javascript.linter.suppress.rules.for.file.description", getRuleDescription(ruleCode));
  }

  private String getRuleDescription(@Nullable String code) {
    // Example: a null or empty code gives "all " plus the tool name plus " rules", while the code
    // semi gives 'semi' in single quotes.
    return StringUtil.isEmpty(code) ? ("all " + getToolName() + " rules") : String.format("'%s'", code);
  }

  private class SuppressForLineIntentionAction extends SuppressIntentionAction {

    @Nullable
    private final String myRuleCode;
    /**
     * The line comes from the error when the action is created and is used unchanged at invoke
     * time.
     */
    private final int myLineNumber;

    SuppressForLineIntentionAction(@Nullable String ruleCode, int lineNumber) {
      myRuleCode = ruleCode;
      myLineNumber = lineNumber;
    }

    @NotNull
    @Override
    public String getText() {
      return getSuppressForLineDescription(myRuleCode);
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return JSBundle.message("javascript.linter.suppress.rules.for.line.family.name");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
      return getRootJSElement(element) != null;
    }

    @Override
    public void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement element)
      throws IncorrectOperationException {
      // Without a Document for the containing file nothing is changed.
      Document document = PsiDocumentManager.getInstance(project).getDocument(element.getContainingFile());
      if (document == null) return;
      insertLineSuppressionComment(document, element, myLineNumber, myRuleCode);
    }
  }

  private class SuppressForFileIntentionAction extends SuppressIntentionAction {

    @Nullable
    private final String myRuleCode;

    SuppressForFileIntentionAction(@Nullable String ruleCode) {
      myRuleCode = ruleCode;
    }

    @NotNull
    @Override
    public String getText() {
      return getSuppressForFileDescription(myRuleCode);
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return JSBundle.message("javascript.linter.suppress.rules.for.file.family.name");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
      return getRootJSElement(element) != null;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element)
      throws IncorrectOperationException {
      insertFileSuppressionComment(element, myRuleCode);
    }
  }

  /**
   * Delegates every call to one line action so that it can carry the HighPriorityAction marker,
   * which SuppressIntentionAction subclasses here do not have.
   */
  private static class MyHighPriorityFix extends BaseIntentionAction implements HighPriorityAction {

    private final SuppressForLineIntentionAction myAction;

    private MyHighPriorityFix(SuppressForLineIntentionAction action) {
      myAction = action;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return myAction.getFamilyName();
    }

    @NotNull
    @Override
    public String getText() {
      return myAction.getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      // The file itself is passed as the element, so the root search starts at the file, and the
      // stored line number alone fixes where the comment goes.
      return myAction.isAvailable(project, editor, file);
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      myAction.invoke(project, editor, file);
    }
  }
}
