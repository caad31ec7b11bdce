/*
 * Keys for per-VM user data read when classifying pauses in WipSuspendContext.
 */
@file:JvmName("WipSuspendContextKt")

package org.jetbrains.wip

import com.intellij.openapi.util.Key

internal val IS_METEOR = Key.create<Boolean>("js.debugger.is.meteor")
internal val SKIP_FIRST_PAUSE = Key.create<Boolean>("js.debugger.skip.first.pause")
internal val IS_FIRST_PAUSE = Key.create<Any>("js.debugger.is.first.pause")
