/*
 * Runs SearchActivity through one long scenario. It pages with an empty query, searches a keyword,
 * and pages to the last result, where the recommended list appears. It then toggles the freshness,
 * sales and price orders, searches with the Enter key, clears the text and leaves. The screen
 * under test is kept in a field so the helpers can read its lists. A search counts as done only
 * once both the row count and the first row's id match.
 */
package com.privezo.ticket

import android.view.KeyEvent
import android.widget.AbsListView
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import com.privezo.ticket.activity.SearchActivity
import com.privezo.ticket.model.Goods
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {
    private lateinit var search: SearchActivity

    private fun rows(id: Int = R.id.goods_list): List<Goods> {
        val adapter = search.findViewById<ListView>(id).adapter ?: return listOf()
        // Works for lists wrapped with header or footer views and for plain ones alike. Every item
        // must be a Goods, or the cast throws.
        val goods = (adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: adapter
        return (0 until goods.count).map { goods.getItem(it) as Goods }
    }

    private fun scrollToEnd() {
        val list = search.findViewById<ListView>(R.id.goods_list)
        // Position rows().size is one past the last data row. The selection therefore lands on the
        // end of the list before the idle state is reported.
        list.setSelection(rows().size)
        idle()
        shadowOf(list).onScrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }

    private fun searchBy(id: Int, count: Int, first: Long) {
        click(search, id)
        // Checking the first id as well as the count keeps the wait from ending early. Without it,
        // the previous 20 rows would already satisfy a count of 20.
        waitUntil("rows") { rows().size == count && rows()[0].id == first }
    }

    @Test
    fun searchSortsPagesAndShowsRecommendationsAtTheEnd() {
        search = start(SearchActivity::class.java)
        // Exercises the scroll listener while the list is still empty, before any query.
        scrollToEnd()
        search.findViewById<EditText>(R.id.search_text).setText("连衣裙")
        searchBy(R.id.search, 20, 1001)
        // After a full first page of 20 the footer still says loading, so more may follow.
        assertEquals("正在加载……", search.findViewById<TextView>(R.id.tv_loading).text)
        scrollToEnd()
        waitUntil("second page") { rows().size == 22 }
        assertEquals("没有更多搜索结果", search.findViewById<TextView>(R.id.tv_loading).text)
        // The recommended goods list fills only once the results have run out.
        waitUntil("recommended") { rows(R.id.goods_recom_list).size == 6 }
        searchBy(R.id.fresh, 20, 1022)
        // A second press of the freshness order reverses it, with 1022 first and then 1001 first
        // again.
        searchBy(R.id.fresh, 20, 1001)
        // The expected first id is computed before the click, from the rows then shown. This
        // assumes the best seller is among those first 20.
        searchBy(R.id.sales_volume, 20, rows().maxByOrNull { it.biz30day }!!.id)
        searchBy(R.id.price_sort, 20, 1004)
        scrollToEnd()
        waitUntil("sorted second page") { rows().size == 22 }
        val prices = rows().map { it.sellPrice.toDouble() }
        // All 22 prices are ascending, which shows the order also holds across the page boundary.
        assertEquals(prices.sorted(), prices)
        val top = rows().maxOf { it.sellPrice.toDouble() }
        click(search, R.id.price_sort)
        // A second press on price reverses the order, so the first row is at least the highest
        // price seen in ascending order.
        waitUntil("price desc") { rows()[0].sellPrice.toDouble() >= top }
        val text = search.findViewById<EditText>(R.id.search_text)
        text.setText("t恤")
        // Pressing Enter in the text field starts a search just as the search button does.
        text.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        waitUntil("enter") { rows().size == 4 }
        click(search, R.id.search_del)
        assertEquals("", text.text.toString())
        click(search, R.id.search_back)
        assertTrue(search.isFinishing)
    }
}
