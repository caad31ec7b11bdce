// Stand-in for the host IDE's platform: Kotlin helpers on paths as strings.
@file:JvmName("FileUtilKt")
package com.intellij.openapi.util.io

/** The path ends with the name as whole segments ("a/b/c.js" ends with "b/c.js", not with "/c.js"'s "c.js" of "bc.js"). */
fun String.endsWithName(name: String): Boolean = endsWith(name) && (length == name.length || this[length - name.length - 1] == '/' || this[length - name.length - 1] == '\\')
