/*
 * A support chat screen. It shows stored SupportMessage records from Realm in a list that stacks
 * from the bottom, hands typed text to a background REST service through
 * Utils.sendActionToRestService, and reflects the view model's progress and error states in the
 * refresh spinner and in dialogs. The view model is added as a lifecycle observer in onCreate.
 * onStart calls loadFirstMessages and clears the message badge, reaching the top of the list calls
 * loadMoreMessages with the current item count, and onDetach deletes every stored SupportMessage.
 * Launch arguments can prefill the input with device info or the user id.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.messages

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.SystemInfo
import dev.zero.application.Utils
import dev.zero.application.network.models.SupportMessage
import dev.zero.application.network.models.User
import dev.zero.io.DialogManager
import io.realm.Realm
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ChatMessageItemBinding
import ru.dordedor.domofon.prodomofon.databinding.FragmentMessagesBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.RealmRVBindingAdapter
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ListProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.LoginError
import ru.dordedor.domofon.prodomofon.ui.viewmodel.MessagesVM
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ViewModelState

class MessagesFragment : AbstractFragment() {

    private lateinit var binding: FragmentMessagesBinding
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Scoped to this fragment by viewModels(), so it lives as long as the fragment, not the view.
     */
    private val viewModel: MessagesFragmentVM by viewModels()
    /**
     * Both flags are read from the arguments in onCreate and applied to the input field in
     * onViewCreated, once the binding exists.
     */
    private var isSystemInfoMessage = false
    private var isUserIDMessage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isSystemInfoMessage = it.getBoolean(ARG_SYSTEM_INFO)
            isUserIDMessage = it.getBoolean(ARG_USER_ID)
        }
        fragmentId = R.id.nav_messages
        setHasOptionsMenu(true)
        lifecycle.addObserver(viewModel)
        // The observer uses binding, which is assigned in onCreateView; LiveData delivers to this
        // owner only once it is started, which comes after the view is created.
        viewModel.vmState.observe(
            this,
            { state: ViewModelState? ->
                when (state) {
                    is ListProgressState -> binding.messagesRefreshLayout.isRefreshing =
                        state.inProgress
                    is ErrorState -> {
                        // Every error first stops the spinner and hides any open dialog.
                        binding.messagesRefreshLayout.isRefreshing = false
                        DialogManager.Instance.hide()
                        when (state.error) {
                            is LoginError -> {
                                // A login error ends the session instead of showing a dialog.
                                mainActivity.logoutUser()
                            }
                            else -> {
                                // Server-supplied text wins; otherwise the string resource is
                                // shown. The dialog's click callback does nothing.
                                if (state.error.hasMessage())
                                    DialogManager.Instance.showErrorDialog(context, R.string.error, state.error.errorMessage) { dialog, which ->
                                    }
                                else
                                    DialogManager.Instance.showErrorDialog(context, R.string.error, state.error.errorRes) { dialog, which ->
                                    }
                            }
                        }
                    }
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_messages, container, false)
        binding.messagesRefreshLayout.setColorSchemeColors(Utils.getColor(context, R.color.colorPrimary))
        // Swiping is turned off, so the layout serves only as a spinner driven by
        // ListProgressState; reloading comes from the refresh menu item.
        binding.messagesRefreshLayout.isEnabled = false
        layoutManager = LinearLayoutManager(context)
        // Items fill from the bottom up, keeping the last messages next to the input field, as in
        // a chat.
        layoutManager!!.stackFromEnd = true
        binding.messagesList.layoutManager = layoutManager
        val adapter = RealmRVBindingAdapter.createInstance<SupportMessage>(RealmHelper.getMessages(context), true)
        adapter.bindRecyclerView(binding.messagesList, R.layout.chat_message_item)
            .withCustomBinding<ChatMessageItemBinding> { itemBinding, position, message ->
                Utils.p("MessagesFragment", "withCustomBinding() message")

                // Clickable text with LinkMovementMethod lets links inside both message views be
                // tapped.
                itemBinding.messageTextView.isClickable = true
                itemBinding.message2.isClickable = true
                itemBinding.messageTextView.movementMethod = LinkMovementMethod.getInstance()
                itemBinding.message2.movementMethod = LinkMovementMethod.getInstance()

                // the previous message is passed along with the current one
                try {
                    // The previous item is looked up at position - 1, which is -1 for the first
                    // row. If the lookup or the cast throws, the catch binds the message with a
                    // null predecessor.
                    val ad = binding.messagesList.adapter as RealmRVBindingAdapter<*>
                    val m2 = ad.getItem(position - 1) as SupportMessage?
                    itemBinding.setMessage(MessagesVM(message, m2))

                } catch (e: Exception) {
                    itemBinding.setMessage(MessagesVM(message, null))
                }

                // A badge-reset action goes to the service every time a row is bound, not just
                // once per screen.
                Utils.sendActionToRestService(context, "dev.zero.io_package.Const.Service.ACTION_RESET_BADGE", "KEY_NAME", "messages")
            }
        binding.messagesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(-1) is false only at the top of the list. This can fire on
                // several scroll-state changes while the list stays there. With 20 rows loaded it
                // calls loadMoreMessages(20).
                if (!recyclerView.canScrollVertically(-1)) {
                    viewModel.loadMoreMessages(binding.messagesList.adapter!!.itemCount)
                }
            }
        })
        binding.btnSend.setOnClickListener { view ->
            val message = binding.etMessage.text.toString()
            // Only an empty string is refused; text made only of spaces is still sent.
            if (message.isNotEmpty()) {
                Utils.sendActionToRestService(context, "dev.zero.io_package.Const.Service.ACTION_NEW_MESSAGE", "KEY_TEXT", message)
                // The field is cleared as soon as the text is handed to the service, whatever
                // happens to the request.
                binding.etMessage.text.clear()
            } else
                Utils.showToast(view.context, R.string.send_empty_message_error)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isSystemInfoMessage) {
            binding.etMessage.setText(SystemInfo.getDeviceSuperInfo(requireContext()))
        }
        if (isUserIDMessage) {
            // Runs after the system-info branch, so if both flags were set the user id would
            // replace the device info.
            binding.etMessage.setText(Config.getUserId())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUpFloatingButton()
    }

    override fun onStart() {
        super.onStart()
        setUpToolbar()
        // Runs every time the fragment starts, so returning to the screen reloads the messages.
        viewModel.loadFirstMessages()
        resetBadge()
    }

    override fun onDetach() {
        super.onDetach()
        // Stored messages are removed when the fragment leaves its activity, so the next visit
        // starts with an empty list until loading fills it.
        RealmHelper.deleteAll(context, SupportMessage::class.java)
    }

    fun setUpToolbar() {
        mainActivity.setTitle(R.string.messages)
    }

    fun setUpFloatingButton() {
        mainActivity.hideFab()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.messages_fragment, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> {
                // The refresh item reloads the first messages. The result still comes from super,
                // so the item is not reported as consumed here.
                viewModel.loadFirstMessages()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //reset messages badge
    private fun resetBadge() {
        Utils.sendActionToRestService(context, "dev.zero.io_package.Const.Service.ACTION_RESET_BADGE", "KEY_NAME", "messages")

        // The transaction runs in the background on the first User row and writes badges.messages
        // back only when it is above 0. The success callback runs even when no user exists or the
        // count was already 0, so updateData is asked for either way.
        RealmHelper.getInstance(context).executeTransactionAsync({ realm: Realm ->
            val user = realm
                .where(User::class.java)
                .findFirst()
            if (user != null) {
                val badges = user.badges
                if (badges.messages > 0) {
                    badges.messages = 0
                    user.badges = badges
                    realm.copyToRealmOrUpdate(user)
                }
            }
        }, { updateData() })
    }

    private fun updateData() {
        Utils.sendActionToRestService(context, "dev.zero.io_package.Const.Service.ACTION_GET_USER_DATA")
    }

    companion object {
        private const val ARG_SYSTEM_INFO = "ru.dordedor.domofon.prodomofon.SYSTEM_INFO_KEY"
        /**
         * Sets only the system-info flag; the user-id flag stays false.
         */
        fun newInstance(isSystemInfoMessage: Boolean): MessagesFragment {
            val fragment = MessagesFragment()
            val args = Bundle()
            args.putBoolean(ARG_SYSTEM_INFO, isSystemInfoMessage)
            fragment.arguments = args
            return fragment
        }

        private const val ARG_USER_ID = "ru.dordedor.domofon.prodomofon.USER_ID_KEY"
        /**
         * Sets only the user-id flag, so the input is prefilled with Config.getUserId().
         */
        fun newInstanceForSendUserID(): MessagesFragment {
            val fragment = MessagesFragment()
            val args = Bundle()
            args.putBoolean(ARG_USER_ID, true)
            fragment.arguments = args
            return fragment
        }
    }
}
