/*
 * Keeps the list of local Node.js interpreters, persists it with a per-path version cache and a
 * set of excluded paths, and finds the version of each interpreter by running it with --version.
 * Version fetches run one at a time on a private executor; fetches for the same path that are in
 * flight share one Future, and each result is cached together with the file's last-modified time
 * and the frame-activation counter. getInterpreters merges the stored list with freshly detected
 * interpreters, drops excluded ones, sorts them by known or path-guessed version and republishes
 * the list and the reference-name map. Reference names that are not in that list resolve to
 * instances kept in a small side map, so that repeated lookups return the same object.
 */
package com.intellij.javascript.nodejs.interpreter.local;

import com.google.common.collect.ImmutableList;
import com.intellij.application.Topics;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.FrameStateListener;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.concurrency.SequentialTaskExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FixedHashMap;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persisted in other.xml with roaming disabled, so the stored paths and versions stay on this
 * machine.
 */
@State(name = "NodeJsLocalInterpreters", storages = {@Storage(value = "other.xml", roamingType = RoamingType.DISABLED)})
public class NodeJsLocalInterpreterManager implements PersistentStateComponent<Element> {

  private static final Logger LOG = Logger.getInstance(NodeJsLocalInterpreterManager.class);
  private static final String LOCAL_INTERPRETERS_TAG_NAME = "local-interpreters";
  private static final String LOCAL_INTERPRETER_TAG_NAME = "local-interpreter";
  private static final String PATH_ATTR_NAME = "path";
  public static final String VERSION_CACHE_TAG_NAME = "version-cache";
  private static final String VERSION_ATTR_NAME = "version";
  private static final String VERSION_LAST_MODIFIED_ATTR_NAME = "last-modified";
  private static final String EXCLUDED_ATTR_NAME = "excluded";

  // Sequential executor: submitted tasks run one after another in submission order, which the
  // consumer tasks in fetchVersion rely on.
  private final ExecutorService myExecutorService = SequentialTaskExecutor
    .createSequentialApplicationPoolExecutor("NodeJsLocalInterpreter Pool");
  // Keyed by system-independent interpreter path; an entry may hold a null version, meaning a
  // fetch finished without a usable result.
  private final ConcurrentMap<String, TimestampedSemVer> myVersionCache = ContainerUtil.newConcurrentMap();
  // Holds at most one pending fetch per path; getOrCreateFetch inserts the entry and the fetch
  // task removes it once it has finished.
  private final ConcurrentMap<String, Future<SemVer>> myRunningFetches = ContainerUtil.newConcurrentMap();
  // Null until getInterpreters has run detection at least once; while null,
  // updateExcludedInterpreterPaths keeps the previous excluded set.
  private Set<String> myDetectedInterpreterPaths;
  // Null until loadState, setInterpreters or getInterpreters sets it; findByReferenceNameOrCreate
  // uses null as a signal to run getInterpreters first.
  private volatile List<NodeJsLocalInterpreter> myInterpreters;
  private volatile Map<String/* refName */, NodeJsLocalInterpreter> myInterpreterByRefNameMap = Collections.emptyMap();
  // Reference names outside the main list map to instances here; the map is created with a size of
  // 10 and is only touched under its own lock.
  private final Map<String/* refName */, NodeJsLocalInterpreter> myOtherInterpreterByRefNameMap = new FixedHashMap<>(10);
  private Set<String> myExcludedInterpreterPaths = Collections.emptySet();
  // Null means "not computed yet"; a non-null Ref may hold null when no interpreter was found on
  // PATH, so that result is cached too.
  private volatile Ref<NodeJsLocalInterpreter> myInterpreterFromPathRef;
  // Counts frame activations; cached versions of version-switching wrappers are only trusted while
  // this counter still matches.
  private final AtomicInteger mySwitchesOutside = new AtomicInteger(0);

  public NodeJsLocalInterpreterManager() {
    // On each frame activation the PATH lookup is dropped and the counter is bumped, because the
    // user may have changed PATH or the wrapper's active version outside the IDE.
    Topics.subscribe(FrameStateListener.TOPIC, null, new FrameStateListener() {
      @Override
      public void onFrameActivated() {
        myInterpreterFromPathRef = null;
        mySwitchesOutside.incrementAndGet();
      }
    });
  }

