package com.jetbrains.clones.languagescope

import com.jetbrains.clones.configuration.DuplicateIndexConfiguration

/** The CSS scope's index settings: whether names (of properties and selectors) and values are anonymized when hashing. */
class CssDuplicatesIndexConfiguration(languageName: String) : DuplicateIndexConfiguration {
    /**
     * Both are off by default, so names and values count when hashing.
     */
    var anonymizeNames: Boolean = false
    var anonymizeValues: Boolean = false
}
