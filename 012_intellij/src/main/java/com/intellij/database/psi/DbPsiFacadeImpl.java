/*
 * Keeps a project-level cache of wrapper elements for the database data sources that each
 * DataSourceManager reports, and maps ids and model objects back to those wrappers. Reads go
 * through getState, which lazily builds an immutable snapshot of all wrappers plus id and
 * model-root indexes, reusing wrappers from a weak map so that one underlying data source keeps
 * one wrapper. Data source add, remove and change events from the message bus are replayed on the
 * event dispatch thread into clearCachesImpl. It drops the snapshot or clears one wrapper, then
 * schedules a debounced refresh that notifies listeners, drops resolve caches, restarts
 * highlighting and repaints open database editors.
 */
package com.intellij.database.psi;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.database.dataSource.srcStorage.DbSrcToolWindowFactory;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.GuiUtils;
import com.intellij.util.Alarm;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbPsiFacadeImpl extends DbPsiFacade {
  private final Project myProject;
  private final EventDispatcher<ModificationTrackerListener> myDispatcher = EventDispatcher.create(ModificationTrackerListener.class);
  /**
   * Weak keys are the underlying data sources; guarded by synchronizing on the map itself, and
   * pruned by getState to the wrappers of the latest snapshot.
   */
  private final Map<DasDataSource, DbDataSource> myDataSourceMap = ContainerUtil.createWeakMap();
  /**
   * Null means stale and forces a rebuild; volatile so a reset made on the dispatch thread is seen
   * by readers on other threads.
   */
  private volatile State myState;
  private final Alarm myAlarm;

  public DbPsiFacadeImpl(@NotNull Project project, @NotNull FileEditorManager fileEditorManager) {
    myProject = project;
    // Requests run on the Swing thread, and the alarm is disposed together with the project.
    myAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, myProject);
    myProject.getMessageBus().connect(project).subscribe(DataSourceManager.TOPIC, new DataSourceManager.Listener() {
      @Override
      public <T extends DasDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
        clearCaches(manager, null);
      }

      @Override
      public <T extends DasDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
        clearCaches(manager, null);
      }

      @Override
      public <T extends DasDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager, @Nullable T old) {
        // A change clears only the old source's wrapper when its id still resolves; if it does
        // not, the call falls back to a reset filtered by manager.
        clearCaches(manager, old == null? null : old.getUniqueId());
      }

      private <T extends DasDataSource> void clearCaches(@Nullable final DataSourceManager<T> manager, @Nullable final String old) {
        // The id is resolved inside the deferred task, so it is looked up in whatever snapshot
        // exists when the task runs; the task is skipped once the project is disposed.
        GuiUtils.invokeLaterIfNeeded(() -> DbPsiFacadeImpl.this.clearCachesImpl(manager, old == null? null : findDataSource(old)),
                                     ModalityState.defaultModalityState(), myProject.getDisposed());
      }
    });
    DataSourceManager.EP_NAME.getExtensions(project);
    DbSrcToolWindowFactory.updateAvailability(project);
    // Re-checks tool window availability after every later reset, not just at startup.
    addModificationTrackerListener(source -> DbSrcToolWindowFactory.updateAvailability(project), project);
  }

  @Override
  @NotNull
  public DataSourceManager<DasDataSource> getDataSourceManager(@NotNull DbDataSource dataSource) {
    // The cast holds only for wrappers made by createDataSourceWrapperElement.
    return ((DbDataSourceImpl) dataSource).getDbManager();
  }

  public void clearCaches() {
    clearCachesImpl(null, null);
  }

  /**
   * A null manager means all managers; a non-null dataSource clears just that wrapper and keeps
   * the snapshot.
   */
  private void clearCachesImpl(@Nullable DataSourceManager manager, @Nullable DbDataSource dataSource) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    incModificationCount();
    if (dataSource == null) {
      State state = myState;
      // The whole snapshot is dropped even when a manager narrows which wrappers are cleared
      // below, so the next read rebuilds from every manager.
      myState = null;
      if (state != null) {
        for (DbDataSource source : state.dataSources) {
          // Wrappers of other managers keep their caches; their wrappers are reused by the
          // rebuild.
          if (manager != null && getDataSourceManager(source) != manager) continue;
          ((DbDataSourceImpl)source).clearCaches();
        }
      }
    }
    else {
      ((DbDataSourceImpl)dataSource).clearCaches();
    }
    // Debounces the refresh: several resets within 300 ms end in one refresh, run in a non-modal
    // state.
    myAlarm.cancelAllRequests();
    myAlarm.addRequest(() -> {
      myDispatcher.getMulticaster().modificationCountChanged(this);
      PsiManager.getInstance(myProject).dropResolveCaches();
      DaemonCodeAnalyzer.getInstance(myProject).restart();
      FileEditorManagerEx ex = FileEditorManagerEx.getInstanceEx(getProject());
      // A null id repaints every open database file; otherwise only files of the cleared data
      // source that are still valid.
      String id = dataSource == null ? null : dataSource.getUniqueId();
      for (VirtualFile file : ex.getOpenFiles()) {
        DatabaseElementVirtualFileImpl dbFile = ObjectUtils.tryCast(file, DatabaseElementVirtualFileImpl.class);
        if (dbFile != null && (id == null || Comparing.equal(dbFile.getDataSourceId(), id)) && dbFile.isValid()) {
          ex.updateFilePresentation(file);
        }
      }
    }, 300, ModalityState.NON_MODAL);
  }

  @Override
  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Override
  @NotNull
  public List<DbDataSource> getDataSources() {
    return getState().dataSources;
  }

  @Override
  @Nullable
  public DbDataSource findDataSource(@Nullable String id) {
    return getState().dataSourcesMap.get(id);
  }

  @Override
  @Nullable
  public DbDataSource findDataSource(@Nullable DasObject obj) {
    if (obj == null) return null;
    // Elements already know their data source; BasicElements are matched by their model's root,
    // and other objects by the last entry of their parent chain.
    if (obj instanceof DbElement) return ((DbElement)obj).getDataSource();
    if (obj instanceof BasicElement) {
      BasicModel model = ((BasicElement)obj).getModel();
      if (model == null) return null;
      return getState().rootsMap.get(model.getRoot());
    }
    return getState().rootsMap.get(DasUtil.dasParents(obj).last());
  }

  @Nullable
  public DbElement findElement(@Nullable DasObject obj) {
    if (obj == null) return null;
    if (obj instanceof DbElement) return (DbElement)obj;
    DbDataSource dataSource = findDataSource(obj);
    // Resolves the model object to its element inside the data source found.
    return dataSource == null? null : DbImplUtil.findElement(dataSource, obj);
  }

  @Override
  public void addModificationTrackerListener(@NotNull ModificationTrackerListener<DbPsiFacade> listener, @NotNull Disposable parent) {
    myDispatcher.addListener(listener, parent);
  }

  @NotNull
  public DbDataSource createDataSourceWrapperElement(@NotNull DasDataSource info, @NotNull DataSourceManager<?> manager) {
    // The lock makes the check and put atomic, so concurrent callers get the same wrapper for one
    // data source.
    synchronized (myDataSourceMap) {
      DbDataSource dataSource = myDataSourceMap.get(info);
      if (dataSource == null) {
        //noinspection unchecked
        myDataSourceMap.put(info, dataSource = new DbDataSourceImpl(getProject(), info, (DataSourceManager<DasDataSource>)manager));
      }
      return dataSource;
    }
  }

  /**
   * Immutable snapshot of the wrappers with an id index and a lazily filled root index.
   */
  private static class State {
    final List<DbDataSource> dataSources;
    final Map<String, DbDataSource> dataSourcesMap;
    final Map<DasObject, DbDataSource> rootsMap;

    State(@NotNull List<DbDataSource> dataSources) {
      this.dataSources = dataSources;
      // An empty list gets the shared empty map, which is safe because the loop below never puts
      // into it.
      dataSourcesMap = dataSources.isEmpty() ? Collections.emptyMap() : new THashMap<>();
      // If two sources share an id, the later one in the list wins.
      for (DbDataSource dataSource : dataSources) dataSourcesMap.put(dataSource.getUniqueId(), dataSource);
      // Each root is resolved on first use and cached by identity with weak keys and values, so
      // entries go away once the root or wrapper is collected.
      rootsMap = ConcurrentFactoryMap.createMap(key -> {
        List<DbDataSource> list = dataSources;
        for (DbDataSource o : list) {
          DasModel model = o.getDelegate().getModel();
          if (model instanceof BasicModel) {
            // The first data source whose model matches is returned.
            if (((BasicModel)model).getRoot() == key)  return o;
          }
          else {
            for (DasObject root : model.getModelRoots()) {
              // For non-basic models the parent of a model root also maps to the data source.
              if (root == key || root.getDasParent() == key) return o;
            }
          }
        }
        return null;
      }, () -> ContainerUtil.createConcurrentWeakKeyWeakValueMap(ContainerUtil.identityStrategy()));
    }
  }

  @NotNull
  private State getState() {
    State state = myState;
    if (state != null) return state;
    // The default project never has data sources.
    if (myProject.isDefault()) {
      state = new State(Collections.emptyList());
    }
    else {
      List<DbDataSource> result = ContainerUtil.newArrayList();
      for (DataSourceManager<?> manager : DataSourceManager.getManagers(myProject)) {
        for (DasDataSource system : manager.getDataSources()) {
          result.add(createDataSourceWrapperElement(system, manager));
        }
      }
      state = new State(ContainerUtil.immutableList(result));
    }
    // Two threads may build at once and the last write wins; both snapshots hold the same wrappers
    // thanks to the shared map.
    myState = state;
    synchronized (myDataSourceMap) {
      // Drops wrappers for data sources no longer reported by any manager.
      myDataSourceMap.values().retainAll(state.dataSources);
    }
    return state;
  }

  public void flushUpdates() {
    // Runs the pending refresh at once so tests need not wait out the 300 ms delay.
    myAlarm.drainRequestsInTest();
  }
}
