/*
 * Pairs an annotation with a mutable count of its repeats.
 */
package com.intellij.javascript.debugger.console

data class LineAnnotation(val anno: Annotation, var repeatCount: Int)
