package com.intellij.sql.dataFlow;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.com.intellij.sql.dataFlow.instructions.SqlCursorInstruction;
import com.intellij.sql.dataFlow.instructions.SqlFlowGraph;
import com.intellij.sql.dataFlow.instructions.SqlPseudoValue;
import com.intellij.sql.dataFlow.instructions.SqlPseudoValueSource;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlBlockStatement;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlRaiseStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlRoutineDefinition;
import com.intellij.sql.psi.SqlSetAssignment;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlLabelDefinitionImpl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the flow graph of a routine: statements run one after the other; IF and CASE branch;
 * loops go back to their start and are left by their condition, EXIT or LEAVE; RETURN ends the
 * routine, RAISE leaves by an error; cursor statements and assignments are instructions of their
 * own kinds (for the cursor and the variable analyses). A dialect adds its own statements.
 */
public class DFABuildingVisitor extends SqlVisitor {
  protected final SqlLanguageDialectEx myDialect;
  protected SqlFlowGraphBuilder builder;
  private SqlFlowGraph myFlowGraph;
  private final Deque<Loop> myLoops = new ArrayDeque<>();

  public DFABuildingVisitor(@NotNull SqlLanguageDialectEx dialect) {
    myDialect = dialect;
  }

  /**
   * The graph of the routine visited (null before).
   */
  public SqlFlowGraph getFlowGraph() {
    return myFlowGraph;
  }

  public @Nullable SqlFlowGraphBuilder getBuilder() {
    return builder;
  }

  @Override
  public void visitSqlRoutineDefinition(@NotNull SqlRoutineDefinition o) {
    SqlFlowGraphBuilder parent = builder;
    Deque<Loop> outerLoops = new ArrayDeque<>(myLoops);
    myLoops.clear();
    builder = new SqlFlowGraphBuilder(o, parent);
    for (PsiElement child : SqlImplUtil.sqlChildren(o)) {
      if (child instanceof SqlStatement || child instanceof SqlClause && hasStatements(child)) ((SqlElement)child).accept(this);
    }
    SqlFlowGraph graph = builder.build();
    builder = parent;
    myLoops.addAll(outerLoops);
    if (parent == null) {
      myFlowGraph = graph;
    }
    else {
      parent.genSubroutine(o, graph);
    }
  }

  @Override
  public void visitSqlCreateProcedureStatement(@NotNull com.intellij.sql.psi.SqlCreateProcedureStatement o) {
    // A routine's CREATE: its body is the graph (a nested one inside another routine).
    visitSqlRoutineDefinition(o);
  }

  private static boolean hasStatements(@NotNull PsiElement element) {
    return PsiTreeUtil.getChildOfType(element, SqlStatement.class) != null;
  }

  @Override
  public void visitSqlElement(@NotNull SqlElement o) {
    if (builder == null) return;
    if (o instanceof SqlStatement) {
      visitStatement((SqlStatement)o);
    }
    else {
      visitChildStatements(o);
    }
  }

  @Override
  public void visitSqlStatement(@NotNull SqlStatement o) {
    visitSqlElement(o);
  }

  @Override
  public void visitSqlBlockStatement(@NotNull SqlBlockStatement o) {
    if (builder == null) return;
    builder.mark(o);
    builder.enterBlock(o);
    visitChildStatements(o);
    builder.exitBlock(o);
  }

  @Override
  public void visitSqlRaiseStatement(@NotNull SqlRaiseStatement o) {
    if (builder == null) return;
    builder.genThrow(o);
  }

  @Override
  public void visitSqlSetAssignment(@NotNull SqlSetAssignment o) {
    if (builder == null) return;
    PsiElement lValue = o.getLValue();
    PsiElement target = lValue instanceof SqlReferenceExpression ? ((SqlReferenceExpression)lValue).resolve() : null;
    PsiElement rValue = o.getRValue();
    builder.genAssignment(o, target != null ? target : lValue, rValue == null ? null : new SqlPseudoValue(new SqlPseudoValueSource.Psi(rValue)));
  }

