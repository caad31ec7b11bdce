/*
 * Writes the SQL source text of database model objects into a DbSrcStorage backend during a
 * bracketed write session. Callers wrap work in beginWrite/endWrite, and save and queueDelete turn
 * each change into an ObjectPath whose storage work is queued on one background executor shared by
 * all sessions, which runs tasks one at a time in order. Deletes requested before a session opens
 * are collected, pruned to topmost paths and dropped together once the session starts. Steps that
 * need a write action or the event dispatch thread are sent there through TransactionGuard and
 * awaited. Each affected schema is invalidated once per session object.
 */
package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.srcStorage.backend.DbSrcStorage;
import com.intellij.database.introspection.DBIntrospectorFactory;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.DbSrcMigration;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.application.TransactionId;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.ObjectIntHashMap;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DbSrcModificationSession {
  private static final Logger LOG = Logger.getInstance(DbSrcModificationSession.class);
  /**
   * Shared by every session; its worker thread exits after 10 idle seconds once no session holds a
   * reference.
   */
  private static final CountedThreadExecutor ourStorageWriter = new CountedThreadExecutor(10);
  @Nullable
  private final Project myContextProject;
  /**
   * Paths deleted while no session is open; they are flushed at the next save or at the outermost
   * endWrite.
   */
  private final List<ObjectPath> myRemoveQueue = ContainerUtil.newArrayList();
  /**
   * Never cleared, so each schema is invalidated at most once during this object's life.
   */
  private final Set<ObjectPath> myInvalidatedSchemas = ContainerUtil.newLinkedHashSet();
  private final Dbms myDbms;
  /**
   * Nesting depth of beginWrite/endWrite; save logs an error when it is not positive.
   */
  private int myBalanceCheck = 0;
  /**
   * Volatile because getTmpSource may read it from another thread while generate runs.
   */
  private volatile Pair<BasicSourceAware, CompositeText> myCurrentSource = null;

  private final boolean myGlobal;
  private final boolean myFormatOnSync;
  private final DbSrcStorage myStorage;
  private final TransactionId myTransactionId;
  private volatile SqlLanguageDialect myDialect;
  /**
   * True from the first save or flush until the outermost endWrite; while true this session holds
   * one executor reference.
   */
  private volatile boolean mySession;

  DbSrcModificationSession(@Nullable Project contextProject, boolean global, @NotNull DbSrcStorage storage, @Nullable TransactionId transactionId) {
    // A session without a project must be global.
    assert contextProject != null || global;
    myContextProject = contextProject;
    myGlobal = global;
    myStorage = storage;
    myTransactionId = transactionId;
    LocalDataSource ds = DbSrcUtils.findDataSource(contextProject, myStorage.getDataSourceId());
    myDbms = ds == null ? Dbms.UNKNOWN : ds.getDbms();
    DatabaseDriver driver = ds != null ? ds.getDatabaseDriver() : null;
    // The driver is null when the data source is not found; the option is still read with it.
    myFormatOnSync = DatabaseDriver.OPTION_FORMAT_SOURCES_ON_SYNC.get(driver);
  }

  /**
   * The first call in a session acquires the executor, and pending deletes are queued before this
   * save so they run first. The version numbers are computed here, on the calling thread, and
   * passed into the queued task.
   */
  public synchronized void save(@NotNull BasicSourceAware object, @Nullable CompositeText text) {
    if (myBalanceCheck <= 0) LOG.error("ModelTextStorage.beginWrite should be called");
    if (!mySession) initSessions();
    flushDeleteQueue();
    ObjectPath path = ObjectPaths.of(object, object.getModel());
    if (text == null) {
      // Null text stores empty content with EMPTY metadata instead of dropping the object.
      ourStorageWriter.execute(() -> processDelete(path));
    }
    else {
      CompositeText result = generate(object, text);
      int createVersion = ScriptGenerators.INSTANCE.forDbms(myDbms).capabilities(object).getCreateVersion();
      int ver = DBIntrospectorFactory.getCurrentSrcIntrospectionVersion(myDbms, object.getKind());
      ourStorageWriter.execute(() -> processSave(path, result, ver, createVersion));
    }
  }

  /**
   * Before a session is open the path is only remembered; afterwards the drop is queued at once
   * inside a write action.
   */
  public synchronized void queueDelete(@NotNull BasicElement object) {
    ObjectPath path = ObjectPaths.of(object, object.getModel());
    if (!mySession) {
      myRemoveQueue.add(path);
    }
    else {
      ourStorageWriter.execute(() -> runWriteAction(() -> {
        processDrop(path);
      }));
    }
  }

  @NotNull
  private CompositeText generate(@NotNull BasicSourceAware object, @NotNull CompositeText text) {
    // While makeScript runs, getTmpSource returns the caller's text for this exact object.
    myCurrentSource = Pair.create(object, text);
    try {
      BasicModel model = object.getModel();
      // Without a model or a live project, and after any generation failure, the caller's text is
      // returned unchanged.
      if (model != null && myContextProject != null && !myContextProject.isDisposed()) {
        ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_DEFINITION);
        task.getElements().add(object);
        task.setCurrentNamespace(ObjectUtils.chooseNotNull(object.getSchema(), object.getDatabase()));
        ScriptingResult result = ScriptGenerators.INSTANCE.makeScript(myContextProject, task.build());
        // The generated script replaces the caller's text as a single ORIGINAL_TEXT fragment.
        return new SimpleCompositeText(result.getScript(), CompositeText.Kind.ORIGINAL_TEXT);
      }
    }
    catch (Throwable e) {
      LOG.warn("Code generation failed", e);
    }
    finally {
      myCurrentSource = null;
    }
    return text;
  }

  private void initSessions() {
    if (mySession) throw new AssertionError("Session already initialized");
    mySession = true;
    // Starts the worker thread if it is idle and keeps it alive until the matching release in
    // endWrite.
    ourStorageWriter.acquire();
  }

  private void flushDeleteQueue() {
    if (!mySession) throw new AssertionError("Session should be initialized");
    if (myRemoveQueue.isEmpty()) return;
    // Lengths are computed once per path, keyed by identity, so the sort comparator only looks
    // them up.
    ObjectIntHashMap<ObjectPath> lens = new ObjectIntHashMap<>(myRemoveQueue.size(), ContainerUtil.identityStrategy());
    for (ObjectPath oPath : myRemoveQueue) {
      lens.put(oPath, ObjectPaths.getLength(oPath));
    }
    // Shorter paths sort first, so ancestors enter the set before their descendants. Example:
    // [a.b.c, a, a.b.c] sorts to [a, a.b.c, a.b.c]; a is kept, the first a.b.c is skipped because
    // its ancestor a is in the set, and the second is skipped as a duplicate, giving [a].
    myRemoveQueue.sort((p, other) -> Comparing.compare(lens.get(p), lens.get(other)));
    Set<ObjectPath> set = ContainerUtil.newLinkedHashSet();
    List<ObjectPath> toRemove = ContainerUtil.newArrayList();
    next:
    for (ObjectPath p : myRemoveQueue) {
      if (!set.add(p)) continue next;
      // If any ancestor is already in the set, the path is left out of the drops.
      for (ObjectPath pp = p.parent; pp != null; pp = pp.parent) {
        if (set.contains(pp)) continue next;
      }
      toRemove.add(p);
    }

    // toRemove is a separate list captured by the task, so clearing the queue here does not affect
    // it.
    myRemoveQueue.clear();

    // drops are performed from a write action
    ourStorageWriter.execute(() -> runWriteAction(() -> {
      for (ObjectPath toRm : toRemove) {
        // Each drop has its own try so one failure does not stop the remaining drops.
        try {
          processDrop(toRm);
        }
        catch (Throwable e) {
          LOG.warn(e);
        }
      }
    }));
  }

  public synchronized void beginWrite() {
    myBalanceCheck++;
  }

  /**
   * Only the outermost endWrite acts. If no session was opened but deletes are pending, one is
   * opened just to flush them; with neither, the executor is not touched. The close task is queued
   * before the reference is released.
   */
  public synchronized void endWrite() {
    myBalanceCheck--;
    if (myBalanceCheck != 0) return;
    if (!mySession) {
      if (myRemoveQueue.isEmpty()) return;
      initSessions();
      flushDeleteQueue();
    }
    mySession = false;
    ourStorageWriter.execute(this::processCloseSessions);
    ourStorageWriter.release();
  }

  @Nullable
  public CompositeText getTmpSource(@NotNull BasicSourceAware object) {
    Pair<BasicSourceAware, CompositeText> src = myCurrentSource;
    // Matches by identity, not equality.
    return src != null && src.first == object ? src.second : null;
  }

  @NotNull
  private SqlLanguageDialect getSqlDialect() {
    // Lazily resolved; two threads may both compute it, and the volatile field keeps the last
    // result.
    if (myDialect == null) {
      LocalDataSource ds = DbSrcUtils.findDataSource(getObjectProject(), myStorage.getDataSourceId());
      myDialect = DbSqlUtil.getSqlDialect(ds);
    }
    return myDialect;
  }

  private void processDelete(@NotNull ObjectPath path) {
    try {
      myStorage.putOriginalContent(path, null, DbSrcStorageDsMetadata.MetaData.EMPTY);
    }
    catch (Exception e) {
      LOG.warn(e);
    }
    // Runs even when the storage call threw.
    invalidateSchema(path);
  }

  private void processDrop(@NotNull ObjectPath path) {
    try {
      myStorage.dropObject(path, true);
    }
    catch (Exception e) {
      LOG.warn(e);
    }
    invalidateSchema(path);
  }

  @NotNull
  private PersistentMarkup format(@NotNull ObjectPath path, @NotNull CompositeText text) {
    // Without a live project the text is stored unformatted.
    if (myContextProject == null || myContextProject.isDisposed()) return asPersistent(text);
    PersistentMarkup res;
    try {
      res = DbSrcMigration.formatCompositeText(myContextProject, getSqlDialect(), path.getDisplayName(), text);
    }
    catch (Throwable e) {
      LOG.warn("Formatting for " + path + " failed, passing unformatted", e);
      return asPersistent(text);
    }
    return res;
  }

  @NotNull
  private static PersistentMarkup asPersistent(@NotNull CompositeText text) {
    PersistentMarkup.Builder builder = new PersistentMarkup.Builder();
    int begin = 0;
    for (CompositeText.Fragment f : text.getFragments()) {
      // Offsets accumulate because begin is read before begin += runs: fragments of lengths 3 and
      // 5 give ranges 0 to 3 and 3 to 8.
      builder.add(f.getKind(), begin, begin += f.getText().length(), f.getError());
    }
    return builder.build(text.getText());
  }

  private void synchronizeFs(boolean async) {
    submitTransaction(() -> myStorage.flushToFs(async));
  }

  private void processSave(@NotNull ObjectPath path,
                           @NotNull CompositeText text,
                           int introspectionVersion,
                           int createVersion) {
    PersistentMarkup sql = myFormatOnSync ? format(path, text) : asPersistent(text);
    DbSrcStorageDsMetadata.MetaData metaData = myStorage.getMetaData(path);
    // Derived from the previous metadata, which may be null, and the versions captured in save.
    DbSrcStorageDsMetadata.MetaData newMetaData = sql.getExpectedMetaData(metaData, introspectionVersion, createVersion);

    // save the cached document of the file if it has unsaved changes
    Project project = getObjectProject();
    // The file is only looked up if already cached, and not at all when the project is disposed;
    // global sessions pass a null project.
    VirtualFile dbFile = project != null && project.isDisposed() ? null : DbSrcFileSystem.getInstance().findFileByPathIfCached(
      DbSrcFileSystem.getPathFromNormalized(project, myStorage.getDataSourceId(), path, DbSrcFileSystem.ItemType.SRC));
    if (dbFile != null) {
      FileDocumentManager fdm = FileDocumentManager.getInstance();
      Document document = fdm.getCachedDocument(dbFile);
      if (document != null && fdm.isDocumentUnsaved(document)) {
        runWriteAction(() -> fdm.saveDocument(document));
      }
    }
    try {
      myStorage.putOriginalContent(path, sql.getText().toString().getBytes(CharsetToolkit.UTF8_CHARSET), newMetaData);
    }
    catch (Exception e) {
      LOG.warn(e);
    }
    // invalidate schema if there was no metadata or content versions changed
    if (metaData == null || metaData.introContentVersion != newMetaData.introContentVersion || metaData.genContentVersion != newMetaData.genContentVersion) {
      invalidateSchema(path);
    }
  }

  @Nullable
  private Project getObjectProject() {
    // Global sessions are not bound to any project.
    return myGlobal ? null : myContextProject;
  }

  private void processCloseSessions() {

  }


  private void runWriteAction(@NotNull Runnable r) {
    submitTransaction(() -> {
      Application application = ApplicationManager.getApplication();
      // For global sessions disposal is checked on the application, otherwise on the project; when
      // disposed the action is skipped.
      if (!ObjectUtils.notNull(myGlobal ? application : myContextProject).isDisposed()) application.runWriteAction(r);
    });
  }

  /**
   * On the dispatch thread the runnable runs directly; elsewhere it is submitted with
   * myTransactionId and the caller blocks until it finishes. An interrupt restores the flag and
   * returns without waiting.
   */
  private void submitTransaction(@NotNull final Runnable r) {
    Application application = ApplicationManager.getApplication();
    if (application.isDispatchThread()) {
      r.run();
    }
    else {
      CountDownLatch doneLatch = new CountDownLatch(1);
      TransactionGuard.getInstance().submitTransaction(Disposer.newDisposable(), myTransactionId, () -> {
        try {
          r.run();
        }
        finally {
          doneLatch.countDown();
        }
      });
      try {
        doneLatch.await();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * Returns at once when the worker is idle. Otherwise a reference keeps the worker alive while a
   * flush task is queued behind all earlier tasks; because the queue is FIFO and has one consumer,
   * the wait ends only after those tasks ran. Must not be called on the dispatch thread, since
   * execute rejects it.
   */
  public void waitForWriteFinished(final boolean async) {
    if (!ourStorageWriter.isRunning()) return;

    final CountDownLatch doneLatch = new CountDownLatch(1);
    ourStorageWriter.acquire();
    try {
      ourStorageWriter.execute(() -> {
        try {
          synchronizeFs(async);
        }
        finally {
          doneLatch.countDown();
        }
      });
    }
    finally {
      ourStorageWriter.release();
    }
    try {
      doneLatch.await();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public void invalidateSchema(@NotNull ObjectPath path) {
    // Paths with no schema ancestor cause no invalidation.
    ObjectPath schemaPath = path.findParent(ObjectKind.SCHEMA, false);
    if (schemaPath != null && !myInvalidatedSchemas.contains(schemaPath)) {
      myInvalidatedSchemas.add(schemaPath);
      DbSrcValidator.invalidate(myStorage, schemaPath);
    }
  }

  /**
   * Single-consumer executor: one pooled thread drains a bounded FIFO queue and stays alive while
   * references are held or tasks arrive within the timeout.
   */
  private static class CountedThreadExecutor implements Executor {
    private final Logger LOG = Logger.getInstance(CountedThreadExecutor.class);
    /**
     * Capacity 100; execute blocks when it is full.
     */
    private final BlockingQueue<Runnable> myQueue = new LinkedBlockingQueue<>(100);
    private final int myTimeoutSec;
    private volatile int myRefCount = 0;
    private volatile boolean myRunning = false;

    private CountedThreadExecutor(int timeoutSec) {
      myTimeoutSec = timeoutSec;
    }

    public boolean isRunning() {
      return myRunning;
    }

    public void acquire() {
      // myQueue is the lock for both the reference count and the running flag.
      synchronized (myQueue) {
        ++myRefCount;
        if (!myRunning) {
          myRunning = true;
          ApplicationManager.getApplication().executeOnPooledThread(this::processQueue);
        }
      }
    }

    public void release() {
      synchronized (myQueue) {
        assert myRefCount > 0;
        assert myRunning;
        --myRefCount;
      }
    }

    @Override
    public void execute(@NotNull Runnable command) {
      // Queued tasks wait for the dispatch thread, so a dispatch thread blocked on a full queue
      // could never be drained.
      if (ApplicationManager.getApplication().isDispatchThread()) {
        throw new AssertionError("Operation not allowed from EDT");
      }

      assert myRefCount > 0;
      assert myRunning;

      try {
        myQueue.put(command); // waiting for slot
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }

    private void processQueue() {
      boolean log = true;
      try {
        for (; ; ) {
          Runnable r = myQueue.poll(myTimeoutSec, TimeUnit.SECONDS);
          if (r == null) {
            synchronized (myQueue) {
              // Checked under the same lock as acquire, so either acquire sees the worker still
              // running or it sees it stopped and starts a new one.
              if (myQueue.isEmpty() && myRefCount == 0) {
                myRunning = false;
                log = false;
                return;
              }
            }
          }
          else {
            try {
              r.run();
            }
            catch (Throwable t) {
              // Task failures are logged and the loop continues.
              LOG.warn(t);
            }
          }
        }
      }
      catch (InterruptedException e) {
        synchronized (myQueue) {
          myRunning = false;
          log = false;
        }
        Thread.currentThread().interrupt();
      }
      finally {
        // log is still true only when the loop ended through an unexpected throwable; if the
        // executor is still marked running, a new worker is scheduled unless the application is
        // disposed.
        if (log) {
          synchronized (myQueue) {
            Application app = ApplicationManager.getApplication();
            if (myRunning) {
              LOG.warn("DbSrcWriter accidentally stopped, rescheduling...");
              app.invokeLater(() -> app.executeOnPooledThread(this::processQueue), app.getDisposed());
            }
          }
        }
        LOG.info("DbSrcWriter stopped");
      }
    }
  }
}
