package com.intellij.cloudConfig

import java.nio.file.DirectoryStream
import java.nio.file.Path

/** The path filter as the directory stream takes it. */
class CloudConfigStreamProviderProcessChildrenInlinedDirectoryStreamIfExistsClosure(private val filter: (Path) -> Boolean) : DirectoryStream.Filter<Path> {
    /**
     * Entries the filter rejects are left out of the directory stream.
     */
    override fun accept(entry: Path): Boolean = filter(entry)
}
