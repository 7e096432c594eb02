package com.privezo.ticket.util

/**
 * Runs its block the first time only.
 */
class Once {
    private var done = false

    fun run(block: () -> Unit) {
        if (done) {
            return
        }
        done = true
        block()
    }
}
