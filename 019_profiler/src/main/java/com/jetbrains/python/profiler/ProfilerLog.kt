package com.jetbrains.python.profiler

import com.intellij.openapi.diagnostic.Logger

/**
 * Shared logger whose category is '#' followed by the package name.
 */
val LOG = Logger.getInstance("#${getPackageName()}")

fun getPackageName() = "com.jetbrains.python.profiler"
