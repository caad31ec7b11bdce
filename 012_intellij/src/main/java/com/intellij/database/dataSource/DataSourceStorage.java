package com.intellij.database.dataSource;

import com.intellij.database.actions.RefreshDataSourcesAction;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.ModelXml;
import com.intellij.database.util.ErrorHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.project.ProjectKt;
import com.intellij.util.PairConsumer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;
import com.thoughtworks.xstream.io.xml.JDomReader;
import com.thoughtworks.xstream.io.xml.JDomWriter;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.concurrency.AsyncPromise;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data sources of a project (or the global ones): where their files live. Their settings are kept as the
 * {@value #COMPONENT_NAME} component of {@code dataSources.xml}; what belongs to this machine only (user, password
 * storage, ...) goes to {@link DataSourceStorageLocal}.
 */
public class DataSourceStorage {
  private static final String STORAGE_DIR = "dataSources";
  private static final String STATE_FILE_PATH = "dataSources.xml";
  public static final String COMPONENT_NAME = "DataSourceManagerImpl";

  /**
   * Copy-on-write, so iterating here (getState, saveLocalState, loadModels in the background task)
   * works on a snapshot and never throws on a concurrent add or remove.
   */
  final List<LocalDataSource> myDataSources = new CopyOnWriteArrayList<>();
  private final @Nullable Project myProject;
  /**
   * The settings last read; their attributes (the file's format) are written back as read.
   */
  private @NotNull Element myReadState = new Element("state");
  /**
   * The promise of the latest loading of the data sources' models (see {@link #loadModelsAsync}).
   */
  final AtomicReference<AsyncPromise<?>> myLoadedPromise = new AtomicReference<>();
  /**
   * Tells the listeners of the storage's bus.
   */
  final Listener myDispatcher = new Listener() {
    @Override
    public void dataSourceChanged(@Nullable DasDataSource dataSource) {
      getMessageBus().syncPublisher(TOPIC).dataSourceChanged(dataSource);
    }
  };

  protected DataSourceStorage(@Nullable Project project) {
    myProject = project;
  }

  @State(name = COMPONENT_NAME, storages = @Storage(STATE_FILE_PATH))
  public static class App extends DataSourceStorage implements PersistentStateComponent<Element> {
    public App() {
      super(null);
    }
  }

  @State(name = COMPONENT_NAME, storages = @Storage(STATE_FILE_PATH))
  public static class Prj extends DataSourceStorage implements PersistentStateComponent<Element> {
    public Prj(@NotNull Project project) {
      super(project);
    }
  }

  /**
   * The storage of the project's data sources; for a null project, of the global ones.
   */
  public static @NotNull DataSourceStorage getProjectStorage(@Nullable Project project) {
    return project == null ? ServiceManager.getService(App.class) : ServiceManager.getService(project, Prj.class);
  }

  public @NotNull List<LocalDataSource> getDataSources() {
    // A copy: changing the returned list does not change the storage.
    return new ArrayList<>(myDataSources);
  }

  public void removeDataSource(@NotNull LocalDataSource dataSource) {
    // A data source this storage does not hold: nothing is saved and no event is sent.
    if (!myDataSources.remove(dataSource)) return;
    saveLocalState();
    getMessageBus().syncPublisher(TOPIC).dataSourceRemoved(dataSource);
  }

  public void addDataSource(@NotNull LocalDataSource dataSource) {
    myDataSources.add(dataSource);
    saveLocalState();
    getMessageBus().syncPublisher(TOPIC).dataSourceAdded(dataSource);
  }

  /**
   * The data sources' settings (their machine-only part goes to the local storage on the way); null without data sources.
   */
  public @Nullable Element getState() {
    // Without data sources there is no element at all, not an empty one.
    if (myDataSources.isEmpty()) return null;
    // Saving the settings is also when the machine-only part is pushed to the local storage, so
    // both stay in step.
    saveLocalState();
    Element state = new Element("state");
    // Cloned because a JDOM attribute can belong to one element only; the read element keeps its
    // own.
    for (Object attribute : myReadState.getAttributes()) state.setAttribute((Attribute)((Attribute)attribute).clone());
    for (LocalDataSource dataSource : myDataSources) {
      // CONFIG writes the shared part only; the LOCAL_CONFIG part went to the local storage above.
      dataSource.serialize(myProject, new JDomWriter(state), LocalDataSource.SaveMode.CONFIG);
    }
    return state;
  }

