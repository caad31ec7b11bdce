/*
 * Resolves the path in a JSON string literal to a config file, treating each path segment as a
 * soft module reference that tries the .json extension. Absolute paths use the default contexts.
 * Relative paths resolve against the containing file's directory. Bare names also search
 * node_modules directories. When a segment names a directory, it resolves to the tsconfig.json
 * inside it. Inside node_modules, a package directory is first resolved through the tsconfig field
 * of its package.json, then by a module named tsconfig.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.ResolvedModuleInfo;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.frameworks.modules.JSModuleFileReferenceSet;
import com.intellij.lang.javascript.frameworks.modules.JSModuleReferenceBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptExtendsConfigReferenceSet extends FileReferenceSet {

  private static final String[] EXTENSIONS = new String[] { ".json" };

  public TypeScriptExtendsConfigReferenceSet(@NotNull final JsonStringLiteral element) {
    // Start offset 1 skips the literal's opening quote, so segment ranges line up with the text
    // inside the quotes; case sensitivity follows JSFileReferencesUtil for this element.
    super(element.getValue(), element, 1, null, JSFileReferencesUtil.isCaseSensitive(element));
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> getDefaultContexts() {
    Collection<PsiFileSystemItem> contexts = super.getDefaultContexts();
    if (isAbsolutePathReference()) {
      return contexts;
    }

    final String pathString = getPathString();
    // Relative paths resolve only against the parent directory, never against node_modules.
    if (JSModuleFileReferenceSet.isRelative(pathString)) {
      return getParentDirectoryContext();
    }
    // For bare names the default contexts come first and node_modules directories follow; the
    // linked set keeps that order and drops duplicates.
    final Set<PsiFileSystemItem> result = ContainerUtil.newLinkedHashSet(contexts);
    PsiElement element = getElement();
    Project project = element.getProject();
    JSModuleFileReferenceSet.addNodeModulesDirContexts(project, element, result, this, false);
    return result;
  }

  @Override
  protected boolean isSoft() {
    // Soft, so a path that does not resolve is not reported as an unresolved reference error.
    return true;
  }

  @Override
  public FileReference createFileReference(final TextRange range, final int index, final String text) {
    return new JSModuleReferenceBase(text, index, range, this, EXTENSIONS) {
      // a directory reference resolves to the tsconfig.json inside it
      @NotNull
      @Override
      protected Collection<ResolveResult> getDirectIndexFiles(@NotNull VirtualFile directoryFile) {
        VirtualFile file = directoryFile.findChild("tsconfig.json");
        // A missing tsconfig.json child, or one with no PSI file, gives an empty result rather
        // than null.
        if (file == null) {
          return Collections.emptyList();
        }
        PsiFile psiFile = getElement().getManager().findFile(file);
        if (psiFile == null) {
          return Collections.emptyList();
        }
        else {
          return Collections.singleton(new PsiElementResolveResult(psiFile));
        }
      }

      @Override
      protected NodeModuleDirectorySearchProcessor getNodeModuleSearchProcessor() {
        // Lookup inside node_modules only considers the .json extension.
        return new NodeModuleDirectorySearchProcessor() {
          @Override
          protected String[] getExtensions() {
            return EXTENSIONS;
          }

          @Nullable
          @Override
          public ResolvedModuleInfo loadDirectory(@Nullable VirtualFile moduleSourceRoot,
                                                  @NotNull VirtualFile dir,
                                                  @NotNull ModuleType type,
                                                  boolean respectPackageJson) {
            // With no source root given, the directory itself serves as the root.
            if (moduleSourceRoot == null) {
              moduleSourceRoot = dir;
            }
            // package.json is read only when the caller asks for it, and a null result from it
            // falls through to the plain tsconfig lookup below.
            if (respectPackageJson) {
              final VirtualFile packageJson = dir.findChild("package.json");
              if (packageJson != null) {
                final ResolvedModuleInfo result = resolveFromPackageJson(moduleSourceRoot, dir, type, packageJson);
                if (result != null) {
                  return result;
                }
              }
            }
            return doResolveModule(moduleSourceRoot, type, dir, "tsconfig", false, false);
          }

          @Nullable
          private ResolvedModuleInfo resolveFromPackageJson(@Nullable VirtualFile moduleSourceRoot,
                                                            @NotNull VirtualFile dir, @NotNull ModuleType type, VirtualFile packageJson) {
            final String main = findPathInPackageJson(packageJson);
            if (main != null) {
              // A trailing slash is trimmed before resolving, e.g. a field value "configs/base/"
              // becomes "configs/base", relative to dir.
              return doResolveModule(moduleSourceRoot, type, dir, StringUtil.trimEnd(main, '/'), true, false);
            }
            return null;
          }

          @Override
          protected String findPathInPackageJson(VirtualFile json) {
            // The path comes from the tsconfig value in the parsed package.json data, not from its
            // main entry.
            return PackageJsonUtil.getOrCreateData(json).getTsConfig();
          }
        };
      }
    };
  }
}
