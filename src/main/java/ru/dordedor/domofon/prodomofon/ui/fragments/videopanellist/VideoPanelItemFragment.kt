/*
 * Builds a grid of intercom camera panels. It shows either one contract's panels, when a contract
 * id is in the arguments, or all stored contracts' panels grouped under address title rows.
 * onCreate reads Realm and fills panels, and onViewCreated later binds it with a non-null
 * assertion, so the list must be built first. In the grid, title rows take the full width and
 * panel rows take one column. Tapping a panel opens VideoArchiveActivity. onStart sets the toolbar
 * subtitle and hides the floating button.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.videopanellist

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.ContractVideoPanelData

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoArchiveActivity
import ru.dordedor.domofon.prodomofon.util.SpacesItemDecoration

/**
 * A fragment representing a list of Items.
 */
class VideoPanelItemFragment : AbstractFragment() {
    /**
     * Must match the span of 2 returned for title rows in getSpanSize, so that a title fills a
     * whole row.
     */
    private var columnCount = 2
    private var panels: ArrayList<ContractVideoPanelData>? = null
    private var contractId: String? = null
    private var address: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // newInstance stores the id with putSerializable. Because the value is a String, getString
        // reads it back.
        arguments?.let {
            contractId = it.getString(ARG_CONTRACT_ID)
        }
        // With no id, address stays null, so setUpToolbar leaves the subtitle untouched.
        if (contractId == null) {
            panels = getAllPanelData()
        } else {
            val contract = RealmHelper.getContractById(requireContext(), contractId)
            panels = getPanelData(contract)
            address = contract.readableAddress
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.video_panel_fragment_list, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpAdapter(view)
    }

    override fun onStart() {
        super.onStart()
        setUpToolbar()
        setUpFloatingButton()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    fun setUpToolbar() {
        // Only the single-contract mode has an address to show.
        if (address != null)
            mainActivity.setSubTitle(address)
    }

    fun setUpFloatingButton() {
        mainActivity.hideFab()
    }

    private fun setUpAdapter(view: View) {
        val layoutManager = GridLayoutManager(context, columnCount)
        // Title rows are recognised by a null contractId. For example, the list [title, p1, p2,
        // p3] lays out as title alone, then p1 and p2, then p3 alone.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = panels!![position]
                return if (item.contractId == null) {
                    2
                } else {
                    1
                }
            }
        }

        // The decoration, layout manager and adapter are applied only when the inflated root is
        // the RecyclerView itself.
        if (view is RecyclerView) {
            with(view) {
                addItemDecoration(SpacesItemDecoration(Utils.dpToPx(16)))
                this.layoutManager = layoutManager

                adapter = VideoPanelItemRecyclerViewAdapter(panels!!).apply {
                    onItemClick = {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            startActivity(VideoArchiveActivity.newIntent(requireActivity(), it))
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects one entry per device panel whose camera flag is true. If the devices list is not
     * valid, it returns an empty list. If a device's panels list is not valid, it returns what was
     * collected so far and skips the remaining devices.
     */
    private fun getPanelData(contract: Contract): ArrayList<ContractVideoPanelData> {
        val dataList = arrayListOf<ContractVideoPanelData>()
        if (!contract.devices.isValid) {
            return dataList
        }

        contract.devices?.forEach {
            if (it.panels?.isValid!!) {
                // Per-contract custom panel names, looked up by the panel's field value.
                val contractPanels = contract.contractPanelNameList
                it.panels?.forEach { devicePanel ->
                    val field = devicePanel.field
                    val number = devicePanel.number
                    val available = devicePanel.camera
                    Utils.p("VideoPanelItemFragment", "$field # $number # $available")
                    if (devicePanel.camera!!) {
                        val panelName = contractPanels.find {
                            it.panel == devicePanel.field
                        }
                        // The display name is chosen in priority order. A contract-defined name
                        // matching the field comes first, then the panel type's title, then the
                        // raw field itself.
                        val findName = if (panelName != null) {
                            panelName.name
                        } else if (devicePanel.type != null) {
                            devicePanel.type!!.title
                        } else {
                            devicePanel.field
                        }

                        // Every panel entry carries a non-null contractId. This is what separates
                        // it from title rows in the span lookup and in the adapter.
                        dataList.add(
                            ContractVideoPanelData(
                                deviceId = it.deviceId!!,
                                sip = it.sip!!,
                                panelField = devicePanel.field,
                                panelName = findName,
                                contractId = contract.id!!,
                                address = contract.readableAddress,
                                number = contract.number
                            )
                        )
                    }

                }
            } else {
                return dataList
            }
        }
        return dataList
    }

    private fun getAllPanelData(): ArrayList<ContractVideoPanelData> {
        val dataList = arrayListOf<ContractVideoPanelData>()
        val contracts = RealmHelper.getContracts(requireContext())
        // An invalid Realm result yields an empty grid.
        if (!contracts.isValid) {
            return dataList
        }

        // Each contract with camera panels gets an address title row before its panels
        contracts.forEach {
            val panelDataList = getPanelData(it)
            // For example, contract A with three camera panels and contract B with none give four
            // rows: A's title followed by its three panels. B adds nothing.
            if (panelDataList.isNotEmpty()) {
                dataList.add(
                    ContractVideoPanelData(address = it.readableAddress)
                )
                dataList.addAll(panelDataList)
            }
        }
        return dataList
    }

    companion object {

        const val ARG_CONTRACT_ID = "arg_contract_id"

        /**
         * Builds the fragment for a single contract. Creating the fragment without arguments shows
         * every contract.
         */
        fun newInstance(contractId: String): VideoPanelItemFragment {
            val fragment = VideoPanelItemFragment()
            val args = Bundle()
            args.putSerializable(ARG_CONTRACT_ID, contractId)
            fragment.arguments = args
            return fragment
        }

    }
}
