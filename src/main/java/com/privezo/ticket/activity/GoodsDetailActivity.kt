/*
 * Shows one goods item's details, loads its extra pictures lazily as they scroll into view, and
 * sends the user on to coupon, order, share and copy actions. onStart wires the listeners and then
 * calls fillData, which starts independent requests for the user id, the picture list and the item
 * details. The detail response fills `goods`, which every click handler reads afterwards. Trade
 * pages are opened through BcUtils with a shared progress dialog `pd` that onResume dismisses when
 * the user comes back. Each trade result reported to `bcCallback` is saved as a temporary order.
 */
package com.privezo.ticket.activity

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.ali.auth.third.ui.context.CallbackContext
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.bumptech.glide.Glide
import com.mcxiaoke.koi.async.isAlive
import com.mcxiaoke.koi.ext.isAppInstalled
import com.privezo.ticket.R
import com.privezo.ticket.mi.MiPushRegister
import com.privezo.ticket.model.CommonPrefs
import com.privezo.ticket.model.GoodsVO
import com.privezo.ticket.model.User
import com.privezo.ticket.util.BcUtils
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.StringUtils
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.glideLoad
import com.privezo.ticket.util.safeToast
import kotlinx.android.synthetic.main.goods_detail.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class GoodsDetailActivity : BaseActivity() {

    /**
     * Null until the detail request returns. The share and copy handlers check for it, while the
     * order and coupon handlers dereference it directly.
     */
    private var goods: GoodsVO? = null

    private var bcLogin: AlibcLogin? = AlibcLogin.getInstance()
    /**
     * Created on the first click that needs it and reused afterwards. Shown before a trade page
     * opens and dismissed in onResume.
     */
    private var pd: ProgressDialog? = null

    /**
     * Taken from shared preferences, or fetched from the server and cached there when missing. The
     * share link needs it.
     */
    private var userId: String? = null

    /**
     * Maps each picture index in `image_urls` to the placeholder ImageView that addImages created
     * for it.
     */
    private val images: MutableMap<Int, ImageView> = mutableMapOf()
    /**
     * Indexes whose load has already started, so scrolling past the same picture again does not
     * request it twice.
     */
    private val loadingImages = mutableListOf<Int>()

    /**
     * Placeholder height for each picture before its real size is known. It is also subtracted
     * when the container is resized to the loaded height.
     */
    private val image_height = 400

    private var image_urls: List<String>? = null

    override fun setupView() {

    }

    override fun fillData() {
        var extras = intent.extras
        // The id is read with toString().toLong(), so it can arrive as any extra type whose text
        // is a number. Values of zero or below stop here without closing the screen.
        val goodsId = extras.get("goodsId").toString().toLong()
        if (goodsId <= 0L) {
            showToast("")
            return
        }
        val itemId = extras.get("itemId") as String?
        if (itemId == null) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        userId = getSharePreference("userId")
        // The user lookup runs only when no non-blank id is cached. Its result is written back so
        // later visits skip it.
        if (userId == null || userId!!.isBlank()) {
            api().getUser().execute({
                userId  = it.value?.id?.toString()
                userId?.let{
                    setSharePreference("userId", it)
                }
            })

        }
        api().getGoodsPics(itemId).execute({
            image_urls = it.list
            addImages()
        })
        api().getGoodsDetail(goodsId).execute({
            // The response can arrive after the screen is gone, and touching views then would
            // fail, so it is dropped.
            if (isDestroyed) {
                return@execute
            }
            goods = it.value
            Glide.with(this).load(goods!!.detailPic).into(goods_detail_pic!!)
            goods_detail_name!!.text = goods!!.name
            goods_addr!!.text = goods!!.address

            goods_tag1_layout!!.visibility = View.GONE
            goods_tag2_layout!!.visibility = View.GONE
            if (StringUtils.isNotEmpty(goods!!.tag)) {
                // Trailing empty pieces are removed, so "a,b," gives ["a","b"]. One tag shows only
                // the first layout, and two or more show both.
                var tags = goods!!.tag.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                goods_tag1!!.text = tags[0]
                if (tags.size >= 2) {
                    goods_tag2!!.text = tags[1]
                    goods_tag1_layout!!.visibility = View.VISIBLE
                    goods_tag2_layout!!.visibility = View.VISIBLE
                } else {
                    goods_tag1_layout!!.visibility = View.VISIBLE
                }
            }

            goods_coupon!!.text = "${goods!!.coupon}"
            var price = goods!!.sellPrice
            // Splits the price at the first dot, keeping the dot in the integer part: "12.50"
            // gives "12." and "50". Without a dot, indexOf returns -1, so the integer part is
            // empty and the whole string goes to the decimal view.
            var dot = price.indexOf(".")

            var price_int = price.substring(0, dot + 1)

            var price_dec = price.substring(dot + 1)

            goods_price_int!!.text = price_int
            goods_price_dec!!.text = price_dec

            goods_org_price!!.text = goods!!.price
            // Assigning the flags replaces any other paint flags with strike-through only.
            goods_org_price!!.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            goods_desc!!.text = goods!!.desc
            // With no coupon URL, only the combined coupon-and-order button is shown. Otherwise
            // the separate coupon area is shown.
            if (goods!!.quanUrl.isNullOrBlank()) {
                coupon_and_order.visibility = View.VISIBLE
                coupon_area.visibility = View.GONE
            } else {
                coupon_and_order.visibility = View.GONE
                coupon_area.visibility = View.VISIBLE
            }
        })
    }

    override fun setListener() {

        back_btn.setOnClickListener {
            finish()
        }
        share.setOnClickListener {
            goods?.let {
                // Sharing does nothing until a user id is known, because the link carries it.
                if (userId == null) {
                    return@setOnClickListener
                }
                val title = it.name
                val detail = it.desc
                val imgUrl = it.pic
                val link = Constant.H5_SHARE + "?userId=" + userId + "&itemId=" + it.thirdId
                showShare(this@GoodsDetailActivity, detail, title, link, imgUrl)
            }
        }
        get_coupon!!.setOnClickListener(GetCouponListener())
        make_order.setOnClickListener(MakeOrderListener())
        coupon_and_order.setOnClickListener(CouponAndOrderListener())
        copy!!.setOnClickListener(CopyListener())
        // images are loaded only once they scroll into view
        channel_scroll_view.setScrollViewListener { v, _, _, _, _ ->
            var tempRect = Rect()
            // On every scroll, each placeholder that is at least partly on screen starts its
            // picture load once, keyed by its index.
            v.getHitRect(tempRect)

            for (i in images) {
                val child = i.value
                if (child.getLocalVisibleRect(tempRect)) {
                    if (!loadingImages.contains(i.key)) {
                        loadingImages.add(i.key)
                        var image_url = image_urls!![i.key]
                        var image_suffix = image_url
                        // Scans backward for the last dot to get the extension: "a/b.jpg" gives
                        // "jpg". With no dot, the suffix stays the whole URL and does not match.
                        for (x in (image_url.length - 1) downTo 0) {
                            if (image_url[x] == '.') {
                                image_suffix = image_url.substring(x + 1)
                                break
                            }
                        }
                        if (image_suffix == "jpg" || image_suffix == "jpeg") {
                            image_url += "" + image_suffix
                        }
                        glideLoad(this, image_url) { d ->
                            child.setImageDrawable(d)
                            var width = child.width
                            // Keeps the picture's aspect ratio at the view's width. A 750×1500
                            // drawable in a 375-wide view gets a height of 750.
                            var height = (d!!.intrinsicHeight * 1.0 * width / d.intrinsicWidth).toInt()
                            val params = child.layoutParams
                            params.height = height
                            child.layoutParams = params
                            val topRelativeLayout = channel_scroll_view.getChildAt(0) as RelativeLayout
                            // The container grows by the difference between the real height and
                            // the placeholder height. Continuing the example, it grows by 750 −
                            // 400 = 350.
                            var parentHeight = topRelativeLayout.height + height - image_height
                            val topLpar = topRelativeLayout.layoutParams
                            topLpar.height = parentHeight
                            topRelativeLayout.layoutParams = topLpar
                            topRelativeLayout.requestLayout()
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one placeholder ImageView per picture URL below the current last child of the scroll
     * view's top RelativeLayout, which chains them in list order. The pictures themselves are
     * loaded later by the scroll listener.
     */
    private fun addImages() {
        if (image_urls != null) {
            image_urls?.forEachIndexed { i, url ->
                val child = ImageView(this)
                child.scaleType = ImageView.ScaleType.CENTER_CROP
                val relLayout = channel_scroll_view.getChildAt(0) as RelativeLayout
                val lChannel = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The rule uses the id of whatever child is last at this moment. That is why each
                // new view gets a generated id before the next one is added.
                lChannel.addRule(RelativeLayout.BELOW, relLayout.getChildAt(relLayout.childCount - 1).id)

                child.layoutParams = lChannel
                child.setMaxHeight(8000)
                child.setAdjustViewBounds(true)

                child.id = View.generateViewId()

                val params = child.layoutParams
                params.height = image_height
                child.layoutParams = params

                relLayout.addView(child)
                val topLpar = relLayout.layoutParams
                // Grows the container by one placeholder height per picture added so far. The
                // third picture, for example, adds 3 × 400.
                topLpar.height = relLayout.height + image_height * (i + 1)
                relLayout.layoutParams = topLpar


                images[i] = child
            }
        }
    }

    /**
     * Shows the progress dialog, opens the coupon URL as a trade page, and then enables the order
     * button.
     */
    private inner class GetCouponListener : View.OnClickListener {

        override fun onClick(v: View?) {

            if (pd == null) {
                pd = this@GoodsDetailActivity.indeterminateProgressDialog("")
            }

            pd?.show()
            BcUtils.showUrl(this@GoodsDetailActivity, goods!!.quanUrl, bcCallback)
            make_order.setBackgroundColor(Color.parseColor(""))
            make_order.isEnabled = true
        }

    }

    /**
     * Opens the item's trade page when H5 mode is off and the checked app is installed. Otherwise
     * it opens GoodsCouponActivity with the item and order URLs.
     */
    private inner class MakeOrderListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!CommonPrefs.useH5 && this@GoodsDetailActivity.isAppInstalled("")) {
                if (pd == null) {
                    pd = this@GoodsDetailActivity.indeterminateProgressDialog("")
                }
                pd?.show()
                BcUtils.showItem(this@GoodsDetailActivity, goods!!.thirdId, bcCallback)
            } else {
                startActivity<GoodsCouponActivity>("goodsUrl" to goods!!.goodsUrl, "orderUrl" to goods!!.orderUrl)
            }
        }
    }

    /**
     * Has the same two branches as MakeOrderListener. It is attached to the combined button shown
     * when the item has no coupon URL.
     */
    private inner class CouponAndOrderListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!CommonPrefs.useH5 && this@GoodsDetailActivity.isAppInstalled("")) {
                if (pd == null) {
                    pd = this@GoodsDetailActivity.indeterminateProgressDialog("")
                }
                pd?.show()

                BcUtils.showItem(this@GoodsDetailActivity, goods!!.thirdId, bcCallback)
            } else {
                startActivity<GoodsCouponActivity>("goodsUrl" to goods!!.goodsUrl, "orderUrl" to goods!!.orderUrl)
            }
        }
    }

    private inner class CopyListener : View.OnClickListener {
        override fun onClick(v: View?) {
            goods?.let {
                // Asks the server to convert the item's site link. On success the description plus
                // the converted link is copied. On failure the item's own goodsUrl is used
                // instead, so the copy and the toast happen in both cases.
                api().getConvertedLink(Constant.WEB_SITE + "?itemId=" + it.thirdId, "")
                        .execute(
                                { result ->
                                    var text = goods!!.desc + "\n"
                                    copy(text + result.value, this@GoodsDetailActivity)
                                    showToast("复制成功,快分享给好友吧")
                                },
                                { _, _ ->
                                    var text = goods!!.desc + "\n"
                                    copy(text + goods!!.goodsUrl, this@GoodsDetailActivity)
                                    showToast("复制成功,快分享给好友吧")
                                }

                        )

            }
        }
    }

    /**
     * Shared by every trade page this screen opens. Every successful and every failed order in a
     * pay result is sent to saveTempOrder, and a failure callback does nothing.
     */
    private val bcCallback = object : AlibcTradeCallback {

        override fun onTradeSuccess(result: AlibcTradeResult?) {
            result?.let {
                result.payResult?.paySuccessOrders?.forEach {
                    api().saveTempOrder(it).execute()
                }
                result.payResult?.payFailedOrders?.forEach {
                    api().saveTempOrder(it).execute()
                }
            }
        }

        override fun onFailure(code: Int, msg: String?) {
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes results on to the auth library's callback context, so the login callback in
        // login() can receive its outcome.
        CallbackContext.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows the trade login, then builds a User from the session and the cached push token and
     * sends it to thirdLogin. The returned token is stored along with an "isThird" marker.
     */
    fun login() {
        bcLogin!!.showLogin(object : AlibcLoginCallback {
            override fun onSuccess(type: Int) {
                var session = bcLogin!!.session
                var user = User()
                user.nickName = session.nick
                user.tbThirdId = session.openId
                user.avatar = session.avatarUrl
                user.source = ""
                user.applicationId = ""
                var token = BaseActivity.getSharePreference(this@GoodsDetailActivity, "pushToken")
                user.pushToken = token
                Log.i("pushToken", user.pushToken)
                // When checkDevice returns true only the model is recorded. Otherwise the record
                // is brand, a dash, then model.
                user.lastLoginDevice = (if (MiPushRegister.checkDevice(this@GoodsDetailActivity)) "" else Build.BRAND + "-") + Build.MODEL
                api().thirdLogin(user).execute({
                    var value = it.value!!
                    setSharePreference("token", value)
                    setSharePreference("isThird", "true")
                })
            }

            override fun onFailure(code: Int, msg: String) {
                safeToast(this@GoodsDetailActivity, msg)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.goods_detail)

    }

    override fun onResume() {
        super.onResume()
        // Closes the progress dialog left open by a trade page once the user returns to a live
        // activity.
        if (this.isAlive) {
            pd?.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Listeners are attached before fillData starts its requests.
        once.run {
            setListener()
            fillData()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {
        /**
         * Puts the text on the system clipboard as plain text, replacing the current primary clip.
         */
        fun copy(content: String, context: Context) {
            var clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var clipData = ClipData.newPlainText("quanke", content)
            clipboard.primaryClip = clipData
        }
    }
}
