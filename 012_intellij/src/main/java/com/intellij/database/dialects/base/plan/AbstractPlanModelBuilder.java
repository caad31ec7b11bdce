package com.intellij.database.dialects.base.plan;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.statements.ResultsProcessor;
import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.PlanModel.GenericNode;
import com.intellij.database.plan.PlanRetrievalException;
import com.intellij.util.Consumer;
import com.intellij.util.ThrowableConsumer;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;

import kotlin.Unit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the plan a DBMS gives for a statement into a {@link PlanModel} and hands it to the consumer. A DBMS's builder
 * walks its plan's own form (text lines, JSON objects...), one state S per step: each step is opened, its sub-steps
 * are parsed inside it, then it is closed with the node made of it.
 */
public abstract class AbstractPlanModelBuilder<S> extends DataRequest.RawRequest {
  private final Consumer<PlanModel> myConsumer;
  private final EnumSet<PlanModel.Feature> myFeatures;
  /**
   * One list per open step, holding the children closed so far; the top of the stack is the step
   * opened last.
   */
  private final Deque<List<GenericNode>> myOpenNodes = new ArrayDeque<>();
  /**
   * Set when the outermost step closes; a later outermost close replaces it.
   */
  private GenericNode myRoot;
  /**
   * Stays null unless showRaw runs before modelReady.
   */
  private String myRawText;

  protected AbstractPlanModelBuilder(@NotNull DataRequest.OwnerEx owner,
                                     @NotNull Consumer<PlanModel> consumer,
                                     @NotNull EnumSet<PlanModel.Feature> features) {
    super(owner);
    myConsumer = consumer;
    myFeatures = features;
  }

  /**
   * The plan as the database gave it.
   */
  protected abstract @NotNull String dump();

  protected abstract @NotNull String parseRawDescription(@NotNull S state);

  protected abstract @Nullable String parseAccessRelation(@NotNull S state);

  protected abstract @Nullable BigDecimal parsePlanNumRows(@NotNull S state);

  protected abstract @Nullable String parseAccessIndex(@NotNull S state);

  protected abstract void parseSubPlans(@NotNull S state);

  protected abstract void parseStatement(@NotNull S state);

  protected abstract @Nullable Double parseTotalCost(@NotNull S state);

  protected abstract @Nullable Double parseStartupCost(@NotNull S state);

  protected abstract boolean parseSubqueryCorrelated(@NotNull S state);

  protected abstract boolean parseSubqueryScalar(@NotNull S state);

  protected abstract void parsePlan(@NotNull S state);

  /**
   * Starts a step: the nodes closed from now on until its own close are its children.
   */
  protected void openNode() {
    // Each openNode needs exactly one closeNode, innermost first, or the nodes land under the
    // wrong parents.
    myOpenNodes.push(new ArrayList<>());
  }

  /**
   * Ends the step opened last, as the node: it takes the nodes closed inside it as children and becomes a child of the
   * step around it (or the root, when there is none).
   */
  protected void closeNode(@NotNull GenericNode node) {
    // A close with no matching open fails instead of dropping the node.
    if (myOpenNodes.isEmpty()) throw new IllegalStateException("No open plan node to close with " + node);
    // Children keep the order in which they were closed.
    node.addChildren(myOpenNodes.pop());
    // Peeked after the pop: the enclosing step, or null when this node is the outermost one.
    List<GenericNode> parent = myOpenNodes.peek();
    if (parent != null) {
      parent.add(node);
    }
    else {
      myRoot = node;
    }
  }

  /**
   * The node of the step: what it reads and whether it is a subquery, then its description and figures ({@link #parseNode}).
   */
  protected @NotNull GenericNode createNode(@NotNull S state, @NotNull PlanModel.NodeType type, @Nullable String name) {
    // Relation, index and subquery flags are set before parseNode, so an override of parseNode
    // still gets them.
    GenericNode node = new GenericNode(type, name);
    node.setAccessRelation(parseAccessRelation(state));
    node.setAccessIndex(parseAccessIndex(state));
    node.setSubqueryCorrelated(parseSubqueryCorrelated(state));
    node.setSubqueryScalar(parseSubqueryScalar(state));
    parseNode(state, node);
    return node;
  }

  /**
   * The step's description, expected rows and costs.
   */
  protected void parseNode(@NotNull S state, @NotNull GenericNode node) {
    node.setRawDescription(parseRawDescription(state));
    node.setPlanNumRows(parsePlanNumRows(state));
    node.setTotalCost(parseTotalCost(state));
    node.setStartupCost(parseStartupCost(state));
  }

  /**
   * Keeps the plan as the database gave it, for the model.
   */
  protected void showRaw() {
    // The text is taken when this is called; if it is never called, the model's raw text is null.
    myRawText = dump();
  }

  /**
   * Hands the model of the closed root to the consumer.
   */
  protected void modelReady() {
    // No step was ever closed; fails with the same message as failWithEmptyResultSetError.
    if (myRoot == null) throw new PlanRetrievalException("Database returned empty plan");
    myConsumer.consume(new PlanModel(myRoot, myRawText, myFeatures));
  }

  /**
   * Always throws.
   */
  protected static void failWithEmptyResultSetError() throws PlanRetrievalException {
    throw new PlanRetrievalException("Database returned empty plan");
  }

  /**
   * Gives the user a plain statement of the connection, which it may run several times.
   */
  protected static void useStatementWithPreserved(@NotNull DatabaseConnection connection,
                                                  @NotNull ResourceUser<ReusableSmartStatement<String>> user)
    throws PlanRetrievalException {
    try {
      user.use(new ReusableSmartStatement<>(SmartStatements.poweredBy(connection).simple()));
    }
    catch (SQLException e) {
      // A PlanRetrievalException that the user wrapped in an SQLException is rethrown as it was.
      // Other SQL errors are wrapped, and a null message becomes the text "null".
      Throwable cause = e.getCause();
      if (cause instanceof PlanRetrievalException) throw (PlanRetrievalException)cause;
      throw new PlanRetrievalException(String.valueOf(e.getMessage()), e);
    }
  }

  /**
   * Reads the first result set of a statement with the consumer.
   */
  protected static @NotNull ResultsProcessor<Unit> processing(@NotNull ThrowableConsumer<ResultSet, ? extends Exception> consumer) {
    return StandardResultsProcessors.results(consumer);
  }

  /**
   * The user may throw SQLException, which useStatementWithPreserved turns into a
   * PlanRetrievalException.
   */
  protected interface ResourceUser<T> {
    void use(T resource) throws PlanRetrievalException, SQLException;
  }
}
