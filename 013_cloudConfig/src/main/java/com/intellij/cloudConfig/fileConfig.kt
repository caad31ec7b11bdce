package com.intellij.cloudConfig

import com.intellij.openapi.components.State

/** Name of the file a config is stored in: the file spec of its first storage, e.g. "editor.xml". */
fun getFileConfig(spec: State): String = spec.storages[0].value
