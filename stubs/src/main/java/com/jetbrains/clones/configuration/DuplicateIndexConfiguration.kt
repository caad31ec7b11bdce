// Stand-in for the host IDE's duplicate detector: a language scope's settings of how its files are indexed for duplicates.
package com.jetbrains.clones.configuration

interface DuplicateIndexConfiguration
