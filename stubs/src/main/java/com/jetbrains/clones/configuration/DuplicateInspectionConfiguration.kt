// Stand-in for the host IDE's duplicate detector: a language scope's settings of the duplicates inspection.
package com.jetbrains.clones.configuration

interface DuplicateInspectionConfiguration
