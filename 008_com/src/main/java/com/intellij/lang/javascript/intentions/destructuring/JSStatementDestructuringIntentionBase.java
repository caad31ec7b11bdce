/*
 * Merges a run of neighbouring statements that each read one element or property of the same
 * qualifier into a single destructuring statement. checkIndexerListForDestructuring scans the
 * statements of the enclosing block around the caret's qualified expression and groups the
 * matching assignments and variable declarations. It hands the first initializer, the grouped
 * items and a shared declaration keyword to a callback. checkAvailable uses that callback only as
 * a yes/no test, while doInvoke stores the result in a Data holder. performWriteActivity then
 * gathers indices, left-hand sides and property triples, the subclass renders the pattern, and
 * doTransformItems inserts the new statement and removes or redeclares the originals.
 */
package com.intellij.lang.javascript.intentions.destructuring;

import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.inspections.NewLineEraser;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSQualifiedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSStatementsRange;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TDoubleArrayList;
import gnu.trove.TDoubleHashSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.formatter.JSCodeStyleSettings.getSemicolon;
import static com.intellij.psi.util.PsiUtilCore.toPsiElementArray;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.getLastItem;
import static com.intellij.util.containers.ContainerUtil.newSmartList;

public abstract class JSStatementDestructuringIntentionBase extends JSDestructuringIntentionBase {
  private static final Logger LOG = Logger.getInstance("#com.intellij.lang.javascript.intentions.destructuring.JSStatementDestructuringIntentionBase");

  /**
   * Read once at construction; it selects both whether the intention starts inside a write action
   * and whether the const-to-let dialog may be shown.
   */
  private final boolean myUnitTestMode = ApplicationManager.getApplication().isUnitTestMode();

  protected JSStatementDestructuringIntentionBase() {}

  /**
   * Flattens a comma expression in source order by recursing only into the left operand, since the
   * parser nests commas to the left. For example, `a = x[0], b = x[1], c = x[2]` is `((a, b), c)`
   * and yields [a, b, c]; any other expression is added as a single item.
   */
  protected static void collectExpressions(JSExpression expression, List<PsiElement> allExpressions) {
    if (expression instanceof JSCommaExpression) {
      collectExpressions(((JSCommaExpression)expression).getLOperand(), allExpressions);
      allExpressions.add(((JSCommaExpression)expression).getROperand());
    }
    else {
      allExpressions.add(expression);
    }
  }

  /**
   * Returns the comma operands of an expression statement or the variables of a declaration
   * statement. It returns null for any other kind of statement, and the caller reads that null as
   * a break in the current run.
   */
  protected static Collection<PsiElement> getChildExpressionsOfNeededType(JSStatement javaScriptStatement) {
    JSExpressionStatement expStatement = tryCast(javaScriptStatement, JSExpressionStatement.class);
    JSExpression expression = expStatement == null ? null : expStatement.getExpression();

    if (expression != null) {
      List<PsiElement> allExpressions = newSmartList();
      collectExpressions(expression, allExpressions);
      return allExpressions;
    }
    JSVarStatement varDeclStatement = tryCast(javaScriptStatement, JSVarStatement.class);
    if (varDeclStatement != null) {
      return Arrays.asList(varDeclStatement.getVariables());
    }
    return null;
  }

  protected static boolean isConst(JSVariable variable) {
    JSVarStatement statement = variable.getStatement();
    return statement != null && statement.getVarKeyword() == JSVarStatement.VarKeyword.CONST;
  }

  protected static boolean isLet(JSVariable variable) {
    JSVarStatement statement = variable.getStatement();
    return statement != null && statement.getVarKeyword() == JSVarStatement.VarKeyword.LET;
  }

