/*
 * Runs the shared duplicate search, including brace alignment, under the name "JavaScript".
 */
package com.jetbrains.clones.languagescope

class JSDuplicateScope : JSBaseDuplicateScope("JavaScript")
