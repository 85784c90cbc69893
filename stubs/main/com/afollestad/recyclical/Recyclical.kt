// Stand-in for recyclical (com.afollestad.recyclical), which no registry serves: only what the
// list screens call. A real RecyclerView adapter over a DataSource; an item's view holder is made
// by the given creator, or, when none is given, is the data binding of the item layout.
package com.afollestad.recyclical

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.recyclical.datasource.DataSource

fun RecyclerView.setup(block: RecyclicalSetup.() -> Unit) {
    RecyclicalSetup(this).apply(block).attach()
}

class RecyclicalSetup(private val recyclerView: RecyclerView) {
    private var dataSource: DataSource<*>? = null
    private var emptyView: View? = null
    val definitions = mutableListOf<ItemDefinition<*, *>>()

    fun withDataSource(dataSource: DataSource<*>) {
        this.dataSource = dataSource
    }

    fun withEmptyView(view: View) {
        emptyView = view
    }

    inline fun <reified IT : Any, reified VH : Any> withItem(layout: Int, block: ItemDefinition<IT, VH>.() -> Unit) {
        definitions.add(ItemDefinition<IT, VH>(IT::class.java, layout).apply(block))
    }

    internal fun attach() {
        val source = dataSource ?: throw IllegalStateException("withDataSource is required")
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(recyclerView.context)
        }
        val adapter = Adapter(source, definitions)
        recyclerView.adapter = adapter
        source.attach(adapter, emptyView)
    }
}

class ItemScope<IT>(val item: IT)

class ItemDefinition<IT, VH>(internal val itemClass: Class<IT>, internal val layout: Int) {
    internal var creator: ((View) -> VH)? = null
    internal var binder: (VH.(Int, IT) -> Unit)? = null
    internal var scopedBinder: (ItemScope<IT>.(VH) -> Unit)? = null
    internal var clicker: (ItemScope<IT>.(Int) -> Unit)? = null

    fun onBind(creator: (View) -> VH, block: VH.(index: Int, item: IT) -> Unit) {
        this.creator = creator
        binder = block
    }

    fun onBind(block: ItemScope<IT>.(VH) -> Unit) {
        scopedBinder = block
    }

    fun onClick(block: ItemScope<IT>.(index: Int) -> Unit) {
        clicker = block
    }

    @Suppress("UNCHECKED_CAST")
    internal fun create(parent: ViewGroup): Holder {
        val inflater = LayoutInflater.from(parent.context)
        val make = creator
        if (make != null) {
            val view = inflater.inflate(layout, parent, false)
            return Holder(view, make(view))
        }
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layout, parent, false)
        return Holder(binding.root, binding as VH)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: Holder, index: Int, item: Any) {
        val vh = holder.viewHolder as VH
        binder?.invoke(vh, index, item as IT)
        scopedBinder?.invoke(ItemScope(item as IT), vh)
        val click = clicker ?: return
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                click(ItemScope((holder.bindingAdapter as Adapter).itemAt(position) as IT), position)
            }
        }
    }
}

class Holder(view: View, val viewHolder: Any?) : RecyclerView.ViewHolder(view)

internal class Adapter(private val source: DataSource<*>, private val definitions: List<ItemDefinition<*, *>>) :
    RecyclerView.Adapter<Holder>() {

    fun itemAt(position: Int): Any = source[position]!!

    override fun getItemCount() = source.size()

    override fun getItemViewType(position: Int): Int {
        val item = itemAt(position)
        val type = definitions.indexOfFirst { it.itemClass.isInstance(item) }
        if (type == -1) throw IllegalStateException("no item definition for ${item.javaClass.name}")
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = definitions[viewType].create(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        definitions[getItemViewType(position)].bind(holder, position, itemAt(position))
    }
}
