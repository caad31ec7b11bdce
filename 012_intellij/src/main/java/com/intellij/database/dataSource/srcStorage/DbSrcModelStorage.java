package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.srcStorage.backend.DbSrcStorage;
import com.intellij.database.introspection.IntrospectionModels;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.MemoryTextStorage;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.util.GuardedRef;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.TransactionId;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The source texts of one data source's model (routines, views as the database has them). Texts dropped while a
 * write session is open are let go when it closes. A write session opened off the event dispatch thread for a data
 * source of the project (or a global one) is also a modification session of the data source's source storage: the
 * texts saved and dropped in it go into that storage, which keeps them for the models read later.
 */
public class DbSrcModelStorage implements ModelTextStorage {
  private final @Nullable Project myProject;
  private final @Nullable String myDataSourceId;
  private final ModelTextStorage myTexts = new MemoryTextStorage();
  private int mySessions;
  private int myModificationSessions;
  private DbSrcModificationSession myModificationSession;
  /**
   * One source storage per data source id, shared by every model. It is keyed by id alone, so the
   * project of the first caller decides its folder.
   */
  private static final Map<String, DbSrcStorage> ourStorages = new ConcurrentHashMap<>();

  public DbSrcModelStorage(@Nullable Project project, @Nullable String dataSourceId) {
    myProject = project;
    myDataSourceId = dataSourceId;
  }

