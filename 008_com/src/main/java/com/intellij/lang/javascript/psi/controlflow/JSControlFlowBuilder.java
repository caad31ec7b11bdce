/*
 * Builds the control-flow graph of one JavaScript or TypeScript scope by walking its PSI tree and
 * appending instructions to a ControlFlowBuilder, all during construction. Conditions, `&&`, `||`,
 * `??` and `!` are lowered into pairs of true and false branch instructions through a stack of
 * condition targets. Loops, switches and labeled blocks register their break and continue
 * destinations in a map keyed by the statement. A stack of try parts routes throw, return, break
 * and continue through catch entries and finally blocks. Variable reads, writes and read-writes
 * become JSReadWriteInstruction nodes, and exits whose successor is not yet known wait in the
 * builder's pending list until a later node is reached.
 */
package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.TransparentInstruction;
import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.codeInsight.controlflow.impl.TransparentInstructionImpl;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSCatchBlock;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSThrowExpression;
import com.intellij.lang.javascript.psi.JSThrowStatement;
import com.intellij.lang.javascript.psi.JSTryStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSWhileStatement;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSArrayModificationInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSBranchInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCaseBlockEndInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCaseBlockInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCatchEntryInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCloseInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSEntryPointInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSFinallyEndInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSFinallyEntryInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSIndexedModificationInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSLoopJunctionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSReadWriteInstruction;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.types.guard.JSControlFlowTypeGuard;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.util.ExpressionUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An instance is single-use: the constructor performs the whole traversal, after which the three
 * target structures are empty again and only the finished flow remains to be read.
 */
public final class JSControlFlowBuilder extends JSRecursiveElementVisitor {

  /**
   * Shared builder whose prevInstruction (the node that normal flow falls from), instruction list
   * and pending list are read and written directly by the visitor methods; its entry node is
   * replaced by a JSEntryPointInstruction.
   */
  @NotNull private final ControlFlowBuilder myBuilder;

  /**
   * The top entry holds where the condition currently being visited must go when true or false;
   * nested logical operators read it, `!` pushes a swapped copy, and processCondition pushes and
   * pops around each condition.
   */
  @NotNull private final Stack<ConditionFlow> myConditionTargets;
  /**
   * Used as a stack: push adds at the head and iteration runs from the innermost try outwards. A
   * try with both parts pushes its finally flow first and its catch flow second, so the catch flow
   * sits above it while the try body is visited.
   */
  @NotNull private final Deque<TryPartFlow> myTryTargets;
  /**
   * Keyed by the loop or switch itself, or by the inner statement of a non-loop labeled statement,
   * which is the statement break and continue resolve to once a label is unwrapped. Each entry
   * lives only while its statement is being visited.
   */
  @NotNull private final Map<PsiElement, BreakContinueFlow> myJumpTargets;

  /**
   * Destinations of the true and false outcomes of the condition being visited.
   */
  private static final class ConditionFlow {
    @NotNull private final Instruction myTrueInstruction;
    @NotNull private final Instruction myFalseInstruction;

    private ConditionFlow(@NotNull Instruction trueInstruction, @NotNull Instruction falseInstruction) {
      myTrueInstruction = trueInstruction;
      myFalseInstruction = falseInstruction;
    }
  }

  /**
   * Where a break (endInstruction) and a continue (continueInstruction) aimed at one statement
   * lead.
   */
  private static final class BreakContinueFlow {
    @Nullable // For break-only targets, will be null
    private final Instruction continueInstruction;
    @NotNull
    private final Instruction endInstruction;


    /**
     * The breakInstruction argument is stored as endInstruction.
     */
    private BreakContinueFlow(@Nullable final Instruction continueInstruction,
                              @NotNull final Instruction breakInstruction) {
      this.continueInstruction = continueInstruction;
      this.endInstruction = breakInstruction;
    }
  }

  /**
   * One active part of an enclosing try statement; join wires an abrupt exit, such as the end node
   * of a throw or return, into that part.
   */
  private static abstract class TryPartFlow {
    @NotNull
    protected final JSTryStatement myTryStatement;

    private TryPartFlow(@NotNull final JSTryStatement node) {
      myTryStatement = node;
    }

    protected abstract void join(@NotNull final Instruction fromInstruction, @NotNull final ControlFlowBuilder builder);
  }

  /**
   * Finally part: abrupt exits enter at the finally entry, and the finally end is where flow
   * leaves the block afterwards, linked onward to a jump destination or an outer finally.
   */
  private static final class TryFinallyFlow extends TryPartFlow {

    @NotNull
    private final JSFinallyEntryInstruction myFinallyEntryInstruction;
    @NotNull
    private final JSFinallyEndInstruction myFinallyEndInstruction;

    private TryFinallyFlow(@NotNull final JSTryStatement node,
                           @NotNull final JSFinallyEntryInstruction finallyEntryInstruction,
                           @NotNull final JSFinallyEndInstruction finallyBlockEndInstruction) {
      super(node);
      myFinallyEntryInstruction = finallyEntryInstruction;
      myFinallyEndInstruction = finallyBlockEndInstruction;
    }

    @Override
    protected void join(@NotNull final Instruction fromInstruction, @NotNull final ControlFlowBuilder builder) {
      builder.addEdge(fromInstruction, myFinallyEntryInstruction);
    }
  }

  /**
   * Catch part: any of the catch blocks may receive the exception, so join adds an edge to every
   * catch entry.
   */
  private static final class TryCatchFlow extends TryPartFlow {

    @NotNull
    private final List<JSCatchEntryInstruction> myCatchEntries;

    private TryCatchFlow(@NotNull final JSTryStatement node, @NotNull final List<JSCatchEntryInstruction> entries) {
      super(node);
      myCatchEntries = entries;
    }

    @Override
    protected void join(@NotNull final Instruction fromInstruction, @NotNull final ControlFlowBuilder builder) {
      for (JSCatchEntryInstruction instruction : myCatchEntries) {
        builder.addEdge(fromInstruction, instruction);
      }
    }
  }

  /**
   * Runs the entire build. The anonymous builder overrides the entry node so the flow starts at a
   * JSEntryPointInstruction for the scope, which must be a JSElement accepted by
   * JSControlFlowService.isControlFlowScope; the assertion only fires when assertions are enabled.
   */
  public JSControlFlowBuilder(@NotNull JSElement scope) {
    myBuilder = new ControlFlowBuilder() {
      @Override
      protected void addEntryPointNode(PsiElement startElement) {
        assert (startElement instanceof JSElement) && JSControlFlowService.isControlFlowScope(startElement);
        addNodeAndCheckPending(new JSEntryPointInstruction(this, null, (JSElement)startElement));
      }
    };
    myConditionTargets = new Stack<>();
    myTryTargets = new ArrayDeque<>();
    myJumpTargets = ContainerUtil.newHashMap();
    myBuilder.visitFor(this, scope);
    // Every push made during the traversal must have been matched by its pop, so all three
    // structures end empty.
    assert myConditionTargets.isEmpty();
    assert myTryTargets.isEmpty();
    assert myJumpTargets.isEmpty();
  }

  /**
   * Returns the complete flow assembled by the constructor.
   */
  @NotNull
  public ControlFlow getControlFlow() {
    return myBuilder.getCompleteControlFlow();
  }

  /**
   * Returns the live builder, so callers can still add nodes or edges to it.
   */
  @NotNull
  public ControlFlowBuilder getControlFlowBuilder() {
    return myBuilder;
  }

  private void pushConditionTargets(@NotNull Instruction trueTarget, @NotNull Instruction falseTarget) {
    myConditionTargets.push(new ConditionFlow(trueTarget, falseTarget));
  }

