package com.jetbrains.clones.languagescope

/** The kinds JSBaseDuplicateScope sorts a token into, to decide whether its text is anonymized in the hash. */
enum class ElementType { Identifier, Literal, Function, Classname, Type, Other }
