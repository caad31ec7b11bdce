/*
 * Runs the shared JavaScript duplicate search under the language name "ActionScript".
 */
package com.jetbrains.clones.languagescope

class ActionScriptDuplicateScope : JSBaseDuplicateScope("ActionScript")
