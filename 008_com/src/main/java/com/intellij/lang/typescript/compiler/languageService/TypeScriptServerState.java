/*
 * Holds the per-server state of a running TypeScript service: three merging update queues that run
 * on pooled threads, a map from event names to handlers, cached config-file diagnostics, and the
 * stamp of the service's package.json. Incoming answers go through processEvent, which dispatches
 * on the "event" property; the handler registered in the constructor stores each "configFileDiag"
 * answer under its configFile. Changed files stay in a set until the files queue has been quiet
 * for ten seconds. dispose cancels pending updates and clears the set and the handler map, and
 * isServiceValid compares the current package.json stamp with the one taken at construction.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptServerState implements Disposable {
  private static final int TIME_TO_MERGE_COMPILE_EVENTS_MILLS = 2500;
  private static final int TIME_TO_MERGE_PROJECT_EVENTS_MILLS = 2500;
  /**
   * Quiet period in milliseconds after the last addFileToVfsQueue call before tracked changed
   * files are dropped.
   */
  private static final int TIME_TO_REMOVE_USELESS_EVENTS = 10000;

  public static final String TYPESCRIPT_PACKAGE = "typescript";

  @NotNull
  private final MergingUpdateQueue myCompileQueue;
  @NotNull
  private final MergingUpdateQueue myProjectErrorsQueue;
  @NotNull
  private final ConcurrentMap<String, Consumer<JSLanguageServiceAnswer>> myEventCollector;
  @NotNull
  private final ConcurrentMap<String, JSLanguageServiceAnswer> myConfigDiagnostics = ContainerUtil.newConcurrentMap();

  @NotNull
  private final MergingUpdateQueue myVfsChangedFilesQueue;
  @NotNull
  private final Set<VirtualFile> myVfsChangedFiles;
  @NotNull
  private final Pair<VirtualFile, Long> myServicePackageJsonInfo;
  /**
   * Replaced whole by setErrorCodes; volatile so readers on other threads see the new set.
   */
  protected volatile Set<String> myErrorCodeFixes = Collections.emptySet();

  public TypeScriptServerState(@NotNull String servicePath) {
    VirtualFile serviceDirectory = LocalFileSystem.getInstance().findFileByPath(servicePath);
    // A service path whose folder is named "typescript" is itself the package root, otherwise its
    // parent is; /p/typescript/lib gives /p/typescript.
    VirtualFile packageRoot = serviceDirectory == null ? null : serviceDirectory.getName().equals(TYPESCRIPT_PACKAGE) ? serviceDirectory : serviceDirectory.getParent();
    VirtualFile packageJson = packageRoot == null ? null : packageRoot.findChild("package.json");
    // The stamp is -1 when no package.json was found.
    myServicePackageJsonInfo = Pair.create(packageJson, packageJson ==null ? -1 : packageJson.getModificationStamp());
    myEventCollector = ContainerUtil.newConcurrentMap();
    myCompileQueue = new MergingUpdateQueue("TypeScript service compile queue", TIME_TO_MERGE_COMPILE_EVENTS_MILLS, true, null, this, null, Alarm.ThreadToUse.POOLED_THREAD);
    myProjectErrorsQueue = new MergingUpdateQueue("TypeScript service project errors queue", TIME_TO_MERGE_PROJECT_EVENTS_MILLS, true, null, this, null, Alarm.ThreadToUse.POOLED_THREAD);
    myVfsChangedFilesQueue = new MergingUpdateQueue("TypeScript service files to reload", TIME_TO_REMOVE_USELESS_EVENTS, true, null, this, null, Alarm.ThreadToUse.POOLED_THREAD);
    // Each new update restarts the timer and updates never run at once, so removals wait for a
    // quiet period.
    myVfsChangedFilesQueue.setRestartTimerOnAdd(true);
    myVfsChangedFilesQueue.setPassThrough(false);
    myVfsChangedFiles = ContainerUtil.newConcurrentSet();

    // Only a string configFile is stored, and a later diagnostic for the same config replaces the
    // earlier one.
    registerEventTracker("configFileDiag", el -> {
      JsonObject element = el.getElement();
      JsonObject body = element.getAsJsonObject("body");
      JsonElement file = body.get("configFile");
      if (file != null && file.isJsonPrimitive()) {
        String string = file.getAsString();
        myConfigDiagnostics.put(string, el);
        JSLanguageServiceQueue.LOGGER.debug("Updated config diagnostics: " + el.getElement());
      }
    });
  }

  @SuppressWarnings("SameParameterValue")
  void registerEventTracker(@NotNull String eventName, @NotNull Consumer<JSLanguageServiceAnswer> tracker) {
    // One tracker per event name; registering the same name again replaces the previous tracker.
    myEventCollector.put(eventName, tracker);
  }

  boolean removeEventTracker(@NotNull String eventName, @NotNull Consumer<JSLanguageServiceAnswer> tracker) {
    // Removes only while the name still maps to this exact tracker, so a newer tracker for that
    // name stays.
    return myEventCollector.remove(eventName, tracker);
  }

  void addToCompileQueue(@NotNull Update update) {
    myCompileQueue.queue(update);
  }

  void addToProjectErrorsQueue(@NotNull Update update) {
    myProjectErrorsQueue.queue(update);
  }

  void processEvent(@NotNull JSLanguageServiceAnswer el) {
    String type = el.getProperty("event");
    // Answers with no "event" property are dropped without logging.
    if (type == null) return;

    Consumer<JSLanguageServiceAnswer> consumer = myEventCollector.get(type);
    if (consumer != null) {
      consumer.consume(el);
    }
    else {
      JSLanguageServiceQueue.LOGGER.debug("Unprocessed event: " + el.getElement());
    }
  }

  @Nullable
  JSLanguageServiceAnswer getConfigDiagnostics(@NotNull String config) {
    return myConfigDiagnostics.get(config);
  }

  void flushCompileQueue() {
    myCompileQueue.flush();
  }

  void flushProjectErrorsQueue() {
    myProjectErrorsQueue.flush();
  }

  void addFileToVfsQueue(@NotNull VirtualFile file) {
    myVfsChangedFiles.add(file);
    // The update's identity is the file, so queueing the same file again merges with its pending
    // removal.
    myVfsChangedFilesQueue.queue(new Update(file) {
      @Override
      public void run() {
        myVfsChangedFiles.remove(file);
      }
    });
  }

  @NotNull
  public Set<VirtualFile> getVfsChangedFiles() {
    // Returns a copy, so callers iterate a snapshot that later queue activity cannot change.
    return ContainerUtil.newHashSet(myVfsChangedFiles);
  }



  @Override
  public void dispose() {
    myCompileQueue.cancelAllUpdates();
    myProjectErrorsQueue.cancelAllUpdates();

    myVfsChangedFiles.clear();
    myVfsChangedFilesQueue.cancelAllUpdates();
    myEventCollector.clear();
  }

  public void setErrorCodes(@NotNull Set<String> errorCodeFixes) {
    this.myErrorCodeFixes = errorCodeFixes;
  }

  public boolean isServiceValid() {
    VirtualFile packageJson = myServicePackageJsonInfo.first;
    // True when no package.json was found, when it is no longer valid, or when its stamp is
    // unchanged; only a valid, modified package.json gives false.
    return  packageJson == null || !packageJson.isValid() || packageJson.getModificationStamp() == myServicePackageJsonInfo.second;
  }
}
