// Stand-in for Groupie (com.xwray.groupie): a RecyclerView.Adapter over sections of items.
// Each item names its row layout (getLayout(), also its view type) and binds its own view holder.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

abstract class Item<VH : GroupieViewHolder> {
    abstract fun getLayout(): Int
    abstract fun bind(viewHolder: VH, position: Int)
    abstract fun createViewHolder(itemView: View): VH
}

/**
 * This stub's Section keeps a fixed copy of its items and has no add, remove or update methods,
 * unlike Groupie's Section, which can change its items and notify the adapter.
 */
class Section(items: Collection<Item<*>>) {
    val items: List<Item<*>> = items.toList()
}

class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {
    private val sections = ArrayList<Section>()

    private fun item(position: Int): Item<*> {
        var offset = position
        for (section in sections) {
            if (offset < section.items.size) return section.items[offset]
            offset -= section.items.size
        }
        throw IndexOutOfBoundsException("position $position, count $itemCount")
    }

    fun add(section: Section) {
        val start = itemCount
        sections.add(section)
        notifyItemRangeInserted(start, section.items.size)
    }

    fun clear() {
        sections.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = sections.sumOf { it.items.size }

    override fun getItemViewType(position: Int) = item(position).getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val maker = (0 until itemCount).map { item(it) }.first { it.getLayout() == viewType }
        return maker.createViewHolder(view) as VH
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (item(position) as Item<VH>).bind(holder, position)
    }
}
