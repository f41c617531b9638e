/*
 * Shows a list of contracts in a dialog and sends the picked one to the server for confirmation.
 * The list comes from the contracts handed to the constructor, or from Realm when none were given.
 * In either case the list is copied out of Realm and fed to SelectContractAdapter in
 * onViewCreated. The adapter's selection callback fills the fields that the confirm button later
 * reads. On success the dialog closes; on failure it shows a toast and stays open.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.selectcontractdialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient
import dev.zero.application.network.models.Contract

import io.realm.RealmResults

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.ui.adapter.selectcontract.SelectContractAdapter

/**
 * Dialog that lets the user pick one of the given contracts and posts the chosen contract id
 * together with deviceHash to the contract confirm endpoint. The hash rides in the arguments, and
 * a dialog that the system recreates lists the stored contracts again.
 */
class SelectContractDialog() : DialogFragment() {

    /**
     * The no-argument primary constructor is what the framework calls when it recreates the
     * dialog. So only what goes into arguments (the hash) survives recreation, and the contracts
     * field comes back null.
     */
    constructor(deviceHash: String, contracts: RealmResults<Contract>) : this() {
        arguments = Bundle().apply { putString("deviceHash", deviceHash) }
        this.contracts = contracts
    }

    /**
     * Read from arguments on every access. It throws if the dialog was built without arguments or
     * without this key.
     */
    private val deviceHash: String get() = requireArguments().getString("deviceHash")!!
    private var contracts: RealmResults<Contract>? = null


    /**
     * Keeps its initial value until the adapter reports a selection. The confirm button sends
     * whatever value it holds at click time.
     */
    private var selectedContractId: String = ""
    private var contractNumber: Long = 0
    private lateinit var adapter: SelectContractAdapter

    companion object {
    }

    /**
     * Runs at construction, so the adapter exists before onViewCreated attaches it. This holds for
     * both constructors.
     */
    init {
        adapter = SelectContractAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_contract, container, false)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val confirmButton = view.findViewById<AppCompatButton>(R.id.confirmButton)
        // copyFromRealm gives unmanaged in-memory copies. The adapter then holds plain objects
        // that do not depend on the Realm instance or the thread that read them.
        val realmContracts = RealmHelper.getInstance(requireContext()).copyFromRealm(contracts ?: RealmHelper.getContracts(requireContext()))
        recyclerView.adapter = adapter
        // Each selection overwrites both fields, so the last tapped contract is the one sent.
        adapter.setOnContractChanged {
            selectedContractId = it.id
            contractNumber = it.number
        }
        adapter.setDataSource(realmContracts)
        adapter.notifyDataSetChanged()
        confirmButton.setOnClickListener {
            Utils.p("QRCODEHASH", "QR data # device hash $deviceHash  #  id: $selectedContractId")
            val requestBody = JsonObject()
            requestBody.addProperty("device", deviceHash)
            requestBody.addProperty("id", selectedContractId)
            // The result callbacks post to confirmButton so that dismiss and Toast run on the UI
            // thread. The isAdded check skips them if the fragment is no longer attached when the
            // response arrives.
            RestClient.getInstance().postContractConfirm(requestBody)
                .subscribe(
                    {
                        Utils.p("SelectContractDialog", "response # login confirmed ")
                        confirmButton.post { if (isAdded) dismiss() }
                    },
                    {
                        it.printStackTrace()
                        confirmButton.post {
                            // Falls back to toString() when the throwable has no localized
                            // message, so the toast never shows "null".
                            if (isAdded) Toast.makeText(requireContext(), it.localizedMessage ?: it.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            // Dismissed once the response confirms success; on failure the dialog stays open and
            // the user is shown the error.
        }
    }


    override fun onStart() {
        super.onStart()

        // Устанавливаем ширину диалога на 85% ширины экрана
        val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        val height = (resources.displayMetrics.heightPixels).toInt()

        // Устанавливаем размеры
        dialog!!.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
