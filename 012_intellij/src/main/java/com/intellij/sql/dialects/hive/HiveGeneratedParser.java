package com.intellij.sql.dialects.hive;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

/**
 * The statements of HiveQL: its CREATE TABLE, FUNCTION, MACRO and workload objects (resource plans, pools,
 * mappings), INSERT INTO | OVERWRITE, LOAD DATA, IMPORT and EXPORT, SET and the commands whose tail the lexer
 * hands over as raw input (ADD, DELETE, LIST, dfs, COMPILE); then those of the common grammar.
 */
public class HiveGeneratedParser extends SqlGeneratedParser {
  protected HiveGeneratedParser() {
  }

  public static boolean statement(PsiBuilder b, int l) {
    IElementType type = b.getTokenType();
    // No token is left (end of input), so there is no statement.
    if (type == null) return false;
    // A query starting with WITH is left to the common grammar. Other query starts get Hive's tail
    // clauses.
    if (HiveDmlParsing.atQueryStart(b) && type != SqlTokens.SQL_WITH) {
      PsiBuilder.Marker m = b.mark();
      HiveDmlParsing.top_query_expression(b, l + 1);
      m.done(SqlCompositeElementTypes.SQL_SELECT_STATEMENT);
      return true;
    }
    if (type == SqlTokens.SQL_CREATE) {
      // Only these kinds are handled here. Any other CREATE falls through to the common grammar at
      // the end.
      IElementType kind = createKind(b);
      if (kind == SqlTokens.SQL_TABLE || kind == SqlTokens.SQL_FUNCTION || kind == HiveTypes.HIVE_MACRO ||
          kind == HiveTypes.HIVE_RESOURCE || kind == HiveTypes.HIVE_POOL || kind == HiveTypes.HIVE_MAPPING) {
        return create_statement(b, l + 1, kind);
      }
    }
    if (type == SqlTokens.SQL_INSERT) return HiveDmlParsing.insert_statement(b, l + 1);
    if (type == SqlTokens.SQL_FROM) return HiveDmlParsing.multi_insert_statement(b, l + 1);
    // LOAD is taken as a statement here only when DATA follows.
    if (type == HiveTypes.HIVE_LOAD && b.lookAhead(1) == HiveTypes.HIVE_DATA) return HiveDmlParsing.load_statement(b, l + 1);
    if (type == HiveTypes.HIVE_IMPORT) return import_statement(b, l + 1);
    // TABLE must follow EXPORT, because export_statement consumes both tokens without checking
    // them again.
    if (type == HiveTypes.HIVE_EXPORT && b.lookAhead(1) == SqlTokens.SQL_TABLE) return export_statement(b, l + 1);
    if (type == SqlTokens.SQL_SET) return set_statement(b, l + 1);
    // && binds tighter than ||, so DELETE is a command only before FILE, JAR or ARCHIVE (singular
    // or plural). Any other DELETE goes to the common grammar.
    if (type == HiveTypes.HIVE_DELETE && isFileKind(b.lookAhead(1)) || type == HiveTypes.HIVE_ADD || type == HiveTypes.HIVE_LIST ||
        type == HiveTypes.HIVE_DFS || type == HiveTypes.HIVE_COMPILE || type == HiveTypes.HIVE_DESCRIBE || atWord(b, "DESC") ||
        type == HiveTypes.HIVE_MSCK || atWord(b, "RELOAD") || atWord(b, "RESET")) {
      return command_statement(b, l + 1);
    }
    return SqlGeneratedParser.statement(b, l + 1);
  }

