// Stand-in for the host IDE's duplicate detector: the duplicates inspection settings most scopes share: whether the inspection
// runs for the language, and the smallest size of a reported duplicate.
package com.jetbrains.clones.languagescope.common

import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration

class CommonDuplicateInspectionConfiguration(
    var minSize: Int,
    val isEnabled: Boolean
) : DuplicateInspectionConfiguration
