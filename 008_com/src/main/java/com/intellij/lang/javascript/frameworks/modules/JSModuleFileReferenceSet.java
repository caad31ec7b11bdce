package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSFileReference;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The references of a module path, one per component: a relative path ("./a", "../b") starts in the folder of the file
 * it is written in, an absolute one at the root, and a bare name ("lodash/fp") in the node_modules folders of that folder
 * and the folders above it.
 */
public class JSModuleFileReferenceSet extends FileReferenceSet {
  private final @Nullable String myTemplateName;

  public JSModuleFileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement,
                                  @Nullable PsiReferenceProvider provider, @Nullable String templateName) {
    // Case sensitivity follows the file system of the element's file.
    super(str, element, startInElement, provider, JSFileReferencesUtil.isCaseSensitive(element), true, null);
    myTemplateName = templateName;
  }

  public @Nullable String getTemplateName() {
    return myTemplateName;
  }

  public static boolean isRelative(@NotNull String path) {
    // Only exact "." and "..", or a "./" or "../" prefix, count. ".a" and "..a" are bare names.
    return path.equals(".") || path.equals("..") || path.startsWith("./") || path.startsWith("../");
  }

  @Override
  public @NotNull Collection<PsiFileSystemItem> getDefaultContexts() {
    // An absolute path keeps the base class's contexts.
    if (isAbsolutePathReference()) return super.getDefaultContexts();
    PsiFile file = getElement().getContainingFile();
    // With no containing file there is no context, and every component stays unresolved.
    if (file == null) return Collections.emptyList();
    // The original file, so a copy made for completion resolves from the real file's folder.
    return getContextByFileSystemItem(file.getOriginalFile());
  }

  /** Where a path of the file starts: a relative one in the folder of the file, another in the node_modules folders above it. */
  protected @NotNull Collection<PsiFileSystemItem> getContextByFileSystemItem(@NotNull PsiFileSystemItem file) {
    // A bare name is looked for only in node_modules folders, here without their "@types" folders.
    if (!isRelative(getPathString())) {
      // LinkedHashSet keeps the nearest-first order and drops a folder met twice.
      Set<PsiFileSystemItem> result = new LinkedHashSet<>();
      addNodeModulesDirContexts(getElement().getProject(), getElement(), result, this, false);
      return result;
    }
    VirtualFile virtualFile = file.getVirtualFile();
    VirtualFile parent = virtualFile == null ? null : virtualFile.getParent();
    // A file with no virtual file or no parent folder gives no context.
    PsiDirectory directory = parent == null ? null : PsiManager.getInstance(file.getProject()).findDirectory(parent);
    return directory == null ? Collections.emptyList() : Collections.singletonList(directory);
  }

  /**
   * Adds the node_modules folders of the element's folder and of the folders above it, nearest first; with typesFolders
   * also each one's "@types" folder (where a package's TypeScript declarations live).
   */
  public static void addNodeModulesDirContexts(@NotNull Project project, @NotNull PsiElement element,
                                               @NotNull Collection<PsiFileSystemItem> result, @NotNull FileReferenceSet set,
                                               boolean typesFolders) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    // A file without a virtual file adds nothing to result.
    if (virtualFile == null) return;
    PsiManager manager = PsiManager.getInstance(project);
    NodeModuleSearchUtil.processUpNodeModulesDirs(project, virtualFile, nodeModulesDir -> {
      PsiDirectory directory = manager.findDirectory(nodeModulesDir);
      if (directory != null) result.add(directory);
      // A child named "@types" that is not a folder is skipped.
      VirtualFile types = typesFolders ? nodeModulesDir.findChild("@types") : null;
      PsiDirectory typesDirectory = types == null || !types.isDirectory() ? null : manager.findDirectory(types);
      if (typesDirectory != null) result.add(typesDirectory);
      // true goes on to the next folder up, so every level's node_modules is added.
      return true;
    });
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    // Each component carries the implicit extensions and the template name used for a new-file
    // quick fix.
    return new JSFileReference(text, index, range, this, JSFileReference.IMPLICIT_EXTENSIONS, myTemplateName);
  }
}