  /**
   * The nearest enclosing statement range or embedded script; its direct child statements form the
   * scope that is searched for a run.
   */
  protected static PsiElement getStatementsOwner(PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSStatementsRange.class, JSEmbeddedContent.class);
  }

  protected static List<JSStatement> getStatements(PsiElement element) {
    return PsiTreeUtil.getChildrenOfTypeAsList(element, JSStatement.class);
  }

  /**
   * Uniform access to the value side of a run item. Assignments go through their definition
   * expression, and variables or other initializer owners return their own initializer; anything
   * else yields null, which the caller treats as a non-matching item.
   */
  protected static JSExpression getInitializer(PsiElement element) {
    if (element instanceof JSAssignmentExpression) {
      JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)element).getDefinitionExpression();

      return definitionExpression != null ? definitionExpression.getInitializer() : null;
    }
    else if (element instanceof JSInitializerOwner) {
      return ((JSInitializerOwner)element).getInitializer();
    }
    return null;
  }

  /**
   * The scan runs before the write action because it may open a modal dialog. If the scan finds no
   * run, Data keeps its null fields, and performWriteActivity returns early without changing
   * anything.
   */
  protected void doInvoke(final JSQualifiedExpression reference, final Project project, final Editor editor) {
    Data data = new Data();
    checkIndexerListForDestructuring(editor, project, reference, (e, l, c) -> {
      data.myExpression = e;
      data.myAllItems = l;
      data.myCommonDeclarationPrefix = c;
    });

    ApplicationManager.getApplication().runWriteAction(() -> {
      try {
        performWriteActivity(project, data);
      }
      catch (IncorrectOperationException e) {
        LOG.error(e);
      }
    });
  }

  /**
   * Collects per-item data and builds the pattern text through the subclass. It then prefixes the
   * text with the common keyword (for example `let [a, b]`), or leaves it bare when the items need
   * a plain assignment.
   */
  private void performWriteActivity(Project project, Data data) {
    TDoubleArrayList indices = new TDoubleArrayList();
    List<String> leftHandSides = ContainerUtil.newArrayList();
    List<Triple<String, String, String>> propertyData = ContainerUtil.newArrayList();

    initialize(data, indices, leftHandSides, propertyData);

    if (data.myExpression == null) {
      return;
    }

    // With no property triples, the pattern is index-based and the source is the qualifier of the
    // caret's expression, e.g. `arr` in `arr[0]`. Otherwise it is the qualifier recorded for the
    // last property item.
    String qualifier = propertyData.isEmpty()
                       ? Objects.requireNonNull(((JSQualifiedExpression)data.myExpression).getQualifier()).getText()
                       : Objects.requireNonNull(getLastItem(propertyData)).component3();

    StringBuilder destructuringString = new StringBuilder();
    appendDestructuringInitializer(indices, leftHandSides, propertyData, destructuringString);

    if (data.myCommonDeclarationPrefix != null) {
      destructuringString.insert(0, data.myCommonDeclarationPrefix + " ");
    }

    doTransformItems(project, data, destructuringString, qualifier);
  }

  protected abstract void appendDestructuringInitializer(final TDoubleArrayList indices,
                                                         final List<String> leftHandSides,
                                                         final List<Triple<String, String, String>> propertyData,
                                                         final StringBuilder destructuringString);

  /**
   * Items are held through smart pointers because deleting or replacing earlier items reshapes the
   * tree, and raw references to later items could go stale.
   */
  protected static void doTransformItems(@NotNull final Project project, Data data,
                                         final StringBuilder destructuringString, final String qualifier) {
    
    List<SmartPsiElementPointer<PsiElement>> elementPointers = ContainerUtil.map(data.myAllItems,
                                                                                 e ->  SmartPointerManager.createPointer(e));

    String string = destructuringString.toString();
    // A bare pattern starting with `{` is wrapped as `({a, b} = obj);` because a statement
    // starting with a brace would parse as a block. With a keyword prefix the text starts with the
    // keyword, so no parentheses are added.
    String lbrace = string.startsWith("{") ? "(" : "";
    String rbrace = string.startsWith("{") ? ")" : "";
    JSStatement newStatement = createStatement(
      project, data.myExpression, lbrace + string + " = " + qualifier + rbrace + getSemicolon(data.myExpression));

    JSStatement parentStatement = Objects.requireNonNull(PsiTreeUtil.getParentOfType(data.myExpression, JSStatement.class));
    // The new statement goes right before the statement holding the first item, so the
    // destructured names exist where the first original item stood.
    JSStatement addedStatement = parentStatement.addStatementBefore(newStatement);

    // The keyword of an enclosing declaration, used to decide whether the new declaration can be
    // merged into it rather than kept separate.
    String parentPrefix = parentStatement instanceof JSVarStatement ?
                          Objects.requireNonNull(((JSVarStatement)parentStatement).getVarKeyword()).getText() : null;

    List<String> varVarsToDeclare = ContainerUtil.newArrayList();
    List<String> letVarsToDeclare = ContainerUtil.newArrayList();
    List<String> constVarsToDeclare = ContainerUtil.newArrayList();

    boolean first = true;

    for (SmartPsiElementPointer<PsiElement> javaScriptExpression : elementPointers) {
      JSVariable varDecl = tryCast(javaScriptExpression.getElement(), JSVariable.class);

      if (varDecl != null) {
        // Without a common keyword the new statement is a plain assignment. Each removed variable
        // therefore has to be redeclared, grouped by its original kind.
        if (data.myCommonDeclarationPrefix == null) {
          if (isConst(varDecl)) {
            constVarsToDeclare.add(varDecl.getName());
          }
          else if (isLet(varDecl)) {
            letVarsToDeclare.add(varDecl.getName());
          }
          else {
            varVarsToDeclare.add(varDecl.getName());
          }
        }

        // Only the first variable can take the merge path. After merging, the added statement is
        // deleted, so later items fall to the plain deletion branch. The merge needs a non-null
        // prefix, and the redeclaration lists stay empty then, so the deleted statement is never
        // used as an anchor below.
        if (first
            && data.myCommonDeclarationPrefix != null
            && Objects.equals(data.myCommonDeclarationPrefix, parentPrefix)) {
          // same keyword as the enclosing declaration: move the destructuring declaration into it

          first = false;
          // The first variable is swapped for the pattern declaration, e.g. `let a = x[0], b =
          // x[1];` becomes `let [a, b] = x;` inside the original statement.
          varDecl.replace(((JSVarStatement) addedStatement).getDeclarations()[0]);

          NewLineEraser eraser = new NewLineEraser(addedStatement);
          addedStatement.delete();
          eraser.process();
        } else {
          NewLineEraser eraser = null;
          JSVarStatement statement = varDecl.getStatement();
          // When the variable is the only one in its statement, deleting it also removes the whole
          // statement, so the newline it leaves behind is erased too.
          if (statement != null && statement.getVariables().length == 1) {
            eraser = new NewLineEraser(statement);
          }

          varDecl.delete();

          if (eraser != null) {
            eraser.process();
          }
        }
      }
      // Assignment items are not declarations and only need their original expression removed.
      JSAssignmentExpression assignment = tryCast(javaScriptExpression.getElement(), JSAssignmentExpression.class);
      if (assignment != null) {
        removeAssignment(assignment);
      }
    }

    // Each declaration is inserted directly before the destructuring statement, so the order ends
    // up as var, then let, then the former const names, and then the destructuring.
    if (varVarsToDeclare.size() != 0) {
      appendDeclarationStatement(project, addedStatement, varVarsToDeclare, "var");
    }

    if (letVarsToDeclare.size() != 0) {
      appendDeclarationStatement(project, addedStatement, letVarsToDeclare, "let");
    }

    if (constVarsToDeclare.size() != 0) {
      // Former const names are declared with `let` because a const declaration needs an
      // initializer, and these names receive their values later from the destructuring assignment.
      appendDeclarationStatement(project, addedStatement, constVarsToDeclare, "let");
    }
  }

  /**
   * A standalone assignment loses its whole statement. Inside a comma expression, the comma is
   * replaced by its other operand, which keeps the remaining assignments of that statement.
   */
  private static void removeAssignment(JSAssignmentExpression assignment) {
    PsiElement parent = assignment.getParent();
    JSExpressionStatement statement = tryCast(parent, JSExpressionStatement.class);

    if (statement != null) {
      NewLineEraser eraser = new NewLineEraser(statement);

      statement.delete();

      eraser.process();
    }

    JSCommaExpression commaExpression = tryCast(parent, JSCommaExpression.class);

    if (commaExpression != null) {
      if (commaExpression.getLOperand() == assignment) {
        commaExpression.replace(commaExpression.getROperand());
      }
      else {
        commaExpression.replace(commaExpression.getLOperand());
      }
    }
  }

  /**
   * Builds text such as `let a, b;` with the code-style semicolon and places it immediately before
   * the given statement.
   */
  protected static void appendDeclarationStatement(@NotNull Project project, JSStatement addedStatement, List<String> varVarsToDeclare, String keyword) {
    StringBuilder newStatementString = new StringBuilder(keyword);

    newStatementString.append(" ");

    for (int i = 0; i < varVarsToDeclare.size(); i++) {
      newStatementString.append(varVarsToDeclare.get(i));

      if (i != varVarsToDeclare.size() - 1) {
        newStatementString.append(", ");
      }
    }

    newStatementString.append(getSemicolon(addedStatement));

    JSStatement nStatement = createStatement(project, addedStatement, newStatementString.toString());

    addedStatement.addStatementBefore(nStatement);
  }

  /**
   * Walks the owner's statements in order, collecting a run of items whose checked initializer has
   * the same text as the caret's qualifier. A non-matching item or statement ends the run. If the
   * break lies before the caret, the run is dropped and collection restarts; otherwise the run is
   * emitted and the scan stops.
   */
  protected void checkIndexerListForDestructuring(@Nullable Editor editor, Project project, JSQualifiedExpression expression, TriConsumer<JSExpression, List<PsiElement>, String> consumer) {
    PsiElement owner = getStatementsOwner(expression);

    // Nothing is reported when there is no statement owner or when the language dialect lacks
    // destructuring assignment.
    if (owner != null && DialectDetector.hasFeature(expression, JSLanguageFeature.DESTRUCTURING_ASSIGNMENT)) {
      JSExpression qualifier = expression.getQualifier();

      if (qualifier == null) return;

      String indexedExpressionString = qualifier.getText();
      List<PsiElement> allIndexersInScope = ContainerUtil.newArrayList();
      List<JSStatement> statements = getStatements(owner);

      for (JSStatement javaScriptStatement : statements) {
        Collection<PsiElement> allExpressionsForStatement = getChildExpressionsOfNeededType(javaScriptStatement);
        // A statement that is neither an expression statement nor a declaration closes the current
        // run, dropping it when it lies before the caret. Empty runs just skip it.
        if (allExpressionsForStatement == null) {
          if (allIndexersInScope.size() > 0) {
            if (javaScriptStatement.getTextOffset() < expression.getTextOffset()) {
              allIndexersInScope.clear();
              continue;
            }
            checkIndexerAndEmitHint(allIndexersInScope, consumer, project, editor);
            return;
          }
          continue;
        }

        for (PsiElement exp : allExpressionsForStatement) {
          JSExpression e = checkValidExpressionInValue(getInitializer(exp));

          // An item breaks the run when the subclass rejects its initializer or its qualifier text
          // differs, e.g. `y[2]` while collecting `x[...]`. A breaking item that arrives while no
          // run is open is simply skipped.
          if (e == null || (indexedExpressionString != null && !indexedExpressionString.equals(e.getText()))) {
            if (allIndexersInScope.size() > 0) {
              if (exp == null || exp.getTextOffset() < expression.getTextOffset()) {
                allIndexersInScope.clear();
                continue;
              }
              else {
                checkIndexerAndEmitHint(allIndexersInScope, consumer, project, editor);
                return;
              }
            }
          }
          else {
            allIndexersInScope.add(exp);

            if (indexedExpressionString == null) {
              indexedExpressionString = e.getText();
            }
          }
        }
      }

      // Emits a run that reaches the end of the block. An empty run makes the call return without
      // invoking the consumer.
      checkIndexerAndEmitHint(allIndexersInScope, consumer, project, editor);
    }
  }

  protected abstract @Nullable JSExpression checkValidExpressionInValue(@Nullable final JSExpression expression);

  /**
   * Validates a finished run and reports it through the consumer. On a duplicate index or a
   * declined dialog it clears the run without reporting. The run list is also cleared after
   * reporting, which is why the consumer receives the separate copy in allExpressions.
   */
  private void checkIndexerAndEmitHint(List<PsiElement> allIndexersInScope,
                                       TriConsumer<JSExpression, List<PsiElement>, String> consumer,
                                       Project project, Editor editor) {
    if (allIndexersInScope.size() == 0) return;
    boolean hasAssignments = false;
    boolean hasVarDeclarations = false;
    boolean hasLetDeclarations = false;
    boolean hasConstDeclarations = false;
    TDoubleArrayList indices = new TDoubleArrayList();
    List<PsiElement> allExpressions = ContainerUtil.newArrayList();
    List<JSVariable> constVariables = ContainerUtil.newArrayList();

    for (PsiElement assignment : allIndexersInScope) {
      JSExpression initializer = getInitializer(assignment);
      if (initializer instanceof JSIndexedPropertyAccessExpression) {
        JSIndexedPropertyAccessExpression indexer = (JSIndexedPropertyAccessExpression)initializer;
        // The index literal is converted to a double so that equal indices can be detected;
        // index-based items are expected to carry a literal index.
        double number = toDouble((JSLiteralExpression)Objects.requireNonNull(indexer.getIndexExpression()));

        indices.add(number);
      }
      allExpressions.add(assignment);

      JSVariable variableDeclaration = tryCast(assignment, JSVariable.class);

      if (variableDeclaration != null) {
        if (isConst(variableDeclaration)) {
          constVariables.add(variableDeclaration);
          hasConstDeclarations = true;
        }
        else if (isLet(variableDeclaration)) {
          hasLetDeclarations = true;
        }
        else {
          hasVarDeclarations = true;
        }
      }
      else {
        hasAssignments = true;
      }
    }

    // Repeated indices, as in `a = x[0]; b = x[0];`, cannot become distinct positions of one
    // pattern, so such a run is rejected.
    if (new TDoubleHashSet(indices.toNativeArray()).size() != indices.size()) {
      allIndexersInScope.clear();
      return;
    }

    String commonVariablePrefix = null;

    // A shared keyword is chosen only when every item is a declaration. All-var items give `var`
    // and all-let items give `let`. Const, alone or with let, gives `const` or `let`. Var mixed
    // with let or const gives null, so the result is an assignment plus separate redeclarations.
    if (!hasAssignments) {
      if (hasVarDeclarations && !hasLetDeclarations && !hasConstDeclarations) {
        commonVariablePrefix = "var";
      }
      else if (!hasVarDeclarations && hasLetDeclarations && !hasConstDeclarations) {
        commonVariablePrefix = "let";
      }
      else if (!hasVarDeclarations) {
        // Mixing let and const forces the const variables to become let, so the user is asked to
        // confirm. The dialog is skipped when no editor is passed, as in checkAvailable, and in
        // unit tests.
        if (hasLetDeclarations && editor != null && !myUnitTestMode) {
          boolean accepted = showConstToLetDialog(project, editor, constVariables);
          if (!accepted) {
            allIndexersInScope.clear();
            return;
          }
        }
        commonVariablePrefix = hasLetDeclarations ? "let" : "const";
      }
    }

    consumer.accept(
      getInitializer(allIndexersInScope.get(0)),
      allExpressions,
      commonVariablePrefix);

    allIndexersInScope.clear();
  }

  /**
   * Highlights the const variables that would change, asks a Continue/Abort question, and removes
   * the highlights again before returning. A result of 0 means the first button, Continue, was
   * chosen.
   */
  private static boolean showConstToLetDialog(Project project, Editor editor, List<JSVariable> constVariables) {
    HighlightManager highlightManager = HighlightManager.getInstance(project);
    PsiElement[] elements = toPsiElementArray(constVariables);
    EditorColorsManager manager = EditorColorsManager.getInstance();
    TextAttributes attributes = manager.getGlobalScheme().getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES);
    List<RangeHighlighter> highlighters = ContainerUtil.newArrayList();

    highlightManager.addOccurrenceHighlights(editor, elements, attributes, true, highlighters);

    int result = Messages.showYesNoDialog(
      project,
      JSBundle.message("refactoring.destructuring.vars.intention.const.to.var.warning"),
      JSBundle.message("refactoring.destructuring.vars.intention.const.to.var.warning.title"),
      "Continue", "Abort", null);

    highlighters.forEach(h -> highlightManager.removeSegmentHighlighter(editor, h));

    return result == 0;
  }

  /**
   * Reads a defaulting ternary. Under `!==`, the then-branch is the property read and the
   * else-branch is the default; under any other operator, the roles are swapped. For example, `o.p
   * !== undefined ? o.p : 5` yields ("p", "5", "o").
   */
  private static Triple<String, String, String> extractPropertyNameAndDefaultValue(JSConditionalExpression ternaryExpression) {
    JSBinaryExpression condition = (JSBinaryExpression)ternaryExpression.getCondition();
    assert condition != null;

    boolean isNegativeCondition = condition.getOperationSign() == JSTokenTypes.NEQEQ;

    JSExpression defaultValueBranch = isNegativeCondition ? ternaryExpression.getElse() : ternaryExpression.getThen();
    JSReferenceExpression assignedValueBranch = (JSReferenceExpression)(isNegativeCondition ? ternaryExpression.getThen() : ternaryExpression.getElse());

    assert assignedValueBranch != null;
    assert defaultValueBranch != null;

    String qualifier = Objects.requireNonNull(assignedValueBranch.getQualifier()).getText();

    return new Triple<>(assignedValueBranch.getReferenceName(),
                        defaultValueBranch.getText(), qualifier);
  }

  /**
   * Fills the three output lists in item order for the subclass. Index-based items add a number,
   * ternary and plain-reference items add a (name, default, qualifier) triple with a null default
   * for plain references, and every item adds its target text. An item that is not an assignment
   * is expected to be a variable.
   */
  protected static void initialize(Data data, final TDoubleArrayList indices,
                                   final List<String> leftHandSides,
                                   final List<Triple<String, String, String>> propertyData) {
    if (data.myAllItems == null) return;

    for (PsiElement owner : data.myAllItems) {
      JSExpression initializer = getInitializer(owner);

      if (initializer instanceof JSIndexedPropertyAccessExpression) {
        JSIndexedPropertyAccessExpression indexer = (JSIndexedPropertyAccessExpression)initializer;
        JSLiteralExpression expression = (JSLiteralExpression)indexer.getIndexExpression();
        assert expression != null;
        indices.add(toDouble(expression));
      }
      else if (initializer instanceof JSConditionalExpression) {
        propertyData.add(extractPropertyNameAndDefaultValue((JSConditionalExpression)initializer));
      }
      else if (initializer instanceof JSReferenceExpression) {
        propertyData.add(new Triple<>(((JSReferenceExpression) initializer).getReferenceName(), null,  Objects.requireNonNull((
          (JSReferenceExpression)initializer).getQualifier()).getText()));
      }

      JSAssignmentExpression assignment = tryCast(owner, JSAssignmentExpression.class);
      if (assignment != null) {
        JSExpression operand = assignment.getLOperand();
        assert operand != null;
        leftHandSides.add(operand.getText());
      }
      else {
        JSVariable declaration = (JSVariable)owner;
        leftHandSides.add(declaration.getName());
      }
    }
  }

  /**
   * Mutable holder that lets the scan callback hand its three results out of the lambda.
   */
  protected static class Data {
    JSExpression myExpression;
    List<PsiElement> myAllItems;
    String myCommonDeclarationPrefix;
  }

  /**
   * In normal use the intention starts outside a write action so the dialog can be shown, and
   * doInvoke opens its own write action; unit tests run entirely inside one.
   */
  @Override
  public boolean startInWriteAction() {
    return myUnitTestMode;
  }

  /**
   * Runs the same scan with no editor, so no dialog is shown, and reports only whether a run was
   * found.
   */
  protected boolean checkAvailable(JSQualifiedExpression literal, Project project) {
    if (literal == null) return false;

    Ref<Boolean> found = Ref.create(false);

    checkIndexerListForDestructuring(
      null,
      project, literal, (e, l, c) -> found.set(true));

    return found.get();
  }

  /**
   * Tries the finder on the element itself. An expression gets no further search. Otherwise the
   * search moves to the initializer of a parent declaration, so a caret on `var` or on a variable
   * name still finds the expression.
   */
  protected static @Nullable <T extends JSQualifiedExpression> T findQualifiedExpression(@NotNull PsiElement element,
                                                                                         @NotNull Function<PsiElement, T> finder) {
    T found = finder.apply(element);
    if (found != null) return found;

    if (element instanceof JSExpression) return null;
    PsiElement parent = element.getParent();

    if (parent instanceof JSVarStatement) {
      JSVariable[] variables = ((JSVarStatement)parent).getVariables();
      if (variables.length == 1) {
        return findExpressionInInitializer(variables[0], finder);
      }
      else {
        // Every variable of a multi-variable declaration must yield a match, and the match from
        // the last variable is returned. For example, `var a = x[0], b = x[1]` returns the result
        // for `x[1]`, while one non-matching variable returns null.
        T index = null;
        for (JSVariable variable : variables) {
          T variableResult = findExpressionInInitializer(variable, finder);
          if (variableResult == null) return null;
          index = variableResult;
        }
        return index;
      }
    }
    if (parent instanceof JSVariable) {
      return findExpressionInInitializer((JSVariable)parent, finder);
    }
    return null;
  }

  private static @Nullable <T> T findExpressionInInitializer(@NotNull JSVariable variable,
                                                             @NotNull Function<PsiElement, T> finder) {
    final JSExpression initializer = variable.getInitializer();
    return initializer != null ? finder.apply(initializer) : null;
  }

  /**
   * True when the expression is the direct value of a variable or a direct operand of an
   * assignment, rather than nested inside a larger expression.
   */
  protected static boolean isTopLevel(@NotNull JSExpression expression) {
    final PsiElement parent = expression.getParent();
    return (parent instanceof JSVariable || parent instanceof JSAssignmentExpression);
  }

  /**
   * Three-argument callback that receives the first initializer, the run items and the common
   * keyword.
   */
  protected interface TriConsumer<T, U, V> {
    void accept(T t, U u, V v);
  }
}