  private void popConditionTargets() {
    // An unbalanced pop would discard the targets of an enclosing condition, hence the assertion.
    assert !myConditionTargets.isEmpty();
    myConditionTargets.pop();
  }

  private void pushBreakContinueFlow(@NotNull final PsiElement breakContinueTarget,
                                     @Nullable final Instruction continueInstruction,
                                     @NotNull final Instruction endInstruction) {
    final BreakContinueFlow flow = new BreakContinueFlow(continueInstruction, endInstruction);
    // A second push for the same statement replaces the first entry, and popping removes it
    // entirely.
    myJumpTargets.put(breakContinueTarget, flow);
  }

  private void popBreakContinueFlow(@NotNull final PsiElement breakContinueTarget) {
    myJumpTargets.remove(breakContinueTarget);
  }

  /**
   * Unconditional transfer to an existing instruction: the current node, when flow is still live,
   * gets an edge to it, pending exits are checked against it, and flowAbrupted clears
   * prevInstruction so the next node added gets no fall-through edge from here.
   */
  private void jump(@NotNull final Instruction toInstruction) {
    final Instruction prev = myBuilder.prevInstruction;
    if (prev != null) {
      myBuilder.addEdge(prev, toInstruction);
    }
    myBuilder.checkPending(toInstruction);
    myBuilder.flowAbrupted();
  }

  @Override
  public void visitJSParameterList(JSParameterList node) {
    // The parameter list gets the first node of a function's flow, so the parameters are visited
    // after it.
    myBuilder.startNode(node); // Kick off, add initial node
    super.visitJSParameterList(node);
  }

