package com.intellij.database.dialects.postgres.plan;

import com.intellij.database.plan.PlanModel.NodeType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What PostgreSQL's plans are made of: the kind of each step its EXPLAIN names. The plans of the DBMSs built on
 * PostgreSQL (Redshift, Greenplum) are read with it.
 */
public final class PostgresPlanModelBuilder {
  /**
   * Keys are node names exactly as EXPLAIN writes them, with case and spaces. A name not listed
   * gets null from get, so callers must handle unmapped nodes.
   */
  public static final Map<String, NodeType> TYPE_MAPPING;

  static {
    Map<String, NodeType> map = new HashMap<>();
    map.put("Seq Scan", NodeType.ACCESS);
    map.put("Sample Scan", NodeType.ACCESS);
    map.put("Tid Scan", NodeType.ACCESS);
    map.put("Function Scan", NodeType.ACCESS);
    map.put("Table Function Scan", NodeType.ACCESS);
    map.put("Values Scan", NodeType.ACCESS);
    map.put("CTE Scan", NodeType.ACCESS);
    map.put("WorkTable Scan", NodeType.ACCESS);
    map.put("Foreign Scan", NodeType.ACCESS);
    map.put("Subquery Scan", NodeType.ACCESS);
    map.put("Bitmap Heap Scan", NodeType.ACCESS);
    map.put("Index Scan", NodeType.INDEX_SCAN);
    map.put("Index Only Scan", NodeType.INDEX_SCAN);
    map.put("Bitmap Index Scan", NodeType.INDEX_SCAN);
    map.put("Nested Loop", NodeType.JOIN);
    map.put("Merge Join", NodeType.JOIN);
    // Hash Join has its own kind rather than JOIN. The Hash node beneath it is mapped separately
    // as a TRANSFORM.
    map.put("Hash Join", NodeType.HASH_JOIN);
    map.put("Hash", NodeType.TRANSFORM);
    map.put("Materialize", NodeType.TRANSFORM);
    map.put("Memoize", NodeType.TRANSFORM);
    map.put("Result", NodeType.TRANSFORM);
    map.put("Limit", NodeType.TRANSFORM);
    map.put("Unique", NodeType.TRANSFORM);
    map.put("WindowAgg", NodeType.TRANSFORM);
    map.put("ProjectSet", NodeType.TRANSFORM);
    map.put("LockRows", NodeType.TRANSFORM);
    map.put("Sort", NodeType.SORT);
    map.put("Incremental Sort", NodeType.SORT);
    map.put("Aggregate", NodeType.AGGREGATE);
    map.put("HashAggregate", NodeType.AGGREGATE);
    map.put("GroupAggregate", NodeType.AGGREGATE);
    map.put("MixedAggregate", NodeType.AGGREGATE);
    map.put("Group", NodeType.GROUP_BY);
    // Append and Merge Append concatenate their children's rows, hence UNION_ALL. SetOp, HashSetOp
    // and Recursive Union go to UNION.
    map.put("Append", NodeType.UNION_ALL);
    map.put("Merge Append", NodeType.UNION_ALL);
    map.put("SetOp", NodeType.UNION);
    map.put("HashSetOp", NodeType.UNION);
    map.put("Recursive Union", NodeType.UNION);
    // Gather and Gather Merge collect the rows of parallel workers and are shown as NETWORK steps.
    map.put("Gather", NodeType.NETWORK);
    map.put("Gather Merge", NodeType.NETWORK);
    // The map is read-only, so put on it throws UnsupportedOperationException. The table is fixed
    // once the class is loaded.
    TYPE_MAPPING = Collections.unmodifiableMap(map);
  }

  /**
   * The class is never instantiated; it only holds the static table.
   */
  private PostgresPlanModelBuilder() {
  }
}
