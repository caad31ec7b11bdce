/*
 * Matches constraint names made of CONSTRAINT_ plus digits, for example CONSTRAINT_12.
 */
package com.intellij.database.dialects.maria.introspector

import kotlin.text.Regex

internal val surrogateConstraint = Regex("CONSTRAINT_\\d+")
