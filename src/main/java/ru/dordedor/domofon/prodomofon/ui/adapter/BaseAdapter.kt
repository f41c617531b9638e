/*
 * Generic RecyclerView adapter backed by a mutable list; subclasses supply one row layout and a
 * holder factory, and each bound position hands its list item to the holder.
 */
package ru.dordedor.domofon.prodomofon.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<D, VH : BaseViewHolder<D>> : RecyclerView.Adapter<VH>() {
    var dataSource: MutableList<D> = mutableListOf()
    var onItemClick: ((Int, D) -> Unit)? = null

    override fun getItemCount(): Int {
        return dataSource.size
    }

    abstract fun getItemViewId(): Int
    abstract fun instantiateViewHolder(view: View): VH

    /**
     * viewType is ignored, so every row uses one layout; RecyclerView attaches the inflated view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(getItemViewId(), parent, false)
        return instantiateViewHolder(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.onBind(getItem(position))
    }

    /**
     * Throws for positions outside dataSource.
     */
    fun getItem(position: Int): D {
        return dataSource[position]
    }
}