  /**
   * A command the grammar only knows by its first word (its arguments, often raw input, up to the end).
   */
  static boolean command_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // Everything up to the statement's end is taken without structure.
    skipToStatementEnd(b);
    m.done(SqlCompositeElementTypes.SQL_OTHER_STATEMENT);
    return true;
  }

  private static boolean isFileKind(IElementType type) {
    return type == HiveTypes.HIVE_FILE || type == HiveTypes.HIVE_FILES || type == HiveTypes.HIVE_JAR || type == HiveTypes.HIVE_JARS ||
           type == HiveTypes.HIVE_ARCHIVE || type == HiveTypes.HIVE_ARCHIVES;
  }

  /**
   * The kind of object a CREATE makes: the first token after its modifiers (MAPPING after USER, GROUP, APPLICATION).
   */
  private static IElementType createKind(PsiBuilder b) {
    // Starts just after CREATE and skips any run of TEMPORARY, EXTERNAL, OR, REPLACE. For example,
    // CREATE OR REPLACE TEMPORARY FUNCTION gives FUNCTION at lookahead 4.
    int i = 1;
    while (true) {
      IElementType next = b.lookAhead(i);
      if (next == SqlTokens.SQL_TEMPORARY || next == SqlTokens.SQL_EXTERNAL || next == SqlTokens.SQL_OR || next == SqlTokens.SQL_REPLACE) {
        i++;
        continue;
      }
      // USER, GROUP or APPLICATION count only when MAPPING comes right after them. MAPPING is
      // returned so that the caller's kind check matches.
      if ((next == SqlTokens.SQL_USER || next == SqlTokens.SQL_GROUP || next == HiveTypes.HIVE_APPLICATION) &&
          b.lookAhead(i + 1) == HiveTypes.HIVE_MAPPING) {
        return HiveTypes.HIVE_MAPPING;
      }
      // May be null at end of input. No kind matches then, and the caller falls through.
      return next;
    }
  }

  /**
   * CREATE [TEMPORARY] [EXTERNAL] TABLE ..., CREATE [TEMPORARY] FUNCTION name AS 'class' [USING JAR 'uri', ...],
   * CREATE TEMPORARY MACRO name (parameters) expression, CREATE RESOURCE PLAN name ..., CREATE POOL plan.path ...,
   * CREATE USER | GROUP | APPLICATION MAPPING 'name' IN plan ...
   */
  static boolean create_statement(PsiBuilder b, int l, IElementType kind) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    boolean temporary = false;
    // Skips the same modifiers createKind skipped. Only TEMPORARY affects the result, and only for
    // functions.
    while (at(b, SqlTokens.SQL_TEMPORARY) || at(b, SqlTokens.SQL_EXTERNAL) || at(b, SqlTokens.SQL_OR) || at(b, SqlTokens.SQL_REPLACE)) {
      temporary |= at(b, SqlTokens.SQL_TEMPORARY);
      b.advanceLexer();
    }
    IElementType result;
    if (kind == SqlTokens.SQL_TABLE) {
      HiveDdlParsing.create_table(b, l + 1);
      result = SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT;
    }
    else if (kind == SqlTokens.SQL_FUNCTION) {
      // Consumes FUNCTION.
      b.advanceLexer();
      refRequired(b, SqlCompositeElementTypes.SQL_FUNCTION_REFERENCE);
      // The class string is read only when AS is present.
      if (expect(b, SqlTokens.SQL_AS, "AS") && !parser(b).parseStringLiteral(b)) b.error("<string> expected");
      if (tok(b, SqlTokens.SQL_USING)) {
        do {
          if (!tok(b, HiveTypes.HIVE_JAR) && !tok(b, HiveTypes.HIVE_FILE) && !tok(b, HiveTypes.HIVE_ARCHIVE)) {
            b.error("JAR, FILE or ARCHIVE expected");
            break;
          }
          if (!parser(b).parseStringLiteral(b)) b.error("<string> expected");
        }
        while (tok(b, SqlTokens.SQL_COMMA));
      }
      result = temporary ? HiveTypes.HIVE_CREATE_TEMPORARY_FUNCTION_STATEMENT : HiveTypes.HIVE_CREATE_FUNCTION_STATEMENT;
    }
    else if (kind == HiveTypes.HIVE_MACRO) {
      b.advanceLexer();
      refRequired(b, HiveTypes.HIVE_MACRO_REFERENCE);
      if (!HiveDdlParsing.parameter_list(b, l + 1)) b.error("'(' expected");
      expressionRequired(b, l);
      result = HiveTypes.HIVE_CREATE_MACRO_STATEMENT;
    }
    else if (kind == HiveTypes.HIVE_RESOURCE) {
      b.advanceLexer();
      expect(b, HiveTypes.HIVE_PLAN, "PLAN");
      refRequired(b, HiveTypes.HIVE_RESOURCE_PLAN_REFERENCE);
      if (tok(b, SqlTokens.SQL_LIKE)) refRequired(b, HiveTypes.HIVE_RESOURCE_PLAN_REFERENCE);
      skipToStatementEnd(b);
      result = HiveTypes.HIVE_CREATE_RESOURCE_PLAN_STATEMENT;
    }
    else if (kind == HiveTypes.HIVE_POOL) {
      b.advanceLexer();
      refRequired(b, HiveTypes.HIVE_POOL_REFERENCE);
      skipToStatementEnd(b);
      result = HiveTypes.HIVE_CREATE_POOL_STATEMENT;
    }
    else {
      // Consumes USER, GROUP or APPLICATION and then MAPPING, which createKind found next to each
      // other right after the modifiers.
      b.advanceLexer();
      b.advanceLexer();
      // The mapping's name is expected as a string. If it is not a string, it is read as a
      // reference instead.
      if (!parser(b).parseStringLiteral(b)) refRequired(b, HiveTypes.HIVE_MAPPING_REFERENCE);
      if (expect(b, SqlTokens.SQL_IN, "IN")) refRequired(b, HiveTypes.HIVE_RESOURCE_PLAN_REFERENCE);
      skipToStatementEnd(b);
      result = HiveTypes.HIVE_CREATE_MAPPING_STATEMENT;
    }
    m.done(result);
    return true;
  }

  /**
   * IMPORT [[EXTERNAL] TABLE name [PARTITION (...)]] FROM 'path' [LOCATION 'path']: with a table, a definition of it
   * (its partition's columns).
   */
  static boolean import_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // EXTERNAL is consumed if present. After it TABLE is expected and reported if missing.
    boolean table = tok(b, SqlTokens.SQL_EXTERNAL) | at(b, SqlTokens.SQL_TABLE);
    if (table) {
      expect(b, SqlTokens.SQL_TABLE, "TABLE");
      refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
      // true: the partition names here are definitions of the imported partition's columns.
      HiveDdlParsing.partition_clause(b, l + 1, true);
    }
    if (expect(b, SqlTokens.SQL_FROM, "FROM") && !parser(b).parseStringLiteral(b)) b.error("<string> expected");
    if (tok(b, HiveTypes.HIVE_LOCATION) && !parser(b).parseStringLiteral(b)) b.error("<string> expected");
    // Only the table form gets its own element type. A bare IMPORT FROM is an other statement.
    m.done(table ? HiveTypes.HIVE_IMPORT_TABLE_STATEMENT : SqlCompositeElementTypes.SQL_OTHER_STATEMENT);
    return true;
  }

  /**
   * EXPORT TABLE name [PARTITION (...)] TO 'path' [FOR replication('event')].
   */
  static boolean export_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // Consumes EXPORT and TABLE, both already checked by the caller.
    b.advanceLexer();
    b.advanceLexer();
    refRequired(b, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    HiveDdlParsing.partition_clause(b, l + 1, false);
    if (expect(b, SqlTokens.SQL_TO, "TO") && !parser(b).parseStringLiteral(b)) b.error("<string> expected");
    skipToStatementEnd(b);
    m.done(SqlCompositeElementTypes.SQL_OTHER_STATEMENT);
    return true;
  }

  /**
   * SET, SET name, SET name = value (the value raw input), SET ROLE name, SET TIME ZONE value.
   */
  static boolean set_statement(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // Every form of SET is taken as raw tokens up to the statement's end.
    skipToStatementEnd(b);
    m.done(SqlCompositeElementTypes.SQL_SET_STATEMENT);
    return true;
  }
}
