package com.jetbrains.python.profiler

/**
 * Represents profile sample
 */
interface Sample {
    /**
     * File, line and name are all nullable, so a sample may lack any of them.
     */
    fun getFile(): String?
    fun getLine(): Int?
    fun getName(): String?
    /**
     * Can be used for collapsing this sample to other visible samples
     */
    fun isVisible(): Boolean
}
