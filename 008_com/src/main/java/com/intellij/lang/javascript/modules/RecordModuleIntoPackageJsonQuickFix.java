package com.intellij.lang.javascript.modules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records an installed module (its version in node_modules) into a package.json's dependencies section.
 */
public abstract class RecordModuleIntoPackageJsonQuickFix implements LocalQuickFix, JSModulesQuickFix {
  private final InstallNodeModuleQuickFix.ModuleElement myModuleElement;
  private final List<VirtualFile> myPackageJsonFiles;
  private final VirtualFile myNodeModules;

  protected RecordModuleIntoPackageJsonQuickFix(@NotNull InstallNodeModuleQuickFix.ModuleElement moduleElement,
                                                @NotNull Collection<? extends VirtualFile> packageJsonFiles,
                                                @NotNull VirtualFile nodeModules) {
    myModuleElement = moduleElement;
    // The candidates are copied, so later changes to the caller's collection do not change the
    // popup's choices.
    myPackageJsonFiles = new ArrayList<>(packageJsonFiles);
    myNodeModules = nodeModules;
  }

  /** The package.json section the module goes into. */
  @NotNull
  protected abstract String getSection();

  @NotNull
  @Override
  public String getFamilyName() {
    return "Record module into package.json " + getSection();
  }

  /**
   * The fix runs outside a write action: it shows a chooser and writes package.json through
   * java.nio, not through a document.
   */
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    String moduleName = myModuleElement.getModuleName();
    // Without a module name there is nothing to record, so no popup is shown.
    if (moduleName == null) return;
    InstallNodeModuleQuickFix.showSelectPackagePopupIfRequired(project, myPackageJsonFiles, packageJson -> {
      // A chosen file that is gone is made again in the project's folder before recording.
      PsiFile psi = ensurePackageJsonExist(project, packageJson, null);
      if (psi != null) record(psi.getVirtualFile(), moduleName);
    });
  }

  private void record(@NotNull VirtualFile packageJson, @NotNull String moduleName) {
    // The installed module is looked up as node_modules/NAME/package.json under this folder.
    VirtualFile modulePackageJson = myNodeModules.findFileByRelativePath("node_modules/" + moduleName + "/package.json");
    try {
      // "*" stays when the module's package.json is missing or has no version; otherwise "4.17.21"
      // becomes "^4.17.21".
      String version = "*";
      if (modulePackageJson != null) {
        JsonElement installed = JsonParser.parseString(new String(modulePackageJson.contentsToByteArray(), StandardCharsets.UTF_8));
        if (installed.isJsonObject() && installed.getAsJsonObject().has("version")) {
          version = "^" + installed.getAsJsonObject().get("version").getAsString();
        }
      }
      // The file is read from disk below, so unsaved editor changes must be on disk first or the
      // write would drop them.
      FileDocumentManager.getInstance().saveAllDocuments();
      Path path = Path.of(packageJson.getPath());
      JsonElement root = JsonParser.parseString(Files.readString(path));
      // A root that is not an object is replaced, and its content is not kept.
      JsonObject object = root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
      JsonObject section = object.has(getSection()) && object.get(getSection()).isJsonObject()
                           ? object.getAsJsonObject(getSection()) : new JsonObject();
      // An existing entry for the module is overwritten. JsonObject keeps insertion order, so
      // other entries keep their place.
      section.addProperty(moduleName, version);
      object.add(getSection(), section);
      // HTML escaping is off so that characters such as "<", ">" and "=" in version ranges are
      // written as they are.
      Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
      Files.writeString(path, gson.toJson(object) + "\n");
      // A synchronous, non-recursive refresh lets the virtual file system see the new content.
      packageJson.refresh(false, false);
    }
    catch (IOException | RuntimeException ignored) {
    }
  }

  /** The package.json (made in the project's folder, as "{}", when there is none), or null when none can be had. */
  @Nullable
  public static PsiFile ensurePackageJsonExist(@NotNull Project project, @Nullable VirtualFile packageJson, @Nullable VirtualFile dir) {
    // A file that is no longer valid is treated like a missing one.
    if (packageJson == null || !packageJson.isValid()) {
      // The given folder wins over the project's base path.
      String basePath = dir != null ? dir.getPath() : project.getBasePath();
      if (basePath == null) return null;
      Path path = Path.of(basePath, "package.json");
      try {
        // An existing package.json is never overwritten; only a missing one is created as "{}".
        if (!Files.exists(path)) Files.writeString(path, "{\n}\n");
      }
      catch (IOException e) {
        return null;
      }
      // A refresh is needed so that the virtual file system finds the file just written.
      packageJson = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(path.toFile());
      if (packageJson == null) return null;
    }
    // The result is null when no PSI file exists for the found file.
    return PsiManager.getInstance(project).findFile(packageJson);
  }
}
