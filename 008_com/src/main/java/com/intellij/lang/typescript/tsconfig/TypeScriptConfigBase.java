/*
 * Provides a shared base for config implementations. getConfig resolves a config file and its
 * chain of "extends" parents into a single TypeScriptConfig. It must run under read access, and it
 * returns null when no config can be built from the file or the file is already on the current
 * chain. Four helpers are created lazily on first request and reused afterwards: an include
 * checker, an import resolve context, an imports resolver and an import structure. Subclasses
 * supply getProject, which the resolver and import-structure factories need.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigDirectoryInclude;
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigFilesInclude;
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigIncludeBase;
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigPatternInclude;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class TypeScriptConfigBase implements TypeScriptConfig {

    /**
     * Because creation is deferred, the abstract getProject is not called while the object is
     * still being constructed.
     */
    private final NotNullLazyValue<TypeScriptFileImportsImpl> myImportStructure = NotNullLazyValue.createValue(() -> new TypeScriptFileImportsImpl(getProject(), (TypeScriptConfig)this));

    /**
     * The choice is made once and cached. An include list wins over a files list; with neither, a
     * directory-based checker is used. Later changes in what hasIncludesList or hasFilesList
     * return do not replace the cached checker.
     */
    private final NotNullLazyValue<TypeScriptConfigIncludeBase> myIncludeChecker = new NotNullLazyValue<TypeScriptConfigIncludeBase>() {
        @NotNull
        @Override
        protected TypeScriptConfigIncludeBase compute() {
            if (hasIncludesList()) {
                return new TypeScriptConfigPatternInclude(TypeScriptConfigBase.this);
            }
            else if (hasFilesList()) {
                return new TypeScriptConfigFilesInclude(TypeScriptConfigBase.this);
            }
            else {
                return new TypeScriptConfigDirectoryInclude(TypeScriptConfigBase.this);
            }
        }
    };

    private final NotNullLazyValue<TypeScriptImportResolveContext> myResolveContext = new NotNullLazyValue<TypeScriptImportResolveContext>() {
        @NotNull
        @Override
        protected TypeScriptImportResolveContext compute() {
            return new TypeScriptImportConfigResolveContextImpl(TypeScriptConfigBase.this);
        }
    };

    private final NotNullLazyValue<TypeScriptFileImportsResolver> myImportResolver = new NotNullLazyValue<TypeScriptFileImportsResolver>() {
        @NotNull
        @Override
        protected TypeScriptFileImportsResolver compute() {
            // The resolver comes from the provider for this project and config, so getProject must
            // return a value by the time this is first read.
            return TypeScriptImportsResolverProvider.getResolver(getProject(), TypeScriptConfigBase.this);
        }
    };

    static TypeScriptConfig getConfig(@NotNull PsiFile rawFile) {
        // Each top-level lookup starts with an empty visited set, so cycle detection is per call.
        return getConfig(rawFile, ContainerUtil.newHashSet());
    }

    @Nullable
    static TypeScriptConfig getConfig(@NotNull PsiFile rawFile, @NotNull Collection<? super VirtualFile> visited) {
        // This method reads PSI and virtual files; calling it without read access fails this
        // assertion.
        ApplicationManager.getApplication().assertReadAccessAllowed();

        // guards against cyclic "extends" chains
        if (!visited.add(rawFile.getVirtualFile())) {
            // For example, if a extends b and b extends a, looking up a adds a, then b, then a
            // again fails here. The lookup of b then returns b alone, and a is merged with b.
            return null;
        }

        // When no simple config can be built from rawFile, the whole lookup gives null.
        TypeScriptConfigImpl simpleConfig = TypeScriptConfigImpl.getSimpleConfigImpl(rawFile);

        if (simpleConfig == null) {
            return null;
        }

        VirtualFile extendsParent = simpleConfig.getExtendsParent();
        if (extendsParent == null) {
            return simpleConfig;
        }

        PsiManager manager = rawFile.getManager();
        PsiFile extendedFile = manager.findFile(extendsParent);
        // A missing parent file or an unusable parent config does not fail the lookup; the child's
        // own settings are returned alone.
        if (extendedFile == null) {
            return simpleConfig;
        }

        // The recursion shares visited, so a chain where a extends b and b extends c yields a
        // wrapping the merged config of b, which in turn wraps c.
        TypeScriptConfig parentConfig = getConfig(extendedFile, visited);
        if (parentConfig == null) {
            return simpleConfig;
        }

        return new TypeScriptExtendedConfigImpl(simpleConfig, parentConfig);
    }

    @NotNull
    @Override
    public final ModuleResolution getEffectiveResolution() {
        final ModuleResolution moduleResolution = getResolution();
        if (moduleResolution != ModuleResolution.UNKNOWN) {
            return moduleResolution;
        }
        ModuleTarget target = getModule();
        return target == ModuleTarget.COMMON_JS ? ModuleResolution.NODE : ModuleResolution.CLASSIC;
    }

    @NotNull
    @Override
    public final TypeScriptConfigIncludeBase getInclude() {
        return myIncludeChecker.getValue();
    }

    @NotNull
    @Override
    public final TypeScriptImportResolveContext getResolveContext() {
        return myResolveContext.getValue();
    }

    @NotNull
    @Override
    public final TypeScriptFileImportsResolver getImportResolver() {
        return myImportResolver.getValue();
    }

    @NotNull
    @Override
    public final TypeScriptFileImports getConfigImportResolveStructure() {
        return myImportStructure.getValue();
    }

    /**
     * The lazy resolver and import-structure factories call this method, and it is declared not
     * null.
     */
    @NotNull
    protected abstract Project getProject();
}
