package com.intellij.lang.ecmascript6.resolve;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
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
 * Module names in imports, exports and require calls: the files they name ("./a", "../b/c", "/abs", a package in
 * node_modules), tried with the extensions of the JavaScript and TypeScript files and as folders with an index file.
 */
public final class JSFileReferencesUtil {
  /** The extensions a module name may leave out, in the order they are tried. */
  public static final String[] IMPLICIT_EXTENSIONS = {".ts", ".tsx", ".d.ts", ".js", ".jsx", ".mjs", ".cjs", ".json"};
  private static final Pattern NODE_PACKAGE_NAME = Pattern.compile("(@[a-z0-9][\\w.\\-~]*/)?[a-z0-9][\\w.\\-~]*");

  private JSFileReferencesUtil() { }

  /** The files (or folders' index files) that the module name names, seen from the element's file. */
  @NotNull
  public static Collection<PsiElement> resolveModuleReference(@NotNull PsiElement context, @Nullable String moduleName) {
    if (moduleName == null || moduleName.isEmpty()) return Collections.emptyList();
    PsiFile file = context.getContainingFile();
    if (file == null) return Collections.emptyList();
    PsiFile original = file.getOriginalFile();
    VirtualFile virtualFile = original.getVirtualFile();
    if (virtualFile == null || virtualFile.getParent() == null) return Collections.emptyList();
    PsiManager manager = PsiManager.getInstance(file.getProject());
    Collection<PsiElement> result = new LinkedHashSet<>();
    if (isRelativeOrAbsolute(moduleName)) {
      VirtualFile base = moduleName.startsWith("/") ? root(virtualFile) : virtualFile.getParent();
      VirtualFile target = findModuleFile(base, StringUtil.trimStart(moduleName, "/"));
      if (target != null) addFile(manager, target, result);
    }
    else {
      for (VirtualFile folder = virtualFile.getParent(); folder != null; folder = folder.getParent()) {
        VirtualFile nodeModules = folder.findChild("node_modules");
        if (nodeModules == null || !nodeModules.isDirectory()) continue;
        VirtualFile target = findModuleFile(nodeModules, moduleName);
        if (target == null && !moduleName.startsWith("@")) target = findModuleFile(nodeModules, "@types/" + moduleName);
        if (target != null) {
          addFile(manager, target, result);
          break;
        }
      }
    }
    return result;
  }

  private static void addFile(@NotNull PsiManager manager, @NotNull VirtualFile target, @NotNull Collection<PsiElement> result) {
    PsiFile psiFile = manager.findFile(target);
    if (psiFile != null) result.add(psiFile);
  }

  private static boolean isRelativeOrAbsolute(@NotNull String moduleName) {
    return moduleName.equals(".") || moduleName.equals("..") || moduleName.startsWith("./") || moduleName.startsWith("../") || moduleName.startsWith("/");
  }

  @NotNull
  private static VirtualFile root(@NotNull VirtualFile file) {
    VirtualFile root = file;
    while (root.getParent() != null) root = root.getParent();
    return root;
  }

  /** The file the path names from the folder: as it is, with an implicit extension, or as a package or folder. */
  @Nullable
  private static VirtualFile findModuleFile(@NotNull VirtualFile base, @NotNull String path) {
    VirtualFile exact = path.isEmpty() || path.equals(".") ? base : base.findFileByRelativePath(path);
    if (exact != null && !exact.isDirectory()) return exact;
    VirtualFile parent = path.contains("/") ? base.findFileByRelativePath(path.substring(0, path.lastIndexOf('/'))) : base;
    String name = path.substring(path.lastIndexOf('/') + 1);
    if (parent != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")) {
      for (String extension : IMPLICIT_EXTENSIONS) {
        VirtualFile candidate = parent.findChild(name + extension);
        if (candidate != null && !candidate.isDirectory()) return candidate;
      }
    }
    if (exact != null) return findInFolder(exact);
    return null;
  }

