/*
 * Cell kinds; UNDEFINED is the fallback for unreadable type values.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

enum class JupyterCellType {

    RAW,

    MARKDOWN,

    CODE_OR_MAGIC,

    CODE,

    MAGIC,

    UNDEFINED

}
