/*
 * Hosts a two-tab screen in a view pager with a tab strip: a settings tab showing
 * VideoPanelInfoFragment and a schedule tab for the contract id. onCreate reads the id and fills
 * the title and fragment lists in matching order. onCreateView inflates the binding, and
 * onViewCreated feeds both lists to the adapter. While the fragment is started, it listens on the
 * default EventBus for EditEvent: starting an edit disables the tab strip's touchable views and
 * locks swiping, and cancelling an edit undoes both.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.videopanelsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import dev.zero.application.network.eventbus.EditEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.FragmentHeadsetRootBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.TabsFragmentAdapter
import ru.dordedor.domofon.prodomofon.ui.fragments.headset.HeadsetScheduleFragment

class VideoPanelRoot: AbstractFragment() {
    private var idContract: String? = null
    /**
     * The titles and tabFragmentList are index-aligned: index 0 pairs the settings title with the
     * info fragment, and index 1 pairs the schedule title with the schedule fragment.
     */
    private var TITLES = ArrayList<String>()
    private var _binding: FragmentHeadsetRootBinding? = null
    private val binding get() = _binding!!
    private var tabFragmentList = ArrayList<Fragment>()
    /**
     * Filled once in onViewCreated from the tab strip's touchable views, and then reused by each
     * edit event.
     */
    private var touchableList: ArrayList<View>? = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreate has already filled both lists by this point, so the adapter sees two tabs.
        binding.viewPager.adapter = TabsFragmentAdapter(childFragmentManager, tabFragmentList, TITLES.toTypedArray())
        binding.tabsLayout.setupWithViewPager(binding.viewPager)
        touchableList = binding.tabsLayout.touchables
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // When arguments exist, saved state is never consulted, and a missing key yields null,
            // which is passed on to the schedule fragment.
            idContract = requireArguments().getString("KEY_ID")
        } else {
            if (savedInstanceState != null) {
                idContract = savedInstanceState.getString("KEY_ID")
            }
        }
        TITLES.add(getString(R.string.headset_settings))
        TITLES.add(getString(R.string.headset_schedule))
        tabFragmentList.add(VideoPanelInfoFragment.newInstance())
        tabFragmentList.add(HeadsetScheduleFragment.newInstance(idContract))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHeadsetRootBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpFloatingButton()
        setUpToolbar()
    }

    fun setUpToolbar() {
        mainActivity.setTitle(R.string.title_panel)
    }

    fun setUpFloatingButton() {
        mainActivity.fab.hide()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: EditEvent) {
        // Actions other than BEGIN_EDIT and CANCEL_EDIT fall through both branches and change
        // nothing.
        if (event.action === EditEvent.Action.BEGIN_EDIT) {
            touchableList?.let { list ->
                for (v in list) {
                    v.isEnabled = false
                }
            }
            // Events arrive only between onStart and onStop, so the binding is accessed while the
            // view exists.
            binding.viewPager.setSwipeLocked(true)
        } else if (event.action === EditEvent.Action.CANCEL_EDIT) {
            touchableList?.let { list ->
                for (v in list) {
                    v.isEnabled = true
                }
            }
            binding.viewPager.setSwipeLocked(false)
        }
    }

    companion object {
        /**
         * Lets Java callers use VideoPanelRoot.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(idContract: String): VideoPanelRoot {
            val fragment = VideoPanelRoot()
            val bundle = Bundle()
            bundle.putString("KEY_ID", idContract)
            fragment.arguments = bundle
            return fragment
        }
    }
}
