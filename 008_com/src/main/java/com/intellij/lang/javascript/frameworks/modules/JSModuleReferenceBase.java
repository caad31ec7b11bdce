package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.ResolvedModuleInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One component of a module path ("./a/b"): the components before the last name folders; the last one names a file that
 * may leave out one of the implicit extensions, or a folder that stands for its main file (package.json's "main") or its
 * index file.
 */
public class JSModuleReferenceBase extends FileReference implements JSModuleBaseReference {
  /**
   * Order matters: the first extension that names a file wins.
   */
  private final @NotNull String[] myExtensions;

  public JSModuleReferenceBase(String text, int index, TextRange range, FileReferenceSet set, @NotNull String[] extensions) {
    super(set, range, index, text);
    myExtensions = extensions;
  }

  public @NotNull String[] getImplicitExtensions() {
    return myExtensions;
  }

  @Override
  public int getWeight() {
    // Every component of a module path gets the default module weight.
    return ModuleTypes.DEFAULT.weight();
  }

  /** The template of the file a quick fix creates for a path that names none; null: none is offered. */
  public @Nullable String getNewFileTemplateName() {
    return null;
  }

  /** Whether "a" is looked for as a with an implicit extension before a file named exactly "a". */
  protected boolean isPreferImplicitExtension() {
    return false;
  }

  /** Whether the last component may resolve to a folder that has no main or index file. */
  protected boolean isAllowFolders() {
    return false;
  }

  /** Whether the whole path is relative to the file it is written in ("./a", "../b"). */
  public boolean isRelativeCommonPath() {
    // This looks at the whole path's text, not at this component alone.
    return JSModuleFileReferenceSet.isRelative(getFileReferenceSet().getPathString());
  }

  @Override
  protected ResolveResult[] innerResolveInContext(String text, PsiFileSystemItem context, boolean caseSensitive) {
    List<ResolveResult> results = new ArrayList<>();
    innerResolveInContext(text, context, results, caseSensitive);
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  protected void innerResolveInContext(@NotNull String referenceText, @NotNull PsiFileSystemItem context,
                                       @NotNull Collection<ResolveResult> results, boolean caseSensitive) {
    // A component before the last must name a child exactly. Extensions and index files apply only
    // to the last one.
    if (!isLast()) {
      addItem(findChild(context, referenceText, caseSensitive), results);
      return;
    }
    // When extensions are preferred, "a" resolves to a.js even if a file "a" exists. The exact
    // name and a folder's main or index file are tried only when no extension matches.
    if (isPreferImplicitExtension()) {
      filterImplicitElementsResolveInContext(referenceText, context, results, caseSensitive);
      if (results.isEmpty()) innerResolveWithoutImplicitExtensions(referenceText, context, results, caseSensitive);
      return;
    }
    // as node looks for a module: the file itself, the name with an extension, then the folder
    VirtualFile exact = findChild(context, referenceText, caseSensitive);
    // An exact file is taken as it is, without trying extensions. When the name is missing or is a
    // folder, "a.js" wins over the folder "a".
    if (exact == null || exact.isDirectory()) {
      filterImplicitElementsResolveInContext(referenceText, context, results, caseSensitive);
      if (!results.isEmpty()) return;
    }
    // This is reached with an exact file, or with nothing found by extension. A folder here
    // resolves through its main or index file.
    innerResolveWithoutImplicitExtensions(referenceText, context, results, caseSensitive);
  }

  /** The item named exactly so: a file, or a folder's main or index file (the folder itself where folders are allowed). */
  protected void innerResolveWithoutImplicitExtensions(@NotNull String referenceText, @NotNull PsiFileSystemItem context,
                                                       @NotNull Collection<ResolveResult> results, boolean caseSensitive) {
    VirtualFile file = findChild(context, referenceText, caseSensitive);
    if (file == null) return;
    // A folder as the last component stands for its main or index file. A folder before the last
    // is added itself.
    if (file.isDirectory() && isLast()) {
      Collection<ResolveResult> indexFiles = getDirectIndexFiles(file);
      if (!indexFiles.isEmpty()) {
        results.addAll(indexFiles);
        return;
      }
      // A folder with neither resolves to nothing unless folders are allowed.
      if (!isAllowFolders()) return;
    }
    addItem(file, results);
  }

  /** The files the name stands for with one of the implicit extensions. */
  protected void filterImplicitElementsResolveInContext(@NotNull String text, @NotNull PsiFileSystemItem context,
                                                        @NotNull Collection<ResolveResult> results, boolean caseSensitive) {
    // A hook for subclasses. By default it tries this reference's extensions in order.
    innerResolveWithExtensions(text, context, results, caseSensitive, myExtensions);
  }

  /** The first file named text with one of the extensions, tried in order. */
  protected void innerResolveWithExtensions(@NotNull String text, @NotNull PsiFileSystemItem context,
                                            @NotNull Collection<ResolveResult> results, boolean caseSensitive,
                                            @NotNull String[] extensions) {
    for (String extension : extensions) {
      VirtualFile file = findChild(context, text + extension, caseSensitive);
      // A folder named "a.js" does not count, and the loop moves on to the next extension.
      if (file != null && !file.isDirectory()) {
        addItem(file, results);
        return;
      }
    }
  }

  /** What a folder stands for as a module: the main file its package.json names, else its index file. */
  protected @NotNull Collection<ResolveResult> getDirectIndexFiles(@NotNull VirtualFile directoryFile) {
    // The search uses this reference's extensions, through getNodeModuleSearchProcessor.
    ResolvedModuleInfo info = getNodeModuleSearchProcessor().loadDirectory(null, directoryFile, ModuleType.NODE_MODULES_DIR, true);
    // A main that is a folder gives nothing.
    if (info == null || info.getModuleMainFile().isDirectory()) return Collections.emptyList();
    List<ResolveResult> results = new ArrayList<>();
    addItem(info.getModuleMainFile(), results);
    return results;
  }

  protected NodeModuleDirectorySearchProcessor getNodeModuleSearchProcessor() {
    // A new processor for each call, reporting this reference's extensions.
    return new NodeModuleDirectorySearchProcessor() {
      @Override
      protected String[] getExtensions() {
        return myExtensions;
      }
    };
  }

  private void addItem(@Nullable VirtualFile file, @NotNull Collection<ResolveResult> results) {
    if (file == null) return;
    PsiManager manager = getElement().getManager();
    // A file or folder the PsiManager has no item for is left out.
    PsiFileSystemItem item = file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
    if (item != null) results.add(new PsiElementResolveResult(item));
  }

  private static @Nullable VirtualFile findChild(@NotNull PsiFileSystemItem context, @NotNull String name, boolean caseSensitive) {
    VirtualFile dir = context.getVirtualFile();
    if (dir == null || !dir.isDirectory()) return null;
    // An empty name or "." gives the folder itself. ".." gives its parent, which is null at a
    // root.
    if (name.isEmpty() || ".".equals(name)) return dir;
    if ("..".equals(name)) return dir.getParent();
    // The first child that matches wins. Without case sensitivity that child is one of several
    // names that differ only in case.
    for (VirtualFile child : dir.getChildren()) {
      if (caseSensitive ? child.getName().equals(name) : child.getName().equalsIgnoreCase(name)) return child;
    }
    return null;
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    // The old text is the canonical text, so its extension decides the new text.
    return super.handleElementRename(fixExtension(newElementName, getCanonicalText()));
  }

  /**
   * The new text of the component when its file is renamed: written without an extension, it stays without one (the new
   * name's implicit extension is dropped).
   */
  protected String fixExtension(@Nullable String newName, @Nullable String oldRefText) {
    // Written with an extension, the new name is kept whole. With extensions [".js"], "./util.js"
    // becomes "helpers.js" and "./util" becomes "helpers".
    if (newName == null || findExtension(oldRefText, myExtensions) != null) return newName;
    String extension = findExtension(newName, myExtensions);
    return extension == null ? newName : newName.substring(0, newName.length() - extension.length());
  }

  /** The longest of the extensions that the name ends with, or null. */
  public static @Nullable String findExtension(@Nullable String name, @NotNull String[] extensions) {
    if (name == null) return null;
    String found = null;
    for (String extension : extensions) {
      // The longest match wins: with ".ts" and ".d.ts", "a.d.ts" gives ".d.ts".
      if (name.endsWith(extension) && (found == null || extension.length() > found.length())) found = extension;
    }
    return found;
  }
}
