/*
 * Lists the user's course orders and loads them again whenever the OrderRefresher callback fires.
 * onCreate sets up the title and the list, registers the refresher and makes the first load, and
 * onDestroy unregisters it. Each load shows the loading overlay, then on success replaces the
 * shared orders list and redraws the adapter. An unsuccessful reply or a failure keeps the rows
 * already shown and only shows a toast.
 */
package com.talraro.huixue.japan.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.order.OrderListRequest
import app.data.order.bean.OrderBean
import app.lib.main.base.network.order.OrderRefresher
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.view.TitleBarView

/** 我的订单: the user's course orders, reloaded when [OrderRefresher] says they changed. */
class OrderListActivity : StatusBarActivity() {

    private val orders = ArrayList<OrderBean>()
    private val adapter = OrderAdapter()
    /**
     * The refresh callback is set here. The refresher is registered in onCreate and unregistered
     * in onDestroy, and those two calls must stay paired.
     */
    private val refresher = OrderRefresher().apply { onRefresh { loadOrders() } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_list_activity)
        setDarkStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("我的订单")
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@OrderListActivity)
            // The qualified name is needed because inside apply, a bare adapter names the
            // RecyclerView's own property.
            adapter = this@OrderListActivity.adapter
        }
        refresher.register(this)
        loadOrders()
    }

    override fun onDestroy() {
        refresher.unregister(this)
        super.onDestroy()
    }

    private fun loadOrders() {
        setLoadingVisible(true)
        OrderListRequest().onSuccess { _, data, _ ->
            setLoadingVisible(false)
            if (data.isSuccess) {
                orders.clear()
                // A null list leaves orders empty, so the screen shows no rows rather than the
                // previous ones.
                data.data?.let { orders.addAll(it) }
                adapter.notifyDataSetChanged()
            } else {
                ToastUtil.show(data.message)
            }
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.withActivity(this).executeGet()
    }

    private inner class OrderAdapter : RecyclerView.Adapter<OrderAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_name)
            val price: TextView = view.findViewById(R.id.tv_price)
            val state: TextView = view.findViewById(R.id.tv_state)
            val time: TextView = view.findViewById(R.id.tv_time)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.order_list_item, parent, false))

        override fun getItemCount() = orders.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val order = orders[position]
            holder.name.text = order.courseName
            holder.price.text = "¥${order.price}"
            // Any status other than 1, including 0 or an unknown code, is shown as 未支付.
            holder.state.text = if (order.status == 1) "已支付" else "未支付"
            holder.time.text = order.createTime
        }
    }
}
