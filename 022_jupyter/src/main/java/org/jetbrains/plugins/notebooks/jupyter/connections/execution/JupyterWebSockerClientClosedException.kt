/*
 * A RuntimeException subtype with no message, fields or added behavior.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

class JupyterWebSockerClientClosedException : RuntimeException() {

}
