package com.intellij.cloudConfig

import java.nio.file.Path

/** Applies the caller's file-name filter to a child path of a scheme directory. */
class CloudConfigStreamProviderProcessChildrenClosure(private val filter: (String) -> Boolean) : (Path) -> Boolean {
    /**
     * The filter sees only the last name element, e.g. "Mine.xml", not the whole path.
     */
    override fun invoke(file: Path): Boolean = filter(file.fileName.toString())
}
