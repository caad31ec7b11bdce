/*
 * Static helpers that decide whether the TypeScript language service is used for a project or
 * file, locate the service's library folder inside the configured node package, and translate
 * positions and replies between the IDE and the service. The gates isServiceEnabled,
 * useServiceCompletion and useServiceParameterInfo share the USE_SERVICE flag, which keeps the
 * service off in unit-test mode unless it is set. Positions go out one-based through
 * fillFilePosition and come back zero-based through getPsiElementInfo. deserialize turns the
 * "body" member of a reply into a response object with Gson.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.injected.editor.DocumentWindow;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileLocationRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon;
import com.intellij.lang.typescript.compiler.ui.TypeScriptNodePackageWrapper;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptLanguageServiceUtil {
  public static final String LIB_DIRECTORY = "lib";
  /**
   * A file qualifies only if it is non-null and lives on the local file system.
   */
  public static final Condition<VirtualFile> IS_VALID_FILE_FOR_SERVICE = virtualFile -> virtualFile != null && virtualFile.isInLocalFileSystem();
  /**
   * Adds two checks to the local-file test: the compiler settings must accept the file type, and
   * the file must carry no generated-file marker from the service queue.
   */
  public static final Condition<VirtualFile> ACCEPTABLE_TS_FILE = virtualFile -> {
    if (!IS_VALID_FILE_FOR_SERVICE.value(virtualFile)) return false;
    FileType type = virtualFile.getFileType();
    return TypeScriptCompilerSettings.acceptFileType(type) && virtualFile.getUserData(JSLanguageServiceQueue.GENERATED_FILE_MARKER) == null;
  };
  /**
   * Read only in unit-test mode, where false makes isServiceEnabled, useNewTypeScriptService and
   * getActualLibDirectory report the service as off; volatile so a value set on one thread is seen
   * on others.
   */
  public static volatile boolean USE_SERVICE = false;

  public static void setUseService(boolean useService) {
    USE_SERVICE = useService;
  }

  public static boolean isServiceEnabled(Project project) {
    TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    return isServiceEnabled(settings);
  }

  public static boolean isServiceEnabled(@Nullable TypeScriptCompilerSettings settings) {
    if (settings == null) {
      return false;
    }
    if (ApplicationManager.getApplication().isUnitTestMode() && !USE_SERVICE) {
      return false;
    }

    return settings.useService();
  }

  public static boolean useServiceCompletion(@NotNull Project project, @NotNull VirtualFile file) {
    if (!checkProject(project)) {
      return false;
    }

    // True only when the test-mode gate passes and the settings enable both the service and
    // service completion.
    return useNewTypeScriptService(project) && TypeScriptCompilerSettings.getSettings(project).isUseServiceCompletion();
  }

  public static boolean useServiceParameterInfo(@Nullable Project project, @NotNull VirtualFile file) {
    if (!checkProject(project)) {
      return false;
    }

    boolean useService = useNewTypeScriptService(project);
    // Besides the service being on, the file must pass ACCEPTABLE_TS_FILE, so non-local or marked
    // generated files get false before the setting is read.
    if (!(useService && ACCEPTABLE_TS_FILE.value(file))) {
      return false;
    }

    return TypeScriptCompilerSettings.getSettings(project).isUseServiceParameterInfo();
  }

  @Contract("null -> false")
  public static boolean checkProject(@Nullable Project project) {
    // True only for a non-null project that is neither disposed nor closed; the contract lets
    // callers treat true as proof of non-null.
    return !(project == null || project.isDisposed() || !project.isOpen());
  }

  private static boolean useNewTypeScriptService(@Nullable Project project) {
    // The same test-mode gate as isServiceEnabled, applied before the project's settings are read.
    if (ApplicationManager.getApplication().isUnitTestMode() && !USE_SERVICE) {
      return false;
    }
    TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    return settings.useService();
  }

  public static boolean shouldUseMainFile(@NotNull TypeScriptCompilerSettings settings) {
    return settings.useMainFile();
  }

  @Nullable
  public static String getActualLibDirectory(@Nullable Project project, @NotNull TypeScriptCompilerSettings settings) {
    // Default or disposed projects, and test mode without USE_SERVICE, return null before any
    // interpreter or package lookup.
    if (project == null || project.isDefault() || project.isDisposed() ||
        (ApplicationManager.getApplication().isUnitTestMode() && !USE_SERVICE)) {
      return null;
    }

    // Resolves the configured interpreter and package, finds the package folder on disk, then
    // looks for service files in it or its "lib" child; a package at /p/node_modules/typescript
    // whose files sit in lib yields /p/node_modules/typescript/lib.
    NodeJsInterpreter nodeInterpreter = getNodeInterpreter(project, settings);
    NodePackageDescriptor descriptor = TypeScriptNodePackageWrapper.createDescriptor(project, settings);
    NodePackage nodePackage = TypeScriptNodePackageWrapper.getPackageFromSettings(project, descriptor, settings, nodeInterpreter);
    String path = nodePackage.getSystemIndependentPath();
    VirtualFile fileByPath = LocalFileSystem.getInstance().findFileByPath(path);
    VirtualFile modulePackage = getTypeScriptLibFromNodeModulePackage(fileByPath);
    return modulePackage == null ? null : modulePackage.getPath();
  }

  @Nullable
  public static VirtualFile getTypeScriptLibFromNodeModulePackage(@Nullable VirtualFile nodeModulePackage) {
    if (nodeModulePackage == null) {
      return null;
    }
    if (hasServiceFiles(nodeModulePackage)) {
      return nodeModulePackage;
    }
    VirtualFile lib = nodeModulePackage.findChild(LIB_DIRECTORY);
    if (lib == null) {
      return null;
    }
    if (hasServiceFiles(lib)) {
      return lib;
    }
    return null;
  }

  public static boolean hasServiceFiles(@NotNull VirtualFile lib) {
    VirtualFile[] children = lib.getChildren();
    if (children != null) {
      for (VirtualFile file : children) {
        // One child whose exact name is in TYPESCRIPT_SERVICE_FILES is enough to return true.
        if (ArrayUtil.contains(file.getName(), TypeScriptCompilerSettings.TYPESCRIPT_SERVICE_FILES)) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  public static String getNormalizedVersionString(@Nullable String version) {
    if (version == null) {
      return null;
    }

    Version parseVersion = Version.parseVersion(version);
    // A string that Version cannot parse gives null; otherwise the parsed version's own string
    // form is returned.
    if (parseVersion == null) {
      return null;
    }
    return parseVersion.toString();
  }

  public static void fillFilePosition(@NotNull TypeScriptFileLocationRequestArgs args,
                                      @NotNull VirtualFile virtualFile,
                                      @NotNull Document document,
                                      int positionInFileOffset) {
    // Offsets inside an injected fragment are mapped to the host document first, so line and
    // column are counted in the real file the service reads.
    if (document instanceof DocumentWindow) {
      positionInFileOffset = ((DocumentWindow)document).injectedToHost(positionInFileOffset);
      document = ((DocumentWindow)document).getDelegate();
    }

    // convert from IDE to service: zero-based to one-based
    int line = document.getLineNumber(positionInFileOffset);
    int offset = positionInFileOffset - document.getLineStartOffset(line);
    args.line = line + 1;
    args.offset = offset + 1;
    args.file = LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(virtualFile));
  }


  @Nullable
  public static NodeJsInterpreter getNodeInterpreter(@NotNull Project project, @NotNull TypeScriptCompilerSettings settings) {
    // The reference is built from the name stored in settings and resolved against the project;
    // the result may be null.
    String interpreterRefName = settings.getNodeInterpreterRefName();
    NodeJsInterpreterRef interpreterRef = NodeJsInterpreterRef.create(interpreterRefName);
    return interpreterRef.resolve(project);
  }

  @Deprecated
  @Nullable
  public static String getNodeInterpreterPath(@NotNull Project project) {
    TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    return JSLanguageServiceUtil.getInterpreterPathIfValid(getNodeInterpreter(project, settings));
  }

  @Nullable
  public static NodeJsInterpreter getNodeInterpreter(@NotNull Project project) {
    TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    // Unlike the two-argument overload, the resolved interpreter is passed through
    // JSLanguageServiceUtil's validity check before it is returned.
    return JSLanguageServiceUtil.getInterpreterIfValid(getNodeInterpreter(project, settings));
  }

  @Contract("!null,_->!null")
  public static String getRelativePath(@NotNull Project project, @Nullable String path) {
    // A null or empty path returns an empty string, so a non-null argument always yields a
    // non-null result.
    if (StringUtil.isEmpty(path)) {
      return StringUtil.notNullize(path);
    }
    // Runs under a read action because it queries the virtual file system and the project file
    // index.
    return ReadAction.compute(() -> {
      VirtualFile fileByPath = LocalFileSystem.getInstance().findFileByPath(path);
      if (fileByPath == null) {
        return path;
      }
      // In dumb mode, or when the project is disposed or closed, the index is not consulted and
      // the path comes back unchanged.
      if (DumbService.isDumb(project) || project.isDisposed() || !project.isOpen()) {
        return path;
      }
      VirtualFile root = ProjectFileIndex.SERVICE.getInstance(project).getContentRootForFile(fileByPath);
      if (root != null) {
        return "/" + VfsUtilCore.getRelativePath(fileByPath, root);
      }

      return path;
    });
  }

  @Nullable
  public static JSLanguageServiceUtil.PsiElementInfo getPsiElementInfo(@Nullable PsiFile file,
                                                                       @NotNull Document document,
                                                                       @Nullable TypeScriptResponseCommon.Location start,
                                                                       @Nullable TypeScriptResponseCommon.Location end) {
    // Either bound missing gives null.
    if (start == null || end == null) return null;

    // convert from service to IDE: one-based to zero-based
    int line = start.line - 1;
    int startOffset = start.offset - 1;

    int endLine = end.line - 1;
    int endOffset = end.offset - 1;

    return JSLanguageServiceUtil.getElementInfo(file, document, line, startOffset, endLine, endOffset);
  }

  @Nullable
  public static <T extends JSLanguageServiceResponse> T deserialize(@NotNull Gson gson, @NotNull JSLanguageServiceAnswer answer, @NotNull Class<T> classToUse) {
    JsonObject element = answer.getElement();

    JsonElement body = element.get("body");
    // A reply without a "body" member gives null rather than an error; other members of the answer
    // are ignored.
    if (body == null) return null;
    return gson.fromJson(body, classToUse);
  }
}