  @Override
  public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
    // Only a marker node is added; the body is not visited, so reads inside it do not appear in
    // this flow.
    myBuilder.startNode(node);
    // Will be processed on its own
  }

  /**
   * A signature is handled exactly like a function declaration: one node, no body.
   */
  public void visitTypeScriptFunctionSignature(TypeScriptFunctionSignature functionSignature) {
    visitJSFunctionDeclaration(functionSignature);
  }

  @Override
  public void visitJSFunctionDeclaration(@NotNull JSFunction node) {
    // Appending straight to instructions, rather than through startNode, leaves prevInstruction
    // and the pending list untouched, so the surrounding statements still chain to each other and
    // the declaration hangs off to the side. Instruction 0 is the entry node the builder adds
    // first.
    final InstructionImpl functionDeclaration = new InstructionImpl(myBuilder, node);

    // The declaration is reachable right from the entry point
    myBuilder.instructions.add(functionDeclaration);
    myBuilder.addEdge(myBuilder.instructions.get(0), functionDeclaration);
  }

  @Override
  public void visitJSClass(@NotNull JSClass aClass) {
    // The class gets a start node, then only its extends and implements lists are visited, so
    // references in them produce reads; the close instruction marks where flow continues after the
    // class. Members are not visited.
    myBuilder.startNode(aClass);
    // Will be processed on its own
    JSReferenceList extendsList = aClass.getExtendsList();
    if (extendsList != null) extendsList.accept(this);
    JSReferenceList implementsList = aClass.getImplementsList();
    if (implementsList != null) implementsList.accept(this);
    myBuilder.addNodeAndCheckPending(new JSCloseInstruction(myBuilder, aClass));
  }

  public void visitTypeScriptModule(@NotNull TypeScriptModule module) {
    // A namespace or module contributes a single node, and its contents are not visited.
    myBuilder.startNode(module);
    // will be processed on its own
  }

  @Override
  public void visitJSIfStatement(@NotNull JSIfStatement node) {
    myBuilder.startNode(node);

    final JSExpression condition = node.getCondition();
    final JSStatement thenStatement = node.getThen();
    final JSStatement elseStatement = node.getElse();
    processBranching(node, condition, thenStatement, elseStatement, JSBranchInstruction.BranchOwner.IF);
  }

  @Override
  public void visitJSConditionalExpression(@NotNull JSConditionalExpression node) {
    myBuilder.startNode(node);

    final JSExpression condition = node.getCondition();
    final JSExpression thenStatement = node.getThen();
    final JSExpression elseStatement = node.getElse();
    processBranching(node, condition, thenStatement, elseStatement, JSBranchInstruction.BranchOwner.CONDITIONAL_EXPRESSION);
  }

  /**
   * Shared by if statements and `?:` expressions. The condition is lowered into edges that end at
   * two detached branch instructions, then each branch is appended and visited in turn with
   * prevInstruction set to its branch instruction. The end of the then branch is queued as
   * pending, scoped to the owner, so it joins the first node after the owner; without an else, the
   * false branch instruction itself is queued the same way.
   */
  private void processBranching(@NotNull final PsiElement owner,
                                @Nullable final JSExpression condition,
                                @Nullable final PsiElement thenBranch,
                                @Nullable final PsiElement elseBranch,
                                @NotNull final JSBranchInstruction.BranchOwner branchOwner) {
    // Only a bare true or false literal gives a definite state here; see evaluateCondition.
    JSConditionInstruction.ConditionState conditionState = evaluateCondition(condition);
    final DetachedInstructionImpl ifThen = new JSBranchInstruction(owner, branchOwner, true, conditionState);
    final DetachedInstructionImpl ifElse = new JSBranchInstruction(owner, branchOwner, false, conditionState);
    processCondition(condition, ifThen, ifElse);

    myBuilder.prevInstruction = ifThen;
    ifThen.addToInstructions(myBuilder);
    if (thenBranch != null) {
      thenBranch.accept(this);
      // isNeverAvailable is true here when the condition is the literal false, so for `if (false)
      // a();` the then branch is marked as never taken.
      reapplyPendingScopesAndUpdateNeverAvailable(owner, thenBranch, conditionState == JSConditionInstruction.ConditionState.CONDITION_ALWAYS_FALSE);
    }
    myBuilder.addPendingEdge(owner, myBuilder.prevInstruction);

    ifElse.addToInstructions(myBuilder);
    myBuilder.prevInstruction = ifElse;
    if (elseBranch != null) {
      elseBranch.accept(this);
      // Mirror case: with `if (true) a(); else b();` the else branch is the one never taken.
      reapplyPendingScopesAndUpdateNeverAvailable(owner, elseBranch, conditionState == JSConditionInstruction.ConditionState.CONDITION_ALWAYS_TRUE);
    }
    else {
      // Without an else, the false branch instruction is the exit that continues after the owner.
      myBuilder.addPendingEdge(owner, ifElse);
    }
  }

  //should be call after we call accept
  private void reapplyPendingScopesAndUpdateNeverAvailable(@NotNull final PsiElement owner,
                                                           @NotNull final PsiElement branch,
                                                           final boolean isNeverAvailable) {
    // Pending exits left inside the branch are re-scoped either to the owner, so they join flow
    // after it, or to a null scope when the branch can never run.
    myBuilder.updatePendingElementScope(branch, isNeverAvailable ? null : owner);

    // When branch is interrupted (like last element of branch is return statement) and there are no flow after,
    // but there is body - add branch body again to pending. Later we will decide whether there are parent owner
    // who wait for flow after possibly interrupted branch
    if (isNeverAvailable) {
      final Instruction prev = myBuilder.prevInstruction;
      if (prev != null) {
        myBuilder.flowAbrupted();
        PsiElement element = prev.getElement();
        // Only a last instruction that has no successors and lies inside this branch is queued
        // again; one with successors already leads somewhere.
        if (element != null && prev.allSucc().isEmpty() && PsiTreeUtil.isAncestor(branch, element, false)) {
          myBuilder.addPendingEdge(null, prev);
        }
      }
    }
  }

  /**
   * Records a read of a simple name, or of a qualified name that JSTypeGuardChecker reports as
   * narrowable; other qualified references only have their parts visited.
   */
  @Override
  public void visitJSReferenceExpression(@NotNull JSReferenceExpression expression) {
    JSExpression qualifier = expression.getQualifier();
    if (qualifier != null && !JSTypeGuardChecker.isNarrowableReference(expression)) {
      super.visitJSReferenceExpression(expression);
      return; // Do not process long reference expressions if it may not have guard-like usage
    }

    PsiElement ourParent = JSUtils.getParentSkipParentheses(expression);
    // A reference directly under a definition expression is an assignment target; its write is
    // recorded by visitJSAssignmentExpression, so no read is added here.
    if (ourParent instanceof JSDefinitionExpression) {
      super.visitJSReferenceExpression(expression);
      return;
    }
    // Qualifiers are visited first so their reads precede the read of the full name, e.g. `a` is
    // read before `a.b`.
    if (qualifier != null) {
      super.visitJSReferenceExpression(expression); // Need to read all qualifiers
    }
    String name = expression.getReferenceName();
    if (name != null) {
      // The variable expression of a for-in or for-of loop is assigned on each iteration, hence a
      // write owned by the loop. Any other reference is a read, flagged as a call when its parent
      // is a call-like expression, for instance when it is the callee.
      final Instruction instruction = isForEachVariableExpression(expression, ourParent)
                                      ? writeAccess(ourParent, name)
                                      : readAccess(expression, name, ourParent instanceof JSCallLikeExpression);
      myBuilder.addNodeAndCheckPending(instruction);
    }
  }

  /**
   * True when expression is the loop variable itself with parentheses removed: `x` in `for (x in
   * o)` or in `for ((x) of xs)`.
   */
  public static boolean isForEachVariableExpression(@NotNull PsiElement expression, @Nullable PsiElement ourParent) {
    return ourParent instanceof JSForInStatement &&
           JSUtils.unparenthesize(((JSForInStatement)ourParent).getVariableExpression()) == expression;
  }

  @Override
  public void visitJSStatement(JSStatement statement) {
    // Statements without a dedicated visitor get a node of their own before their children are
    // visited.
    addNode(statement); // Create more nodes than in ControlFlowBuilder
    super.visitJSStatement(statement);
  }

  @Override
  public void visitJSPrefixExpression(JSPrefixExpression expression) {
    final IElementType sign = expression.getOperationSign();
    // A `!` inside a condition adds no node of its own: it pushes the enclosing targets swapped,
    // so in `if (!(a && b))` a false `a` leads to the then branch. Outside a condition it is
    // visited like any other prefix operator.
    if (sign == JSTokenTypes.EXCL && !myConditionTargets.isEmpty()) {
      ConditionFlow flow = myConditionTargets.peek();
      pushConditionTargets(flow.myFalseInstruction, flow.myTrueInstruction);
      super.visitJSPrefixExpression(expression);
      popConditionTargets();
    }
    else {
      super.visitJSPrefixExpression(expression);
      // Prefix ++ and -- read and then write the operand; this is recorded after the operand's own
      // read as one read-write instruction, and only for narrowable references.
      if (sign == JSTokenTypes.PLUSPLUS || sign == JSTokenTypes.MINUSMINUS) {
        JSExpression operand = expression.getExpression();
        if (operand instanceof JSReferenceExpression && JSTypeGuardChecker.isNarrowableReference(operand)) {
          final JSReferenceExpression operandRef = (JSReferenceExpression)operand;
          myBuilder.addNodeAndCheckPending(readWriteAccess(expression, operandRef.getReferenceName()));
        }
      }
    }
  }

  @Override
  public void visitJSLabeledStatement(JSLabeledStatement statement) {
    JSStatement loopOrSwitch = statement.getStatement();
    if (loopOrSwitch == null) return;
    // Loops and switches register themselves as break targets, so the label adds nothing of its
    // own here.
    if (loopOrSwitch instanceof JSLoopStatement || loopOrSwitch instanceof JSSwitchStatement) {
      super.visitJSLabeledStatement(statement);
    }
    else { // ECMA: label.statement
      // Any other labeled statement can only be left with `break label`. The labeled-out node is
      // its break target, keyed by the inner statement so the resolved break finds it, and it has
      // no continue target.
      TransparentInstructionImpl lastInstruction = new TransparentInstructionImpl(myBuilder, statement, "labeled-out");
      pushBreakContinueFlow(loopOrSwitch, null, lastInstruction);
      loopOrSwitch.accept(this);
      popBreakContinueFlow(loopOrSwitch);
      // Added after the inner statement so that both fall-through and breaks join here.
      myBuilder.addNodeAndCheckPending(lastInstruction);
    }
  }

  @Override
  public void visitJSPostfixExpression(JSPostfixExpression expression) {
    // The operand is visited first, so for `i++` the read of `i` precedes the read-write
    // instruction added below.
    super.visitJSPostfixExpression(expression);
    final IElementType sign = expression.getOperationSign();
    if (sign == JSTokenTypes.PLUSPLUS || sign == JSTokenTypes.MINUSMINUS) {
      final JSExpression operand = expression.getExpression();
      if (operand instanceof JSReferenceExpression && JSTypeGuardChecker.isNarrowableReference(operand)) {
        final JSReferenceExpression operandRef = (JSReferenceExpression)operand;
        myBuilder.addNodeAndCheckPending(readWriteAccess(expression, operandRef.getReferenceName()));
      }
    }
  }

  @Override
  public void visitJSBinaryExpression(@NotNull JSBinaryExpression expression) {
    final IElementType sign = expression.getOperationSign();
    final JSExpression lOperand = expression.getLOperand();
    final JSExpression rOperand = expression.getROperand();

    // `??` is lowered exactly like `||`: the right operand is only evaluated when the left one
    // does not settle the result.
    final boolean isOrOr = sign == JSTokenTypes.OROR || sign == JSTokenTypes.QUEST_QUEST;
    final boolean isAndAnd = sign == JSTokenTypes.ANDAND;
    // Other operators evaluate both operands left to right with no branching.
    if (!isOrOr && !isAndAnd) {
      if (lOperand != null) lOperand.accept(this);
      if (rOperand != null) rOperand.accept(this);
    }
    else if (isTopLevelBinaryExpression(expression)) {
      // A logical expression whose value is used, such as `x = a && b`, has no enclosing targets,
      // so one detached instruction serves as both targets; both outcomes meet there, and it
      // becomes the current node afterwards.
      DetachedInstructionImpl trueFalseInstruction = new DetachedInstructionImpl(expression); // Just an entry point
      processLogicalExpression(expression, trueFalseInstruction, trueFalseInstruction, isAndAnd);
      trueFalseInstruction.addToInstructions(myBuilder);
      myBuilder.prevInstruction = trueFalseInstruction;
    }
    else {
      // Process as a condition
      ConditionFlow elements = myConditionTargets.peek();
      // Inside a condition the enclosing targets are used directly, so in `if (a || b)` a true `a`
      // jumps straight to the then branch. This relies on an enclosing processCondition having
      // pushed them; isTopLevelBinaryExpression only returns false for an if, loop or `?:`
      // condition or an operand of another logical expression.
      Instruction trueInstruction = elements.myTrueInstruction;
      Instruction falseInstruction = elements.myFalseInstruction;
      processLogicalExpression(expression, trueInstruction, falseInstruction, isAndAnd);
    }
  }

  /**
   * Lowers one `&&`, `||` or `??`. For `a && b`, a true `a` goes to an intermediate true branch
   * instruction after which `b` is tested, and a false `a` goes straight to falseInstruction. For
   * `a || b` the roles swap, with an intermediate false branch instruction leading to `b`. Either
   * way the outcomes of `b` go to both final targets, and nested operands recurse through
   * processCondition.
   */
  private void processLogicalExpression(@NotNull JSBinaryExpression expression,
                                        @NotNull Instruction trueInstruction,
                                        @NotNull Instruction falseInstruction, boolean isAndAnd) {
    JSExpression lOperand = expression.getLOperand();
    final JSBranchInstruction orAndInstruction;
    if (isAndAnd) {
      orAndInstruction =
        new JSBranchInstruction(expression, JSBranchInstruction.BranchOwner.LOGICAL_EXPRESSION, true,
                                JSConditionInstruction.ConditionState.UNKNOWN);
      processCondition(lOperand, orAndInstruction, falseInstruction);
    }
    else {
      orAndInstruction =
        new JSBranchInstruction(expression, JSBranchInstruction.BranchOwner.LOGICAL_EXPRESSION, false,
                                JSConditionInstruction.ConditionState.UNKNOWN);
      processCondition(lOperand, trueInstruction, orAndInstruction);
    }
    orAndInstruction.addToInstructions(myBuilder);
    myBuilder.prevInstruction = orAndInstruction;
    processCondition(expression.getROperand(), trueInstruction, falseInstruction);
  }

  /**
   * Gives every pending exit whose scope is the given scope or lies inside it an edge to both
   * nodes, for example the branch ends of a `?:` used inside a loop condition, so they reach both
   * outcomes. processPending hands over every entry, so the ones that do not match are queued
   * again with their original scope.
   */
  public void connectPendingToNodes(@NotNull final PsiElement scope, @NotNull final Instruction firstNode, @NotNull final Instruction secondNode) {
    myBuilder.processPending((pendingScope, instruction) -> {
      if (pendingScope != null && PsiTreeUtil.isAncestor(scope, pendingScope, false)) {
        myBuilder.addEdge(instruction, firstNode);
        myBuilder.addEdge(instruction, secondNode);
      }
      else {
        myBuilder.addPendingEdge(pendingScope, instruction);
      }
    });
  }

  /**
   * Visits a condition with the given targets on the stack. A missing condition counts as true and
   * links only to trueInstruction. A logical expression has already wired its own exits while
   * being visited; any other expression ends in a pair of condition instructions carrying the
   * outcome and its constant state.
   */
  private void processCondition(@Nullable final JSExpression expression, @NotNull final Instruction trueInstruction,
                                @NotNull final Instruction falseInstruction) {
    pushConditionTargets(trueInstruction, falseInstruction);
    if (expression != null) {
      expression.accept(this);
    }
    popConditionTargets();

    if (expression == null) {
      final Instruction prev = myBuilder.prevInstruction;
      if (prev != null) {
        myBuilder.addEdge(prev, trueInstruction);
      }
      myBuilder.checkPending(trueInstruction);
    }
    else if (!isLogicalExpression(expression)) {
      // Only literals and binary expressions are folded; when folding yields a Boolean the state
      // is fixed, and any other result, including null, leaves it UNKNOWN.
      Object constantCondition = expression instanceof JSLiteralExpression || expression instanceof JSBinaryExpression ?
                                 ExpressionUtil.computeConstantExpression(expression)
                                 : null;

      final JSConditionInstruction.ConditionState conditionState;
      if (constantCondition instanceof Boolean) {
        conditionState = ((Boolean)constantCondition).booleanValue() ? JSConditionInstruction.ConditionState.CONDITION_ALWAYS_TRUE
                                                                     : JSConditionInstruction.ConditionState.CONDITION_ALWAYS_FALSE;
      }
      else {
        conditionState = JSConditionInstruction.ConditionState.UNKNOWN;
      }

      JSConditionInstruction ifTrue = new JSConditionInstruction(expression, true, conditionState);
      JSConditionInstruction ifFalse = new JSConditionInstruction(expression, false, conditionState);

      // Pending exits inside the expression are joined to both outcomes before the current node
      // is, since either outcome may follow them.
      connectPendingToNodes(expression, ifTrue, ifFalse);
      final Instruction prev = myBuilder.prevInstruction;
      if (prev != null) {
        myBuilder.addEdge(prev, ifTrue);
        myBuilder.addEdge(prev, ifFalse);
      }
      // The condition instructions are detached, so they enter the instruction list only now,
      // after their incoming edges exist, and then lead on to the caller's targets.
      ifTrue.addToInstructions(myBuilder);
      ifFalse.addToInstructions(myBuilder);
      myBuilder.addEdge(ifTrue, trueInstruction);
      myBuilder.addEdge(ifFalse, falseInstruction);
    }
  }

  /**
   * Decides whether a logical expression produces a value rather than steering a condition.
   * Parentheses and `!` are climbed first; the expression is not top level when the node reached
   * is the condition of an if, loop or `?:`, or is itself a logical expression. `f(a || b)` is top
   * level; `if (!(a || b))` and the `a && b` in `(a && b) || c` are not.
   */
  private static boolean isTopLevelBinaryExpression(@NotNull JSExpression expression) {
    PsiElement parent = expression.getParent();
    PsiElement cur = expression;
    while (parent instanceof JSParenthesizedExpression || isExclExpression(parent)) {
      cur = parent;
      parent = parent.getParent();
    }
    if (isStatementCondition(parent, cur)) {
      return false;
    }
    return !isLogicalExpression(parent);
  }

  /**
   * Identity check: cur must be the exact condition node, so an expression in a branch of a `?:`
   * does not count.
   */
  private static boolean isStatementCondition(@Nullable final PsiElement parent, @Nullable final PsiElement cur) {
    if (parent == null) return false;
    PsiElement parentCondition = null;
    if (parent instanceof JSIfStatement) {
      parentCondition = ((JSIfStatement)parent).getCondition();
    }
    else if (parent instanceof JSLoopStatement) {
      parentCondition = ((JSLoopStatement)parent).getCondition();
    }
    else if (parent instanceof JSConditionalExpression) {
      parentCondition = ((JSConditionalExpression)parent).getCondition();
    }
    return parentCondition == cur;
  }

  /**
   * Peels parentheses and `!` down to the first other node, then checks for `||`, `??` or `&&`; so
   * `!(a && b)` is logical and `a + b` is not. A missing inner expression ends the loop and yields
   * false.
   */
  private static boolean isLogicalExpression(@NotNull PsiElement expression) {
    PsiElement cur = expression;

    while (cur != null) {
      if (cur instanceof JSParenthesizedExpression) {
        cur = ((JSParenthesizedExpression)cur).getInnerExpression();
        continue;
      }

      if (isExclExpression(cur)) {
        cur = ((JSPrefixExpression)cur).getExpression();
        continue;
      }

      if (!(cur instanceof JSBinaryExpression)) return false;

      JSBinaryExpression binaryExpression = (JSBinaryExpression)cur;
      IElementType sign = binaryExpression.getOperationSign();
      return sign == JSTokenTypes.OROR || sign == JSTokenTypes.QUEST_QUEST || sign == JSTokenTypes.ANDAND;
    }

    return false;
  }

  private static boolean isExclExpression(@NotNull PsiElement expression) {
    return expression instanceof JSPrefixExpression &&
           ((JSPrefixExpression)expression).getOperationSign() == JSTokenTypes.EXCL;
  }

  @Override
  public void visitJSVariable(JSVariable variable) {
    // Each named declaration records a write owned by the variable before its children, such as an
    // initializer, are visited.
    String name = variable.getName();
    if (name != null) {
      final Instruction instruction = writeAccess(variable, name);
      myBuilder.addNodeAndCheckPending(instruction);
    }
    super.visitJSVariable(variable);
  }

  /**
   * Not delegating to the superclass keeps names inside type annotations from producing reads.
   */
  public void visitJSTypeDeclaration(JSTypeDeclaration type) {
    // Ignore types here...
  }

  /**
   * Lowers a classic for loop: the initializer runs once, then come a loop junction, the condition
   * branches, the body, a continue node, the update and a jump back to the junction. Without a
   * condition only the true branch exists, so the exit node has no false-branch edge and is
   * reached through break.
   */
  @Override
  public void visitJSForStatement(@NotNull JSForStatement statement) {
    myBuilder.startNode(statement);
    // control flow for
    JSExpression initialization = statement.getInitialization();
    JSElement varDeclaration = statement.getVarDeclaration();

    // An expression initializer and a var declaration are alternatives; at most one of them is
    // visited.
    if (initialization != null) {
      initialization.accept(this);
    }
    else if (varDeclaration != null) {
      varDeclaration.accept(this);
    }

    JSExpression condition = statement.getCondition();
    JSConditionInstruction.ConditionState conditionState = evaluateCondition(condition);

    // The update jumps back to this junction; continue goes to for-continue, which sits before the
    // update, so `continue` still runs the update.
    JSLoopJunctionInstruction loopStart = new JSLoopJunctionInstruction(statement);
    TransparentInstructionImpl loopContinueInstruction = new TransparentInstructionImpl(myBuilder, statement, "for-continue");
    TransparentInstructionImpl lastInstruction = new TransparentInstructionImpl(myBuilder, statement, "for-out");

    pushBreakContinueFlow(statement, loopContinueInstruction, lastInstruction);

    // Added right after the initializer, so the initializer's flow enters the loop here.
    loopStart.addNodeAndMarkRegularPred(myBuilder);

    final DetachedInstructionImpl ifTrue = new JSBranchInstruction(statement, JSBranchInstruction.BranchOwner.FOR, true, conditionState);
    DetachedInstructionImpl ifFalse = null;
    if (condition != null) {
      ifFalse = new JSBranchInstruction(statement, JSBranchInstruction.BranchOwner.FOR, false, conditionState);
      processCondition(condition, ifTrue, ifFalse);
      myBuilder.prevInstruction = ifTrue;
      ifTrue.addToInstructions(myBuilder);
    }
    else {
      // With no condition, the true branch is added as an ordinary node following the junction.
      ifTrue.addNode(myBuilder);
    }

    JSStatement body = statement.getBody();
    if (body != null) {
      body.accept(this);
    }

    // Popped before the update is visited; the breaks and continues inside the body have already
    // been wired.
    popBreakContinueFlow(statement);

    // Joins the body's fall-through and any pending exits from it before the update.
    myBuilder.addNodeAndCheckPending(loopContinueInstruction);

    JSExpression increment = statement.getUpdate();
    if (increment != null) {
      increment.accept(this);
    }
    // Back edge; normal flow ends here, so the false branch is resumed explicitly below.
    jump(loopStart);

    if (ifFalse != null) {
      myBuilder.prevInstruction = ifFalse;
      ifFalse.addToInstructions(myBuilder);
    }
    myBuilder.addNodeAndCheckPending(lastInstruction);
  }

  /**
   * Lowers for-in and for-of: the collection is evaluated once, then a junction from which flow
   * either leaves the loop or assigns the loop variable, runs the body and jumps back. The
   * junction is also the continue target.
   */
  @Override
  public void visitJSForInStatement(@NotNull JSForInStatement statement) {
    myBuilder.startNode(statement);
    final JSLoopJunctionInstruction loopStart = new JSLoopJunctionInstruction(statement);
    final TransparentInstructionImpl lastInstruction =
      new TransparentInstructionImpl(myBuilder, statement, "for-of(in)-exit-point");
    pushBreakContinueFlow(statement, loopStart, lastInstruction);

    JSExpression collectionExpression = statement.getCollectionExpression();
    if (collectionExpression != null) {
      collectionExpression.accept(this);
    }

    loopStart.addNodeAndMarkRegularPred(myBuilder);
    // The edge from the junction to the exit models the loop ending, including with zero
    // iterations; the iteration path is restarted from the junction just below.
    jump(lastInstruction);

    myBuilder.prevInstruction = loopStart;
    JSVarStatement declarationStatement = statement.getDeclarationStatement();
    // A declaration such as `const x` records its write through visitJSVariable; a bare expression
    // such as `x` is recorded as a write by visitJSReferenceExpression.
    if (declarationStatement != null) {
      declarationStatement.accept(this);
    }
    else {
      JSExpression expression = statement.getVariableExpression();
      if (expression != null) {
        expression.accept(this);
      }
    }

    JSStatement body = statement.getBody();
    if (body != null) {
      body.accept(this);
    }
    jump(loopStart);

    myBuilder.addNodeAndCheckPending(lastInstruction);
    popBreakContinueFlow(statement);
  }

  /**
   * Lowers while: the junction comes first so both entry and continue re-test the condition; the
   * true branch runs the body and jumps back, and the false branch leads to the exit node, which
   * breaks also reach.
   */
  @Override
  public void visitJSWhileStatement(@NotNull JSWhileStatement statement) {
    // Unlike for loops, no node is started for the statement itself; the junction is its first
    // node.
    final JSLoopJunctionInstruction loopStart = new JSLoopJunctionInstruction(statement);
    loopStart.addNodeAndMarkRegularPred(myBuilder);
    TransparentInstructionImpl lastInstruction = new TransparentInstructionImpl(myBuilder, statement, "while-exit-point");
    pushBreakContinueFlow(statement, loopStart, lastInstruction);

    // Calc condition
    JSExpression condition = statement.getCondition();
    final JSConditionInstruction.ConditionState conditionState = evaluateCondition(condition);
    final DetachedInstructionImpl ifTrue =
      new JSBranchInstruction(statement, JSBranchInstruction.BranchOwner.WHILE, true, conditionState);
    final DetachedInstructionImpl ifFalse =
      new JSBranchInstruction(statement, JSBranchInstruction.BranchOwner.WHILE, false, conditionState);
    processCondition(condition, ifTrue, ifFalse);
    // After condition

    ifTrue.addToInstructions(myBuilder);
    myBuilder.prevInstruction = ifTrue;

    // Process loop body
    JSStatement body = statement.getBody();
    if (body != null) {
      body.accept(this);
    }
    jump(loopStart);

    // Loop end, connect pending to successor
    ifFalse.addToInstructions(myBuilder);
    myBuilder.prevInstruction = ifFalse;
    myBuilder.addNodeAndCheckPending(lastInstruction);

    popBreakContinueFlow(statement);
  }

  /**
   * Lowers do-while: the statement node is the loop entry, the body runs first, then comes a
   * junction that is the continue target, then the condition, whose true branch jumps back to the
   * statement node.
   */
  @Override
  public void visitJSDoWhileStatement(JSDoWhileStatement statement) {
    final JSLoopJunctionInstruction loopCheck = new JSLoopJunctionInstruction(statement);
    TransparentInstructionImpl lastInstruction = new TransparentInstructionImpl(myBuilder, statement, "do-while-exit-point");
    pushBreakContinueFlow(statement, loopCheck, lastInstruction);
    Instruction entryPoint = addNode(statement); // Single node for do .. while
    JSStatement body = statement.getBody();
    if (body != null) {
      body.accept(this);
    }

    // Placed after the body so fall-through and continue both reach the condition.
    loopCheck.addNodeAndMarkRegularPred(myBuilder);
    JSExpression condition = statement.getCondition();
    final JSConditionInstruction.ConditionState conditionState = evaluateCondition(condition);
    final DetachedInstructionImpl ifTrue =
      new JSBranchInstruction(statement, JSBranchInstruction.BranchOwner.WHILE, true, conditionState);
    final DetachedInstructionImpl ifFalse =
      new JSBranchInstruction(statement, JSBranchInstruction.BranchOwner.WHILE, false, conditionState);
    processCondition(condition, ifTrue, ifFalse);
    // Any pending exits still scoped inside the loop are joined to both outcomes of the condition.
    connectPendingToNodes(statement, ifTrue, ifFalse);

    // After condition
    myBuilder.prevInstruction = ifTrue;
    ifTrue.addToInstructions(myBuilder);
    jump(entryPoint);

    // Loop end, above pending already completed
    myBuilder.prevInstruction = ifFalse;
    ifFalse.addToInstructions(myBuilder);

    myBuilder.addNodeAndCheckPending(lastInstruction);
    popBreakContinueFlow(statement);
  }

  /**
   * Return: the returned expression is read, then a transparent end node is routed out. With an
   * enclosing finally, the end enters the innermost finally and the outermost finally's end is
   * queued with no scope; finally blocks in between are chained by visitJSTryStatement. Otherwise
   * the end is queued directly. Catch-only try statements are skipped, as a return is not caught.
   */
  @Override
  public void visitJSReturnStatement(JSReturnStatement statement) {
    addNode(statement);

    final JSExpression returnExpression = statement.getExpression();
    if (returnExpression != null) {
      returnExpression.accept(this);
    }

    final TransparentInstruction end = myBuilder.startTransparentNode(statement, "return");
    final TryFinallyFlow finallyFlow = findNearestTryWithFinally();
    if (finallyFlow != null) {
      finallyFlow.join(end, myBuilder);
      // The deque iterates innermost first, so the reversed copy starts at the outermost try part.
      // For `try { try { return; } finally { A } } finally { B }` the return enters A, and B's end
      // is what gets queued.
      final List<TryPartFlow> list = ContainerUtil.reverse(ContainerUtil.newArrayList(myTryTargets));
      for (final TryPartFlow flow : list) {
        if (flow instanceof TryFinallyFlow) {
          JSFinallyEndInstruction finallyBlockEndInstruction = ((TryFinallyFlow)flow).myFinallyEndInstruction;
          boolean addEdge = true;
          // Several returns inside one try would otherwise queue the same finally end more than
          // once.
          for (Pair<PsiElement, Instruction> pair : myBuilder.pending) {
            if (pair.first == null && pair.second == finallyBlockEndInstruction) {
              addEdge = false;
              break;
            }
          }
          if (addEdge) {
            myBuilder.addPendingEdge(null, finallyBlockEndInstruction);
          }
          break;
        }
      }
    }
    else {
      myBuilder.addPendingEdge(null, end);
    }
    myBuilder.flowAbrupted();
  }

  /**
   * Break: after its own node, flow goes to the end instruction registered for the target
   * statement, passing through any finally blocks it leaves. A label is unwrapped first so the key
   * matches the registered statement.
   */
  public void visitJSBreakStatement(@NotNull JSBreakStatement statement) {
    final Instruction currentInstruction = addNode(statement);

    final JSStatement owner = unwrapLabelStatement(statement.getStatementToBreak());
    if (owner != null) {
      BreakContinueFlow flow = myJumpTargets.get(owner);
      if (flow != null) {
        jumpBreakOrContinue(owner, currentInstruction, flow.endInstruction);
      }
    }
  }

  /**
   * Continue uses the continue instruction, which only loops register; switches and labeled blocks
   * register null and are skipped here.
   */
  public void visitJSContinueStatement(@NotNull JSContinueStatement statement) {
    final Instruction currentInstruction = addNode(statement);

    final JSStatement loopStatement = unwrapLabelStatement(statement.getStatementToContinue());

    if (loopStatement != null) {
      final BreakContinueFlow flow = myJumpTargets.get(loopStatement);
      if (flow != null && flow.continueInstruction != null) {
        jumpBreakOrContinue(loopStatement, currentInstruction, flow.continueInstruction);
      }
    }
  }

  /**
   * Removes one level of label, turning `outer: for (...)` into the loop itself.
   */
  @Nullable
  private static JSStatement unwrapLabelStatement(@Nullable JSStatement statement) {
    if (statement instanceof JSLabeledStatement) {
      statement = ((JSLabeledStatement)statement).getStatement();
    }
    return statement;
  }

  /**
   * A throw expression inside a parameter, such as in a default value, and not inside a nested
   * function, is only visited for its operand and does not end the flow; anywhere else it is
   * treated like a throw statement.
   */
  @Override
  public void visitJSThrowExpression(JSThrowExpression expression) {
    PsiElement accessor = PsiTreeUtil.getParentOfType(expression, JSParameter.class, true, JSFunction.class);
    if (accessor == null) {
      addNode(expression);
      addThrowVertex(expression, expression.getExpression());
    }
    else {
      super.visitJSThrowExpression(expression);
    }
  }

  @Override
  public void visitJSThrowStatement(JSThrowStatement statement) {
    addNode(statement);
    addThrowVertex(statement, statement.getExpression());
  }

  /**
   * Reads the thrown value, then routes a transparent end node to the innermost try part: to all
   * its catch entries, or to the finally entry when that part is a finally. Outside any try the
   * end is queued with no scope. While catch blocks are visited their own catch part is already
   * popped, so a throw inside a catch goes to the finally or to an outer try.
   */
  private void addThrowVertex(@NotNull final PsiElement element, @Nullable final JSExpression expression) {
    if (expression != null) {
      expression.accept(this);
    }
    final TransparentInstruction end = myBuilder.startTransparentNode(element, "return");
    if (myTryTargets.isEmpty()) {
      myBuilder.addPendingEdge(null, end);
    }
    else {
      final TryPartFlow flow = myTryTargets.peek();
      flow.join(end, myBuilder);
    }
    myBuilder.flowAbrupted();
  }

  /**
   * Routes a break or continue out of any try-with-finally lying strictly inside the target
   * statement: the jump enters the innermost such finally, and the outermost finally inside the
   * target leads to the destination. For `for (;;) { try { break; } finally { f(); } }` the break
   * enters the finally, and the finally's end leads to for-out. Without such a finally the jump
   * goes straight to the destination.
   */
  private void jumpBreakOrContinue(@NotNull final PsiElement owner,
                                   @NotNull final Instruction currentInstruction,
                                   @NotNull final Instruction branch) {
    final TryFinallyFlow finallyFlow = findNearestTryWithFinally();
    // Only the innermost finally needs checking: when it lies outside the target, every enclosing
    // one does too, so the jump leaves no finally.
    if (finallyFlow != null && PsiTreeUtil.isAncestor(owner, finallyFlow.myTryStatement, true)) {
      JSFinallyEntryInstruction finallyBlockStartInstruction = finallyFlow.myFinallyEntryInstruction;
      myBuilder.addEdge(currentInstruction, finallyBlockStartInstruction);
      final List<TryPartFlow> list = ContainerUtil.reverse(ContainerUtil.newArrayList(myTryTargets));
      for (final TryPartFlow flow : list) {
        // The outermost try-with-finally that lies inside the jump owner is the last finally the
        // jump leaves, so its end gets the edge to the target.
        if (flow instanceof TryFinallyFlow && PsiTreeUtil.isAncestor(owner, flow.myTryStatement, true)) {
          myBuilder.addEdge(((TryFinallyFlow)flow).myFinallyEndInstruction, branch);
          break;
        }
      }
    }
    else {
      myBuilder.addEdge(currentInstruction, branch);
    }
    myBuilder.flowAbrupted();
  }

  /**
   * Lowers switch: each clause test is chained from the previous clause's test, a matching test
   * enters the clause's block, and a block that finishes normally falls through into the next
   * block. The exit node is the break target and has no continue target.
   */
  @Override
  public void visitJSSwitchStatement(@NotNull JSSwitchStatement statement) {
    addNode(statement);
    final TransparentInstructionImpl lastInstruction =
      new TransparentInstructionImpl(myBuilder, statement, "switch-exit-point");
    pushBreakContinueFlow(statement, null, lastInstruction); // break in switch behaves as goto at end
    final JSExpression switchExpression = statement.getSwitchExpression();
    final JSCaseClause[] caseClauses = statement.getCaseClauses();
    if (switchExpression != null) {
      switchExpression.accept(this);
    }

    // Switch-start becomes the current node that the first case test follows.
    myBuilder.startTransparentNode(statement, "switch-start");
    // End of the previous block when it finished normally, used as the fall-through edge into the
    // next block.
    Instruction fallThroughPrev = null;
    // After-condition node of the previous clause; the next test continues from it as the no-match
    // path.
    Instruction previousCondition = null;
    for (int i = 0; i < caseClauses.length; i++) {
      JSCaseClause caseClause = caseClauses[i];
      // Resuming from the previous test rather than from the end of its block makes the next test
      // follow a failed match.
      if (previousCondition != null) {
        myBuilder.prevInstruction = previousCondition;
      }

      addNode(caseClause);
      final JSExpression caseExpression = caseClause.getCaseExpression();
      if (caseExpression != null) {
        caseExpression.accept(this);
      }
      // check case value

      Instruction afterCaseCondition = myBuilder.startTransparentNode(caseClause, "after-case-condition");

      // fall-through
      JSCaseBlockInstruction blockStart = new JSCaseBlockInstruction(caseClause, i);
      // Carries the clause index i and is entered from its own test on a match and from the
      // previous block on fall-through. For `case 1: a(); case 2: b(); break;` the block of case 1
      // falls into the block of case 2.
      blockStart.addToInstructions(myBuilder);
      if (fallThroughPrev != null) {
        myBuilder.addEdge(fallThroughPrev, blockStart);
      }

      // true-branch
      myBuilder.addEdge(afterCaseCondition, blockStart);

      myBuilder.prevInstruction = blockStart;
      final JSStatement[] statements = caseClause.getStatements();
      for (JSStatement caseStatement : statements) {
        caseStatement.accept(this);
      }

      // A block that ended in break, return, throw or continue left no current node, so nothing
      // falls through into the next clause.
      if (myBuilder.prevInstruction == null) {
        fallThroughPrev = null;
      }
      else {
        JSCaseBlockEndInstruction blockEnd = new JSCaseBlockEndInstruction(myBuilder, blockStart);
        myBuilder.addNode(blockEnd);
        fallThroughPrev = blockEnd;
      }
      previousCondition = afterCaseCondition;
    }
    // The last block's normal end and any pending exits meet at the exit.
    myBuilder.addNodeAndCheckPending(lastInstruction);

    // When the last clause is not default, a failed final test reaches the exit through a no-match
    // block with index -1. An empty switch has no tests and skips this; its exit follows
    // switch-start directly.
    if (previousCondition != null && !caseClauses[caseClauses.length - 1].isDefault()) {
      // Else we have no default, so possibly there is no matching at all
      JSCaseBlockInstruction noCaseMatch = new JSCaseBlockInstruction(statement, -1); // fake element
      noCaseMatch.addToInstructions(myBuilder);
      myBuilder.addEdge(previousCondition, noCaseMatch); // Case switch false branch
      myBuilder.addEdge(noCaseMatch, lastInstruction);
    }
    popBreakContinueFlow(statement);
  }

  /**
   * Lowers try. The finally part is pushed before the catch part so the body's throws reach the
   * catches first. Each catch is entered from the try's start node, standing for a throw at any
   * point in the body, and ends at a shared catches-end. The finally is entered from normal
   * completion and, without catches, from the start node; its end continues to an outer finally,
   * an outer catch, or a pending exit with no scope.
   */
  @Override
  public void visitJSTryStatement(@NotNull JSTryStatement tryStatement) {
    final Instruction startTryInstruction = addNode(tryStatement);
    final JSStatement tryBody = tryStatement.getStatement();

    // A try without a body is just visited for its children.
    if (tryBody == null) {
      super.visitJSTryStatement(tryStatement);
      return;
    }

    final JSStatement finallyBlock = tryStatement.getFinallyStatement();
    final JSFinallyEntryInstruction finallyBlockStartInstruction = finallyBlock == null ? null : new JSFinallyEntryInstruction(tryStatement);
    final JSFinallyEndInstruction finallyBlockEndInstruction = finallyBlock == null ? null : new JSFinallyEndInstruction(finallyBlock);

    if (finallyBlockStartInstruction != null) {
      myTryTargets.push(new TryFinallyFlow(tryStatement, finallyBlockStartInstruction, finallyBlockEndInstruction));
    }
    final JSCatchBlock[] catchBlocks = tryStatement.getAllCatchBlocks();
    // One catch entry per catch block, in the same order, so index i pairs them below.
    final List<JSCatchEntryInstruction> catchEntries = ContainerUtil.map(catchBlocks, JSCatchEntryInstruction::new);
    if (catchEntries.size() > 0) {
      myTryTargets.push(new TryCatchFlow(tryStatement, catchEntries));
    }

    tryBody.accept(this);

    // pending sequence not containing throw like instructions
    final TransparentInstructionImpl endTry = new TransparentInstructionImpl(myBuilder, tryStatement, "try-end");
    // Normal completion of the body; its abrupt exits were routed through the try parts.
    myBuilder.addNodeAndCheckPending(endTry);

    final int catches = catchEntries.size();

    if (catches > 0) {
      // Popped before the catch blocks are visited, so a throw inside a catch goes to the finally
      // or an outer try and not to a sibling catch.
      myTryTargets.pop();
      final TransparentInstructionImpl endCatches = new TransparentInstructionImpl(myBuilder, tryStatement, "catches-end");
      for (int i = 0; i < catchBlocks.length; i++) {
        final JSCatchBlock catchBlock = catchBlocks[i];
        final JSCatchEntryInstruction catchEntry = catchEntries.get(i);
        catchEntry.addToInstructions(myBuilder);
        myBuilder.addEdge(startTryInstruction, catchEntry);
        myBuilder.prevInstruction = catchEntry;
        catchBlock.accept(this);
        // Each catch block's end leads to catches-end, and the block's pending exits are joined
        // there too.
        myBuilder.addEdge(myBuilder.prevInstruction, endCatches);
        myBuilder.checkPending(endCatches);
      }
      myBuilder.addNodeAndCheckPending(endCatches);
      // Also queued with the first catch block as scope, so it joins the next node outside that
      // block.
      myBuilder.addPendingEdge(catchBlocks[0], endCatches);
    }

    if (finallyBlockStartInstruction != null) {
      // With no catches, a throw in the body goes straight into the finally.
      if (catches == 0) {
        myBuilder.addEdge(startTryInstruction, finallyBlockStartInstruction);
      }

      // Popped before the finally block is visited, so exits from inside it go to outer try parts
      // only.
      myTryTargets.pop();
      myBuilder.addEdge(endTry, finallyBlockStartInstruction);
      // Follows prevInstruction, which is catches-end or try-end, so normal completion enters the
      // finally as well.
      finallyBlockStartInstruction.addNode(myBuilder);
      finallyBlock.accept(this);
      finallyBlockEndInstruction.addTransparentNode(myBuilder);
      boolean added = false;
      // An outer finally must also run when an abrupt exit passes through this one, so the end
      // links to its entry.
      TryFinallyFlow nextFlow = findNearestTryWithFinally();
      if (nextFlow != null) {
        myBuilder.addEdge(finallyBlockEndInstruction, nextFlow.myFinallyEntryInstruction);
        added = true;
      }
      // Without a catch here, an exception leaving the finally can reach the nearest outer catch.
      if (catches == 0) {
        final TryCatchFlow flow = findNearestTryWithCatch();
        if (flow != null) {
          added = true;
          flow.join(finallyBlockEndInstruction, myBuilder);
        }
      }
      // With neither an outer finally nor a catch to go to, the finally end is queued with no
      // scope.
      if (!added) {
        myBuilder.addPendingEdge(null, finallyBlockEndInstruction);
      }
    }
    else {
      // Without a finally, try-end is queued for the next node outside the body, after the catches
      // have been laid out.
      myBuilder.addPendingEdge(tryBody, endTry);
    }
  }

  /**
   * Innermost enclosing try part that has a finally, or null.
   */
  @Nullable
  private TryFinallyFlow findNearestTryWithFinally() {
    for (TryPartFlow flow : myTryTargets) {
      if (flow instanceof TryFinallyFlow) {
        return (TryFinallyFlow)flow;
      }
    }
    return null;
  }

  /**
   * An object-literal function property is handled like a function declaration.
   */
  public void visitJSFunctionProperty(JSFunctionProperty functionProperty) {
    visitJSFunctionDeclaration(functionProperty);
  }

  /**
   * Innermost enclosing catch part with at least one entry, or null.
   */
  @Nullable
  private TryCatchFlow findNearestTryWithCatch() {
    for (final TryPartFlow flow : myTryTargets) {
      if (flow instanceof TryCatchFlow && ((TryCatchFlow)flow).myCatchEntries.size() > 0) {
        return (TryCatchFlow)flow;
      }
    }
    return null;
  }

  /**
   * Callee and arguments are visited first. A push or unshift call on a narrowable reference, such
   * as `arr.push(x)`, becomes an array modification instruction; any other call gets a plain node
   * after its arguments.
   */
  @Override
  public void visitJSCallExpression(JSCallExpression expression) {
    super.visitJSCallExpression(expression);
    JSExpression methodExpression = expression.getMethodExpression();
    if (methodExpression instanceof JSReferenceExpression) {
      String name = ((JSReferenceExpression)methodExpression).getReferenceName();
      if (JSControlFlowTypeGuard.isPushOrUnshiftName(name) && JSTypeGuardChecker.isNarrowableReference(methodExpression)) {
        JSArrayModificationInstruction instruction = new JSArrayModificationInstruction(myBuilder, expression, methodExpression);
        myBuilder.addNodeAndCheckPending(instruction);
        return;
      }
    }
    addNode(expression);
  }


  /**
   * Children are visited first, so the right side is read before the left side is written, and the
   * target reference itself records no read. A plain `=` records a write and a compound operator
   * such as `+=` a read-write. When the assignment's value is used, as in `if (x = f())` or `a = b
   * = c`, a read of the same name follows.
   */
  @Override
  public void visitJSAssignmentExpression(JSAssignmentExpression expression) {
    super.visitJSAssignmentExpression(expression);
    // Check for definition expression part
    JSDefinitionExpression definitionExpression = expression.getDefinitionExpression();
    if (definitionExpression != null) {
      JSExpression definitionExpressionExpression = definitionExpression.getExpression();
      if (definitionExpressionExpression instanceof JSReferenceExpression) {

        String name = definitionExpression.getQualifiedName();
        if (name != null) {
          final Instruction instruction =
            expression.getOperationSign() == JSTokenTypes.EQ ? writeAccess(expression, name) : readWriteAccess(expression, name);
          myBuilder.addNodeAndCheckPending(instruction);

          PsiElement parent = expression.getParent();
          if (isReadParent(expression, parent)) {
            myBuilder.addNode(readAccess(expression, name, parent instanceof JSCallLikeExpression));
          }
        }
      }
      else if (definitionExpressionExpression instanceof JSIndexedPropertyAccessExpression &&
               expression.getOperationSign() == JSTokenTypes.EQ) {
        // `arr[i] = v` with a narrowable qualifier becomes an indexed modification instruction;
        // compound indexed assignments record nothing here.
        JSExpression qualifier = ((JSIndexedPropertyAccessExpression)definitionExpressionExpression).getQualifier();
        if (JSTypeGuardChecker.isNarrowableReference(qualifier)) {
          JSIndexedModificationInstruction instruction = new JSIndexedModificationInstruction(myBuilder, expression, qualifier);
          myBuilder.addNodeAndCheckPending(instruction);
        }
      }
    }
  }

  /**
   * The assignment's value is used when it sits in any expression, parentheses included, or is the
   * condition of a loop or if, or the discriminant of a switch.
   */
  private static boolean isReadParent(@NotNull JSExpression expression, @Nullable PsiElement parent) {
    return parent instanceof JSExpression ||
           parent instanceof JSLoopStatement && ((JSLoopStatement)parent).getCondition() == expression ||
           parent instanceof JSIfStatement && ((JSIfStatement)parent).getCondition() == expression ||
           parent instanceof JSSwitchStatement && ((JSSwitchStatement)parent).getSwitchExpression() == expression;
  }

  /**
   * The call flag is only ever set for reads; writes and read-writes pass false.
   */
  private Instruction readAccess(@NotNull final PsiElement owner, @Nullable String name, boolean call) {
    return new JSReadWriteInstruction(myBuilder, owner, ReadWriteAccessDetector.Access.Read, name, call);
  }

  private Instruction writeAccess(@NotNull final PsiElement owner, @Nullable String name) {
    return new JSReadWriteInstruction(myBuilder, owner, ReadWriteAccessDetector.Access.Write, name, false);
  }

  private Instruction readWriteAccess(@NotNull final PsiElement owner, @Nullable String name) {
    return new JSReadWriteInstruction(myBuilder, owner, ReadWriteAccessDetector.Access.ReadWrite, name, false);
  }


  /**
   * Adds a node for the element after the current one, joining pending exits, and makes it the
   * current node.
   */
  @NotNull
  private Instruction addNode(@NotNull PsiElement node) {
    return myBuilder.startNode(node);
  }

  /**
   * Only a bare boolean literal, parentheses removed, gives a definite state: `while ((true))` is
   * CONDITION_ALWAYS_TRUE, while `1` or `!false` stay UNKNOWN. A boolean literal whose value is
   * not a Boolean also yields UNKNOWN.
   */
  @NotNull
  private static JSConditionInstruction.ConditionState evaluateCondition(@Nullable JSExpression condition) {
    if (condition == null) {
      return JSConditionInstruction.ConditionState.UNKNOWN;
    }
    condition = JSUtils.unparenthesize(condition);
    if (condition instanceof JSLiteralExpression && ((JSLiteralExpression)condition).isBooleanLiteral()) {
      Object value = ((JSLiteralExpression)condition).getValue();
      return value instanceof Boolean
             ? JSConditionInstruction.ConditionState.toCondition(((Boolean)value).booleanValue())
             : JSConditionInstruction.ConditionState.UNKNOWN;
    }
    return JSConditionInstruction.ConditionState.UNKNOWN;
  }
}
