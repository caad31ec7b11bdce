package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.javascript.JSFileReference;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The import path choices of the place's code style (extension, path mappings) for a file (and element) to import. */
public class JSImportPathConfigurationImpl implements JSImportPathConfiguration {
  @NotNull private final PsiElement myPlace;
  @Nullable private final PsiElement myElementToImport;
  @NotNull private final VirtualFile myFileToImport;
  private final boolean myUseExistingImports;

  /**
   * This form imports the whole file and does not reuse the file's existing imports.
   */
  public JSImportPathConfigurationImpl(@NotNull PsiElement place, @NotNull VirtualFile fileToImport) {
    this(place, null, fileToImport, false);
  }

  public JSImportPathConfigurationImpl(@NotNull PsiElement place, @Nullable PsiElement elementToImport, @NotNull VirtualFile fileToImport,
                                       boolean useExistingImports) {
    myPlace = place;
    myElementToImport = elementToImport;
    myFileToImport = fileToImport;
    myUseExistingImports = useExistingImports;
  }

  @Override
  public boolean forceExtension() {
    // The code style is read on every call, not stored, so setting changes show up at once.
    return JSCodeStyleSettings.getSettings(myPlace).USE_EXPLICIT_JS_EXTENSION;
  }

  @Override
  public boolean isProcessRootPaths() {
    // Always false: names relative to project roots are never tried with this configuration.
    return false;
  }

  @NotNull
  @Override
  public VirtualFile getFileToImport() {
    return myFileToImport;
  }

  @NotNull
  @Override
  public PsiElement getPlace() {
    return myPlace;
  }

  @Nullable
  @Override
  public PsiElement getElementToImport() {
    return myElementToImport;
  }

  @Nullable
  @Override
  public TypeScriptConfig getTsConfig() {
    PsiFile file = myPlace.getContainingFile();
    // The original file is used so that a copy of the place, one with no file of its own, still
    // finds the real file's tsconfig. The result is null without a containing file or a virtual
    // file.
    VirtualFile vFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    return vFile != null ? TypeScriptConfigUtil.getConfigForFile(myPlace.getProject(), vFile) : null;
  }

  @Override
  public boolean useExistingImports() {
    return myUseExistingImports;
  }

  @Override
  public boolean usePathMappings() {
    // Every option but NEVER allows mapped names.
    return JSCodeStyleSettings.getSettings(myPlace).USE_PATH_MAPPING != JSCodeStyleSettings.PathMappingOption.NEVER;
  }

  @Override
  public boolean relativeForSamePathMappings() {
    // Only DIFFERENT_PATHS gives a relative name between two files under the same mapping; other
    // options give the mapped name.
    return JSCodeStyleSettings.getSettings(myPlace).USE_PATH_MAPPING == JSCodeStyleSettings.PathMappingOption.DIFFERENT_PATHS;
  }

  @Override
  public String @NotNull [] extensions() {
    // The default implicit extensions of JSFileReference are used, not ones from the code style.
    return JSFileReference.IMPLICIT_EXTENSIONS;
  }
}
