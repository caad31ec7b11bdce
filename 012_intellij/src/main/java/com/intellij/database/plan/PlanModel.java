package com.intellij.database.plan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The plan of a statement as the database explained it: a tree of steps under a ROOT node, with the plan's text as the
 * database gave it.
 */
public class PlanModel {
  /**
   * What a DBMS's plans tell beyond the tree of steps and their costs.
   */
  public enum Feature {
  }

  /**
   * The kind of a step.
   */
  public enum NodeType {
    /**
     * ROOT is the type of the top node only. UNKNOWN is for steps that map to no other type.
     */
    ROOT, SELECT, ACCESS, INDEX_SCAN, JOIN, HASH_JOIN, UNION, UNION_ALL, GROUP_BY, AGGREGATE, SORT, TRANSFORM, NETWORK, UNKNOWN
  }

  private final GenericNode myRoot;
  private final String myRawText;
  private final Set<Feature> myFeatures;

  public PlanModel(@NotNull GenericNode root, @Nullable String rawText, @NotNull Set<Feature> features) {
    myRoot = root;
    myRawText = rawText;
    // EnumSet.copyOf throws for an empty collection that is not itself an EnumSet, so an empty
    // input gets an explicit empty set. Either way the model holds its own copy.
    myFeatures = features.isEmpty() ? EnumSet.noneOf(Feature.class) : EnumSet.copyOf(features);
  }

  public @NotNull GenericNode getRoot() {
    return myRoot;
  }

  /**
   * The plan as the database gave it.
   */
  public @Nullable String getRawText() {
    return myRawText;
  }

  public @NotNull Set<Feature> getFeatures() {
    // Read-only view: callers cannot change the model's features.
    return Collections.unmodifiableSet(myFeatures);
  }

  /**
   * One step of a plan: its kind, the name the database gives it, what it reads and what it costs.
   */
  public static class GenericNode {
    private final NodeType myType;
    private final String myName;
    /**
     * Children keep the order in which they were added, which is the order they are shown.
     */
    private final List<GenericNode> myChildren = new ArrayList<>();
    private String myRawDescription;
    private String myAccessRelation;
    private String myAccessIndex;
    private BigDecimal myPlanNumRows;
    /**
     * Costs and row count stay null when the database gave none, so callers must not treat null as
     * zero.
     */
    private Double myTotalCost;
    private Double myStartupCost;
    private boolean mySubqueryCorrelated;
    private boolean mySubqueryScalar;

    public GenericNode(@NotNull NodeType type, @Nullable String name) {
      myType = type;
      myName = name;
    }

    public @NotNull NodeType getType() {
      return myType;
    }

    public @Nullable String getName() {
      return myName;
    }

    public @NotNull List<GenericNode> getChildren() {
      // Read-only view. Children are added only through addChildren.
      return Collections.unmodifiableList(myChildren);
    }

    public void addChildren(@NotNull List<GenericNode> children) {
      // Appends after the existing children and does no duplicate check.
      myChildren.addAll(children);
    }

    public @Nullable String getRawDescription() {
      return myRawDescription;
    }

    public void setRawDescription(@Nullable String rawDescription) {
      myRawDescription = rawDescription;
    }

    /**
     * The table (or other relation) the step reads.
     */
    public @Nullable String getAccessRelation() {
      return myAccessRelation;
    }

    public void setAccessRelation(@Nullable String accessRelation) {
      myAccessRelation = accessRelation;
    }

    /**
     * The index (or projection) the step reads through.
     */
    public @Nullable String getAccessIndex() {
      return myAccessIndex;
    }

    public void setAccessIndex(@Nullable String accessIndex) {
      myAccessIndex = accessIndex;
    }

    /**
     * The number of rows the database expects the step to give.
     */
    public @Nullable BigDecimal getPlanNumRows() {
      return myPlanNumRows;
    }

    public void setPlanNumRows(@Nullable BigDecimal planNumRows) {
      myPlanNumRows = planNumRows;
    }

    public @Nullable Double getTotalCost() {
      return myTotalCost;
    }

    public void setTotalCost(@Nullable Double totalCost) {
      myTotalCost = totalCost;
    }

    /**
     * The cost before the step gives its first row.
     */
    public @Nullable Double getStartupCost() {
      return myStartupCost;
    }

    public void setStartupCost(@Nullable Double startupCost) {
      myStartupCost = startupCost;
    }

    public boolean isSubqueryCorrelated() {
      return mySubqueryCorrelated;
    }

    public void setSubqueryCorrelated(boolean subqueryCorrelated) {
      mySubqueryCorrelated = subqueryCorrelated;
    }

    public boolean isSubqueryScalar() {
      return mySubqueryScalar;
    }

    public void setSubqueryScalar(boolean subqueryScalar) {
      mySubqueryScalar = subqueryScalar;
    }

    @Override
    public String toString() {
      // Example: a JOIN step named "Nested Loop" prints "JOIN Nested Loop". Without a name only
      // the type is printed.
      return myName != null ? myType + " " + myName : myType.toString();
    }
  }
}
