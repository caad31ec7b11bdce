package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes of the JavaScript tree: replacing and adding elements.
 */
public final class JSChangeUtil {
  private JSChangeUtil() { }

  /** Puts a copy of the new expression in the old one's place (in parentheses where the place binds tighter); the copy. */
  @SuppressWarnings("unchecked")
  public static <T extends JSExpression> T replaceExpression(@NotNull JSExpression oldExpr, @NotNull T newExpr) {
    // True when the new expression would bind looser than its place. For example, "a + b" put in
    // for "x" in "x * 2" must become "(a + b) * 2".
    if (com.intellij.lang.javascript.psi.util.JSUtils.isNeedParenthesis(oldExpr, newExpr)) {
      com.intellij.lang.javascript.psi.JSParenthesizedExpression parenthesized =
        createExpressionPsiWithContext("(" + newExpr.getText() + ")", oldExpr, com.intellij.lang.javascript.psi.JSParenthesizedExpression.class);
      // If the parenthesized text does not parse in the old expression's dialect, the plain
      // replacement below is used instead.
      if (parenthesized != null) {
        // Returns the expression inside the parentheses, so the caller gets a T and not the
        // parenthesized wrapper.
        return (T)((com.intellij.lang.javascript.psi.JSParenthesizedExpression)replace(oldExpr, parenthesized)).getInnerExpression();
      }
    }
    // A copy is inserted and newExpr itself stays out of the tree, so callers must use the
    // returned element afterwards.
    return (T)replace(oldExpr, newExpr);
  }

  /** Puts a copy of the new statement in the old one's place; the copy. */
  @SuppressWarnings("unchecked")
  public static <T extends JSStatement> T replaceStatement(@NotNull JSStatement oldStatement, @NotNull T newStatement) {
    return (T)replace(oldStatement, newStatement);
  }

  /** The keyword a new local variable is declared with in the context's dialect: "let" where it has let, else "var". */
  @NotNull
  public static String getVariablePrefix(@NotNull PsiElement context) {
    // The dialect's LET_DEFINITIONS feature decides; a dialect without it declares the variable
    // with "var".
    return com.intellij.lang.javascript.DialectDetector.hasFeature(context, com.intellij.lang.javascript.dialects.JSLanguageFeature.LET_DEFINITIONS) ? "let" : "var";
  }

  /** Replaces the file's text between start and end and commits its document (the plain text edits of the fixes). */
  public static void replaceText(@NotNull PsiFile file, int start, int end, @NotNull String text) {
    com.intellij.psi.PsiDocumentManager manager = com.intellij.psi.PsiDocumentManager.getInstance(file.getProject());
    com.intellij.openapi.editor.Document document = manager.getDocument(file);
    // A file with no virtual file, or one backed by a LightVirtualFile, takes the plain path at
    // the end.
    if (file.getVirtualFile() != null && !(file.getVirtualFile() instanceof com.intellij.testFramework.LightVirtualFile)) {
      // a file on disk: committing its document does not parse the tree again here, so the tree's own text takes the edit (the
      // document too while it is in step with the tree)
      boolean inStep = document != null && document.getText().contentEquals(file.getText());
      // inStep is computed before the tree's document changes, because after the edit the two
      // texts would no longer match.
      com.intellij.openapi.editor.Document treeDocument = file.getViewProvider().getDocument();
      treeDocument.replaceString(start, end, text);
      manager.commitDocument(treeDocument);
      // The other document gets the same edit only if it matched the tree beforehand. start and
      // end are offsets in the tree's text, so a document out of step is left alone.
      if (inStep) document.replaceString(start, end, text);
      return;
    }
    // This path requires the manager to have a document for the file.
    document.replaceString(start, end, text);
    manager.commitDocument(document);
  }

  private static PsiElement replace(PsiElement oldElement, PsiElement newElement) {
    ASTNode node = oldElement.getNode();
    ASTNode parent = node.getTreeParent();
    // A root node has no place to be replaced in, so this fails instead of doing nothing.
    if (parent == null) throw new IncorrectOperationException("Cannot replace " + oldElement + ": it has no parent");
    // A copy is inserted and newElement stays where it was, so callers must use the returned
    // element.
    ASTNode copy = newElement.getNode().copyElement();
    parent.replaceChild(node, copy);
    return copy.getPsi();
  }

