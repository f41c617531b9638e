/*
 * Keeps one selected position for the whole list and redraws only the rows that gain or lose it.
 * Binding a row sets its contract, sets its check state from that position, and gives it two click
 * paths that both call select. select then moves the position, refreshes the old and new rows, and
 * reports the contract.
 */
package ru.dordedor.domofon.prodomofon.ui.adapter.selectcontract

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import dev.zero.application.network.models.Contract

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.SelectContractItemBindingImpl

/**
 * Contract rows (number and address) with a check box each; one is checked at a time, and the
 * checked contract goes to the listener.
 */
class SelectContractAdapter : RecyclerView.Adapter<SelectContractAdapter.ViewHolder>() {

    private var dataSource: List<Contract> = emptyList()
    private var selected = RecyclerView.NO_POSITION
    private var onContractChanged: ((Contract) -> Unit)? = null

    fun setOnContractChanged(listener: (Contract) -> Unit) {
        onContractChanged = listener
    }

    /**
     * Only swaps the list: nothing is notified here, and the selected index carries over unchanged
     * to the new list.
     */
    fun setDataSource(list: List<Contract>) {
        dataSource = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.select_contract_item, parent, false)
        return ViewHolder(SelectContractItemBindingImpl(null, view))
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.setContract(dataSource[position])
        // Runs the pending bindings now, so the row shows this contract before it is drawn.
        holder.binding.executePendingBindings()
        holder.binding.itemCheckBox.isChecked = position == selected
        // The position is read at click time because the holder may have moved since it was bound.
        holder.binding.itemCheckBox.setOnClickListener { select(holder.bindingAdapterPosition) }
        holder.binding.contractWrapper.setOnClickListener { select(holder.bindingAdapterPosition) }
    }

    private fun select(position: Int) {
        // A holder that is no longer bound reports NO_POSITION, so its click is dropped.
        if (position == RecyclerView.NO_POSITION) return
        val old = selected
        selected = position
        if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
        // Selecting row 5 while row 2 is selected refreshes rows 2 and 5. Clicking the selected
        // row again refreshes it and calls the listener again.
        notifyItemChanged(position)
        onContractChanged?.invoke(dataSource[position])
    }

    class ViewHolder(val binding: SelectContractItemBindingImpl) : RecyclerView.ViewHolder(binding.root)
}
