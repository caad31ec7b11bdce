/*
 * Runs after formatting on JavaScript, TypeScript and ECMA4 code to enforce four style settings:
 * it rewrites the quote characters of string literals, adds or removes statement semicolons, adds
 * or removes trailing commas in lists, and applies the HTML quote style to tags. Both entry points
 * hand processTextRange to PostFormatProcessorUtil. processTextRange decides whether any work is
 * due and then walks the tree with MyVisitor inside one bulk document update. The visitor edits
 * the Document directly while reading offsets from the PSI, which is only committed after the
 * walk, so each offset is translated through a shared PostFormatProcessorHelper that also tracks
 * how the formatted range grows or shrinks.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.html.HtmlQuotesFormatPreprocessor;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.HtmlCodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessorHelper;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.DocumentUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSEnforceCodeStylePostProcessor implements PostFormatProcessor {

  @Override
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    return PostFormatProcessorUtil.processElement(source, JSEnforceCodeStylePostProcessor::processTextRange);
  }

  @NotNull
  @Override
  public TextRange processText(@NotNull PsiFile rootPsi, @NotNull TextRange range, @NotNull CodeStyleSettings settings) {
    return PostFormatProcessorUtil.processText(rootPsi, range, JSEnforceCodeStylePostProcessor::processTextRange);
  }

  /**
   * Returns the range unchanged whenever nothing is done; otherwise it returns the original range
   * adjusted by the lengths of all edits made inside it.
   */
  @NotNull
  private static TextRange processTextRange(@NotNull PsiElement rootPsi, @NotNull TextRange range) {
    final JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(rootPsi);
    // CoffeeScript is excluded even though it is a JavaScript-family dialect, and an element with
    // no detectable dialect is skipped.
    if (dialect == null || (!dialect.getOptionHolder().isJavaScript() && !dialect.getOptionHolder().isTypeScript && !dialect.getOptionHolder().isECMA4) || dialect.getOptionHolder().isCoffeeScript) {
      return range;
    }
    if (rootPsi instanceof JSEmbeddedContent && (rootPsi.getParent() instanceof XmlAttributeValue)) {
      // JS inside XML attribute values is left untouched
      return range;
    }
    final CodeStyleSettings settings = CodeStyle.getSettings(rootPsi.getContainingFile());
    HtmlCodeStyleSettings htmlSettings = settings.getCustomSettings(HtmlCodeStyleSettings.class);
    final JSCodeStyleSettings languageSettings = settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(dialect));
    // The walk runs only if at least one of the four enforcement switches is on; trailing commas
    // count as on unless the option is Keep.
    if (!(languageSettings.FORCE_QUOTE_STYlE ||
          languageSettings.FORCE_SEMICOLON_STYLE ||
          htmlSettings.HTML_ENFORCE_QUOTES ||
          languageSettings.ENFORCE_TRAILING_COMMA != JSCodeStyleSettings.TrailingCommaOption.Keep)) {
      // we're not to do anything
      return range;
    }
    final PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(rootPsi.getProject());
    // Edits go through the Document, so an element whose view provider has no document cannot be
    // processed.
    Document document = rootPsi.getContainingFile().getViewProvider().getDocument();
    if (document == null) {
      return range;
    }
    final MyVisitor visitor = new MyVisitor(rootPsi, range, settings, document, dialect);
    // Pending PSI-based changes are flushed and the document unblocked before the visitor writes
    // to it. The commit afterwards re-syncs the PSI with the edited text.
    DocumentUtil.executeInBulk(document, true, () -> {
      psiDocumentManager.doPostponedOperationsAndUnblockDocument(document);
      rootPsi.accept(visitor);
      psiDocumentManager.commitDocument(document);
    });

    return visitor.getResultRange();
  }

  /**
   * Holds the settings read once per run and funnels every edit through insertString or
   * replaceRange so the helper sees each length change.
   */
  private static class MyVisitor extends JSRecursiveElementVisitor {
    private final CodeStyleSettings.QuoteStyle myHtmlQuoteStyle;
    private final boolean myEnforceHtmlQuotes;
    private final PostFormatProcessorHelper myPostProcessorHelper;
    /**
     * Elements are edited only if their whole text range lies inside this range.
     */
    private final TextRange myOriginalRange;
    private final JSCodeStyleSettings languageSettings;
    private final Document myDocument;
    private final DialectOptionHolder myDialectOptionHolder;
    private final HtmlQuotesFormatPreprocessor.HtmlQuotesConverter myQuotesConverter;

    MyVisitor(@NotNull PsiElement context, @NotNull TextRange originalRange, @NotNull CodeStyleSettings settings,
              @NotNull Document document, @NotNull JSLanguageDialect languageDialect) {
      HtmlCodeStyleSettings htmlSettings = settings.getCustomSettings(HtmlCodeStyleSettings.class);
      myHtmlQuoteStyle = htmlSettings.HTML_QUOTE_STYLE;
      myEnforceHtmlQuotes = htmlSettings.HTML_ENFORCE_QUOTES;
      myOriginalRange = originalRange;
      myPostProcessorHelper = new PostFormatProcessorHelper(settings);
      // The result range starts as the original range and is widened or narrowed by each recorded
      // edit.
      myPostProcessorHelper.setResultTextRange(originalRange);
      languageSettings = settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(languageDialect));
      // The converter shares the same helper, so its tag edits are translated and counted like the
      // visitor's own edits.
      myQuotesConverter = new HtmlQuotesFormatPreprocessor.HtmlQuotesConverter(myHtmlQuoteStyle, context, myPostProcessorHelper);
      myDocument = document;
      myDialectOptionHolder = languageDialect.getOptionHolder();
    }

    public TextRange getResultRange() {
      return myPostProcessorHelper.getResultTextRange();
    }

    @Override
    public void visitElement(PsiElement element) {
      // Children are visited first, so edits inside an element happen before any edit the element
      // makes at its own end.
      super.visitElement(element);
      // Called for every element, but only string-literal tokens pass the checks inside.
      applyJavaScriptQuoteStyle(element);
      if (element instanceof XmlTag) {
        applyJSXQuoteStyle(element);
      }
    }

    @Override
    public void visitES6ImportDeclaration(ES6ImportDeclaration importDeclaration) {
      super.visitES6ImportDeclaration(importDeclaration);
      applySemicolonStyle(importDeclaration);
    }

    @Override
    public void visitES6NamedImports(ES6NamedImports imports) {
      super.visitES6NamedImports(imports);
      // The last import specifier is checked against the closing brace of its parent.
      applyTrailingCommaStyle(imports.getSpecifiers(), JSTokenTypes.RBRACE);
    }

    @Override
    public void visitES6ExportDeclaration(ES6ExportDeclaration exportDeclaration) {
      super.visitES6ExportDeclaration(exportDeclaration);
      applyTrailingCommaStyle(exportDeclaration.getExportSpecifiers(), JSTokenTypes.RBRACE);
      applySemicolonStyle(exportDeclaration);
    }

    @Override
    public void visitES6ExportDefaultAssignment(ES6ExportDefaultAssignment node) {
      super.visitES6ExportDefaultAssignment(node);
      JSNamedElement element = node.getNamedElement();

      // Exported class and function declarations are left alone; any other default export, such as
      // an expression, gets the semicolon rule.
      if (!(element instanceof JSClass) && !(element instanceof JSFunction)) {
        applySemicolonStyle(node);
      }
    }

    @Override
    public void visitJSStatement(JSStatement node) {
      super.visitJSStatement(node);
      // Statements such as blocks or if statements that do not take a semicolon are never changed.
      if (JSUtils.statementRequiresSemicolon(node)) {
        applySemicolonStyle(node);
      }
    }

    /**
     * Does not call super and walks the header parts by hand, so the declaration inside the header
     * is never visited as a statement. That keeps the semicolon rule from adding or removing the
     * header's separators.
     */
    @Override
    public void visitJSForStatement(JSForStatement node) {
      JSVarStatement varDeclaration = node.getVarDeclaration();
      if (varDeclaration != null) {
        // Only the variables are visited, so their initializers still get quote and comma
        // handling.
        for (JSVariable variable : varDeclaration.getVariables()) {
          variable.accept(this);
        }
      }
      JSExpression initialization = node.getInitialization();
      if (initialization != null) {
        initialization.accept(this);
      }
      JSExpression condition = node.getCondition();
      if (condition != null) {
        condition.accept(this);
      }
      JSExpression update = node.getUpdate();
      if (update != null) {
        update.accept(this);
      }
      JSStatement body = node.getBody();
      if (body != null) {
        body.accept(this);
      }
    }

    @Override
    public void visitJSForInStatement(JSForInStatement node) {
      JSExpression collectionExpression = node.getCollectionExpression();
      if (collectionExpression != null) {
        collectionExpression.accept(this);
      }
      JSStatement body = node.getBody();
      if (body != null) {
        body.accept(this);
      }
    }

    @Override
    public void visitJSArrayLiteralExpression(JSArrayLiteralExpression node) {
      super.visitJSArrayLiteralExpression(node);
      // A trailing comma after a rest target in a destructuring assignment is a JavaScript syntax
      // error, so the condition blocks adding one there.
      applyTrailingCommaStyle(ArrayUtil.getLastElement(node.getExpressions()),
                              JSTokenTypes.RBRACKET,
                              element -> !isDestructuringAssignmentRest(element));
    }

    @Override
    public void visitJSObjectLiteralExpression(JSObjectLiteralExpression node) {
      super.visitJSObjectLiteralExpression(node);
      applyTrailingCommaStyle(ArrayUtil.getLastElement(node.getPropertiesIncludingSpreads()),
                              JSTokenTypes.RBRACE,
                              element -> !isDestructuringAssignmentRest(element));
    }

    @Override
    public void visitJSParameterList(JSParameterList node) {
      super.visitJSParameterList(node);
      // Trailing commas in parameter lists depend on the dialect supporting them. A rest parameter
      // never gets one, since a comma after it is not allowed.
      if (myDialectOptionHolder.hasFeature(JSLanguageFeature.TRAILING_FUNCTION_COMMA)) {
        applyTrailingCommaStyle(node.getParameters(), JSTokenTypes.RPAR, (JSParameterListElement element) -> !element.isRest());
      }
    }

    @Override
    public void visitJSArgumentList(JSArgumentList node) {
      super.visitJSArgumentList(node);
      if (myDialectOptionHolder.hasFeature(JSLanguageFeature.TRAILING_FUNCTION_COMMA)) {
        applyTrailingCommaStyle(node.getArguments(), JSTokenTypes.RPAR);
      }
    }

    @Override
    public void visitJSDestructuringObject(JSDestructuringObject destructuringObject) {
      super.visitJSDestructuringObject(destructuringObject);
      applyTrailingCommaStyle(destructuringObject.getProperties(), JSTokenTypes.RBRACE, (JSDestructuringProperty element) -> !element.isRest());
    }

    @Override
    public void visitJSDestructuringArray(JSDestructuringArray destructuringArray) {
      super.visitJSDestructuringArray(destructuringArray);
      // The rest element, when present, is the list's real last item; otherwise the last plain
      // element is used. A rest element never receives a comma.
      applyTrailingCommaStyle((JSElement)ObjectUtils.coalesce(destructuringArray.getRestElement(), ArrayUtil.getLastElement(destructuringArray.getElements())),
                              JSTokenTypes.RBRACKET,
                              element -> !(element instanceof JSDestructuringArrayRestElement));
    }

    private void applyJSXQuoteStyle(@NotNull PsiElement element) {
      // With no HTML quote style or enforcement off, tags are not touched.
      if (myHtmlQuoteStyle == CodeStyleSettings.QuoteStyle.None || !myEnforceHtmlQuotes) {
        return;
      }
      element.accept(myQuotesConverter);
    }

    private void applyJavaScriptQuoteStyle(@NotNull PsiElement element) {
      if (!languageSettings.FORCE_QUOTE_STYlE || !containedInRange(element)) {
        return;
      }
      ASTNode node = element.getNode();
      if (!JSTokenTypes.STRING_LITERALS.contains(node.getElementType())) {
        return;
      }

      String stringValue = node.getText();
      // A single-character token such as a lone quote has no separate closing quote to replace.
      if (stringValue.length() < 2) {
        return;
      }
      String currentQuote = stringValue.substring(0, 1);
      char currentQuoteChar = currentQuote.charAt(0);
      String newQuote = JSCodeStyleSettings.getQuote(element);
      // If the closing character differs from the opening one, the literal is unterminated and is
      // left as is.
      if (stringValue.charAt(stringValue.length() - 1) != currentQuoteChar) {
        // unclosed (incomplete) literal
        return;
      }
      if (StringUtil.equals(newQuote, currentQuote)) {
        return;
      }
      TextRange nodeRange = node.getTextRange();
      // The two quote swaps keep the text length, so the inner range computed from the PSI offsets
      // stays aligned for the content edit below. For example, 'abc' becomes "abc".
      replaceRange(nodeRange.getStartOffset(), nodeRange.getStartOffset() + 1, newQuote);
      replaceRange(nodeRange.getEndOffset() - 1, nodeRange.getEndOffset(), newQuote);

      // The body between the quotes is passed to JSStringUtil with the old and new quote
      // characters, since quotes inside it may need their escaping changed.
      String quotedValue = stringValue.substring(1, stringValue.length() - 1);
      String newQuotedValue = JSStringUtil.changeQuotesInLiteralValue(quotedValue, currentQuoteChar, newQuote.charAt(0));
      // A reference comparison: getting the same instance back is taken as no change, and the body
      // edit is skipped.
      if (newQuotedValue == quotedValue) {
        return;
      }
      replaceRange(nodeRange.getStartOffset() + 1, nodeRange.getEndOffset() - 1, newQuotedValue);
    }

    private void applySemicolonStyle(@NotNull JSElement node) {
      // Statements whose deepest last leaf is a parse error are skipped, as their real end is
      // uncertain.
      if (!languageSettings.FORCE_SEMICOLON_STYLE || !containedInRange(node) || PsiTreeUtil.getDeepestLast(node) instanceof PsiErrorElement) {
        return;
      }
      // The last child stands for the statement's end: a semicolon there means the statement
      // already has one.
      ASTNode lastLeafElement = node.getLastChild().getNode();
      boolean hasSemicolon = lastLeafElement.getElementType() == JSTokenTypes.SEMICOLON;
      boolean needSemicolon = languageSettings.USE_SEMICOLON_AFTER_STATEMENT;
      if (hasSemicolon == needSemicolon) {
        return;
      }

      if (needSemicolon) {
        // The semicolon goes right after the last child's text, before any following whitespace.
        insertString(lastLeafElement.getStartOffset() + lastLeafElement.getTextLength(), ";");
      }
      else {
        // Removal is skipped when the next statement could join with this one.
        if (isSafeToDeleteSemicolon(lastLeafElement.getPsi(), node)) {
          deleteNode(lastLeafElement);
        }
      }
    }

    /**
     * Convenience overloads that take the last item of a list, which may be empty; the
     * no-condition form always allows adding a comma.
     */
    private <T extends JSElement>void applyTrailingCommaStyle(@NotNull T[] listChildren,
                                                                     @NotNull IElementType rBracketType,
                                                                     @NotNull Condition<T> shouldAddToLastElement) {
      applyTrailingCommaStyle(ArrayUtil.getLastElement(listChildren), rBracketType, shouldAddToLastElement);
    }

    private <T extends JSElement>void applyTrailingCommaStyle(@NotNull T[] listChildren,
                                                                     @NotNull IElementType rBracketType) {
      applyTrailingCommaStyle(ArrayUtil.getLastElement(listChildren), rBracketType, Conditions.alwaysTrue());
    }

    /**
     * Removes or adds one comma after the last list element, depending on the setting. A null
     * element (empty list) or an element outside the range ends the call.
     */
    private <T extends JSElement>void applyTrailingCommaStyle(@Nullable T lastListElement,
                                                                     @NotNull IElementType rBracketType,
                                                                     @NotNull Condition<T> shouldAddToLastElement) {

      final JSCodeStyleSettings.TrailingCommaOption settingValue = languageSettings.ENFORCE_TRAILING_COMMA;
      if (settingValue == JSCodeStyleSettings.TrailingCommaOption.Keep) {
        return;
      }
      if (lastListElement == null || !containedInRange(lastListElement)) {
        return;
      }

      // The element after the last item is either a trailing comma, the closing bracket, or
      // something else. If it or the element after it comes from a template language, the list is
      // not changed.
      PsiElement afterList = JSPsiImplUtils.findNextCodeElement(lastListElement);
      // lists bordering template-language fragments are left untouched
      if (afterList instanceof OuterLanguageElement ||
          (afterList != null && JSPsiImplUtils.findNextCodeElement(afterList) instanceof OuterLanguageElement)) {
        return;
      }
      if (settingValue == JSCodeStyleSettings.TrailingCommaOption.Remove) {
        if (isComma(afterList)) {
          deleteNode(afterList.getNode());
        }
      } else if (settingValue == JSCodeStyleSettings.TrailingCommaOption.WhenMultiline) {
        final PsiElement parent = lastListElement.getParent();
        if (parent == null) {
          return;
        }
        final ASTNode rBracket = parent.getNode().findChildByType(rBracketType);
        final ASTNode beforeBracketNode = rBracket != null ? rBracket.getTreePrev() : null;
        final PsiElement whitespaceToCheck = beforeBracketNode != null ? beforeBracketNode.getPsi() : null;

        // For example, "[a, b,]" loses its comma because the bracket follows the comma directly,
        // while "[a,\n b\n]" gets a comma inserted after b.
        if (isComma(afterList)) {
          if (!isNewLineWS(whitespaceToCheck)) {
            deleteNode(afterList.getNode());
          }
        } else {
          // The condition lets callers refuse a comma after rest or spread elements even in
          // multiline lists.
          if (isNewLineWS(whitespaceToCheck) && shouldAddToLastElement.value(lastListElement)) {
            insertString(lastListElement.getTextRange().getEndOffset(), ",");
          }
        }
      }
    }

    private void insertString(int offset, String result) {
      // The offset comes from the uncommitted PSI, so it is translated past earlier edits before
      // use; the result range then grows by the inserted length.
      int actualOffset = myPostProcessorHelper.mapOffset(offset);
      myDocument.insertString(actualOffset, result);
      myPostProcessorHelper.updateResultRange(0, result.length());
    }

    private void deleteNode(ASTNode node) {
      TextRange range = node.getTextRange();
      replaceRange(range.getStartOffset(), range.getEndOffset(), "");
    }

    /**
     * Both ends are translated, and the helper records the change from the old span length to the
     * new text length. Deletion is a replacement with an empty string.
     */
    private void replaceRange(int start, int end, String result) {
      final int mappedStart = myPostProcessorHelper.mapOffset(start);
      final int mappedEnd = myPostProcessorHelper.mapOffset(end);
      myDocument.replaceString(mappedStart, mappedEnd, result);
      myPostProcessorHelper.updateResultRange(mappedEnd - mappedStart, result.length());
    }

    private boolean containedInRange(@NotNull PsiElement element) {
      // Requires full containment: an element that only overlaps the range is left alone.
      return myOriginalRange.contains(element.getTextRange());
    }
  }


  /**
   * Null-tolerant, as there may be nothing after a list's last element.
   */
  private static boolean isComma(@Nullable PsiElement afterList) {
    return afterList != null && afterList.getNode().getElementType() == JSTokenTypes.COMMA;
  }

  /**
   * Only whitespace elements containing a line break count. A comment before the bracket makes
   * this false.
   */
  private static boolean isNewLineWS(@Nullable PsiElement possiblyWhitespace) {
    return possiblyWhitespace instanceof PsiWhiteSpace && possiblyWhitespace.getText().contains("\n");
  }

  private static boolean isDestructuringAssignmentRest(@NotNull JSElement last) {
    return last instanceof JSSpreadExpression && JSDestructuringUtil.parentIsDestructuringAssignmentLHS((JSExpression) last);
  }

  /**
   * Import and export declarations are not JSStatements, so their semicolon may always be removed.
   */
  private static boolean isSafeToDeleteSemicolon(@NotNull PsiElement semicolon, @NotNull JSElement jsElement) {
    if (!(jsElement instanceof JSStatement)) return true;

    // A semicolon right after template-language content is kept.
    if (PsiTreeUtil.prevLeaf(semicolon) instanceof OuterLanguageElement) {
      return false;
    }
    // With no later sibling statement, nothing can join with this one, so removal is allowed.
    JSStatement nextStatement = PsiTreeUtil.getNextSiblingOfType(jsElement, JSStatement.class);
    if (nextStatement == null) {
      return true;
    }

    // a following statement starting with one of these tokens could merge with this one
    PsiElement firstLeaf = PsiTreeUtil.getDeepestFirst(nextStatement);
    return !possiblyAmbiguousTokens.contains(firstLeaf.getNode().getElementType());
  }

  /**
   * Tokens that, at the start of the next statement, could continue the previous one once its
   * semicolon is gone. For example, "a = b;\n(c)" would read as a call b(c).
   */
  private static final TokenSet possiblyAmbiguousTokens = TokenSet.create(
    JSTokenTypes.LBRACKET,
    JSTokenTypes.LPAR,
    JSTokenTypes.PLUS,
    JSTokenTypes.MINUS,
    JSTokenTypes.DIV,
    JSTokenTypes.BACKQUOTE
  );
}
