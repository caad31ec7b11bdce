/*
 * Converts a non-async function whose return statements hand back chains of then, catch and
 * finally calls into an async function. The new body awaits the chain's source and runs each
 * handler inline inside try/catch/finally blocks. isAvailable and invoke both use findFunction and
 * getReturnStatementsWithPromiseHandlers to pick the target; invoke adds the async modifier,
 * rewrites each matching return through transformMethodSequence and replacePromiseChain, then runs
 * inspection fixes limited to the names it introduced, and reformats. Code is built as text: typed
 * declarations carry placeholder markers filled once each level's type is known, and handler
 * bodies are inlined by createCall, copyReplacingParam and transformElement, which recurse for
 * nested chains.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInspection.QuickFix;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.inspections.JSJoinVariableDeclarationAndAssignmentInspection;
import com.intellij.lang.javascript.inspections.JSRemoveElementLocalQuickFix;
import com.intellij.lang.javascript.inspections.JSUnnecessarySemicolonInspection;
import com.intellij.lang.javascript.inspections.JSUnusedAssignmentInspection;
import com.intellij.lang.javascript.inspections.JSUnusedLocalSymbolsInspection;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThrowStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.lang.javascript.validation.fixes.JSJoinDeclarationAndAssignmentFix;
import com.intellij.lang.javascript.validation.fixes.RemoveASTNodeFix;
import com.intellij.lang.javascript.validation.fixes.RemoveUnusedAssignmentFix;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;
import com.sixrr.inspectjs.dataflow.UnnecessaryLocalVariableJSInspection;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no per-invocation state in fields; the set of introduced names is created in invoke and
 * passed through every helper, so uniqueness checks and the later cleanup see the same names.
 */
public class JSPromiseToAsyncIntention extends JavaScriptIntention {


  private static final String THEN = "then";
  private static final String CATCH = "catch";
  private static final String FINALLY = "finally";
  /**
   * containsPromiseHandler checks only the outermost call's name against this set;
   * replacePromiseChain compares each link against THEN, CATCH and FINALLY one by one.
   */
  private static final Set<String> HANDLERS = ContainerUtil.set(THEN, CATCH, FINALLY);
  /**
   * Marker written after a generated declaration's colon, followed by a level key (level number
   * plus the nested-chain postfix), e.g. TyPeLvL1 or TyPeLvL1_2; replacePromiseChain swaps it for
   * type text once every level is processed.
   */
  private static final String TYPE_MACRO = "TyPeLvL";
  /**
   * Catch variable name used when the catch handler has no single plain parameter to borrow a name
   * from; it is still made unique by createVariableName.
   */
  private static final String DEFAULT_CATCH_VAR_NAME = "e";
  /**
   * Read once at construction and returned by startInWriteAction.
   */
  private final boolean myHeadlessEnvironment;

  /**
   * Sentinel stored for a void level whose variable is declared by a then-with-rejection-handler
   * segment; it prints as void, whereas a plain JSVoidType level gets an undefined initializer
   * instead of a type.
   */
  private static final JSType HACKY_VOID = JSNamedTypeFactory.createType("_$_$_VOID", JSTypeSource.EMPTY_TS, JSTypeContext.INSTANCE);

  public JSPromiseToAsyncIntention() {
    setText(getFamilyName());
    // Cached so startInWriteAction does not query the application on every call.
    myHeadlessEnvironment = ApplicationManager.getApplication().isHeadlessEnvironment();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiFile file = element.getContainingFile();
    JSFunction function = findFunction(element);
    // Relies on the same lookup that isAvailable required to succeed for this element.
    assert function != null;
    // Every name createVariableName produces is added here; the cleanup in optimizeCode restricts
    // its fixes to elements whose text is one of these names, so variables written by the user are
    // left alone.
    Set<String> introducedVars = ContainerUtil.newHashSet();
    Application application = ApplicationManager.getApplication();
    // The rewrite must run first: the cleanup depends on the names it recorded, and the reformat
    // then tidies the function after both.
    application.runWriteAction(() -> doRefactor(function, introducedVars));
    optimizeCode(project, file, function, introducedVars);
    application.runWriteAction(() -> FormatFixer.create(function, FormatFixer.Mode.Reformat).fixFormat());
  }

