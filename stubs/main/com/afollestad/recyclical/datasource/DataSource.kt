// Stand-in for recyclical (com.afollestad.recyclical), which no registry serves: the list behind a
// list screen. Each change notifies the adapter, and the empty view shows while the list is empty.
package com.afollestad.recyclical.datasource

import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun <T> dataSourceTypedOf(): DataSource<T> = DataSource()

class DataSource<T> internal constructor() {
    private val items = mutableListOf<T>()
    private var adapter: RecyclerView.Adapter<*>? = null
    private var emptyView: View? = null

    fun attach(adapter: RecyclerView.Adapter<*>, emptyView: View?) {
        this.adapter = adapter
        this.emptyView = emptyView
        changed()
    }

    operator fun get(index: Int): T = items[index]

    fun size() = items.size

    fun set(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        adapter?.notifyDataSetChanged()
        changed()
    }

    fun insert(index: Int, item: T) {
        items.add(index, item)
        adapter?.notifyItemInserted(index)
        changed()
    }

    fun removeAt(index: Int) {
        items.removeAt(index)
        adapter?.notifyItemRemoved(index)
        changed()
    }

    fun indexOfFirst(predicate: (T) -> Boolean) = items.indexOfFirst(predicate)

    fun invalidateAt(index: Int) {
        adapter?.notifyItemChanged(index)
    }

    private fun changed() {
        emptyView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
