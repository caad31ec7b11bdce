/*
 * Inlines a JavaScript function or method at its usages by rewriting the function's source text
 * for each reference. handleFunction runs first: it shows an error hint and returns null if the
 * function cannot be inlined, and otherwise returns settings holding the usages. For each usage,
 * doInlineUsage either splices the rewritten body in place of a call or, for a non-call reference,
 * inserts an anonymous function expression. buildReplacement performs the text rewrite: parameters
 * become the argument text, `this` becomes the call qualifier, and unqualified class members are
 * qualified. Parameters that the body assigns are collected once in the constructor, and each call
 * site gets a fresh declaration for them instead.
 */
package com.intellij.lang.javascript.refactoring.inline;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.refactoring.ES6ReferenceExpressionsInfo;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.ES6ChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.CompletionResultSink;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.util.ControlFlowUtils;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.psi.util.SideEffectChecker;
import com.intellij.lang.javascript.refactoring.util.JSFunctionsRefactoringUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inliner for one function, shared by all of its usages; removeDefinition deletes the declaration
 * once the usages are rewritten.
 */
class JSFunctionInliner extends JSInlineHandler.Inliner {
  
  @NotNull
  private final JSFunction myFunction;
  /**
   * Parameters that have at least one reference inside the function that is not a plain read. At
   * each call site they get a newly declared variable rather than direct argument substitution.
   */
  private final Set<JSParameter> myNonfinalParameters;
  /**
   * Reference info for the function body, computed once; getReferenceExpressionsInfo hands it out
   * for call usages, and it is EMPTY when the function has no body.
   */
  private final ES6ReferenceExpressionsInfo myReferenceExpressionsInfoForCall;

  /**
   * Both the non-final parameter set and the body reference info depend only on the function, so
   * they are computed here once rather than per usage.
   */
  JSFunctionInliner(@NotNull PsiElement declaration, @NotNull JSFunction function) {
    super(declaration);
    myFunction = function;
    JSElement body = JSPsiImplUtils.getFunctionBody(function);
    myNonfinalParameters = getNonFinalParameters(function);
    myReferenceExpressionsInfoForCall = body != null ? ES6ReferenceExpressionsInfo.getInfo(body) : ES6ReferenceExpressionsInfo.EMPTY;
  }

