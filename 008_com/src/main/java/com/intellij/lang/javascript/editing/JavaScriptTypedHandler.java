/*
 * Reacts to keystrokes in JavaScript editors, and in JavaScript injected into Flex MXML files. It
 * decides when to pop up member completion or parameter info, pairs generic angle brackets, closes
 * braces in MXML values, re-indents the line on ',', ':' or '.', and turns '$' inside template
 * strings into an interpolation. The platform calls beforeCharTyped before a character is
 * inserted, charTyped after it, checkAutoPopup to ask about popups, and beforeSelectionRemoved
 * when a character is typed over a selection. The field myJavaScriptLTTyped carries a '<' decision
 * from beforeCharTyped to the charTyped call for the same keystroke. Token checks read the editor
 * highlighter, while tree checks first commit the document.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.codeInsight.editorActions.TypedHandlerUtil;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSDocElementType;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.editor.JSEditorOptions;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.text.CharArrayUtil;

import org.jetbrains.annotations.NotNull;

public class JavaScriptTypedHandler extends TypedHandlerDelegate {
  /**
   * Set by beforeCharTyped when a typed '<' should get a paired '>'; the next charTyped reads it
   * and clears it before doing anything else.
   */
  private boolean myJavaScriptLTTyped;

  /**
   * Passed to the generic-bracket helpers as the tokens that are invalid inside a type reference
   * in JavaScript code.
   */
  public static final TokenSet INVALID_INSIDE_REFERENCE = TokenSet.create(
    JSTokenTypes.SEMICOLON, JSTokenTypes.LBRACE, JSTokenTypes.RBRACE
  );

  /**
   * The JSDoc counterpart of INVALID_INSIDE_REFERENCE, used when pairing DOC_LT with DOC_GT.
   */
  public static final TokenSet INVALID_INSIDE_JSDOC_GENERIC = TokenSet.create(
    JSDocTokenTypes.DOC_COMMENT_END
  );

  /**
   * Returns CONTINUE to leave the decision to other handlers, and STOP once this handler has
   * decided, whether or not it showed a popup.
   */
  @NotNull
  public Result checkAutoPopup(char charTyped, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    if (!charOfInterest(charTyped)) return Result.CONTINUE;
    if (file instanceof XmlFile) {
      // For MXML, the check switches to the injected JavaScript file and its editor at the caret.
      // Any other XML file is ignored. The commit comes first because the lookup used here does
      // not commit by itself.
      if (JavaScriptSupportLoader.isFlexMxmFile(file)) {
        final int offset = editor.getCaretModel().getOffset();
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
        final PsiFile injected = InjectedLanguageUtil.findInjectedPsiNoCommit(file, offset);
        if (injected == null) {
          return Result.CONTINUE;
        }

        editor = InjectedLanguageUtil.getEditorForInjectedLanguageNoCommit(editor, file, offset);
        file = injected;
      }
      else {
        return Result.CONTINUE;
      }
    }

    if (!(file instanceof JSFile)) return Result.CONTINUE;

    final int offset = editor.getCaretModel().getOffset();

    // Rejects carets in comments, strings, escapes and JSDoc, and a space that does not follow
    // "new", ':' or ','.
    if (isNotApplicableByLexer(charTyped, editor, offset)) return Result.CONTINUE;

    // A file with a context, such as the injected fragment found above, has had its host document
    // committed already.
    if (file.getContext() == null) {
      // Ensure consistence of document, editor and file.
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    }

    final AutoPopupController completionPopup = AutoPopupController.getInstance(project);

    // The element checked is the one just before the dot. Member lookup is skipped inside comments
    // and literals. STOP is returned either way, so the generic popup at the end is never reached
    // for '.'.
    if (charTyped == '.') {
      final PsiElement elementAt = file.findElementAt(offset - 1);
      final PsiElement elementToCheck = elementAt != null ?
                                        PsiTreeUtil.getNonStrictParentOfType(elementAt, PsiComment.class, JSLiteralExpression.class) :
                                        null;
      if (elementToCheck == null) {
        completionPopup.autoPopupMemberLookup(editor, null);
      }
      return Result.STOP;
    }
    else if (charTyped == ' ' || charTyped == ',') {
      final PsiElement elementAt = file.findElementAt(offset);
      if (elementAt != null && elementAt.getParent() instanceof JSArgumentList) {
        completionPopup.autoPopupParameterInfo(editor, null);
        return Result.STOP;
      }
      else if (charTyped == ',') {
        return Result.STOP;
      }
    }

    final PsiElement elementAt = file.findElementAt(offset);
    if (elementAt != null) {
      final PsiElement parentOfType =
        PsiTreeUtil.getNonStrictParentOfType(elementAt, PsiComment.class, JSLiteralExpression.class, JSConditionalExpression.class);
      // No popup inside comments, literals or conditional expressions, where ':' text belongs to
      // "a ? b : c", or directly inside a switch statement.
      if (parentOfType != null || elementAt.getParent() instanceof JSSwitchStatement) {
        return Result.CONTINUE;
      }
      // For whitespace, the leaf before it decides. If there is no such leaf (start of file) or it
      // lies in a conditional expression, no popup is shown.
      if (elementAt instanceof PsiWhiteSpace) {
        PsiElement prevElementAt = PsiTreeUtil.prevLeaf(elementAt);
        if (prevElementAt == null ||
            PsiTreeUtil.getNonStrictParentOfType(prevElementAt, JSConditionalExpression.class) != null) {
          return Result.CONTINUE;
        }
      }
    }

    if (charTyped == '<') {
      // Check that we do not autopop completion after start for XML tag
      final Document document = editor.getDocument();
      // A '<' pops completion only right after a dot, as in "x.<". Otherwise it is treated as the
      // start of an XML tag.
      if (offset > 0 && offset <= document.getTextLength() &&
          document.getCharsSequence().charAt(offset - 1) != '.') return Result.CONTINUE;
    }

    // Reached by a space after "new", ':' or ',', by '#', and by a '<' that follows a dot.
    completionPopup.autoPopupMemberLookup(editor, null);
    return Result.STOP;
  }

  /**
   * The space rule only looks at text when more than three characters precede the caret. Example:
   * for "a = new " the three characters before the caret are 'n','e','w', so the space is not
   * rejected here. Offset 0 is always rejected.
   */
  private static boolean isNotApplicableByLexer(char charTyped, Editor editor, int offset) {
    if (charTyped == ' ') {
      final Document document = editor.getDocument();
      CharSequence seq = document.getCharsSequence();
      if (offset > 3 && offset <= document.getTextLength() &&
          (seq.charAt(offset - 1) != 'w' || seq.charAt(offset - 2) != 'e' || seq.charAt(offset - 3) != 'n') &&
          seq.charAt(offset - 1) != ':' &&
          seq.charAt(offset - 1) != ',') {
        return true;
      }
    }

    if (offset == 0) return true;

    // The iterator at offset - 1 yields the token holding the character just before the caret.
    final HighlighterIterator iterator = createHighlighterIterator(editor, offset - 1);
    final IElementType elementType = iterator.getTokenType();
    if (JSTokenTypes.COMMENTS.contains(elementType)
        || elementType instanceof JSDocElementType
        || StringEscapesTokenTypes.STRING_LITERAL_ESCAPES.contains(elementType)
        || JSTokenTypes.STRING_LITERALS.contains(elementType)
      ) {
      return true;
    }
    return false;
  }

  /**
   * Only these characters can trigger a popup in checkAutoPopup; every other character returns
   * CONTINUE at once.
   */
  private static boolean charOfInterest(final char charTyped) {
    return charTyped == '<' || charTyped == ' ' || charTyped == ',' || charTyped == '.' || charTyped == '#';
  }

  @NotNull
  @Override
  public Result beforeCharTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file,
                                @NotNull FileType fileType) {
    DialectOptionHolder holder;
    // The conditions are chained with short-circuiting, so the dialect is looked up only when '<'
    // is typed outside HTML with bracket pairing on. The caret must follow a class-like identifier
    // or a dot, as in "List<" or "Vector.<".
    myJavaScriptLTTyped = '<' == c &&
                      !(file instanceof HtmlFileImpl) &&
                      CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET &&
                      (holder = DialectDetector.dialectOfElement(file)) != null &&
                      holder.hasFeature(JSLanguageFeature.GENERICS) &&
                      TypedHandlerUtil.isAfterClassLikeIdentifierOrDot(editor.getCaretModel().getOffset(), editor, JSTokenTypes.DOT,
                                                                       JSTokenTypes.IDENTIFIER, false);
    DialectOptionHolder gtHolder;
    // Uses the same conditions for '>'. STOP is returned only when the helper reports that it
    // handled the character, which keeps the default insertion from running.
    if ('>' == c &&
        !(file instanceof HtmlFileImpl) &&
        CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET &&
        (gtHolder = DialectDetector.dialectOfElement(file)) != null &&
        gtHolder.hasFeature(JSLanguageFeature.GENERICS) &&
        TypedHandlerUtil.handleGenericGT(editor, JSTokenTypes.LT, JSTokenTypes.GT, INVALID_INSIDE_REFERENCE)) {
      return Result.STOP;
    }

    // In an MXML attribute value or text, typing '}' just before an existing '}' moves the caret
    // past it instead of inserting a second one.
    if (c == '}' && JavaScriptSupportLoader.isFlexMxmFile(file)) {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());

      final int offset = editor.getCaretModel().getOffset();
      final PsiElement element = file.findElementAt(offset);
      final PsiElement parent =
        PsiTreeUtil.getNonStrictParentOfType(element, XmlAttributeValue.class, XmlText.class);
      if (parent != null && editor.getDocument().getCharsSequence().charAt(offset) == '}') {
        editor.getCaretModel().moveToOffset(offset + 1);
        return Result.STOP;
      }
    }

    if (c == '.') {
      final int offset = editor.getCaretModel().getOffset();

      // Takes the element at the caret, or the one before it when the caret is at the end of the
      // document. An empty document gives null.
      final PsiElement elementAt =
        offset < editor.getDocument().getTextLength()
        ? file.findElementAt(offset)
        : offset > 0
          ? file.findElementAt(offset - 1)
          : null;

      // Pops member lookup before the dot is inserted, but only when the parent's language is
      // JavaScript or a kind of it and the caret is not in a comment or string.
      if (elementAt != null && elementAt.getParent().getLanguage().isKindOf(JavascriptLanguage.INSTANCE) &&
          !isNotApplicableByLexer(c, editor, offset)
        ) {
        final AutoPopupController completionPopup = AutoPopupController.getInstance(project);
        completionPopup.autoPopupMemberLookup(editor, null);
      }
    }

    return super.beforeCharTyped(c, project, editor, file, fileType);
  }

  @NotNull
  @Override
  public Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // The flag is cleared before the helper runs, so a pending '<' can never carry over to a later
    // keystroke.
    if (myJavaScriptLTTyped) {
      myJavaScriptLTTyped = false;
      TypedHandlerUtil.handleAfterGenericLT(editor, JSTokenTypes.LT, JSTokenTypes.GT, INVALID_INSIDE_REFERENCE);
      return Result.STOP;
    }

    if (c == '<' && CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
      final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
      final HighlighterIterator iterator = highlighter.createIterator(editor.getCaretModel().getOffset());
      // Retreats to the token just typed. The check only succeeds if the lexer saw that '<' as a
      // JSDoc generic bracket.
      iterator.retreat();
      if (!iterator.atEnd() && iterator.getTokenType() == JSDocTokenTypes.DOC_LT) {
        TypedHandlerUtil.handleAfterGenericLT(editor, JSDocTokenTypes.DOC_LT, JSDocTokenTypes.DOC_GT, INVALID_INSIDE_JSDOC_GENERIC);
        return Result.STOP;
      }
    }

    // For a '{' typed in an MXML value, braces are counted in the value text with its quotes
    // stripped. A closing '}' is inserted at the caret only when exactly one '{' is unmatched.
    // Example: "{foo" counts 1 and 0, so '}' is added. "{{" counts 2 and 0, so nothing is added.
    if (c == '{' && JavaScriptSupportLoader.isFlexMxmFile(file)) {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());

      final int offset = editor.getCaretModel().getOffset();
      final PsiElement element = file.findElementAt(offset);
      final PsiElement parent =
        PsiTreeUtil.getParentOfType(element, XmlAttributeValue.class, XmlText.class);
      if (parent != null) {
        final String valueText = StringUtil.stripQuotesAroundValue(parent.getText());
        int leftBraceCount = 0;
        int rightBraceCount = 0;
        for (int i = 0; i < valueText.length(); i++) {
          final char currC = valueText.charAt(i);

          if (currC == '{') leftBraceCount++;
          else if (currC == '}') rightBraceCount++;
        }

        if (leftBraceCount == (rightBraceCount + 1)) {
          editor.getDocument().insertString(offset, "}");
          return Result.STOP;
        }
      }
    }

    // Everything below applies only when the caret sits in JavaScript or one of its dialects.
    if (!isJSDialectAtCaret(editor, file)) return super.charTyped(c, project, editor, file);

    if (c == ',' || c == ':' || (c == '.' && isIndentChainedCalls(file))) {
      final int offset = editor.getCaretModel().getOffset();
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      // The element just typed and its parent choose the indent anchor. In a var statement or a
      // reference expression, the anchor is the character before the element. In a case clause, it
      // is the character before the clause.
      final PsiElement elementAt = file.findElementAt(offset - 1);
      final PsiElement parent0 = elementAt != null ? elementAt.getParent() : null;

      if (parent0 != null) {
        int indentOffset = -1;
        if (JSElementTypes.VAR_STATEMENTS.contains(parent0.getNode().getElementType()) ||
            parent0.getNode().getElementType() == JSElementTypes.REFERENCE_EXPRESSION
          ) {
          indentOffset = elementAt.getTextOffset() - 1;
        } else if (JSExtendedLanguagesTokenSetProvider.CASE_CLAUSES.contains(parent0.getNode().getElementType())) {
          indentOffset = parent0.getTextOffset() - 1;
        }

        // Re-indents only when the anchor has nothing but blanks before it on its line. Example:
        // typing '.' on a line reading "    ." re-indents it as a chained call.
        if (indentOffset >= 0 && isAfterLineStart(indentOffset, editor.getDocument())) {
          CodeStyleManager.getInstance(project).adjustLineIndent(file, indentOffset);
          return Result.STOP;
        }
      }
    } else if (c == '$' && JSEditorOptions.getInstance().START_STRING_INTERPOLATION_ON_TYPING) {
      int offset = editor.getCaretModel().getOffset();
      HighlighterIterator iterator = createHighlighterIterator(editor, offset - 1);
      // Inside a template string part, "{}" is inserted after the typed '$' and the caret is
      // stepped back one place. Example: "`a$`" becomes "`a${|}`".
      if (iterator.getTokenType() == JSTokenTypes.STRING_TEMPLATE_PART) {
        EditorModificationUtil.insertStringAtCaret(editor, "{}");
        editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
        return Result.STOP;
      }
    }

    return super.charTyped(c, project, editor, file);
  }

  @NotNull
  @Override
  public Result beforeSelectionRemoved(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    int start = editor.getSelectionModel().getSelectionStart();
    int end = editor.getSelectionModel().getSelectionEnd();
    // The language is checked at the selection end, and the template token at the selection start.
    // The whole selection must lie within one STRING_TEMPLATE_PART token.
    if (c == '$'
        && JSEditorOptions.getInstance().START_STRING_INTERPOLATION_ON_TYPING
        && editor.getSelectionModel().hasSelection()
        && isJSDialectAtOffset(file, end)) {
      boolean caretAtBegin = editor.getCaretModel().getOffset() <= start;
      HighlighterIterator iterator = createHighlighterIterator(editor, start);
      if (iterator.getTokenType() == JSTokenTypes.STRING_TEMPLATE_PART && iterator.getEnd() >= end) {
        // Wraps the selection, replacing it. Example: selecting "name" yields "${name}", seven
        // characters. If the caret was at the selection start, it moves back those seven
        // characters to stay in front.
        String insertedText = "${" + editor.getSelectionModel().getSelectedText() + "}";
        EditorModificationUtil.insertStringAtCaret(editor, insertedText);
        if (caretAtBegin) {
          editor.getCaretModel().moveCaretRelatively(-insertedText.length(), 0, false, false, true);
        }
        return Result.STOP;
      }
    }
    return super.beforeSelectionRemoved(c, project, editor, file);
  }

  /**
   * The editor must be an EditorEx, because of the cast.
   */
  @NotNull
  private static HighlighterIterator createHighlighterIterator(@NotNull Editor editor, int offset) {
    return ((EditorEx)editor).getHighlighter().createIterator(offset);
  }

  private static boolean isJSDialectAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    return isJSDialectAtOffset(file, offset);
  }

  /**
   * At the end of the file, the character before the offset is used instead. An empty file gives
   * false. Plain JavaScript or any JSLanguageDialect counts.
   */
  private static boolean isJSDialectAtOffset(@NotNull PsiFile file, int offset) {
    final PsiElement elementAt =
      offset < file.getTextLength()
      ? file.findElementAt(offset)
      : offset > 0
        ? file.findElementAt(offset - 1)
        : null;

    if (elementAt == null) return false;

    Language language = PsiUtilCore.findLanguageFromElement(elementAt);
    return language == JavascriptLanguage.INSTANCE || language instanceof JSLanguageDialect;
  }

  private static boolean isIndentChainedCalls(@NotNull PsiFile file) {
    // Reads the per-file JavaScript code style option that enables the '.' branch of charTyped.
    final JSCodeStyleSettings customSettings = CodeStyle.getCustomSettings(file, JSCodeStyleSettings.class);
    return customSettings.INDENT_CHAINED_CALLS;
  }

  private static boolean isAfterLineStart(int offset, @NotNull final Document document) {
    // Scans backward from offset, including the offset itself, over spaces and tabs. The result is
    // true when a newline stops the scan.
    final int lastChar = CharArrayUtil.shiftBackward(document.getCharsSequence(), offset, " \t");
    // only blanks back to the document start also count as line start
    return lastChar < 0 || document.getCharsSequence().charAt(lastChar) == '\n';
  }

}