  /**
   * The expression the text forms, parsed in the language (dialect) of the context; null where the text is no single expression
   * statement.
   */
  @Nullable
  public static ASTNode createExpressionWithContext(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = createFile(text, context);
    PsiElement[] statements = file == null ? PsiElement.EMPTY_ARRAY : file.getChildren();
    JSExpressionStatement statement = null;
    // Every top-level statement is checked: the text must make exactly one statement, and it must
    // be an expression statement. Comments and white space are not statements and do not count.
    for (PsiElement element : statements) {
      if (element instanceof JSStatement) {
        // A second statement, or one that is not an expression statement, clears the result: "a;
        // b" and "var a" both give null at this point.
        if (statement != null || !(element instanceof JSExpressionStatement)) {
          statement = null;
          break;
        }
        statement = (JSExpressionStatement)element;
      }
    }
    JSExpression expression = statement == null ? null : statement.getExpression();
    // The retry runs at most once. The wrapped text starts with "(", so the recursive call cannot
    // retry again.
    if (expression == null && !text.startsWith("(")) {
      // text that would start a declaration as a statement ("function () {}") is read as the expression in parentheses
      ASTNode parenthesized = createExpressionWithContext("(" + text + ")", context);
      PsiElement psi = parenthesized == null ? null : parenthesized.getPsi();
      // The wrapped result is used only when it is one parenthesized expression and the whole file
      // has no syntax errors. "a) (b" becomes "(a) (b)", which is a call, so it is rejected.
      if (psi instanceof com.intellij.lang.javascript.psi.JSParenthesizedExpression &&
          !com.intellij.psi.util.PsiTreeUtil.hasErrorElements(psi.getContainingFile())) {
        expression = ((com.intellij.lang.javascript.psi.JSParenthesizedExpression)psi).getInnerExpression();
      }
    }
    // The node belongs to a file made from the text, not to the context's file.
    return expression == null ? null : expression.getNode();
  }

