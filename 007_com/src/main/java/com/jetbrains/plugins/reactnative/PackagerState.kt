package com.jetbrains.plugins.reactnative

import com.intellij.execution.process.ProcessHandler
import java.util.concurrent.CompletableFuture

/** A packager process, whether it was found already running ([isStarted]), and the future completed once it is ready. */
class PackagerState(val processHandler: ProcessHandler, val isStarted: Boolean, val ready: CompletableFuture<Unit>)
