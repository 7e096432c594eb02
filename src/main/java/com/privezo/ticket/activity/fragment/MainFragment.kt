/*
 * Home fragment. onViewCreated wires the redpack entry to PublicLayoutActivity and fills
 * goods_list with recommended goods from the server. onResume shows or hides the redpack entry
 * from CommonPrefs.showRedpack, so a changed setting applies each time the screen returns.
 */
package com.privezo.ticket.activity.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.privezo.ticket.R
import com.privezo.ticket.activity.PublicLayoutActivity
import com.privezo.ticket.activity.adaptor.GoodsAdaptor
import com.privezo.ticket.model.CommonPrefs
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import org.jetbrains.anko.startActivity

/**
 * Home content: the recommended goods, and the redpack entry when the settings show it.
 */
class MainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.redpack).setOnClickListener {
            // redpackUrl is read at click time, so the latest stored value is opened.
            // needLogin=true is passed along with it.
            requireActivity().startActivity<PublicLayoutActivity>("url" to CommonPrefs.redpackUrl, "needLogin" to true)
        }
        requireActivity().api().queryRecommGoods().execute({
            // The response can arrive after the view is gone, and requireView would then throw.
            // The adapter is set only while a view exists.
            if (this@MainFragment.view != null) {
                requireView().findViewById<ListView>(R.id.goods_list).adapter = GoodsAdaptor(it.list, requireActivity())
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onViewCreated, so the view exists here.
        requireView().findViewById<View>(R.id.redpack).visibility = if (CommonPrefs.showRedpack) View.VISIBLE else View.GONE
    }
}
