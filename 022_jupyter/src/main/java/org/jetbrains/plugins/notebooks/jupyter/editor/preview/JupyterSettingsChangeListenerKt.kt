/*
 * Declares the message bus topic that delivers settings changes to `JupyterSettingsChangeListener`
 * subscribers.
 */
@file:JvmName("JupyterSettingsChangeListenerKt")

package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.util.messages.Topic

val JUPYTER_SETTINGS_TOPIC = Topic.create("Jupyter.Settings", JupyterSettingsChangeListener::class.java)
