/*
 * Builds and runs a call script for one database routine from an IDE action. update asks the
 * subclass for ActionData to decide whether the action is shown, and relabels it by routine kind.
 * actionPerformed gets a console, either directly from the data or through a runner the user
 * picks, and hands it to perform. perform generates an EXECUTE script with the CALL option, lets a
 * RequestRunner edit it (by default a preview dialog), then asks a per-DBMS ExecutionHelper to
 * turn it into a DataRequest that the runner submits. The helper is looked up by DBMS both when
 * enabling the action and when executing it.
 */
package com.intellij.database.run.actions;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.intentions.RunQueryInConsoleIntentionAction;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.database.script.generator.CustomScriptingOptions;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingOptionStatic;
import com.intellij.database.script.generator.ScriptingSingleModelTask;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.ui.DatabasePreviewDialog;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ExecuteRoutineActionBase extends AnAction implements DumbAware {
  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation p = e.getPresentation();
    ActionData data = getActionData(e);
    // The DISABLED sentinel is compared by identity. The routine check is repeated here because
    // update dereferences data.routine even if a subclass overrides isAvailable without that
    // check.
    boolean enabled = data != ActionData.DISABLED && data.routine != null && isAvailable(e, data);
    p.setEnabledAndVisible(enabled);
    if (!enabled) return;
    DasRoutine.Kind kind = data.routine.getRoutineKind();
    boolean isPrc = kind == DasRoutine.Kind.PROCEDURE;
    boolean isFunc = kind == DasRoutine.Kind.FUNCTION;
    // For example, PROCEDURE gives "Procedure", FUNCTION gives "Function", and any other kind
    // keeps "Routine".
    String newName = isPrc ? "Procedure" : (isFunc ? "Function" : "Routine");
    // String.replace rewrites every occurrence, so a template text of "Execute Routine" becomes
    // "Execute Function" for a function.
    p.setText(getTemplatePresentation().getText().replace("Routine", newName));
  }

  /**
   * Overrides should keep these checks: doPerformAction silently does nothing when the data
   * source, the routine or a helper for its DBMS is missing.
   */
  protected boolean isAvailable(@NotNull AnActionEvent e, @NotNull ActionData data) {
    return data.routine != null && data.dataSource != null && ExecutionHelper.EP.forDbms(data.dataSource.getDbms()) != null;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Action data is computed again here, not reused from update.
    doPerformAction(e, getActionData(e));
  }

  @NotNull
  protected RequestRunner getExecutor(@NotNull JdbcConsole console, @NotNull ActionData actionData) {
    return new PreviewDialogRunner(console);
  }

  public void doPerformAction(@NotNull AnActionEvent e, ActionData data) {
    // Covers the DISABLED sentinel as well, since both of its fields are null.
    if (data.dataSource == null || data.routine == null) return;

    Dbms dbms = data.dataSource.getDbms();
    final BasicRoutine routine = data.routine;
    final BasicModel model = routine.getModel();
    // Used only as a guard here; perform looks the helper up again, using the DBMS of the
    // console's local data source.
    final ExecutionHelper provider = ExecutionHelper.EP.forDbms(dbms);
    if (provider == null) return;

    // The consumer runs once: either for a ready console or for the runner the user picks.
    withConsole(e, data, console -> perform(routine, model, data.dataSource.getProject(),
                                            console, console.getSearchPath(), console.getDataSource(), getExecutor(console, data)));
  }

  /**
   * The steps run in a fixed order: generate the script, resolve the namespace to switch to, let
   * the executor edit the script, then build and run the request. It stops without running
   * anything if there is no helper, the edit returns null or blank text, or the helper returns no
   * request.
   */
  public static void perform(@NotNull BasicRoutine routine,
                             @NotNull BasicModel model,
                             @NotNull Project project,
                             @NotNull DataRequest.OwnerEx owner,
                             @Nullable SearchPath searchPath,
                             @NotNull LocalDataSource localDataSource,
                             @NotNull RequestRunner executor) {
    final ExecutionHelper provider = ExecutionHelper.EP.forDbms(localDataSource.getDbms());
    if (provider == null) return;

    // Requires the local data source to resolve to a DbDataSource in this project.
    DbDataSource dataSource = ObjectUtils.notNull(DbImplUtil.getDbDataSource(project, localDataSource));
    ScriptingSingleModelTask task = makeTask(routine, model, searchPath, localDataSource, dataSource);
    // Statements are joined without a trailing separator; for example, statements A and B give
    // "A;\nB".
    String script = StringUtil.join(ScriptGenerators.INSTANCE.makeScript(project, task).getScriptStatements(), ";\n");
    SqlLanguageDialect dialect = DbSqlUtil.getSqlDialect(localDataSource);

    // The switch target comes from the routine itself, not from the console's search path. It is
    // passed both to the editor and to the helper.
    DasNamespace namespace = DbImplUtil.getSearchPathObjectForSwitch(dataSource, routine);
    SearchPath switchTo = ObjectPaths.searchPathOf(namespace);

    String editedScript = executor.editScript(script, switchTo);
    // Null means the user cancelled; whitespace-only text is treated the same way.
    if (editedScript == null || StringUtil.isEmptyOrSpaces(editedScript)) return;

    DataRequest request = provider.makeRequest(project, localDataSource, owner, editedScript, dialect, routine, switchTo);
    if (request != null) {
      executor.runRequest(request);
    }
  }

  /**
   * Builds a single-routine task in the EXECUTE category with the CALL option on. The console's
   * current database and schema are passed to the generator, and the data source version comes
   * from the local data source.
   */
  @NotNull
  private static ScriptingSingleModelTask makeTask(@NotNull BasicRoutine routine,
                                                   @NotNull BasicModel model,
                                                   @Nullable SearchPath searchPath,
                                                   @NotNull LocalDataSource localDataSource,
                                                   @NotNull DbDataSource dataSource) {
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, ScriptCategory.EXECUTE);
    // A null search path leads to null paths, so both the current database and the current schema
    // stay null.
    final ObjectPath path = ObjectUtils.doIfNotNull(searchPath, it -> it.getCurrent());
    final ObjectPath dbPath = path == null ? null : path.findParent(ObjectKind.DATABASE, false);
    final ObjectPath schemaPath = path == null ? null : path.findParent(ObjectKind.SCHEMA, false);
    // Takes the first resolved object of the expected type, or null if the path matches none.
    final BasicDatabase database = dbPath == null ? null : DbSqlUtil.findObjects(dataSource, dbPath).filter(BasicDatabase.class).first();
    final BasicSchema schema = schemaPath == null ? null : DbSqlUtil.findObjects(dataSource, schemaPath).filter(BasicSchema.class).first();
    task.setCurrentSchema(schema);
    task.setCurrentDatabase(database);
    task.setVersion(localDataSource.getVersion());

    task.setElements(ContainerUtil.list(routine));
    // An options map with the single entry CALL -> true.
    task.setOptions(new CustomScriptingOptions(ContainerUtil.map2Map(ContainerUtil.list(Pair.create(ScriptingOptionStatic.CALL, true)))));
    return task.build();
  }

  /**
   * Runs the consumer at most once on this path, either directly or by way of the runner list. If
   * there is no console and no runners, nothing happens.
   */
  private static void withConsole(@NotNull AnActionEvent e,
                                  @NotNull ActionData data,
                                  @NotNull Consumer<JdbcConsole> consumer) {
    // A console already attached to the data is used directly and no runners are offered then.
    final JdbcConsole console = data.console();
    if (console != null) {
      consumer.consume(console);
      return;
    }
    List<PersistenceConsoleProvider.Runner> runners = data.runners(consumer);
    if (runners.isEmpty()) return;

    // Lets the user choose among the runners that data.runners built from the consumer.
    RunQueryInConsoleIntentionAction.chooseAndRunRunners(runners, null, e);
  }

  @NotNull
  protected abstract ActionData getActionData(@NotNull AnActionEvent e);

  public static abstract class ActionData {
    /**
     * Empty subclass instance whose source and routine are both null; update recognises it by
     * identity.
     */
    public static final ActionData DISABLED = new ActionData(null, null) {};

    public final DbDataSource dataSource;
    public final BasicRoutine routine;

    protected ActionData(@Nullable DbDataSource source, @Nullable BasicRoutine routine) {
      this.dataSource = source;
      this.routine = routine;
    }

    /**
     * Subclasses return a console here to run immediately and skip runner selection.
     */
    @Nullable
    public JdbcConsole console() { return null; }

    @NotNull
    public List<PersistenceConsoleProvider.Runner> runners(@NotNull Consumer<JdbcConsole> consumer) { return Collections.emptyList(); }
  }

  public static abstract class FilledData extends ActionData {
    protected FilledData(@NotNull DbDataSource dataSource, @NotNull BasicRoutine routine) {
      super(dataSource, routine);
    }
  }

  public interface ExecutionHelper {
    /**
     * Extension point keyed by DBMS. A DBMS with no registered helper makes isAvailable false,
     * which hides the action.
     */
    DbmsExtension<ExecutionHelper> EP = new DbmsExtension<>("com.intellij.database.routineExecutionHelper");

    @Nullable
    DataRequest makeRequest(@NotNull Project project,
                            @NotNull LocalDataSource localDataSource,
                            @NotNull DataRequest.OwnerEx owner,
                            @NotNull String script,
                            @NotNull SqlLanguageDialect dialect,
                            @NotNull BasicRoutine routine,
                            @Nullable SearchPath searchPath);
  }

  public interface RequestRunner {
    /**
     * Returns the script to run; a null or blank result cancels execution in perform.
     */
    @Nullable
    String editScript(@NotNull String script, @Nullable SearchPath switchTo);
    void runRequest(@NotNull DataRequest request);
  }

  /**
   * Default RequestRunner bound to one console, which supplies both the preview dialog's data
   * source and the channel that runs the request.
   */
  private static class PreviewDialogRunner implements RequestRunner {
    private final JdbcConsole myConsole;

    PreviewDialogRunner(@NotNull JdbcConsole console) {
      myConsole = console;
    }

    @Nullable
    @Override
    public String editScript(@NotNull String script, @Nullable SearchPath switchTo) {
      Project project = myConsole.getProject();
      DatabasePreviewDialog dialog = new DatabasePreviewDialog(
        project, ObjectUtils.notNull(DbImplUtil.getDbDataSource(project, myConsole.getDataSource())), switchTo, "Execute Routine",
        "", script, Collections.emptyList());
      // showAndGet is true only when the dialog is confirmed, so the user's possibly edited
      // statement is returned; otherwise null cancels.
      return dialog.showAndGet() ? dialog.getStatement() : null;
    }

    @Override
    public void runRequest(@NotNull DataRequest request) {
      // Hands the request to the console's data producer, which executes it in that console.
      myConsole.getMessageBus().getDataProducer().processRequest(request);
    }
  }
}
