package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Kinds of objects that SQL text names besides the model's kinds (which are inherited, e.g.
 * SqlDbElementType.TABLE): each may say the kind of its parent.
 */
public class SqlDbElementType extends ObjectKind {
  /**
   * Only kinds with a non-null parentType say where their objects live; these have no parent kind.
   */
  public static final SqlDbElementType ANY = new SqlDbElementType("any", null);
  public static final SqlDbElementType CURSOR = new SqlDbElementType("cursor", null);
  public static final SqlDbElementType LABEL = new SqlDbElementType("label", null);
  public static final SqlDbElementType LOCAL_ALIAS = new SqlDbElementType("alias", null);
  public static final SqlDbElementType SYSTEM_VARIABLE = new SqlDbElementType("system variable", null);
  public static final SqlDbElementType CHARSET = new SqlDbElementType("character set", null);
  /**
   * FORMAT, STATISTICS and LIBRARY belong to a schema; POLICY belongs to a table.
   */
  public static final SqlDbElementType FORMAT = new SqlDbElementType("format", ObjectKind.SCHEMA);
  public static final SqlDbElementType POOL = new SqlDbElementType("pool", null);
  public static final SqlDbElementType GENERIC_AT_LINK = new SqlDbElementType("generic at link", null);
  public static final SqlDbElementType STATISTICS = new SqlDbElementType("statistics", ObjectKind.SCHEMA);
  public static final SqlDbElementType SAVEPOINT = new SqlDbElementType("savepoint", null);
  public static final SqlDbElementType LIBRARY = new SqlDbElementType("library", ObjectKind.SCHEMA);
  public static final SqlDbElementType POLICY = new SqlDbElementType("policy", ObjectKind.TABLE);

  /**
   * The kind of the object this kind's objects belong to, or null.
   */
  public final @Nullable ObjectKind parentType;

  /**
   * Public, so further kinds can be made elsewhere; the name goes to ObjectKind.
   */
  public SqlDbElementType(@NotNull String name, @Nullable ObjectKind parentType) {
    super(name);
    this.parentType = parentType;
  }
}