  /** A folder as a module: the file its package.json names ("types", "typings", "main"), else its index file. */
  @Nullable
  private static VirtualFile findInFolder(@NotNull VirtualFile folder) {
    VirtualFile packageJson = folder.findChild("package.json");
    if (packageJson != null) {
      try {
        JsonElement json = JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8));
        if (json.isJsonObject()) {
          JsonObject object = json.getAsJsonObject();
          for (String key : new String[]{"types", "typings", "main"}) {
            if (object.has(key) && object.get(key).isJsonPrimitive()) {
              String entry = StringUtil.trimStart(object.get(key).getAsString(), "./");
              VirtualFile target = findModuleFile(folder, entry);
              if (target != null && !target.isDirectory()) return target;
            }
          }
        }
      }
      catch (IOException | RuntimeException ignored) {
        // an unreadable package.json names no file; the index file is looked for
      }
    }
    for (String extension : IMPLICIT_EXTENSIONS) {
      VirtualFile index = folder.findChild("index" + extension);
      if (index != null && !index.isDirectory()) return index;
    }
    return null;
  }

  /**
   * The modules that the references of an AMD dependency resolve to, the most exact ones first: the files when any
   * reference resolves to a file, else whatever they resolve to.
   */
  @NotNull
  public static Collection<PsiElement> getMostPriorityModules(@NotNull PsiElement context, @NotNull PsiReference[] references) {
    List<PsiElement> files = new ArrayList<>();
    List<PsiElement> others = new ArrayList<>();
    for (int i = references.length - 1; i >= 0; i--) {
      PsiElement resolved = references[i].resolve();
      if (resolved instanceof PsiFile) files.add(resolved);
      else if (resolved != null) others.add(resolved);
      if (!files.isEmpty()) break;
    }
    return !files.isEmpty() ? files : others;
  }

  /**
   * The modules together with the module augmentations ("declare module 'x' {...}" inside another module) that
   * extend one of them.
   */
  @NotNull
  public static Collection<PsiElement> mergeWithAugmentations(@NotNull PsiElement context, @NotNull Collection<PsiElement> elements) {
    if (elements.isEmpty()) return elements;
    Collection<PsiElement> result = new LinkedHashSet<>(elements);
    for (TypeScriptModule augmentation : TypeScriptUtil.getAllAugmentationModules(context.getProject(), context)) {
      String moduleText = augmentation.getExternalModuleText();
      if (moduleText == null) continue;
      for (PsiElement target : resolveModuleReference(augmentation, StringUtil.unquoteString(moduleText))) {
        if (elements.contains(target)) result.add(augmentation);
      }
    }
    return result;
  }

  /** The reference of a module name written in an import or export's from clause (or a require call's argument). */
  @NotNull
  public static PsiReference[] createImportExportFromClauseReferences(@NotNull PsiElement element, int startInElement, @NotNull String text,
                                                                      @Nullable PsiReferenceProvider provider) {
    TextRange range = TextRange.from(startInElement, text.length());
    return new PsiReference[]{new PsiReferenceBase<PsiElement>(element, range) {
      @Nullable
      @Override
      public PsiElement resolve() {
        Collection<PsiElement> modules = resolveModuleReference(getElement(), text);
        return modules.isEmpty() ? null : modules.iterator().next();
      }
    }};
  }

  /** Whether the file names of the element's file system differ by case. */
  public static boolean isCaseSensitive(@NotNull PsiElement element) {
    return com.intellij.openapi.util.SystemInfo.isFileSystemCaseSensitive;
  }

  /** The package name of a module name: "a" of "a/b/c", "@s/a" of "@s/a/b". */
  @NotNull
  public static String getNodeModuleName(@NotNull String moduleName) {
    String[] parts = moduleName.split("/");
    if (moduleName.startsWith("@") && parts.length > 1) return parts[0] + "/" + parts[1];
    return parts[0];
  }

  /** Whether the name can be the name of an npm package. */
  public static boolean isAcceptableNodeModulesPackageName(@Nullable String name) {
    return name != null && name.length() <= 214 && NODE_PACKAGE_NAME.matcher(name).matches();
  }

  /** The shortest path of the file relative to one of the folders (without its extension), or null when under none. */
  @Nullable
  public static String getShortestPathInContexts(@NotNull VirtualFile file, @NotNull Collection<VirtualFile> contexts, boolean keepExtension) {
    String best = null;
    for (VirtualFile context : contexts) {
      String base = context.getPath().endsWith("/") ? context.getPath() : context.getPath() + "/";
      if (!file.getPath().startsWith(base)) continue;
      String path = file.getPath().substring(base.length());
      if (!keepExtension) {
        for (String extension : IMPLICIT_EXTENSIONS) {
          if (path.endsWith(extension)) {
            path = path.substring(0, path.length() - extension.length());
            break;
          }
        }
      }
      if (best == null || path.length() < best.length()) best = path;
    }
    return best;
  }
}