  private static void optimizeCode(@NotNull Project project,
                                   @NotNull PsiFile file,
                                   @NotNull JSFunction function,
                                   @NotNull Set<String> introducedVars) {
    // Matches an element only when its whole text equals an introduced name, e.g. a reference or
    // identifier reading result0.
    Condition<PsiElement> condition = element -> introducedVars.contains(element.getText());
    // Fixes run in list order over the function block: unused assignments, unused locals, joining
    // a declaration with its assignment, inlining needless locals, and last removing unnecessary
    // semicolons, which alone is not filtered by name.
    List<InspectionBasedCodeOptimization> optimizations = ContainerUtil.list(
      new InspectionBasedCodeOptimization(new JSUnusedAssignmentInspection(),
                                          RemoveUnusedAssignmentFix.class, condition),
      new InspectionBasedCodeOptimization(new JSUnusedLocalSymbolsInspection(),
                                          JSRemoveElementLocalQuickFix.class, condition),
      new InspectionBasedCodeOptimization(new JSJoinVariableDeclarationAndAssignmentInspection(true),
                                          JSJoinDeclarationAndAssignmentFix.class,
                                          element -> element instanceof JSVarStatement
                                                     &&
                                                     ((JSVarStatement)element).getVariables().length > 0 &&
                                                     introducedVars.contains(((JSVarStatement)element).getVariables()[0].getName())),
      new InspectionBasedCodeOptimization(new UnnecessaryLocalVariableJSInspection() {
        @Override
        protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
          return false;
        }
      }, UnnecessaryLocalVariableJSInspection.Fix.class, condition),
      new InspectionBasedCodeOptimization(new JSUnnecessarySemicolonInspection(),
                                          RemoveASTNodeFix.class, element -> true));
    JSBlockStatement block = function.getBlock();
    assert block != null;
    for (InspectionBasedCodeOptimization optimization : optimizations) {
      // perform's result decides whether later optimizations run; the first false stops the
      // sequence.
      if (!optimization.perform(project, file, block)) break;
    }
  }

  /**
   * Finds the function the caret refers to, trying in turn the named-to-expression intention's
   * lookup, a variable whose initializer is a function, and the function owning a function
   * keyword, identifier or arrow token under the caret; anything else gives null, which disables
   * the intention.
   */
  private static JSFunction findFunction(@NotNull PsiElement element) {
    JSFunction function = JSNamedToFunctionExpressionIntention.getFunction(element);
    if (function != null) return function;

    PsiElement parent = element.getParent();
    IElementType type = PsiUtilCore.getElementType(element);
    // A caret whose parent is a variable picks that variable's initializer; when it is not a
    // function the result is null and the token checks below are not tried.
    if (parent instanceof JSVariable) {
      JSExpression initializer = ((JSVariable)parent).getInitializer();
      return ObjectUtils.tryCast(initializer, JSFunction.class);
    }
    // ARROWS is a token set, so any arrow token form counts.
    if (type == JSTokenTypes.FUNCTION_KEYWORD || type == JSTokenTypes.IDENTIFIER || JSTokenTypes.ARROWS.contains(type)) {
      return ObjectUtils.tryCast(parent, JSFunction.class);
    }
    return null;
  }

  private static void doRefactor(final JSFunction function, final Set<String> introducedVars) {
    JSAttributeListWrapper wrapper = new JSAttributeListWrapper(function);
    // The async modifier goes on before any return is rewritten, so the generated await
    // expressions sit inside an async function.
    wrapper.overrideModifier(JSAttributeList.ModifierType.ASYNC, true);
    wrapper.applyTo(function);

    // Returns inside nested functions are skipped by the traversal; all rewrites share
    // introducedVars, so names made for one return stay unique in the next.
    getReturnStatementsWithPromiseHandlers(function).forEach((statement) -> transformMethodSequence(statement, introducedVars));
  }

  private static void transformMethodSequence(JSReturnStatement statement, Set<String> introducedVars) {
    // Typed dialects get let declarations with placeholder types that replacePromiseChain
    // resolves.
    boolean hasTypes = DialectDetector.hasFeature(statement, JSLanguageFeature.TYPES);

    JSCallExpression expression = (JSCallExpression)statement.getExpression();
    assert expression != null;
    // globalIndex 0 marks the top-level chain, so its names and type keys get no postfix, and a
    // null next-level parameter makes the last handler return its value. A null result means some
    // handler could not be inlined, and the return is left unchanged.
    String replacedPromiseChain = replacePromiseChain(introducedVars, hasTypes, expression, 0, null);
    if (replacedPromiseChain == null) return;

    PsiElement element = PsiTreeUtil.skipWhitespacesForward(statement);
    // A comment on the same line right after the return was already collected as a trailing
    // comment and is written into the generated text, so the original is deleted to avoid a copy;
    // a comment on a later line is kept.
    if (element instanceof PsiComment) {
      if (!hasNewline(false, element.getPrevSibling())) {
        element.delete();
      }
    }
    // The generated statements are parsed as one block in the return's context so they can replace
    // that single statement.
    JSBlockStatement newStatement =
      (JSBlockStatement)statement.replace(Objects.requireNonNull(JSChangeUtil.createStatementFromTextWithContext("{" + replacedPromiseChain + "}", statement)).getPsi());

    // then we have to remove this "unstoppable" unnecessary block braces
    JSStatement[] statements = newStatement.getStatements();
    // The first statement replaces the block and each later one is added after the previous,
    // keeping source order.
    JSStatement anchor = (JSStatement)newStatement.replace(statements[0]);
    for (int i = 1; i < statements.length; i++) {
      anchor = (JSStatement)anchor.getParent().addAfter(statements[i], anchor);
    }
  }

  /**
   * Turns one then/catch/finally chain into statement text, or null when any handler cannot be
   * inlined. It first walks from the outermost call inward, grouping each then with the catch and
   * finally calls after it in source into a Segment. It then emits segments in source order, each
   * wrapping the text of all earlier ones in its own try blocks, so a later catch also covers
   * earlier steps. For a nested chain nextLevelParam names the outer variable, which the last
   * segment assigns instead of returning.
   */
  @Nullable
  private static String replacePromiseChain(Set<String> introducedVars,
                              boolean hasTypes,
                              JSCallExpression expression,
                              int globalIndex,
                              @Nullable String nextLevelParam) {
    // Filled from the last call in source to the first, e.g. p.then(a).catch(b).then(c) yields
    // [segment of c, segment of a with catch b].
    List<Segment> chain = ContainerUtil.newArrayList();
    JSExpression lastCall = expression;
    Segment currentPart = new Segment();
    while (lastCall instanceof JSCallExpression) {
      JSCallExpression call = (JSCallExpression)lastCall;
      JSReferenceExpression methodExpression = ObjectUtils.tryCast(call.getMethodExpression(), JSReferenceExpression.class);
      if (methodExpression == null) break;
      String referenceName = methodExpression.getReferenceName();
      if (referenceName == null) break;
      // A then closes the current segment. A second argument is a rejection handler that, unlike a
      // later catch, must not see errors thrown by the fulfilment handler; sameBlockThenCatch
      // marks this case.
      if (THEN.equals(referenceName)) {
        JSExpression[] arguments = call.getArguments();
        if (arguments.length > 0) {
          currentPart.thenExpression = arguments[0];
          collectComments(currentPart, currentPart.thenExpression, methodExpression.getReferenceNameElement(), call);
        }
        if (arguments.length > 1) {
          currentPart.catchExpressions.add(arguments[1]);
          collectComments(currentPart, arguments[1], methodExpression.getReferenceNameElement(), call);

          currentPart.sameBlockThenCatch = true;
        }
        chain.add(currentPart);
        currentPart = new Segment();
      }
      else if (CATCH.equals(referenceName)) {
        JSExpression[] arguments = call.getArguments();
        if (arguments.length > 0) {
          JSExpression catchExp = arguments[0];
          currentPart.catchExpressions.add(catchExp);
          collectComments(currentPart, catchExp, methodExpression.getReferenceNameElement(), call);

          // A finally already collected lies after this catch in source; the nearest one, last in
          // the list, becomes this catch's finally clause. E.g. p.catch(b).finally(c1).finally(c2)
          // pairs b with c1 and leaves c2 unpaired.
          if (!currentPart.otherFinallyExpressions.isEmpty()) {
            JSExpression lastExpr = ContainerUtil.getLastItem(currentPart.otherFinallyExpressions);
            currentPart.finallyExpressions.put(catchExp, lastExpr);
            currentPart.otherFinallyExpressions.remove(currentPart.otherFinallyExpressions.size() - 1);
          }
        }
      }
      else if (FINALLY.equals(referenceName)) {
        JSExpression[] arguments = call.getArguments();
        if (arguments.length > 0) {
          collectComments(currentPart, arguments[0], methodExpression.getReferenceNameElement(), call);
          // Finally handlers not paired with a catch are kept in walk order; each becomes its own
          // try/finally wrapper.
          currentPart.otherFinallyExpressions.add(arguments[0]);
        }
      }
      else break;
      // Steps to the receiver of this call, which is the link one step earlier in source.
      lastCall = methodExpression.getQualifier();
    }
    // The promise the chain starts from, e.g. fetch(u) in fetch(u).then(f).
    JSExpression body = lastCall;
    boolean hadEmptyThen = false;
    // Catch or finally calls before the first then in source form a segment with no fulfilment
    // handler; hadEmptyThen lets level 0 return or assign the awaited source directly.
    if (currentPart.thenExpression == null && (!currentPart.catchExpressions.isEmpty() || !currentPart.otherFinallyExpressions.isEmpty())) {
      chain.add(currentPart);
      hadEmptyThen = true;
    }
    // A null body means the first link had no receiver, as in an unqualified then call; an empty
    // chain means no link was recognised.
    if (body == null || chain.isEmpty()) return null;


    String semicolon = JSCodeStyleSettings.getSemicolon(expression);
    // When the code style writes no semicolons, a newline separates the generated statements
    // instead.
    if (StringUtil.isEmpty(semicolon)) semicolon = "\n";

    String lastPart = null;
    int level = 0;
    int chainSize = chain.size();
    // Result type per level key, filled while levels are emitted and used after the loop to
    // replace the placeholders.
    Map<String, JSType> typesByLevel = ContainerUtil.newHashMap();
    List<Segment> reversedChain = ContainerUtil.reverse(chain);
    // The variable the previous level wrote its result to; it becomes this level's input, so
    // handlers read what the previous level assigned.
    String prevVar = null;
    for (Segment part : reversedChain) {
      StringBuilder blockBuilder = new StringBuilder();
      // Nested chains (globalIndex above 0) append a suffix such as _1 to default names and type
      // keys, keeping their placeholders apart from the outer chain's.
      String postfix = globalIndex == 0 ? "" : ("_" + globalIndex);

      // Input name: reused from the previous level, or taken from the then handler's single
      // parameter, falling back to result<level><postfix>, e.g. result0.
      String resultVar = prevVar != null ? prevVar : createVariableName(expression, part.thenExpression, "result" + level + postfix, introducedVars);
      Segment nextSegment = reversedChain.size() > level + 1 ? reversedChain.get(level + 1): null;
      // Output name, built from the next then handler's parameter or result<level+1><postfix>; it
      // is recorded in introducedVars even if it ends up unused.
      String resultVarNext = createVariableName(expression, nextSegment != null ? nextSegment.thenExpression : null, "result" + (level + 1) + postfix, introducedVars);

      // A next-level variable is declared here unless this is the last segment or the next segment
      // is a then with rejection handler, which declares its own input variable before its try.
      boolean addNextResultVar = (level + 1 != chainSize) && (nextSegment == null || !nextSegment.sameBlockThenCatch);
      if (nextLevelParam == null || addNextResultVar) {
        prevVar = resultVarNext;
      }
      // Where handlers put their result: the outer chain's variable when this nested-chain segment
      // declares nothing new, otherwise this level's output name.
      String nextVarName = nextLevelParam != null && !addNextResultVar ? nextLevelParam : resultVarNext;
      List<JSExpression> catchExpressions = part.catchExpressions;

      // The declaration precedes the try blocks so the variable is still in scope after them; a
      // then with rejection handler declares its own input because its fulfilment handler runs
      // after the try/catch that awaited the value.
      if (addNextResultVar || part.sameBlockThenCatch) {
        blockBuilder.append("let ").append(addNextResultVar ? resultVarNext : resultVar);
        // type placeholder, resolved once the level types are known
        if (hasTypes && (nextSegment == null || !isNullOrUndefined(nextSegment.thenExpression))) {
          // E.g. level 0 of the top-level chain declaring the next variable writes let result1:
          // TyPeLvL1, filled after the loop from level 0's handler types. No placeholder is
          // written when the next then handler is undefined or null.
          blockBuilder.append(": ").append(TYPE_MACRO).append(addNextResultVar ? ((level + 1)) : level).append(postfix);
        }
        blockBuilder.append(semicolon);
      }

      // Opens one try per catch plus one per unpaired finally: catchCount-1 headers here, none
      // when there are no catches, and the last catch's header below, after the caught flag, so
      // the flag is declared outside every try. E.g. then(a, b).catch(c) has two catches and opens
      // two tries.
      int catchCount = catchExpressions.size();
      appendTryHeader(blockBuilder, catchCount - 1);
      appendTryHeader(blockBuilder, part.otherFinallyExpressions.size());

      String caughtVarName = null;
      if (catchCount >= 1) {
        if (part.sameBlockThenCatch) {
          // For then(a, b) the flag records that b ran, so a is skipped after a handled rejection,
          // matching then's two-handler behaviour.
          caughtVarName = createVariableName(expression, null, "caught", introducedVars);
          blockBuilder.append("let ").append(caughtVarName).append(" = false").append(semicolon);
        }
        appendTryHeader(blockBuilder, 1);
      }

      // Level 0 awaits the chain's source; later levels place the earlier levels' text inside this
      // level's try blocks.
      if (level == 0) {
        appendComments(blockBuilder, body, part.commentsBefore, true);
        if (hadEmptyThen && !part.sameBlockThenCatch) {
          // A segment with no then handler passes the awaited value straight on: as the return
          // value when it is the only segment of a top-level chain, otherwise by assigning the
          // next variable.
          if (chain.size() == 1 && nextLevelParam == null) {
            blockBuilder.append("return ");
          }
          else {
            blockBuilder.append(nextVarName).append(" = await ");
          }
        }
        else {
          // The then-with-rejection case already declared its variable before the try, so only the
          // assignment is written.
          if (!part.sameBlockThenCatch) {
            blockBuilder.append("let ");
          }
          blockBuilder.append(resultVar).append(" = await ");
        }
        Ref<Boolean> isSingleExpression = Ref.create();
        // The source may itself be a chain or contain one; it is converted with the next variable,
        // or the outer chain's, as its target.
        blockBuilder.append(transformElement(body, globalIndex, nextLevelParam == null ? resultVarNext : nextLevelParam, introducedVars, semicolon, isSingleExpression));
        // Only text reported as a single expression gets a separator appended; multi-statement
        // text brings its own.
        if (isSingleExpression.get() == Boolean.TRUE) {
          blockBuilder.append(semicolon);
        }
        appendComments(blockBuilder, body, part.commentsAfter, false);
        if (part.sameBlockThenCatch) {
          // For then(a, b) at level 0 the input variable uses key level, so its type is the
          // source's type with Promise unwrapped, e.g. Promise<string> gives string; void becomes
          // the sentinel so it prints as void.
          JSType type = fixPromiseType(null, JSResolveUtil.getExpressionJSType(body));
          if (type instanceof JSVoidType) type = HACKY_VOID;
          typesByLevel.put(level + postfix, type);
        }
      }
      else {
        // Earlier levels' code goes inside this level's try blocks.
        blockBuilder.append(lastPart);
      }
      // Only the last segment of a top-level chain returns; every other handler assigns to
      // nextVarName.
      boolean shouldReturn = nextLevelParam == null && level + 1 == chainSize;

      List<JSExpression> reverseCatchExpressions = ContainerUtil.reverse(catchExpressions);
      if (part.sameBlockThenCatch) {
        // The then's own rejection handler was added last during the walk, so it comes first after
        // reversing; it closes the innermost try right after the awaited code, before the
        // fulfilment handler runs.
        JSExpression catchExpression = reverseCatchExpressions.get(0);
        String catchVarName = createVariableName(expression, catchExpression, DEFAULT_CATCH_VAR_NAME, introducedVars);
        blockBuilder.append("} catch (").append(catchVarName).append(") {");
        String catchCall = createCall(catchExpression, catchVarName, semicolon, shouldReturn, nextVarName, null, true, false,
                                      globalIndex,
                                      introducedVars, expression.getTypeArguments(), false);
        // When the rejection handler's code is a single return or throw, control cannot reach the
        // fulfilment handler after it, so the flag check is not written.
        if (allPartsReturn(catchCall, catchExpression)) caughtVarName = null;
        if (caughtVarName != null) {
          blockBuilder.append(caughtVarName).append(" = true").append(semicolon);
        }
        appendComments(blockBuilder, catchExpression, part.commentsBefore, true);
        // A handler that cannot be inlined aborts the whole chain with null, leaving the original
        // return in place.
        if (catchCall == null) return null;

        blockBuilder.append(catchCall);

        appendComments(blockBuilder, catchExpression, part.commentsAfter, false);
        blockBuilder.append("}");
      }

      List<JSType> types = ContainerUtil.newArrayList();
      if (caughtVarName != null) {
        blockBuilder.append("if (!").append(caughtVarName).append(") {");
      }
      appendComments(blockBuilder, part.thenExpression, part.commentsBefore, true);
      // Fulfilment handler reading resultVar; a missing handler, as in a catch-only segment, gives
      // empty text. With a rejection handler in the same then, an undefined or null fulfilment
      // handler still passes the value on instead of producing nothing.
      String thenCall = createCall(part.thenExpression, resultVar, semicolon, shouldReturn, nextVarName, types, true, true,
                                   globalIndex, introducedVars, expression.getTypeArguments(), part.sameBlockThenCatch);
      if (thenCall == null) return null;

      blockBuilder.append(thenCall);
      appendComments(blockBuilder, part.thenExpression, part.commentsAfter, false);
      if (caughtVarName != null) {
        blockBuilder.append("}");
      }

      boolean first = true;
      // Remaining catches close the outer tries from inner to outer in source order, so each
      // covers all code before it; the first is skipped when it was already written as the
      // rejection handler.
      for (JSExpression catchExpression : reverseCatchExpressions) {

        if (first) {
          first = false;
          if (part.sameBlockThenCatch) continue;
        }

        String catchVarName = createVariableName(expression, catchExpression, DEFAULT_CATCH_VAR_NAME, introducedVars);

        blockBuilder.append("} catch (").append(catchVarName).append(") {");
        appendComments(blockBuilder, catchExpression, part.commentsBefore, true);
        String catchCall = createCall(catchExpression, catchVarName, semicolon, shouldReturn, nextVarName, types, true, false,
                                      globalIndex,
                                      introducedVars, expression.getTypeArguments(), false);
        if (catchCall == null) return null;

        blockBuilder.append(catchCall);
        appendComments(blockBuilder, catchExpression, part.commentsAfter, false);
        blockBuilder.append("}");

        // A finally paired with this catch during the walk becomes that try's finally clause.
        JSExpression finallyExpr = part.finallyExpressions.get(catchExpression);
        if (finallyExpr != null) {
          blockBuilder.append(" finally {");
          appendComments(blockBuilder, finallyExpr, part.commentsBefore, true);
          String finallyCall = createCall(finallyExpr, null, semicolon, shouldReturn, nextVarName, null, false, false, globalIndex,
                                          introducedVars, expression.getTypeArguments(), false);
          if (finallyCall == null) return null;

          blockBuilder.append(finallyCall);
          appendComments(blockBuilder, finallyExpr, part.commentsAfter, false);
          blockBuilder.append("}");
        }
      }

      if (!part.otherFinallyExpressions.isEmpty()) {
        // Unpaired finally handlers close the outermost tries; reversing walk order restores
        // source order, so the earliest finally wraps the innermost code. argName is null, so each
        // is called with no argument.
        for (JSExpression finallyExpr : ContainerUtil.reverse(part.otherFinallyExpressions)) {
          blockBuilder.append("}");
          blockBuilder.append(" finally {");
          appendComments(blockBuilder, finallyExpr, part.commentsBefore, true);
          String finallyCall =
            createCall(finallyExpr, null, semicolon,
                       shouldReturn, nextVarName, types, false, false, globalIndex, introducedVars, expression.getTypeArguments(), false);
          if (finallyCall == null) return null;

          blockBuilder.append(finallyCall);
          appendComments(blockBuilder, finallyExpr, part.commentsAfter, false);
          blockBuilder.append("}");
        }
      }

      // In a nested chain that declared its own next variable, the final value is copied into the
      // outer chain's variable.
      if (nextLevelParam != null && addNextResultVar) {
        blockBuilder.append(nextLevelParam).append(" = ").append(nextVarName).append(semicolon);
      }

      lastPart = blockBuilder.toString();
      level++;

      // This level's output type is the common type of the handler result types gathered in types,
      // stored under the next level's key because the next variable's declaration uses that key.
      JSType type = JSTypeUtils.getCommonType(ContainerUtil.map(types, t -> (JSTypeUtils.TypeProvider)() -> t), expression, true);
      if (nextSegment != null && nextSegment.sameBlockThenCatch && type instanceof JSVoidType) type = HACKY_VOID;
      typesByLevel.put(level + postfix, type);
    }
    if (lastPart == null) return null;
    // Placeholders occur only in typed output, so untyped text needs no replacement.
    if (hasTypes) {
      for (String key : typesByLevel.keySet()) {
        JSType type = simplifyType(typesByLevel.get(key));
        if (type instanceof JSVoidType) {
          // A void level gets no type: the declaration gets an undefined initializer and an
          // explanatory comment in the generated code instead.
          lastPart = lastPart.replace(": " + TYPE_MACRO + key,
                                      " = undefined /*FIXME: there was a mistake in the initial Promise chain*/");
        }
        else {
          // The sentinel prints as void; any other type is written in code form, e.g. string.
          lastPart =
            lastPart.replace(TYPE_MACRO + key, type == HACKY_VOID ? "void"
                                                            : type.getTypeText(JSType.TypeTextFormat.CODE));
        }
      }
    }
    return lastPart;
  }

  /**
   * True when the handler text parses, in the handler's context, to exactly one statement that is
   * a return or throw; text that does not parse to a block counts as false.
   */
  private static boolean allPartsReturn(String callText, JSExpression catchExpression) {
    ASTNode node = JSChangeUtil.createStatementFromTextWithContext("{" + callText + "}", catchExpression);
    if (node == null) return false;
    PsiElement psi = node.getPsi();
    if (!(psi instanceof JSBlockStatement)) return false;
    JSStatement[] statements = ((JSBlockStatement)psi).getStatements();
    if (statements.length != 1) return false;
    return statements[0] instanceof JSReturnStatement || statements[0] instanceof JSThrowStatement;
  }

  /**
   * Appends size copies of a try opener; zero or a negative size appends nothing, which covers
   * catchCount-1 for a segment without catches.
   */
  private static void appendTryHeader(StringBuilder blockBuilder, int size) {
    for (int i = 0; i < size; i++) {
      blockBuilder.append("try {").append("\n");
    }
  }

  /**
   * Writes each comment collected for expression on its own line, so a line comment cannot swallow
   * the code after it. Leading comments were collected walking backwards and are reversed into
   * source order, preceded by a newline.
   */
  private static void appendComments(StringBuilder blockBuilder,
                                     JSExpression expression,
                                     MultiMap<JSExpression, LeafPsiElement> comments,
                                     boolean before) {
    if (comments.containsKey(expression)) {
      Collection<LeafPsiElement> elements = comments.get(expression);
      if (before) {
        elements = ContainerUtil.reverse(ContainerUtil.newArrayList(elements));
      }
      if (before && !elements.isEmpty()) {
        blockBuilder.append("\n");
      }
      for (LeafPsiElement element : elements) {
        blockBuilder.append(element.getText()).append("\n");
      }
    }
  }

  /**
   * Records comments around one handler call, keyed by the handler argument: those before the
   * method name and, across the dot, before the dot go to commentsBefore; those after the call
   * and, when the call is returned, after the return statement go to commentsAfter.
   */
  private static void collectComments(Segment part, JSExpression argument, PsiElement name, JSCallExpression call) {
    if (argument == null) return;
    PsiElement prev = iterateComments(part.commentsBefore, argument, PsiTreeUtil.skipWhitespacesBackward(name), false);
    if (PsiUtilCore.getElementType(prev) == JSTokenTypes.DOT) {
      prev = PsiTreeUtil.skipWhitespacesBackward(prev);
      iterateComments(part.commentsBefore, argument, prev, false);
    }

    iterateComments(part.commentsAfter, argument, PsiTreeUtil.skipWhitespacesForward(call), true);
    PsiElement parent = call.getParent();
    if (parent instanceof JSReturnStatement) {
      iterateComments(part.commentsAfter, argument, PsiTreeUtil.skipWhitespacesForward(parent), true);
    }
  }

  /**
   * Walks consecutive comments from prev in one direction. Backward, a comment is kept only if it
   * starts its own line, and the walk stops at the first comment that ends a line. Forward,
   * same-line comments are kept and the walk stops at one starting a new line, without keeping it.
   * Returns where it stopped, either that comment or the first non-comment element.
   */
  private static PsiElement iterateComments(MultiMap<JSExpression, LeafPsiElement> part,
                                            JSExpression argument,
                                            PsiElement prev,
                                            boolean forward) {
    while (prev instanceof PsiComment) {
      boolean hasNewline = hasNewline(forward, forward ? prev.getPrevSibling() : prev.getNextSibling());
      if (!forward && hasNewline(false, prev.getPrevSibling())) {
        part.putValue(argument, (LeafPsiElement)prev);
      }
      if (hasNewline) return prev;

      if (forward) {
        part.putValue(argument, (LeafPsiElement)prev);
      }
      prev = forward? PsiTreeUtil.skipWhitespacesForward(prev) : PsiTreeUtil.skipWhitespacesBackward(prev);
    }
    return prev;
  }

  /**
   * Scans consecutive whitespace siblings from sibling, moving backward when forward is true and
   * forward otherwise; true at the first one containing a line break, false at any non-whitespace
   * or null sibling.
   */
  private static boolean hasNewline(boolean forward, PsiElement sibling) {
    while (sibling instanceof PsiWhiteSpace) {
      String text = sibling.getText();
      if (StringUtil.containsAnyChar(text, "\r\n")) {
        return true;
      }
      sibling = forward ? sibling.getPrevSibling() : sibling.getNextSibling();
    }
    return false;
  }

  /**
   * Picks a variable name: the single plain parameter name of the handler function (directly, or
   * resolved from a reference), else defaultVarName, then made unique against the scope and the
   * names already introduced. The result is always added to introducedVars.
   */
  @NotNull
  private static String createVariableName(PsiElement expression,
                                           PsiElement extractedExpression,
                                           String defaultVarName,
                                           Set<String> introducedVars) {
    JSFunction function = ObjectUtils.tryCast(extractedExpression, JSFunction.class);
    if (function == null) {
      function =
        JSPsiImplUtils.getPossibleFunction(extractedExpression instanceof JSReferenceExpression ? ((JSReferenceExpression)extractedExpression).resolve() : extractedExpression);
    }
    if (function != null) {
      JSParameterListElement[] parameters = function.getParameters();
      if (parameters.length == 1 && parameters[0] instanceof JSParameter) {
        String name = parameters[0].getName();
        if (name != null) defaultVarName = name;
      }
    }
    defaultVarName = JSNameSuggestionsUtil.ensureUniqueVariableName(defaultVarName, expression, introducedVars, false, extractedExpression);
    introducedVars.add(defaultVarName);
    return defaultVarName;
  }
  /**
   * Collapses any-like types to a plain any with the same source and optimizes composite types
   * before their text is printed.
   */
  private static JSType simplifyType(JSType type) {
    if (type instanceof JSAnyType) return type;
    if (JSTypeUtils.isAnyType(type)) return JSAnyType.get(type.getSource());
    return JSCompositeTypeImpl.optimizeTypeIfComposite(type);
  }

  /**
   * Mutable single-entry map renaming the handler's parameter to the variable holding its
   * argument.
   */
  private static Map<String, String> createSingleValueMap(String param, String argName) {
    HashMap<String, String> map = ContainerUtil.newHashMap();
    map.put(param, argName);
    return map;
  }

  /**
   * Inlines a handler body with its parameter replaced by argName. Nested chains in the body are
   * converted first. With no argName or no parameter the converted body is returned as is; more
   * than one parameter, or an unnamed one, gives null. isSingleExpression is set when the result
   * is one expression statement. E.g. x => x + 1 with argName result0 gives result0 + 1.
   */
  private static String copyReplacingParam(JSFunctionExpression arg,
                                           PsiElement element,
                                           String argName,
                                           int globalIndex,
                                           String nextVarName,
                                           Set<String> introducedVars,
                                           String semicolon, Ref<Boolean> isSingleExpression) {
    String body = transformElement(element, globalIndex, nextVarName, introducedVars, semicolon, isSingleExpression);
    if (argName == null) return body;
    JSParameterListElement[] parameters = arg.getParameters();
    if (parameters.length == 0) return body;
    if (parameters.length != 1) return null;

    JSParameterListElement singleParam = parameters[0];
    String paramName = singleParam.getName();
    if (paramName == null) return null;

    // A destructuring parameter gets a unique new name for each bound variable; a plain parameter
    // maps straight to argName.
    Map<String, String> newNames = singleParam instanceof JSDestructuringParameter ?
                                   ContainerUtil.map2Map(arg.getParameterVariables(),
                                                         variable -> Pair.create(variable.getName(),
                                                                                 createVariableName(
                                                                                   arg.getParent(), arg, variable.getName(),
                                                                                   introducedVars))) :
                                   createSingleValueMap(paramName, argName);

    // The body is reparsed inside a temporary function with the original parameter text so
    // references can be resolved to that parameter; block braces are stripped first to avoid
    // nesting blocks.
    body = unwrapBlock(body);
    JSFunctionExpression tempFunction = (JSFunctionExpression)Objects.requireNonNull(
      JSChangeUtil.createExpressionWithContext("function f(" + singleParam.getText() + ") {" + body + "}", arg)).getPsi();

    JSBlockStatement bodyStatement = tempFunction.getBlock();
    if (bodyStatement == null) return null;
    JSStatement[] statements = bodyStatement.getStatements();
    isSingleExpression.set(statements.length==1 && statements[0] instanceof JSExpressionStatement);
    JSParameterListElement param = tempFunction.getParameters()[0];
    Set<JSParameter> variables = ContainerUtil.newHashSet(tempFunction.getParameterVariables());
    // Only unqualified references resolving to the temporary function's own parameters are
    // renamed, so obj.x or an inner variable shadowing the name stays unchanged.
    SyntaxTraverser.psiTraverser(tempFunction).filter(JSReferenceExpression.class)
      .filter(
        r -> r.getQualifier() == null && newNames.containsKey(r.getReferenceName()) && variables.contains(r.resolve()))
      .forEach(r -> r.replace(
        Objects.requireNonNull(JSChangeUtil.createExpressionWithContext(newNames.get(r.getReferenceName()), arg)).getPsi()));
    String text = bodyStatement.getText();
    String bodyText = unwrapBlock(text);

    // A destructuring parameter becomes a const declaration reading from argName, e.g. ({a}) with
    // result0 gives const {a} = result0, or {a: <new name>} when a had to be renamed.
    if (param instanceof JSDestructuringParameter) {
      bodyText = "const " + replaceNamesInDestructuring((JSDestructuringParameter)param, newNames) + " = " + argName + semicolon +
                 bodyText;
    }

    return bodyText;
  }

  /**
   * Strips one leading { and one trailing }; {} gives an empty string, and empty input is returned
   * unchanged.
   */
  @NotNull
  private static String unwrapBlock(@NotNull String body) {
    if (body.length() > 0 && body.charAt(0) == '{' && body.charAt(body.length() - 1) == '}') {
      return body.substring(1, body.length() - 1);
    }
    return body;
  }

  private static String replaceNamesInDestructuring(JSDestructuringParameter parameter, Map<String, String> newNames) {
    StringBuilder builder = new StringBuilder();
    appendDestructuringItem(builder, parameter, newNames);
    return builder.toString();
  }

  /**
   * Rebuilds a destructuring pattern with renamed bindings: a shorthand property whose name
   * changed becomes name: newName, other properties keep their key or a rest marker and recurse
   * into their target, and arrays list elements then any rest element.
   */
  private static void appendDestructuringItem(StringBuilder builder, JSInitializerOwner item, Map<String, String> names) {
    if (item instanceof JSVariable) {
      builder.append(names.get(item.getName()));
    }
    else if (item instanceof JSDestructuringElement) {
      JSDestructuringContainer target = ((JSDestructuringElement)item).getTarget();
      if (target instanceof JSDestructuringObject) {
        builder.append("{");
        JSDestructuringProperty[] properties = ((JSDestructuringObject)target).getProperties();
        for (int i = 0; i < properties.length; i++) {
          JSDestructuringProperty property = properties[i];
          if (property instanceof JSDestructuringShorthandedProperty) {
            String name = property.getName();
            String newName = names.get(name);
            if (!Objects.equals(name, newName)) {
              builder.append(name).append(": ").append(newName);
            }
            else {
              builder.append(name);
            }
          }
          else {
            if (property.isRest()) {
              builder.append("...");
            }
            else {
              builder.append(property.getName()).append(": ");
            }
            appendDestructuringItem(builder, property.getDestructuringElement(), names);
          }
          if (i != properties.length - 1) {
            builder.append(", ");
          }
        }
        builder.append("}");
      }
      else if (target instanceof JSDestructuringArray) {
        builder.append("[");
        JSInitializerOwner[] elements = ((JSDestructuringArray)target).getElements();
        for (int i = 0; i < elements.length; i++) {
          JSInitializerOwner element = elements[i];
          appendDestructuringItem(builder, element, names);
          if (i != elements.length - 1) {
            builder.append(", ");
          }
        }
        JSDestructuringArrayRestElement element = ((JSDestructuringArray)target).getRestElement();
        if (element != null) {
          if (elements.length > 0) builder.append(", ");
          builder.append("...");
          appendDestructuringItem(builder, element.getVariable(), names);
        }
        builder.append("]");
      }
    }
  }

  /**
   * Produces a handler body or chain source as text with nested promise chains converted. A call
   * that is itself a chain becomes statement text with globalIndex raised by one; for a statement
   * or block, each return or await of a call, outside nested functions, is converted and spliced
   * back in by text. Anything else is its own text and counts as a single expression.
   */
  private static String transformElement(PsiElement element,
                                         int globalIndex,
                                         String nextVarName,
                                         Set<String> introducedVars,
                                         String semicolon,
                                         Ref<Boolean> isSingleExpression) {
    boolean hasTypes = DialectDetector.hasFeature(element, JSLanguageFeature.TYPES);
    if (element instanceof JSCallExpression) {
      String chain = replacePromiseChain(introducedVars, hasTypes, (JSCallExpression)element, globalIndex + 1, nextVarName);
      if (chain != null) {
        isSingleExpression.set(true);
        return chain;
      }
    }
    else if (element instanceof JSSourceElement) {
      Map<PsiElement, String> chains = ContainerUtil.newHashMap();
      // Await expressions are searched as well because createCall rewrote returns in non-returning
      // handlers into assignments such as next = await p.then(f);.
      SyntaxTraverser.psiTraverser(element).forceIgnore((e) -> e instanceof JSFunction)
        .filter(e -> e instanceof JSReturnStatement ||
                     e instanceof JSPrefixExpression && ((JSPrefixExpression)e).getOperationSign() == JSTokenTypes.AWAIT_KEYWORD)
        .forEach((s) -> {
          JSExpression expression = s instanceof JSReturnStatement ? ((JSReturnStatement)s).getExpression() : ((JSPrefixExpression)s).getExpression();
          if (expression instanceof JSCallExpression) {
            chains.put(s, replacePromiseChain(introducedVars, hasTypes, (JSCallExpression)expression, globalIndex + 1, nextVarName));
          }
        });
      String text = element.getText();
      for (Map.Entry<PsiElement, String> entry : chains.entrySet()) {
        String value = entry.getValue();
        if (value == null) continue;
        String returnText = entry.getKey().getText();
        boolean replaced = false;
        if (nextVarName != null) {
          // When the handler's return was rewritten to next = <text>;, the whole assignment is
          // replaced, since the nested chain's code writes that variable itself; otherwise only
          // the first occurrence of the text is replaced.
          String possibleAssignment = nextVarName + " = " + returnText + semicolon;
          int i = text.indexOf(possibleAssignment);
          if (i >= 0) {
            text = StringUtil.replaceSubstring(text, new TextRange(i, i + possibleAssignment.length()), value);
            replaced = true;
          }
        }
        if (!replaced) {
          int i = text.indexOf(returnText);
          if (i >= 0) {
            text = StringUtil.replaceSubstring(text, new TextRange(i, i + returnText.length()), value);
          }
        }
      }
      return text;
    }

    isSingleExpression.set(true);
    return element.getText();
  }

  /**
   * Produces the code that runs one handler with argName as its argument, returning its result
   * when shouldReturn, otherwise assigning it to nextLevelVar; null means it cannot be inlined.
   * The handler's result type is appended to types when given, with Promise unwrapped when
   * awaited.
   */
  private static String createCall(JSExpression arg,
                                   String argName,
                                   String semicolon,
                                   boolean shouldReturn,
                                   String nextLevelVar,
                                   @Nullable List<JSType> types,
                                   boolean allowUndefined,
                                   boolean allowEmpty,
                                   int globalIndex, @NotNull Set<String> introducedVars,
                                   @NotNull JSTypeDeclaration[] typeArguments,
                                   boolean shouldReturnForUndefined) {
    if (allowEmpty && arg == null) {
      return "";
    }
    // An undefined or null handler does nothing, except as the fulfilment half of then(a, b),
    // where it must still pass the value on, e.g. result1 = result0;.
    if (allowUndefined && isNullOrUndefined(arg)) {
      if (shouldReturnForUndefined) {
        return shouldReturn ? ("return " + argName + semicolon) : (nextLevelVar + " = " + argName + semicolon);
      }
      return "";
    }

    // Prefix for the handler's value: return, or an assignment to the next variable.
    String returnStatementStart = shouldReturn ? "return " : nextLevelVar + " = ";
    if (arg instanceof JSFunctionExpression) {
      JSType returnType = ((JSFunctionExpression)arg).getReturnType();

      // Awaited when the handler is async or its return type is a Promise, any-like or code-based
      // type, so the next step gets a settled value.
      boolean shouldAwait = isAsync((JSFunction)arg) || isPromiseOrAny(returnType);
      if (shouldAwait) {
        returnStatementStart += "await ";
      }
      if (((JSFunctionExpression)arg).isShorthandArrowFunction()) {
        // A shorthand arrow contributes its single returned expression, prefixed with return or
        // assignment when it stays one expression; multi-statement text is used as produced.
        PsiElement exp = JSPsiImplUtils.tryGetArrowFunctionReturnExpression((JSFunction)arg);
        if (exp == null) return null;
        Ref<Boolean> isSingleExpression = Ref.create();
        String copy = copyReplacingParam((JSFunctionExpression)arg, exp, argName, globalIndex, shouldReturn ? null : nextLevelVar, introducedVars, semicolon, isSingleExpression);
        if (copy == null) return null;
        if (types != null) types.add(shouldAwait ? fixPromiseType(arg, returnType) : returnType);
        if (isSingleExpression.get() == Boolean.TRUE) {
          return returnStatementStart + copy + semicolon;
        }
        return copy;
      }

      StringBuilder allStatements = new StringBuilder();
      JSBlockStatement element = ((JSFunctionExpression)arg).getBlock();
      if (element == null) return null;
      PsiElement copy = element;
      // Returns inside a copy of the block, not in nested functions, are rewritten into
      // assignments to the next variable, leaving the original tree untouched; when returning, the
      // block is used as is.
      if (!shouldReturn) {
        copy = element.copy();
        String start = returnStatementStart;
        SyntaxTraverser.psiTraverser(copy).forceIgnore((e) -> e instanceof JSFunction)
          .filter(JSReturnStatement.class).filter((returnStatement) -> returnStatement.getExpression() != null)
          .forEach((s) -> s.replace(
            (Objects.requireNonNull(JSChangeUtil.createStatementFromTextWithContext(
              start + Objects.requireNonNull(s.getExpression()).getText() + semicolon, element))).getPsi()));
      }

      Ref<Boolean> isSingleExpression = Ref.create();
      String textOfElement = copyReplacingParam((JSFunctionExpression)arg, copy, argName, globalIndex, shouldReturn ? null : nextLevelVar, introducedVars, semicolon, isSingleExpression);
      // A single expression gets the statement separator unless it already ends with it.
      if (textOfElement != null && isSingleExpression.get() == Boolean.TRUE && !StringUtil.isEmpty(semicolon) && !StringUtil.endsWith(textOfElement, semicolon)) {
        textOfElement = textOfElement + semicolon;
      }
      if (!StringUtil.isEmptyOrSpaces(textOfElement)) {
        allStatements.append(StringUtil.trimEnd(StringUtil.trimStart(textOfElement, "{"), "}"));
      }
      if (types != null) types.add(shouldAwait ? fixPromiseType(arg, returnType) : returnType);
      return allStatements.toString();
    }

    // A handler given by reference must resolve to a function; anything else makes the chain
    // unconvertible.
    JSFunction possibleFunction =
      JSPsiImplUtils.getPossibleFunction((arg instanceof JSReferenceExpression ? ((JSReferenceExpression)arg).resolve() : arg));
    if (possibleFunction == null) return null;

    JSType type = possibleFunction.getReturnType();

    boolean shouldAwait = isAsync(possibleFunction) || isPromiseOrAny(type);
    if (shouldAwait) {
      returnStatementStart += "await ";
    }

    // Non-reference expressions are parenthesized so the call applies to the whole expression,
    // e.g. (a || b)(result0).
    String callText = arg instanceof JSReferenceExpression? arg.getText(): "(" + arg.getText() + ")";
    String callPart = getGenericText(typeArguments, possibleFunction) + "(" + (argName == null ? "" : argName) + ")";
    if (types != null) types.add(shouldAwait ? fixPromiseType(possibleFunction, type) : type);
    // The handler's result is returned or assigned to the next-level variable.
    return returnStatementStart + callText + callPart + semicolon;
  }

  /**
   * True only for an unqualified undefined reference or a null literal; a null argument gives
   * false.
   */
  private static boolean isNullOrUndefined(JSExpression arg) {
    if (arg instanceof JSReferenceExpression) {
      return (((JSReferenceExpression)arg).getQualifier()) == null && "undefined".equals(((JSReferenceExpression)arg).getReferenceName());
    }
    if (arg instanceof JSLiteralExpression) {
      return ((JSLiteralExpression)arg).getExpressionKind(false) == JSLiteralExpressionKind.NULL;
    }
    return false;
  }

  /**
   * Repeats the chain call's explicit type arguments on a TypeScript handler only when their count
   * matches its type parameters, e.g. <string> for function f<T>(x: T); otherwise empty.
   */
  private static String getGenericText(JSTypeDeclaration[] arguments, JSFunction function) {
    if (function instanceof TypeScriptFunction) {
      TypeScriptTypeParameter[] parameters = ((TypeScriptFunction)function).getTypeParameters();
      if (parameters.length == arguments.length && parameters.length > 0) {
        return "<" + StringUtil.join(arguments, (declaration) -> declaration.getText(), ", ") + ">";
      }
    }
    return "";
  }

  /**
   * Unwraps Promise<T> to T; any other type becomes any, sourced from the function when one is
   * given, else from the type.
   */
  @NotNull
  private static JSType fixPromiseType(PsiElement possibleFunction, JSType type) {
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (type instanceof JSGenericTypeImpl && isExactlyPromise(((JSGenericTypeImpl)type).getType())) {
      List<JSType> arguments = ((JSGenericTypeImpl)type).getArguments();
      if (arguments.size() == 1) {
        return arguments.get(0);
      }
    }
    return possibleFunction == null ? JSAnyType.get(type.getSource()) : JSAnyType.get(possibleFunction, true);
  }

  /**
   * Offered only for a non-async function whose return type is a Promise in TypeScript, or a
   * Promise or any-like type in JavaScript, and which has at least one return of a handler chain.
   */
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    JSFunction function = findFunction(element);
    if (function == null || isAsync(function)) return false;

    JSType returnType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(function.getReturnType());
    if (DialectDetector.isTypeScript(element) && !isPromise(returnType) || DialectDetector.isJavaScript(element) && !isPromiseOrAny(returnType)) {
      return false;
    }
    return getReturnStatementsWithPromiseHandlers(function).isNotEmpty();
  }

  private static boolean isAsync(JSFunction function) {
    return JSPsiImplUtils.hasModifier(function, JSAttributeList.ModifierType.ASYNC);
  }

  /**
   * Lazy traversal of the function's own returns, skipping nested functions, whose expression is a
   * handler call.
   */
  @NotNull
  private static JBIterable<JSReturnStatement> getReturnStatementsWithPromiseHandlers(JSFunction function) {
    return SyntaxTraverser.psiTraverser(function)
      .forceIgnore((element) -> element instanceof JSFunction)
      .filter(JSReturnStatement.class)
      .filter((statement) -> containsPromiseHandler(statement.getExpression()));
  }

  /**
   * True when the outermost call is then, catch or finally with a first argument that is a
   * function, a reference or a null literal.
   */
  private static boolean containsPromiseHandler(JSExpression expression) {
    if (!(expression instanceof JSCallExpression)) return false;
    JSExpression methodExpression = ((JSCallExpression)expression).getMethodExpression();
    if (methodExpression instanceof JSReferenceExpression && HANDLERS.contains(((JSReferenceExpression)methodExpression).getReferenceName())) {
      JSExpression[] arguments = ((JSCallExpression)expression).getArguments();
      return arguments.length > 0 && (arguments[0] instanceof JSFunction || arguments[0] instanceof JSReferenceExpression || ((arguments[0] instanceof JSLiteralExpression) &&
                                                                                                                                   ((JSLiteralExpression)arguments[0]).getExpressionKind(false) == JSLiteralExpressionKind.NULL));
    }
    return false;
  }

  /**
   * Accepts Promise itself or a generic Promise<T>, after expanding aliases.
   */
  private static boolean isPromise(@Nullable JSType type) {
    if (type == null) return false;
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (isExactlyPromise(type)) {
      return true;
    }
    if (type instanceof JSGenericTypeImpl) {
      return isExactlyPromise(((JSGenericTypeImpl)type).getType());
    }
    return false;
  }

  /**
   * Like isPromise but also accepts any-like and code-based types, for untyped code whose return
   * type is not known to be a Promise.
   */
  private static boolean isPromiseOrAny(@Nullable JSType type) {
    if (type == null) return false;
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (isExactlyPromise(type)) {
      return true;
    }
    if (JSTypeUtils.isAnyType(type)) {
      return true;
    }

    if (type instanceof JSCodeBasedType) return true;

    if (type instanceof JSGenericTypeImpl) {
      return isExactlyPromise(((JSGenericTypeImpl)type).getType());
    }
    return false;
  }

  /**
   * Compares the qualified name only, so any type named exactly Promise matches.
   */
  private static boolean isExactlyPromise(@NotNull JSType type) {
    return type instanceof JSTypeImpl && "Promise".equals(((JSTypeImpl)type).getQualifiedName().getQualifiedName());
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("javascript.intention.promise.to.async.name");
  }

  @Override
  public boolean startInWriteAction() {
    // In headless runs the whole invoke runs inside one write action; otherwise invoke opens write
    // actions itself around the rewrite and the reformat.
    return myHeadlessEnvironment;
  }

  /**
   * One step of the chain: a then handler plus the catch and finally calls that follow it in
   * source before the next then, with the comments around each handler.
   */
  private static class Segment {
    JSExpression thenExpression;
    List<JSExpression> catchExpressions = ContainerUtil.newArrayList();
    /**
     * Maps a catch handler to the finally that directly follows it, which becomes that try's
     * finally clause.
     */
    Map<JSExpression, JSExpression> finallyExpressions = ContainerUtil.newHashMap();
    /**
     * Finally handlers not paired with a catch, in walk order (last in source first).
     */
    List<JSExpression> otherFinallyExpressions = ContainerUtil.newArrayList();

    MultiMap<JSExpression, LeafPsiElement> commentsBefore = MultiMap.create();
    MultiMap<JSExpression, LeafPsiElement> commentsAfter = MultiMap.create();
    /**
     * Set when the then call had a second argument, which then sits first in catchExpressions
     * after reversal.
     */
    boolean sameBlockThenCatch = false;
  }

}
