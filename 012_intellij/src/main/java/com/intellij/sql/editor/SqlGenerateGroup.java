/*
 * Supplies the SQL "Generate" menu: each child action inserts a live template for one CREATE
 * statement (function, procedure, package, block, trigger, view, schema or database), written for
 * the database system at the caret. On update an action finds the element at the caret, preferring
 * an injected fragment, resolves the SQL dialect around it, and hides itself unless its template
 * exists for that dialect and the caret is in a valid context. On invoke it repeats that lookup,
 * reads the statement delimiter at the target offset, builds the template text with $name$
 * placeholders, registers the variables in map order and starts the template with reformatting. A
 * null template text means the dialect is unsupported; availability checks use the same method.
 */
package com.intellij.sql.editor;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.macro.CompleteMacro;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.lang.InjectableLanguage;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlGenerateGroup extends ActionGroup implements DumbAware {
  @Override
  public @NotNull AnAction[] getChildren(@Nullable AnActionEvent e) {
    // A fresh set of actions is built on each call, and the array order is the menu order.
    return new AnAction[]{
      new OraclePackage(),
      new OraclePackageBody(),
      new Function(),
      new Procedure(),
      new Block(),
      new Trigger(),
      new View(),
      new MaterializedView(),
      new Schema(),
      new Database(),
    };
  }

  /**
   * The parent walk starts at the element itself, so skip(1) excludes the element; true when no
   * ancestor above it is an SQL statement, so generation is offered only between statements and
   * never inside one.
   */
  private static boolean onTopLevel(@Nullable PsiElement element) {
    return SyntaxTraverser.psiApi().parents(element).skip(1).filter(SqlStatement.class).isEmpty();
  }

  /**
   * Each action is also its own handler: getHandler returns this, so CodeInsightAction routes
   * invoke back here. Subclasses supply the template text, its variables and the menu text.
   */
  private abstract static class GenerateActionBase extends CodeInsightAction implements CodeInsightActionHandler {
    @Override
    public void invoke(final @NotNull Project project, final @NotNull Editor editor, final @NotNull PsiFile file) {
      // The caret offset is read in the host editor; findElementAt maps it into an injected
      // fragment when one exists.
      int offset = editor.getCaretModel().getOffset();
      PsiElement element = findElementAt(file, offset);
      SqlLanguageDialect dialect = getDialectAt(file, element);
      // For injected SQL the delimiter must be read from the injected file at the element's own
      // offset, not from the host file at the caret offset.
      PsiFile targetFile = element == null ? file : element.getContainingFile();
      int targetOffset = element == null ? offset : element.getTextOffset();
      String delimiter = getDelimiter(targetFile, targetOffset);
      String text = getTemplateText(dialect, delimiter);
      // Unsupported dialects produce no template, and the editor is left untouched.
      if (text == null) return;

      TemplateManager manager = TemplateManager.getInstance(project);
      // The template key and group are empty because this template is only started directly, not
      // looked up by abbreviation.
      Template template = manager.createTemplate("", "", text);
      Map<String, Expression> variables = getVariables(dialect);
      // Each variable is a tab stop (isAlwaysStopAt is true). Iteration follows the map's order,
      // which is why the subclasses use linked maps.
      for (Map.Entry<String, Expression> entry : variables.entrySet()) {
        template.addVariable(entry.getKey(), entry.getValue(), true);
      }
      // Reformatting lets the code formatter fix the indentation of the multi-line texts, whatever
      // the caret's indentation.
      template.setToReformat(true);

      manager.startTemplate(editor, template);
    }

    abstract protected @Nullable String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter);

    abstract @NotNull Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect);

    @Override
    protected @NotNull CodeInsightActionHandler getHandler() {
      return this;
    }

    /**
     * super.update runs first so this method's visibility and text decisions override the
     * defaults.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      SqlLanguageDialect dialect = null;
      PsiElement element = null;
      PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
      Editor editor = e.getData(CommonDataKeys.EDITOR);
      // When the file is not SQL or there is no editor, dialect stays null and isAvailable below
      // hides the action.
      if (file instanceof SqlFile && editor != null) {
        int offset = editor.getCaretModel().getOffset();
        element = findElementAt(file, offset);
        dialect = getDialectAt(file, element);
      }
      boolean available = isAvailable(dialect, element);
      Presentation presentation = e.getPresentation();
      if (!available) {
        presentation.setEnabledAndVisible(false);
        return;
      }
      // The database dialect only supplies display names, for example Schema's kind name; a null
      // value falls back to fixed text.
      DatabaseDialect dbDialect = dialect == null ? null : DbImplUtil.getDatabaseDialect(dialect.getDbms());
      presentation.setText(getText(dbDialect));
      presentation.setDescription(getDescription(dbDialect));
    }

    abstract @NotNull String getText(@Nullable DatabaseDialect databaseDialect);

    /**
     * Derived from the menu text, e.g. "Package body" gives "Creates package body".
     */
    protected @NotNull String getDescription(@Nullable DatabaseDialect databaseDialect) {
      return "Creates " + StringUtil.toLowerCase(getText(databaseDialect));
    }

    protected boolean isAvailable(@Nullable SqlLanguageDialect dialect, @Nullable PsiElement element) {
      // Both the dialect check and the context check must pass. Subclasses can narrow either one
      // by overriding.
      if (dialect == null || !isSqlDialectSupported(dialect)) return false;
      return isInContext(element);
    }

    /**
     * Probes the template with an empty delimiter, so a subclass's null or non-null answer must
     * not depend on the delimiter.
     */
    protected boolean isSqlDialectSupported(@NotNull SqlLanguageDialect dialect) {
      return getTemplateText(dialect, "") != null;
    }

    protected boolean isInContext(@Nullable PsiElement element) {
      return onTopLevel(element);
    }

    /**
     * An injected element is preferred, so SQL embedded in another language resolves to the
     * injected PSI rather than the host's string literal.
     */
    private static @Nullable PsiElement findElementAt(@NotNull PsiFile file, int offset) {
      PsiElement injected = InjectedLanguageManager.getInstance(file.getProject()).findInjectedElementAt(file, offset);
      return injected != null ? injected : file.findElementAt(offset);
    }

    /**
     * Walks from the element upward and takes the language of the first element type that is an
     * SQL dialect. This gives the innermost dialect, for example a nested dialect fragment inside
     * a file of another dialect. If none is found, it falls back to the dialect reported for the
     * element or, with no element, for the file.
     */
    private static @NotNull SqlLanguageDialect getDialectAt(PsiFile file, PsiElement element) {
      SqlLanguageDialect dialect = null;
      if (element != null) {
        for (PsiElement el : SyntaxTraverser.psiApi().parents(element)) {
          IElementType elementType = PsiUtilCore.getElementType(el);
          if ((dialect = ObjectUtils.tryCast(elementType.getLanguage(), SqlLanguageDialect.class)) != null) break;
        }
      }
      if (dialect == null) {
        dialect = SqlImplUtil.getSqlDialectSafe(element != null ? element : file);
      }
      return dialect;
    }

    protected @NotNull String getDelimiter(@NotNull PsiFile file, int offset) {
      // A literal "$" would start a template variable, so each is doubled; e.g. a "$$" delimiter
      // becomes "$$$$" in the template text and is inserted as "$$".
      String delimiter = DbSqlUtil.getDelimiterAt(file, offset).replace("$", "$$");
      // Some delimiters must not touch the preceding END, so a space is put in front of them,
      // giving "END " plus the delimiter.
      if (DbSqlUtil.delimiterNeedsSpacing(delimiter)) {
        return " " + delimiter;
      }
      return delimiter;
    }
  }

  public static class Function extends GenerateActionBase {
    @Override
    protected @Nullable String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      Dbms dbms = dialect.getDbms();
      // Oracle bodies end with a "/" line rather than the caret's delimiter. $END$ marks where the
      // caret lands once all variables are filled.
      if (dbms.isOracle()) {
        return "CREATE OR REPLACE FUNCTION $name$() RETURN $type$ AS\n" +
               "BEGIN\n" +
               "  $END$\n" +
               "END;\n" +
               "/";
      }
      if (dbms.isPostgres()) {
        // Each "$$$$" is inserted as "$$", so Postgres gets dollar-quoted function bodies.
        return "CREATE OR REPLACE FUNCTION $name$()\n" +
               "RETURNS $type$ AS $$$$\n" +
               "BEGIN\n" +
               "  $END$\n" +
               "END;\n" +
               "$$$$ LANGUAGE 'plpgsql';";
      }
      // MySQL and Db2 end with the delimiter read at the caret, so a custom delimiter set earlier
      // in the script is respected.
      if (dbms.isMysql() || dbms.isDb2()) {
        return "CREATE FUNCTION $name$() RETURNS $type$\n" +
               "BEGIN\n" +
               "  $END$\n" +
               "END" + delimiter;
      }
      if (dbms.isMicrosoft()) {
        return "CREATE FUNCTION $name$() RETURNS $type$\n" +
               "BEGIN\n" +
               "  $END$\n" +
               "END\n" +
               "GO";
      }
      if (dbms.isSybase()) {
        return "CREATE FUNCTION $name$() RETURNS $type$ AS \n" +
               "  $END$\n" +
               "GO";
      }
      if (dbms.isCassandra()) {
        return "CREATE OR REPLACE FUNCTION $name$()\n" +
               "RETURNS NULL ON NULL INPUT\n" +
               "RETURNS $type$\n" +
               "LANGUAGE java\n" +
               "AS $$$$ $END$ $$$$";
      }
      // Hive and Spark register a function by class name; the caret lands inside the quotes, and
      // the template has no $type$ placeholder.
      if (dbms.isHive() || dbms.isSpark()) {
        return "CREATE FUNCTION $name$ AS '$END$'";
      }

      return null;
    }

    @Override
    protected @NotNull Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect) {
      // The name placeholder starts as the literal text "name". A linked map keeps name ahead of
      // type in tab order.
      Map<String, Expression> vars = ContainerUtil.newLinkedHashMap(constantNodeKeyValuePair("name", "name"));
      Dbms dbms = dialect.getDbms();
      // Matches the Hive/Spark template above, which has no return type to fill.
      if (!dbms.isHive() && !dbms.isSpark()) {
        vars.put("type", new ConstantNode("int"));
      }
      return vars;
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      return "Function";
    }
  }

  public static class Schema extends GenerateActionBase {
    @Override
    protected @Nullable String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      Dbms dbms = dialect.getDbms();
      if (dbms.isOracle()) {
        return "CREATE SCHEMA AUTHORIZATION $schema_name$$END$;";
      }
      // Transact-SQL is checked after Oracle here, and every listed system shares the plain CREATE
      // SCHEMA form.
      if (dbms.isPostgres() || dbms.isDb2() || dbms.isHsqldb() || dbms.isH2() ||
          dbms.isDerby() || dbms.isMysql() || dbms.isTransactSql() || dbms.isHive() || dbms.isSpark()) {
        return "CREATE SCHEMA $schema_name$$END$;";
      }
      if (dbms.isCassandra()) {
        // Cassandra's schema equivalent is a keyspace; the caret ends inside the replication map
        // so more options can be typed.
        return "CREATE KEYSPACE $schema_name$ WITH REPLICATION = {'class': '$replication_class$'$END$};";
      }
      return null;
    }

    @Override
    @NotNull Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect) {
      Map<String, Expression> vars = ContainerUtil.newLinkedHashMap(constantNodeKeyValuePair("schema_name", "schema_name"));
      if (dialect.getDbms().isCassandra()) {
        vars.put("replication_class", new ConstantNode("SimpleStrategy"));
      }
      return vars;
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      // Without a database dialect the generic word is used. Otherwise the dialect's own name for
      // the schema kind is normalised, e.g. "SCHEMA" becomes "schema" and then "Schema".
      if (databaseDialect == null) return "Schema";
      String text = databaseDialect.getNameForKind(ObjectKind.SCHEMA);
      return StringUtil.capitalize(StringUtil.toLowerCase(text));
    }
  }

  public static class Database extends GenerateActionBase {
    @Override
    protected @Nullable String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      Dbms dbms = dialect.getDbms();
      // Only these three systems get a template, so the action is hidden for all others.
      if (dbms.isPostgres() || dbms.isDb2() || dbms.isTransactSql()) {
        return "CREATE DATABASE $database_name$$END$;";
      }
      return null;
    }

    @Override
    @NotNull
    Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect) {
      // A single variable needs no ordering, so a singleton map is enough.
      return Collections.singletonMap("database_name", new ConstantNode("database_name"));
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      return "Database";
    }
  }

  public static class OraclePackage extends Oracle {
    /**
     * Returns text for any dialect; Oracle's isSqlDialectSupported override limits the action to
     * Oracle. The name appears twice and both places are filled with the same value.
     */
    protected @NotNull String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      return
        "CREATE OR REPLACE PACKAGE $name$ AS\n" +
        "  $END$ \n" +
        "END $name$;\n" +
        "/";
    }

    @Override
    protected @NotNull Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect) {
      // Both package actions default the name to "new_package" rather than a generic "name".
      return ContainerUtil.newLinkedHashMap(constantNodeKeyValuePair("name", "new_package"));
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      return "Package";
    }
  }

  public static class OraclePackageBody extends Oracle {
    @Override
    protected @NotNull String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      return
        "CREATE OR REPLACE PACKAGE BODY $name$ AS\n" +
        "  $END$\n" +
        "END $name$;\n" +
        "/";
    }

    @Override
    protected @NotNull Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect) {
      return ContainerUtil.newLinkedHashMap(constantNodeKeyValuePair("name", "new_package"));
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      return "Package body";
    }
  }

  /**
   * Replaces the template probe with a direct Oracle check, because its subclasses return text for
   * every dialect.
   */
  abstract static class Oracle extends GenerateActionBase {
    @Override
    protected boolean isSqlDialectSupported(@NotNull SqlLanguageDialect dialect) {
      return dialect.getDbms().isOracle();
    }
  }

  /**
   * Builds a map entry whose default value is fixed text that the user overwrites at its tab stop.
   */
  private static @NotNull Pair<String, Expression> constantNodeKeyValuePair(@NotNull String key, @NotNull String value) {
    return Pair.create(key, new ConstantNode(value));
  }

  public static class Procedure extends GenerateActionBase {
    @Override
    protected String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      Dbms dbms = dialect.getDbms();
      if (dbms.isOracle()) {
        return "CREATE OR REPLACE PROCEDURE $name$() AS\n" +
               "BEGIN\n" +
               "  $END$\n" +
               "END;\n" +
               "/";
      }
      // As for functions, MySQL and Db2 close with the caret's delimiter, while Oracle uses "/"
      // and Microsoft and Sybase use "GO".
      if (dbms.isMysql() || dbms.isDb2()) {
        return "CREATE PROCEDURE $name$()\n" +
               "BEGIN\n" +
               "  $END$\n" +
               "END" + delimiter;
      }
      if (dbms.isMicrosoft()) {
        // The Microsoft form has no parentheses after the name, unlike the other procedure
        // templates.
        return "CREATE PROCEDURE $name$ AS\n" +
               "BEGIN\n" +
               "  $END$\n" +
               "END\n" +
               "GO";
      }
      if (dbms.isSybase()) {
        return "CREATE PROCEDURE $name$() AS\n" +
               "  $END$\n" +
               "GO";
      }

      return null;
    }

    @Override
    protected @NotNull Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect) {
      return ContainerUtil.newLinkedHashMap(constantNodeKeyValuePair("name", "name"));
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      return "Procedure";
    }
  }

  public static class Block extends GenerateActionBase {
    @Override
    protected String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      Dbms dbms = dialect.getDbms();
      // && binds tighter than ||, so Postgres qualifies only when the dialect is an
      // InjectableLanguage; Oracle, Db2, Microsoft and Sybase always qualify.
      if (dbms.isOracle() || dbms.isDb2() || dbms.isMicrosoft() || dbms.isSybase() ||
          dbms.isPostgres() && dialect instanceof InjectableLanguage) {
        return "BEGIN\n" +
               "  $END$\n" +
               "END" + delimiter;
      }
      return null;
    }

    @Override
    protected @NotNull Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect) {
      // The block has no named placeholders; only $END$ positions the caret.
      return ContainerUtil.newHashMap();
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      return "Block";
    }

    @Override
    protected boolean isInContext(@Nullable PsiElement element) {
      // Blocks are also allowed anywhere inside an existing block statement, so they can be
      // nested; the parent walk includes the element itself.
      return super.isInContext(element) ||
        !SyntaxTraverser.psiApi().parents(element).filter(SqlBlockStatementImpl.class).isEmpty();
    }
  }

  public static class Trigger extends GenerateActionBase {
    @Override
    protected @Nullable String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      Dbms dbms = dialect.getDbms();
      // Each system has its own trigger syntax, but all except Cassandra and Hive share the
      // trigger_name, type, event and object_name placeholders.
      if (dbms.isOracle()) {
        return "CREATE TRIGGER $trigger_name$\n" +
               "  $type$ $event$ ON $object_name$\n" +
               "  BEGIN\n" +
               "    $END$\n" +
               "  END;";
      }
      if (dbms.isPostgres()) {
        return "CREATE TRIGGER $trigger_name$\n" +
               "  $type$ $event$ ON $object_name$\n" +
               "  EXECUTE PROCEDURE $call$($END$);";
      }
      if (dbms.isMysql()) {
        return "CREATE TRIGGER $trigger_name$\n" +
               "  $type$ $event$ ON $object_name$\n" +
               "  FOR EACH ROW\n" +
               "  BEGIN\n" +
               "    $END$\n" +
               "  END;\n";
      }
      if (dbms.isDb2()) {
        return "CREATE TRIGGER $trigger_name$\n" +
               "  $type$ $event$ ON $object_name$\n" +
               "  FOR EACH $each_clause$\n" +
               "  BEGIN ATOMIC\n" +
               "    $END$\n" +
               "  END;\n";
      }
      if (dbms.isDerby()) {
        return "CREATE TRIGGER $trigger_name$\n" +
               "  $type$ $event$ ON $object_name$\n" +
               "  FOR EACH $each_clause$\n" +
               "  $END$";
      }
      if (dbms.isTransactSql()) {
        // Transact-SQL puts ON before the timing and event, the reverse of the other forms;
        // getVariables mirrors this order.
        return "CREATE TRIGGER $trigger_name$\n" +
               "  ON $object_name$\n" +
               "  $type$ $event$\n" +
               "  AS $call$;\n";
      }
      if (dbms.isHsqldb()) {
        return "CREATE TRIGGER $trigger_name$ $type$ $event$\n" +
               "  ON $object_name$\n" +
               "  BEGIN ATOMIC\n" +
               "    $END$\n" +
               "  END;\n";
      }
      if (dbms.isH2()) {
        return "CREATE TRIGGER $trigger_name$ $type$ $event$\n" +
               "  ON $object_name$\n" +
               "  CALL $call$;\n";
      }
      if (dbms.isSqlite()) {
        return "CREATE TRIGGER $trigger_name$ $type$ $event$\n" +
               "  ON $object_name$\n" +
               "  BEGIN\n" +
               "    $END$\n" +
               "  END;\n";
      }
      if (dbms.isCassandra()) {
        return "CREATE TRIGGER $trigger_name$ ON $object_name$ USING '$END$'";
      }
      if (dbms.isHive()) {
        // Hive triggers belong to a resource plan and use WHEN/DO instead of timing and event.
        return "CREATE TRIGGER $resource_plan_name$.$trigger_name$ WHEN $expression$ DO $action$$END$";
      }

      return null;
    }

    @Override
    @NotNull
    Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect) {
      // A linked map keeps variables in insertion order, which is the order of the tab stops.
      Map<String, Expression> vars = ContainerUtil.newLinkedHashMap();

      Dbms dbms = dialect.getDbms();
      // Cassandra needs only the trigger and object names, so it returns before the common
      // entries.
      if (dbms.isCassandra()) {
        putTriggerName(vars);
        putObjectName(vars, dbms);
        return vars;
      }
      // Hive does not return here, so the common entries below are added too; putting trigger_name
      // again keeps its first position in the linked map.
      if (dbms.isHive()) {
        vars.put("resource_plan_name", new ConstantNode("resource_plan_name"));
        putTriggerName(vars);
        vars.put("expression", new ConstantNode("expression"));
        vars.put("action", new ConstantNode("kill"));
      }

      boolean isTransactSql = dbms.isTransactSql();

      putTriggerName(vars);
      // For Transact-SQL the object name is put before type and event, matching its template text;
      // other systems put it after the event, further down.
      if (isTransactSql) {
        putObjectName(vars, dbms);
      }
      // Timing default: "FOR" on Transact-SQL, "AFTER" on Derby and "BEFORE" elsewhere, so INSERT
      // triggers fire after on Derby.
      vars.put("type", new ConstantNode(isTransactSql ? "FOR" :
                                        dbms.isDerby() ? "AFTER" : "BEFORE"));
      vars.put("event", new ConstantNode("INSERT"));
      if (!isTransactSql) {
        putObjectName(vars, dbms);
      }
      // Only the Db2 and Derby templates contain the FOR EACH clause.
      if (dbms.isDb2() || dbms.isDerby()) {
        vars.put("each_clause", new ConstantNode("ROW"));
      }
      putCall(vars, dbms);

      return vars;
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      return "Trigger";
    }

    private static void putObjectName(@NotNull Map<String, Expression> vars, @NotNull Dbms dbms) {
      // The object name comes from a completion macro whose shown text is "object_name" on Oracle
      // and "table_name" elsewhere.
      MacroCallNode node = new MyNode(new CompleteMacro(), dbms.isOracle() ? "object_name" : "table_name");
      vars.put("object_name", node);
    }

    private static void putTriggerName(@NotNull Map<String, Expression> vars) {
      vars.put("trigger_name", new ConstantNode("trigger_name"));
    }

    /**
     * Only Postgres, H2 and Transact-SQL have a $call$ placeholder. Postgres gets procedure
     * completion; H2 and Transact-SQL get fixed text.
     */
    private static void putCall(@NotNull Map<String, Expression> vars, @NotNull Dbms dbms) {
      if (!(dbms.isPostgres() || dbms.isH2() || dbms.isTransactSql())) return;
      if (dbms.isPostgres()) {
        vars.put("call", new MyNode(new CompleteMacro(), "procedure_name"));
      }
      else {
        vars.put("call", new ConstantNode(dbms.isH2() ? "triggeredClassName" : "statements"));
      }
    }
  }

  /**
   * A macro call whose result text is replaced by a fixed placeholder string, so the field shows
   * that text rather than what the macro computes.
   */
  private static class MyNode extends MacroCallNode {
    private final String myValue;

    MyNode(@NotNull Macro macro, @NotNull String value) {
      super(macro);
      myValue = value;
    }

    @Override
    public Result calculateQuickResult(ExpressionContext context) {
      Result result = super.calculateQuickResult(context);
      // A null macro result stays null; otherwise the fixed text is wrapped around the real
      // result.
      return result == null ? null : new MyResult(result, myValue);
    }

    @Override
    public Result calculateResult(ExpressionContext context) {
      Result result = super.calculateResult(context);
      return result == null ? null : new MyResult(result, myValue);
    }
  }

  /**
   * Text result that shows the given string but passes focus handling to the macro's own result,
   * so the macro's behaviour on reaching the field is kept.
   */
  private static class MyResult extends TextResult {
    private final Result myDelegate;

    private MyResult(@NotNull Result delegate, @NotNull String text) {
      super(text);
      myDelegate = delegate;
    }

    @Override
    public void handleFocused(PsiFile psiFile, Document document, int segmentStart, int segmentEnd) {
      myDelegate.handleFocused(psiFile, document, segmentStart, segmentEnd);
    }
  }

  /**
   * Inherits View's view_name variable. It applies only to Cassandra, the one dialect where View
   * offers nothing, so these two actions never apply to the same dialect.
   */
  public static class MaterializedView extends View {
    @Override
    protected @Nullable String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      Dbms dbms = dialect.getDbms();
      if (dbms.isCassandra()) {
        return "CREATE MATERIALIZED VIEW $view_name$ AS $END$;";
      }
      return null;
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      return "Materialized View";
    }
  }

  public static class View extends GenerateActionBase {
    @Override
    protected @Nullable String getTemplateText(@NotNull SqlLanguageDialect dialect, @NotNull String delimiter) {
      Dbms dbms = dialect.getDbms();
      // Cassandra is left to MaterializedView; every other dialect gets the plain CREATE VIEW
      // form, with the caret placed where the query goes.
      if (dbms.isCassandra()) {
        return null;
      }
      return "CREATE VIEW $view_name$ AS $END$;";
    }

    @Override
    @NotNull Map<String, Expression> getVariables(@NotNull SqlLanguageDialect dialect) {
      // One variable; the caret ends after AS, ready for the SELECT.
      Map<String, Expression> vars = ContainerUtil.newLinkedHashMap();
      vars.put("view_name", new ConstantNode("view_name"));
      return vars;
    }

    @Override
    @NotNull String getText(@Nullable DatabaseDialect databaseDialect) {
      return "View";
    }
  }
}
