// Stand-in for the host IDE's duplicate detector: the duplicates inspection settings most scopes share: whether the inspection
// runs for the language, and the smallest size (or significance: the weight of a duplicate, as the scope weighs its nodes) of a
// reported duplicate; whether the count of statements is shown with it.
package com.jetbrains.clones.languagescope.common

import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration

class CommonDuplicateInspectionConfiguration @JvmOverloads constructor(
    var minSize: Int = 0,
    val isEnabled: Boolean = true,
    val minSignificance: Int = 0,
    val reportStatementsCount: Boolean = false
) : DuplicateInspectionConfiguration
