/*
 * Builds, for one reference expression, a chain of type-narrowing operations by walking the
 * control-flow graph of its enclosing execution scope backward from the reference's own
 * instruction. The walk passes through instructions that have one predecessor and merges the
 * results of instructions that have several. Condition, switch-case, assignment, read,
 * array-mutation and call instructions become narrowing operations or resets to the declared type.
 * At the entry of a nested non-final scope the walk continues in the enclosing scope's flow.
 * Results are memoized per instruction, and loops are bounded by a stack of loop junctions and a
 * depth counter, all held in unsynchronized per-instance state. Subclasses supply the operations
 * for call expressions, the `in` keyword and discriminant containment.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSQualifiedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.controlflow.JSControlFlowService;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCaseBlockInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSEntryPointInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSInstructionWithReachability;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSLoopJunctionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSModificationInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSReadWriteInstruction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.guard.operations.JSCompositeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSDeclaredTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSDecoratorsOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSEmptyOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSMergeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByArrayMutationOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByEqualityOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByInstanceOfOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeBySwitchDiscriminantOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeBySwitchOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTruthinessOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTypeofOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTypeofSwitchOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSUnionOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByAssignmentOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByDiscriminantEqualityOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByDiscriminantTruthinessOperation;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base: subclasses must implement createNarrowByCallExpressionOperation,
 * containsMatchingReferenceDiscriminantCandidate and createNarrowTypeByInKeywordOperation, and may
 * override the protected creation and candidate hooks to change which operations are built.
 */
public abstract class JSControlFlowTypeGuard {

  private static final Logger LOGGER = Logger.getInstance(JSControlFlowTypeGuard.class);

  /**
   * Maximum number of nested getPrevFlowType frames; a frame deeper than 100 returns the declared
   * type instead of descending further, bounding recursion on long graphs.
   */
  private static final int CF_DEPTH_LIMIT = 100;

  /**
   * When true, every call instruction met during the walk drops the decorators gathered before it;
   * decided once in the constructor from what the reference resolves to.
   */
  private final boolean myResetDecoratorsOnAnyCall;
  /**
   * Number of getPrevFlowType frames currently active; it is incremented on entry and decremented
   * in a finally block, so early returns keep it balanced.
   */
  private final AtomicInteger myDepth = new AtomicInteger();
  /**
   * Loop junctions whose value is being computed; a junction reached again while it is on this
   * stack gets its provisional value instead of recursing.
   */
  private final ArrayDeque<Instruction> myLoopStack = new ArrayDeque<>();
  /**
   * Nearest enclosing execution scope of the reference, or null when the nearest candidate is a
   * class; null makes getNarrowedTypeOperations return the declared type.
   */
  @Nullable
  private final JSElement myStartControlFlowScope;
  /**
   * Local resolution of the leftmost qualifier (for a.b.c, of a), cached so isMatchingReference
   * need not resolve myReference again on every comparison.
   */
  @Nullable
  private final PsiElement myLocallyResolvedElement;

  /**
   * Array-mutation narrowing is applied only when this is true.
   */
  private final boolean myIsTypeScript;
  @NotNull
  protected final JSExpression myReference;
  /**
   * Memo of the operation computed per instruction; for loop junctions it also holds a provisional
   * value while the loop body is evaluated.
   */
  private final Map<Instruction, JSTypeOperation> myCalculatedTypes = ContainerUtil.newHashMap();

  /**
   * Field order matters: the start scope and the local resolution are computed first because
   * shouldResetDecoratorsOnAssignments takes both as input.
   */
  protected JSControlFlowTypeGuard(@NotNull JSReferenceExpression reference) {
    myReference = reference;
    myIsTypeScript = DialectDetector.isTypeScript(reference);
    myStartControlFlowScope = getStartControlFlowScope(reference);
    myLocallyResolvedElement = resolveReferenceExpressionLocally(getTopLeftExpression(reference));
    myResetDecoratorsOnAnyCall = shouldResetDecoratorsOnAssignments(
      myLocallyResolvedElement,
      myStartControlFlowScope,
      reference,
      getFirstQualifierName(reference)
    );
  }

  /**
   * Returns null for anything that is not a reference or has an empty name; otherwise takes the
   * last of the merged local resolve results, so it is null when nothing resolves locally.
   */
  @Nullable
  private static PsiElement resolveReferenceExpressionLocally(@Nullable PsiElement expression) {
    if (!(expression instanceof JSReferenceExpression)) return null;
    String name = ((JSReferenceExpression)expression).getReferenceName();

    if (StringUtil.isEmpty(name)) {
      return null;
    }

    return ContainerUtil.getLastItem(
      JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(name, expression, false)
    );
  }

  /**
   * Follows qualifiers down to the innermost one. For a.b.c the result is a. Any qualified
   * expression in the chain, including an indexed access, is followed.
   */
  @NotNull
  private static JSExpression getTopLeftExpression(@NotNull JSReferenceExpression expression) {
    JSExpression result = expression;
    PsiElement qualifier = expression.getQualifier();
    // The loop stops at the first qualifier that is not a qualified expression, such as a call,
    // and leaves result on the last qualified one; if that is an indexed access rather than a
    // reference, local resolution later yields null.
    while (qualifier instanceof JSQualifiedExpression) {
      result = (JSQualifiedExpression)qualifier;
      qualifier = ((JSQualifiedExpression)qualifier).getQualifier();
    }
    return result;
  }

  /**
   * Decides whether calls may invalidate narrowing. Tracing the code: a non-variable gives true,
   * and a const that is not a field gives false. An unqualified local symbol gives true unless its
   * declaring scope is the reference's scope, in which case the answer depends on whether a nested
   * scope declares or assigns topName. Every other case gives true. Example: `let x` in function
   * f, read unqualified in f, with no nested function assigning x, gives false, so calls keep x's
   * narrowing.
   */
  private static boolean shouldResetDecoratorsOnAssignments(@Nullable PsiElement resolveResult,
                                                            @Nullable PsiElement startControlFlowScope,
                                                            @NotNull JSReferenceExpression reference,
                                                            @NotNull String topName) {
    if (!(resolveResult instanceof JSVariable)) return true;
    if (((JSVariable)resolveResult).isConst() && !(resolveResult instanceof JSField)) return false;
    if (reference.getQualifier() == null && isLocalSymbol((JSVariable)resolveResult)) {
      // A start scope without a composite AST node cannot be searched for nested assignments, so
      // the code answers true and keeps resetting on calls.
      ASTNode node = startControlFlowScope == null ? null : startControlFlowScope.getNode();
      if (!(node instanceof CompositeElement)) {
        return true;
      }
      // A variable declared in a different execution scope, for example in an outer function, can
      // be changed by code outside this scope, so resetting is kept.
      JSElement variableDefaultScope = getStartControlFlowScope(resolveResult);
      if (variableDefaultScope != startControlFlowScope) {
        return true;
      }
      return JSTreeUtil.hasDeclarationOrAssignmentInNestedScopes(((CompositeElement)node), topName);
    }
    else {
      return true;
    }
  }

