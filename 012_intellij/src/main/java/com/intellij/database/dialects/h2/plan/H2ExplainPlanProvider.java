/*
 * Builds the SQL text of an H2 EXPLAIN statement for a query. It reports no H2 version as
 * supported and returns no raw explain request, so sqlExplainPlan is the one method that produces
 * output. That method appends keywords and the statement to the caller's DdlBuilder and returns
 * the same builder.
 */
package com.intellij.database.dialects.h2.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.util.Consumer;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider of query plans for H2 database.
 */
public class H2ExplainPlanProvider extends ExplainPlanProvider {
  /**
   * A prefix test on the first non-blank text, ignoring case: find() with the ^ anchor looks only
   * at the start, so any leading word beginning with those four letters matches.
   */
  @NotNull
  private static final Pattern WITH_EXPR = Pattern.compile("^\\s*with", Pattern.CASE_INSENSITIVE);

  public H2ExplainPlanProvider() {
    super(Dbms.H2);
  }

  @Override
  public boolean isSupported(@NotNull Version version) {
    return false;
  }

  @Nullable
  @Override
  public DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                     @NotNull Consumer<PlanModel> consumer,
                                                     @NotNull LocalDataSource dataSource,
                                                     @NotNull String statement,
                                                     boolean run) {
    return null;
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource, @NotNull DdlBuilder builder,
                                   @NotNull String statement, boolean analyze) throws UnsupportedOperationException, IllegalArgumentException {
    // Keywords go through keyword() and the statement through plain(), each followed by a space;
    // e.g. "select 1" with analyze true becomes explain analyze select 1.
    builder.keyword("explain").space();
    if (analyze) {
      builder.keyword("analyze").space();
    }
    // A statement opening with a WITH clause is wrapped in parentheses, e.g. "with t as (...)
    // select ..." becomes explain (with t as (...) select ...); other statements follow the
    // keywords unchanged.
    if (WITH_EXPR.matcher(statement).find()) {
      builder.plain("(").plain(statement).plain(")");
    }
    else {
      builder.plain(statement);
    }
    return builder;
  }
}