  @NotNull
  public static NodeJsLocalInterpreterManager getInstance() {
    return ServiceManager.getService(NodeJsLocalInterpreterManager.class);
  }

  public int getSwitchesOutside() {
    return mySwitchesOutside.get();
  }

  @Nullable
  public Ref<SemVer> getCachedVersion(@NotNull NodeJsLocalInterpreter interpreter) {
    String interpreterPath = interpreter.getInterpreterSystemIndependentPath();
    TimestampedSemVer tsv = myVersionCache.get(interpreterPath);
    if (tsv != null) {
      File file = new File(interpreterPath);
      // An entry is valid only while the file's mtime is unchanged and, for wrappers that switch
      // versions internally, no frame activation has happened since it was stored.
      if (file.lastModified() == tsv.myLastModified && (tsv.mySwitchesOutside == mySwitchesOutside.get() || !interpreter.isWrapperSwitchingVersionsInside())) {
        // A null version restored from XML is still returned, but it also starts a background
        // refetch, so a later call can see a real version.
        if (tsv.myVersion == null && tsv.myLoadedFromXml) {
          fetchVersion(interpreter, null);
        }
        return Ref.create(tsv.myVersion);
      }
      else {
        // A stale entry is dropped so the caller's next fetch replaces it.
        myVersionCache.remove(interpreterPath);
      }
    }
    return null;
  }

  // Starts or joins the fetch for this interpreter. If a consumer is given, it is called on the
  // executor thread with the version, or with null if the fetch was interrupted or failed.
  public void fetchVersion(@NotNull final NodeJsLocalInterpreter interpreter, @Nullable final NullableConsumer<? super SemVer> consumer) {
    final Future<SemVer> future = getOrCreateFetch(interpreter);
    if (consumer != null) {
      myExecutorService.submit(() -> {
        SemVer version = null;
        try {
          if (future instanceof FutureTask) {
            // Runs the fetch here if it is still queued behind this task; does nothing once it has run.
            ((FutureTask<SemVer>)future).run();
          }
          version = future.get();
        }
        catch (InterruptedException e) {
          LOG.warn("Fetch interrupted", e);
        }
        catch (ExecutionException e) {
          LOG.warn("Fetch failed", e);
        }
        consumer.consume(version);
      });
    }
  }

  @NotNull
  private Future<SemVer> getOrCreateFetch(@NotNull final NodeJsLocalInterpreter interpreter) {
    // The task is built before the in-flight check and is simply thrown away if another fetch for
    // the same path is already running.
    FutureTask<SemVer> newFetch = new FutureTask<>(() -> {
      SemVer version = null;
      File file = new File(interpreter.getInterpreterSystemDependentPath());
      try {
        // Paths that isElectronApp accepts are never executed; they get a cached null version.
        if (!isElectronApp(interpreter.getInterpreterSystemIndependentPath(), file)) {
          version = doFetchVersion(file);
        }
      }
      catch (Throwable t) {
        LOG.warn("Failed to fetch version for " + interpreter.getInterpreterSystemDependentPath(), t);
        // Any failure, including an unexpected Throwable, yields null, and the finally block below
        // still caches that null result.
        return version;
      }
      finally {
        // Runs on success and on failure alike: it caches the result stamped with the current
        // mtime and switch counter, then frees the path for new fetches.
        TimestampedSemVer result = new TimestampedSemVer(version, file.lastModified(), false, mySwitchesOutside.get());
        myVersionCache.put(interpreter.getInterpreterSystemIndependentPath(), result);
        myRunningFetches.remove(interpreter.getInterpreterSystemIndependentPath());
      }

      return version;
    });

    // Reuses a fetch already queued for this path instead of launching a second process.
    Future<SemVer> running = myRunningFetches.putIfAbsent(interpreter.getInterpreterSystemIndependentPath(), newFetch);
    if (running != null) {
      return running;
    }

    myExecutorService.submit(newFetch);

    return newFetch;
  }

