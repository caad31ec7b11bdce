package com.intellij.sql.dataFlow;

import com.intellij.psi.PsiElement;
import com.intellij.sql.com.intellij.sql.dataFlow.instructions.SqlCursorInstruction;
import com.intellij.sql.dataFlow.instructions.SqlAssignmentInstruction;
import com.intellij.sql.dataFlow.instructions.SqlFlowGraph;
import com.intellij.sql.dataFlow.instructions.SqlInstruction;
import com.intellij.sql.dataFlow.instructions.SqlInstructionVisitor;
import com.intellij.sql.dataFlow.instructions.SqlInstructionWithSource;
import com.intellij.sql.dataFlow.instructions.SqlJumpInstruction;
import com.intellij.sql.dataFlow.instructions.SqlPseudoValue;
import com.intellij.sql.dataFlow.instructions.SqlSubroutineDefinitionInstruction;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlStatement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the flow graph of a routine instruction by instruction, in code order: each instruction
 * follows the one before it unless a jump, a return or an error came between; labels are bound
 * to the instruction added after them.
 */
public class SqlFlowGraphBuilder {
  private final SqlFlowGraphBuilder myParentBuilder;
  private final Graph myGraph;
  /** The instruction control falls through from, or null right after a jump (code there is dead). */
  private SqlInstruction myPrevious;
  private final List<Label> myPendingLabels = new ArrayList<>();
  private final Deque<PsiElement> myBlocks = new ArrayDeque<>();

  public SqlFlowGraphBuilder(@NotNull PsiElement source, @Nullable SqlFlowGraphBuilder parentBuilder) {
    myParentBuilder = parentBuilder;
    // A nested builder's graph reports its parent builder's graph as its parent graph.
    myGraph = new Graph(source, parentBuilder == null ? null : parentBuilder.myGraph);
    myGraph.myEntry = new Node(myGraph, "ENTRY");
    myGraph.myExit = new Node(myGraph, "EXIT");
    myGraph.myError = new Node(myGraph, "ERROR");
    // Entry goes into the list first; exit and error are appended only by build(), so in a
    // finished graph they always come last.
    myGraph.myInstructions.add(myGraph.myEntry);
    // Starting from the entry means the first instruction added gets the entry as its predecessor.
    myPrevious = myGraph.myEntry;
  }

  public @Nullable SqlFlowGraphBuilder getParentBuilder() {
    return myParentBuilder;
  }

  public @NotNull SqlFlowGraph getGraph() {
    return myGraph;
  }

  /**
   * The block statements entered and not left, innermost first.
   */
  public @NotNull Collection<PsiElement> getBlocks() {
    return myBlocks;
  }

  public void enterBlock(@NotNull PsiElement block) {
    myBlocks.push(block);
  }

  public void exitBlock(@NotNull PsiElement block) {
    // Only the innermost block is popped; exiting any other block, or exiting with none entered,
    // changes nothing.
    if (!myBlocks.isEmpty() && myBlocks.peek() == block) myBlocks.pop();
  }

  public @NotNull Label newLabel(@NotNull String name) {
    return new Label(name);
  }

  /**
   * Binds the label to the instruction added next.
   */
  public void bindLabelToNext(@NotNull Label label) {
    // Several labels may wait at once; they all bind to the same next instruction.
    myPendingLabels.add(label);
  }

  /**
   * An instruction for the element (a statement run, an expression evaluated).
   */
  public @NotNull SqlInstruction mark(@NotNull PsiElement element) {
    return add(new SourceNode<>(myGraph, element));
  }

  public @NotNull SqlInstruction genAssignment(@NotNull PsiElement source, @NotNull PsiElement lValue, @Nullable SqlPseudoValue rValue) {
    return add(new AssignmentNode(myGraph, source, lValue, rValue));
  }

  public @NotNull SqlInstruction genCursorOperation(@NotNull SqlStatement source, @Nullable SqlReferenceExpression reference,
                                                    @NotNull SqlCursorInstruction.CursorOperation op) {
    return add(new CursorNode(myGraph, source, reference, op));
  }

