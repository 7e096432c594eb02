package com.privezo.ticket.activity

import com.privezo.ticket.model.Channel

/**
 * Orders channels by their sort number, channels without one last.
 */
class ChannelComparator : Comparator<Channel> {
    override fun compare(a: Channel, b: Channel): Int = compareValues(a.sort ?: Int.MAX_VALUE, b.sort ?: Int.MAX_VALUE)
}