  /** The expression the text forms in the context, or null where it forms none (or cannot be parsed there). */
  @Nullable
  public static ASTNode tryCreateExpressionWithContext(@NotNull String text, @NotNull PsiElement context) {
    try {
      // A RuntimeException while parsing gives null, the same result as text that forms no
      // expression.
      return createExpressionWithContext(text, context);
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  /** The first statement (or declaration) of the text, parsed in the language (dialect) of the context; null where it has none. */
  @Nullable
  public static ASTNode createStatementFromTextWithContext(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = createFile(text, context);
    for (PsiElement element = file == null ? null : file.getFirstChild(); element != null; element = element.getNextSibling()) {
      // Leading white space and comments are skipped. The first other child is returned whatever
      // its kind, and anything after it is ignored.
      if (!(element instanceof PsiWhiteSpace) && !(element instanceof PsiComment)) return element.getNode();
    }
    return null;
  }

  /** The first node of the text (a statement, a comment, ...), parsed in the language (dialect) of the context; null for no text. */
  @Nullable
  public static ASTNode createJSTreeFromTextWithContext(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = createFile(text, context);
    PsiElement first = file == null ? null : file.getFirstChild();
    // Nothing is skipped here: a leading comment or white space is itself the result. Empty text
    // has no first child and gives null.
    return first == null ? null : first.getNode();
  }

  /** A file of the text alone, parsed in the language (dialect) given, JavaScript when none. */
  @NotNull
  public static PsiFile createJSFileFromText(@NotNull com.intellij.openapi.project.Project project, @NotNull String text,
                                             @Nullable com.intellij.lang.Language language) {
    // The name "dummy.js" only names the file; the language passed decides how the text is parsed.
    return PsiFileFactory.getInstance(project).createFileFromText("dummy.js", language != null ? language : com.intellij.lang.javascript.JavascriptLanguage.INSTANCE, text);
  }

  /** The first node of the text (a statement, a comment, ...), parsed in the language (dialect) given, JavaScript when none. */
  @Nullable
  public static ASTNode createJSTreeFromText(@NotNull com.intellij.openapi.project.Project project, @NotNull String text,
                                             @Nullable com.intellij.lang.Language language) {
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.js", language != null ? language : com.intellij.lang.javascript.JavascriptLanguage.INSTANCE, text);
    PsiElement first = file == null ? null : file.getFirstChild();
    return first == null ? null : first.getNode();
  }

  /** The first statement of the text, parsed in the language (dialect) given, JavaScript when none. */
  @Nullable
  public static ASTNode createStatementFromText(@NotNull com.intellij.openapi.project.Project project, @NotNull String text,
                                                @Nullable com.intellij.lang.Language language) {
    // Unlike createStatementFromTextWithContext, leading white space or a comment is not skipped
    // and comes back as the result.
    return createJSTreeFromText(project, text, language);
  }

  /** The class member the text forms in the context (parsed inside a class body), as the asked class; null where it is none of that class. */
  @Nullable
  public static <T extends PsiElement> T createClassMemberPsiFromTextWithContext(@NotNull String text, @NotNull PsiElement context,
                                                                                @NotNull Class<T> aClass) {
    // The text is wrapped in a class body so that member syntax parses. The name A is scaffolding
    // only.
    com.intellij.lang.javascript.psi.ecmal4.JSClass<?> owner =
      createStatementPsiFromTextWithContext("class A {\n" + text + "\n}", context, com.intellij.lang.javascript.psi.ecmal4.JSClass.class);
    // Null when the wrapped text does not start with a class.
    if (owner == null) return null;
    for (PsiElement child : owner.getChildren()) {
      // Only the first function or attribute-list owner counts. If it is not of the asked class,
      // the result is null rather than a later child.
      if (child instanceof com.intellij.lang.javascript.psi.JSFunction || child instanceof com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner) {
        return aClass.isInstance(child) ? aClass.cast(child) : null;
      }
    }
    return null;
  }

  /** The comment the text forms, parsed in the language (dialect) of the context. */
  @NotNull
  public static PsiComment createCommentFromText(@NotNull String text, @NotNull PsiElement context) {
    ASTNode node = createJSTreeFromTextWithContext(text, context);
    // Throws rather than returning null when the first node is not a comment, including when the
    // text starts with white space.
    if (node == null || !(node.getPsi() instanceof PsiComment)) throw new IncorrectOperationException("Not a comment: " + text);
    return (PsiComment)node.getPsi();
  }

  /** Adds white space (the text) into the parent node before the anchor. */
  public static void addWs(@NotNull ASTNode parent, @Nullable ASTNode anchorBefore, @NotNull String whiteSpace) {
    // A null anchor appends the white space at the end of the parent.
    parent.addLeaf(com.intellij.psi.TokenType.WHITE_SPACE, whiteSpace, anchorBefore);
  }

  /** The expression the text forms in the context, as the asked class; null where it forms none of that class. */
  @Nullable
  public static <T extends PsiElement> T createExpressionPsiWithContext(@NotNull String text, @NotNull PsiElement context, @NotNull Class<T> aClass) {
    ASTNode node = createExpressionWithContext(text, context);
    PsiElement psi = node == null ? null : node.getPsi();
    // An expression of another class gives null, the same as text that forms no expression.
    return aClass.isInstance(psi) ? aClass.cast(psi) : null;
  }

  /** The written TypeScript type the text forms (as in "type T = text;"), parsed in the language (dialect) of the context. */
  @NotNull
  public static com.intellij.lang.javascript.psi.ecma6.TypeScriptType createTypeScriptType(@NotNull String text, @NotNull PsiElement context) {
    // Wrapped as a type alias so the parser reads the text in type position.
    com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias alias =
      createStatementPsiFromTextWithContext("type T = " + text + ";", context, com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias.class);
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration type = alias == null ? null : alias.getTypeDeclaration();
    // Every failure ends in this exception, so the method never returns null.
    if (!(type instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptType)) throw new IncorrectOperationException("Not a type: " + text);
    return (com.intellij.lang.javascript.psi.ecma6.TypeScriptType)type;
  }

  /** The first statement of the text in the context, as the asked class; null where it is none of that class. */
  @Nullable
  public static <T extends PsiElement> T createStatementPsiFromTextWithContext(@NotNull String text, @NotNull PsiElement context,
                                                                              @NotNull Class<T> aClass) {
    ASTNode node = createStatementFromTextWithContext(text, context);
    PsiElement psi = node == null ? null : node.getPsi();
    return aClass.isInstance(psi) ? aClass.cast(psi) : null;
  }

  /** The expression the text forms, parsed as plain JavaScript; null where it forms none. */
  @Nullable
  public static ASTNode createExpressionFromText(@NotNull com.intellij.openapi.project.Project project, @NotNull String text) {
    // The null dialect makes the overload parse as ECMAScript 6, and text with syntax errors gives
    // null.
    return createExpressionFromText(project, text, null, false);
  }

  /**
   * The expression the text forms in the dialect (ECMAScript 6 where the file gives none: plain JavaScript files take the configured
   * level); null where it forms none, or (unless errors are allowed) has syntax errors.
   */
  @Nullable
  public static ASTNode createExpressionFromText(@NotNull com.intellij.openapi.project.Project project, @NotNull String text,
                                                 @Nullable com.intellij.lang.Language dialect, boolean allowErrors) {
    // The dialect passed overrides the file's own language. Without one, ECMAScript 6 is used.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText(
      "dummy.js", dialect != null ? dialect : com.intellij.lang.javascript.JavaScriptSupportLoader.ECMA_SCRIPT_6, text);
    // The error check covers the whole file, so an error anywhere, even after the expression,
    // gives null.
    if (!allowErrors && com.intellij.psi.util.PsiTreeUtil.hasErrorElements(file)) return null;
    // The first expression statement wins, and statements of other kinds before it are passed
    // over: "var a; b" gives "b".
    for (PsiElement element : file.getChildren()) {
      if (element instanceof JSExpressionStatement) return ((JSExpressionStatement)element).getExpression().getNode();
    }
    return null;
  }

  /** A token of the type, made by parsing its text in the language (dialect) of the context; null where the text gives none. */
  @Nullable
  public static PsiElement createTokenElement(@NotNull PsiElement context, @NotNull com.intellij.psi.tree.IElementType type, @NotNull String text) {
    PsiFile file = createFile(text, context);
    // Walks leaves in text order and returns the first of the type, so the text need not form a
    // whole statement.
    for (PsiElement leaf = file == null ? null : com.intellij.psi.util.PsiTreeUtil.firstChild(file); leaf != null;
         leaf = com.intellij.psi.util.PsiTreeUtil.nextLeaf(leaf)) {
      if (leaf.getNode().getElementType() == type) return leaf;
    }
    return null;
  }

  @Nullable
  private static PsiFile createFile(@NotNull String text, @NotNull PsiElement context) {
    // a JavaScript file as the context: the dialect it is parsed in (its own language is the base one)
    Language language = context instanceof JSFile ? DialectDetector.calculateJSLanguage(context) : DialectDetector.languageOfElement(context);
    return PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", language, text);
  }

  /** The identifier token of the name, parsed in the language (dialect) of the context; null where the text is no name. */
  @Nullable
  public static ASTNode createNameIdentifierWithContext(@NotNull String text, @NotNull PsiElement context) {
    ASTNode expression = createExpressionWithContext(text, context);
    // Only a reference expression counts; others such as "1" or "a()" give null.
    if (expression == null || expression.getElementType() != JSElementTypes.REFERENCE_EXPRESSION) return null;
    ASTNode identifier = expression.getFirstChildNode();
    // A qualified name such as "a.b" has nodes after the first, so only a single bare identifier
    // passes.
    return identifier != null && identifier.getTreeNext() == null ? identifier : null;
  }

  /** Adds a copy of the element to the parent before the anchor; the copy. */
  public static PsiElement doAddBefore(@NotNull PsiElement parent, @NotNull PsiElement element, PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    // A null anchor appends the copy at the end of the parent's children.
    parent.getNode().addChild(copy, anchor == null ? null : anchor.getNode());
    return copy.getPsi();
  }

  /** Adds copies of the siblings first..last to the parent before the anchor (at its end without one); the first and last copy. */
  @NotNull
  public static com.intellij.openapi.util.Pair<PsiElement, PsiElement> doAddRangeBefore(@NotNull PsiElement parent, @NotNull PsiElement first,
                                                                                      @NotNull PsiElement last, @Nullable PsiElement anchor) {
    PsiElement firstCopy = null;
    PsiElement lastCopy = null;
    // Follows next siblings from first, and the source elements stay in place. last must be a
    // later sibling of first, otherwise every sibling up to the end is copied.
    for (PsiElement element = first; element != null; element = element.getNextSibling()) {
      // Each copy goes before the same anchor, so the copies keep the source order.
      lastCopy = doAddBefore(parent, element, anchor);
      if (firstCopy == null) firstCopy = lastCopy;
      if (element == last) break;
    }
    return com.intellij.openapi.util.Pair.create(firstCopy, lastCopy);
  }

  /** Adds copies of the siblings first..last to the parent after the anchor (at its start without one); the first and last copy. */
  @NotNull
  public static com.intellij.openapi.util.Pair<PsiElement, PsiElement> doAddRangeAfter(@NotNull PsiElement parent, @NotNull PsiElement first,
                                                                                     @NotNull PsiElement last, @Nullable PsiElement anchor) {
    // before the anchor's next sibling; an anchor without one (or a parent without children) takes them at its end
    return doAddRangeBefore(parent, first, last, anchor == null ? parent.getFirstChild() : anchor.getNextSibling());
  }

  /**
   * What the reference resolves to, followed through variables that only alias another name ("const u = util;" gives util's
   * declaration); null when it resolves to nothing.
   */
  @Nullable
  public static PsiElement deepResolve(@NotNull com.intellij.lang.javascript.psi.JSReferenceExpression reference) {
    PsiElement resolved = reference.resolve();
    java.util.Set<PsiElement> visited = new java.util.HashSet<>();
    // visited stops alias cycles such as "var a = b; var b = a;": a variable met a second time
    // ends the walk.
    while (resolved instanceof com.intellij.lang.javascript.psi.JSVariable && visited.add(resolved) &&
           ((com.intellij.lang.javascript.psi.JSVariable)resolved).getInitializer() instanceof com.intellij.lang.javascript.psi.JSReferenceExpression) {
      PsiElement next = ((com.intellij.lang.javascript.psi.JSReferenceExpression)((com.intellij.lang.javascript.psi.JSVariable)resolved).getInitializer()).resolve();
      // When an alias's target does not resolve, the walk stops at the last variable reached, so
      // the result is that variable, not null.
      if (next == null) break;
      resolved = next;
    }
    // Null only when the reference itself resolves to nothing.
    return resolved;
  }

  /** Whether the element is a statement or declaration of a script's top level (or a comment there). */
  public static boolean isSourceElementOrComment(@Nullable PsiElement element) {
    // Checks the element's kind only, not where it stands. Null gives false.
    return element instanceof com.intellij.lang.javascript.psi.JSSourceElement || element instanceof PsiComment;
  }

  /** Adds a copy of the element to the parent after the anchor; the copy. */
  public static PsiElement doAddAfter(@NotNull PsiElement parent, @NotNull PsiElement element, PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    // A null anchor puts the copy first in the parent. After the last child the next node is null,
    // so the copy is appended.
    ASTNode before = anchor == null ? parent.getNode().getFirstChildNode() : anchor.getNode().getTreeNext();
    parent.getNode().addChild(copy, before);
    return copy.getPsi();
  }

  /** A name made of the base that no declaration visible in the scope has yet ("item", else "item1", ...). */
  @NotNull
  public static String generateNewVarName(@NotNull String base, @Nullable PsiElement scope) {
    // No names beyond what the scope declares are reserved, and the base itself is used when it is
    // free.
    return com.intellij.lang.javascript.names.JSNameSuggestionsUtil.ensureUniqueVariableName(base, scope, java.util.Collections.emptySet(), false);
  }

  /** The innermost function holding the element, else its file: where a new variable's name must be free. */
  @NotNull
  public static PsiElement getScopeElementInFile(@NotNull PsiElement element) {
    PsiElement function = com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, com.intellij.lang.javascript.psi.JSFunction.class);
    // Code outside any function takes the whole file as its scope.
    return function != null ? function : element.getContainingFile();
  }

