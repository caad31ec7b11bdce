/*
 * Describes a resolved TypeScript or JavaScript project configuration read from tsconfig.json or
 * jsconfig.json. String constants name the JSON keys and option values. The methods expose
 * resolved settings such as path mappings, root dirs, libraries, type roots, module resolution and
 * strictness flags. Implementations also answer file-membership questions through isIncludedFile
 * and isFromFileList, and hand out helper objects for include checking and import resolution.
 * LanguageTarget ranks ECMAScript targets by an integer priority and pairs each target with a
 * library name.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptConfig {

    /**
     * This key is deprecated; OUT_FILE names the other output-file key.
     */
    @Deprecated
    String OUT_PROPERTY = "out";

    String FILES_PROPERTY = "files";
    String DECLARATION_DIR_PROPERTY = "declarationDir";
    String EXCLUDES_PROPERTY = "exclude";
    String INCLUDES_PROPERTY = "include";
    String COMPILER_OPTIONS_PROPERTY = "compilerOptions";
    /**
     * REFERENCES names the array of project references, and REFERENCES_PATH is the key inside each
     * entry that locates the referenced project.
     */
    String REFERENCES = "references";
    String REFERENCES_PATH = "path";
    String COMPILE_ON_SAVE = "compileOnSave";
    String INLINE_SOURCE_MAP = "inlineSourceMap";
    String SOURCE_MAP = "sourceMap";

    String ALLOW_SYNTHETIC_DEFAULT_IMPORTS = "allowSyntheticDefaultImports";
    String REACT_NAMESPACE = "reactNamespace";

    /**
     * This key names a parent config file, which TypeScriptConfigBase.getConfig follows to build a
     * merged config.
     */
    String EXTENDS = "extends";

    String TS_CONFIG_JSON = "tsconfig.json";
    String JS_CONFIG_JSON = "jsconfig.json";

    String TARGET_OPTION = "target";

    String JSX_FACTORY = "jsxFactory";

    String OUT_DIR = "outDir";

    String OUT_FILE = "outFile";

    String PATHS = "paths";

    String ROOT_DIRS = "rootDirs";

    String ROOT_DIR = "rootDir";

    String ALLOW_JS = "allowJs";
    String CHECK_JS = "checkJs";

    String STRICT_NULL_CHECKS = "strictNullChecks";
    String STRICT = "strict";

    String STRICT_BIND_CALL_APPLY = "strictBindCallApply";

    String NO_IMPLICIT_ANY = "noImplicitAny";

    String NO_IMPLICIT_THIS = "noImplicitThis";

    String KEYOF_STRINGS_ONLY = "keyofStringsOnly";

    String BASE_URL = "baseUrl";

    String MODULE_RESOLUTION = "moduleResolution";

    String MODULE = "module";

    String TYPES = "types";

    String LIB = "lib";

    String NO_LIB = "noLib";

    String PRESERVE_SYMLINKS = "preserveSymlinks";

    String TYPE_ROOTS = "typeRoots";

    String SUPPRESS_EXCESS_PROPERTY_ERRORS = "suppressExcessPropertyErrors";



    // general properties
    String TYPES_MODULE = "@types";
    /**
     * This path joins node_modules with TYPES_MODULE.
     */
    String DEFAULT_TYPES_DIRECTORY = "node_modules/@types";

    /**
     * These are the raw option values as written in the JSON. By name they match
     * ModuleResolution.NODE and CLASSIC and ModuleTarget.COMMON_JS.
     */
    String MODULE_RESOLUTION_NODE = "node";
    String MODULE_RESOLUTION_CLASSIC = "classic";
    String MODULE_COMMON_JS = "commonjs";

    String PLUGINS = "plugins";



    boolean isDirectoryBased();

    @NotNull
    VirtualFile getConfigFile();

    @NotNull
    VirtualFile getConfigDirectory();

    @NotNull
    Collection<JSModulePathSubstitution> getPaths();

    @NotNull
    Collection<PsiFileSystemItem> getRootDirs();

    /**
     * UNKNOWN stands for a value that getEffectiveResolution in TypeScriptConfigBase does not
     * keep: it replaces UNKNOWN with NODE or CLASSIC, depending on the module target.
     */
    enum ModuleResolution {
        NODE,
        CLASSIC,
        UNKNOWN
    }

    /**
     * COMMON_JS is the only target that getEffectiveResolution treats specially; every other
     * target leads to CLASSIC when the resolution is unknown.
     */
    enum ModuleTarget {
        COMMON_JS,
        OTHER,
        UNKNOWN
    }

    /**
     * The default exclude values are the library root directory name set shared from
     * JSLibraryUtil.
     */
    Collection<String> DEFAULT_EXCLUDE_VALUES = JSLibraryUtil.LIBRARY_ROOT_DIR_NAME_SET;

    LanguageTarget DEFAULT_LANGUAGE_TARGET = LanguageTarget.ES5;

    /**
     * Targets are ordered by priority: ES3 is 0, ES5 is 1, ES6 is 2 and NEXT is Integer.MAX_VALUE,
     * so a higher number means a newer target. NON_STANDARD_PRIORITY is 3, which sits above ES6
     * and below NEXT.
     */
    class LanguageTarget {

        public final static int MAX_PRIORITY = Integer.MAX_VALUE;
        public final static int NON_STANDARD_PRIORITY = 3;

        /**
         * ES3 and ES5 share the same library name and differ only in priority.
         */
        public final static LanguageTarget ES3 = new LanguageTarget("lib.d.ts", 0);
        public final static LanguageTarget ES5 = new LanguageTarget("lib.d.ts", 1);
        public final static LanguageTarget ES6 = new LanguageTarget("es6", 2);
        /**
         * NEXT takes MAX_PRIORITY, so no other priority value can rank above it.
         */
        public final static LanguageTarget NEXT = new LanguageTarget("esnext.full", MAX_PRIORITY);

        @NotNull
        public final String libName;
        public final int priority;

        /**
         * The constructor is package-private, so only code in this package can create targets
         * beyond the constants above.
         */
        LanguageTarget(@NotNull String libName, int prio) {
            this.libName = libName;
            this.priority = prio;
        }
    }

    @NotNull
    LanguageTarget getLanguageTarget();

    @Nullable
    VirtualFile getBaseUrl();

    @Nullable
    String getOutDirectory();

    boolean hasErrors();

    boolean isInlineSourceMap();

    boolean isSourceMap();

    @NotNull
    Collection<String> getLibNames();

    @NotNull
    Collection<VirtualFile> getTypeRoots();

    @NotNull
    ModuleResolution getResolution();

    /**
     * The base-class implementation is final and never returns UNKNOWN; see TypeScriptConfigBase.
     */
    @NotNull
    ModuleResolution getEffectiveResolution();

    @NotNull
    Collection<String> getTypes();

    @NotNull
    ModuleTarget getModule();

    boolean isIncludedFile(@NotNull VirtualFile file , boolean isDirectory);

    boolean isFromFileList(@NotNull VirtualFile file);

    @Nullable
    String getRawCompilerOption(@NotNull String key);

    boolean hasExplicitCompileOnSave();

    @NotNull
    Collection<VirtualFile> getRootDirsFiles();

    @NotNull
    Collection<String> getExcludePatterns();

    @NotNull
    Collection<String> getIncludePatterns();

    @NotNull
    Collection<VirtualFile> getFileList();

    /**
     * hasIncludesList and hasFilesList decide which include checker TypeScriptConfigBase builds,
     * and an includes list takes precedence over a files list.
     */
    boolean hasFilesList();

    boolean hasIncludesList();

    @NotNull
    Collection<VirtualFile> getDependencies();

    /**
     * The base class builds this checker once and then returns the cached one on every later call.
     */
    @NotNull
    TypeScriptFileInclude getInclude();

    @NotNull
    TypeScriptImportResolveContext getResolveContext();

    boolean allowJs();

    boolean suppressExcessPropertyChecks();

    boolean checkJs();

    boolean noImplicitAny();

    boolean noImplicitThis();

    boolean strictNullChecks();

    boolean hasCompilerOption(@NotNull String option);

    boolean strictBindCallApply();

    boolean allowSyntheticDefaultImports();

    boolean noLib();

    @Nullable
    VirtualFile getRootDirFile();

    boolean preserveSymlinks();

    @Nullable
    String jsxFactory();

    @NotNull
    TypeScriptFileImports getConfigImportResolveStructure();

    @NotNull
    TypeScriptFileImportsResolver getImportResolver();

    @NotNull
    List<String> getPlugins();

    boolean keyofStringsOnly();
}
