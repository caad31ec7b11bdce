package com.jetbrains.python.profiler

/**
 * Represents profile sample
 */
interface Sample {
    /**
     * File, line and name are all nullable, so a sample may lack any of them.
     */
    val file: String?
    val line: Int?
    val name: String?
    /**
     * Can be used for collapsing this sample to other visible samples
     */
    val isVisible: Boolean
}