  @Override
  @Nullable
  PsiElement doInlineUsage(@NotNull JSReferenceExpression referenceExpression) {
    // Only set when the reference's direct parent is a call expression; a bare reference such as
    // `x = f` leaves it null.
    final JSCallExpression callExpression =
      ObjectUtils.tryCast(referenceExpression.getParent(), JSCallExpression.class);

    // A function expression is used when there is no call, or when an async function is called
    // from a non-async function, where splicing the body in could place `await` outside an async
    // context.
    boolean shouldReplaceWithFunctionExpression = callExpression == null ||
                                                  ES6PsiUtil.isAsyncContext(myFunction) &&
                                                  !ES6PsiUtil.isAsyncContext(PsiTreeUtil.getParentOfType(callExpression, JSFunction.class));
    if (shouldReplaceWithFunctionExpression) {
      // In an arrow function `this` is lexical, so its `this` is replaced by the reference's
      // qualifier text; a non-arrow function expression keeps its own `this`, so nothing is
      // substituted.
      JSExpression thisExpression = myFunction.isArrowFunction() ? referenceExpression.getQualifier() : null;

      JSFunction replacement =
        buildReplacementFunction(myFunction,
                                 referenceExpression,
                                 Collections.emptyMap(),
                                 thisExpression,
                                 false);
      if (replacement == null) {
        return null;
      }
      // An existing function expression is copied as is, while a declaration or method is
      // converted into an anonymous function expression.
      final JSFunctionExpression function =
        (replacement instanceof JSFunctionExpression) ? (JSFunctionExpression)replacement.copy()
                                                      : JSFunctionsRefactoringUtil.createAnonymousFunctionExpression(replacement);
      // A shorthand property `{f}` cannot hold a function literal in place of the name, so it is
      // expanded to `f: function...` with the generated text as its value.
      if (referenceExpression.getParent() instanceof ES6Property && ((ES6Property)referenceExpression.getParent()).isShorthanded()) {
        String propertyValueText = function.getText();
        return referenceExpression.getParent().replace(ES6ChangeUtil.expandShorthandPropertyWithValue((ES6Property)referenceExpression.getParent(), propertyValueText));
      }
      else {
        return JSChangeUtil.replaceExpression(referenceExpression, function);
      }
    }

    PsiElement usageReplacement = null;

    PsiElement[] replacement = calculateReplacementForCall(myFunction, callExpression);
    PsiElement usageParent = callExpression.getParent();
    // A single expression replaces the call in place when the call's value is used. When the call
    // is a whole statement, the statement branch below handles it even for a single result.
    if (replacement.length == 1 && replacement[0] instanceof JSExpression && !(usageParent instanceof JSExpressionStatement)) {
      JSExpression expression = (JSExpression)replacement[0];
      // Prevents `await await ...` when the call was already awaited and the inlined result is
      // itself an await expression.
      expression = removeRedundantAwaitExpressions(expression, callExpression);
      usageReplacement = JSChangeUtil.replaceExpression(callExpression, expression);
    }
    else if (usageParent instanceof JSExpressionStatement) {
      if (replacement.length > 0) {
        // Widens the range to the nearest comment sibling before the first statement and after the
        // last, so those comments move with the statements.
        PsiElement first = ObjectUtils.coalesce(PsiTreeUtil.getPrevSiblingOfType(replacement[0], PsiComment.class), replacement[0]);
        PsiElement last =
          ObjectUtils.coalesce(PsiTreeUtil.getNextSiblingOfType(replacement[replacement.length - 1], PsiComment.class),
                               replacement[replacement.length - 1]);
        // The inlined statements are added after the original statement, and only then is it
        // deleted, so the insertion anchor still exists during the add.
        usageReplacement = usageParent.getParent().addRangeAfter(first, last, usageParent);
        usageParent.delete();
      }
      else {
        // A body that yields no statements simply removes the call statement.
        JSInlineHandler.deleteElementWithReformat(usageParent);
      }
    }
    return usageReplacement;
  }

  @Override
  public void removeDefinition(@NotNull PsiElement element) {
    // For a class member, the whitespace node just before it is removed as well, so no blank gap
    // is left in the class body.
    if (element instanceof JSFunction && element.getParent() instanceof JSClass) {
      ASTNode prev = element.getNode().getTreePrev();
      PsiElement whitespace = prev.getPsi();
      if (whitespace instanceof PsiWhiteSpace) {
        whitespace.delete();
      }
    }
    JSInlineHandler.deleteElementWithReformat(element);
  }

