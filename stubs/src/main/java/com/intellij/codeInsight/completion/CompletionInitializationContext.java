// Stand-in for the host IDE's platform: what completion is set up with before it runs (the parts only take it as a parameter).
package com.intellij.codeInsight.completion;

/**
 * Empty here; the platform's context carries the editor, file and offsets.
 */
public class CompletionInitializationContext {
}
