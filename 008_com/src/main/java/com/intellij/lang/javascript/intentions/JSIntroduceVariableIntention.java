/*
 * Offers the introduce-local-variable refactoring as an intention on the expression at the caret
 * or selection in JavaScript code. findExpression picks the target by walking outward from the
 * element at the caret without crossing a function boundary. isApplicableExpression and
 * isGenerallyApplicable then reject targets that cannot become a variable, and isAvailable adds a
 * caret rule for expressions carrying injected code. invoke repeats the same search, selects the
 * found expression's text range and hands the editor to JSIntroduceVariableHandler, which works
 * from that selection. isAvailable and invoke must therefore find the same expression for the same
 * caret and selection.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.ide.DataManager;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSWithStatement;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.refactoring.introduceVariable.JSIntroduceVariableHandler;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIntroduceVariableIntention extends BaseElementAtCaretIntentionAction {
  /**
   * Uses the same bundle key as getFamilyName, so the shown text and the family name match.
   */
  public JSIntroduceVariableIntention() {
    setText(JSBundle.message("javascript.introduce.variable.title.local"));
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("javascript.introduce.variable.title.local");
  }

  /**
   * True only when element sits inside a JSFunctionItem that is itself a strict descendant of
   * otherElement. It is false when element has no enclosing function, or when that function is
   * otherElement or contains it. findExpression uses it so a caret inside, for example, a callback
   * within an argument list can still qualify.
   */
  private static boolean isInNestedContext(@NotNull PsiElement element, 
                                           @NotNull PsiElement otherElement) {
    final JSFunctionItem parentFunc = PsiTreeUtil.getParentOfType(element, JSFunctionItem.class);
    return parentFunc != null && PsiTreeUtil.isAncestor(otherElement, parentFunc, true);
  }

  /**
   * Rejects expressions that cannot be lifted into a variable: assignments, the controlling
   * expression of if, switch, loop or with, import and type-declaration parts, unknown dialects,
   * CoffeeScript (the declaration written is JavaScript's),
   * and anything not inside a statement.
   */
  @Contract("null -> false")
  private static boolean isApplicableExpression(@Nullable JSExpression expression) {
    if (expression == null || expression instanceof JSAssignmentExpression) {
      return false;
    }

    final PsiElement parent = expression.getParent();
    if (parent instanceof JSIfStatement && ((JSIfStatement)parent).getCondition() == expression) {
      return false;
    }
    if (parent instanceof JSSwitchStatement && ((JSSwitchStatement)parent).getSwitchExpression() == expression) {
      return false;
    }
    if (parent instanceof JSLoopStatement && ((JSLoopStatement)parent).getCondition() == expression) {
      return false;
    }
    if (parent instanceof JSWithStatement && ((JSWithStatement)parent).getExpression() == expression) {
      return false;
    }
    if (parent instanceof JSImportStatement) return false;
    if (parent instanceof JSTypeDeclaration) return false;

    if (DialectDetector.dialectOfElement(expression) == DialectOptionHolder.OTHER || DialectDetector.isCoffeeScript(expression)) return false;

    return PsiTreeUtil.getParentOfType(expression, JSStatement.class) != null;
  }

  /**
   * Returns the expression to extract, or null. With a selection, the innermost expression flagged
   * by isBadExpressionStatement on the way out is returned at once. Without one, the outermost
   * flagged expression wins, since forcedResult is overwritten on each match. If nothing is
   * flagged, it falls back to the expression of the enclosing expression statement when that one
   * is flagged.
   */
  @Nullable
  private static JSExpression findExpression(@NotNull PsiElement element, boolean hasSelection) {
    // A caret on whitespace after an expression on the same line is redirected to the last child
    // of the preceding expression statement. Whitespace holding a line break gives null.
    if (element instanceof PsiWhiteSpace) {
      final String text = element.getText();
      if (text.contains("\n")) return null;

      element = element.getPrevSibling();
      if (!(element instanceof JSExpressionStatement)) return null;
      element = element.getLastChild();
    }

    // A caret inside call arguments yields nothing unless it lies in a function nested in those
    // arguments.
    final JSArgumentList argumentList = PsiTreeUtil.getParentOfType(element, JSArgumentList.class);
    if (argumentList != null && !isInNestedContext(element, argumentList)) return null;
    
    final JSCallExpression callExpression = PsiTreeUtil.getParentOfType(element, JSCallExpression.class);
    // A call used as the qualifier of a member access, as in a().b, is rejected when the caret is
    // not inside a nested function.
    if (callExpression != null && !isInNestedContext(element, callExpression)){
      final PsiElement parent = callExpression.getParent();
      if (parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getQualifier() == callExpression) return null;
    }

    final JSReferenceExpression referenceExpression = PsiTreeUtil.getParentOfType(element, JSReferenceExpression.class);
    if (referenceExpression != null) {
      // References in a type position are rejected.
      if (JSResolveUtil.isExprInTypeContext(referenceExpression)) return null;

      final PsiElement parent = referenceExpression.getParent();
      if (parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getQualifier() == callExpression) return null;
    }

    // Non-strict and bounded by the file, so element itself counts when it is an expression, and
    // the search never leaves the JSFile.
    JSExpression expression = PsiTreeUtil.getContextOfType(element, JSExpression.class, false, JSFile.class);

    JSExpression forcedResult = null;
    while (expression != null) {
      PsiElement parent = expression.getParent();
      // An expression whose parent is a JSQualifiedNamedElement ends the whole search with null.
      if (parent instanceof JSQualifiedNamedElement) return  null;
      
      if (JSInheritedLanguagesHelper.isBadExpressionStatement(expression)) {
        if (hasSelection) return expression;
        forcedResult = expression;
      }

      // The walk stops before entering a function expression, or before stepping from inside a
      // nested function to an expression that encloses it, so the target never spans a function
      // boundary.
      final JSExpression nestedExpression = PsiTreeUtil.getContextOfType(expression, JSExpression.class);
      if (nestedExpression instanceof JSFunctionExpression ||
          (nestedExpression != null && isInNestedContext(expression, nestedExpression))) {
        break;
      }
      expression = nestedExpression;
    }
    if (forcedResult != null) return forcedResult;

    final JSExpressionStatement expressionStatement =
      PsiTreeUtil.getContextOfType(element, JSExpressionStatement.class);
    if (expressionStatement == null) return null;
    final JSExpression expressionStatementExpression = expressionStatement.getExpression();
    if (expressionStatementExpression != null &&
        JSInheritedLanguagesHelper.isBadExpressionStatement(expressionStatementExpression)) {
      return expressionStatementExpression;
    }
    return null;
  }
  
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    final SelectionModel selectionModel = editor.getSelectionModel();
    JSExpression expression = findExpression(element, selectionModel.hasSelection());
    // isGenerallyApplicable returns false on null, so expression is non-null below.
    if (!isGenerallyApplicable(selectionModel, expression)) return false;

    final List<Pair<PsiElement, TextRange>> injectedPsiFiles = InjectedLanguageManager.getInstance(project).getInjectedPsiFiles(expression);
    // When injected language files exist, the intention is offered only with the caret exactly at
    // the expression's start or end offset. For an expression spanning 10 to 25, the caret must be
    // at 10 or 25.
    if (injectedPsiFiles != null && !injectedPsiFiles.isEmpty()) {
      final TextRange expressionRange = expression.getTextRange();
      final int caretOffset = editor.getCaretModel().getOffset(); 
      return caretOffset == expressionRange.getStartOffset() || caretOffset == expressionRange.getEndOffset();
    }
    return true;
  }

  /**
   * Runs isApplicableExpression first, then applies checks that depend on the selection, on
   * overloads, on the parent and on the resolved type.
   */
  @Contract("_, null -> false")
  private static boolean isGenerallyApplicable(SelectionModel selectionModel, JSExpression expression) {
    if (!isApplicableExpression(expression)) return false;

    final TextRange range = expression.getTextRange();
    // Without a selection, SelectionModel reports the caret offset as both start and end, so a
    // caret strictly inside a literal also fails. For a literal spanning 10 to 20, a selection
    // from 12 to 15 or a caret at 12 is rejected, while 10 or 20 passes.
    if (expression instanceof JSLiteralExpression &&
        selectionModel.getSelectionStart() > range.getStartOffset() &&
        selectionModel.getSelectionEnd() < range.getEndOffset()) {
      return false;
    }

    if (expression instanceof TypeScriptFunction) {
      final Collection<TypeScriptFunction> overloads = TypeScriptPsiUtil.getAllOverloadsWithImplementation((TypeScriptFunction)expression);
      // A TypeScript function with more than one overload-or-implementation signature is rejected.
      if (overloads.size() > 1) return false;
    }
    if ((expression instanceof JSFunctionExpression || expression instanceof JSClassExpression) 
      // if selection is empty and cursor is within a place where "function" (or "class") keyword is used,
      // but the word "function" is not part of selection - do not consider expression applicable
    ) {
      final int selectionStart = selectionModel.getSelectionStart();
      final int selectionEnd = selectionModel.getSelectionEnd();
      // For example, with a function expression spanning 30 to 45 whose keyword spans 30 to 38, a
      // caret at 40 makes this return false.
      if (selectionStart == selectionEnd && expression.getTextRange().contains(selectionStart)) {
        final ASTNode[] nodes = expression.getNode()
          .getChildren(TokenSet.create(JSTokenTypes.FUNCTION_KEYWORD, JSTokenTypes.CLASS_KEYWORD));
        if (nodes.length == 1 && !nodes[0].getTextRange().contains(selectionStart)) {
          return false;
        }
      }
    }

    PsiElement parent = expression.getParent();
    // The expression already initializes a variable, so it is rejected.
    if (parent instanceof JSVariable) {
      return false;
    }

    JSType type = JSResolveUtil.getExpressionJSType(expression);
    // Expressions whose resolved type is void are rejected.
    if (type instanceof JSVoidType) return false;

    return true;
  }

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // Repeats the search isAvailable used; the assert relies on availability having been checked
    // for the same caret and selection.
    final JSExpression expression = findExpression(element, editor.getSelectionModel().hasSelection());
    assert expression != null;
    final TextRange range = expression.getTextRange();
    // The handler works from the editor selection, so the expression's range is selected first.
    // This runs inside its own write action because startInWriteAction returns false.
    ApplicationManager.getApplication().runWriteAction(() -> editor.getSelectionModel().setSelection(range.getStartOffset(),
                                                                                                     range.getEndOffset()));
    final DataContext dataContext = DataManager.getInstance().getDataContext(editor.getComponent());
    new JSIntroduceVariableHandler().invoke(project, editor, element.getContainingFile(), dataContext);
  }

  /**
   * Returning false lets invoke run outside a write action. Only the selection change is wrapped
   * in one, and the handler is started after it returns.
   */
  @Override
  public boolean startInWriteAction()
  {
      return false;
  }
}