  /**
   * A statement by what it does to the flow.
   */
  protected void visitStatement(@NotNull SqlStatement o) {
    IElementType type = PsiUtilCore.getElementType(o);
    String name = type == null ? "" : type.toString().toUpperCase(Locale.ENGLISH);
    if (type == SqlCompositeElementTypes.SQL_RETURN_STATEMENT || name.endsWith("_RETURN_STATEMENT")) {
      builder.genReturn(o);
    }
    else if (type == SqlCompositeElementTypes.SQL_RAISE_STATEMENT || name.endsWith("_RAISE_STATEMENT") || name.endsWith("_THROW_STATEMENT")) {
      builder.genThrow(o);
    }
    else if (type == SqlCompositeElementTypes.SQL_IF_STATEMENT || name.endsWith("_IF_STATEMENT") ||
             type == SqlCompositeElementTypes.SQL_CASE_STATEMENT || name.endsWith("_CASE_STATEMENT")) {
      visitBranches(o);
    }
    else if (type == SqlCompositeElementTypes.SQL_LOOP_STATEMENT || type == SqlCompositeElementTypes.SQL_WHILE_LOOP_STATEMENT ||
             type == SqlCompositeElementTypes.SQL_FOR_LOOP_STATEMENT || type == SqlCompositeElementTypes.SQL_REPEAT_STATEMENT ||
             name.endsWith("_LOOP_STATEMENT") || name.endsWith("_WHILE_STATEMENT")) {
      visitLoop(o, type == SqlCompositeElementTypes.SQL_LOOP_STATEMENT);
    }
    else if (type == SqlCompositeElementTypes.SQL_EXIT_STATEMENT || name.endsWith("_EXIT_STATEMENT") || name.endsWith("_LEAVE_STATEMENT") ||
             name.endsWith("_BREAK_STATEMENT")) {
      visitExit(o, false);
    }
    else if (type == SqlCompositeElementTypes.SQL_CONTINUE_STATEMENT || name.endsWith("_CONTINUE_STATEMENT") || name.endsWith("_ITERATE_STATEMENT")) {
      visitExit(o, true);
    }
    else if (type == SqlCompositeElementTypes.SQL_OPEN_STATEMENT || name.endsWith("_OPEN_STATEMENT")) {
      builder.genCursorOperation(o, cursorReference(o), SqlCursorInstruction.CursorOperation.OPEN);
    }
    else if (type == SqlCompositeElementTypes.SQL_FETCH_STATEMENT || name.endsWith("_FETCH_STATEMENT")) {
      builder.genCursorOperation(o, cursorReference(o), SqlCursorInstruction.CursorOperation.FETCH);
    }
    else if (type == SqlCompositeElementTypes.SQL_CLOSE_STATEMENT || name.endsWith("_CLOSE_STATEMENT")) {
      builder.genCursorOperation(o, cursorReference(o), SqlCursorInstruction.CursorOperation.CLOSE);
    }
    else {
      builder.mark(o);
      visitChildStatements(o);
    }
  }

  private static @Nullable SqlReferenceExpression cursorReference(@NotNull SqlStatement o) {
    return PsiTreeUtil.findChildOfType(o, SqlReferenceExpression.class);
  }

  /**
   * The statements (and SET assignments) nested in the element, in order.
   */
  protected void visitChildStatements(@NotNull PsiElement element) {
    for (PsiElement child : SqlImplUtil.sqlChildren(element)) {
      if (child instanceof SqlRoutineDefinition) ((SqlElement)child).accept(this);
      else if (child instanceof SqlStatement || child instanceof SqlSetAssignment) ((SqlElement)child).accept(this);
      else if (child instanceof SqlElement && !(child instanceof SqlExpression) && hasNestedStatements(child)) visitChildStatements(child);
    }
  }

  private static boolean hasNestedStatements(@NotNull PsiElement element) {
    return PsiTreeUtil.<PsiElement>findChildOfAnyType(element, SqlStatement.class, SqlSetAssignment.class) != null;
  }

  /**
   * IF / CASE: the condition, then one branch of the clauses (THEN, ELSIF, ELSE, WHEN); without an
   * ELSE the statement may run none of them.
   */
  protected void visitBranches(@NotNull SqlStatement o) {
    builder.mark(o);
    List<PsiElement> branches = new ArrayList<>();
    boolean hasElse = false;
    for (PsiElement child : SqlImplUtil.sqlChildren(o)) {
      IElementType type = PsiUtilCore.getElementType(child);
      String name = type == null ? "" : type.toString().toUpperCase(Locale.ENGLISH);
      if (name.endsWith("_THEN_CLAUSE") || name.endsWith("_ELSIF_CLAUSE") || name.endsWith("_ELSE_CLAUSE") || name.endsWith("_WHEN_CLAUSE") ||
          name.endsWith("WHEN_THEN_CLAUSE")) {
        branches.add(child);
        if (name.endsWith("_ELSE_CLAUSE")) hasElse = true;
      }
      else if (child instanceof SqlStatement) {
        branches.add(child);
      }
    }
    SqlFlowGraphBuilder.Label end = builder.newLabel("END IF");
    List<SqlFlowGraphBuilder.Label> starts = new ArrayList<>();
    for (int i = 0; i < branches.size(); i++) starts.add(builder.newLabel("BRANCH " + i));
    List<SqlFlowGraphBuilder.Label> targets = new ArrayList<>(starts);
    if (!hasElse) targets.add(end);
    if (targets.isEmpty()) return;
    builder.genNondeterministicJump(targets);
    for (int i = 0; i < branches.size(); i++) {
      builder.bindLabelToNext(starts.get(i));
      PsiElement branch = branches.get(i);
      if (branch instanceof SqlStatement) ((SqlStatement)branch).accept(this);
      else visitChildStatements(branch);
      builder.genJump(end);
    }
    builder.bindLabelToNext(end);
  }

