/*
 * Draws goods rows for any list built on MyAdaptor. Each row shows a Glide-loaded picture, the
 * name, the sell price, the coupon and the 30-day sales count, with fixed prefixes on the last
 * three. Tapping a row opens GoodsDetailActivity with the goods id as "goodsId" and thirdId as
 * "itemId".
 */
package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.privezo.ticket.R
import com.privezo.ticket.activity.GoodsDetailActivity
import com.privezo.ticket.model.Goods
import org.jetbrains.anko.startActivity

/**
 * Goods rows; a row opens the goods detail.
 */
class GoodsAdaptor(list: List<Goods>, context: Context) : MyAdaptor<Goods>(list, context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row view is reused when one is given; otherwise a new one is inflated without
        // attaching it to the parent.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.goods_item, parent, false)
        val goods = getItem(position)
        Glide.with(context).load(goods.pic).into(view.findViewById<ImageView>(R.id.goods_pic))
        view.findViewById<TextView>(R.id.goods_name).text = goods.name
        // The value is joined to the prefix as is, so a null sellPrice shows as "¥null".
        view.findViewById<TextView>(R.id.goods_price).text = "¥" + goods.sellPrice
        view.findViewById<TextView>(R.id.goods_coupon).text = "券 " + goods.coupon
        view.findViewById<TextView>(R.id.goods_sales).text = "月销 " + goods.biz30day
        // The listener is set on every bind, so a recycled view opens the goods it currently
        // shows.
        view.setOnClickListener {
            context.startActivity<GoodsDetailActivity>("goodsId" to goods.id, "itemId" to goods.thirdId)
        }
        return view
    }
}
