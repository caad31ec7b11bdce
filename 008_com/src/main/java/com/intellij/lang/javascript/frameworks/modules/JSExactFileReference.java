/*
 * Resolves a reference to one of several candidate absolute paths: multiResolve goes through
 * ResolveCache, which calls multiResolveInner when it holds no result. Paths are tried in order,
 * each first as written and then with each extension appended. By default the first hit ends the
 * search, while a directoryOnly subclass gathers every hit. Unless directoryOnly holds, a found
 * directory is then replaced by the main file the Node module processor reads for it, or kept as
 * is when there is none.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.ResolvedModuleInfo;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.PsiFileReference;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSExactFileReference extends PsiPolyVariantReferenceBase<PsiElement> implements JSModuleBaseReference, PsiFileReference {

  /**
   * Static resolver so ResolveCache can key results by reference.
   */
  private static final ResolveCache.PolyVariantResolver<JSExactFileReference> RESOLVER = (reference, incompleteCode) -> reference.multiResolveInner();

  /**
   * Candidate paths in priority order; null entries are skipped by findFileOrDirectory.
   */
  private final @NotNull Collection<String> myPaths;
  private final @NotNull String[] myExtensions;

  public JSExactFileReference(@NotNull PsiElement context, @NotNull TextRange range, @NotNull Collection<String> filePaths,
                              @Nullable String[] extensions) {
    super(context, range, true);
    myPaths = filePaths;
    // Null extensions become an empty array, so later loops need no null check.
    myExtensions = extensions == null ? ArrayUtil.EMPTY_STRING_ARRAY : extensions;
  }

  @Override
  public @NotNull ResolveResult[] multiResolve(boolean incompleteCode) {
    // Results are cached per reference, so multiResolveInner runs again only once the cache is
    // dropped.
    final ResolveResult[] results = ResolveCache.getInstance(myElement.getProject())
      .resolveWithCaching(this, RESOLVER, false, incompleteCode);
    return results;
  }

  protected @NotNull ResolveResult[] multiResolveInner() {
    final SmartList<PsiElement> result = new SmartList<>();
    for (String path : myPaths) {
      final PsiElement resolvedElement = findFileOrDirectory(getElement(), path, myExtensions);
      if (resolvedElement == null) {
        continue;
      }
      result.add(resolvedElement);
      // With paths [a, b] that both exist, the base class yields only a, while directoryOnly
      // yields a and b.
      if (!directoryOnly()) {
        // File or package itself.
        break;
      }
    }
    return getResolveResults(result);
  }

  protected @NotNull ResolveResult[] getResolveResults(@NotNull List<PsiElement> results) {
    final SmartList<ResolveResult> resolveResult = new SmartList<>();
    for (PsiElement result : results) {
      // Only outside directoryOnly mode is a directory swapped for its package main file; with no
      // main file it stays a plain result.
      if (result instanceof PsiDirectory && !directoryOnly()) {
        ResolveResult[] elements = resolveForNpmPackages(result);
        if (elements != null) {
          ContainerUtil.addAll(resolveResult, elements);
          continue;
        }
      }
      resolveResult.add(new JSResolveResult(result));
    }
    return resolveResult.toArray(ResolveResult.EMPTY_ARRAY);
  }

  protected boolean directoryOnly() {
    return false;
  }

  protected @Nullable PsiElement findFileOrDirectory(@NotNull PsiElement context, @Nullable String path, @NotNull String[] extensions) {
    if (path == null) {
      return null;
    }
    VirtualFile file = findFileByPath(path);
    // The bare path wins even when it is a directory, and suffixed candidates count only when they
    // are files: with extensions [.js] and path lib, an existing lib directory is returned before
    // lib.js is tried.
    if (file == null && extensions.length > 0) {
      for (String extension : extensions) {
        final VirtualFile pathWithExtension = findFileByPath(path + extension);
        if (pathWithExtension != null && !pathWithExtension.isDirectory()) {
          file = pathWithExtension;
          break;
        }
      }
    }
    if (file != null) {
      final PsiManager manager = context.getManager();
      return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
    }
    return null;
  }

  protected VirtualFile findFileByPath(@NotNull String path) {
    // Paths are looked up in the file system of the host's own file, or the local file system when
    // the element has none, after separators are turned into forward slashes.
    final VirtualFile file = PsiUtilCore.getVirtualFile(myElement);
    //noinspection ConstantConditions
    return (file == null ? LocalFileSystem.getInstance() : file.getFileSystem()).findFileByPath(FileUtil.toSystemIndependentName(path));
  }

  protected @Nullable ResolveResult[] resolveForNpmPackages(@NotNull PsiElement result) {
    final ResolveResult resolveResult = resolveForNpmPackages(result, createNodeProcessor());
    return resolveResult == null ? null : new ResolveResult[] {resolveResult};
  }

  /**
   * Returns null unless the element is a directory whose package main file exists, is not a
   * directory and has a PSI file.
   */
  public static @Nullable ResolveResult resolveForNpmPackages(@Nullable PsiElement result,
                                                              @NotNull NodeModuleDirectorySearchProcessor processor) {
    if (!(result instanceof PsiDirectory)) {
      return null;
    }
    VirtualFile file = ((PsiDirectory)result).getVirtualFile();
    VirtualFile mainFile = resolveForNpmPackages(file, processor);
    if (mainFile == null) {
      return null;
    }
    final PsiFile mainPsiFile = result.getManager().findFile(mainFile);
    //noinspection ConstantConditions
    return mainPsiFile == null ? null : new PsiElementResolveResult(mainPsiFile);
  }

  public static VirtualFile resolveForNpmPackages(@NotNull VirtualFile file, @NotNull NodeModuleDirectorySearchProcessor processor) {
    // Loads the directory as a node_modules package; a main file that is itself a directory is
    // rejected.
    ResolvedModuleInfo info = processor.loadDirectory(null, file, ModuleType.NODE_MODULES_DIR, true);
    if (info != null) {
      VirtualFile mainFile = info.getModuleMainFile();
      if (!mainFile.isDirectory()) {
        return mainFile;
      }
    }
    return null;
  }

  protected NodeModuleDirectorySearchProcessor createNodeProcessor() {
    return NodeModuleDirectorySearchProcessor.PROCESSOR;
  }

  @Override
  public int getWeight() {
    return ModuleTypes.PATH_MAPPING.weight();
  }
}
