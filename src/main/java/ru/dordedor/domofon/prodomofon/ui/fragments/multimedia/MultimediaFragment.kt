/*
 * Shows the user's call history in a refreshable list and opens a full-screen photo pager with an
 * overlay of controls for each entry. The view model supplies the list through callHistory and
 * reports progress and load results through vmState. The fragment reacts by swapping overlay
 * buttons and spinners, and by opening a faces viewer, a video player or a video archive screen.
 * Overlay views are looked up again each time a photo is tapped and kept in nullable fields, so
 * vmState updates act on the overlay built last. currentCallHistory follows the visible page, and
 * the overlay buttons act on that entry.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.multimedia

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.stfalcon.imageviewer.StfalconImageViewer
import com.stfalcon.imageviewer.loader.ImageLoader

import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.models.CallHistory
import dev.zero.application.network.models.ContractVideoPanelData
import dev.zero.application.network.models.LoadingStatus
import dev.zero.application.network.models.Media

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.FragmentMultimediaBinding
import ru.dordedor.domofon.prodomofon.ui.activity.VideoPlayerWebViewActivity
import ru.dordedor.domofon.prodomofon.ui.adapter.callhistory.CallHistoryAdapter
import ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoArchiveActivity
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ProgressState
import ru.dordedor.domofon.prodomofon.util.setDate
import ru.dordedor.domofon.prodomofon.util.setImage

class MultimediaFragment: Fragment() {

    companion object {
        /**
         * Takes no arguments, so the fragment carries no bundle state and gets all of its data
         * from the view model.
         */
        @JvmStatic
        fun newInstance(): MultimediaFragment {
            return MultimediaFragment()
        }
    }

    /**
     * _binding is non-null only between onCreateView and onDestroyView, and binding throws if it
     * is read outside that window.
     */
    private var _binding: FragmentMultimediaBinding? = null
    private val binding get() = _binding!!

    /**
     * viewModels() scopes the view model to this fragment, so it survives configuration changes
     * and keeps reporting loads through vmState.
     */
    private val viewModel: MultimediaViewModel by viewModels()

    /**
     * These stay null until the first photo is opened and are rebound on every handleItemClick,
     * which is why every access uses a safe call.
     */
    private var ibFaces: ImageButton? = null
    private var ibVideo: ImageButton? = null
    private var ibSaveImage: ImageButton? = null
    private var ibAudio: ImageButton? = null
    private var pbFaces: ProgressBar? = null
    private var pbVideo: ProgressBar? = null
    private var pbAudio: ProgressBar? = null
    private var pbOriginalProgress: ProgressBar? = null

    /**
     * Created with the fragment, so it outlives the view. Its dataSource is also the list the
     * image viewer pages through, so viewer positions index it directly.
     */
    private val adapter = CallHistoryAdapter()
    /**
     * Kept so that PhotoLoadedState can push the refreshed list into the open viewer.
     */
    private var imageViewer: StfalconImageViewer<CallHistory>? = null
    /**
     * Updated on every page change, so the overlay buttons act on the visible entry rather than
     * the one first tapped.
     */
    private var currentCallHistory: CallHistory? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMultimediaBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvMultimedia.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@MultimediaFragment.adapter
        }

        // Tapping a row and tapping its photo both open the pager at that row. Faces and video
        // taps in the list go straight to their handlers without any overlay.
        adapter.onItemClick = (::handleItemClick)
        adapter.onPhotoClick = (::handleItemClick)
        adapter.onFacesClick = (::handleFacesClick)
        adapter.onVideoClick = (::handleVideoClick)
        adapter.onAudioClick = { }

        // Requested on every view creation, including a return from the back stack.
        // Swipe-to-refresh repeats the same call.
        viewModel.getCallHistory_2()

        viewModel.callHistory.observe(viewLifecycleOwner) { callHistory ->
            binding.swipeRefresh.isRefreshing = false
            adapter.setData(callHistory)
        }

        // The overlay branches change visible views only once an overlay exists, because before
        // that the fields are null.
        viewModel.vmState.observe(viewLifecycleOwner) {
            when (it) {
                is ProgressState -> {
                    binding.swipeRefresh.isRefreshing = it.inProgress
                }
                is MultimediaViewModel.FacesLoadedState -> {
                    with (pbFaces) { this?.visibility = View.INVISIBLE }
                    with (ibFaces) { this?.visibility = View.VISIBLE }
                    // Opens the entry carried by the state, which may differ from
                    // currentCallHistory if the user has swiped since the request.
                    showFaces(it.callHistory)
                }
                is MultimediaViewModel.VideoLoadedState -> {
                    with (pbVideo) { this?.visibility = View.INVISIBLE }
                    with (ibVideo) { this?.visibility = View.VISIBLE }
                    showVideo(it.callHistory)
                }
                is MultimediaViewModel.PhotoLoadedState -> {
                    // Passes the adapter's current list so that the page whose original has just
                    // loaded redraws with the new photo.
                    imageViewer?.updateImages(adapter.dataSource)
                    with (ibSaveImage) { this?.visibility = View.VISIBLE }
                    with (pbOriginalProgress) { this?.visibility = View.GONE }
                    Log.d("~~~", "!!! PhotoLoadedState")
                }
                is MultimediaViewModel.PhotoLoadingErrorState -> {
                    // On error the spinner is removed and the save button shown again, as on
                    // success, but the images are not refreshed.
                    with (ibSaveImage) { this?.visibility = View.VISIBLE }
                    with (pbOriginalProgress) { this?.visibility = View.GONE }
                    Log.d("~~~", "!!! PhotoLoadingErrorState")
                }
                is MultimediaViewModel.VideoLoadingErrorState -> {
                    with (pbVideo) { this?.visibility = View.INVISIBLE }
                    with (ibVideo) { this?.visibility = View.VISIBLE }
                }
                else -> {}
            }
        }

        // Before any photo has been opened this does nothing because the field is null. After the
        // view is recreated, it hides the button of the overlay built last.
        with (ibSaveImage) { this?.visibility = View.INVISIBLE }

        binding.swipeRefresh.setOnRefreshListener { viewModel.getCallHistory_2() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, while the fragment and its overlay fields live on.
        _binding = null
    }

    /**
     * Builds a new overlay on each call, rebinds every overlay field to it and wires its buttons
     * to currentCallHistory. It then sets the controls for the tapped entry and opens a pager over
     * the whole adapter list at position. The image change listener repeats the same setup on each
     * swipe.
     */
    private fun handleItemClick(position: Int, entry: CallHistory) {
        currentCallHistory = entry

        // Inflated without a parent because the viewer attaches the overlay itself.
        val overlayView =
            LayoutInflater.from(requireContext()).inflate(R.layout.multimedia_photo_overlay, null)
        val ovTvAddress = overlayView?.findViewById<TextView>(R.id.tv_overlay_address)
        val ovTvCreated = overlayView?.findViewById<TextView>(R.id.tv_overlay_created)
        ibFaces = overlayView?.findViewById(R.id.btnFaces)
        pbFaces = overlayView?.findViewById(R.id.pbFaces)
        ibVideo = overlayView?.findViewById(R.id.btnVideo)
        pbVideo = overlayView?.findViewById(R.id.pbVideo)
        ibAudio = overlayView?.findViewById(R.id.btnAudio)
        pbAudio = overlayView?.findViewById(R.id.pbAudio)
        ibSaveImage = overlayView?.findViewById(R.id.btnOriginal)
        pbOriginalProgress = overlayView?.findViewById<ProgressBar>(R.id.pbOriginal) as ProgressBar
        // Must run after pbOriginalProgress is assigned; otherwise the tint would go to the
        // previous overlay's spinner.
        setOriginalProgressColor()

        ibFaces?.setOnClickListener {
            with(ibFaces) { this?.visibility = View.INVISIBLE }
            // FacesLoadedState swaps the spinner back to the button once the load finishes.
            with(pbFaces) { this?.visibility = View.VISIBLE }
            currentCallHistory?.let { historyEntry -> handleFacesClick(historyEntry) }
        }

        ibVideo?.setOnClickListener {
            currentCallHistory?.let { handleVideoClick(it) }
        }

        ibAudio?.setOnClickListener {
            currentCallHistory?.let { handleAudioClick(it) }
        }

        ibSaveImage?.setOnClickListener {
            // Saves the photo of the visible page, not the one first tapped.
            viewModel.saveMedia(currentCallHistory?.photo)
            Utils.showToastShort(requireContext(), getString(R.string.toast_photo_saved_to_gallery))
        }

        ovTvAddress?.text = entry.address
        ovTvCreated?.setDate(entry.created)

        // Faces and audio controls are hidden here whatever the entry holds; only the video
        // controls depend on the entry.
        setupFacesVisibility(entry)
        setupVideoVisibility(entry)
        setupAudioVisibility()

        // A non-empty photo path means the original is available, so saving is offered at once. A
        // null or empty path takes the else branch: loadPhoto is called and a spinner shows until
        // a photo state arrives.
        if (entry.photo?.path.isNullOrEmpty().not()) {
            with (ibSaveImage) { this?.visibility = View.VISIBLE }
            with(pbOriginalProgress) { this?.visibility = View.GONE }
        } else {
            viewModel.loadPhoto(entry)
            with (ibSaveImage) { this?.visibility = View.INVISIBLE }
            with (pbOriginalProgress) { this?.visibility = View.VISIBLE }
        }
        // When the original is requested, the save button stays hidden until PhotoLoadedState or
        // PhotoLoadingErrorState makes it visible again.
        if (entry.photo?.path.isNullOrEmpty()) with (ibSaveImage) { this?.visibility = View.INVISIBLE }

        // Pages over adapter.dataSource itself and draws each page with setImage from that entry's
        // photo.
        imageViewer = StfalconImageViewer.Builder(
            requireContext(),
            adapter.dataSource,
            ImageLoader { imageView, callHistory -> imageView.setImage(callHistory.photo) }
        )
            .withOverlayView(overlayView)
            .withHiddenStatusBar(true)
            .allowZooming(true)
            .allowSwipeToDismiss(true)
            .withImageChangeListener { position ->
                val callHistory = adapter.dataSource[position]
                // position indexes adapter.dataSource because the viewer was built from that list.
                currentCallHistory = callHistory
                ovTvAddress?.text = callHistory.address
                ovTvCreated?.setDate(currentCallHistory!!.created)
                currentCallHistory?.let { entry ->
                    setupFacesVisibility(entry)
                    setupVideoVisibility(entry)
                    setupAudioVisibility()
                    if (entry.photo?.path.isNullOrEmpty().not()) {
                        with(ibSaveImage) { this?.visibility = View.VISIBLE }
                        with(pbOriginalProgress) { this?.visibility = View.GONE }
                    } else {
                        viewModel.loadPhoto(entry)
                        with(ibSaveImage) { this?.visibility = View.INVISIBLE }
                        with(pbOriginalProgress) { this?.visibility = View.VISIBLE }
                    }
                    // As at the first open, the save button stays hidden while the original is
                    // requested, until a photo state arrives.
                    if (entry.photo?.path.isNullOrEmpty()) with (ibSaveImage) { this?.visibility = View.INVISIBLE }
                }
            }
            .withStartPosition(position)
            .show()
    }

    private fun setOriginalProgressColor() {
        // SRC_ATOP keeps the spinner drawable's shape and alpha and paints it in colorPrimary.
        val circularColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(circularColor, BlendModeCompat.SRC_ATOP)
        pbOriginalProgress?.indeterminateDrawable?.colorFilter = colorFilter

    }

    private fun setupFacesVisibility(entry: CallHistory) {
        with(ibFaces) { this?.visibility = View.INVISIBLE }
        with(pbFaces) { this?.visibility = View.INVISIBLE }
    }

    /**
     * A video whose status is LOADING shows the spinner, any other status shows the button, and an
     * entry with no video hides both.
     */
    private fun setupVideoVisibility(entry: CallHistory) {
        if (entry.video != null) {
            if (entry.video!!.loadingStatus == LoadingStatus.LOADING) {
                with(ibVideo) { this?.visibility = View.INVISIBLE }
                with(pbVideo) { this?.visibility = View.VISIBLE }
            } else {
                with(pbVideo) { this?.visibility = View.INVISIBLE }
                with(ibVideo) { this?.visibility = View.VISIBLE }
            }
        } else {
            with(pbVideo) { this?.visibility = View.INVISIBLE }
            with(ibVideo) { this?.visibility = View.INVISIBLE }
        }
    }

    private fun setupAudioVisibility() {
        with(pbAudio) { this?.visibility = View.INVISIBLE }
        with(ibAudio) { this?.visibility = View.INVISIBLE }
    }

    /**
     * Both the list's faces button and the overlay's faces button end here. When a load starts,
     * the result returns through FacesLoadedState.
     */
    private fun handleFacesClick(entry: CallHistory) {
        // A load is started only when faces are missing and none is already in flight. Otherwise
        // showFaces runs when faces are present.
        if (entry.isFacesNotLoaded() && entry.facesLoadingStatus != LoadingStatus.LOADING) {
            viewModel.loadFaces(entry)
        } else if (entry.faces != null) {
            showFaces(entry)
        }
    }

    /**
     * Opens the video archive for the entry's contract and does nothing when the entry has no
     * video.
     */
    private fun handleVideoClick(entry: CallHistory) {
        if (entry.video != null) {
            Log.d("MultimediaFragment", "handleVideoClick: nomer contraktu: ${entry.contract}")
            // The contract is looked up in local storage by number. If none is found, a short
            // toast is shown and nothing opens.
            val numberContract = RealmHelper.getContractByNumber(activity, entry.contract)

            if (numberContract == null) {
                Toast.makeText(
                    requireContext(),
                    "Номер контракта не найден",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // Combines the stored contract's deviceId and id with the entry's sip, panel, address,
            // contract number and creation time.
            val data = ContractVideoPanelData(
                numberContract.deviceId,
                entry.sip,
                entry.panel,
                entry.panel,
                numberContract.id,
                entry.address,
                entry.contract,
                entry.created
            )


            startActivity(VideoArchiveActivity.newIntent(requireActivity(), data))

        }
    }

    /**
     * handleFacesClick calls this only when faces is non-null. The FacesLoadedState path relies on
     * the entry it carries having faces. The viewer has no overlay, only zoom and
     * swipe-to-dismiss.
     */
    private fun showFaces(entry: CallHistory) {
        StfalconImageViewer.Builder(
            requireContext(),
            entry.faces!!,
            ImageLoader<Media> { imageView, media -> imageView.setImage(media) }
        )
            .withHiddenStatusBar(true)
            .allowZooming(true)
            .allowSwipeToDismiss(true)
            .show()
    }

    /**
     * Reached only through VideoLoadedState, while handleVideoClick opens the archive instead. The
     * whole entry goes to the player as an extra, so CallHistory must be Parcelable or
     * Serializable.
     */
    private fun showVideo(entry: CallHistory) {
        val intent = Intent(requireActivity(), VideoPlayerWebViewActivity::class.java)
            .apply { putExtra("CALL_HISTORY_KEY", entry) }
        startActivity(intent)
    }

    private fun handleAudioClick(entry: CallHistory) {
        Utils.showToastShort(requireContext(), "In developing...")
    }
}
