/*
 * Base holder whose onBind receives the item for its adapter position.
 */
package ru.dordedor.domofon.prodomofon.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<D>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun onBind(item: D)
}
