/*
 * Collects a phone number, typed under a Russian phone mask or picked from the contacts app, and
 * sends it with the selected contract ids to a background service. The binding exists only between
 * onCreateView and onDestroyView, and selectedPhone is copied into the field by setupForm. The
 * fragment listens on EventBus only between onStart and onStop. A RestServiceEvent closes the
 * progress dialog shown by validateAndSend, and PHONE_SAVED also shows a toast and goes back.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.phones

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContract
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import dev.zero.application.Utils
import dev.zero.application.network.eventbus.RestServiceEvent
import dev.zero.io.DialogManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import ru.dordedor.domofon.prodomofon.BR
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.FragmentNewPhoneBinding
import ru.dordedor.domofon.prodomofon.databinding.SelectedContractItemBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AddingFormFragment
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.SimpleRVBindingAdapter
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.slots.PredefinedSlots
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

class NewPhoneFragment : AddingFormFragment() {

    /**
     * Cleared in onDestroyView, so the binding getter throws if it is used after that.
     */
    private var _binding: FragmentNewPhoneBinding? = null
    /**
     * Filled from the KEY_PHONE argument or from a picked contact, and written into the field each
     * time setupForm runs.
     */
    private var selectedPhone: String? = null

    /**
     * The Int input is ignored, so callers just launch it with 0.
     */
    class PickContact : ActivityResultContract<Int, Uri?>() {
        override fun createIntent(context: Context, input: Int): Intent {
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            // A cancelled pick, or a result with no data, gives null, and the callback then does
            // nothing.
            return if (resultCode == Activity.RESULT_OK && intent != null) intent.data else null
        }
    }
    private val startForContacts =
        registerForActivityResult(PickContact()) { uri: Uri? ->
            uri?.let {
                // The order matters, because the cursor is read below by index: 1 is the name and
                // 2 is the normalized number.
                val projection = arrayOf(
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                )

                // Skipped if the fragment is detached. Only the first row is read, and use closes
                // the cursor.
                context?.contentResolver?.query(uri, projection, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val name = cursor.getString(1)
                        val phone = cursor.getString(2)
                        Toast.makeText(requireContext(), "name: $name number: $phone", Toast.LENGTH_SHORT).show()
                        selectedPhone = phone
                        // Runs setupForm again so the picked number reaches the field. This also
                        // installs the mask watcher and focus listener again.
                        setupForm()
                    }
                }
            }
        }

    private val binding get() = _binding!!
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let {
            selectedPhone=it.getString("KEY_PHONE")
        }
        _binding = FragmentNewPhoneBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupForm()
        readContracts()
        binding.addNewObject.setOnClickListener{
            validateAndSend()
        }


        // A tap on the trailing drawable of the phone field opens the contact picker
        binding.phoneInputEt.setOnTouchListener(View.OnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                // Counts only taps on the end drawable: with a field 600 px wide and a 48 px
                // drawable, x must be at least 552.
                if (event.x >= binding.phoneInputEt.width - binding.phoneInputEt.compoundDrawables[2].bounds.width()) {

                    startForContacts.launch(0)
                    return@OnTouchListener true
                }
            }
            // Returning false lets the EditText handle the touch as usual, for focus and cursor
            // placement.
            return@OnTouchListener false
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun setupForm() {
        // A terminated mask accepts no input once its slots are full. The 11-digit check in
        // validateForm counts the digits of this formatted text.
        val mask: MaskImpl = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER)

        val formatWatcher = MaskFormatWatcher(
            mask
        )
        formatWatcher.installOn(binding.phoneInputEt)


        binding.phoneInputEt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && binding.phoneInputEt.text.isNullOrEmpty()) {
                binding.phoneInputEt.setText("l")
            }
        }
        // A null selectedPhone simply leaves the field empty.
        binding.phoneInputEt.setText(selectedPhone)
    }

    /**
     * Shows the selected contract numbers as chips laid out left to right. The remove button on a
     * chip changes the same list that the adapter shows.
     */
    override fun setUpList(numbersList: MutableList<Long>) {
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        binding.contractsCardList.layoutManager = layoutManager

        SimpleRVBindingAdapter
            .createInstance(numbersList)
            .bindRecyclerView(binding.contractsCardList, R.layout.selected_contract_item)
            .bindWithVariable(BR.number)
            .withCustomBinding { viewBinding: SelectedContractItemBinding, position: Int, t: Long ->
                viewBinding.removeView.setOnClickListener {
                    // Removes by value, the first equal number, not by position.
                    t.let { it1 -> numbersList.remove(it1) }
                    val adapter: RecyclerView.Adapter<*>? = binding.contractsCardList.adapter
                    adapter!!.notifyDataSetChanged()
                    if(numbersList.size==0){
                        // When the last contract is removed there is nothing left to attach the
                        // phone to, so the screen is left.
                        mainActivity.onBackPressed()
                    }
                }
            }
    }

    /**
     * Returns -1 when the form is valid, otherwise a string resource id. A missing contract error
     * replaces a phone error, so "+7 (912) 345-67-8" with no contracts returns
     * signup_contract_error.
     */
    fun validateForm(editText: EditText): Int {
        var result = -1
        editText.error = null
        var editable = editText.text.toString()
        editable = editable.replace(Regex("\\D"), "")


        // Counts digits only: "+7 (912) 345-67-89" gives 11 and passes.
        if (editable.length != 11) {
            result = R.string.message_invalid_phone
        }

        if (result != -1) {
            editText.requestFocus()
            editText.error = getText(result)
        }

        if(selectedContracts==null||selectedContracts!!.isEmpty()){
            Utils.showToast(context, R.string.signup_contract_error)
            result=R.string.signup_contract_error
        }
        return result
    }

    /**
     * Sends nothing unless validateForm returned -1. The progress dialog shown here is closed by
     * onEvent.
     */
    fun validateAndSend() {
        val phone: EditText = binding.phoneInputEt
        var error = validateForm(phone)

        if (error == -1) {
            Utils.hideKeyboardFrom(mainActivity, binding.phoneInputEt)
            DialogManager.Instance.showProgressDialog(mainActivity)

            val phoneStr: String = binding.phoneInputEt.text.toString()
            // For example, "+7 (912) 345-67-89" becomes "79123456789", the same value that was
            // validated.
            val phoneFormatted = phoneStr.replace(Regex("\\D"), "")
            val intent: Intent = Utils.newServiceIntent(context, "dev.zero.io_package.Const.Service.ACTION_NEW_PHONE")
            intent.putStringArrayListExtra("KEY_LIST_CONTRACT_ID", selectedContracts)
            intent.putExtra("KEY_PHONE", phoneFormatted)
            requireContext().startService(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        setUpToolbar()
        // Paired with unregister in onStop, so no events reach this fragment while it is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpFloatingButton()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // The binding is still valid here because onStop runs before onDestroyView.
        Utils.hideKeyboardFrom(mainActivity, binding.phoneInputEt)
    }

    override fun setUpToolbar() {
        super.setUpToolbar()
        mainActivity.setTitle(R.string.title_activity_adding_phone)
    }

    /**
     * Any event hides the progress dialog. ERROR only does that, and PHONE_SAVED also confirms
     * with the field's formatted text and goes back.
     */
    @Subscribe
    fun onEvent(event: RestServiceEvent) {
        DialogManager.Instance.hide()
        if (event.action !== RestServiceEvent.Action.ERROR) {
            if (event.action===RestServiceEvent.Action.PHONE_SAVED) {
                Utils.showToast(context, Utils.format(context, R.string.message_phone_saved_success, binding.phoneInputEt.text.toString()))
                returnBack()
            }
        }
    }

    companion object {
        /**
         * Leaves KEY_PHONE unset, so the phone field starts empty.
         */
        fun newInstance(idsList: ArrayList<String>): NewPhoneFragment {
            return NewPhoneFragment().apply { arguments = Bundle().apply { putStringArrayList("KEY_LIST_CONTRACT_ID", idsList) } }
        }
        /**
         * Pre-fills the phone field through the KEY_PHONE argument, which onCreateView reads.
         */
        fun newInstance(phone: String, idsList: ArrayList<String>): NewPhoneFragment {
            return NewPhoneFragment().apply { arguments = Bundle().apply {
                putString("KEY_PHONE", phone)
                putStringArrayList("KEY_LIST_CONTRACT_ID", idsList)
            } }
        }
    }
}