  /**
   * Control goes to the label (the code right after is reached only through other paths).
   */
  public void genJump(@NotNull Label label) {
    JumpNode jump = new JumpNode(myGraph);
    add(jump);
    label.addJump(jump);
    // With no previous instruction, the next one added gets no fall-through edge from the jump,
    // only edges from the labels bound to it.
    myPrevious = null;
  }

  /**
   * Control goes to any of the labels.
   */
  public void genNondeterministicJump(@NotNull List<Label> labels) {
    JumpNode jump = new JumpNode(myGraph);
    add(jump);
    // An empty list leaves the jump with no successors at all.
    for (Label label : labels) label.addJump(jump);
    myPrevious = null;
  }

  /**
   * The element ends the routine normally (RETURN).
   */
  public void genReturn(@NotNull PsiElement element) {
    SqlInstruction instruction = mark(element);
    // mark() has already linked the previous instruction to this one; the edge to the exit
    // replaces fall-through.
    link(instruction, myGraph.myExit);
    myPrevious = null;
  }

  /**
   * The element raises an error: control leaves to the error point.
   */
  public void genThrow(@NotNull PsiElement element) {
    SqlInstruction instruction = mark(element);
    // The raising element leads only to the error point, not to the code after it.
    link(instruction, myGraph.myError);
    myPrevious = null;
  }

  /**
   * A routine defined inside this one, with the graph built for it.
   */
  public void genSubroutine(@NotNull PsiElement source, @NotNull SqlFlowGraph graph) {
    // The subroutine's graph is kept apart; control in this graph simply passes over the
    // definition to the next instruction.
    add(new SubroutineNode(myGraph, source, graph));
  }

  /**
   * Ends the graph: what falls through reaches the exit, labels never bound to an instruction
   * are bound to it.
   */
  public @NotNull SqlFlowGraph build() {
    // Labels still pending here had nothing after them, so jumps to them end the routine normally.
    if (myPrevious != null) link(myPrevious, myGraph.myExit);
    for (Label label : myPendingLabels) label.bind(myGraph.myExit);
    myPendingLabels.clear();
    myGraph.myInstructions.add(myGraph.myExit);
    myGraph.myInstructions.add(myGraph.myError);
    return myGraph;
  }

  private @NotNull SqlInstruction add(@NotNull Node node) {
    myGraph.myInstructions.add(node);
    if (myPrevious != null) link(myPrevious, node);
    // A label already bound keeps its first target; binding it again is ignored.
    for (Label label : myPendingLabels) label.bind(node);
    myPendingLabels.clear();
    myPrevious = node;
    return node;
  }

  private static void link(@NotNull SqlInstruction from, @NotNull SqlInstruction to) {
    ((Node)from).mySuccessors.add(to);
    ((Node)to).myPredecessors.add(from);
  }

  /**
   * A place in the code jumps go to, bound once the instruction there is added.
   */
  public static final class Label {
    private final String myName;
    private final List<SqlInstruction> myJumps = new ArrayList<>();
    private SqlInstruction myTarget;

    private Label(@NotNull String name) {
      myName = name;
    }

    void addJump(@NotNull SqlInstruction jump) {
      // A label already bound (a jump backwards, as in a loop) is linked at once; otherwise the
      // jump waits for bind().
      if (myTarget != null) link(jump, myTarget);
      else myJumps.add(jump);
    }