  /** A "," token element (to add between list items). */
  @NotNull
  public static PsiElement createCommaPsiElement(@NotNull PsiElement context) {
    // The comma is parsed from text in the context's dialect, so it fits the tree it is added to.
    return createTokenElement(context, com.intellij.lang.javascript.JSTokenTypes.COMMA, ",");
  }

  /** A ";" token element (the code style's semicolon text) to add after a statement or type member. */
  @NotNull
  public static PsiElement createSemicolonPsiElement(@NotNull PsiElement context, @NotNull String semicolon) {
    // The semicolon text comes from the caller; only a SEMICOLON token parsed from it is returned.
    return createTokenElement(context, com.intellij.lang.javascript.JSTokenTypes.SEMICOLON, semicolon);
  }

  /** Puts the new element in the old one's place; the element in the tree is returned. */
  public static PsiElement replaceElement(@NotNull PsiElement oldElement, @NotNull PsiElement newElement) {
    // Unlike replaceExpression, no parentheses are added; the caller decides whether the new
    // element fits its place.
    return oldElement.replace(newElement);
  }

  /**
   * Removes the node from the parent's list with one comma next to it: the one after it (and the white space up to the next
   * item), else the one before it (and the white space in between).
   */
  public static void removeRangeWithRemovalOfCommas(@NotNull ASTNode node, @NotNull ASTNode parent) {
    ASTNode first = node, last = node;
    ASTNode next = node.getTreeNext();
    while (next != null && next.getPsi() instanceof com.intellij.psi.PsiWhiteSpace) next = next.getTreeNext();
    // A following comma is preferred: removing "b" from "a, b, c" takes "b, " and leaves "a, c".
    if (next != null && next.getElementType() == com.intellij.lang.javascript.JSTokenTypes.COMMA) {
      // The white space after the comma goes too, so the next item moves up into the removed
      // item's place.
      last = next;
      while (last.getTreeNext() != null && last.getTreeNext().getPsi() instanceof com.intellij.psi.PsiWhiteSpace) last = last.getTreeNext();
    }
    else {
      // With no comma after it, as for the last item, the comma before is taken: removing "c"
      // leaves "a, b". An item with no comma on either side is removed alone.
      ASTNode prev = node.getTreePrev();
      while (prev != null && prev.getPsi() instanceof com.intellij.psi.PsiWhiteSpace) prev = prev.getTreePrev();
      if (prev != null && prev.getElementType() == com.intellij.lang.javascript.JSTokenTypes.COMMA) first = prev;
    }
    // stop is read before anything is removed, and each next node is read before its child goes,
    // so the loop holds while the tree changes.
    ASTNode stop = last.getTreeNext();
    for (ASTNode child = first; child != null && child != stop; ) {
      ASTNode following = child.getTreeNext();
      parent.removeChild(child);
      child = following;
    }
  }

