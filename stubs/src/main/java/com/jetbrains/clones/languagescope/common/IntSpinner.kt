// Stand-in for the host IDE's duplicate detector: an Int property kept in a spinner of a settings form; the spinner takes the
// range and the step, and values are kept within the range both ways.
package com.jetbrains.clones.languagescope.common

import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class IntSpinner(private val spinner: JSpinner, private val range: IntRange, step: Int) : ReadWriteProperty<Any?, Int> {
    init {
        spinner.model = SpinnerNumberModel(range.first, range.first, range.last, step)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Int = (spinner.value as Number).toInt().coerceIn(range)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        spinner.value = value.coerceIn(range)
    }
}
