package com.intellij.database.view;

import java.util.HashSet;
import java.util.Set;

/**
 * How the database tree shows its nodes.
 */
public class DatabaseViewOptions {
  /** Data sources are put in the groups their group names give ("a/b"). */
  public boolean GROUP_DATA_SOURCES = true;
  /** The children of a namespace are split into groups by kind (tables, views, routines ...). */
  public boolean GROUP_SCHEMA = true;
  /** The children of other objects are split into groups by kind (columns, keys, indices ...). */
  public boolean GROUP_CONTENTS = true;
  /** A group with no objects is shown too. */
  public boolean SHOW_EMPTY_GROUPS = false;
  /** A namespace that is the only one of its parent is shown instead of collapsed into it. */
  public boolean SHOW_INTERMEDIATE = true;
  /** Positioned objects (columns) are sorted by position instead of name. */
  public boolean SORT_POSITIONED = true;
  /** The codes of the kinds of objects not shown. */
  public Set<String> HIDDEN_KINDS = new HashSet<>();
}
