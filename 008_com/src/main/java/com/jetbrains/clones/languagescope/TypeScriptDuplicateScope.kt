/*
 * Runs the JavaScript duplicate search and index configuration under the name "TypeScript".
 */
package com.jetbrains.clones.languagescope

class TypeScriptDuplicateScope : JSBaseDuplicateScope("TypeScript")