  /**
   * Makes the models of a data source (by DBMS), each with its own storage of this kind.
   */
  public static @NotNull ModelFactory createFactory(@Nullable Project project, @Nullable String dataSourceId) {
    return dbms -> {
      BasicModModel model = IntrospectionModels.createModel(dbms);
      // Only BaseModel models get this storage; other models keep their own.
      if (model instanceof BaseModel) ((BaseModel)model).setTextStorage(new DbSrcModelStorage(project, dataSourceId));
      return model;
    };
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @Nullable String getDataSourceId() {
    return myDataSourceId;
  }

  /**
   * Opens a write session over the model's texts; closing the reference ends it.
   */
  public @NotNull GuardedRef<DbSrcModelStorage> startWriteSession(@Nullable Project project,
                                                                  @NotNull BasicModModel model,
                                                                  @Nullable TransactionId transactionId,
                                                                  boolean asyncRefresh) {
    // Writes on the event dispatch thread never join a modification session. The session is
    // resolved before the counters are raised.
    DbSrcModificationSession session = ApplicationManager.getApplication().isDispatchThread() ? null : getModificationSession(transactionId);
    synchronized (this) {
      // mySessions counts every open write session. myModificationSessions counts only those
      // joined to the modification session, and save and queueDelete forward to it only while that
      // count is positive.
      mySessions++;
      if (session != null) myModificationSessions++;
    }
    if (session != null) session.beginWrite();
    return new GuardedRef<DbSrcModelStorage>(this) {
      @Override
      protected void close(@NotNull DbSrcModelStorage storage) {
        boolean last;
        synchronized (storage) {
          // The decrement and the "last" test happen under one lock, so only the closer of the
          // last session processes the delete queue.
          last = --storage.mySessions == 0;
          if (session != null) storage.myModificationSessions--;
        }
        if (session != null) {
          session.endWrite();
          // Without asyncRefresh, closing blocks until the session's write has finished.
          if (!asyncRefresh) session.waitForWriteFinished(false);
        }
        // Deletes queued while any write session was open are carried out only once the last one
        // closes.
        if (last) storage.processDeleteQueue();
      }
    };
  }

  /**
   * The source storage of the data source (one per data source id); in the project's data source folder, else in the
   * config folder for a global data source.
   */
  public static @NotNull DbSrcStorage getSrcStorage(@Nullable Project project, @NotNull String dataSourceId) {
    return ourStorages.computeIfAbsent(dataSourceId, id -> {
      // With no folder to use, the storage gets no root, and flushing it writes nothing.
      String dir = project == null ? new File(PathManager.getConfigPath(), "dataSources").getPath() : DataSourceStorage.getStorageDir(project);
      return new DbSrcStorage(id, dir == null ? null : new File(new File(dir, id), "storage"));
    });
  }

  private synchronized @Nullable DbSrcModificationSession getModificationSession(@Nullable TransactionId transactionId) {
    // The session is made at most once and then reused for all later write sessions, with the
    // transaction id of the first. The data source is looked up only while there is none yet.
    LocalDataSource dataSource = myModificationSession == null ? DbSrcUtils.findDataSource(myProject, myDataSourceId) : null;
    // the session writes each source's definition with the DBMS's script generator
    if (dataSource != null && hasScriptGenerator(dataSource.getDbms())) {
      myModificationSession = new DbSrcModificationSession(myProject, myProject == null, getSrcStorage(myProject, myDataSourceId), transactionId);
    }
    return myModificationSession;
  }

  private static boolean hasScriptGenerator(@NotNull Dbms dbms) {
    try {
      // An IllegalArgumentException from forDbms is taken to mean the DBMS has no script
      // generator.
      ScriptGenerators.INSTANCE.forDbms(dbms);
      return true;
    }
    catch (IllegalArgumentException e) {
      return false;
    }
  }

  private synchronized @Nullable DbSrcModificationSession getOpenModificationSession() {
    // Between write sessions the session object is kept but gets no saves or deletes.
    return myModificationSessions > 0 ? myModificationSession : null;
  }

  @Override
  public void save(@NotNull BasicSourceAware element, @Nullable CompositeText text) {
    // The in-memory texts are always updated. The source storage gets the change only while a
    // modification session is open.
    myTexts.save(element, text);
    DbSrcModificationSession session = getOpenModificationSession();
    if (session != null) session.save(element, text);
  }

  @Override
  public void queueDelete(@NotNull BasicElement element) {
    myTexts.queueDelete(element);
    DbSrcModificationSession session = getOpenModificationSession();
    if (session != null) session.queueDelete(element);
  }

  @Override
  public void processDeleteQueue() {
    myTexts.processDeleteQueue();
  }

  @Override
  public @Nullable CompositeText load(@NotNull BasicSourceAware element) {
    CompositeText text = myTexts.load(element);
    // The stored text is consulted only when memory has none. It uses get, not getSrcStorage, so a
    // storage that does not exist yet is not created by reading.
    DbSrcStorage storage = text != null || myDataSourceId == null ? null : ourStorages.get(myDataSourceId);
    return storage == null ? text : loadStored(storage, element);
  }

  /**
   * The text the source storage keeps for the element, with its fragments' kinds.
   */
  private static @Nullable CompositeText loadStored(@NotNull DbSrcStorage storage, @NotNull BasicSourceAware element) {
    ObjectPath path = ObjectPaths.of(element);
    byte[] content = path == null ? null : storage.getOriginalContent(path);
    if (content == null) return null;
    String text = new String(content, StandardCharsets.UTF_8);
    DbSrcStorageDsMetadata.MetaData metaData = storage.getMetaData(path);
    List<CompositeText.Fragment> fragments = new ArrayList<>();
    if (metaData != null) {
      for (DbSrcStorageDsMetadata.Fragment f : metaData.fragments) {
        // Fragments ending past the text are dropped. If all are dropped, or there is no metadata,
        // the whole text becomes one ORIGINAL_TEXT fragment.
        if (f.end <= text.length()) fragments.add(new CompositeText.Fragment(text.substring(f.begin, f.end), f.kind, f.error));
      }
    }
    return fragments.isEmpty() ? new SimpleCompositeText(text, CompositeText.Kind.ORIGINAL_TEXT) : new SimpleCompositeText(fragments);
  }

  @Override
  public boolean hasExistingSources(@NotNull BasicElement element) {
    return myTexts.hasExistingSources(element);
  }

  @Override
  public void writeSession(@NotNull Runnable runnable) {
    myTexts.writeSession(runnable);
  }

  @Override
  public @Nullable Long getVersion(@NotNull BasicElement element) {
    return myTexts.getVersion(element);
  }

  @Override
  public void setVersion(@NotNull BasicElement element, @Nullable Long version) {
    myTexts.setVersion(element, version);
  }
}