  @NotNull
  private JSElement[] calculateReplacementForCall(@NotNull JSFunction referenced,
                                                          @NotNull JSCallExpression callExpr) {
    // Arguments are matched to parameters by position; extra arguments are ignored.
    JSExpression[] expressions = callExpr.getArguments();
    int currentActualIndex = 0;
    // Fresh names are chosen per call site, because the names visible there differ between usages.
    Map<JSParameter, String> nonfinalParameterNames = ensureUniqueNames(myNonfinalParameters, callExpr);
    
    Map<JSParameter, JSExpression> parametersToActualMap = new THashMap<>();
    ArrayList<String> initializers = new ArrayList<>();
    for (final JSParameter p : referenced.getParameterVariables()) {
      JSExpression actual = null;
      // Example: calling `f(x)` on `function f(a, b = 1)` maps `a` to `x` and `b` to its default
      // `1`; without a default, `b` maps to a parsed `undefined` expression.
      if (expressions.length > currentActualIndex) {
        actual = expressions[currentActualIndex];
      }
      else if (p.getInitializer() != null) {
        actual = p.getInitializer();
      }
      String nonFinalName = nonfinalParameterNames.get(p);
      // For an assigned parameter, body references are rewritten to the fresh name, and a
      // declaration of that name initialised with the argument text is queued. The declaration has
      // no initializer when no argument or default exists.
      if (nonFinalName != null) {
        parametersToActualMap.put(p, expressionFromText(callExpr, nonFinalName));
        initializers.add(getVarStatementText(callExpr, nonFinalName, actual != null ? actual.getText() : null));
      }
      else {
        parametersToActualMap.put(p, ObjectUtils.coalesce(actual, expressionFromText(callExpr, "undefined")));
      }
      currentActualIndex++;
    }

    PsiElement usageParent = callExpr.getParent();
    final boolean isExpressionStatement = usageParent instanceof JSExpressionStatement;
    
    // The callee is cast to a reference, and its qualifier (`obj` in `obj.f()`) becomes the
    // substitute for `this`; an unqualified call gives null, which leaves `this` and member
    // references as written.
    final JSExpression thisExpression = ((JSReferenceExpression)callExpr.getMethodExpression()).getQualifier();
    // Return statements are rewritten only when the call is a whole statement, since only then is
    // the returned value unused.
    final JSFunction replacementFun =
      buildReplacementFunction(referenced, callExpr, parametersToActualMap, thisExpression, isExpressionStatement);
    if (replacementFun == null) return JSElement.EMPTY_ARRAY;

    // An arrow function with an expression body reduces directly to that expression.
    final JSExpression arrowReturnExpression = JSPsiImplUtils.tryGetArrowFunctionReturnExpression(replacementFun);
    if (arrowReturnExpression != null) {
      return new JSElement[]{arrowReturnExpression};
    }

    final JSBlockStatement body = replacementFun.getBlock();
    final JSStatement[] statements = body != null ? body.getStatements() : JSStatement.EMPTY;

    if (body == null || statements.length == 0) {
      return JSElement.EMPTY_ARRAY;
    }

    // The nearest enclosing statement that does not cross a function boundary; it is looked up
    // only when declarations need a place to go.
    final JSStatement callStatement =
      initializers.isEmpty() ? null : PsiTreeUtil.getParentOfType(callExpr, JSStatement.class, true, JSFunction.class);
    // When the call's value is used, a one-statement body collapses to its return or statement
    // expression, and any queued declarations go before the enclosing statement. Otherwise the
    // statement list is returned.
    if (!isExpressionStatement && statements.length == 1 && (initializers.isEmpty() || callStatement != null)) {
      JSStatement statement = statements[0];
      if (statement instanceof JSReturnStatement) {
        addDeclarationsBefore(initializers, callExpr, callStatement);
        return new JSElement[]{((JSReturnStatement)statement).getExpression()};
      }
      else if (statement instanceof JSExpressionStatement) {
        addDeclarationsBefore(initializers, callExpr, callStatement);
        return new JSElement[]{((JSExpressionStatement)statement).getExpression()};
      }
    }

    // The first declaration goes before the first body statement, and each later one goes after
    // the previous one, so the declarations keep the parameter order.
    PsiElement anchor = statements[0];
    boolean addBefore = true;
    for (final String initializerText : initializers) {
      final JSVarStatement varStatement =
        JSChangeUtil.createStatementPsiFromTextWithContext(initializerText, callExpr, JSVarStatement.class);
      assert varStatement != null;
      anchor = addBefore
               ? JSChangeUtil.doAddBefore(anchor.getParent(), varStatement, anchor)
               : JSChangeUtil.doAddAfter(anchor.getParent(), varStatement, anchor);
      addBefore = false;
    }
    // The block is re-read so that the inserted declarations are part of the result.
    return body.getStatements();
  }

  /**
   * Each declaration is added directly before the same anchor, so they end up in list order. The
   * only caller passes a null anchor only when the list is empty.
   */
  private static void addDeclarationsBefore(@NotNull List<String> initializers, @NotNull PsiElement context, @Nullable JSStatement anchor) {
    for (final String initializerText : initializers) {
      final JSVarStatement varStatement =
        JSChangeUtil.createStatementPsiFromTextWithContext(initializerText, context, JSVarStatement.class);
      assert varStatement != null && anchor != null;
      JSChangeUtil.doAddBefore(anchor.getParent(), varStatement, anchor);
    }
  }

