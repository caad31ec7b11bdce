/*
 * Wraps a function's name, line and file as a Sample, which counts as visible only when the name
 * is non-null.
 */
package com.jetbrains.python.profiler

class FunctionSample(val funname : String?, val funline : Int?, val filename : String?) : Sample {
    override fun getName(): String? = funname

    override fun getFile(): String? = filename

    override fun getLine(): Int? = funline

    override fun isVisible(): Boolean {
        return funname != null
    }
}
