/*
 * Answers which files a TypeScript program includes and how imports inside them resolve to files,
 * delegating to an include checker, a resolve context and an import resolver. An instance is built
 * either from the config that applies to a PSI file or, when none exists, from simple single-file
 * parts rooted at that file. Out-files of a library file come from the paths its PSI references.
 * Out-files of other files come from the include index. Each path is resolved through the import
 * resolver, and paths that fail to resolve are dropped. Equality and hashing depend only on the
 * checker and the context.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.ecmascript6.index.ES6FileIncludeProvider;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptSimpleFileInclude;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.include.FileIncludeIndex;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptFileImportsImpl implements TypeScriptFileImports {
  @NotNull private final Project myProject;
  @NotNull private final TypeScriptFileImportsResolver myResolver;
  @NotNull private final TypeScriptFileInclude myChecker;
  @NotNull private final TypeScriptImportResolveContext myContext;

  @Nullable
  public static TypeScriptFileImportsImpl createFileImports(@NotNull PsiElement context) {
    // The original file is used so a PSI copy maps back to the file that exists on disk.
    PsiFile contextPsiFile = context.getContainingFile().getOriginalFile();
    VirtualFile contextFile = contextPsiFile.getVirtualFile();

    // A PSI file with no virtual file cannot be resolved against, so no imports object is built.
    if (contextFile == null) {
      return null;
    }
    Project project = context.getProject();

    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(contextPsiFile);
    // Without a config, the single-file constructor builds an include and a resolve context that
    // cover just this file.
    return config == null ? new TypeScriptFileImportsImpl(project, contextFile) :
           new TypeScriptFileImportsImpl(project, config);
  }

  public TypeScriptFileImportsImpl(@NotNull Project project, @NotNull TypeScriptConfig config) {
    this(project, config.getInclude(), config.getResolveContext(), config.getImportResolver());
  }

  public TypeScriptFileImportsImpl(@NotNull Project project, @NotNull VirtualFile file) {
    this(project, new TypeScriptSimpleFileInclude(file), file,
         new TypeScriptImportSimpleResolveContextImpl(file));
  }

  public TypeScriptFileImportsImpl(@NotNull Project project,
                                   @NotNull TypeScriptFileInclude checker,
                                   @NotNull VirtualFile file,
                                   @NotNull TypeScriptImportResolveContext resolveContext) {
    // The resolver is looked up for this project, context and file rather than passed in.
    this(project,
         checker,
         resolveContext,
         TypeScriptImportsResolverProvider.getResolver(project, resolveContext, file));
  }

  public TypeScriptFileImportsImpl(@NotNull Project project,
                                   @NotNull TypeScriptFileInclude checker,
                                   @NotNull TypeScriptImportResolveContext context,
                                   @NotNull TypeScriptFileImportsResolver resolver) {
    myProject = project;
    myChecker = checker;
    myContext = context;
    myResolver = resolver;
  }


  @NotNull
  @Override
  public Set<VirtualFile> getRootFiles() {
    return myChecker.getRootFiles(myProject);
  }

  @Override
  @Nullable
  public VirtualFile resolveFile(@NotNull String moduleName, @NotNull VirtualFile containingFile) {
    return myResolver.resolveFileModule(moduleName, containingFile);
  }

  @Override
  @NotNull
  public Set<VirtualFile> getOutFiles(@NotNull VirtualFile file) {
    // Must run under read access; cancellation is checked before any PSI or index work starts.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    ProgressManager.checkCanceled();
    // Library files are read through their PSI: the paths the JSFile references are preprocessed
    // and then resolved relative to the file.
    if (TypeScriptLibraryProvider.checkLibraryFile(myProject, file)) {
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      if (psiFile instanceof JSFile) {
        Set<String> paths = ((JSFile)psiFile).getReferencedPaths();
        // An empty path set short-circuits to an empty set; each path that resolves to null is
        // filtered out.
        Set<VirtualFile> out = paths.isEmpty() ? Collections.emptySet() : paths.stream().map((el) -> resolveFile(
          ES6FileIncludeProvider.preProcessPath(el), file)).filter((el) -> el != null).collect(Collectors.toSet());
        return out;
      }
      return Collections.emptySet();
    }
    else {
      // Other files use the include entries stored in FileIncludeIndex across the whole project
      // scope, resolving each path relative to the file and dropping the ones that do not resolve.
      return FileIncludeIndex.getIncludes(file, GlobalSearchScope.allScope(myProject)).stream().map(el -> resolveFile(el.path, file)).filter(el -> el != null).collect(Collectors.toSet());
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TypeScriptFileImportsImpl imports = (TypeScriptFileImportsImpl)o;

    // Project and resolver are ignored, so instances built through different constructors are
    // equal when their context and checker are equal.
    if (!myContext.equals(imports.myContext)) return false;
    if (!myChecker.equals(imports.myChecker)) return false;

    return true;
  }

  @Override
  public boolean includesInPattern(@NotNull VirtualFile file) {
    // Pattern membership is decided by the include checker alone.
    return myChecker.accept(file);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, keeping the two consistent.
    int result = myChecker.hashCode();
    result = 31 * result + myContext.hashCode();
    return result;
  }
}