  /**
   * Parses the rewritten text in the context of the original function. Class members are parsed as
   * a class member. Other text is parsed as a JS tree: a function expression parses as an
   * expression statement and is unwrapped, and a declaration is returned as the function itself.
   */
  @Nullable 
  private static JSFunction buildReplacementFunction(@NotNull JSFunction referenced,
                                                     @NotNull JSExpression context,
                                                     @NotNull Map<JSParameter, JSExpression> parametersToActualMap,
                                                     @Nullable JSExpression thisExpression,
                                                     boolean replaceReturnStatements) {
    String replacementText = buildReplacement(referenced, context, parametersToActualMap, thisExpression, replaceReturnStatements);
    if (JSUtils.getMemberContainingClass(referenced) != null) {
      return JSChangeUtil.createClassMemberPsiFromTextWithContext(replacementText, referenced, JSFunction.class);
    }
    else {
      final ASTNode functionNode = JSChangeUtil.createJSTreeFromTextWithContext(replacementText, referenced);
      if (functionNode != null && functionNode.getPsi() instanceof JSExpressionStatement) {
        return (JSFunctionExpression)((JSExpressionStatement)functionNode.getPsi()).getExpression();
      }
      return (JSFunction)functionNode.getPsi();
    }   
  }

  /**
   * Edits a standalone copy of the function text. The visitor first records range markers for
   * every spot to rewrite, and only afterwards are the replacements applied, so marker tracking
   * keeps later offsets valid as earlier edits change the text length.
   */
  static String buildReplacement(@NotNull PsiElement referenced,
                                JSExpression callExpr,
                                  @NotNull Map<JSParameter, JSExpression> parametersToActualMap,
                                  @Nullable JSExpression thisExpression,
                                  boolean replaceReturnStatements) {
    final String thisValue = thisExpression != null ? thisExpression.getText() : null;

    // Subtracting the function's start offset maps file offsets into the copy; with the function
    // starting at 120, a node at 135..138 maps to 15..18.
    final int funOffset = -referenced.getTextRange().getStartOffset();

    final Document document = new DocumentImpl(referenced.getText());
    final Map<JSReferenceExpression, RangeMarker> parameterRefs = new THashMap<>();
    final Map<RangeMarker, JSParameter> markersToParametersMap = new THashMap<>();
    final Map<RangeMarker, String> simpleReplacements = new HashMap<>();

    final InjectionQuoteHandler injectionQuoteHandler = new InjectionQuoteHandler(callExpr);

    referenced.accept(new JSRecursiveElementVisitor() {

      @Override
      public void visitJSThisExpression(JSThisExpression node) {
        super.visitJSThisExpression(node);
        // Only a `this` whose nearest enclosing function is the inlined one is replaced; a `this`
        // inside a nested function belongs to that function.
        if (isFunctionToInline(node) && thisValue != null) {
          simpleReplacements.put(createRangeMarkerToReplace(node), thisValue);
        }
      }

      @Override
      public void visitJSReferenceExpression(final JSReferenceExpression node) {
        final JSExpression qualifier = node.getQualifier();
        // Qualified references such as `a.b` are left alone; only bare names can be parameters or
        // implicit class members.
        if (qualifier == null) {
          final PsiElement nodeTarget = node.resolve();
          if (nodeTarget instanceof JSParameter) {
            // The parameter's grandparent (parameter, then parameter list, then function)
            // identifies parameters of the inlined function rather than of nested functions.
            if (nodeTarget.getParent().getParent() == referenced) {
              final RangeMarker rangeMarker = createRangeMarkerToReplace(node);
              markersToParametersMap.put(rangeMarker, (JSParameter)nodeTarget);
              parameterRefs.put(node, rangeMarker);
            }
          }
          else if (node.getParent() != nodeTarget && nodeTarget != null) {
            final JSClass containingClass = JSUtils.getMemberContainingClass(nodeTarget);

            // Unqualified members of a class would lose their meaning outside it. Static ones
            // become `ClassName.member`, and instance ones become `<this value>.member`; with no
            // this value they are left unchanged. Constructor functions are excluded.
            if ((nodeTarget instanceof JSFunction || nodeTarget instanceof JSVariable) && containingClass != null &&
                !JSResolveUtil.isConstructorFunction(nodeTarget)) {
              boolean isStatic = JSPsiImplUtils.hasModifier((JSAttributeListOwner)nodeTarget, JSAttributeList.ModifierType.STATIC);
              if (isStatic) {
                simpleReplacements
                  .put(createRangeMarkerToReplace(node),containingClass.getName() + "." + node.getText());
              } else if (thisValue != null) {
                final String value = thisValue + "." + node.getText();
                simpleReplacements.put(createRangeMarkerToReplace(node),value);
              }
            }
          }
        }

        super.visitJSReferenceExpression(node);
      }

      @Override
      public void visitJSReturnStatement(JSReturnStatement node) {
        // When the result is unused, a return with no value or a side-effect-free value is removed
        // completely. Otherwise only the text from `return` up to the expression is cut, so
        // `return log(x);` becomes `log(x);`.
        if (isFunctionToInline(node) && replaceReturnStatements) {
          JSExpression expression = node.getExpression();
          if (expression == null || !SideEffectChecker.mayHaveSideEffects(expression)) {
            simpleReplacements.put(createRangeMarkerToReplace(node), "");
          } else {
            final TextRange range = new TextRange(node.getTextRange().getStartOffset(), expression.getTextRange().getStartOffset());
            simpleReplacements.put(createRangeMarkerToReplace(range), "");
          }
        }
        super.visitJSReturnStatement(node);
      }

      // Nested functions own their own `this` and return statements, so those are skipped.
      private boolean isFunctionToInline(JSElement node) {
        return PsiTreeUtil.getParentOfType(node, JSFunction.class) == referenced;
      }

      private RangeMarker createRangeMarkerToReplace(@NotNull PsiElement node) {
        return createRangeMarkerToReplace(node.getTextRange());
      }

      private RangeMarker createRangeMarkerToReplace(@NotNull TextRange textRange) {
        return document.createRangeMarker(textRange.shiftRight(funOffset));
      }
    });

    // Runs while the document is still unedited, because the visitor above only created markers,
    // so PSI offsets shifted by funOffset still match the text.
    injectionQuoteHandler.fixQuotes(referenced, funOffset, document);

    for (Map.Entry<JSReferenceExpression, RangeMarker> pair : parameterRefs.entrySet()) {
      JSReferenceExpression parameterUsage = pair.getKey();
      RangeMarker rangeMarker = pair.getValue();
      JSParameter parameter = markersToParametersMap.get(rangeMarker);
      // No mapping exists when the function-expression path passes an empty map, so parameter
      // names then stay as written.
      JSExpression expression = parametersToActualMap.get(parameter);
      if (expression == null) continue;

      String expressionText = expression.getText();
      // Parentheses keep precedence; for example, `a * 2` with argument `x + 1` becomes `(x + 1) *
      // 2` rather than `x + 1 * 2`.
      final String introducedString = JSUtils.isNeedParenthesis(parameterUsage, expression) ? "(" + expressionText + ")" : expressionText;
      ES6Property property = ObjectUtils.tryCast(parameterUsage.getParent(), ES6Property.class);
      // A shorthand `{a}` whose substituted text differs from the name is expanded to `a: <text>`;
      // if the text equals the name, the shorthand is kept.
      String text = property != null && property.isShorthanded() && !StringUtil.equals(property.getName(), introducedString)
                    ? String.format("%s: %s", property.getName(), introducedString)
                    : introducedString;
      document.replaceString(rangeMarker.getStartOffset(), rangeMarker.getEndOffset(), text);
    }

    // Applied after the parameter substitutions; the markers have already shifted to account for
    // those edits.
    for (Map.Entry<RangeMarker, String> entry : simpleReplacements.entrySet()) {
      RangeMarker marker = entry.getKey();
      document.replaceString(marker.getStartOffset(), marker.getEndOffset(), entry.getValue());
    }

    return document.getText();
  }

