package com.intellij.database.dialects;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.util.DdlBuilder;
import com.intellij.util.Consumer;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pieces of SQL the dialects share.
 */
public final class DialectUtils {
  private DialectUtils() {
  }

  /**
   * The bytes as upper case hex digits, two a byte.
   */
  public static @NotNull String toHexString(byte @NotNull [] data) {
    // The capacity is exact: two characters per byte.
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (byte b : data) {
      // For byte -1 (0xFF), the shift sign-extends but & 0xF keeps the nibble, giving "FF".
      // forDigit yields lower case, hence toUpperCase.
      sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16))).append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
    }
    return sb.toString();
  }

  /**
   * "CREATE VIEW name AS definition".
   */
  public static @NotNull DdlBuilder getCreateViewSQL(@NotNull DdlBuilder builder, @NotNull DasTable view, @NotNull String definition) {
    // The definition is written as given, with no quoting.
    return builder.keywords("CREATE", "VIEW").space().qualifiedRef(view).space().keyword("AS").space().plain(definition);
  }

  /**
   * "DROP VIEW name", then "CASCADE" when cascade is true (nothing when it is not given or false).
   */
  public static @NotNull DdlBuilder getDropViewSQL(@NotNull DdlBuilder builder, @NotNull DasTable view, @Nullable Boolean cascade) {
    builder.keywords("DROP", "VIEW").space().qualifiedRef(view);
    // Boolean.TRUE.equals treats null as false without unboxing it.
    if (Boolean.TRUE.equals(cascade)) builder.space().keyword("CASCADE");
    return builder;
  }

  /**
   * "DROP SEQUENCE [IF EXISTS] name" (no "IF EXISTS" when it is not given or false).
   */
  public static @NotNull DdlBuilder getDropSequenceSQL(@NotNull DdlBuilder builder, @NotNull DasObject sequence, @Nullable Boolean ifExists) {
    builder.keywords("DROP", "SEQUENCE").space();
    if (Boolean.TRUE.equals(ifExists)) builder.keywords("IF", "EXISTS").space();
    return builder.qualifiedRef(sequence);
  }

  /**
   * "DROP PROCEDURE|FUNCTION [IF EXISTS] name".
   */
  public static @NotNull DdlBuilder sqlDropProcedure(@NotNull DdlBuilder builder, @NotNull DasRoutine routine, boolean ifExists) {
    // Every routine kind other than FUNCTION is dropped as PROCEDURE.
    builder.keywords("DROP", routine.getRoutineKind() == DasRoutine.Kind.FUNCTION ? "FUNCTION" : "PROCEDURE").space();
    if (ifExists) builder.keywords("IF", "EXISTS").space();
    return builder.qualifiedRef(routine);
  }

  /**
   * A routine's parameter in its signature: its direction (with full signatures, when it is not plainly IN), name and
   * type; on a line of its own, indented by the given spaces, where asked.
   */
  public static @NotNull DdlBuilder sqlParameter(@NotNull DdlBuilder builder, @NotNull DasArgument parameter, boolean full, int indent, boolean onNewLine) {
    if (onNewLine) builder.newLine().space(indent);
    DasArgument.Direction direction = parameter.getArgumentDirection();
    if (full && direction != DasArgument.Direction.IN) {
      // IN is left out, as SQL's default. Other directions are written by enum name, so OUT is
      // written "OUT".
      builder.keyword(direction == DasArgument.Direction.INOUT ? "INOUT" : direction.name()).space();
    }
    String name = parameter.getName();
    // An unnamed parameter is written by its type alone.
    if (!name.isEmpty()) builder.identifier(parameter, name).space();
    return builder.type(parameter);
  }

  /**
   * The names, quoted where needed, separated by commas.
   */
  public static @NotNull DdlBuilder appendStringList(@NotNull DdlBuilder builder, @NotNull Collection<String> names) {
    boolean first = true;
    for (String name : names) {
      // Commas go only between names; an empty collection writes nothing.
      if (!first) builder.symbol(",").space();
      builder.identifier(name);
      first = false;
    }
    return builder;
  }

  /**
   * The columns (each after the alias and a dot, when there is an alias), separated by commas.
   */
  public static @NotNull DdlBuilder appendColumnList(@Nullable String alias, @NotNull DdlBuilder builder, @NotNull List<? extends DasColumn> columns) {
    for (int i = 0; i < columns.size(); i++) {
      if (i > 0) builder.symbol(",").space();
      // With alias "t" and columns a, b this writes "t.a, t.b".
      if (alias != null) builder.alias(alias).symbol(".");
      builder.columnRef(columns.get(i).getName());
    }
    return builder;
  }

  /**
   * What each writer writes, separated by commas.
   */
  public static @NotNull DdlBuilder appendCommaSeparated(@NotNull DdlBuilder builder, @NotNull List<? extends Consumer<DdlBuilder>> writers) {
    for (int i = 0; i < writers.size(); i++) {
      if (i > 0) builder.symbol(",").space();
      writers.get(i).consume(builder);
    }
    return builder;
  }

  /**
   * The statements as one script, each ended by ";" on its line.
   */
  public static @NotNull String sqlConcat(@NotNull List<String> statements) {
    StringBuilder sb = new StringBuilder();
    for (String statement : statements) {
      // ["A", "B"] gives "A;\nB;" with no newline after the last, and an empty list gives "". A
      // statement that already ends in ';' gets a second one.
      if (sb.length() > 0) sb.append('\n');
      sb.append(statement).append(';');
    }
    return sb.toString();
  }
}
