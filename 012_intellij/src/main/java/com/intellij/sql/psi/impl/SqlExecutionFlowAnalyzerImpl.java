package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.psi.SqlDmlInstruction;
import com.intellij.sql.psi.SqlExecutionFlowAnalyzer;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.util.ThreeState;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells a statement's effect by its kind (its element type, a dialect's type taken as the common one of the same name): a
 * query, a show, an explain, a session or transaction statement only reads; data changes (insert, update, delete, merge,
 * truncate, copy, select into) and schema changes (create, alter, drop, rename, comment, grant, revoke) change the database;
 * a call or execute runs a routine that may; any other statement may have side effects. A query that holds a data change
 * (a PostgreSQL WITH ... DELETE) changes data.
 */
public class SqlExecutionFlowAnalyzerImpl implements SqlExecutionFlowAnalyzer<PsiElement> {
  /**
   * Kinds that only read. Entries are compared after commonName strips the first prefix, so they
   * are written without it.
   */
  private static final Set<String> PURE = Set.of("SELECT_STATEMENT", "SHOW_STATEMENT", "EXPLAIN_STATEMENT", "DESCRIBE_STATEMENT",
                                                 "SET_STATEMENT", "USE_SCHEMA_STATEMENT", "USE_DATABASE_STATEMENT", "BEGIN_STATEMENT",
                                                 "COMMIT_STATEMENT", "ROLLBACK_STATEMENT", "SAVEPOINT_STATEMENT", "RELEASE_STATEMENT",
                                                 "DECLARE_CURSOR_STATEMENT", "OPEN_STATEMENT", "FETCH_STATEMENT", "CLOSE_STATEMENT");
  private static final Set<String> DML = Set.of("INSERT_STATEMENT", "UPDATE_STATEMENT", "DELETE_STATEMENT", "MERGE_STATEMENT",
                                                "TRUNCATE_TABLE_STATEMENT", "COPY_STATEMENT", "SELECT_INTO_STATEMENT", "DML_STATEMENT");
  private static final Set<String> ROUTINE = Set.of("CALL_STATEMENT", "EXECUTE_STATEMENT", "DO_STATEMENT", "PERFORM_STATEMENT");

  @Override
  public boolean isAcceptable(@NotNull PsiElement element) {
    return element instanceof SqlStatement;
  }

  @Override
  public @Nullable Flow analyze(@NotNull PsiElement element) {
    ASTNode node = element.getNode();
    // No AST node: no answer rather than a guess.
    if (node == null) return null;
    // PG_DELETE_STATEMENT and SQL_DELETE_STATEMENT both become DELETE_STATEMENT, so one list
    // serves all dialects.
    String name = commonName(node.getElementType().toString());
    if (PURE.contains(name)) {
      // The whole subtree is walked; a data change anywhere inside a reading kind (WITH ...
      // DELETE) turns it into DML.
      boolean changesData = SyntaxTraverser.psiTraverser(element).traverse().filter(SqlDmlInstruction.class).isNotEmpty();
      return changesData ? new FlowImpl(ThreeState.NO, Kind.DML) : new FlowImpl(ThreeState.YES, Kind.COMMON);
    }
    if (DML.contains(name)) return new FlowImpl(ThreeState.NO, Kind.DML);
    // Schema changes are matched by prefix, so every CREATE_, ALTER_ or DROP_ kind counts without
    // being listed.
    if (name.startsWith("CREATE_") || name.startsWith("ALTER_") || name.startsWith("DROP_") || name.equals("DDL_STATEMENT") ||
        name.equals("RENAME_STATEMENT") || name.equals("COMMENT_STATEMENT") || name.equals("GRANT_STATEMENT") ||
        name.equals("REVOKE_STATEMENT")) {
      return new FlowImpl(ThreeState.NO, Kind.DDL);
    }
    // A routine may or may not change data, so purity is UNSURE rather than NO.
    if (ROUTINE.contains(name)) return new FlowImpl(ThreeState.UNSURE, Kind.ROUTINE);
    // Unknown kinds are never reported pure.
    return new FlowImpl(ThreeState.UNSURE, Kind.COMMON);
  }

  /**
   * The name without the dialect's (or the common) prefix: PG_SELECT_STATEMENT and SQL_SELECT_STATEMENT are SELECT_STATEMENT.
   */
  private static @NotNull String commonName(@NotNull String typeName) {
    // Only the first underscore splits: PG_TRUNCATE_TABLE_STATEMENT gives
    // TRUNCATE_TABLE_STATEMENT. A name without an underscore is kept whole.
    int i = typeName.indexOf('_');
    return i < 0 ? typeName : typeName.substring(i + 1);
  }

  private enum Kind { COMMON, DML, DDL, ROUTINE }

  private static final class FlowImpl implements Flow {
    private final ThreeState myPure;
    private final Kind myKind;

    FlowImpl(@NotNull ThreeState pure, @NotNull Kind kind) {
      myPure = pure;
      myKind = kind;
    }

    @Override
    public @NotNull ThreeState isPure() {
      return myPure;
    }

    @Override
    public <T> T transform(@NotNull FlowTransformer<T> transformer) {
      // COMMON and any kind added later go to common().
      switch (myKind) {
        case DML: return transformer.dml();
        case DDL: return transformer.ddl();
        case ROUTINE: return transformer.routine();
        default: return transformer.common();
      }
    }
  }
}
