// Stand-in for the host IDE's duplicate detector: a found duplicate: the fragment it was found for and its copies.
package com.jetbrains.clones.structures

data class TextClone(val main: TextFragment, val duplicates: List<TextFragment>)
