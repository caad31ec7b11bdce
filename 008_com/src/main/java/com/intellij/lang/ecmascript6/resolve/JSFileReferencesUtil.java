package com.intellij.lang.ecmascript6.resolve;

import com.intellij.javascript.JSFileReference;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Module names in imports, exports and require calls: what they name ("./a", "../b/c", "/abs", a package in node_modules,
 * a declared module), as the registered module reference contributors resolve them.
 */
public final class JSFileReferencesUtil {
  /** The extensions a module name may leave out, in the order they are tried. */
  public static final String[] IMPLICIT_EXTENSIONS = JSFileReference.IMPLICIT_EXTENSIONS;
  private static final Pattern NODE_PACKAGE_NAME = Pattern.compile("(@[a-z0-9][\\w.\\-~]*/)?[a-z0-9][\\w.\\-~]*");

  private JSFileReferencesUtil() { }

  /**
   * What the module name names, seen from the element's file: the targets of the first module reference contributor (the
   * strongest first) whose references of the name resolve.
   */
  @NotNull
  public static Collection<PsiElement> resolveModuleReference(@NotNull PsiElement context, @Nullable String moduleName) {
    // Null and empty names resolve to nothing, and no contributor is asked.
    if (moduleName == null || moduleName.isEmpty()) return Collections.emptyList();
    for (JSModuleReferenceContributor contributor : JSModuleReferenceContributor.getSortedExtensions()) {
      if (!contributor.isApplicable(context)) continue;
      Collection<PsiElement> resolved = contributor.resolveReferences(context, moduleName, false);
      // The first applicable contributor with a non-empty result wins. Later ones are not asked,
      // even if they would resolve too.
      if (!resolved.isEmpty()) return resolved;
    }
    return Collections.emptyList();
  }

  /**
   * The modules that the references of an AMD dependency resolve to, the most exact ones first: the files when any
   * reference resolves to a file, else whatever they resolve to.
   */
  @NotNull
  public static Collection<PsiElement> getMostPriorityModules(@NotNull PsiElement context, @NotNull PsiReference[] references) {
    List<PsiElement> files = new ArrayList<>();
    List<PsiElement> others = new ArrayList<>();
    // Walked from the last reference back. The first reference that resolves to a file ends the
    // walk, so at most one file is returned.
    for (int i = references.length - 1; i >= 0; i--) {
      PsiElement resolved = references[i].resolve();
      if (resolved instanceof PsiFile) files.add(resolved);
      else if (resolved != null) others.add(resolved);
      if (!files.isEmpty()) break;
    }
    // Non-file targets count only when no reference gave a file. They come in the walk's order,
    // last reference first.
    return !files.isEmpty() ? files : others;
  }

  /**
   * The modules together with the module augmentations ("declare module 'x' {...}" inside another module) that
   * extend one of them.
   */
  @NotNull
  public static Collection<PsiElement> mergeWithAugmentations(@NotNull PsiElement context, @NotNull Collection<PsiElement> elements) {
    // An empty input is returned as the same instance, and no augmentations are looked up.
    if (elements.isEmpty()) return elements;
    // Keeps the input order with augmentations after it. An augmentation that matches several
    // targets is added once.
    Collection<PsiElement> result = new LinkedHashSet<>(elements);
    for (TypeScriptModule augmentation : TypeScriptUtil.getAllAugmentationModules(context.getProject(), context)) {
      String moduleText = augmentation.getExternalModuleText();
      if (moduleText == null) continue;
      // The quoted module name is resolved from where the augmentation is written.
      for (PsiElement target : resolveModuleReference(augmentation, StringUtil.unquoteString(moduleText))) {
        if (elements.contains(target)) result.add(augmentation);
      }
    }
    return result;
  }

  /** The references of a module name written in an import or export's from clause (or a require call's argument). */
  @NotNull
  public static PsiReference[] createImportExportFromClauseReferences(@NotNull PsiElement element, int startInElement, @NotNull String text,
                                                                      @Nullable PsiReferenceProvider provider) {
    return JSModuleReferenceContributor.getReferences(text, element, startInElement, provider, false);
  }

  /** Whether the file names of the element's file system differ by case. */
  public static boolean isCaseSensitive(@NotNull PsiElement element) {
    return com.intellij.openapi.util.SystemInfo.isFileSystemCaseSensitive;
  }

  /** The package name of a module name: "a" of "a/b/c", "@s/a" of "@s/a/b". */
  @NotNull
  public static String getNodeModuleName(@NotNull String moduleName) {
    String[] parts = moduleName.split("/");
    // A scoped name keeps its scope: "@s/a/b" gives "@s/a", a lone "@s" gives "@s", and "a/b/c"
    // gives "a".
    if (moduleName.startsWith("@") && parts.length > 1) return parts[0] + "/" + parts[1];
    return parts[0];
  }

  /** Whether the name can be the name of an npm package. */
  public static boolean isAcceptableNodeModulesPackageName(@Nullable String name) {
    // 214 is npm's limit on the length of a package name. Null is never acceptable.
    return name != null && name.length() <= 214 && NODE_PACKAGE_NAME.matcher(name).matches();
  }

  /** The shortest path of the file relative to one of the folders (without its extension), or null when under none. */
  @Nullable
  public static String getShortestPathInContexts(@NotNull VirtualFile file, @NotNull Collection<VirtualFile> contexts, boolean keepExtension) {
    String best = null;
    for (VirtualFile context : contexts) {
      // The trailing slash keeps "/p/ab" from counting as under "/p/a".
      String base = context.getPath().endsWith("/") ? context.getPath() : context.getPath() + "/";
      if (!file.getPath().startsWith(base)) continue;
      String path = file.getPath().substring(base.length());
      if (!keepExtension) {
        // Only the first extension in IMPLICIT_EXTENSIONS order that matches is cut.
        for (String extension : IMPLICIT_EXTENSIONS) {
          if (path.endsWith(extension)) {
            path = path.substring(0, path.length() - extension.length());
            break;
          }
        }
      }
      // The shorter path wins, and on a tie the earlier context is kept. E.g. "/p/src/a/b.js" with
      // contexts "/p" and "/p/src" and keepExtension set gives "a/b.js".
      if (best == null || path.length() < best.length()) best = path;
    }
    return best;
  }
}