  /**
   * A loop: its body again and again; a plain LOOP is left only by EXIT, the others also by their
   * condition.
   */
  protected void visitLoop(@NotNull SqlStatement o, boolean endless) {
    SqlFlowGraphBuilder.Label start = builder.newLabel("LOOP START");
    SqlFlowGraphBuilder.Label body = builder.newLabel("LOOP BODY");
    SqlFlowGraphBuilder.Label end = builder.newLabel("LOOP END");
    builder.bindLabelToNext(start);
    builder.mark(o);
    if (!endless) builder.genNondeterministicJump(Arrays.asList(body, end));
    builder.bindLabelToNext(body);
    myLoops.push(new Loop(o, labelOf(o), start, end));
    builder.enterBlock(o);
    visitChildStatements(o);
    builder.exitBlock(o);
    myLoops.pop();
    builder.genJump(start);
    builder.bindLabelToNext(end);
  }

  /**
   * EXIT / LEAVE (to the end of the loop) or CONTINUE / ITERATE (to its start): the innermost loop,
   * or the one of the label named; EXIT WHEN may also go on.
   */
  protected void visitExit(@NotNull SqlStatement o, boolean toStart) {
    builder.mark(o);
    String label = null;
    SqlReferenceExpression ref = PsiTreeUtil.getChildOfType(o, SqlReferenceExpression.class);
    PsiElement beforeRef = ref == null ? null : PsiTreeUtil.skipWhitespacesAndCommentsBackward(ref);
    boolean refIsCondition = beforeRef != null && "WHEN".equalsIgnoreCase(beforeRef.getText());
    if (ref != null && !refIsCondition) label = ref.getName();
    Loop target = null;
    for (Loop loop : myLoops) {
      if (label == null || label.equalsIgnoreCase(loop.myLabel)) {
        target = loop;
        break;
      }
    }
    if (target == null) return;
    SqlFlowGraphBuilder.Label destination = toStart ? target.myStart : target.myEnd;
    boolean conditional = refIsCondition || PsiTreeUtil.getChildOfType(o, SqlExpression.class) != null && !(PsiTreeUtil.getChildOfType(o, SqlExpression.class) instanceof SqlReferenceExpression);
    if (conditional) {
      SqlFlowGraphBuilder.Label next = builder.newLabel("AFTER EXIT");
      builder.genNondeterministicJump(Arrays.asList(destination, next));
      builder.bindLabelToNext(next);
    }
    else {
      builder.genJump(destination);
    }
  }

  private static @Nullable String labelOf(@NotNull SqlStatement loop) {
    PsiElement previous = loop.getPrevSibling();
    while (previous instanceof PsiWhiteSpace || previous instanceof PsiComment) previous = previous.getPrevSibling();
    if (previous instanceof SqlLabelDefinitionImpl) return ((SqlLabelDefinitionImpl)previous).getName();
    SqlLabelDefinitionImpl inner = PsiTreeUtil.getChildOfType(loop, SqlLabelDefinitionImpl.class);
    return inner == null ? null : inner.getName();
  }

  private static final class Loop {
    final SqlStatement myStatement;
    final String myLabel;
    final SqlFlowGraphBuilder.Label myStart;
    final SqlFlowGraphBuilder.Label myEnd;

    Loop(@NotNull SqlStatement statement, @Nullable String label, @NotNull SqlFlowGraphBuilder.Label start, @NotNull SqlFlowGraphBuilder.Label end) {
      myStatement = statement;
      myLabel = label;
      myStart = start;
      myEnd = end;
    }
  }
}
