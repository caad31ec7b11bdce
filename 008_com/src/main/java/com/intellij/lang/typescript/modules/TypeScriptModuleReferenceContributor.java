package com.intellij.lang.typescript.modules;

import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.frameworks.modules.JSBaseModuleReferenceContributor;
import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;
import com.intellij.lang.javascript.frameworks.modules.JSModuleFileReferenceSet;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.ArrayUtil;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file references of a module name in TypeScript code: the path's components, the last one tried with the TypeScript
 * extensions first; a bare name is looked for in the node_modules folders and their "@types" folders, a package folder
 * standing for the declarations its package.json names ("types", "typings"), else its main or index file; a bare name that the
 * "paths" or "baseUrl" of the file's tsconfig map also names the file they map it to.
 */
public class TypeScriptModuleReferenceContributor extends JSBaseModuleReferenceContributor {
  /**
   * Whether a TypeScript module reference that resolves to nothing is no error: in a require() call, or outside TypeScript
   * code, the JavaScript references of the name (or nothing at all) decide.
   */
  public static boolean isSoftTypeScriptRef(@NotNull PsiElement host, boolean isCommonJS) {
    return isCommonJS || !DialectDetector.isTypeScript(host);
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement host) {
    return DialectDetector.isTypeScript(host);
  }

  @Override
  protected @NotNull PsiReference[] getReferences(@NotNull String unquotedRefText, @NotNull PsiElement host, int offset,
                                                  @Nullable PsiReferenceProvider provider, boolean isCommonJS) {
    Pair<Integer, String> path = JSModuleReferenceContributor.getActualPath(unquotedRefText);
    VirtualFile mapped = findMappedModule(host, path.second);
    boolean isSoft = isSoftTypeScriptRef(host, isCommonJS) || mapped != null;
    JSModuleFileReferenceSet set = new JSModuleFileReferenceSet(path.second, host, offset + path.first, provider, null) {
      @Override
      protected boolean isSoft() {
        return isSoft;
      }

      @Override
      public @NotNull Collection<PsiFileSystemItem> getDefaultContexts() {
        if (isAbsolutePathReference() || isRelative(getPathString())) return super.getDefaultContexts();
        Set<PsiFileSystemItem> result = new LinkedHashSet<>();
        addNodeModulesDirContexts(getElement().getProject(), getElement(), result, this, true);
        return result;
      }

      @Override
      public FileReference createFileReference(TextRange range, int index, String text) {
        return new TypeScriptSimpleModuleReference(text, index, range, this) {
          @Override
          protected NodeModuleDirectorySearchProcessor getNodeModuleSearchProcessor() {
            return new NodeModuleDirectorySearchProcessor() {
              @Override
              protected String[] getExtensions() {
                return getImplicitExtensions();
              }

              @Override
              protected @Nullable String findPathInPackageJson(@NotNull VirtualFile json) {
                PackageJsonData data = PackageJsonUtil.getOrCreateData(json);
                String main = data.getDefaultMain();
                if (!data.hasTypings()) return main;
                // the declarations' path may leave out its extension: the TypeScript ones come before node's ".js"
                for (String extension : getExtensions()) {
                  VirtualFile file = NodeModuleSearchUtil.findMainModuleByPath(json.getParent(), main + extension);
                  if (file != null && !file.isDirectory()) return main + extension;
                }
                return main;
              }
            };
          }
        };
      }
    };
    PsiReference[] references = set.getAllReferences();
    if (mapped == null) return references;
    PsiReference mapping = new JSExactFileReference(host, TextRange.from(offset + path.first, path.second.length()), List.of(mapped.getPath()), null);
    return ArrayUtil.append(references, mapping, PsiReference.class);
  }

  /** The file a bare module name stands for through the "paths" and "baseUrl" of the file's tsconfig, or null. */
  @Nullable
  private static VirtualFile findMappedModule(@NotNull PsiElement host, @NotNull String name) {
    PsiFile file = host.getContainingFile().getOriginalFile();
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null || JSModuleFileReferenceSet.isRelative(name)) return null;
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(file);
    if (config == null || config.getBaseUrl() == null && config.getPaths().isEmpty()) return null;
    return config.getImportResolver().resolveFileModule(name, virtualFile);
  }
}
