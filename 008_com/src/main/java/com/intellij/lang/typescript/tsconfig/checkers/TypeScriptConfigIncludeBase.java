package com.intellij.lang.typescript.tsconfig.checkers;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileInclude;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which files a tsconfig takes in: those of its "files" list, and the TypeScript files (JavaScript ones too with "allowJs") that
 * its kind of inclusion accepts and its "exclude" patterns do not exclude.
 */
public abstract class TypeScriptConfigIncludeBase implements TypeScriptFileInclude {
  @NotNull protected final TypeScriptConfig myConfig;

  /**
   * Built once per instance, on first use. A null expression means nothing is excluded.
   */
  private final NotNullLazyValue<Pattern[]> myExclude = NotNullLazyValue.createValue(() -> {
    String regexp = TypeScriptConfigUtil.getRegularExpressionForGlobPattern(getConfig().getExcludePatterns(),
                                                                            getConfig().getConfigDirectory(),
                                                                            TypeScriptConfigUtil.WildCardType.EXCLUDE);
    return regexp == null ? new Pattern[0] : new Pattern[]{Pattern.compile(regexp)};
  });

  protected TypeScriptConfigIncludeBase(@NotNull TypeScriptConfig config) {
    myConfig = config;
  }

  @NotNull
  protected TypeScriptConfig getConfig() {
    return myConfig;
  }

  @Override
  public boolean accept(@NotNull VirtualFile file) {
    return isIncluded(file, file.isDirectory());
  }

  /** Whether the file (or folder: whether files under it may be taken in) is taken in. */
  public boolean isIncluded(@NotNull VirtualFile file, boolean isDirectory) {
    // A listed file is taken in even when excluded or of another type. A folder is never treated
    // as listed.
    if (!isDirectory && myConfig.isFromFileList(file)) return true;
    // Folders skip the extension check, since files of any type may lie below them.
    if (!isDirectory && !isSupportedFile(file)) return false;
    String path = file.getPath();
    // An exclusion wins over what the kind of inclusion accepts.
    return !isExcluded(path) && acceptPath(path, isDirectory);
  }

  /** Whether the kind of inclusion takes the path in (exclusions apart). */
  protected abstract boolean acceptPath(@NotNull String path, boolean isDirectory);

  /** Whether anything beyond the files list is taken in (so the folders are walked for root files). */
  protected boolean hasPatterns() {
    return true;
  }

  protected boolean isExcluded(@NotNull String path) {
    for (Pattern pattern : myExclude.getValue()) {
      // find(), so a match anywhere in the path counts unless the expression anchors it.
      if (pattern.matcher(path).find()) return true;
    }
    return false;
  }

  private boolean isSupportedFile(@NotNull VirtualFile file) {
    String name = file.getName();
    // ".d.ts" files pass through the ".ts" suffix as well.
    for (String extension : TypeScriptFileImportsResolver.TS_EXTENSIONS) {
      if (name.endsWith(extension)) return true;
    }
    return myConfig.allowJs() && TypeScriptFileImportsResolver.hasJsExtension(name);
  }

  @NotNull
  @Override
  public Set<VirtualFile> getRootFiles(@NotNull Project project) {
    // Insertion order puts the listed files first, in list order, then the walked ones, with no
    // duplicates.
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (VirtualFile file : myConfig.getFileList()) {
      // Invalid entries and folders in the files list are dropped.
      if (file.isValid() && !file.isDirectory()) result.add(file);
    }
    if (hasPatterns()) collect(myConfig.getConfigDirectory(), result);
    return result;
  }

  private void collect(@Nullable VirtualFile directory, @NotNull Set<VirtualFile> result) {
    if (directory == null || !directory.isValid()) return;
    for (VirtualFile child : directory.getChildren()) {
      // Hidden files and folders (such as ".git") are never walked or taken in.
      if (child.getName().startsWith(".")) continue;
      if (child.isDirectory()) {
        // Folders are checked only against the exclusions, not against acceptPath, so every folder
        // that is not excluded is walked.
        if (!isExcluded(child.getPath())) collect(child, result);
      }
      else if (isIncluded(child, false)) {
        result.add(child);
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    // The class must match too: two kinds of inclusion for one configuration file are not equal.
    return o != null && o.getClass() == getClass() &&
           myConfig.getConfigFile().equals(((TypeScriptConfigIncludeBase)o).myConfig.getConfigFile());
  }

  @Override
  public int hashCode() {
    return myConfig.getConfigFile().hashCode();
  }
}