  /**
   * Counts as local a variable that reports itself local, or any variable in an ES6 or CommonJS
   * module file, where top-level declarations are not globals.
   */
  private static boolean isLocalSymbol(@NotNull JSVariable resolveResult) {
    if (resolveResult.isLocal()) return true;
    PsiFile containingFile = resolveResult.getContainingFile();
    if (containingFile instanceof JSFile) {
      JSFile.ModuleStatus status = ((JSFile)containingFile).getModuleStatus();
      if (status == JSFile.ModuleStatus.ES6 || status == JSFile.ModuleStatus.COMMONJS) {
        return true;
      }
    }
    return false;
  }

  /**
   * True for the target of an indexed definition such as `arr[i] = v`, and for `arr.push`,
   * `arr.unshift` or `arr.length` when that member access is not itself qualified further. For
   * example, `arr.push.call` gives false.
   */
  public static boolean isEvolvingArrayOperationTarget(@NotNull JSExpression expression) {
    PsiElement parent = expression.getParent();
    if (parent instanceof JSIndexedPropertyAccessExpression && parent.getParent() instanceof JSDefinitionExpression) {
      return true;
    }
    else if (expression instanceof JSReferenceExpression && parent instanceof JSReferenceExpression) {
      JSReferenceExpression parentExpression = (JSReferenceExpression)parent;
      if (parentExpression.getParent() instanceof JSReferenceExpression) {
        return false;
      }
      String name = parentExpression.getName();
      return isPushOrUnshiftName(name) || "length".equals(name);
    }
    return false;
  }

  public static boolean isPushOrUnshiftName(@Nullable String name) {
    return "push".equals(name) || "unshift".equals(name);
  }

  public static boolean isEmptyArrayExpression(@Nullable JSExpression expression) {
    return expression instanceof JSArrayLiteralExpression && ((JSArrayLiteralExpression)expression).isEmpty();
  }

  /**
   * Returns false before the cast to JSVariable for a missing config, a resolve result in another
   * file or a destructured element, so the cast is reached only for the remaining cases.
   */
  public static boolean useAutoTypes(@NotNull JSReferenceExpression reference,
                                     @NotNull PsiElement resolveResult,
                                     @Nullable TypeScriptConfig config) {
    /* Auto types are used only if
      - the noImplicitAny compiler option is enabled
      - resolveResult is from the same file and is not part of a destructuring
      - the variable has no explicit type, is not exported and is not ambient
    */
    if (config == null || !config.noImplicitAny() || !reference.getContainingFile().equals(resolveResult.getContainingFile())) {
      return false;
    }

    if(resolveResult.getParent() instanceof JSDestructuringContainer)
      return false;

    JSVariable result = (JSVariable)resolveResult;
    if (result.getTypeElement() != null) return false;
    JSAttributeList list = result.getAttributeList();
    if (list != null && list.hasModifier(JSAttributeList.ModifierType.EXPORT)) return false;

    return !TypeScriptPsiUtil.isAmbientDeclaration(resolveResult);
  }