  /** A name token of the dialect, to put in place of another name. */
  @NotNull
  public static ASTNode createNameIdentifier(@NotNull com.intellij.openapi.project.Project project, @NotNull String name,
                                             @NotNull com.intellij.lang.javascript.JSLanguageDialect dialect) {
    // Errors are not allowed, so a keyword or any text that is no valid name in the dialect ends
    // in the exception below.
    ASTNode expression = createExpressionFromText(project, name, dialect, false);
    ASTNode identifier = expression != null ? expression.findChildByType(com.intellij.lang.javascript.JSTokenTypes.IDENTIFIER) : null;
    if (identifier == null) throw new com.intellij.util.IncorrectOperationException("Not a name: " + name);
    return identifier;
  }

  /** The comments after the end of the first element and before the start of the second, in the order of the text. */
  @NotNull
  public static java.util.List<PsiComment> getCommentsInBetween(@NotNull PsiElement from, @NotNull PsiElement to) {
    java.util.List<PsiComment> result = new java.util.ArrayList<>();
    int start = from.getTextRange().getEndOffset();
    int end = to.getTextRange().getStartOffset();
    PsiElement parent = com.intellij.psi.util.PsiTreeUtil.findCommonParent(from, to);
    // Elements that overlap, or that come in the other order so that start is at or after end,
    // give an empty list.
    if (parent == null || start >= end) return result;
    for (PsiComment comment : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(parent, PsiComment.class)) {
      com.intellij.openapi.util.TextRange range = comment.getTextRange();
      // Only comments that lie wholly inside the gap count.
      if (range.getStartOffset() >= start && range.getEndOffset() <= end) result.add(comment);
    }
    return result;
  }