  // True for an executable sitting directly in a macOS bundle's Contents/MacOS folder, e.g.
  // "/Applications/X.app/Contents/MacOS/X", or for a file whose sibling "resources" folder holds
  // electron.asar or app.asar.
  private static boolean isElectronApp(@NotNull String interpreterSystemIndependentPath, @NotNull File interpreter) {
    String osxSuffix = "/Contents/MacOS/";
    int osxInd = interpreterSystemIndependentPath.lastIndexOf(osxSuffix);
    // The extra '/' check makes "/Contents/MacOS/X" match while "/Contents/MacOS/sub/X" does not.
    if (osxInd >= 0 && interpreterSystemIndependentPath.indexOf('/', osxInd + osxSuffix.length()) == -1) {
      return true;
    }
    File parentDir = interpreter.getParentFile();
    if (parentDir == null) {
      return false;
    }
    File resourcesDir = new File(parentDir, "resources");
    if (!resourcesDir.isDirectory()) {
      return false;
    }
    return new File(resourcesDir, "electron.asar").isFile() || new File(resourcesDir, "app.asar").isFile();
  }

  @Nullable
  private static SemVer doFetchVersion(@NotNull File interpreter) {
    if (!interpreter.exists()) {
      LOG.warn("No version for non-existent file " + interpreter.getAbsolutePath());
      return null;
    }
    GeneralCommandLine commandLine = new GeneralCommandLine();
    // Takes the console-style parent environment and a 5-second timeout, so a hanging binary
    // cannot block the sequential executor for long.
    commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
    commandLine.withCharset(StandardCharsets.UTF_8);
    commandLine.setExePath(interpreter.getAbsolutePath());
    commandLine.addParameter("--version");
    ProcessOutput output;
    try {
      output = NodeCommandLineUtil.execute(commandLine, 5000);
    }
    catch (com.intellij.execution.ExecutionException e) {
      LOG.warn("Cannot fetch version (" + commandLine.getCommandLineString() + ")", e);
      return null;
    }

    if (output.isTimeout()) {
      LOG.warn("Cannot fetch version: timed out (" + commandLine.getCommandLineString() + ")");
      return null;
    }
    if (output.getExitCode() != 0) {
      LOG.warn("Cannot fetch version: non-zero exit code " + output.getExitCode() + " (" + commandLine.getCommandLineString()
               + "), stdout: " + output.getStdout() + ", stderr: " + output.getStderr());
      return null;
    }

    List<String> stdout = output.getStdoutLines(true);
    // Output must be exactly one line such as "v14.2.0"; anything else is logged and treated as an
    // unknown version.
    if (stdout.size() != 1) {
      LOG.warn("Cannot parse version: expected single line, actual lines " + stdout
               + " (" + commandLine.getCommandLineString() + ")");
      return null;
    }

    SemVer version = parseSemVer(stdout.get(0));
    if (version == null) {
      LOG.warn("Cannot parse version from '" + stdout.get(0) + "' (" + commandLine.getCommandLineString() + ")");
    }
    return version;
  }

  @Nullable
  private static SemVer parseSemVer(@NotNull String text) {
    // Strips one leading "v" before parsing, so "v14.2.0" becomes 14.2.0.
    return SemVer.parseFromText(StringUtil.trimStart(text, "v"));
  }

  @Override
  @Nullable
  public Element getState() {
    // Reads the volatile field once, so the list written below cannot change midway if another
    // thread republishes it.
    List<NodeJsLocalInterpreter> interpreters = myInterpreters;
    if (interpreters == null) {
      // Returns null when no interpreter list has ever been set.
      return null;
    }

    Element parent = new Element(LOCAL_INTERPRETERS_TAG_NAME);
    for (NodeJsLocalInterpreter interpreter : interpreters) {
      Element interpreterElement = new Element(LOCAL_INTERPRETER_TAG_NAME);
      interpreterElement.setAttribute(PATH_ATTR_NAME, interpreter.getInterpreterSystemIndependentPath());
      addVersionCacheElementIfNeeded(interpreterElement, interpreter.getInterpreterSystemIndependentPath());
      parent.addContent(interpreterElement);
    }

    // Also refreshes myExcludedInterpreterPaths as a side effect. If detection never ran, the
    // previously loaded excluded set is written back unchanged.
    Set<String> excludedInterpreterPaths = updateExcludedInterpreterPaths(myInterpreters);
    for (String excludedInterpreterPath : excludedInterpreterPaths) {
      Element interpreterElement = new Element(LOCAL_INTERPRETER_TAG_NAME);
      interpreterElement.setAttribute(PATH_ATTR_NAME, excludedInterpreterPath);
      // Excluded paths are written as path-only elements marked excluded="true", with no version
      // cache.
      interpreterElement.setAttribute(EXCLUDED_ATTR_NAME, Boolean.toString(true));
      parent.addContent(interpreterElement);
    }

    return parent;
  }

