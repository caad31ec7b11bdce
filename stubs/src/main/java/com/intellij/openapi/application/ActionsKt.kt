// Stand-in for the host IDE's platform: Kotlin helpers that run work under the application's read or write access.
@file:JvmName("ActionsKt")

package com.intellij.openapi.application

/** Runs the computation holding read access and gives its result. */
fun <T> runReadAction(runnable: () -> T): T {
  var result: T? = null
  ApplicationManager.getApplication().runReadAction(Runnable { result = runnable() })
  @Suppress("UNCHECKED_CAST")
  return result as T
}
