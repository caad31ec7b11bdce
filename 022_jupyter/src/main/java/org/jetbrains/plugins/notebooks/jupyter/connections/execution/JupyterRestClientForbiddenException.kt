/*
 * Raised by executeAndCheck whenever the server replies 403, whatever status was expected.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

class JupyterRestClientForbiddenException : JupyterRestClientException("Access to the Jupyter server is forbidden. Have you provided the valid token in the server URL?")