  // The version attribute is written only when known, while last-modified is always written, so a
  // failed fetch is remembered until the file changes.
  private void addVersionCacheElementIfNeeded(@NotNull Element parent, @NotNull String interpreterSystemIndependentPath) {
    TimestampedSemVer tsv = myVersionCache.get(interpreterSystemIndependentPath);
    if (tsv != null) {
      SemVer version = tsv.myVersion;
      Element versionElement = new Element(VERSION_CACHE_TAG_NAME);
      if (version != null) {
        versionElement.setAttribute(VERSION_ATTR_NAME, version.getRawVersion());
      }
      versionElement.setAttribute(VERSION_LAST_MODIFIED_ATTR_NAME, String.valueOf(tsv.myLastModified));
      parent.addContent(versionElement);
    }
  }

  @NotNull
  private Set<String> getDetectedInterpreterPaths() {
    List<File> interpreters = NodeJsLocalInterpreterUtil.detectAllLocalInterpreters();
    Set<String> interpreterPaths = ContainerUtil.newHashSet(interpreters.size());
    for (File interpreter : interpreters) {
      interpreterPaths.add(FileUtil.toSystemIndependentName(interpreter.getAbsolutePath()));
    }
    this.myDetectedInterpreterPaths = interpreterPaths;
    return interpreterPaths;
  }

  @Override
  public void loadState(@NotNull Element state) {
    List<Element> children = state.getChildren(LOCAL_INTERPRETER_TAG_NAME);
    Set<String> excludedInterpreterPaths = ContainerUtil.newHashSet();
    List<NodeJsLocalInterpreter> interpreters = ContainerUtil.newArrayList();
    for (Element interpreterElement : children) {
      String interpreterPath = interpreterElement.getAttributeValue(PATH_ATTR_NAME);
      if (interpreterPath != null) {
        interpreterPath = FileUtil.toSystemIndependentName(interpreterPath);
        // A missing or non-"true" excluded attribute counts as not excluded.
        boolean excluded = Boolean.parseBoolean(interpreterElement.getAttributeValue(EXCLUDED_ATTR_NAME));
        if (excluded) {
          excludedInterpreterPaths.add(interpreterPath);
        }
        else {
          TimestampedSemVer version = parseVersionCache(interpreterElement);
          if (version != null) {
            // putIfAbsent lets a version already fetched in this session win over the stored one.
            myVersionCache.putIfAbsent(interpreterPath, version);
          }
          interpreters.add(new NodeJsLocalInterpreter(interpreterPath));
        }
      }
    }
    // Replaces both the list and the reference-name map; excluded paths are replaced only after
    // that.
    doSetInterpreter(interpreters);
    this.myExcludedInterpreterPaths = excludedInterpreterPaths;
  }

  @Nullable
  private static TimestampedSemVer parseVersionCache(@NotNull Element interpreterElement) {
    Element versionCacheElement = interpreterElement.getChild(VERSION_CACHE_TAG_NAME);
    if (versionCacheElement == null) {
      return null;
    }

    // A missing or unparsable last-modified gives -1, and the whole cache entry is ignored.
    long lastModified = StringUtil.parseLong(versionCacheElement.getAttributeValue(VERSION_LAST_MODIFIED_ATTR_NAME), -1);
    if (lastModified >= 0) {
      String versionStr = versionCacheElement.getAttributeValue(VERSION_ATTR_NAME);
      SemVer version = SemVer.parseFromText(StringUtil.notNullize(versionStr));
      // Stored with switch counter 0, so a wrapper interpreter's restored version is trusted only
      // until the first frame activation bumps the counter.
      return new TimestampedSemVer(version, lastModified, true, 0);
    }
    return null;
  }

