package com.intellij.javascript;

/**
 * A reference to a module (a file, a folder, a declared module). Where several references of a module name resolve, the
 * ones of the highest weight win (see JSModuleReferenceContributor.resolveReferences).
 */
public interface JSModuleBaseReference {
  int getWeight();

  /** The kinds of module references, weakest first: a file found through a path mapping beats a plain file, and a declared
   * ("declare module 'x'") TypeScript module beats both, as the TypeScript compiler looks for a declared module first; a
   * pattern module ("declare module '*.css'") is only taken when nothing else is found. */
  enum ModuleTypes {
    TS_PATTERN_MODULE,
    JSDOC_MODULE,
    DEFAULT,
    PATH_MAPPING,
    TS_MODULE;

    /**
     * The weight is the position in the list above, from TS_PATTERN_MODULE at 0 to TS_MODULE at 4.
     * Reordering or inserting constants changes which reference wins.
     */
    public int weight() {
      return ordinal();
    }
  }
}