  /**
   * Reads the data sources' settings, with their machine-only part from the local storage, and finds their drivers.
   */
  public void loadState(@NotNull Element state) {
    // Kept for its attributes, which getState copies onto the element it writes.
    myReadState = state;
    // Read before the list is cleared, so a failure while reading leaves the current data sources
    // in place.
    List<LocalDataSource> dataSources = readDataSources(state);
    myDataSources.clear();
    myDataSources.addAll(dataSources);
    loadModelsAsync(myProject, dataSources);
  }

  /**
   * The data sources of the settings (the component's element of {@code dataSources.xml}), in their order, with their machine-only
   * part from the local storage and their drivers found.
   */
  public @NotNull List<LocalDataSource> readDataSources(@NotNull Element state) {
    Map<String, Element> local = localElements();
    List<LocalDataSource> dataSources = new ArrayList<>();
    for (Object child : state.getChildren(LocalDataSource.ELEMENT_NAME)) {
      Element element = (Element)child;
      LocalDataSource dataSource = new LocalDataSource();
      // The shared part is read first, since its unique id is the key of the local element.
      dataSource.deserialize(myProject, new JDomReader(element), LocalDataSource.SaveMode.CONFIG);
      Element localElement = local.get(dataSource.getUniqueId());
      // Read over the shared part. A data source with no local entry keeps only its shared
      // settings.
      if (localElement != null) dataSource.deserialize(myProject, new JDomReader(localElement), LocalDataSource.SaveMode.LOCAL_CONFIG);
      // Only after both reads, so the driver is found from the complete settings.
      dataSource.resolveDriver();
      dataSources.add(dataSource);
    }
    return dataSources;
  }

  /**
   * Loads the models of the data sources (kept by their last refresh) in the background; the promise is set when they
   * are in place (those that could not be loaded get an empty model). A later loading takes the place of this one.
   */
  @NotNull
  AsyncPromise<?> loadModelsAsync(@Nullable Project project, @NotNull List<LocalDataSource> dataSources) {
    AsyncPromise<Object> promise = new AsyncPromise<>();
    // Set before the task is queued, so myLoadedPromise always holds the latest loading; a later
    // call replaces it.
    myLoadedPromise.set(promise);
    // Marked before the task runs; loadModels reads only data sources that are still marked.
    for (LocalDataSource dataSource : dataSources) dataSource.setLoading(true);
    ComponentManager disposable = project == null ? ApplicationManager.getApplication() : project;
    new DataSourceStorageClosure2(this, project, "Loading data source models", true, o -> disposable.isDisposed(), promise, project,
                                  disposable).queue();
    return promise;
  }

  /**
   * Reads the model of each data source being loaded from the file its last refresh wrote ({@code dataSources/UUID.dbmodel.xml}
   * of the project) and hands it to the consumer; what cannot be read goes to the error handler.
   */
  void loadModels(@Nullable Project project, @NotNull ErrorHandler errorHandler, @NotNull PairConsumer<LocalDataSource, DasModel> consumer) {
    for (LocalDataSource dataSource : myDataSources) {
      // Only data sources marked by loadModelsAsync are read.
      if (!dataSource.isLoading()) continue;
      DasModel model;
      try {
        model = readModel(project, dataSource);
        // No model file: skipped without an error, and the consumer is not called for it.
        if (model == null) continue;
      }
      catch (ProcessCanceledException e) {
        // Cancellation must go on up, not be reported as a load error.
        throw e;
      }
      catch (Exception e) {
        // Any other failure is reported, and the loop goes on with the next data source.
        errorHandler.addError("Cannot load the model of " + dataSource.getName(), e);
        continue;
      }
      consumer.consume(dataSource, model);
    }
  }