  @NotNull
  private List<NodeJsLocalInterpreter> sortInterpreters(@NotNull List<? extends NodeJsLocalInterpreter> interpreters) {
    List<InterpreterWithVersion> pairs = ContainerUtil.newArrayListWithCapacity(interpreters.size());
    for (NodeJsLocalInterpreter interpreter : interpreters) {
      // getCachedVersion may start a background fetch, so sorting can launch version processes as
      // a side effect.
      SemVer version = Ref.deref(getCachedVersion(interpreter));
      if (version == null) {
        version = guessVersionByPath(interpreter);
      }
      pairs.add(new InterpreterWithVersion(interpreter, version));
    }
    Collections.sort(pairs);
    List<NodeJsLocalInterpreter> result = ContainerUtil.newArrayListWithCapacity(interpreters.size());
    for (InterpreterWithVersion pair : pairs) {
      result.add(pair.myInterpreter);
    }
    return result;
  }

  @Nullable
  private static SemVer guessVersionByPath(@NotNull NodeJsLocalInterpreter interpreter) {
    String path = interpreter.getInterpreterSystemIndependentPath();
    int sepInd1 = path.lastIndexOf('/');
    // Each separator index must be above 0, so paths with fewer than three separators after the
    // first character yield null.
    if (sepInd1 > 0) {
      sepInd1 = path.lastIndexOf('/', sepInd1 - 1);
      if (sepInd1 > 0) {
        int sepInd2 = path.lastIndexOf('/', sepInd1 - 1);
        if (sepInd2 > 0) {
          String dirName = path.substring(sepInd2 + 1, sepInd1);
          return parseSemVer(dirName);
        }
      }
    }
    return null;
  }

  // Used when the user edits the list: every detected path missing from the new list becomes
  // excluded.
  public void setInterpreters(@NotNull List<NodeJsLocalInterpreter> interpreters) {
    doSetInterpreter(interpreters);
    myExcludedInterpreterPaths = updateExcludedInterpreterPaths(interpreters);
  }

  private void doSetInterpreter(@NotNull List<NodeJsLocalInterpreter> interpreters) {
    // An immutable copy is published, so later changes to the caller's list have no effect here.
    myInterpreters = ImmutableList.copyOf(interpreters);
    myInterpreterByRefNameMap = calcInterpreterByRefNameMap(interpreters);
  }

  @NotNull
  private Set<String> updateExcludedInterpreterPaths(@NotNull List<? extends NodeJsLocalInterpreter> interpreters) {
    Set<String> detectedInterpreterPaths = myDetectedInterpreterPaths;
    if (detectedInterpreterPaths == null) {
      return myExcludedInterpreterPaths;
    }
    Set<String> result = ContainerUtil.newHashSet(detectedInterpreterPaths);
    for (NodeJsLocalInterpreter interpreter : interpreters) {
      result.remove(interpreter.getInterpreterSystemIndependentPath());
    }
    myExcludedInterpreterPaths = result;
    return result;
  }

  @NotNull
  public List<NodeJsLocalInterpreter> getInterpreters() {
    // Copied because the set returned by detection is also stored as myDetectedInterpreterPaths
    // and must not be trimmed here.
    Set<String> detectedPaths = ContainerUtil.newHashSet(getDetectedInterpreterPaths());
    List<NodeJsLocalInterpreter> result = ContainerUtil.newArrayList(ContainerUtil.notNullize(myInterpreters));
    for (NodeJsLocalInterpreter interpreter : result) {
      detectedPaths.remove(interpreter.getInterpreterSystemIndependentPath());
    }
    // Paths the user removed before stay hidden even though they are still detected.
    detectedPaths.removeAll(myExcludedInterpreterPaths);
    for (String detectedPath : detectedPaths) {
      result.add(new NodeJsLocalInterpreter(detectedPath));
    }

    result = sortInterpreters(result);
    // Republishes the merged, sorted list, so interpreters found by detection also become part of
    // the persisted state.
    doSetInterpreter(result);
    return result;
  }

  @NotNull
  private static Map<String, NodeJsLocalInterpreter> calcInterpreterByRefNameMap(@NotNull List<NodeJsLocalInterpreter> interpreters) {
    return ContainerUtil.newMapFromValues(interpreters.iterator(),
                                          interpreter -> interpreter.getReferenceName());
  }

  @Nullable
  public NodeJsLocalInterpreter findByReferenceName(@NotNull String referenceName) {
    // The special PATH reference is answered from a cache that is cleared on each frame
    // activation.
    if (NodeJsLocalInterpreterType.isNodeFromPathRef(referenceName)) {
      Ref<NodeJsLocalInterpreter> cached = myInterpreterFromPathRef;
      if (cached == null) {
        cached = Ref.create(detectMostRelevant());
        myInterpreterFromPathRef = cached;
      }
      return cached.get();
    }

    // Only absolute, non-blank paths are accepted; other names get null and are never added to the
    // side map.
    if (StringUtil.isEmptyOrSpaces(referenceName) || !FileUtil.isAbsolutePlatformIndependent(referenceName)) {
      return null;
    }

    return findByReferenceNameOrCreate(referenceName);
  }

