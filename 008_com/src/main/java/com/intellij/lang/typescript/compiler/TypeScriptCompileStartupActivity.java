/*
 * Watches local file changes after a project opens and turns them into TypeScript compiler service
 * commands. Each batch of VFS events skips files outside the local file system or project content.
 * Deleting a generated-marked file or any directory requests a full clean. Compilable files that
 * are created, copied or changed are collected, and changed config files get a clean keyed by
 * their config id. After the scan, the collected files are handed to processVfsChangesForFiles
 * under a read action on myExecutorService. In production that executor is sequential, so batches
 * are handled one at a time in arrival order; in unit tests it runs on the EDT.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.ArrayUtil;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.concurrency.SequentialTaskExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

public class TypeScriptCompileStartupActivity implements StartupActivity {

  private final ExecutorService myExecutorService;

  public TypeScriptCompileStartupActivity(Application application) {
    myExecutorService = application.isUnitTestMode()
                        ? EdtExecutorService.getInstance()
                        : SequentialTaskExecutor.createSequentialApplicationPoolExecutor("TypeScript Compile Startup Activity");
  }

  @Override
  public void runActivity(@NotNull final Project project) {
    // The default project has no content roots or compiler session, so no listener is attached to
    // it.
    if (project.isDefault() || project.isDisposed()) {
      return;
    }
    final TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    // The tool window is prepared only when both the service and recompile-on-changes are on; the
    // listener below is attached regardless of these flags.
    if (settings.useService() && settings.isRecompileOnChanges()) {
      TypeScriptCompilerService.initToolWindow(project);
    }
    final ProjectFileIndex fileIndex = ProjectFileIndex.SERVICE.getInstance(project);
    // Connecting with the project as parent disconnects the subscription when the project is
    // disposed.
    project.getMessageBus().connect(project).subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      @Override
      public void after(@NotNull List<? extends VFileEvent> events) {
        // Settings are re-checked on every batch, so turning the service off stops processing
        // without reopening the project.
        if (project.isDisposed() || !settings.useService()) {
          return;
        }
        // These collections are created only when needed; null means nothing of that kind occurred
        // in this batch.
        List<VirtualFile> filesToProcess = null;
        boolean cleanRoot = false;
        Collection<VirtualFile> changedConfigs = null;
        boolean hasCreateEvents = false;
        for (VFileEvent event : events) {
          if (!(event.getFileSystem() instanceof LocalFileSystem)) {
            continue;
          }
          VirtualFile file = event.getFile();
          if (file == null || !fileIndex.isInContent(file)) {
            continue;
          }
          boolean isDelete = event instanceof VFileDeleteEvent;
          if (isDelete && Boolean.TRUE.equals(file.getUserData(JSLanguageServiceQueue.GENERATED_FILE_MARKER))) {
            cleanRoot = true;
            // The scan stops at the first such event; files and configs gathered before it are
            // still handled after the loop, later events are not.
            break;
          }

          if (!file.isDirectory()) {
            FileType fileType = file.getFileType();
            if (TypeScriptCompilerSettings.acceptFileType(fileType)) {
              // Only creation or copying counts here; a plain content change still reaches
              // processCreateAndChangeFiles but does not by itself trigger the full clean below.
              hasCreateEvents |= event instanceof VFileCreateEvent || event instanceof VFileCopyEvent;
              JSLanguageServiceQueue.LOGGER.debug("event " + event.getClass() + " file " + file + " " + event.getRequestor());
              if (filesToProcess == null) {
                filesToProcess = ContainerUtil.newArrayList();
              }
              processCreateAndChangeFiles(event, filesToProcess);
            }
            else if (TypeScriptCompilerConfigUtil.isConfig(fileType)) {
              if (changedConfigs == null) {
                changedConfigs = ContainerUtil.newHashSet();
              }
              changedConfigs.add(file);
            }
          }
          else if (isDelete) {
            // A deleted directory may have held any number of sources or outputs, so it forces a
            // full clean instead of per-file handling.
            cleanRoot = true;
            break;
          }
        }
        // Example: a new .ts file is copied in while the default service options contain a config
        // parameter and recompile-on-changes is on, so a full clean is sent; the same copy without
        // a config parameter sends none.
        if ((cleanRoot || (hasCreateEvents && hasConfigParameter(settings))) && settings.isRecompileOnChanges()) {
          TypeScriptCompilerService.sendCleanCommand(project, new TypeScriptServiceCommandClean(true));
        }
        if (changedConfigs != null) {
          for (VirtualFile config : changedConfigs) {
            // Per-config cleans are not gated on recompile-on-changes, unlike the full clean
            // above.
            TypeScriptCompilerService.sendCleanCommand(project, new TypeScriptServiceCommandClean(TypeScriptCompilerConfigUtil.getConfigIdByConfig(config)));
          }
        }
        if (!ContainerUtil.isEmpty(filesToProcess)) {
          // The list is copied into a local that never changes so the lambda can capture it.
          List<VirtualFile> files = filesToProcess;
          Runnable runnable = () -> ReadAction.run(() -> TypeScriptCompilerService.processVfsChangesForFiles(project, files));
          myExecutorService.execute(runnable);
        }
      }
    });
  }

  /**
   * Parses the default service options like a command line and returns true when any non-empty
   * token equals one of CONFIG_PARAMS; tokens are compared whole, so a token that only contains a
   * parameter name does not match.
   */
  private static boolean hasConfigParameter(@NotNull TypeScriptCompilerSettings settings) {
    if (!settings.useService()) {
      return true;
    }
    String defaultOptions = settings.getDefaultServiceOptions();
    if (StringUtil.isEmpty(defaultOptions)) {
      return false;
    }
    for (String param : ParametersListUtil.parse(defaultOptions)) {
      if (!StringUtil.isEmpty(param) && ArrayUtil.contains(param, TypeScriptCompilerSettings.CONFIG_PARAMS)) {
        return true;
      }
    }
    return false;
  }

  private static void processCreateAndChangeFiles(VFileEvent event, List<? super VirtualFile> filesToCompile) {
    // Delete, move and rename events add nothing, so a deleted non-generated TypeScript file
    // reaches no per-file processing.
    if (event instanceof VFileCreateEvent || event instanceof VFileCopyEvent || event instanceof VFileContentChangeEvent) {
      filesToCompile.add(event.getFile());
    }
  }
}