  /**
   * Checks the preconditions in order: not in a library, no `arguments` use, not an interface
   * method, no rest parameter, not part of an override hierarchy, then body checks and constructor
   * usage. The first failure shows a hint and returns null.
   */
  public static @Nullable JSInlineHandler.Settings handleFunction(@NotNull final JSFunction fun,
                                     @Nullable Editor editor,
                                     final boolean invokedOnReference, NotNullLazyValue<Collection<PsiReference>> deferredUsages) {
    Project project = fun.getProject();

    if (JSProjectUtil.isInLibrary(fun.getContainingFile())) {
      inlineFunctionProblem(JSBundle.message("javascript.refactoring.cannot.inline.function.defined.in.library"), editor, project);
      return null;
    }

    if (fun.isReferencesArguments()) {
      inlineFunctionProblem(JSBundle.message("javascript.refactoring.cannot.inline.function.referencing.arguments"), editor, project);
      return null;
    }

    if (fun.getParent() instanceof JSClass && ((JSClass)fun.getParent()).isInterface()) {
      inlineFunctionProblem(JSBundle.message("javascript.refactoring.cannot.inline.interface.method"), editor, project);
      return null;
    }

    for (JSParameter p : fun.getParameterVariables()) {
      if (p.isRest()) {
        inlineFunctionProblem(JSBundle.message("javascript.refactoring.cannot.inline.function.referencing.rest.parameter"), editor, project);
        return null;
      }
    }

    if (JSInheritanceUtil.participatesInHierarchy(fun)) {
      inlineFunctionProblem(JSBundle.message("javascript.refactoring.cannot.inline.overrided.or.overridden.method"), editor, project);
      return null;
    }

    // The body visitor records a problem message here; a later finding overwrites an earlier one,
    // and the checks after the visit read only whether one was set.
    final Ref<String> problem = new Ref<>();
    fun.accept(new JSRecursiveElementVisitor() {
      boolean nonLastStatement;
      boolean nonLastStatementCalculated;

      @Override
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        // A reference that resolves to the function but is not its own name node means the
        // function is recursive.
        if (node.getParent() != fun && node.resolve() == fun) {
          problem.set(JSBundle.message("javascript.refactoring.cannot.inline.recursive.function"));
        }
        super.visitJSReferenceExpression(node);
      }

      @Override
      public void visitJSReturnStatement(JSReturnStatement node) {
        JSFunction returnStatementOwner = PsiTreeUtil.getParentOfType(node, JSFunction.class);

        // Returns of nested functions do not exit the inlined function and are not restricted.
        if (returnStatementOwner != fun) {
          super.visitJSReturnStatement(node);
          return;
        }

        JSBlockStatement bodyBlock = fun.getBlock();
        // A return nested inside a statement (for example inside an `if`) is allowed only if every
        // call usage allows it. That check walks all usages, so it runs lazily at most once.
        if (node.getParent() != bodyBlock) {
          if (!nonLastStatementCalculated) {
            calcNonLastStatement();
            nonLastStatementCalculated = true;
          }
          if (nonLastStatement) {
            problem.set(JSBundle.message("javascript.refactoring.cannot.inline.function.with.multiple.returns"));
          }
        }
        else if (bodyBlock.getStatements().length > 1 && node.getExpression() != null) {
          for (PsiReference ref : deferredUsages.getValue()) {
            PsiElement elt = ref.getElement();
            PsiElement eltParent;

            if ((eltParent = elt.getParent()) instanceof JSCallExpression &&
                eltParent.getParent() instanceof JSExpressionStatement) {
              continue;
            }

            problem.set(JSBundle.message("javascript.refactoring.cannot.inline.complex.expression.evaluation")); // todo: identify embracing expressions (e.g. if (trigger);)
            break;
          }
        }
        super.visitJSReturnStatement(node);
      }

      // Non-call usages are skipped. Each call must be directly inside a statement whose parent
      // statement completes with it: `x = f();` fails because the call's parent is an assignment,
      // and a call statement followed by further statements in its block also fails.
      private void calcNonLastStatement() {
        for (PsiReference ref : deferredUsages.getValue()) {
          PsiElement elt = ref.getElement();
          PsiElement parent;

          if (!((parent = elt.getParent()) instanceof JSCallExpression)) {
            continue;
          }
          PsiElement grandParent;
          if (!((grandParent = parent.getParent()) instanceof JSStatement)) {
            nonLastStatement = true;
            break;
          }

          PsiElement grandGrandParent = grandParent.getParent();
          if (!(grandGrandParent instanceof JSStatement) ||
              !ControlFlowUtils.statementCompletesWithStatement((JSStatement)grandGrandParent, (JSStatement)grandParent)) {
            nonLastStatement = true;
            break;
          }
        }
      }
    });

