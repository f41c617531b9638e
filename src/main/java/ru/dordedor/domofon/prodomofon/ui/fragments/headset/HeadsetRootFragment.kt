/*
 * Hosts a two-tab pager, with the devices list first and the schedule second, for one contract id.
 * onCreate reads the id and the start tab from the arguments and builds the parallel title and
 * fragment lists. onViewCreated then feeds those lists to the pager adapter and binds the tab
 * strip to it. While the fragment is started, it listens on the default EventBus for EditEvent,
 * which locks or unlocks tab switching while a child tab is being edited.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.headset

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

class HeadsetRootFragment : AbstractFragment() {
    private var _binding: FragmentHeadsetRootBinding? = null
    private val binding get() = _binding!!

    /**
     * Parallel to tabFragmentList: the title at index i labels the fragment at index i. Both lists
     * start empty per instance and are filled in onCreate.
     */
    private var TITLES: ArrayList<String> = arrayListOf()
    private var tabFragmentList: ArrayList<Fragment> = arrayListOf()
    private var idContract: String? = null
    private var startTabIndex = 0
    /**
     * Replaced in onViewCreated with the tab strip's touchable views. Those only exist after
     * setupWithViewPager has created tabs from the adapter titles.
     */
    private var touchableList: ArrayList<View>? = arrayListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Relies on onCreate having already filled both lists, which the fragment lifecycle
        // guarantees before onViewCreated.
        binding.viewPager.adapter =
                TabsFragmentAdapter(childFragmentManager, tabFragmentList, TITLES.toTypedArray())
        binding.tabsLayout.setupWithViewPager(binding.viewPager)
        touchableList = binding.tabsLayout.touchables
        // Index into the tab lists, for example 1 opens the schedule tab. It is 0 unless
        // START_TAB_INDEX was passed.
        binding.viewPager.currentItem = startTabIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments win. savedInstanceState is only read when there are no arguments, and then the
        // start tab stays 0.
        if (arguments != null) {
            idContract = requireArguments().getString("KEY_ID")
            // Bundle.getInt returns 0 for a missing key, so the single-argument newInstance opens
            // the first tab.
            startTabIndex = requireArguments().getInt("START_TAB_INDEX")
        } else if (savedInstanceState != null) {
            idContract = savedInstanceState.getString("KEY_ID")
        }
        TITLES.add(getString(R.string.headset_devices_txt))
        TITLES.add(getString(R.string.headset_sched_txt))
        tabFragmentList.add(HeadsetDevicesFragment.newInstance(idContract))
        tabFragmentList.add(HeadsetScheduleFragment.newInstance(idContract))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHeadsetRootBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpFloatingButton()
        setUpToolbar()
    }

    fun setUpToolbar() {
        mainActivity.setTitle(R.string.headset_name)
    }

    fun setUpFloatingButton() {
        mainActivity.fab.hide()
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so edit events posted while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: EditEvent) {
        // Any other action is ignored. BEGIN_EDIT disables every captured tab view and locks pager
        // swiping, so the page cannot change until CANCEL_EDIT re-enables both.
        if (event.action == EditEvent.Action.BEGIN_EDIT) {
            touchableList?.let { for (v: View in it) v.isEnabled = false }
            binding.viewPager.setSwipeLocked(true)
        } else if (event.action == EditEvent.Action.CANCEL_EDIT) {
            touchableList?.let { for (v: View in it) v.isEnabled = true }
            binding.viewPager.setSwipeLocked(false)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(idContract: String): HeadsetRootFragment {
            val fragment = HeadsetRootFragment()
            val bundle = Bundle()
            bundle.putString("KEY_ID", idContract)
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(idContract: String, startTabIndex: Int): HeadsetRootFragment {
            val fragment = HeadsetRootFragment()
            val bundle = Bundle()
            bundle.putString("KEY_ID", idContract)
            bundle.putInt("START_TAB_INDEX", startTabIndex)
            fragment.arguments = bundle
            return fragment
        }
    }
}