    void bind(@NotNull SqlInstruction target) {
      // The first binding wins, so a label marks one place only.
      if (myTarget != null) return;
      myTarget = target;
      for (SqlInstruction jump : myJumps) link(jump, target);
      myJumps.clear();
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  private static final class Graph implements SqlFlowGraph {
    private final PsiElement mySource;
    private final SqlFlowGraph myParent;
    private final List<SqlInstruction> myInstructions = new ArrayList<>();
    private Node myEntry;
    private Node myExit;
    private Node myError;

    Graph(@NotNull PsiElement source, @Nullable SqlFlowGraph parent) {
      mySource = source;
      myParent = parent;
    }

    @Override
    public @NotNull List<SqlInstruction> getInstructions() {
      return myInstructions;
    }

    @Override
    public @NotNull SqlInstruction getEntryPoint() {
      return myEntry;
    }

    @Override
    public @NotNull SqlInstruction getExitPoint() {
      return myExit;
    }

    @Override
    public @NotNull SqlInstruction getErrorPoint() {
      return myError;
    }

    @Override
    public @NotNull PsiElement getSource() {
      return mySource;
    }

    @Override
    public @Nullable SqlFlowGraph getParentGraph() {
      return myParent;
    }
  }

  private static class Node implements SqlInstruction {
    private final Graph myOwner;
    private final String myName;
    /**
     * Sets keep insertion order and drop a second link between the same two nodes.
     */
    final Set<SqlInstruction> myPredecessors = new LinkedHashSet<>();
    final Set<SqlInstruction> mySuccessors = new LinkedHashSet<>();

    Node(@NotNull Graph owner, @NotNull String name) {
      myOwner = owner;
      myName = name;
    }

    @Override
    public @NotNull Collection<SqlInstruction> getPredecessors() {
      return myPredecessors;
    }

    @Override
    public @NotNull Collection<SqlInstruction> getSuccessors() {
      return mySuccessors;
    }

    @Override
    public @NotNull SqlFlowGraph getOwnerGraph() {
      return myOwner;
    }

    @Override
    public void accept(@NotNull SqlInstructionVisitor visitor) {
      visitor.visitInstruction(this);
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  private static final class JumpNode extends Node implements SqlJumpInstruction {
    JumpNode(@NotNull Graph owner) {
      super(owner, "JUMP");
    }

    @Override
    public void accept(@NotNull SqlInstructionVisitor visitor) {
      visitor.visitJumpInstruction(this);
    }
  }

  private static class SourceNode<T extends PsiElement> extends Node implements SqlInstructionWithSource<T> {
    private final T mySource;

    SourceNode(@NotNull Graph owner, @NotNull T source) {
      super(owner, "ELEMENT");
      mySource = source;
    }

    @Override
    public @NotNull T getSource() {
      return mySource;
    }

    @Override
    public String toString() {
      String text = mySource.getText();
      // Long text is cut for display: a 40-character statement shows its first 30 characters
      // followed by "...".
      return text == null ? super.toString() : text.length() > 30 ? text.substring(0, 30) + "..." : text;
    }
  }

  private static final class AssignmentNode extends SourceNode<PsiElement> implements SqlAssignmentInstruction {
    private final PsiElement myLValue;
    private final SqlPseudoValue myRValue;

    AssignmentNode(@NotNull Graph owner, @NotNull PsiElement source, @NotNull PsiElement lValue, @Nullable SqlPseudoValue rValue) {
      super(owner, source);
      myLValue = lValue;
      myRValue = rValue;
    }

    @Override
    public @NotNull PsiElement getLValue() {
      return myLValue;
    }

    @Override
    public @Nullable SqlPseudoValue getRValue() {
      return myRValue;
    }

    @Override
    public void accept(@NotNull SqlInstructionVisitor visitor) {
      visitor.visitAssignmentInstruction(this);
    }
  }

  private static final class CursorNode extends SourceNode<SqlStatement> implements SqlCursorInstruction {
    private final SqlReferenceExpression myReference;
    private final CursorOperation myOp;

    CursorNode(@NotNull Graph owner, @NotNull SqlStatement source, @Nullable SqlReferenceExpression reference, @NotNull CursorOperation op) {
      super(owner, source);
      myReference = reference;
      myOp = op;
    }

    @Override
    public @Nullable SqlReferenceExpression getReference() {
      return myReference;
    }

    @Override
    public @NotNull CursorOperation getOp() {
      return myOp;
    }

    @Override
    public void accept(@NotNull SqlInstructionVisitor visitor) {
      visitor.visitCursorInstruction(this);
    }
  }

  private static final class SubroutineNode extends SourceNode<PsiElement> implements SqlSubroutineDefinitionInstruction {
    private final SqlFlowGraph myGraph;

    SubroutineNode(@NotNull Graph owner, @NotNull PsiElement source, @NotNull SqlFlowGraph graph) {
      super(owner, source);
      myGraph = graph;
    }

    @Override
    public @NotNull SqlFlowGraph getFlowGraph() {
      return myGraph;
    }

    @Override
    public void accept(@NotNull SqlInstructionVisitor visitor) {
      visitor.visitSubroutineDefinitionInstruction(this);
    }
  }
}