  /**
   * The model the data source's last refresh wrote ({@code dataSources/UUID.dbmodel.xml} of the project), or null when there is
   * none.
   */
  @Nullable
  static DasModel readModel(@Nullable Project project, @NotNull LocalDataSource dataSource) throws IOException {
    // The global storage (null project) has no folder, so its data sources have no model file.
    String storageDir = project == null ? null : getStorageDir(project);
    if (storageDir == null) return null;
    // The file name is the unique id followed by MODEL_FILE_SUFFIX, inside the project's data
    // source folder.
    Path modelFile = Path.of(storageDir).resolve(dataSource.getUniqueId() + RefreshDataSourcesAction.MODEL_FILE_SUFFIX);
    // A missing file gives null, not an error; a failure while reading it throws.
    return Files.isRegularFile(modelFile) ? ModelXml.Companion.read(Files.readString(modelFile)).getModel() : null;
  }

  /**
   * Brings what the data source keeps beside its model up to the current form; the source storage has one form only, so
   * there is nothing to move.
   */
  static void migrateStorage(@Nullable Project project, @NotNull LocalDataSource dataSource, @NotNull DasModel model) {
  }

  /**
   * Checks the loaded models' sources ({@link com.intellij.database.dataSource.srcStorage.DbSrcValidator}); no checks are
   * written yet.
   */
  static void validateModels(@NotNull Project project, @NotNull List<LocalDataSource> dataSources) {
  }

  private @NotNull MessageBus getMessageBus() {
    // The application's bus for the global storage, the project's bus otherwise.
    return myProject == null ? ApplicationManager.getApplication().getMessageBus() : myProject.getMessageBus();
  }

  /**
   * Puts the machine-only part of the data sources into the local storage (replacing what it held for them).
   */
  private void saveLocalState() {
    DataSourceStorageLocal localStorage = DataSourceStorageLocal.getInstance(myProject);
    // Read before it is replaced, so entries of data sources not in this storage can be carried
    // over.
    Element previous = localStorage.getState();
    Element local = new Element("state");
    Set<String> ids = new HashSet<>();
    for (LocalDataSource dataSource : myDataSources) {
      dataSource.serialize(myProject, new JDomWriter(local), LocalDataSource.SaveMode.LOCAL_CONFIG);
      ids.add(dataSource.getUniqueId());
    }
    if (previous != null) {
      for (Object element : previous.getChildren(LocalDataSource.ELEMENT_NAME)) {
        // Entries whose uuid is not one of this storage's data sources are kept as copies; JDOM
        // elements have only one parent.
        if (!ids.contains(((Element)element).getAttributeValue("uuid"))) local.addContent((Element)((Element)element).clone());
      }
    }
    // The new element replaces the local storage's state as a whole.
    localStorage.loadState(local);
  }

  private @NotNull Map<String, Element> localElements() {
    Element state = DataSourceStorageLocal.getInstance(myProject).getState();
    Map<String, Element> result = new HashMap<>();
    if (state != null) {
      // Keyed by the uuid attribute. If two entries share a uuid, the later one wins.
      for (Object element : state.getChildren(LocalDataSource.ELEMENT_NAME)) result.put(((Element)element).getAttributeValue("uuid"), (Element)element);
    }
    return result;
  }
  /**
   * Where the storage tells (on the project's bus) that a data source was added, removed or changed.
   */
  public static final Topic<Listener> TOPIC = Topic.create("data source storage", Listener.class);

  public interface Listener {
    default void dataSourceAdded(@NotNull DasDataSource dataSource) {
    }

    default void dataSourceRemoved(@NotNull DasDataSource dataSource) {
    }

    default void dataSourceChanged(@Nullable DasDataSource dataSource) {
    }
  }

  /**
   * The folder that holds the project's data source files (models and sources, {@code .idea/dataSources}); null for a project
   * that keeps no settings folder.
   */
  @Nullable
  public static String getStorageDir(@NotNull Project project) {
    // A project without a settings folder has no data source folder, so readModel finds no models.
    if (!ProjectKt.isDirectoryBased(project)) return null;
    return ProjectKt.getStateStore(project).getStorageManager().expandMacros(STORAGE_DIR);
  }
}
