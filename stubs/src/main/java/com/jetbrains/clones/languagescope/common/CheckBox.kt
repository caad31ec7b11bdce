// Stand-in for the host IDE's duplicate detector: a Boolean property kept in a check box of a settings form.
package com.jetbrains.clones.languagescope.common

import javax.swing.JCheckBox
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CheckBox(private val checkBox: JCheckBox) : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = checkBox.isSelected

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        checkBox.isSelected = value
    }
}
