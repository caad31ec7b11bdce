/*
 * Registers explain-plan handling for the Spark dbms and builds the EXPLAIN EXTENDED statement
 * text used to show a query's plan.
 */
package com.intellij.database.dialects.spark.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SparkExplainPlanProvider extends ExplainPlanProvider {

  /**
   * Passing Dbms.SPARK to the superclass ties this provider to Spark data sources.
   */
  public SparkExplainPlanProvider() {
    super(Dbms.SPARK);
  }

  @Override
  public DataRequest.@Nullable RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                               @NotNull Consumer<PlanModel> consumer,
                                                               @NotNull LocalDataSource dataSource,
                                                               @NotNull String statement,
                                                               boolean analyzePlan) {
    return null; //not yet supported
  }

  @Override
  public boolean isSupported(@NotNull Version version) {
    return false;
  }

  /**
   * The statement text is appended to the builder that was passed in, and that same builder is
   * returned, so callers can keep chaining. Example: for "select 1", the words explain and
   * extended are added, then a space, then "select 1" unchanged.
   */
  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                   @NotNull DdlBuilder builder,
                                   @NotNull String statement,
                                   boolean analyzePlan) {
    // An analyzing plan is not built at all. Calling with analyzePlan set to true throws
    // UnsupportedOperationException, so callers must pass false to get text back.
    if (analyzePlan) {
      throw new UnsupportedOperationException("SparkSQL does not support EXPLAIN ANALYZE");
    }
    else {
      return builder.keywords("explain", "extended").space().plain(statement);
    }
  }
}
