/*
 * Keeps track of which files the TypeScript language service has open, what was last sent for
 * each, and which non-standard-named config files are open there as external projects. It turns
 * incoming commands into the smallest list of protocol requests. Update commands are compared with
 * myUpdateFiles to produce open, change and close commands, plus close and reopen pairs for
 * renamed files, wrapped in external-project open and close requests. Composite commands recurse
 * and flatten command sets. Open and close editor commands change the same shared state, and most
 * of this work runs inside a read action.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol;

import com.intellij.lang.javascript.service.JSLanguageServiceDefaultCacheData;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceRequest;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptChangeCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptChangeRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseEditorCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseExternalProjectRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompositeCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompositeRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenExternalProjectRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadFileCommand;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptLanguageServiceCache extends JSLanguageServiceDefaultCacheData {

  /**
   * Snapshot of what the service last received for a file: timestamp, content length, line count,
   * start offset of the last line and the normalized path. Change requests are built from the
   * previous snapshot's extents and the new text.
   */
  private static class LastUpdateInfo {

    private final long myTimestamp;
    private final long myContentLength;
    private final int myLineCount;
    private final int myLastLineStartOffset;
    private final String myLastPath;

    /**
     * Copies every metric and replaces only the path, so a renamed file keeps its content snapshot
     * under its new path.
     */
    LastUpdateInfo(@NotNull LastUpdateInfo toCopy, @NotNull String newPath) {
      myTimestamp = toCopy.myTimestamp;
      myContentLength = toCopy.myContentLength;
      myLineCount = toCopy.myLineCount;
      myLastLineStartOffset = toCopy.myLastLineStartOffset;
      myLastPath = newPath;
    }

    LastUpdateInfo(String path, long timestamp, long contentLength, int lineCount, int lastLineStartOffset) {
      myTimestamp = timestamp;
      myContentLength = contentLength;
      myLineCount = lineCount;
      myLastLineStartOffset = lastLineStartOffset;
      myLastPath = path;
    }
  }

  protected final Project myProject;
  /**
   * Files the service currently has open, mapped to their last-sent snapshot; a file is added by
   * an open-editor command or an update and removed by a close.
   */
  protected final Map<VirtualFile, LastUpdateInfo> myUpdateFiles = ContainerUtil.newConcurrentMap();
  /**
   * Files opened by explicit open-editor commands; getFilesToClose keeps these open even when an
   * update leaves them out.
   */
  protected final Set<VirtualFile> myOpenedFilesByEvent = ContainerUtil.newConcurrentSet();

  /**
   * Non-standard-named config files currently announced to the service as external projects.
   */
  private final Set<VirtualFile> myExternalConfigs = ContainerUtil.newConcurrentSet();

  public TypeScriptLanguageServiceCache(Project project) {
    myProject = project;
  }

  @Nullable
  @Override
  public final JSLanguageServiceObject updateCacheAndGetServiceObject(@NotNull JSLanguageServiceCommand input) {
    // Runs under a read action because getUpdateFilesServiceObject asserts read access.
    if (input instanceof TypeScriptLanguageServiceUpdateCommand) {
      return ReadAction.compute(() -> getUpdateFilesServiceObject((TypeScriptLanguageServiceUpdateCommand)input));
    }
    else if (input instanceof TypeScriptCompositeCommand) {
      // Each nested command goes through this same method, and null results are dropped; a
      // TypeScriptCommandSetRequest is flattened so each of its requests is wrapped with its own
      // command instead of the outer one.
      JSLanguageServiceCommand[] commands = ((TypeScriptCompositeCommand)input).getNestedCommands();

      final List<JSLanguageServiceRequest> results = ContainerUtil.newArrayListWithCapacity(commands.length);

      for (JSLanguageServiceCommand command : commands) {
        final JSLanguageServiceObject serviceObject = updateCacheAndGetServiceObject(command);
        if (serviceObject != null) {
          if (serviceObject instanceof TypeScriptCommandSetRequest) {
            ((TypeScriptCommandSetRequest)serviceObject).nestedRequests.forEach(
              (nestedServiceObject, nestedCommand) -> {
                JSLanguageServiceRequest request = new JSLanguageServiceRequest(nestedCommand, nestedServiceObject, -1, -1);
                results.add(request);
              });
          }
          else {
            JSLanguageServiceRequest request = new JSLanguageServiceRequest(command, serviceObject, -1, -1);
            results.add(request);
          }
        }
      }

      // An empty composite yields null, so nothing is sent.
      if (results.size() == 0) return null;

      return new TypeScriptCompositeRequest(results);
    }
    else if (input instanceof JSLanguageServiceSimpleCommand) {
      if (input instanceof TypeScriptOpenEditorCommand) {
        return ReadAction.compute(() -> refreshAndGetOpenEditorCommand((JSLanguageServiceSimpleCommand)input));
      }
      else if (input instanceof TypeScriptCloseEditorCommand) {
        return ReadAction.compute(() -> refreshAndGetCloseEditorCommand((JSLanguageServiceSimpleCommand)input));
      }
      else if (input instanceof TypeScriptReloadFileCommand) {
        // A reload is dropped (null) while the file is tracked as open, either by event or in the
        // update cache; otherwise the command is serialized as is.
        VirtualFile file = ((TypeScriptReloadFileCommand)input).getFile();
        if (myOpenedFilesByEvent.contains(file) || myUpdateFiles.containsKey(file)) {
          return null;
        }
      }
      return ((JSLanguageServiceSimpleCommand)input).toSerializableObject();
    }

    // Any other command type produces nothing.
    return null;
  }

  @Nullable
  public JSLanguageServiceObject refreshAndGetCloseEditorCommand(@NotNull JSLanguageServiceSimpleCommand input) {
    TypeScriptCloseEditorCommand command = (TypeScriptCloseEditorCommand)input;
    VirtualFile virtualFile = command.getFile();
    // The file leaves the event set even if it was never tracked; if it was not in myUpdateFiles
    // the service never had it open, so no close is sent.
    myOpenedFilesByEvent.remove(virtualFile);
    if (myUpdateFiles.remove(virtualFile) == null) {
      return null;
    }

    // The config set is computed after the file was removed, so the closing file no longer counts;
    // the external project is closed only when no remaining tracked or event-opened file uses that
    // config, and the external close comes before the editor close.
    if (TypeScriptConfigUtil.hasConfigsWithNonStandardName(myProject)) {
      TypeScriptConfig config = getConfigForFile(virtualFile);
      if (TypeScriptConfigUtil.isNonStandardName(config) && myExternalConfigs.contains(config.getConfigFile())) {
        final VirtualFile configFile = config.getConfigFile();
        String name = JSLanguageServiceUtil.normalizeNameAndPath(configFile);
        if (name != null) {
          Set<VirtualFile> configs = getNonStandardConfigsForChangedAndOpenFiles();
          if (!configs.contains(configFile)) {
            myExternalConfigs.remove(configFile);
            return new TypeScriptCommandSetRequest(
              ContainerUtil.newArrayList(
                new TypeScriptCloseExternalProjectRequest(name),
                input
              )
            );
          }
        }
      }
    }

    return input.toSerializableObject();
  }

  @Nullable
  protected TypeScriptConfig getConfigForFile(VirtualFile virtualFile) {
    return TypeScriptConfigUtil.getConfigForFile(myProject, virtualFile);
  }

  @Nullable
  public JSLanguageServiceObject refreshAndGetOpenEditorCommand(@NotNull JSLanguageServiceSimpleCommand input) {
    TypeScriptOpenEditorCommand command = (TypeScriptOpenEditorCommand)input;
    VirtualFile file = command.getFile();
    // Recorded as event-opened even when an update already opened it, in which case null is
    // returned because the service already has the file.
    myOpenedFilesByEvent.add(file);
    if (myUpdateFiles.containsKey(file)) {
      return null;
    }

    String path = JSLanguageServiceUtil.normalizeNameAndPath(file);

    // The snapshot comes from the command's own metrics; the path may be null if normalization
    // fails.
    myUpdateFiles.put(file, new LastUpdateInfo(path,
                                               command.getTimestamp(),
                                               command.getContentLength(),
                                               command.getLineCount(),
                                               command.getLastLineStartOffset()));

    // Without non-standard configs in the project, no external project can be needed.
    if (!TypeScriptConfigUtil.hasConfigsWithNonStandardName(myProject)) {
      return input.toSerializableObject();
    }

    TypeScriptConfig config = getConfigForFile(file);
    // First open under a not-yet-announced non-standard config: the external-project open is
    // placed before the editor open in the returned set.
    if (TypeScriptConfigUtil.isNonStandardName(config) && !myExternalConfigs.contains(config.getConfigFile())) {
      final VirtualFile configFile = config.getConfigFile();
      String name = JSLanguageServiceUtil.normalizeNameAndPath(configFile);
      if (name != null) {
        myExternalConfigs.add(configFile);
        return new TypeScriptCommandSetRequest(
          ContainerUtil.newArrayList(
            new TypeScriptOpenExternalProjectRequest(name),
            input
          )
        );
      }
    }

    return input.toSerializableObject();
  }

  @Nullable
  private JSLanguageServiceObject getUpdateFilesServiceObject(@NotNull TypeScriptLanguageServiceUpdateCommand command) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    if (myProject.isDisposed()) return null;

    final Map<VirtualFile, Long> currentChangedFiles = command.myChangedFilesToTimeStamp;
    Map<VirtualFile, Document> unsavedContents = command.myUnsavedFilesContent;

    // Tracked files missing from the update and not event-opened are closed; untracked files in
    // the update are opened; tracked ones whose timestamp moved or is undefined are changed.
    Set<VirtualFile> filesToClose = getFilesToClose(currentChangedFiles);
    Collection<VirtualFile> filesToOpen = getFilesToOpen(currentChangedFiles);

    Collection<VirtualFile> changedFiles = getFilesToChange(currentChangedFiles, filesToOpen);

    // New snapshots are gathered here and written into myUpdateFiles only after every diff is
    // built, so change args and rename checks still see the previous snapshots.
    Map<VirtualFile, LastUpdateInfo> toUpdateCache = ContainerUtil.newHashMap();

    // Files with no unsaved content in the update are skipped and not cached, so they stay
    // untracked and show up in filesToOpen again on the next update.
    List<TypeScriptOpenEditorCommand> toOpen = StreamEx.of(filesToOpen)
      .filter(el -> !filesToClose.contains(el) && unsavedContents.containsKey(el))
      .map(el -> {
        Document document = unsavedContents.get(el);
        final Long timestampObject = currentChangedFiles.get(el);
        CharSequence text = getDocumentText(el, document);
        // A missing timestamp is stored as -1, which getFilesToChange treats as undefined, so the
        // file counts as changed on the next update.
        long timestamp = timestampObject == null ? -1 : timestampObject;
        LastUpdateInfo value = createLastUpdateInfo(el, text, timestamp);
        toUpdateCache.put(el, value);

        String projectFileName = TypeScriptConfigUtil.getNonStandardProjectFileName(myProject, el);
        return new TypeScriptOpenEditorCommand(el, timestamp, value.myContentLength, value.myLineCount, value.myLastLineStartOffset, text,
                                               projectFileName);
      }).toList();

    List<TypeScriptChangeCommand> toChange = StreamEx.of(changedFiles)
      .filter(el -> !filesToClose.contains(el) && unsavedContents.containsKey(el))
      .map(el -> {
        LastUpdateInfo info = myUpdateFiles.get(el);
        Document document = unsavedContents.get(el);
        CharSequence text = getDocumentText(el, document);
        long newTimestamp = currentChangedFiles.get(el);
        final LastUpdateInfo value = createLastUpdateInfo(el, text, newTimestamp);
        toUpdateCache.put(el, value);

        // The change args pair the new text with the old snapshot's extents; info is always
        // present because changed files come only from tracked ones.
        TypeScriptChangeRequestArgs req =
          TypeScriptChangeRequestArgs.build(el, text, info.myContentLength, info.myLineCount, info.myLastLineStartOffset);
        return new TypeScriptChangeCommand(req);
      }).toList();

    Collection<TypeScriptCommandWithArguments> toCloseByRename = ContainerUtil.newArrayList();
    Collection<TypeScriptCommandWithArguments> toOpenByRename = ContainerUtil.newArrayList();

    Collection<VirtualFile> filesToCloseByRename = ContainerUtil.newHashSet();

    // A rename is found by comparing each tracked file's current normalized path with its stored
    // one. The old path gets a close, and the file is reopened under the new path unless this
    // update already opens or closes it. The reopen uses the snapshot just computed for a change
    // if there is one, otherwise the stored one, with null text when no unsaved document was sent.
    myUpdateFiles.forEach((file, storedInfo) -> {
      final String newPath = JSLanguageServiceUtil.normalizeNameAndPath(file);
      final String oldPath = storedInfo.myLastPath;

      // Files whose path cannot be normalized now are left as they are.
      if (newPath != null && !Objects.equals(newPath, oldPath)) {
        toCloseByRename.add(createCloseCommand(file, oldPath));

        if (!filesToOpen.contains(file) && !filesToClose.contains(file)) {

          LastUpdateInfo updateInfo = toUpdateCache.get(file);
          LastUpdateInfo info = new LastUpdateInfo(updateInfo == null ? storedInfo : updateInfo, newPath);
          toUpdateCache.put(file, info);

          Document document = unsavedContents.get(file);
          CharSequence text = document == null ? null : getDocumentText(file, document);

          String projectFileName = TypeScriptConfigUtil.getNonStandardProjectFileName(myProject, file);

          toOpenByRename.add(
            new TypeScriptOpenEditorCommand(file, info.myTimestamp,
                                            info.myContentLength,
                                            info.myLineCount, info.myLastLineStartOffset, text, projectFileName
            ));
        }
      }
    });

    // Regular closes use the file's current normalized path.
    Collection<TypeScriptCloseEditorCommand> toClose = filesToClose.stream()
      .filter(el -> !filesToCloseByRename.contains(el))
      .map(el -> createCloseCommand(el, JSLanguageServiceUtil.normalizeNameAndPath(el))).collect(Collectors.toList());

    // Closed files are removed before putAll; toUpdateCache never holds them, because the open,
    // change and rename branches all exclude filesToClose.
    filesToClose.forEach(el -> {
      LastUpdateInfo info = myUpdateFiles.remove(el);
    });

    myUpdateFiles.putAll(toUpdateCache);

    // With nothing to send, external configs are not recomputed either.
    if (toChange.isEmpty() && toClose.isEmpty() && toOpen.isEmpty() && toCloseByRename.isEmpty() && toOpenByRename.isEmpty()) {
      return null;
    }

    Pair<Collection<TypeScriptCommandWithArguments>, Collection<TypeScriptCommandWithArguments>> openAndCloseExternals =
      getAndUpdateExternalConfigsCommand();

    Collection<TypeScriptCommandWithArguments> openExternal = openAndCloseExternals.getFirst();
    Collection<TypeScriptCommandWithArguments> closeExternal = openAndCloseExternals.getSecond();

    List<TypeScriptCommandWithArguments> result = ContainerUtil.newArrayList();

    // Send order: external-project opens, closes of old renamed paths, new opens, reopens under
    // new paths, changes, closes, then external-project closes.
    result.addAll(openExternal);
    result.addAll(toCloseByRename);
    result.addAll(toOpen);
    result.addAll(toOpenByRename);
    result.addAll(toChange);
    result.addAll(toClose);
    result.addAll(closeExternal);

    return new TypeScriptCommandSetRequest(result);
  }

  @NotNull
  private static LastUpdateInfo createLastUpdateInfo(@NotNull final VirtualFile el, @NotNull final CharSequence text, long newTimestamp) {
    // Line count and last-line offset come from the shared server helpers, so cached values match
    // what the service computes from the same text.
    int lineCount = TypeScriptServerServiceImpl.getLineCountForText(text);
    int lastLineStartOffset = TypeScriptServerServiceImpl.getLastLineStartOffsetFromText(text, lineCount);
    int newContentLength = text.length();
    String path = JSLanguageServiceUtil.normalizeNameAndPath(el);
    LastUpdateInfo info =
      new LastUpdateInfo(path, newTimestamp, newContentLength, lineCount, lastLineStartOffset);
    return info;
  }

  @NotNull
  protected CharSequence getDocumentText(@NotNull VirtualFile file, @NotNull Document document) {
    // Hook for subclasses to supply different text; by default it returns the document's immutable
    // snapshot.
    return document.getImmutableCharSequence();
  }

  @NotNull
  private Pair<Collection<TypeScriptCommandWithArguments>, Collection<TypeScriptCommandWithArguments>> getAndUpdateExternalConfigsCommand() {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    // Recomputing is skipped only when no external project is open and the project has no
    // non-standard configs.
    if (myExternalConfigs.isEmpty() && !TypeScriptConfigUtil.hasConfigsWithNonStandardName(myProject)) {
      return Pair.create(ContainerUtil.emptyList(), ContainerUtil.emptyList());
    }

    // Set difference against the previous state: for previous {A,B} and actual {B,C}, C is opened,
    // A is closed, and the stored set becomes {B,C}.
    Set<VirtualFile> actualExternalConfigs = getNonStandardConfigsForChangedAndOpenFiles();

    Set<VirtualFile> toClose = ContainerUtil.newHashSet(myExternalConfigs);
    toClose.removeAll(actualExternalConfigs);

    Set<VirtualFile> toOpen = ContainerUtil.newHashSet(actualExternalConfigs);
    toOpen.removeAll(myExternalConfigs);

    myExternalConfigs.clear();
    myExternalConfigs.addAll(actualExternalConfigs);

    return Pair.create(convertToCommands(toOpen, TypeScriptOpenExternalProjectRequest::new),
                       convertToCommands(toClose, TypeScriptCloseExternalProjectRequest::new));
  }

  @NotNull
  private Set<VirtualFile> getNonStandardConfigsForChangedAndOpenFiles() {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    // Joins tracked and event-opened files, maps each to its config, drops nulls and standard
    // names, and keeps the config files; the set removes duplicates.
    Set<VirtualFile> set = StreamEx.of(myUpdateFiles.keySet())
      .append(myOpenedFilesByEvent)
      .map(this::getConfigForFile)
      .nonNull()
      .filter(el -> TypeScriptConfigUtil.isNonStandardName(el)).map(el -> el.getConfigFile())
      .toSet();
    return set;
  }

  @NotNull
  private static Set<TypeScriptCommandWithArguments> convertToCommands(@NotNull Set<VirtualFile> toOpen,
                                                                       @NotNull Function<String, TypeScriptCommandWithArguments> factory) {
    // Configs whose path cannot be normalized produce no command, though the caller has already
    // recorded them in myExternalConfigs.
    return toOpen
      .stream()
      .map(el -> JSLanguageServiceUtil.normalizeNameAndPath(el))
      .filter(el -> el != null)
      .map(el -> factory.fun(el))
      .collect(Collectors.toSet());
  }

  @NotNull
  private static TypeScriptCloseEditorCommand createCloseCommand(@NotNull VirtualFile el, @Nullable String path) {
    // Uses the given path rather than normalizing the file again, so a rename close can target the
    // old stored path.
    TypeScriptFileObject object = new TypeScriptFileObject();
    object.file = LocalFilePath.create(path);
    return new TypeScriptCloseEditorCommand(object, el);
  }

  private Collection<VirtualFile> getFilesToOpen(@NotNull Map<VirtualFile, Long> currentChangedFiles) {
    // Files in the update that the service does not have open yet.
    return ContainerUtil.filter(currentChangedFiles.keySet(), file -> !myUpdateFiles.containsKey(file));
  }

  private Collection<VirtualFile> getFilesToChange(@NotNull Map<VirtualFile, Long> currentChangedFiles,
                                                   @NotNull Collection<VirtualFile> filesToOpen) {
    final List<VirtualFile> realChangedFiles = ContainerUtil.newArrayList();
    // Files being opened are skipped; a tracked entry that is missing here is logged as a cache
    // error and skipped. For example, stored 100 and incoming 100 is unchanged, incoming -5 is
    // changed, and a stored -1 always counts as changed.
    currentChangedFiles.forEach((file, modified) -> {
      if (filesToOpen.contains(file)) {
        return;
      }
      LastUpdateInfo lastUpdateInfo = myUpdateFiles.get(file);
      if (lastUpdateInfo == null) {
        JSLanguageServiceQueue.LOGGER.error("Incorrect cache");
        return;
      }
      long timeStamp = lastUpdateInfo.myTimestamp;
      if (modified < 0 // timestamp undefined
          || timeStamp == -1 // stored timestamp undefined
          || modified != timeStamp // timestamp is changed
        ) {
        realChangedFiles.add(file);
      }
    });
    return realChangedFiles;
  }

  @NotNull
  protected Set<VirtualFile> getFilesToClose(@NotNull Map<VirtualFile, Long> currentChangedFiles) {
    Set<VirtualFile> toClose = ContainerUtil.newHashSet();
    for (VirtualFile file : myUpdateFiles.keySet()) {
      // Event-opened files stay open even when an update omits them.
      if (!currentChangedFiles.containsKey(file) && !myOpenedFilesByEvent.contains(file)) {
        toClose.add(file);
      }
    }
    return toClose;
  }

  @Override
  public void dispose() {
    // After the inherited cleanup, this class's own tracking sets are emptied as well.
    clear();

    myExternalConfigs.clear();
    myOpenedFilesByEvent.clear();
    myUpdateFiles.clear();
  }
}
