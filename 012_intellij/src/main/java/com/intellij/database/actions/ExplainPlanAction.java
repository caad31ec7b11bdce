/*
 * Shows execution plans for the selected SQL in a JDBC console, using the plan provider registered
 * for the console's data source. The main action lets the provider adjust the script. It then
 * sends one explain request per statement, and each result is shown on the UI thread. The Raw
 * variant asks the provider to write explain SQL text. It runs that text statement by statement,
 * one after another, and finally sends the provider's optional post-explain request. Both variants
 * are hidden when the provider does not support the data source's version.
 */
package com.intellij.database.actions;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.dataSource.AsyncUtil;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.ScriptModelUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.util.ui.UIUtil;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

public class ExplainPlanAction extends QueryActionBase {

  @Override
  public void update(@NotNull AnActionEvent e) {
    if (!isSupported(e)) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    super.update(e);
  }

  @Override
  protected void invokeImpl(@Nullable JdbcConsole console, @NotNull ScriptModel<?> scriptModel) {
    if (console == null) return;

    ExplainPlanProvider provider = ExplainPlanProvider.getDefaultProvider(console.getDataSource());
    if (provider == null) return;

    // The provider may rewrite the script model before the console's pre-execution check and
    // before statements are read.
    ScriptModel<?> adjusted = provider.adjustModel(scriptModel);
    if (!console.beforeExecuteQueries(adjusted)) return;
    try {
      // An exception stops the loop, but requests already sent for earlier statements still run.
      for (ScriptModel.StatementIt<?> it : adjusted.statements()) {
        String text = it.text(console.getPStorage(), Conditions.alwaysFalse());
        explainStatement(provider, console, text);
      }
    }
    catch (IllegalArgumentException ex) {
      // contract violations are rethrown, other errors are shown to the user
      if (ex.getMessage().contains("@NotNull")) throw ex;
      Messages.showErrorDialog(console.getProject(), ex.getMessage(), getTemplatePresentation().getText());
    }
    catch (UnsupportedOperationException ex) {
      Messages.showErrorDialog(console.getProject(), ex.getMessage(), getTemplatePresentation().getText());
    }
  }

  protected boolean isSupported(AnActionEvent e) {
    JdbcConsole console = getConsole(e);
    ExplainPlanProvider provider = console != null ? ExplainPlanProvider.getDefaultProvider(console.getDataSource()) : null;
    return provider != null && provider.isSupported(console.getDataSource().getVersion());
  }

  protected void explainStatement(@NotNull ExplainPlanProvider provider, @NotNull JdbcConsole console, @NotNull String statement) {
    // The provider may return no request, in which case the statement is skipped without notice.
    DataRequest.RawRequest request = provider.createExplainRequest(console, result -> UIUtil.invokeLaterIfNeeded(() -> console.showPlan(result)), console.getDataSource(), statement, false);
    if (request == null) return;
    console.getMessageBus().getDataProducer().processRequest(request);
  }

  /**
   * Variant that runs the provider's explain SQL as ordinary queries instead of a provider-built
   * request. Support is decided by isRawSupported.
   */
  public static class Raw extends ExplainPlanAction {

    @Override
    protected boolean isSupported(AnActionEvent e) {
      JdbcConsole console = getConsole(e);
      ExplainPlanProvider provider = console != null ? ExplainPlanProvider.getDefaultProvider(console.getDataSource()) : null;
      return provider != null && provider.isRawSupported(console.getDataSource().getVersion());
    }

    @Override
    protected void explainStatement(@NotNull ExplainPlanProvider provider, @NotNull JdbcConsole console, @NotNull String script) {
      StringBuilder sb = new StringBuilder();
      DdlBuilder builder = new DdlBuilder(sb);
      builder.applyCodeStyle(console.getProject());
      provider.sqlExplainPlan(console.getDataSource(), builder, script, false);
      // The explain text may contain several statements. They run in order, and the run stops at
      // the first failure.
      CompletionStage<Void> promise = execute(console, builder.getStatement(), true);
      DataRequest.RawRequest postRequest = provider.sqlPostExplainPlan(console, false);
      if (postRequest != null) {
        // whenComplete fires on both success and failure, so the post-explain request is sent
        // either way.
        promise.whenComplete((r, th) -> {
          console.getMessageBus().getDataProducer().processRequest(postRequest);
        });
      }
    }

    private static CompletionStage<Void> execute(@NotNull JdbcConsole console,
                                                 @NotNull String script,
                                                 boolean stopOnError) {
      SqlPsiFacade facade = SqlPsiFacade.getInstance(console.getProject());
      // The explain text is parsed as an in-memory SQL file in the console's language to split it
      // into statements.
      PsiFile psi = PsiFileFactory.getInstance(console.getProject()).createFileFromText("a.sql", console.getLanguage(), script);
      ScriptModel<?> model = facade.createScriptModel(psi);
      return perform(console, model.statements().transform(ScriptModelUtil.TO_TEXT).iterator(), stopOnError);
    }

    /**
     * Runs the remaining statements one at a time. Each request is sent only after the chain for
     * the next step is attached, and the next statement starts when this one's adapted future
     * completes. For ["A", " ", "B"]: A is sent; when it completes, the blank entry is skipped and
     * B is sent; after B, the iterator is empty and the recursion ends.
     */
    static CompletionStage<Void> perform(@NotNull JdbcConsole console,
                                         @NotNull Iterator<String> it,
                                         boolean stopOnError) {
      if (!it.hasNext()) return null;
      String query = it.next();
      if (StringUtil.isEmptyOrSpaces(query)) return perform(console, it, stopOnError);
      DataRequest request = DataRequest.newLimitlessRequest(console, query);
      AsyncPromise<Void> promise = request.getPromise();
      CompletionStage<Void> res = AsyncUtil.thenComposeAsync(adapt(promise, stopOnError), r -> perform(console, it, stopOnError), Runnable::run);
      console.getMessageBus().getDataProducer().processRequest(request);
      return res;
    }

    @NotNull
    private static CompletableFuture<Void> adapt(AsyncPromise<Void> promise, boolean stopOnError) {
      CompletableFuture<Void> res = new CompletableFuture<>();
      if (stopOnError) {
        promise.onError(th -> res.completeExceptionally(th));
        promise.onSuccess(r -> res.complete(r));
      }
      else {
        promise.onProcessed(r -> res.complete(r));
      }
      return res;
    }
  }
}
