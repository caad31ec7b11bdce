/*
 * Keeps a catalogue of downloadable JDBC driver artifacts, each a name with a set of versions. The
 * catalogue is cached as an XML file in the driver download directory, refreshed from a remote
 * service at most once a day, and falls back to a bundled resource. The eager singleton starts a
 * load from its constructor. Each call to getArtifactList runs checkForUpdates, which may queue a
 * background refresh; finished loads publish the new list through a volatile field and notify
 * listeners on the UI thread. Composite views merge "MySQL Connector/J" and "MySQL Connector/J 8"
 * into one entry whose version list depends on the driver it is paired with.
 */
package com.intellij.database.dataSource;

import com.intellij.database.autoconfig.DataSourceConfigUtil;
import com.intellij.facet.frameworks.LibrariesDownloadConnectionService;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.util.Consumer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.download.DownloadableFileDescription;
import com.intellij.util.download.DownloadableFileService;
import com.intellij.util.download.DownloadableFileSetDescription;
import com.intellij.util.download.FileDownloader;
import com.intellij.util.io.HttpRequests;
import com.intellij.util.text.VersionComparatorUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseArtifactManager {
  private static final Logger LOG = Logger.getInstance(DatabaseArtifactManager.class);
  /**
   * Pseudo-version meaning the newest concrete version of an artifact; getArtifact and
   * getExactVersion turn it into a real version string.
   */
  public static final String VERSION_LATEST = "latest";
  /**
   * Pseudo-version for the newest 5.x MySQL connector; only
   * MySQLArtifactDriverPair.getExactVersion resolves it.
   */
  private static final String MYSQL_5_VERSION_LATEST = "latest.mysql.5";
  private static final String LATEST_DISPLAY_TEXT = "Latest";
  private static final String MYSQL_5_DRIVER_ID = "mysql";
  private static final String MYSQL_5_ARTIFACT = "MySQL Connector/J";
  private static final String MYSQL_8_ARTIFACT_ID = "MySQL Connector/J 8";
  private static final String ARTIFACTS_XML = "jdbc-drivers.xml";
  private static final String ARTIFACTS_XML_RESOURCE = "/resources/database-artifacts.xml";

  private static final DatabaseArtifactManager INSTANCE = new DatabaseArtifactManager();

  /**
   * One day in milliseconds (86,400,000), which still fits in an int.
   */
  private static final int UPDATE_LIST_TIMEOUT_MS = 24 * 60 * 60 * 1000;
  /**
   * Volatile because pooled and background threads replace the list while other threads read it;
   * starting at EMPTY means readers never see null.
   */
  private volatile DatabaseArtifactList myArtifactList = DatabaseArtifactList.EMPTY;
  private final EventDispatcher<ArtifactListener> myDispatcher = EventDispatcher.create(ArtifactListener.class);
  /**
   * Set to false when the cached file fails to parse, so that the next checkForUpdates reparses it
   * even when the list is not yet outdated.
   */
  private boolean myLoaded = true;
  /**
   * Null means unknown; isOutdated then seeds it from the cached file's modification time.
   */
  private Long myLastUpdate = null; // guarded myLock
  /**
   * Serializes writing and parsing of the cached XML file so a reader never sees a half-written
   * file.
   */
  private final Object myFileLock = new Object();
  private final Object myLock = new Object();

  public interface ArtifactListener extends EventListener {
    void artifactChanged(String id, String version);
  }

  public static DatabaseArtifactManager getInstance() {
    return INSTANCE;
  }

  public static DatabaseArtifactList getArtifacts() {
    return getInstance().getArtifactList();
  }

  /**
   * In unit tests loading is synchronous and always copies the bundled list; otherwise a pooled
   * thread loads it, contacting the remote service only when no cached file exists yet.
   */
  private DatabaseArtifactManager() {
    Application app = ApplicationManager.getApplication();
    if (app.isUnitTestMode()) {
      loadArtifacts(false);
      return;
    }
    // The file's existence is checked on the calling thread before the pooled task starts.
    File file = getLocalArtifactListPath();
    app.executeOnPooledThread(() -> loadArtifacts(file.exists()));
  }

  private void loadArtifacts(boolean localOnly) {
    if (!localOnly) {
      loadArtifactsList();
    }
    loadLocalArtifactsList();
  }

  /**
   * Returns at once with whatever list is loaded, which may be EMPTY or stale while a refresh
   * triggered here is still running.
   */
  public @NotNull DatabaseArtifactList getArtifactList() {
    checkForUpdates();
    return myArtifactList;
  }

  public static boolean isLatest(@Nullable String version) {
    return VERSION_LATEST.equals(version);
  }

  public void checkForUpdates() {
    boolean isOutdated, isNotLoaded;
    Application app = ApplicationManager.getApplication();
    // Tests and contexts without an Application never refresh automatically.
    if (app == null || app.isUnitTestMode()) return;

    // The decision is made under myLock, and the update time is stamped before the lock is
    // released, so concurrent callers see a fresh timestamp and do not queue a second refresh.
    synchronized (myLock) {
      if (isOutdated = isOutdated()) {
        setLastUpdate(System.currentTimeMillis());
      }
      // A reparse is only needed when no refresh is due and a previous parse failed; myLoaded is
      // reset at once so only one caller performs it.
      isNotLoaded = !isOutdated && !myLoaded;
      myLoaded = true;
    }
    // The slow work runs outside the lock.
    if (isOutdated) {
      updateLists();
    }
    else if (isNotLoaded) {
      initLocal();
      listLoaded();
    }
  }

  /**
   * Blocks the caller until the pooled parse has finished; an interruption is ignored and the
   * caller simply continues.
   */
  private void initLocal() {
    try {
      ApplicationManager.getApplication().executeOnPooledThread(
        (Runnable)this::loadLocalArtifactsList
      ).get();
    }
    catch (InterruptedException ignore) { }
    catch (ExecutionException e) {
      LOG.error(e);
    }
  }

  private void updateLists() {
    // Stamped again so that isOutdated stays false while the queued task runs.
    setLastUpdate(System.currentTimeMillis());

    // Runs with no project and cannot be cancelled (the false argument); it downloads, reparses
    // and then notifies.
    new Task.Backgroundable(null, "Update Database Drivers List", false) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setText("Loading database drivers list...");
        loadRemoteArtifactList();
        initLocal();
        listLoaded();
      }
    }.queue();
  }

  private void listLoaded() {
    // Null id and version tell listeners that the whole list changed rather than one artifact.
    ApplicationManager.getApplication().invokeLater(() -> fireChanged(null, null));
  }

  /**
   * Reads myLastUpdate without locking itself, so callers must hold myLock. Example: a file
   * modified 25 hours ago gives 90,000,000 ms, which exceeds 86,400,000, so it is outdated; a
   * missing file is always outdated.
   */
  private boolean isOutdated() {
    if (myLastUpdate == null) {
      File path = getLocalArtifactListPath();
      if (!path.exists()) return true;
      myLastUpdate = path.lastModified();
    }
    return System.currentTimeMillis() - myLastUpdate > UPDATE_LIST_TIMEOUT_MS;
  }

  private void loadRemoteArtifactList() {
    loadArtifactsList();
    loadLocalArtifactsList();
  }

  /**
   * Parses the cached file merged with the bundled list; the cached file is listed first, so its
   * entries win for equal versions.
   */
  private void loadLocalArtifactsList() {
    File listFile = getLocalArtifactListPath();
    if (!listFile.exists()) {
      return;
    }
    URL builtin = getBuiltinArtifactList();
    DatabaseArtifactList list = DatabaseArtifactList.EMPTY;
    Exception wentWrong = null;
    try {
      synchronized (myFileLock) {
        list = new DatabaseArtifactList(listFile.toURI().toURL(), builtin);
      }
    }
    catch (Exception e) {
      wentWrong = e;
    }
    // A parse exception leaves list as EMPTY, so an exception and an empty file are both handled
    // here.
    if (list.getArtifacts().isEmpty()) {
      LOG.warn("Unable to load " + listFile.getName() + ". Will delete", wentWrong);
      FileUtil.delete(listFile);
      synchronized (myLock) {
        myLoaded = false;
        // Schedules a retry after five minutes instead of a day. With now T, lastUpdate is T −
        // 86,400,000 + 300,000, so at T + 300,001 the difference is 86,400,001 and isOutdated
        // returns true.
        setLastUpdate(System.currentTimeMillis() - UPDATE_LIST_TIMEOUT_MS + 5 * 60 * 1000);
      }
      return;
    }
    // The list is published before listeners are told about it.
    myArtifactList = list;
    // Listener notification is scheduled through TransactionGuard instead of running on this
    // pooled thread.
    TransactionGuard.submitTransaction(ApplicationManager.getApplication(), () -> fireChanged(null, null));
  }

  private void setLastUpdate(Long lastUpdate) {
    synchronized (myLock) {
      myLastUpdate = lastUpdate;
    }
  }

  /**
   * In tests the remote service is skipped and the bundled copy is always written. Otherwise the
   * remote list is tried first; if that fails, the bundled copy is written only when no cached
   * file exists, so an older downloaded list is kept over the bundled one.
   */
  private void loadArtifactsList() {
    File file = getLocalArtifactListPath();
    boolean tests = ApplicationManager.getApplication().isUnitTestMode();
    // Computed before the download, because a successful download creates the file.
    boolean forced = tests || !file.exists();
    if (tests || !loadProvidedArtifactList(file)) {
      if (forced) {
        loadArtifactListFromResources(file);
      }
    }
  }

  // true when the remote list was saved
  private boolean loadProvidedArtifactList(File file) {
    // Null when no service URL is configured, in which case this returns false without any network
    // access.
    String remoteUrl = createVersionsUrl();
    if (remoteUrl != null) {
      try {
        // The download uses the global progress indicator when one is active, for example the one
        // of the background refresh task.
        byte[] text = HttpRequests.request(remoteUrl).
          readBytes(ProgressIndicatorProvider.getGlobalProgressIndicator());
        synchronized (myFileLock) {
          // The bytes are stored unchecked; loadLocalArtifactsList deletes the file later if it
          // does not parse into any artifacts.
          FileUtil.writeToFile(file, text);
        }
        return true;
      }
      catch (IOException e) {
        // Only IOException is caught; the method then returns false so the caller can fall back to
        // the bundled copy.
        LOG.warn(e);
      }
    }
    return false;
  }

  /**
   * Copies the bundled XML into the cache file; if the resource is missing or unreadable, nothing
   * is written.
   */
  private void loadArtifactListFromResources(File file) {
    URL url = getBuiltinArtifactList();
    if (url != null) {
      try (InputStream stream = url.openStream()) {
        byte[] textFromStream = StreamUtil.loadFromStream(stream);
        synchronized (myFileLock) {
          FileUtil.writeToFile(file, textFromStream);
        }
      }
      catch (IOException e) {
        LOG.warn(e);
      }
    }
  }

  public static URL getBuiltinArtifactList() {
    // The resource is resolved through DataSourceConfigUtil's class, so it must be packaged beside
    // that class.
    return DataSourceConfigUtil.class.getResource(ARTIFACTS_XML_RESOURCE);
  }

  private static @Nullable String createVersionsUrl() {
    String serviceUrl = LibrariesDownloadConnectionService.getInstance().getServiceUrl();
    // A service URL S gives S + "/jdbc-drivers/"; an empty or null value gives null.
    return StringUtil.isNotEmpty(serviceUrl) ? serviceUrl + "/jdbc-drivers/" : null;
  }

  private static @NotNull File getLocalArtifactListPath() {
    return new File(DatabaseDriverImpl.getDownloadPath(), ARTIFACTS_XML);
  }

  /**
   * With a parent Disposable, the dispatcher drops the listener when the parent is disposed;
   * without one it stays registered.
   */
  public void addListener(@NotNull ArtifactListener listener, @Nullable Disposable parent) {
    if (parent != null) {
      myDispatcher.addListener(listener, parent);
    } else {
      myDispatcher.addListener(listener);
    }
  }

  private void fireChanged(@Nullable String id, @Nullable String version) {
    myDispatcher.getMulticaster().artifactChanged(id, version);
  }

  private static @NotNull File getArtifactDir(@NotNull String id, @NotNull String version) {
    // Layout is <download path>/<id>/<version>; isValid, downloadArtifact and getClasspathElements
    // all rely on it.
    return new File(new File(DatabaseDriverImpl.getDownloadPath(), id), version);
  }

  /**
   * "latest" is resolved through getArtifact, and unknown id or version returns silently. The
   * download runs on the calling thread; the callback and the event run afterwards on the UI
   * thread and carry the resolved concrete version.
   */
  public void downloadArtifact(@NotNull String id, @NotNull String version, @Nullable Consumer<? super DownloadableFileSetDescription> onFinish)
    throws IOException {
    DownloadableFileSetDescription download = myArtifactList.getArtifact(id, version);
    if (download == null) return;
    myArtifactList.downloadArtifact(download);
    ApplicationManager.getApplication().invokeLater(() -> {
      if (onFinish != null) {
        onFinish.consume(download);
      }
      fireChanged(id, download.getVersionString());
    });
  }

  public static @NotNull List<SimpleClasspathElement> getClasspathElements(@NotNull String id, @NotNull String version) {
    // Callers must first turn "latest" into a concrete version, for example with getExactVersion.
    if (isLatest(version)) {
      throw new AssertionError("Should be concrete version");
    }

    File dir = getArtifactDir(id, version);
    // Every file in the version directory becomes a classpath entry, in whatever order listFiles
    // returns them; a missing directory or an unreadable listing gives an empty list.
    File[] files = dir.exists() ? dir.listFiles() : null;
    if (files == null) return Collections.emptyList();
    String[] urls = new String[files.length];

    for (int i = 0; i < files.length; i++) {
      urls[i] = VfsUtilCore.pathToUrl(FileUtil.toSystemIndependentName(files[i].getPath()));
    }
    return SimpleClasspathElementFactory.createElements(urls);
  }

  private static @NotNull List<String> artifactVersions(@NotNull String artifact) {
    // Newest first, because each artifact's version set is sorted in descending order.
    return JBIterable.from(getArtifacts().getArtifacts(artifact)).map(DownloadableFileSetDescription::getVersionString).toList();
  }

  /**
   * Maps artifact names to their version descriptions, built from one or more XML lists.
   */
  public static class DatabaseArtifactList {
    public static final DatabaseArtifactList EMPTY = new DatabaseArtifactList();

    private final MultiMap<String, DownloadableFileSetDescription> myArtifacts;

    public DatabaseArtifactList(URL @NotNull ... urls) {
      myArtifacts = new MultiMap<String, DownloadableFileSetDescription>() {
        @Override
        protected @NotNull Collection<DownloadableFileSetDescription> createCollection() {
          // The negated comparison sorts newest first. The TreeSet also treats versions that
          // compare equal as duplicates, so the first URL that defines a version keeps it.
          return ContainerUtil.newTreeSet((d1, d2) -> -VersionComparatorUtil.compare(d1.getVersionString(), d2.getVersionString()));
        }
      };

      for (URL url : urls) {
        loadList(url);
      }
    }

    /**
     * returns actual artifact version for the given artifact name
     */
    public @Nullable String getActualVersion(@NotNull String id) {
      DownloadableFileSetDescription artifact = getArtifactLatest(id);
      return artifact == null ? null : artifact.getVersionString();
    }

    /**
     * A version the list knows is valid only when all its files are present; an unknown version is
     * taken to be valid when its directory exists.
     */
    public boolean isValid(@NotNull String id, @NotNull String version) {
      DownloadableFileSetDescription desc = getArtifact(id, version);
      if (desc != null) {
        return isValidFileList(id, desc);
      }
      File dir = getArtifactDir(id, version);
      return dir.exists();
    }

    public boolean isFreshFiles(@NotNull String id, @NotNull String version, @NotNull Set<String> fileNames) {
      DownloadableFileSetDescription desc = getArtifact(id, version);
      // Versions the list does not know are always reported as fresh.
      return desc == null || isAllDownloaded(desc, fileNames);
    }

    public static boolean isValidFileList(@NotNull String id, @NotNull DownloadableFileSetDescription desc) {
      File dir = getArtifactDir(id, desc.getVersionString());
      if (!dir.exists()) {
        return false;
      }
      return isAllDownloaded(desc, JBIterable.of(dir.listFiles()).map(File::getName).toSet());
    }

    /**
     * Files whose default name ends in ".txt" are not required. Example: a description with a.jar
     * and b.txt and existing {a.jar} gives true.
     */
    private static boolean isAllDownloaded(@NotNull DownloadableFileSetDescription desc, Set<String> existing) {
      for (DownloadableFileDescription file : desc.getFiles()) {
        if (!file.getDefaultFileName().endsWith(".txt") && !existing.contains(file.getDefaultFileName())) {
          return false;
        }
      }
      return true;
    }

    /**
     * The target directory comes from the description's own name and version; download errors
     * reach the caller as IOException.
     */
    public void downloadArtifact(@NotNull DownloadableFileSetDescription download) throws IOException {
      File dir = getArtifactDir(download.getName(), download.getVersionString());
      FileDownloader downloader = DownloadableFileService.getInstance().createDownloader(download);
      downloader.download(dir);
    }

    public @NotNull Collection<DownloadableFileSetDescription> getArtifacts(@NotNull String id) {
      // An unknown id gives the MultiMap's empty collection, not null.
      return myArtifacts.get(id);
    }

    private @Nullable DownloadableFileSetDescription getArtifactLatest(@NotNull String id) {
      return latest(getArtifacts(id));
    }

    public @Nullable DownloadableFileSetDescription getArtifact(@NotNull String id, @NotNull String version) {
      if (isLatest(version)) {
        return getArtifactLatest(id);
      }
      for (DownloadableFileSetDescription description : getArtifacts(id)) {
        String str = description.getVersionString();
        if (version.equals(str)) {
          return description;
        }
      }
      return null;
    }

    public @NotNull List<DownloadableFileSetDescription> getArtifacts() {
      // A new list holding every description, grouped by name and newest first within each name.
      return ContainerUtil.newArrayList(myArtifacts.values());
    }

    public @NotNull List<CompositeArtifact> getCompositeArtifacts() {
      // Deduplicated by trueKey, so "MySQL Connector/J" and "MySQL Connector/J 8" produce one
      // composite.
      return JBIterable.from(myArtifacts.keySet())
        .unique(DatabaseArtifactManager::trueKey)
        .map(this::getCompositeArtifact)
        .toList();
    }

    public @NotNull CompositeArtifact getCompositeArtifact(@NotNull String artifact) {
      String trueArtifact = trueKey(artifact);
      // Both MySQL names start with the 5.x artifact name, so either key yields the MySQL
      // composite, named after the 5.x artifact.
      MultiVersionArtifact composite = artifact.startsWith(MYSQL_5_ARTIFACT)
                                       ? new MySQLCompositeArtifact(trueArtifact)
                                       : new MultiVersionArtifact(trueArtifact);
      return composite;
    }

    private static @Nullable <T> T latest(@Nullable Collection<T> col) {
      // The first item is the newest version because of the descending sort; an empty collection
      // gives null.
      return ContainerUtil.getFirstItem(col);
    }

    private void loadList(@NotNull URL url) {
      List<DownloadableFileSetDescription> versions =
        DownloadableFileService.getInstance().createFileSetVersions(null, url).fetchVersions();
      for (DownloadableFileSetDescription version : versions) {
        // Outside Windows, files whose presentable name contains "win" are dropped from each
        // version before it is stored.
        if (!SystemInfo.isWindows) {
          version.getFiles().removeIf(d -> d.getPresentableFileName().contains("win"));
        }
        myArtifacts.putValue(version.getName(), version);
      }
    }
  }

  public interface VirtualArtifact {
    @NotNull String getName();
  }

  /**
   * artifact views
   */
  public interface CompositeArtifact extends VirtualArtifact {
    @NotNull String getNameAt(@NotNull String version);

    @NotNull ArtifactWithDriver coupleWith(@NotNull DatabaseDriver driver);

    @Nullable CompositeArtifact findSelfIn(@NotNull List<CompositeArtifact> artifacts);
  }

  public interface ArtifactWithDriver extends VirtualArtifact {
    @NotNull CompositeArtifact composite();

    @Nullable String latestVersion();

    @NotNull List<ArtifactVersion> getVersions();
  }

  /**
   * conditional and version-specific artifact list view
   */
  private static class MultiVersionArtifact implements CompositeArtifact {
    protected final String myName; // name of any artifact version

    MultiVersionArtifact(@NotNull String name) {
      myName = name;
    }

    /**
     * Plain artifacts use one name for every version.
     */
    public @NotNull String getNameAt(@NotNull String version) {
      return getName();
    }

    /**
     * a factory-like method to get view pair of artifact & driver
     */
    public @NotNull ArtifactWithDriver coupleWith(@NotNull DatabaseDriver driver) {
      return new SimpleArtifactDriverPair(this);
    }

    public @NotNull String getName() {
      return myName;
    }

    public @Nullable CompositeArtifact findSelfIn(@NotNull List<CompositeArtifact> artifacts) {
      // Matches by equals, which compares names only.
      return ContainerUtil.find(artifacts, it -> this.equals(it));
    }

    @Override
    public int hashCode() {
      return Objects.hash(myName);
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof MultiVersionArtifact)) return false;
      MultiVersionArtifact another = (MultiVersionArtifact) obj;
      return Comparing.equal(myName, another.myName);
    }
  }

  private static class MySQLCompositeArtifact extends MultiVersionArtifact {
    MySQLCompositeArtifact(@NotNull String name) {
      super(name);
    }

    @Override
    public @NotNull String getNameAt(@NotNull String version) {
      // Example: "latest" or "8.0.1" gives the Connector/J 8 name, while "5.1.2" gives the
      // composite's own name.
      return isLatest(version) || StringUtil.startsWith(version, "8")
             ? MYSQL_8_ARTIFACT_ID
             : super.getNameAt(version);
    }

    @Override
    public @NotNull ArtifactWithDriver coupleWith(@NotNull DatabaseDriver driver) {
      return new MySQLArtifactDriverPair(this, driver);
    }

    @Override
    public @Nullable CompositeArtifact findSelfIn(@NotNull List<CompositeArtifact> artifacts) {
      // Matches any MySQL composite, whatever its name.
      return ContainerUtil.find(artifacts, it -> it instanceof MySQLCompositeArtifact);
    }
  }

  /**
   * One entry in a version list; text is either a concrete version or a pseudo-version that
   * getExactVersion resolves.
   */
  public static class ArtifactVersion {
    public final String text; // actual version
    protected final SimpleArtifactDriverPair myPair;
    private final String myDisplayText; // a title visible in UI
    protected boolean myLatest;

    private ArtifactVersion(@NotNull SimpleArtifactDriverPair pair, @NotNull String text, @NotNull String displayText, boolean isLatest) {
      myPair = pair;
      myLatest = isLatest;
      myDisplayText = displayText;
      this.text = text;
    }

    public @NotNull CompositeArtifact getArtifact() {
      return myPair.composite();
    }

    public boolean isSuitable(@NotNull DatabaseDriver driver) {
      // The base version suits every driver; MySQL8Version restricts this.
      return true;
    }

    public boolean isLatest() {
      return myLatest;
    }

    public @NotNull String displayText() {
      return myDisplayText;
    }

    public @Nullable String getExactVersion() {
      return myPair.getExactVersion(text);
    }

    public @NotNull String getExactName() {
      return myPair.composite().getNameAt(text);
    }
  }

  /**
   * Pseudo-version "latest.mysql.5", shown as "Latest 5", or just "Latest" when the driver id is
   * "mysql".
   */
  private static class MySQL5LatestVersion extends MySQL5Version {
    MySQL5LatestVersion(@NotNull MySQLArtifactDriverPair artifact) {
      super(artifact, MYSQL_5_VERSION_LATEST, LATEST_DISPLAY_TEXT + " 5", true);
    }

    @Override
    public @NotNull String displayText() {
      return MYSQL_5_DRIVER_ID.equals(((MySQLArtifactDriverPair)myPair).myDriver.getId()) ? LATEST_DISPLAY_TEXT : super.displayText();
    }
  }

  /**
   * Wraps a plain version of the 5.x artifact; the copy constructor's cast holds because
   * digitVersions only passes versions built by a MySQLArtifactDriverPair.
   */
  private static class MySQL5Version extends ArtifactVersion {
    MySQL5Version(@NotNull ArtifactVersion version) {
      this((MySQLArtifactDriverPair)version.myPair, version.text, version.myDisplayText, version.myLatest);
    }

    MySQL5Version(@NotNull MySQLArtifactDriverPair pair, @NotNull String text, @NotNull String displayText, boolean isLatest) {
      super(pair, text, displayText, isLatest);
    }

    @Override
    public boolean isLatest() {
      // Marked latest only when paired with the "mysql" driver.
      return myLatest && MYSQL_5_DRIVER_ID.equals(((MySQLArtifactDriverPair)myPair).myDriver.getId());
    }
  }

  /**
   * Connector/J 8 version, hidden from the driver with id "mysql".
   */
  private static class MySQL8Version extends ArtifactVersion {
    MySQL8Version(@NotNull SimpleArtifactDriverPair pair, @NotNull String text, @NotNull String displayText, boolean isLatest) {
      super(pair, text, displayText, isLatest);
    }

    @Override
    public boolean isSuitable(@Nullable DatabaseDriver driver) {
      return driver == null || !MYSQL_5_DRIVER_ID.equals(driver.getId());
    }
  }

  // relies on the actual MySQL artifact names
  private static class MySQLArtifactDriverPair extends SimpleArtifactDriverPair {
    private final DatabaseDriver myDriver;

    MySQLArtifactDriverPair(@NotNull MultiVersionArtifact artifact, @NotNull DatabaseDriver driver) {
      super(artifact);
      myDriver = driver;
    }

    @Override
    public @NotNull String getName() {
      return MYSQL_5_DRIVER_ID.equals(myDriver.getId())
             ? myArtifact.getName()
             : MYSQL_8_ARTIFACT_ID;
    }

    @Override
    public @Nullable String latestVersion() {
      // For drivers other than "mysql", the newest Connector/J 8 version is preferred, with the
      // 5.x artifact's newest version as fallback.
      if (MYSQL_5_DRIVER_ID.equals(myDriver.getId())) {
        return super.latestVersion();
      }

      String latest8 = getArtifacts().getActualVersion(MYSQL_8_ARTIFACT_ID);
      return latest8 == null ? super.latestVersion() : latest8;
    }

    @Override
    public @NotNull List<ArtifactVersion> getVersions() {
      // Removes MySQL8Version entries, including the "Latest" 8 entry, when the driver id is
      // "mysql".
      return JBIterable.from(super.getVersions()).filter(it -> it.isSuitable(myDriver)).toList();
    }

    @Override
    public @Nullable String getExactVersion(@NotNull String text) {
      // Example: with digit versions [8.0.1, 5.1.2, 5.1.1], "latest.mysql.5" keeps only versions
      // starting with "5" and gives 5.1.2, while "latest" falls through to super and gives 8.0.1.
      if (MYSQL_5_VERSION_LATEST.equals(text)) {
        ArtifactVersion first = ContainerUtil.getFirstItem(ContainerUtil.filter(digitVersions(), v -> StringUtil.startsWith(v.text, "5")));
        return first == null ? null : first.text;
      }
      return super.getExactVersion(text);
    }

    @Override
    protected @NotNull List<ArtifactVersion> digitVersions() {
      // 8.x versions come first, then 5.x versions, each group newest first.
      return JBIterable.from(ContainerUtil.map(artifactVersions(MYSQL_8_ARTIFACT_ID), a -> new MySQL8Version(this, a, a, false)))
        .filter(ArtifactVersion.class)
        .append(ContainerUtil.map(super.digitVersions(), MySQL5Version::new))
        .toList();
    }

    @Override
    protected @NotNull JBIterable<ArtifactVersion> latestVersions() {
      // Two latest entries: "Latest" for Connector/J 8 and "Latest 5" for the 5.x line.
      return JBIterable.of(
        new MySQL8Version(this, VERSION_LATEST, LATEST_DISPLAY_TEXT, true),
        new MySQL5LatestVersion(this));
    }
  }

  /**
   * Pairing that ignores the driver: every driver sees the same versions.
   */
  private static class SimpleArtifactDriverPair implements ArtifactWithDriver {
    protected final MultiVersionArtifact myArtifact;

    SimpleArtifactDriverPair(@NotNull MultiVersionArtifact artifact) {
      myArtifact = artifact;
    }

    @Override
    public @NotNull String getName() {
      return myArtifact.getName();
    }

    public @NotNull MultiVersionArtifact composite() {
      return myArtifact;
    }

    @Override
    public @Nullable String latestVersion() {
      return getArtifacts().getActualVersion(myArtifact.getName());
    }

    /**
     * actual up-to-date versions
     */
    @Override
    public @NotNull List<ArtifactVersion> getVersions() {
      // The "Latest" entries come before the concrete versions, newest first.
      return latestVersions()
        .append(digitVersions())
        .toList();
    }

    protected @NotNull List<ArtifactVersion> digitVersions() {
      return ContainerUtil.map(artifactVersions(myArtifact.getName()), v -> new ArtifactVersion(this, v, v, false));
    }

    protected @NotNull JBIterable<ArtifactVersion> latestVersions() {
      return JBIterable.of(new ArtifactVersion(this, VERSION_LATEST, LATEST_DISPLAY_TEXT, true));
    }

    public @Nullable String getExactVersion(@NotNull String text) {
      // "latest" becomes the newest concrete version, or null when none is listed; any other text
      // is returned as it is, even if it is not in the list.
      if (isLatest(text)) {
        ArtifactVersion first = ContainerUtil.getFirstItem(digitVersions());
        return first == null ? null : first.text;
      }
      return text;
    }
  }

  private static @NotNull String trueKey(@NotNull String key) {
    // Maps the Connector/J 8 name to the 5.x artifact name so both share one composite key; every
    // other name is returned as it is.
    return StringUtil.equals(MYSQL_8_ARTIFACT_ID, key) ? MYSQL_5_ARTIFACT : key;
  }
}
