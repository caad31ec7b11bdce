/*
 * Oracle explain-plan support: it hides some placeholder parameters from script parsing, hands
 * plan requests to an OraclePlanModelBuilder over PLAN_TABLE, and emits a two-statement EXPLAIN
 * PLAN script. The two generated statements share a random statement id, so the second reads back
 * only the plan rows written by the first.
 */
package com.intellij.database.dialects.oracle.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.psi.SqlParameter;
import com.intellij.util.Consumer;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OracleExplainPlanProvider extends ExplainPlanProvider {
  /**
   * The same plan table name goes to the request builder and into the DBMS_XPLAN.DISPLAY call, so
   * both work on one table.
   */
  private static final String DEFAULT_PLAN_TABLE = "PLAN_TABLE";

  public OracleExplainPlanProvider() {
    super(Dbms.ORACLE);
  }

  @Override
  public @NotNull <V> ScriptModel<V> adjustModel(@NotNull ScriptModel<V> model) {
    // '?' and ':name' parameter placeholders are skipped during traversal
    ScriptModel<V> result = model.rawTransform(
      st -> {
        SyntaxTraverser.Api api = st.api;
        return st.forceIgnore(
          it -> {
            if (!(it instanceof SqlParameter)) return false;
            CharSequence text = api.textOf(it);
            return text.equals("?") ||
                   StringUtil.startsWith(text, ":");
          }
        );
      }
    );
    return result;
  }

  @Override
  public @Nullable DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                               @NotNull Consumer<PlanModel> consumer,
                                                               @NotNull LocalDataSource dataSource,
                                                               @NotNull String statement,
                                                               boolean run) {
    // Always targets DEFAULT_PLAN_TABLE; the data source is not consulted here.
    return new OraclePlanModelBuilder(owner, consumer, statement, DEFAULT_PLAN_TABLE);
  }

  /**
   * Packs the 128 random bits, low half first, into 16 bytes and Base64-encodes them, giving 24
   * characters ending in '==' instead of the 36-character dashed UUID text. The Base64 alphabet
   * has no single quote, so the id can sit inside a SQL string literal.
   */
  protected String randomShorterUUID() {
    UUID uuid = UUID.randomUUID();
    return Base64.getEncoder().encodeToString(
      ByteBuffer.allocate(16).putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array()
    );
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource, @NotNull DdlBuilder builder, @NotNull String statement,
                                   boolean analyze) throws UnsupportedOperationException, IllegalArgumentException {
    if (analyze) {
      throw new UnsupportedOperationException("Oracle does not support EXPLAIN ANALYZE");
    }
    // One id per call, written into both statements below so DISPLAY picks out only this explain's
    // rows.
    String uid = randomShorterUUID();
    builder
      .keywords("explain", "plan")
      .space()
      .keyword("set").space().plain("statement_id").symbol("=").symbol("'").plain(uid).symbol("'").space()
      .keyword("for").space().plain(statement)
      .newStatement();
    builder
      .keyword("select").space().symbol("*").space().keyword("from").space()
      .keyword("table").symbol("(")
      .plain("DBMS_XPLAN.DISPLAY").symbol("(").symbol("'").plain(DEFAULT_PLAN_TABLE).symbol("'")
      .symbol(",").symbol("'").plain(uid).symbol("'").symbol(")").symbol(")");
    return builder;
  }
}
