/*
 * Holds the shared base for TypeScript language services and static helpers that route work to
 * them. Each helper fetches the project's registered language services and keeps only instances of
 * this type. A per-file lookup skips predefined library files and returns the first service that
 * takes the file. VFS changes are grouped by service before dispatch, while restart and clean
 * commands reach only services already created. Subclasses supply compiling, completion, update
 * and the per-file enablement test. The restart methods require the dispatch thread, and VFS
 * processing requires read access.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceBase;
import com.intellij.lang.javascript.service.JSLanguageServiceProvider;
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer;
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.Consumer;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TypeScriptCompilerService extends JSLanguageServiceBase implements JSLanguageService, TypeScriptService {

  @NotNull
  public static TypeScriptCompilerService getDefaultService(@NotNull Project project) {
    // Resolved as the project service registered for TypeScriptServerServiceImpl, not picked from
    // the provider's service list.
    return ServiceManager.getService(project, TypeScriptServerServiceImpl.class);
  }

  public static TypeScriptCompilerService getServiceForFile(@NotNull Project project, VirtualFile virtualFile) {
    // Passes useEnabledRequest as true, so a service must pass both isAcceptable and
    // isServiceEnabled for the file.
    return getServiceForFile(project, virtualFile, true);
  }

  @Nullable
  public static TypeScriptCompilerService getServiceForFile(@NotNull Project project, VirtualFile virtualFile, boolean useEnabledRequest) {
    // Predefined library files never get a service; null comes back before any service is asked.
    if (JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles().contains(virtualFile)) {
      return null;
    }

    // Scans inside a read action, and list order decides the winner: if two TypeScript services
    // both accept a file, the earlier one is returned.
    return ReadAction.compute(() -> {
      List<JSLanguageService> services = JSLanguageServiceProvider.getLanguageServices(project);
      for (JSLanguageService service : services) {
        if (service instanceof TypeScriptCompilerService &&
            (!useEnabledRequest || service.isAcceptable(virtualFile)) &&
            ((TypeScriptCompilerService)service).isServiceEnabled(virtualFile)) {
          return (TypeScriptCompilerService)service;
        }
      }
      return null;
    });
  }

  public static void restartServices(@NotNull Project project) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    // Requests that the editor tool window be recreated as part of the restart.
    restartServices(project, true);
  }

  public static void restartServices(@NotNull Project project, boolean recreateEditorToolWindow) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    processForServices(project, (service) -> {
      // Services that were never created are passed over, so only running ones have their process
      // terminated.
      if (service.isServiceCreated()) {
        service.terminateStartedProcess(recreateEditorToolWindow);
      }
    });
  }

  public static void sendCleanCommand(Project project, TypeScriptServiceCommandClean cleanCommand) {
    processForServices(project, (service) -> {
      // Only created services receive the clean command; the rest ignore it.
      if (service.isServiceCreated()) {
        service.sendCleanCommandToCompiler(cleanCommand);
      }
    });
  }

  public abstract void sendCleanCommandToCompiler(@NotNull TypeScriptServiceCommandClean cleanCommand);

  @Nullable
  public abstract Future<JSLanguageServiceResultContainer> compileFileAndGetErrors(@NotNull VirtualFile file);

  @Nullable
  public abstract Future<JSLanguageServiceResultContainer> compileConfigProjectAndGetErrors(@NotNull TypeScriptConfig tsConfigFile);

  public static void processVfsChangesForFiles(Project project, @NotNull List<? extends VirtualFile> files) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // On a disposed project, nothing is looked up or dispatched.
    if (project.isDisposed()) return;

    // Files are grouped by their service so each service gets one batch call; for a.ts and b.ts
    // mapped to S and c.ts to T, S gets [a.ts, b.ts] and T gets [c.ts].
    MultiMap<TypeScriptCompilerService,VirtualFile> map = MultiMap.create();
    for (VirtualFile file : files) {
      // Invalid files are dropped before lookup, and files with no matching service are dropped
      // after it.
      if (!file.isValid()) continue;
      final TypeScriptCompilerService service = getServiceForFile(project, file);
      if (service != null) {
        map.putValue(service, file);
      }
    }

    for (Map.Entry<TypeScriptCompilerService, Collection<VirtualFile>> entry : map.entrySet()) {
      Collection<VirtualFile> toProcess = entry.getValue();
      TypeScriptCompilerService service = entry.getKey();
      service.processVfsChangesForFiles(toProcess);
    }
  }

  protected abstract void processVfsChangesForFiles(@NotNull Collection<VirtualFile> files);

  public abstract void flushCompileQueue();

  /**
   * Gives the consumer each TypeScript service in provider order, whether created or not; callers
   * check isServiceCreated themselves. A disposed project yields no calls.
   */
  public static void processForServices(@NotNull final Project project, final Consumer<? super TypeScriptCompilerService> consumer) {
    if (project.isDisposed()) return;

    List<JSLanguageService> services = JSLanguageServiceProvider.getLanguageServices(project);
    services.forEach((jsLanguageService) -> {
      if (jsLanguageService instanceof TypeScriptCompilerService) {
        consumer.consume((TypeScriptCompilerService)jsLanguageService);
      }
    });
  }

  /**
   * Same filtering as processForServices but returns a list, with no check for a disposed project.
   */
  public static List<TypeScriptCompilerService> getAll(@NotNull Project project) {
      List<JSLanguageService> services = JSLanguageServiceProvider.getLanguageServices(project);
      return services.stream()
        .filter(el -> el instanceof TypeScriptCompilerService)
        .map(el -> ((TypeScriptCompilerService)el))
        .collect(Collectors.toList());
  }

  public static void initToolWindow(Project project) {
    // No tool window is set up in unit test mode or when the project check fails.
    if (!TypeScriptLanguageServiceUtil.checkProject(project) || ApplicationManager.getApplication().isUnitTestMode()) {
      return;
    }

    JSLanguageServiceToolWindowManager manager = TypeScriptToolWindowProvider.getToolWindow(project);
    if (manager == null) {
      return;
    }

    // The condition re-checks the project when it is evaluated, then defers to the setting for
    // projects without a config.
    manager.lazyInit(el -> {
      if (!TypeScriptLanguageServiceUtil.checkProject(project)) {
        return false;
      }
      return TypeScriptCompilerSettings.getSettings(project).useServiceForProjectsWithoutConfig();
    });
  }

  public TypeScriptCompilerService(@NotNull final Project project) {
    // Uses "Console" as the default console id.
    this(project, "Console");
  }

  protected TypeScriptCompilerService(@NotNull final Project project, @NotNull String consoleId) {
    super(project, consoleId);
  }

  @Nullable
  public abstract Future<List<TypeScriptCompletionResponse.CompletionEntryDetail>> updateAndGetCompletionItems(@NotNull VirtualFile file,
                                                                                                               @NotNull PsiFile psiFile,
                                                                                                               @NotNull Document document,
                                                                                                               int offset);
  @Nullable
  public abstract Future<List<TypeScriptCompletionResponse.CompletionEntryDetail>>
  getDetailedCompletionItems(@NotNull VirtualFile file,
                            @NotNull List<TypeScriptCompletionResponse.CompletionEntryDetail> entries,
                            @NotNull Document document,
                            int offset);

  @Nullable
  public abstract Future<Boolean> update(JSLanguageServiceUpdateContext context);

  /**
   * Used by getServiceForFile to choose which service handles a file.
   */
  public abstract boolean isServiceEnabled(@NotNull VirtualFile file);

}
