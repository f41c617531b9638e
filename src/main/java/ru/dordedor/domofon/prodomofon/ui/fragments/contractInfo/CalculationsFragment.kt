/*
 * Shows a contract's calculations: a Realm-backed list, a balance line and a pay button, with a
 * web page loaded into a WebView under them. onCreateView takes the contract id, and onViewCreated
 * uses it to bind the contract and the list. onStart asks the REST service for fresh data and
 * registers for its events. onEvent then hides the refresh spinner and switches between the list
 * and the placeholder.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.eventbus.RestServiceEvent
import dev.zero.application.network.models.Calculation
import dev.zero.application.network.models.Contract

import io.realm.RealmChangeListener

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.CalculationItemBinding
import ru.dordedor.domofon.prodomofon.databinding.FragmentCalculationsBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.RealmRVBindingAdapter
import ru.dordedor.domofon.prodomofon.ui.viewmodel.CalculationsVM

class CalculationsFragment : AbstractFragment() {
    /**
     * Set from an async Realm query and replaced by each change callback; the pay button reads it.
     */
    private var contract: Contract? = null
    /**
     * Null when neither arguments nor saved state gave an id; then no list, balance or pay button
     * is set up.
     */
    private var idContract: String? = null
    private lateinit var binding: FragmentCalculationsBinding


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit, so every other method touching views depends on this running first.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_calculations, container, false)

        // Arguments take priority; saved state is read only when the fragment has no arguments.
        if (arguments != null) {
            idContract = arguments?.getString(KEY_ID)  // Только что созданный фрагмент, см. newInstance()
        } else if (savedInstanceState != null) {
            idContract = savedInstanceState.getString(KEY_ID)  // Поворот экрана, см. onSaveInstanceState()
        }



        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The web view is shown and loaded whether or not a contract id exists.
        binding.webView.visibility = View.VISIBLE
       
        Utils.p(TAG, "onCreateView() " + idContract)
        idContract?.let {
            initContract(it)
            initList(it)

            binding.bottomActionBtn.setOnClickListener { v: View? ->
                goToPayment(v!!, contract)
            }

            binding.bottomActionBtn.setText(R.string.pay)
            binding.placeHolder.setText(R.string.lbl_data_not_found)
            binding.refreshLayout.setColorSchemeColors(Utils.getColor(context, R.color.colorPrimary))
            // Pull-to-refresh repeats the same request as onStart; onEvent stops the spinner.
            binding.refreshLayout.setOnRefreshListener { getContractInfo(idContract!!) }
        }

        
        // The page gets its contract id and token from Config, not from idContract.
        val url = "https://service.example/webview/calculations.html?contractId=${Config.getContractId()}&token=${Config.getToken()}"
            binding.webView.settings.javaScriptEnabled = true
            // Admin users bypass the WebView cache so each load fetches the page anew.
            binding.webView.settings.cacheMode = if (RealmHelper.getUserIsAdmin(context)) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
            binding.webView.webViewClient = object : WebViewClient(){
                override fun onPageFinished(view: WebView?, url: String?) {
                }
            }
           binding.webView.loadUrl(url)
        
        

    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen always re-requests calculations.
        idContract?.let {
            getContractInfo(it)
        }

        // Registered until onStop; while stopped, REST events do not reach onEvent.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        // Removes the balance listener so it cannot write into a destroyed binding.
        contract?.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onCreateView when the fragment has no arguments.
        outState.putString(KEY_ID, idContract)
        super.onSaveInstanceState(outState)
    }

    private fun initContract(idContract: String) {
        // The async query may not be loaded yet; the change listener fires once it loads and on
        // each later change.
        this.contract = RealmHelper.getContractByIdAsync(context, idContract)
        this.contract?.let {

            it.addChangeListener(RealmChangeListener<Contract?> { contract: Contract? ->
                if (contract!!.isValid) {
                    Utils.p(TAG, "onChange() ")
                    this.contract = contract
                    // Balance is rounded to a whole number: 1234.6 becomes "Баланс: 1235 Р".
                    binding.tvBalance.text = "Баланс: " + String.format(Locale.US, "%.0f", contract.balance) + " Р"
                    // Accent colour needs nothing to pay and a non-negative balance: toPay 0 and
                    // balance 150 gives accent, while balance -20 or toPay 300 gives primary.
                    val color: Int = if (contract.toPay.toLong() <= 0 && !(contract.balance < 0)) R.color.colorAccent else R.color.colorPrimary
                    binding.tvBalance.setTextColor(ContextCompat.getColor(requireContext(), color))
                }
            })
        }
    }

    private fun getContractInfo(idContract: String) {
        binding.refreshLayout.isRefreshing = true
        // The result arrives later as a RestServiceEvent handled in onEvent.
        Utils.sendActionToRestService(context, "dev.zero.io_package.Const.Service.ACTION_GET_CALCULATIONS", KEY_ID, idContract)
        // Shows the placeholder at once from what Realm already holds, before the request answers.
        triggerUI(RealmHelper.getCount(context, Calculation::class.java) == 0L)
    }

    private fun initList(idContract: String) {
        Utils.p(TAG, "initList() $idContract")
        binding.infoItemsList.layoutManager = LinearLayoutManager(context)
        // The adapter follows the Realm results for this contract; each row binds its Calculation
        // through a CalculationsVM.
        RealmRVBindingAdapter.createInstance(RealmHelper.getCalculations(context, idContract), true)
                .bindRecyclerView(binding.infoItemsList, R.layout.calculation_item)
                .withCustomBinding { binding: CalculationItemBinding, position: Int, item: Calculation? -> binding.setCalc(CalculationsVM(item)) }
    }

    private fun triggerUI(isEmpty: Boolean) {
        binding.placeHolder.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.infoItemsList.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    @Subscribe
    fun onEvent(event: RestServiceEvent) {
        Utils.p(TAG, "onEvent() " + event.action)

        // Any event stops the spinner; loaded and error events also recheck whether stored
        // Calculation objects exist.
        binding.refreshLayout.isRefreshing = false
        if (event.action == RestServiceEvent.Action.DATA_LOADED) {
            triggerUI(RealmHelper.getCount(context, Calculation::class.java) == 0L)
        } else if (event.action == RestServiceEvent.Action.ERROR) {
            triggerUI(RealmHelper.getCount(context, Calculation::class.java) == 0L)
        }
    }

    private fun goToPayment(v: View, contract: Contract?) {
        // Does nothing while the contract is missing or not valid, e.g. before the async query
        // loads.
        if (contract == null || !contract.isValid) return
        var url = "https://service.example/pay/" + contract.number
        // Adds the hash as a query parameter only when the contract has one.
        if (contract.noCaptchaConfirmHash != null) {
            url += "?hash=" + contract.noCaptchaConfirmHash
        }
        Utils.openUri(v.context, url)
    }

    companion object {
        private val TAG = CalculationsFragment::class.java.simpleName
        private val KEY_ID = "KEY_ID"

        @JvmStatic
        fun newInstance(idContract: String?): CalculationsFragment {
            val args = Bundle()

            val fragment = CalculationsFragment()
            args.putString(KEY_ID, idContract)
            fragment.arguments = args
            return fragment
        }
    }
}
