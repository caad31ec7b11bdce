// Stand-in for the host IDE's duplicate detector: the index settings most scopes share, kept per language: whether identifiers,
// literals and function names are anonymized (hashed by their token type alone) when a file is hashed.
package com.jetbrains.clones.languagescope.common

import com.jetbrains.clones.configuration.DuplicateIndexConfiguration

class CommonDuplicateIndexConfiguration(val languageName: String) : DuplicateIndexConfiguration {
    var anonymizeIdentifiers: Boolean = true
    var anonymizeLiterals: Boolean = false
    var anonymizeFunctions: Boolean = false
}