  @NotNull
  private static String resolveInterpreterPath(@NotNull String referenceName) {
    if (SystemInfo.isWindows) {
      String fileWithExePath = referenceName + ".exe";
      File fileWithExe = new File(fileWithExePath);
      if (fileWithExe.isFile()) {
        return fileWithExePath;
      }
      File file = new File(referenceName);
      String interpreterPath;
      if (file.isFile()) {
        interpreterPath = referenceName;
      }
      else {
        interpreterPath = fileWithExePath;
      }
      return interpreterPath;
    }
    return referenceName;
  }

  @Nullable
  public NodeJsLocalInterpreter detectMostRelevant() {
    File interpreterFile = NodeJsLocalInterpreterUtil.findInterpreterInPath();
    if (interpreterFile == null) {
      return null;
    }

    // The found file is wrapped only to compute its reference name, so the lookup below returns
    // the matching instance from the list when there is one.
    NodeJsLocalInterpreter interpreter = new NodeJsLocalInterpreter(interpreterFile.getAbsolutePath());
    return findByReferenceNameOrCreate(interpreter.getReferenceName());
  }

  @NotNull
  private NodeJsLocalInterpreter findByReferenceNameOrCreate(@NotNull String referenceName) {
    // Makes sure the list and map are filled, which also runs detection, before the first lookup.
    if (myInterpreters == null) {
      getInterpreters();
    }

    NodeJsLocalInterpreter interpreter = myInterpreterByRefNameMap.get(referenceName);
    if (interpreter == null) {
      // Check and insert happen under one lock, so concurrent callers with the same name get the
      // same instance.
      synchronized (myOtherInterpreterByRefNameMap) {
        interpreter = myOtherInterpreterByRefNameMap.get(referenceName);
        if (interpreter == null) {
          String interpreterPath = resolveInterpreterPath(referenceName);
          interpreter = new NodeJsLocalInterpreter(interpreterPath);
          myOtherInterpreterByRefNameMap.put(referenceName, interpreter);
        }
      }
    }

    return interpreter;
  }

  // Orders interpreters by version descending, then by path; interpreters of unknown version come
  // first, e.g. [unknown, 14.2.0, 10.0.0].
  private static class InterpreterWithVersion implements Comparable<InterpreterWithVersion> {

    private final NodeJsLocalInterpreter myInterpreter;
    private final SemVer myVersion;

    InterpreterWithVersion(@NotNull NodeJsLocalInterpreter interpreter, @Nullable SemVer version) {
      myInterpreter = interpreter;
      myVersion = version;
    }

    @Override
    public int compareTo(InterpreterWithVersion other) {
      SemVer version1 = myVersion;
      SemVer version2 = other.myVersion;
      String path1 = myInterpreter.getInterpreterSystemIndependentPath();
      String path2 = other.myInterpreter.getInterpreterSystemIndependentPath();
      if (version1 != null && version2 != null) {
        // Arguments are reversed to sort newer versions first; equal versions fall back to path
        // order, which keeps the result stable.
        int res = version2.compareTo(version1);
        if (res == 0) {
          res = path1.compareTo(path2);
        }
        return res;
      }
      else if (version1 == null && version2 == null) {
        return path1.compareTo(path2);
      }

      //noinspection ConstantConditions
      return version1 == null ? -1 : 1;
    }
  }

  // A cached version together with the file mtime and switch counter that were current when it was
  // stored; myLoadedFromXml marks entries restored from settings, which may be refetched.
  private static class TimestampedSemVer {

    private final SemVer myVersion;
    private final long myLastModified;
    private final boolean myLoadedFromXml;
    private final int mySwitchesOutside;

    TimestampedSemVer(@Nullable SemVer version, long lastModified, boolean loadedFromXml, int switchesOutside) {
      myVersion = version;
      myLastModified = lastModified;
      myLoadedFromXml = loadedFromXml;
      mySwitchesOutside = switchesOutside;
    }
  }
}
