/*
 * Shows two groups of channel images on a discover screen and opens a channel list screen when one
 * is tapped. onStart collects eight regular and four special image views into lists and calls
 * getData. getData fetches channels, splits them by type into two display lists kept sorted, then
 * calls setView and setListener. Both pair each display list with its views by index. The view
 * lists must be filled before the data arrives, because both loops are sized on them.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.privezo.ticket.R
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.model.Channel
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import java.util.Collections

class DiscoverActivity : BaseActivity() {
    /**
     * Image slots for type-1 channels in layout order; slot i shows showChannelList[i].
     */
    private val channelList = ArrayList<ImageView>()
    private val showChannelList = ArrayList<Channel>()
    /**
     * Image slots for type-2 channels, four in all.
     */
    private val channelSpList = ArrayList<ImageView>()
    private val showChannelSpList = ArrayList<Channel>()

    /**
     * Sorts the given list in place by ChannelComparator, so callers pass their own mutable
     * display list.
     */
    private fun channelSort(list: List<Channel>) {
        Collections.sort(
            list,
            ChannelComparator()
        )
    }

    private fun getData() {
        val call = api().queryChannel()
        call.execute({ result: ListResult<Channel> ->
            val channels = result.list
            // A non-positive total returns before setView and setListener, so no images load and
            // no click handlers are attached, not even the back button.
            if (result.total <= 0) return@execute
            for (channel in channels) {
                // Channels of any type other than 1 or 2 are dropped. Each list is re-sorted after
                // every add, so it is ordered by the time setView runs.
                if (channel.type == 1) {
                    showChannelList.add(channel)
                    channelSort(showChannelList)
                } else if (channel.type == 2) {
                    showChannelSpList.add(channel)
                    channelSort(showChannelSpList)
                }
            }
            setView()
            setListener()
        })
    }

    private fun setView() {
        // Only min(channels, slots) images load: 10 type-1 channels and 8 slots load 8, while 3
        // channels fill slots 1 to 3 and leave the rest as the layout set them.
        val length1 = Math.min(showChannelList.size, channelList.size)
        for (i in 0 until length1) {
            Glide.with(this)
                .load(Constant.HOST + "banner/pic?fileName=" + showChannelList[i].listPic)
                .into(channelList[i])
        }

        val length2 = Math.min(showChannelSpList.size, channelSpList.size)
        for (i in 0 until length2) {
            Glide.with(this)
                .load(Constant.HOST + "banner/pic?fileName=" + showChannelSpList[i].listPic)
                .into(channelSpList[i])
        }
    }

    /**
     * Left empty; loading happens through getData from onStart.
     */
    override fun fillData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.discover)
    }

    override fun onStart() {
        super.onStart()

        // Collect the channel image views and load the data only the first time
        once.run {
            this.channelList.add(findViewById(R.id.channel1))
            this.channelList.add(findViewById(R.id.channel2))
            this.channelList.add(findViewById(R.id.channel3))
            this.channelList.add(findViewById(R.id.channel4))
            this.channelList.add(findViewById(R.id.channel5))
            this.channelList.add(findViewById(R.id.channel6))
            this.channelList.add(findViewById(R.id.channel7))
            this.channelList.add(findViewById(R.id.channel8))
            this.channelSpList.add(findViewById(R.id.channel_sp1_1))
            this.channelSpList.add(findViewById(R.id.channel_sp1_2))
            this.channelSpList.add(findViewById(R.id.channel_sp1_3))
            this.channelSpList.add(findViewById(R.id.channel_sp1_4))
            getData()
        }
    }

    override fun setListener() {
        val length1 = Math.min(showChannelList.size, channelList.size)
        for (i in 0 until length1) {
            // Each handler captures its own i, so every slot opens the channel at its index,
            // passed under the "channel" extra.
            channelList[i].setOnClickListener {
                val intent = Intent(
                    this@DiscoverActivity,
                    DiscoverListActivity::class.java
                )
                intent.putExtra("channel", showChannelList[i])
                startActivity(intent)
            }
        }

        val length2 = Math.min(showChannelSpList.size, channelSpList.size)
        for (i in 0 until length2) {
            channelSpList[i].setOnClickListener {
                val intent = Intent(
                    this@DiscoverActivity,
                    DiscoverListActivity::class.java
                )
                intent.putExtra("channel", showChannelSpList[i])
                startActivity(intent)
            }
        }

        // The nullable lookup skips the handler when the layout has no back_btn.
        findViewById<LinearLayout?>(R.id.back_btn)?.let {
            it.setOnClickListener {
                finish()
            }
        }
    }

    override fun setupView() {

    }
}