  /**
   * Public entry point; read access must be held. The declared type is returned when there is no
   * start flow (the reference sits directly in a class) or when the flow has no instruction for
   * the reference.
   */
  @NotNull
  public final JSTypeOperation getNarrowedTypeOperations() {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    JSControlFlowService.JSControlFlow controlFlow = getStartControlFlow();
    if (controlFlow == null) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }
    Instruction instruction = getControlFlowInstruction(controlFlow, myReference);
    if (instruction == null) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }
    return getTypeAtFlowNode(controlFlow, instruction);
  }

  /**
   * Looks up the instruction whose element is context. If none exists, it logs at debug level with
   * the context's line number (-1 when no document is available) and returns null, which callers
   * treat as no narrowing.
   */
  @Nullable
  public Instruction getControlFlowInstruction(@NotNull JSControlFlowService.JSControlFlow controlFlow, @NotNull PsiElement context) {
    Instruction[] instructions = controlFlow.getInstructions();
    int indexOfElement = ControlFlowUtil.findInstructionNumberByElement(instructions, context);
    if (indexOfElement == -1) {
      Document document = PsiDocumentManager.getInstance(context.getProject()).getDocument(context.getContainingFile());
      int number = document == null ? -1 : document.getLineNumber(context.getNode().getStartOffset());
      LOGGER.debug("Control flow must contain all semantic elements for correct type inference, line " + number +
                   ", class " + context.getClass());
      return null;
    }
    return instructions[indexOfElement];
  }

  @Nullable
  private JSControlFlowService.JSControlFlow getStartControlFlow() {
    return getControlFlowScope(myStartControlFlowScope);
  }

  /**
   * Takes the nearest context that is either an execution scope or a class; a class counts as no
   * scope, so references whose nearest such context is a class are not analyzed.
   */
  @Nullable
  private static JSElement getStartControlFlowScope(@NotNull PsiElement context) {
    JSElement result = PsiTreeUtil.getContextOfType(context, JSExecutionScope.class, JSClass.class);

    return result instanceof JSClass ? null : result;
  }

  @Nullable
  public JSControlFlowService.JSControlFlow getControlFlowScope(@Nullable JSElement executionScope) {
    // Classes have no control flow of their own here, so they are rejected like a null scope.
    if (executionScope == null || executionScope instanceof JSClass) {
      return null;
    }

    return JSControlFlowService.getService(myReference.getProject()).getControlFlow(executionScope);
  }

  /**
   * Loop junctions skip the memo lookup and go straight to getTypeAtLoop, which manages its own
   * memo entries, including the provisional one. Any other instruction is computed once by
   * getTypeAtFlowNodeImpl and cached.
   */
  @NotNull
  private JSTypeOperation getTypeAtFlowNode(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                   @NotNull Instruction currentInstruction) {
    ProgressManager.checkCanceled();
    if (currentInstruction instanceof JSLoopJunctionInstruction) {
      return getTypeAtLoop(controlFlow, (JSLoopJunctionInstruction)currentInstruction);
    }

    JSTypeOperation type = myCalculatedTypes.get(currentInstruction);
    if (type != null) {
      return type;
    }

    type = getTypeAtFlowNodeImpl(controlFlow, currentInstruction);
    myCalculatedTypes.put(currentInstruction, type);
    return type;
  }

  /**
   * Walks backward along chains of single predecessors, skipping instructions unrelated to the
   * reference. Read/write and modification instructions return only when they concern the
   * reference. Case blocks, conditions and loop junctions always return. A node with several
   * predecessors hands off to getPrevFlowType, and a node with none ends the walk with the
   * declared type.
   */
  @NotNull
  private JSTypeOperation getTypeAtFlowNodeImpl(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                       @NotNull Instruction currentInstruction) {
    Set<Instruction> visitedInstructions = ContainerUtil.newHashSet();
    while (true) {
      if (currentInstruction == null) {
        break;
      }
      if (!visitedInstructions.add(currentInstruction)) {
        // there was a loop in control flow graph. Such control flow is not processed
        return JSDeclaredTypeOperation.DECLARED_TYPE;
      }
      else if (currentInstruction instanceof JSEntryPointInstruction) {
        // Reaching a scope's entry: file, module and non-expression function scopes end the walk.
        // Other scopes, such as function expressions, continue into the enclosing flow, but only
        // for unqualified references or non-reference expressions other than this; qualified
        // references and this stop here.
        PsiElement scope = ((JSEntryPointInstruction)currentInstruction).getScope();
        if (isFinalScope(scope)) {
          break;
        }
        boolean isReferenceExpression = myReference instanceof JSReferenceExpression;
        if (isReferenceExpression && ((JSReferenceExpression)myReference).getQualifier() == null
            || !isReferenceExpression && !(myReference instanceof JSThisExpression)) {
          return JSDecoratorsOperation.create(getTypeAtParentScope(scope), Collections.emptySet());
        }
        break;
      }
      else if (currentInstruction instanceof JSReadWriteInstruction) {
        // Under the reset flag a call discards earlier decorators by wrapping the previous flow
        // type in an empty decorator set; otherwise a null result from the read/write check means
        // the instruction is unrelated and the walk goes on.
        if (myResetDecoratorsOnAnyCall && ((JSReadWriteInstruction)currentInstruction).isCall()) {
          return JSDecoratorsOperation.create(getPrevFlowType(controlFlow, currentInstruction), Collections.emptySet());
        }
        JSTypeOperation assignmentType = getTypeAtFlowReadWrite(controlFlow, ((JSReadWriteInstruction)currentInstruction));
        if (assignmentType != null) {
          return assignmentType;
        }
      }
      // Runs after the read/write check, so an instruction that is both and already matched as an
      // assignment never reaches the mutation check.
      if (currentInstruction instanceof JSModificationInstruction) {
        JSTypeOperation result = getTypeAtFlowArrayMutation(controlFlow, (JSModificationInstruction)currentInstruction);
        if (result != null) {
          return result;
        }
      }
      if (currentInstruction instanceof JSCaseBlockInstruction) {
        return getTypeAtCaseBlock(controlFlow, (JSCaseBlockInstruction)currentInstruction);
      }
      else if (currentInstruction instanceof JSConditionInstruction) {
        return getTypeAtFlowCondition(controlFlow, (JSConditionInstruction)currentInstruction);
      }
      else if (currentInstruction instanceof JSLoopJunctionInstruction) {
        return getTypeAtLoop(controlFlow, (JSLoopJunctionInstruction)currentInstruction);
      }

      Collection<Instruction> prevInstructions = currentInstruction.allPred();
      switch (prevInstructions.size()) {
        case 1:
          currentInstruction = ContainerUtil.getFirstItem(prevInstructions);
          break;
        case 0:
          currentInstruction = null;
          break;
        default:
          // Several predecessors are handled by getPrevFlowType, which merges them and applies the
          // depth limit.
          return getPrevFlowType(controlFlow, currentInstruction);
      }
    }

    return JSDeclaredTypeOperation.DECLARED_TYPE;
  }

  /**
   * Protected so subclasses can widen the set of scopes where narrowing stops. Function
   * expressions are excluded, so narrowing can flow into a callback from its enclosing function.
   */
  protected boolean isFinalScope(@NotNull PsiElement scope) {
    return scope instanceof JSFile ||
           scope instanceof TypeScriptModule ||
           ES6PsiUtil.isEmbeddedModule(scope) ||
           scope instanceof JSFunction && !(scope instanceof JSFunctionExpression);
  }

  /**
   * On the first visit the junction is pushed and its entry predecessors are evaluated. That
   * result is stored as a provisional memo value, so a back edge that reaches the junction again
   * returns it instead of recursing. Back-edge predecessors are then unioned in, the junction is
   * popped, and the final value is stored. Example: `x = null; while (c) { x = 1; }` unions the
   * pre-loop chain with the body chain, whose walk stops at the provisional value.
   */
  @NotNull
  private JSTypeOperation getTypeAtLoop(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                               @NotNull JSLoopJunctionInstruction instruction) {
    JSTypeOperation currentValue = myCalculatedTypes.get(instruction);

    if (!myLoopStack.contains(instruction) && currentValue == null) {
      myLoopStack.push(instruction);

      JSTypeOperation resultType = getRegularPredTypes(controlFlow, instruction.getRegularPred());
      myCalculatedTypes.put(instruction, resultType);
      Collection<Instruction> jumps = instruction.getJumpPred();

      if (!jumps.isEmpty()) {
        resultType = JSUnionOperation.create(resultType, getPrevFlowTypeForInstructions(controlFlow, jumps), true);
      }

      myLoopStack.pop();
      myCalculatedTypes.put(instruction, resultType);

      return resultType;
    }

    // A finished junction returns its cached value. A junction re-entered before even its
    // provisional value exists returns NO_OPERATION, which narrowTypeOperation short-circuits on
    // and merging propagates.
    return currentValue == null ? JSEmptyOperation.NO_OPERATION : currentValue;
  }

  @NotNull
  private JSTypeOperation getRegularPredTypes(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                     @NotNull Collection<Instruction> regularPreds) {
    // A junction with no entry predecessors starts from the declared type.
    return regularPreds.size() > 0 ?
           getPrevFlowTypeForInstructions(controlFlow, regularPreds) :
           JSDeclaredTypeOperation.DECLARED_TYPE;
  }

  @Nullable
  private JSTypeOperation getTypeAtFlowReadWrite(@NotNull final JSControlFlowService.JSControlFlow controlFlow,
                                                        @NotNull final JSReadWriteInstruction currentInstruction) {
    // Only a pure Read goes to the read handler; Write and ReadWrite accesses are treated as
    // assignments.
    ReadWriteAccessDetector.Access access = currentInstruction.getAccess();

    if (access == ReadWriteAccessDetector.Access.Read) {
      return getTypeAtFlowRead(controlFlow, currentInstruction);
    }
    else {
      return getTypeAtFlowAssignment(controlFlow, currentInstruction, access);
    }
  }

  /**
   * Handles a read of x as the qualifier of `x.foo`, where x matches the tracked reference but is
   * not the reference itself. Evaluation past `x.foo` implies x was neither null nor undefined, so
   * the previous type gets the NOTNULL_NOTUNDEFINED decorators. Any other read returns null and
   * the walk continues.
   */
  @Nullable
  private JSTypeOperation getTypeAtFlowRead(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                   @NotNull JSReadWriteInstruction currentInstruction) {
    PsiElement element = currentInstruction.getElement();
    if (element != myReference && element instanceof JSReferenceExpression) {
      PsiElement parent = element.getParent();
      if (parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getQualifier() == element) {
        if (isMatchingReference(myReference, element)) {
          JSTypeOperation prev = getPrevFlowType(controlFlow, currentInstruction);
          return JSDecoratorsOperation.create(prev, JSTypeGuardChecker.NOTNULL_NOTUNDEFINED);
        }
      }
    }
    return null;
  }


  /**
   * If the compared expression contains the reference itself, no narrowing is added. The polarity
   * flag is isNegativeSign(sign) != assumeTrue. For `x === null` in the true branch that is false
   * != true, which is true. For `x !== null` in the true branch it is true != true, which is
   * false.
   */
  @NotNull
  protected JSTypeOperation narrowTypeByEquality(@NotNull JSTypeOperation prev,
                                                 @NotNull IElementType sign,
                                                 @NotNull JSExpression expression,
                                                 boolean assumeTrue) {
    return PsiTreeUtil.isAncestor(expression, myReference, false)
           ? prev
           : new JSNarrowTypeByEqualityOperation(prev, sign, expression, JSTypeGuardChecker.isNegativeSign(sign) != assumeTrue);
  }

  /**
   * In the true branch both operands hold, so narrowing is applied left then right. In the false
   * branch either the left operand is false, or it is true and the right is false, and the two
   * outcomes are unioned. Example: in the else of `if (x && x.y)`, x is falsy or x is truthy with
   * x.y falsy.
   */
  @NotNull
  private JSTypeOperation narrowTypeByAnd(@NotNull JSTypeOperation prevOperation,
                                          @NotNull JSBinaryExpression expr,
                                          boolean assumeTrue) {
    if (assumeTrue) {
      return narrowTypeOperation(narrowTypeOperation(prevOperation, expr.getLOperand(), true), expr.getROperand(), true);
    }
    else {
      JSTypeOperation type1 = narrowTypeOperation(prevOperation, expr.getLOperand(), false);
      JSTypeOperation type2 =
        narrowTypeOperation(narrowTypeOperation(prevOperation, expr.getLOperand(), true), expr.getROperand(), false);
      return JSUnionOperation.create(type1, type2, false);
    }
  }

  /**
   * Mirror of the && case: in the true branch either the left operand holds, or it fails and the
   * right holds, giving a union. In the false branch both fail, applied in sequence.
   */
  @NotNull
  private JSTypeOperation narrowTypeByOr(@NotNull JSTypeOperation prevOperation,
                                         @NotNull JSBinaryExpression expr,
                                         boolean assumeTrue) {
    if (assumeTrue) {
      return JSUnionOperation.create(
        narrowTypeOperation(prevOperation, expr.getLOperand(), true),
        narrowTypeOperation(narrowTypeOperation(prevOperation, expr.getLOperand(), false), expr.getROperand(), true),
        false
      );
    }
    else {
      return narrowTypeOperation(narrowTypeOperation(prevOperation, expr.getLOperand(), false), expr.getROperand(), false);
    }
  }

  /**
   * Base hook ignores assumeTrue and sign; subclasses may use them to refuse some equality
   * discriminants.
   */
  protected boolean isMatchingReferenceDiscriminantByEqualityCandidate(@Nullable PsiElement expression,
                                                                 boolean assumeTrue,
                                                                 @NotNull IElementType sign) {
    return isMatchingReferenceDiscriminantCandidate(expression);
  }

  /**
   * The left operand is unwrapped to its reference candidate first. A direct match adds an
   * instanceof operation, unless the right operand is missing. When the left side is instead a
   * qualifier of the tracked reference, as in tracking a.b and testing `a instanceof C`,
   * everything gathered so far is replaced by the declared type.
   */
  @NotNull
  private JSTypeOperation narrowTypeByInstanceof(@NotNull JSTypeOperation prevOperation,
                                                 @NotNull JSBinaryExpression expr,
                                                 boolean assumeTrue) {
    JSExpression left = JSTypeGuardUtil.getReferenceCandidate(expr.getLOperand());
    if (left == null) return prevOperation;
    if (isMatchingReference(myReference, left)) {
      JSExpression operand = expr.getROperand();
      return operand != null ? new JSNarrowTypeByInstanceOfOperation(prevOperation, operand, assumeTrue) : prevOperation;
    }

    return containsMatchingReference(myReference, left) ? JSDeclaredTypeOperation.DECLARED_TYPE : prevOperation;
  }

  /**
   * start and end are clause indices; with no clauses, or with end past the clause count, nothing
   * is narrowed. Three switch heads are recognized: `switch (x)`, `switch (x.kind)` where x
   * matches, and `switch (typeof x)`.
   */
  @NotNull
  protected final JSTypeOperation getTypeAtSwitchClause(@NotNull JSTypeOperation prevOperation,
                                                        @NotNull JSSwitchStatement statement,
                                                        int start,
                                                        int end) {
    JSCaseClause[] clauses = statement.getCaseClauses();
    if (clauses.length == 0 || clauses.length < end) {
      return prevOperation;
    }
    JSExpression expression = statement.getSwitchExpression();
    if (isMatchingReference(myReference, expression)) {
      return new JSNarrowTypeBySwitchDiscriminantOperation(prevOperation, statement, start, end);
    }

    else if (expression instanceof JSReferenceExpression && isMatchingReferenceDiscriminantCandidate(expression)) {
      return new JSNarrowTypeBySwitchOperation(
        prevOperation,
        statement,
        (JSReferenceExpression)expression, start, end
      );
    }
    else if (expression instanceof JSPrefixExpression) {
      JSPrefixExpression prefix = ((JSPrefixExpression)expression);
      JSExpression prefixExpression = prefix.getExpression();
      if (prefix.getOperationSign() == JSTokenTypes.TYPEOF_KEYWORD && isMatchingReference(myReference, prefixExpression)) {
        return JSNarrowTypeByTypeofSwitchOperation.create(prevOperation, statement, start, end);
      }
    }
    return prevOperation;
  }

  @NotNull
  protected JSTypeOperation narrowByCallExpression(@NotNull JSTypeOperation prev,
                                                   @NotNull JSCallExpression expr,
                                                   boolean assumeTrue) {
    return createNarrowByCallExpressionOperation(prev, expr, assumeTrue);
  }

  /**
   * Central dispatcher for condition expressions. NO_OPERATION passes through untouched so no
   * chain is built on an unresolved loop value. Logical not flips assumeTrue and parentheses are
   * unwrapped, so `!(x)` reaches the reference case with assumeTrue false. Unrecognized
   * expressions leave the type unchanged.
   */
  @NotNull
  protected final JSTypeOperation narrowTypeOperation(@NotNull JSTypeOperation prevOperation,
                                                             @Nullable JSExpression expression,
                                                             boolean assumeTrue)  {
   ProgressManager.checkCanceled();

    if (prevOperation == JSEmptyOperation.NO_OPERATION) {
      return prevOperation;
    }
    if (expression instanceof JSSuperExpression ||
        expression instanceof JSThisExpression ||
        expression instanceof JSReferenceExpression) {
      return narrowTypeByTruthiness(prevOperation, expression, assumeTrue);
    }
    if (expression instanceof JSCallExpression) {
      return narrowByCallExpression(prevOperation, (JSCallExpression)expression, assumeTrue);
    }
    else if (expression instanceof JSParenthesizedExpression) {
      return narrowTypeOperation(prevOperation, ((JSParenthesizedExpression)expression).getInnerExpression(), assumeTrue);
    }
    else if (expression instanceof JSBinaryExpression) {
      return narrowTypeByBinaryExpression(prevOperation, (JSBinaryExpression)expression, assumeTrue);
    }
    else if (expression instanceof JSPrefixExpression && ((JSPrefixExpression)expression).getOperationSign() == JSTokenTypes.EXCL) {
      return narrowTypeOperation(prevOperation, ((JSPrefixExpression)expression).getExpression(), !assumeTrue);
    }
    return prevOperation;
  }

  /**
   * Overridable factory used whenever the tracked reference itself is tested for truthiness.
   */
  protected JSTypeOperation createNarrowTypeByTruthinessOperation(@NotNull JSTypeOperation prev, boolean assumeTrue) {
    return new JSNarrowTypeByTruthinessOperation(prev, assumeTrue);
  }

  /**
   * For `if (x.kind)` narrows x by the property name kind; an unnamed reference leaves the type
   * unchanged.
   */
  @NotNull
  protected JSTypeOperation createNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prev,
                                                                              @NotNull JSReferenceExpression expression,
                                                                              boolean assumeTrue) {
    String name = expression.getReferenceName();
    if (name == null) {
      return prev;
    }

    return new TypeScriptNarrowTypeByDiscriminantTruthinessOperation(prev, name, assumeTrue);
  }

  @NotNull
  protected abstract JSTypeOperation createNarrowByCallExpressionOperation(@NotNull JSTypeOperation prev,
                                                                           @NotNull JSCallExpression callExpression,
                                                                           boolean assumeTrue);

  /**
   * Tries a direct truthiness test of the reference first, then a `x.prop` discriminant test. As a
   * last step, the subclass containment check decides whether the expression is related enough to
   * discard earlier narrowing in favor of the declared type.
   */
  @NotNull
  private JSTypeOperation narrowTypeByTruthiness(@NotNull JSTypeOperation prev,
                                                        @Nullable JSExpression expression,
                                                        boolean assumeTrue) {
    if (expression == null) {
      return prev;
    }

    if (isMatchingReference(myReference, expression)) {
      return createNarrowTypeByTruthinessOperation(prev, assumeTrue);
    }

    if (expression instanceof JSReferenceExpression && isMatchingReferenceDiscriminantByTruthinessCandidate(expression)) {
      return createNarrowTypeByDiscriminantTruthinessOperation(prev, (JSReferenceExpression)expression, assumeTrue);
    }

    return containsMatchingReferenceDiscriminantCandidate(myReference, expression) ? JSDeclaredTypeOperation.DECLARED_TYPE : prev;
  }

  protected abstract boolean containsMatchingReferenceDiscriminantCandidate(@Nullable PsiElement source, @Nullable PsiElement target);

  protected boolean isMatchingReferenceDiscriminantByTruthinessCandidate(@Nullable PsiElement expression) {
    return isMatchingReferenceDiscriminantCandidate(expression);
  }

  /**
   * True only for `q.name` where q matches the tracked reference. Example: when tracking x,
   * `x.kind` is a candidate, while a bare `x` (no qualifier) and `y.kind` are not.
   */
  protected boolean isMatchingReferenceDiscriminantCandidate(@Nullable PsiElement expression) {
    if (!(expression instanceof JSReferenceExpression)) return false;

    JSReferenceExpression referenceExpression = (JSReferenceExpression)expression;
    String name = referenceExpression.getReferenceName();
    if (name == null) return false;

    JSExpression qualifier = referenceExpression.getQualifier();
    if (qualifier == null) return false;

    return isMatchingReference(myReference, qualifier);
  }

  /**
   * Checks each qualifier of source, not source itself, against target, stopping when a qualifier
   * is no longer a qualified reference. Example: with source a.b.c and target a.b, the first
   * qualifier matches, giving true; target c never matches.
   */
  @Contract("_,null -> false")
  protected final boolean containsMatchingReference(@Nullable PsiElement source, @Nullable PsiElement target) {
    while (isPropertyAccessExpression(source)) {
      source = ((JSReferenceExpression)source).getQualifier();
      if (isMatchingReference(source, target)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Structural match of two reference chains. Only the target side is unwrapped from assignment
   * and definition to the assigned expression. Names must be equal and non-null, and qualifiers
   * are compared recursively. For unqualified names both must resolve locally to the same element,
   * falling back to same-file when both resolve to nothing. Example: two occurrences of `a.b`
   * match when both `a`s resolve to one declaration.
   */
  protected final boolean isMatchingReference(@Nullable PsiElement source, @Nullable PsiElement target) {
    if (target == null || source == null) return false;
    if (target == source) return true;

    if (target instanceof JSAssignmentExpression) {
      target = ((JSAssignmentExpression)target).getDefinitionExpression();
    }

    if (target instanceof JSDefinitionExpression) {
      target = ((JSDefinitionExpression)target).getExpression();
    }

    if (source instanceof JSReferenceExpression && target instanceof JSReferenceExpression) {
      String targetName = ((JSReferenceExpression)target).getReferenceName();
      String sourceName = ((JSReferenceExpression)source).getReferenceName();
      if (!StringUtil.equals(targetName, sourceName) || targetName == null || sourceName == null) {
        return false;
      }
      JSExpression targetQualifier = ((JSReferenceExpression)target).getQualifier();
      JSExpression sourceQualifier = ((JSReferenceExpression)source).getQualifier();

      if (targetQualifier == null) {
        if (sourceQualifier != null) return false;

        // Reuses the cached resolution whenever a side is myReference itself, avoiding a repeated
        // local resolve for the most common comparison.
        PsiElement sourceElement = myReference == source ? myLocallyResolvedElement : resolveReferenceExpressionLocally(source);
        PsiElement targetElement = myReference == target ? myLocallyResolvedElement : resolveReferenceExpressionLocally(target);

        if (sourceElement != targetElement) return false;
        if (sourceElement == null) {
          return Objects.equals(source.getContainingFile(), target.getContainingFile());
        }
        return true;
      }

      // A qualified target with an unqualified source reaches here with a null qualifier and fails
      // the null check.
      return isMatchingReference(targetQualifier, sourceQualifier);
    }

    // A declaration matches a reference by name and local resolution, which lets declarations with
    // initializers count as assignments to the tracked variable.
    if (source instanceof JSVariable && target instanceof JSReferenceExpression) {
      return isMatchingReferenceForVariable((JSFieldVariable)source, (JSReferenceExpression)target);
    }
    if (source instanceof JSReferenceExpression && target instanceof JSVariable) {
      return isMatchingReferenceForVariable((JSFieldVariable)target, (JSReferenceExpression)source);
    }

    if (source instanceof JSThisExpression && target instanceof JSThisExpression) {
      return true;
    }

    if (source instanceof JSSuperExpression && target instanceof JSSuperExpression) {
      return true;
    }

    return false;
  }

  /**
   * A qualified reference never matches a variable. Otherwise the names must be equal and the
   * reference must resolve locally to exactly this variable, using the cached resolution when the
   * reference is myReference.
   */
  private boolean isMatchingReferenceForVariable(@NotNull JSFieldVariable variable, @NotNull JSReferenceExpression expression) {
    JSExpression qualifier = expression.getQualifier();
    if (qualifier != null) {
      return false;
    }

    String name = expression.getReferenceName();
    String varName = variable.getName();
    if (!StringUtil.equals(name, varName)) {
      return false;
    }

    if (expression == myReference) {
      return variable.equals(myLocallyResolvedElement);
    }
    return variable.equals(resolveReferenceExpressionLocally(expression));
  }

  private static boolean isPropertyAccessExpression(@Nullable PsiElement element) {
    return element instanceof JSReferenceExpression && ((JSReferenceExpression)element).getQualifier() != null;
  }

  /**
   * Dispatch by operator. A condition like `if (x = f())` is judged by the truthiness of its left
   * operand. For a comma expression only the right operand decides the outcome. For `"prop" in x`
   * the narrowing needs a string literal whose value is not blank.
   */
  @NotNull
  protected final JSTypeOperation narrowTypeByBinaryExpression(@NotNull JSTypeOperation prevOperation,
                                                                      @NotNull JSBinaryExpression expression,
                                                                      boolean assumeTrue) {
    final IElementType sign = expression.getOperationSign();
    if (sign == null) {
      return prevOperation;
    }
    if (sign == JSTokenTypes.ANDAND) {
      return narrowTypeByAnd(prevOperation, expression, assumeTrue);
    }
    if (sign == JSTokenTypes.OROR) {
      return narrowTypeByOr(prevOperation, expression, assumeTrue);
    }
    if (sign == JSTokenTypes.EQ) {
      return narrowTypeByTruthiness(prevOperation, expression.getLOperand(), assumeTrue);
    }
    if (sign == JSTokenTypes.INSTANCEOF_KEYWORD) {
      return narrowTypeByInstanceof(prevOperation, expression, assumeTrue);
    }
    else if (sign == JSTokenTypes.COMMA) {
      return narrowTypeOperation(prevOperation, expression.getROperand(), assumeTrue);
    }
    else if (sign == JSTokenTypes.IN_KEYWORD) {
      JSExpression lOperand = expression.getLOperand();
      JSExpression candidate = JSTypeGuardUtil.getReferenceCandidate(expression.getROperand());
      if (lOperand instanceof JSLiteralExpression &&
          ((JSLiteralExpression)lOperand).isStringLiteral() &&
          isMatchingReference(myReference, candidate)) {
        String value = ((JSLiteralExpression)lOperand).getStringValue();
        if (!StringUtil.isEmptyOrSpaces(value)) {
          return createNarrowTypeByInKeywordOperation(prevOperation, lOperand, value, assumeTrue);
        }
        return prevOperation;
      }
    }
    else if (sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.NE || sign == JSTokenTypes.NEQEQ || sign == JSTokenTypes.EQEQEQ) {
      // Both sides are unwrapped to reference candidates; if either cannot be unwrapped, nothing
      // is narrowed.
      final JSExpression left = JSTypeGuardUtil.getReferenceCandidate(expression.getLOperand());
      final JSExpression right = JSTypeGuardUtil.getReferenceCandidate(expression.getROperand());

      if (left == null || right == null) {
        return prevOperation;
      }

      // The order of checks matters: typeof comparisons on either side come first, then a direct
      // match on either side, then `x.prop` discriminants. If none applies but either side
      // contains a discriminant chain of the reference, the narrowing is reset to the declared
      // type.
      final JSPrefixExpression leftTypeOf = JSTypeGuardChecker.getTypeOfPrefixExpression(left);

      if (leftTypeOf != null && JSTypeGuardChecker.isStringLiteralExpression(right)) {
        return narrowTypeByTypeof(prevOperation, leftTypeOf, sign, (JSLiteralExpression)right, assumeTrue);
      }

      final JSPrefixExpression rightTypeOf = JSTypeGuardChecker.getTypeOfPrefixExpression(right);

      if (rightTypeOf != null && JSTypeGuardChecker.isStringLiteralExpression(left)) {
        return narrowTypeByTypeof(prevOperation, rightTypeOf, sign, (JSLiteralExpression)left, assumeTrue);
      }

      if (isMatchingReference(myReference, left)) {
        return narrowTypeByEquality(prevOperation, sign, right, assumeTrue);
      }

      if (isMatchingReference(myReference, right)) {
        return narrowTypeByEquality(prevOperation, sign, left, assumeTrue);
      }

      if (isMatchingReferenceDiscriminantByEqualityCandidate(left, assumeTrue, sign)) {
        return narrowTypeByDiscriminantEquality(prevOperation, assumeTrue, sign, right, left);
      }

      if (isMatchingReferenceDiscriminantByEqualityCandidate(right, assumeTrue, sign)) {
        return narrowTypeByDiscriminantEquality(prevOperation, assumeTrue, sign, left, right);
      }

      if (containsMatchingReferenceDiscriminantCandidate(myReference, left) || containsMatchingReferenceDiscriminantCandidate(myReference, right)) {
        return JSDeclaredTypeOperation.DECLARED_TYPE;
      }
    }
    return prevOperation;
  }

  @NotNull
  protected abstract JSTypeOperation createNarrowTypeByInKeywordOperation(@NotNull JSTypeOperation prevOperation, @NotNull PsiElement refExpr , @NotNull String name, boolean isTrue);

  /**
   * expression is the `x.kind` side and toCheck the value it is compared with; the property name
   * and the same polarity rule as plain equality produce a discriminant operation.
   */
  @NotNull
  protected JSTypeOperation narrowTypeByDiscriminantEquality(@NotNull JSTypeOperation prev,
                                                             boolean assumeTrue,
                                                             IElementType sign,
                                                             JSExpression toCheck,
                                                             JSExpression expression) {
    if (!(expression instanceof JSReferenceExpression) || toCheck == null) {
      return prev;
    }
    JSReferenceExpression refExpression = (JSReferenceExpression)expression;
    String propertyName = refExpression.getReferenceName();
    if (StringUtil.isEmpty(propertyName)) {
      return prev;
    }
    return new TypeScriptNarrowTypeByDiscriminantEqualityOperation(prev, sign, toCheck, propertyName, JSTypeGuardChecker.isNegativeSign(sign) != assumeTrue);
  }

  /**
   * Handles `typeof x === "string"`: the typeof operand must match the tracked reference and the
   * literal must be non-empty; polarity follows the same sign/branch rule as equality.
   */
  @NotNull
  protected JSTypeOperation narrowTypeByTypeof(@NotNull JSTypeOperation prevOperation,
                                               @NotNull JSPrefixExpression typeOfExpr,
                                               @NotNull IElementType sign,
                                               @NotNull JSLiteralExpression literal,
                                               boolean isTrue) {
    JSExpression target = JSTypeGuardUtil.getReferenceCandidate(typeOfExpr.getExpression());

    if (!isMatchingReference(myReference, target)) {
      return prevOperation;
    }

    String value = literal.getStringValue();
    if (StringUtil.isEmpty(value)) {
      return prevOperation;
    }

    return new JSNarrowTypeByTypeofOperation(prevOperation, value, JSTypeGuardChecker.isNegativeSign(sign) != isTrue);
  }

  /**
   * The assigned target is taken from the assignment, definition, variable or for-in element. A
   * matching target produces an assignment operation. An assignment to a qualifier of the
   * reference, as in tracking a.b and seeing `a = ...`, resets to the declared type. Anything else
   * returns null so the walk continues.
   */
  @Nullable
  private JSTypeOperation getTypeAtFlowAssignment(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                         @NotNull final JSReadWriteInstruction currentInstruction,
                                                         @NotNull ReadWriteAccessDetector.Access access) {
    PsiElement element = currentInstruction.getElement();
    JSElement referenceExpressionCandidate = getAssignTarget(element);

    if (referenceExpressionCandidate == null) {
      return null;
    }
    if (isMatchingReference(myReference, referenceExpressionCandidate)) {
      boolean isDeclarationPlace = element instanceof JSFieldVariable;
      JSExpression initializer = JSTypeGuardUtil.getInitializerExpression(element);
      // The loop variable declared by `for (var k in o)` has no initializer but is still assigned,
      // so it resets to the declared type.
      if(initializer == null && isDeclarationPlace) {
        PsiElement parent = JSResolveUtil.findParent(element);
        if(parent instanceof JSForInStatement) {
          JSVarStatement statement = ((JSForInStatement)parent).getDeclarationStatement();
          if(statement == element.getParent()) {
            return JSDeclaredTypeOperation.DECLARED_TYPE;
          }
        }
      }
      // Only a non-field, function-scoped variable may be redeclared. For `var x = 1; var x =
      // "s";` the second declaration continues from the previous flow type, while a let, const or
      // field declaration starts from the declared type.
      boolean allowsReDeclaration = !(element instanceof JSField) && element instanceof JSVariable && !((JSVariable)element).hasBlockScope();
      JSTypeOperation prevType = isDeclarationPlace && !allowsReDeclaration
                                 ? JSDeclaredTypeOperation.DECLARED_TYPE
                                 : getPrevFlowType(controlFlow, currentInstruction);
      // NO_OPERATION from an unresolved loop is passed through rather than wrapped.
      return prevType == JSEmptyOperation.NO_OPERATION
             ? prevType
             : createNarrowTypeByAssigmentOperation(prevType, element, access, initializer, isDeclarationPlace);
    }
    if (containsMatchingReference(myReference, element)) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }

    return null;
  }

  @NotNull
  protected JSTypeOperation createNarrowTypeByAssigmentOperation(@NotNull JSTypeOperation prev,
                                                        @NotNull PsiElement element,
                                                        @NotNull ReadWriteAccessDetector.Access access,
                                                        @Nullable JSExpression initializer,
                                                        boolean isDeclarationPlace) {
    return new TypeScriptNarrowTypeByAssignmentOperation(prev, element, access, initializer, isDeclarationPlace);
  }

  /**
   * Climbs from the entered scope, collecting it and every ancestor until the nearest control-flow
   * scope; a class on the way means the declared type. The first collected element (innermost
   * first) that has an instruction in the outer flow is where the walk resumes. For example, a
   * callback's own expression is tried before the call that contains it.
   */
  @NotNull
  protected JSTypeOperation getTypeAtParentScope(@NotNull PsiElement scope) {
    PsiElement parent = scope.getParent();
    ArrayList<PsiElement> candidateParents = ContainerUtil.newArrayList(scope);
    JSElement cfScope = null;

    while (parent != null) {
      if (parent instanceof JSClass) {
        return JSDeclaredTypeOperation.DECLARED_TYPE;
      }
      if (parent instanceof JSElement && JSControlFlowService.isControlFlowScope(parent)) {
        cfScope = (JSElement)parent;
        break;
      }
      candidateParents.add(parent);
      parent = parent.getParent();
    }

    if (cfScope == null) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }

    JSControlFlowService.JSControlFlow flowScope = getControlFlowScope(cfScope);
    if (flowScope == null) {
      return JSDeclaredTypeOperation.DECLARED_TYPE;
    }

    Instruction[] instructions = flowScope.getInstructions();

    for (PsiElement candidateScope : candidateParents) {
      int numberByElement = ControlFlowUtil.findInstructionNumberByElement(instructions, candidateScope);
      if (numberByElement != -1) {
        return getTypeAtFlowNode(flowScope, instructions[numberByElement]);
      }
    }

    return JSDeclaredTypeOperation.DECLARED_TYPE;
  }


  /**
   * Applies to TypeScript only. The instruction's expression must be a reference, such as
   * `arr.push`, whose qualifier matches the tracked reference. A call element gives a call-based
   * mutation operation, and an assignment `arr[i] = v` with both index and value gives an
   * index-based one. Anything else keeps the previous type, and a non-matching target returns
   * null.
   */
  @Nullable
  private JSTypeOperation getTypeAtFlowArrayMutation(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                     @NotNull JSModificationInstruction instruction) {
    if (!myIsTypeScript) {
      return null;
    }
    JSExpression expression = instruction.getExpression();
    JSExpression toProcess = getExpressionForArrayMutation(expression);
    if (!isMatchingReference(myReference, JSTypeGuardUtil.getReferenceCandidate(toProcess))) {
      return null;
    }
    JSTypeOperation prevType = getPrevFlowType(controlFlow, instruction);
    PsiElement element = instruction.getElement();
    if (element == null) {
      return prevType;
    }
    if (element instanceof JSCallExpression) {
      return new JSNarrowTypeByArrayMutationOperation(prevType, (JSCallExpression)element, null, null);
    }
    if (element instanceof JSAssignmentExpression) {
      JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)element).getDefinitionExpression();
      if (definitionExpression != null) {
        JSExpression elExpression = definitionExpression.getExpression();
        JSExpression initializer = definitionExpression.getInitializer();
        if (elExpression instanceof JSIndexedPropertyAccessExpression && initializer != null) {
          JSExpression indexExpression = ((JSIndexedPropertyAccessExpression)elExpression).getIndexExpression();
          if (indexExpression != null) {
            return new JSNarrowTypeByArrayMutationOperation(prevType, null, indexExpression,
                                                                     initializer);
          }
        }
      }
    }
    return prevType;
  }

  @Nullable
  private static JSExpression getExpressionForArrayMutation(@NotNull JSExpression expression) {
    if (expression instanceof JSReferenceExpression) {
      return ((JSReferenceExpression)expression).getQualifier();
    }
    return null;
  }

  /**
   * Narrows by the clause range that runs from the start block's index up to this block's index,
   * applied to the type flowing into the block.
   */
  @NotNull
  private JSTypeOperation getTypeAtCaseBlock(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                    @NotNull JSCaseBlockInstruction instruction) {
    JSTypeOperation prevType = getPrevFlowType(controlFlow, instruction);
    JSCaseBlockInstruction startBlock = instruction.getStartBlock();
    JSSwitchStatement statement = instruction.getSwitchStatement();

    if (statement == null) {
      return prevType;
    }
    return getTypeAtSwitchClause(prevType, statement, startBlock.getIndex(), instruction.getIndex());
  }

  /**
   * The condition instruction records which branch it stands for; that value becomes assumeTrue
   * for narrowing by the condition expression.
   */
  @NotNull
  private JSTypeOperation getTypeAtFlowCondition(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                        @NotNull JSConditionInstruction instruction) {
    JSTypeOperation prevType = getPrevFlowType(controlFlow, instruction);
    boolean assumeTrue = instruction.getValue();
    PsiElement element = instruction.getElement();

    if (element instanceof JSExpression) {
      return narrowTypeOperation(prevType, (JSExpression)element, assumeTrue);
    }

    return prevType;
  }

  /**
   * One predecessor is followed directly; any other count is merged. Example: the 101st nested
   * call returns the declared type without looking at predecessors, and the finally block keeps
   * the counter correct on that early return.
   */
  @NotNull
  private JSTypeOperation getPrevFlowType(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                 @NotNull Instruction instruction) {
    final int currentDepth = myDepth.incrementAndGet();
    try {
      if (currentDepth > CF_DEPTH_LIMIT) {
        return JSDeclaredTypeOperation.DECLARED_TYPE;
      }

      final Collection<Instruction> instructions = instruction.allPred();
      final int size = instructions.size();

      if (size == 1) {
        return getTypeAtFlowNode(controlFlow, instructions.iterator().next());
      }

      return getPrevFlowTypeForInstructions(controlFlow, instructions);
    }
    finally {
      myDepth.decrementAndGet();
    }
  }

  /**
   * Unreachable predecessors are skipped, so a branch that always returns adds nothing to the
   * merge. The insertion-ordered set drops duplicate operations and keeps predecessor order. If
   * any predecessor yielded NO_OPERATION, that becomes the merge's fallback instead of the
   * declared type.
   */
  @NotNull
  private JSTypeOperation getPrevFlowTypeForInstructions(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                                @NotNull Collection<Instruction> instructions) {
    final LinkedHashSet<JSTypeOperation> result = ContainerUtil.newLinkedHashSet();
    boolean hasNoOperation = false;

    for (Instruction prevInstructions : instructions) {
      boolean isUnreachable = isUnreachableInstruction(controlFlow, prevInstructions);

      if (isUnreachable) {
        continue;
      }

      JSTypeOperation currentType = getTypeAtFlowNode(controlFlow, prevInstructions);

      JSCompositeOperation.addFlat(result, currentType, JSMergeOperation.class);
      hasNoOperation |= currentType == JSEmptyOperation.NO_OPERATION;
    }

    return JSMergeOperation.create(result, hasNoOperation ? JSEmptyOperation.NO_OPERATION : JSDeclaredTypeOperation.DECLARED_TYPE);
  }

  /**
   * An instruction counts as unreachable if the flow marks it so, or if it tracks its own
   * reachability and reports false.
   */
  private static boolean isUnreachableInstruction(@NotNull JSControlFlowService.JSControlFlow controlFlow,
                                                  @NotNull Instruction prevInstructions) {
    return controlFlow.isCFUnreachable(prevInstructions) ||
           prevInstructions instanceof JSInstructionWithReachability &&
           !((JSInstructionWithReachability)prevInstructions).isReachable();
  }

  /**
   * Maps an assigning element to its target expression: an assignment or definition gives its left
   * side, a variable gives itself, and a for-in gives its unparenthesized loop variable.
   * Parameters yield null, so their writes never narrow.
   */
  @Contract("null -> null")
  private static JSElement getAssignTarget(@Nullable PsiElement element) {
    if(element instanceof JSAssignmentExpression) {
      element = ((JSAssignmentExpression)element).getDefinitionExpression();
    }
    if(element instanceof JSDefinitionExpression) {
      return ((JSDefinitionExpression)element).getExpression();
    }
    if(element instanceof JSParameter) {
      return null;
    }
    if(element instanceof JSVariable) {
      return (JSVariable) element;
    }
    if(element instanceof JSForInStatement) {
      return JSUtils.unparenthesize(((JSForInStatement) element).getVariableExpression());
    }
    return null;
  }

  /**
   * Walks reference qualifiers to the leftmost one. For a.b.c it returns "a"; when the chain ends
   * in a non-reference qualifier, as in `this.a`, it returns an empty string.
   */
  @NotNull
  static String getFirstQualifierName(@NotNull JSReferenceExpression expression) {
    PsiElement qualifier = expression.getQualifier();
    while (qualifier instanceof JSReferenceExpression) {
      expression = (JSReferenceExpression)qualifier;
      qualifier = expression.getQualifier();
    }
    return StringUtil.notNullize(qualifier == null ? expression.getReferenceName() : "");
  }
}
