/*
 * Turns an assignment that the companion inspection accepts as an export into an ES6 export
 * statement, offered as a high-priority quick fix or intention. invoke reads the assignment's
 * definition and initializer and gathers the comments between them. It then builds a new export
 * element, choosing a default export, an exported function or class declaration, an export list
 * for a plain reference, or an exported const. The new element goes into the file in place of the
 * old statement or right after it, and the saved comments are re-added before it. Formatting
 * fixers collected along the way run last, and then the caret moves to the new export.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.intentions.CommentsMover;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.util.JSFunctionsRefactoringUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ConvertModuleExportToExportQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement
                                                    implements HighPriorityAction {

  /**
   * Name to export the value under; null selects a default export, and a non-null name also makes
   * invoke rewrite in-file references to the definition into this name.
   */
  @Nullable private final String myExportedName;

  /**
   * The assignment becomes the base class's start element, which invoke reads back through
   * getStartElement rather than using the startElement parameter.
   */
  public ES6ConvertModuleExportToExportQuickFix(@NotNull final JSAssignmentExpression assignment,
                                                @Nullable String exportedName) {
    super(assignment);
    myExportedName = exportedName;
  }

  @Override
  @Nls
  @NotNull
  public String getText() {
    return JSBundle.message("js.convert.module.exports.into.es6.export.text");
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.convert.module.exports.into.es6.export.family.name");
  }

  @Override
  public void invoke(@NotNull final Project project,
                     @NotNull final PsiFile file,
                     @Nullable final Editor editor,
                     @NotNull final PsiElement startElement,
                     @NotNull final PsiElement endElement) {
    // Stops quietly without a definition, without an initializer, or when nothing precedes the
    // initializer among its siblings.
    assert getStartElement() instanceof JSAssignmentExpression;
    final JSAssignmentExpression element = (JSAssignmentExpression) getStartElement();
    final JSDefinitionExpression definition = element.getDefinitionExpression();
    if (definition == null) return;
    final JSExpression initializer = JSPsiImplUtils.getInitializer(definition.getNode());
    if (initializer == null || initializer.getPrevSibling() == null) return;

    final JSSourceElement sourceElement = PsiTreeUtil.getParentOfType(element, JSSourceElement.class);
    // The enclosing source element is the statement that gets replaced or extended; the
    // inspection's context check is run again here, and the fix does nothing if it now fails.
    if (sourceElement == null || !ES6ConvertModuleExportToExportInspection.checkContext(element)) return;

    // Fixers are only collected while the tree is edited and are run together at the end, after
    // all insertions and removals are done.
    final List<FormatFixer> toReformat = new SmartList<>();

    // Comments are gathered before any edit, because the definition and initializer they sit
    // between are removed or replaced later.
    final List<PsiComment> comments = collectInlineCommentsToBeRemoved(definition, initializer);

    JSElement createdElement;
    // A null name always produces a default export; otherwise the kind of initializer picks the
    // named form, with a const export as the fallback.
    if (myExportedName == null) {
      createdElement = createDefaultExport(project, element, sourceElement, initializer, toReformat);
    }
    else if (initializer instanceof JSFunctionExpression) {
      // The function expression becomes a declaration named after the export, and its attribute
      // list then gets the export modifier forced on.
      final JSFunction result = JSFunctionsRefactoringUtil.createFunctionDeclaration((JSFunctionExpression)initializer, myExportedName);
      final JSAttributeListWrapper attributeListWrapper = new JSAttributeListWrapper(result);
      attributeListWrapper.overrideModifier(JSAttributeList.ModifierType.EXPORT, true);
      attributeListWrapper.applyTo(result);
      createdElement = result;
    }
    else if (initializer instanceof JSClass) {
      createdElement = JSRefactoringUtil.classDeclarationFromClassExpression(project, (JSClass)initializer, myExportedName, true);
    }
    else if (initializer instanceof JSReferenceExpression && ((JSReferenceExpression)initializer).getQualifier() == null &&
             !isPredefinedConstant((JSReferenceExpression)initializer)) {
      createdElement = createReferenceExport(project, element, (JSReferenceExpression)initializer, myExportedName);
    }
    else {
      createdElement = createConstExport(project, element, initializer, myExportedName);
    }
    if (myExportedName != null) {
      simplifyExportedObjectDetails(element, myExportedName);
    }

    // Puts the new element into the file and returns the element actually in the tree, which the
    // formatting and caret steps must use instead of the detached createdElement.
    final PsiElement createdInFile = createEquivalentExpression(element, sourceElement, createdElement, comments);

    toReformat.add(createFixerForReformatWithoutBody(createdInFile));

    toReformat.forEach(FormatFixer::fixFormat);
    caretAtStartOfCreatedExport(editor, createdInFile);
  }

  @NotNull
  private List<PsiComment> collectInlineCommentsToBeRemoved(JSDefinitionExpression definition, JSExpression initializer) {
    List<PsiComment> comments;
    if (myExportedName != null && initializer instanceof JSFunction && ((JSFunction)initializer).getParameterList() != null) {
      final JSParameterList parameterList = ((JSFunction)initializer).getParameterList();
      assert parameterList != null;

      comments = JSChangeUtil.getCommentsInBetween(definition, parameterList);

      ASTNode leftBrace = JSRefactoringUtil.getLeftBrace(initializer);
      if (leftBrace != null) {
        comments.addAll(JSChangeUtil.getCommentsInBetween(parameterList, leftBrace.getPsi()));
      }
    }
    else {
      comments = JSChangeUtil.getCommentsInBetween(definition, initializer);
    }

    return comments;
  }

  /**
   * For a default export the inner expression is passed as the element whose body is left
   * unformatted; if it has no expression, the export element itself is used.
   */
  private static FormatFixer createFixerForReformatWithoutBody(@NotNull final PsiElement createdInFile) {
    PsiElement element = createdInFile;
    if (createdInFile instanceof ES6ExportDefaultAssignment) {
      JSExpression expression = ((ES6ExportDefaultAssignment)createdInFile).getExpression();
      if (expression != null) {
        element = expression;
      }
    }
    return JSRefactoringUtil.createFixerForReformatWithoutBody(createdInFile, element);
  }

  @NotNull
  private static JSElement createDefaultExport(@NotNull final Project project,
                                               @NotNull final JSAssignmentExpression mainAssignment,
                                               @NotNull final JSSourceElement sourceElement,
                                               @NotNull final JSExpression initializer,
                                               @NotNull final List<FormatFixer> toReformat) {
    // Finds every assignment in the file whose export path from checkAssignmentToBeExport is
    // non-empty, starts with prototype or constructor, and has a definition. The list is sorted by
    // path length, so a path of ["prototype","foo"] comes before ["prototype","a","b"]. Any match
    // switches to the class-like form with a named variable.
    final List<Pair<JSAssignmentExpression, List<String>>> list =
      PsiTreeUtil.findChildrenOfType(mainAssignment.getContainingFile(), JSAssignmentExpression.class).stream()
        .map(assignment -> Pair.create(assignment, ES6ConvertModuleExportToExportInspection.checkAssignmentToBeExport(assignment)))
        .filter(pair -> pair.getSecond() != null && pair.getFirst().getDefinitionExpression() != null)
        .filter(pair -> !pair.getSecond().isEmpty()
                        && ("prototype".equals(pair.getSecond().get(0)) || "constructor".equals(pair.getSecond().get(0))))
        .sorted(Comparator.comparingInt(o -> o.getSecond().size()))
        .collect(Collectors.toList());

    if (!list.isEmpty()) {
      return createClassLikeDefaultExport(project, mainAssignment, sourceElement, initializer, list, toReformat);
    }

    // The text holds a placeholder expression that is swapped for a copy of the initializer; a
    // function or class gets no trailing semicolon.
    final boolean omitSemicolon = initializer instanceof JSFunction || initializer instanceof JSClass;
    final String text = omitSemicolon ? "export default {}" : "export default 1" + JSCodeStyleSettings.getSemicolon(mainAssignment.getContainingFile());

    final ASTNode astNode =
      JSChangeUtil.createStatementFromText(project, text, DialectDetector.languageDialectOfElement(mainAssignment));
    assert astNode != null;
    final ES6ExportDefaultAssignment exportDefaultAssignment = astNode.getPsi(ES6ExportDefaultAssignment.class);
    assert exportDefaultAssignment.getExpression() != null;
    exportDefaultAssignment.getExpression().replace(initializer.copy());
    return exportDefaultAssignment;
  }

  /**
   * Rewrites each prototype or constructor assignment to go through a new const variable that
   * holds the initializer, and returns an export default of that variable.
   */
  private static JSElement createClassLikeDefaultExport(@NotNull final Project project,
                                                        @NotNull final JSAssignmentExpression mainAssignment,
                                                        @NotNull final JSSourceElement sourceElement,
                                                        @NotNull final JSExpression initializer,
                                                        @NotNull List<Pair<JSAssignmentExpression, List<String>>> otherAssignments,
                                                        @NotNull final List<FormatFixer> toReformat) {
    // Starts from the base name _export and generates a variable name that is free in the file.
    final String varName = JSChangeUtil.generateNewVarName("_export", mainAssignment.getContainingFile());
    final JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(mainAssignment);
    final String semicolon = JSCodeStyleSettings.getSemicolon(mainAssignment.getContainingFile());

    assert !otherAssignments.isEmpty();

    // Each target is rebuilt from the variable and its path; with the variable _export and the
    // path ["prototype","foo"], the target becomes _export.prototype.foo.
    otherAssignments.forEach(pair -> {
      ASTNode refNode = JSChangeUtil.createExpressionFromText(project, varName + "." + StringUtil.join(pair.getSecond(), "."), dialect, false);
      assert refNode != null;
      final JSReferenceExpression newRef = refNode.getPsi(JSReferenceExpression.class);
      pair.getFirst().getDefinitionExpression().getExpression().replace(newRef);
    });

    // Builds a one-variable const statement with a placeholder initializer, which is then replaced
    // by the original initializer.
    ASTNode astNode = JSChangeUtil.createStatementFromText(project, "const " + varName + "=1" + semicolon + "\n", dialect);
    assert astNode != null;
    final JSVarStatement statement = astNode.getPsi(JSVarStatement.class);
    assert statement.getVariables().length == 1;

    final JSVariable variable = statement.getVariables()[0];
    assert variable.getInitializer() != null;
    variable.getInitializer().replace(initializer);

    // The const is inserted before the old statement so that it precedes both the rewritten
    // assignments and the export; it is already in the file, so it gets its own fixer.
    final PsiElement added = sourceElement.getParent().addBefore(statement, sourceElement);
    toReformat.add(createFixerForReformatWithoutBody(added));

    final String text = "export default " + varName + semicolon;
    astNode = JSChangeUtil.createStatementFromText(project, text, DialectDetector.languageDialectOfElement(mainAssignment));
    assert astNode != null;
    return (JSElement)astNode.getPsi(ES6ExportDefaultAssignment.class);
  }

  @NotNull
  private static JSElement createConstExport(@NotNull final Project project,
                                             @NotNull final JSAssignmentExpression element,
                                             @NotNull final JSExpression initializer,
                                             @NotNull final String name) {
    // Builds the statement around a placeholder and then puts in the initializer; with the name x
    // and the initializer 42, the result is export const x = 42 followed by the file's semicolon
    // setting.
    final String text = "export const " + name + " = 1" + JSCodeStyleSettings.getSemicolon(element.getContainingFile());
    ASTNode astNode = JSChangeUtil.createStatementFromText(project, text, DialectDetector.languageDialectOfElement(element));
    assert astNode != null;
    final JSVarStatement statement = astNode.getPsi(JSVarStatement.class);
    assert statement.getVariables()[0].getInitializer() != null;
    statement.getVariables()[0].getInitializer().replace(initializer);
    return statement;
  }

  @NotNull
  private static JSElement createReferenceExport(@NotNull final Project project,
                                                 @NotNull final JSAssignmentExpression element,
                                                 @NotNull final JSReferenceExpression ref,
                                                 @NotNull final String name) {
    final String text;
    // When the reference already has the export name, the short form is used, as in export {foo};
    // otherwise the result is export {foo as bar}.
    if (name.equals(ref.getReferenceName())) {
      text = String.format("export {%s}", name);
    }
    else {
      text = String.format("export {%s as %s}", ref.getText(), name);
    }

    final ASTNode astNode = JSChangeUtil.createStatementFromText(project, text, DialectDetector.languageDialectOfElement(element));
    assert astNode != null;
    return astNode.getPsi(ES6ExportDeclaration.class);
  }

  private static boolean isPredefinedConstant(@NotNull final JSReferenceExpression ref) {
    // A reference counts as a predefined constant if it is written as undefined, NaN or Infinity;
    // such values are exported through a const instead.
    return Stream.of("undefined", "NaN", "Infinity").anyMatch(name -> JSSymbolUtil.isAccurateReferenceExpressionName(ref, name));
  }

  @NotNull
  private static PsiElement createEquivalentExpression(@NotNull final JSAssignmentExpression element,
                                                       @NotNull final JSSourceElement sourceElement,
                                                       @NotNull final JSElement createdElement,
                                                       @NotNull final List<PsiComment> comments) {
    // Comment copies are taken before the old code is deleted, so the originals can go away with
    // it while the copies are re-added.
    final Map<PsiComment, PsiComment> map = comments.stream().collect(Collectors.toMap(Function.identity(), e -> (PsiComment)e.copy()));

    // The mover is created from the old statement before it is changed; it is used only if that
    // statement no longer exists after the edit.
    final CommentsMover mover = new CommentsMover(sourceElement);

    PsiElement createdInFile;
    // If the assignment is the statement's own child, the whole statement is replaced. Otherwise
    // the export is added after the statement, and only the assignment is cut out of it.
    if (element.getParent() instanceof JSSourceElement) {
      createdInFile = element.getParent().replace(createdElement);
    }
    else {
      if (sourceElement.getNextSibling() != null) {
        createdInFile = JSChangeUtil.doAddBefore(sourceElement.getParent(), createdElement, sourceElement.getNextSibling());
      }
      else {
        createdInFile = JSChangeUtil.doAddAfter(sourceElement.getParent(), createdElement, sourceElement);
      }

      if (element.getParent() instanceof JSCommaExpression) {
        // Comments removed together with the comma-expression part are appended to the list and
        // copied into the map, so they are also re-added before the export.
        JSChangeUtil.deletePartOfCommaExpression(element, (comment) -> {comments.add(comment); map.put(comment, (PsiComment)comment.copy());});
      }
      else {
        JSChangeUtil.removeRangeWithRemovalOfCommas(element.getNode(), element.getParent().getNode());
      }
    }

    // Once the old statement has been replaced or has vanished, the mover moves its comments onto
    // the new element.
    if (!sourceElement.isValid()) {
      final Set<PsiElement> set = ContainerUtil.set(createdInFile);
      mover.move(set, set);
    }

    moveInlineComments(comments, map, createdInFile);
    return createdInFile;
  }

  /**
   * Re-adds each saved comment copy before the created element, in list order, and tracks the
   * first one inserted.
   */
  private static void moveInlineComments(@NotNull final List<PsiComment> comments,
                                         @NotNull final Map<PsiComment, PsiComment> map,
                                         @NotNull final PsiElement createdInFile) {
    final Ref<PsiElement> firstAddedComment = new Ref<>();
    comments.forEach(comment -> {
      final PsiComment copy = map.get(comment);
      final PsiElement addedComment = JSChangeUtil.doAddBefore(createdInFile.getParent(), copy, createdInFile);
      if (firstAddedComment.isNull()) {
        firstAddedComment.set(addedComment);
      }
    });

    if (!firstAddedComment.isNull()) {
      PsiElement added = firstAddedComment.get();
      PsiElement sibling = added.getPrevSibling();
      // The first comment gets a newline before it unless the preceding sibling is whitespace that
      // already contains one, so it does not join the end of the previous line.
      if (!(sibling instanceof PsiWhiteSpace) || !sibling.getText().contains("\n")) {
        JSChangeUtil.addWs(added.getParent().getNode(), added.getNode(), "\n");
      }
    }
  }

  /**
   * Uses the given editor, or else looks one up for the element's file; with no editor, the caret
   * is not moved.
   */
  private static void caretAtStartOfCreatedExport(@Nullable final Editor editor, @NotNull final PsiElement createdInFile) {
    final Editor editorOrByFile = editor != null ? editor : PsiUtilBase.findEditor(createdInFile);
    if (editorOrByFile != null) {
      int offset = createdInFile.getTextRange().getStartOffset();

      // If the new element has a doc comment, the caret moves past it and any whitespace to the
      // code that follows.
      JSDocComment comment = PsiTreeUtil.getChildOfType(createdInFile, JSDocComment.class);
      if (comment != null) {
        PsiElement sibling = PsiTreeUtil.skipWhitespacesForward(comment);
        if (sibling != null) {
          offset = sibling.getTextRange().getStartOffset();
        }
      }
      editorOrByFile.getCaretModel().moveToOffset(offset);
    }
  }

  /**
   * Replaces each reference in the file that resolves to the definition, other than the
   * definition's own expression, with an expression made from the export name. For the name foo, a
   * later use of the exported member reads foo afterwards. The search scope is limited to the
   * assignment's own file.
   */
  private static void simplifyExportedObjectDetails(@NotNull final JSAssignmentExpression mainAssignment, @NotNull final String name) {
    JSDefinitionExpression definition = mainAssignment.getDefinitionExpression();
    if (definition == null) {
      return;
    }

    final JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(mainAssignment);
    final ASTNode astNode = JSChangeUtil.createExpressionFromText(mainAssignment.getProject(), name, dialect, false);
    assert astNode != null;
    final JSExpression newExpression = astNode.getPsi(JSExpression.class);

    final Collection<PsiReference> references =
      ReferencesSearch.search(definition, GlobalSearchScope.fileScope(mainAssignment.getContainingFile())).findAll();
    references.forEach(ref -> {
      if (!ref.equals(definition.getExpression()) && ref instanceof PsiElement) {
        ((PsiElement)ref).replace(newExpression);
      }
    });
  }
}
