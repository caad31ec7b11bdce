/*
 * Static helpers for config identity, output refresh and compile scope. A config's id is its file
 * path, and the TypeScriptConfig and VirtualFile overloads produce the same id, so clean commands
 * keyed by config file match. refreshFiles turns paths reported as emitted into VFS files, marks
 * regular files with GENERATED_FILE_MARKER and refreshes them on a pooled thread. That marker is
 * what the startup activity's listener checks when a file is deleted.
 * processEmitFilesAfterCompiling feeds refreshFiles from a JSON array field.
 */
package com.intellij.lang.typescript.compiler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.ide.util.scopeChooser.ScopeChooserUtils;
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigFileType;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptCompilerConfigUtil {

  @NotNull
  public static String getConfigIdByConfig(@NotNull TypeScriptConfig config) {
    return getConfigIdByConfig(config.getConfigFile());
  }

  public static String getConfigIdByConfig(@NotNull VirtualFile file) {
    return JSHighlightingInfoBuilder.toPath(file);
  }

  @Nullable
  public static String getConfigIdForFile(@Nullable Project project, @NotNull VirtualFile file) {
    // Returns null when no config covers the file, for example when the file lies outside every
    // tsconfig's reach.
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(project, file);
    return config == null ? null : getConfigIdByConfig(config);
  }

  public static boolean isConfig(FileType fileType) {
    return fileType instanceof TypeScriptConfigFileType;
  }

  @Nullable
  public static TypeScriptConfig getConfigForFile(@Nullable Project project, @NotNull VirtualFile file) {
    return TypeScriptConfigUtil.getConfigForFile(project, file);
  }

  @Nullable
  public static String normalizeNameAndPath(@NotNull VirtualFile file) {
    return JSLanguageServiceUtil.normalizeNameAndPath(file);
  }

  public static final String SOURCE_MAP = "--sourceMap";

  public static void refreshFiles(@NotNull Project project, @NotNull Collection<String> files) {
    // The whole task runs on a pooled thread so the caller never waits for VFS lookups or the
    // refresh; lookups happen inside a read action.
    Runnable runnable = () -> {
      final Collection<VirtualFile> result = ReadAction.compute(() -> {
        if (project.isDisposed()) {
          // A disposed project yields an empty result, which ends the task before any refresh.
          return ContainerUtil.emptyList();
        }
        Set<VirtualFile> dirtyFiles = ContainerUtil.newHashSet();
        for (String filePath : files) {
          // Backslashes are turned into forward slashes because LocalFileSystem lookups expect
          // system-independent paths.
          filePath = FileUtil.toSystemIndependentName(filePath);
          VirtualFile file = LocalFileSystem.getInstance().findFileByPath(filePath);
          if (file != null) {
            dirtyFiles.add(file);
          }
          else {
            // An output just written may not be in the VFS yet, so its parent is refreshed
            // instead. For example, if out/a.js is unknown but out exists, out is marked and the
            // recursive refresh discovers a.js.
            String parentDir = VfsUtil.getParentDir(filePath);
            if (StringUtil.isEmpty(parentDir)) {
              continue;
            }
            file = LocalFileSystem.getInstance().findFileByPath(parentDir);
            // If the parent is unknown too, the path is dropped silently.
            if (file != null) {
              dirtyFiles.add(file);
            }
          }
        }
        for (VirtualFile file : dirtyFiles) {
          // Only regular files get the marker; directories are refreshed but never marked as
          // generated.
          if(!file.isDirectory()) {
            Boolean data = file.getUserData(JSLanguageServiceQueue.GENERATED_FILE_MARKER);
            if (!Boolean.TRUE.equals(data)) {
              file.putUserData(JSLanguageServiceQueue.GENERATED_FILE_MARKER, Boolean.TRUE);
            }
          }
        }
        return dirtyFiles;
      });
      if (result.isEmpty()) {
        return;
      }
      // The refresh is synchronous and recursive and reloads children, which is acceptable because
      // this already runs off the caller's thread.
      VfsUtil.markDirtyAndRefresh(false, true, true, VfsUtilCore.toVirtualFileArray(result));
    };
    ApplicationManager.getApplication().executeOnPooledThread(runnable);
  }

  public static void processEmitFilesAfterCompiling(@NotNull Project project, @NotNull JsonObject objectWithFiles, @NotNull String fieldName) {
    // A missing field means nothing was emitted and nothing happens; an empty array also returns
    // before any pooled task is scheduled.
    JsonElement emitFiles = objectWithFiles.get(fieldName);
    if (emitFiles != null) {
      assert emitFiles.isJsonArray();
      List<String> files = jsonArrayToStringArray(emitFiles);
      if (files.isEmpty()) {
        return;
      }
      refreshFiles(project, files);
    }
  }

  @NotNull
  public static List<String> jsonArrayToStringArray(JsonElement emitFiles) {
    // Each element is read with getAsString, so the array is expected to hold only string paths.
    return ContainerUtil.map(ContainerUtil.newArrayList(emitFiles.getAsJsonArray()), JsonElement::getAsString);
  }

  @NotNull
  public static GlobalSearchScope getCompileScope(@NotNull Project project) {
    return ScopeChooserUtils.findScopeByName(project, TypeScriptCompilerSettings.getSettings(project).getScopeName());
  }
}