    // Only checked when the body gave no problem; a `new` usage would construct an object, which
    // the body text cannot replace.
    if (problem.isNull()) {
      for (PsiReference ref : deferredUsages.getValue()) {
        PsiElement elt = ref.getElement();
        if (elt.getParent() instanceof JSNewExpression) {
          problem.set(JSBundle.message("javascript.refactoring.cannot.inline.constructor"));
          break;
        }
      }
    }

    if (!problem.isNull()) {
      inlineFunctionProblem(problem.get(), editor, project);
      return null;
    }

    return new JSInlineHandler.Settings(deferredUsages, invokedOnReference);
  }

  @Override
  @NotNull
  protected ES6ReferenceExpressionsInfo getReferenceExpressionsInfo(@NotNull PsiElement referenceElement) {
    // Call usages take the body info computed in the constructor, and all other usages use the
    // base behaviour.
    final ES6ReferenceExpressionsInfo info = referenceElement.getParent() instanceof JSCallExpression
                                             ? myReferenceExpressionsInfoForCall
                                             : super.getReferenceExpressionsInfo(referenceElement);
    return info;
  }

  /**
   * The first argument is already the message text, shown as an error hint under the
   * inline-function title.
   */
  static void inlineFunctionProblem(String key, @Nullable Editor editor, Project project) {
    CommonRefactoringUtil.showErrorHint(
      project,
      editor,
      key,
      JSBundle.message("javascript.refactoring.inline.function.title"),
      null
    );
  }

  @NotNull
  private static String getVarStatementText(final @NotNull PsiElement context, final @NotNull String declaration, final @Nullable String initializer) {
    StringBuilder builder = new StringBuilder(JSChangeUtil.getVariablePrefix(context));
    builder.append(" ");
    builder.append(declaration);
    if (initializer != null) {
      builder.append(" = ");
      builder.append(initializer);
    }
    builder.append(JSCodeStyleSettings.getSemicolon(context)).append("\n");
    return builder.toString();
  }

  @NotNull
  private static JSExpression expressionFromText(@NotNull PsiElement context, @NotNull String text) {
    JSExpression expression = JSChangeUtil.createExpressionPsiWithContext(text, context, JSExpression.class);
    assert expression != null;
    return expression;
  }
  @NotNull
  private static Map<JSParameter, String> ensureUniqueNames(@NotNull Set<JSParameter> parameters,
                                                           @NotNull PsiElement context) {
    // With no assigned parameters, the scope walk is skipped.
    if (parameters.isEmpty()) return Collections.emptyMap();
    
    Map<JSParameter, String> nonfinalParameterNames = new LinkedHashMap<>();
    SinkResolveProcessor<CompletionResultSink> processor =
      new SinkResolveProcessor<>(new CompletionResultSink(null, null));
    JSResolveUtil.treeWalkUp(processor, context, null, context);
    List<String> names = ContainerUtil.mapNotNull(ContainerUtil.notNullize(processor.getResults()), result -> {
      PsiElement element = result;
      return element instanceof JSNamedElement ? ((JSNamedElement)element).getName() : null;
    });
    
    for (JSParameter parameter : parameters) {
      String name = parameter.getName();
      if (name == null) continue;

      String uniqueName = JSNameSuggestionsUtil.ensureUniqueVariableName(name, null, names, true);
      nonfinalParameterNames.put(parameter, uniqueName);
    }

    return nonfinalParameterNames;
  }

  @NotNull
  private static Set<JSParameter> getNonFinalParameters(@NotNull JSFunction function) {
    Set<JSParameter> result = new LinkedHashSet<>();
    JSParameter[] variables = function.getParameterVariables();
    
    for (JSParameter parameter : variables) {
      ReferencesSearch.search(parameter, new LocalSearchScope(function)).forEach(reference -> {
        if (JSReadWriteAccessDetector.ourInstance.getReferenceAccess(parameter, reference) != ReadWriteAccessDetector.Access.Read) {
          result.add(parameter);
          return false;
        }
        return true;
      });
    }
    return result;
  }

  @Nullable
  static JSExpression removeRedundantAwaitExpressions(@Nullable JSExpression toInsert, @Nullable PsiElement insertionPoint) {
    if (insertionPoint == null) return toInsert;
    PsiElement insertionParent = insertionPoint.getParent();
    if (ES6PsiUtil.isAwaitExpression(insertionParent)) {
      while (ES6PsiUtil.isAwaitExpression(toInsert)) {
        toInsert = ((JSPrefixExpression)toInsert).getExpression();
      }
      return toInsert;
    }
    return toInsert;
  }
}