  /**
   * Takes the element out of the comma expression holding it ("a = 1, b = 2" keeps "b = 2"): the expression is replaced by its other
   * operand; the comments that go with the element are handed to the consumer first.
   */
  public static void deletePartOfCommaExpression(@NotNull PsiElement element, @NotNull java.util.function.Consumer<PsiComment> removedComments) {
    PsiElement parent = element.getParent();
    // Does nothing unless the element is a direct operand of a comma expression.
    if (!(parent instanceof com.intellij.lang.javascript.psi.JSCommaExpression)) return;
    com.intellij.lang.javascript.psi.JSCommaExpression comma = (com.intellij.lang.javascript.psi.JSCommaExpression)parent;
    // "a, b" with element "a" keeps "b", and with element "b" keeps "a".
    JSExpression other = comma.getLOperand() == element ? comma.getROperand() : comma.getLOperand();
    // A missing other operand, as in incomplete code, leaves the tree unchanged and reports no
    // comments.
    if (other == null) return;
    for (PsiComment comment : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(comma, PsiComment.class)) {
      // Comments inside the kept operand move with it. Every other comment in the comma
      // expression, including those inside the removed element, is handed over before the replace
      // drops it.
      if (!com.intellij.psi.util.PsiTreeUtil.isAncestor(other, comment, false)) removedComments.accept(comment);
    }
    // Only the comma expression directly holding the element is replaced, so with nested commas
    // the outer ones stay.
    comma.replace(other);
  }
}
