/*
 * Loads the stored database models for a storage's data sources in the background and settles the
 * AsyncPromise that tracks that load. Each model passed to the loader callback is migrated, then
 * handed to its data source on the UI thread. The run aborts with a ProcessCanceledException as
 * soon as the storage's current loaded promise is no longer this task's promise. Only the task
 * that still owns that promise finishes the load: it gives empty models to data sources that got
 * none, fires a change event, resolves the promise, reports errors and may validate the models.
 */
package com.intellij.database.dataSource;

import com.intellij.database.dataSource.srcStorage.DbSrcValidator;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.ErrorHandler;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.GuiUtils;
import com.intellij.util.FileContentUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;

class DataSourceStorageClosure2 extends Task.Backgroundable {
  /**
   * Checked once before loading starts, and passed as the expiry condition of each UI-thread model
   * assignment.
   */
  final Condition condition;
  /**
   * Compared by identity with storage.myLoadedPromise to tell whether a newer load has replaced
   * this one.
   */
  final AsyncPromise promise;
  /**
   * Null means the global storage; this picks the "Global" notification title and the fallback
   * project used for validation.
   */
  final Project project;
  final ComponentManager disposable;
  final DataSourceStorage storage;

  DataSourceStorageClosure2(DataSourceStorage storage,
                            Project taskProject,
                            String title,
                            boolean cancelable,
                            Condition condition,
                            AsyncPromise promise,
                            Project project,
                            ComponentManager disposable) {
    super(taskProject, title, cancelable);
    this.storage = storage;
    this.condition = condition;
    this.promise = promise;
    this.project = project;
    this.disposable = disposable;
  }

  @Override
  public void run(@NotNull ProgressIndicator indicator) {
    // An already-true condition cancels the promise without loading anything, and the finally
    // block is never reached.
    if (condition.value(null)) {
      promise.cancel();
      return;
    }
    final ErrorHandler errorHandler = new ErrorHandler();
    try {
      storage.loadModels(project, errorHandler, (dataSource, model) -> {
        // Stops loading the remaining models once another promise has become current.
        if (promise != storage.myLoadedPromise.get()) throw new ProcessCanceledException();
        DataSourceStorage.migrateStorage(project, dataSource, model);
        // Model assignment runs on the UI thread and is skipped once the condition turns true, or
        // once the data source got its model meanwhile (its manager read it): that model's objects may be in use.
        GuiUtils.invokeLaterIfNeeded(() -> {
          if (!dataSource.isLoading()) return;
          dataSource.setModel(model);
          dataSource.setLoading(false);
        }, ModalityState.defaultModalityState(), condition);
      });
    }
    catch (ProcessCanceledException e) {
      // The current owner records the cancellation as an error. A superseded task instead ties its
      // promise to the current one, so waiters on the old promise see the newer result.
      if (promise == storage.myLoadedPromise.get()) {
        promise.setError(e);
      }
      else {
        storage.myLoadedPromise.get().processed(promise);
      }
    }
    finally {
      // Only the owning task does the cleanup below; a superseded task leaves that work to the
      // newer load.
      if (promise != storage.myLoadedPromise.get()) return;
      TransactionGuard.submitTransaction(disposable, () -> {
        // A data source still loading here never received a model. It gets an empty model so it
        // stops loading, and it is listed for the re-sync action on the error notification.
        List<LocalDataSource> unsuccessful = ContainerUtil.newArrayList();
        for (LocalDataSource dataSource : storage.myDataSources) {
          if (dataSource.isLoading()) {
            dataSource.setModel(DasUtil.emptyModel());
            dataSource.setLoading(false);
            unsuccessful.add(dataSource);
          }
        }
        storage.myDispatcher.dataSourceChanged(null);
        // Resolved inside the transaction, after the empty models are set and listeners are told,
        // so waiters see every data source with a model.
        promise.setResult(null);
        FileContentUtil.reparseOpenedFiles();
        final String summary = errorHandler.getSummary();
        if (StringUtil.isNotEmpty(summary)) {
          // For example, project == null gives the title "Global Data Sources: <a
          // href="sync">re-sync</a> required".
          final String title = (project == null ? "Global" : "Project") + " Data Sources: <a href=\"sync\">re-sync</a> required";
          Notification notification = new Notification("System Messages", title, summary, NotificationType.ERROR,
                                                        new DataSourceStorageClosure2x1(this, unsuccessful));
          notification.notify(project);
        }
      });
      // Validation runs on the background thread right after the transaction is submitted, so it
      // may run before the empty models above are assigned.
      if (DbSrcValidator.isEnabled()) {
        // global data sources are validated against any open project
        Project p = project == null ? DbImplUtil.getAnyProject() : project;
        if (p != null) {
          DataSourceStorage.validateModels(p, storage.myDataSources);
        }
      }
    }
  }
}
