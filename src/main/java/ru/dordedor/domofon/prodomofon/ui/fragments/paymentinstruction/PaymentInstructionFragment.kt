/*
 * Shows three payment instruction texts whose key phrases are coloured and bolded, and sends a tap
 * on the payment button to PaymentInstructionVM. Colours and strings come from the ViewModel. Each
 * onResume rebuilds the spans and applies them to the views. The first two texts are then handed
 * to FlowTextHelper along with an icon and the current Display. The view binding exists only
 * between onCreateView and onDestroyView.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.paymentinstruction

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Display
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.dordedor.domofon.prodomofon.databinding.PaymentInstructionFragmentBinding
import ru.dordedor.domofon.prodomofon.util.FlowTextHelper

class PaymentInstructionFragment : Fragment() {

    /**
     * The lambda body reads viewModel only when a click happens, so it can be declared before the
     * viewModel delegate.
     */
    private val onPaymentClick = View.OnClickListener { viewModel.getContractAndGoToPayment() }
    private var _binding: PaymentInstructionFragmentBinding? = null
    /**
     * This throws if read before onCreateView or after onDestroyView, because _binding is null
     * then.
     */
    private val binding get() = _binding!!
    private val viewModel by viewModels<PaymentInstructionVM>()

    companion object {
        fun newInstance(): PaymentInstructionFragment {
            return PaymentInstructionFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = PaymentInstructionFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.bPayment.setOnClickListener(onPaymentClick)
    }

    /**
     * This leaves the menu as it is and does not call the base implementation.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
    }

    override fun onResume() {
        super.onResume()
        // Activity.display exists from API 30. Older releases use windowManager.defaultDisplay
        // instead.
        val display: Display? = if (Build.VERSION.SDK_INT >= 30) {
            requireActivity().display
        } else {
            requireActivity().windowManager.defaultDisplay
        }
        // text1 is green and bold over characters 0 to 18 and over its last 23 characters. For
        // example, a 100-character string gets spans 0 to 18 and 77 to 100.
        val sistr = setSpan(
            binding.tvMessage,
            viewModel.text1,
            viewModel.greenColor,
            viewModel.greenColor,
            0,
            18,
            viewModel.text1.length - 23,
            viewModel.text1.length
        )
        // text2 uses fixed offsets: green bold over 0 to 15 and red bold over 120 to 133. This
        // requires the string resource to be at least 133 characters long.
        val sistr2 = setSpan(
            binding.tvMessage2,
            viewModel.text2,
            viewModel.greenColor,
            viewModel.redColor,
            0,
            15,
            120,
            133
        )
        // The same Spannable that setSpan already put on the view is passed on here with its icon
        // and display.
        FlowTextHelper.tryFlowText(
            binding.ivIcon,
            binding.tvMessage,
            display!!,
            sistr
        )
        FlowTextHelper.tryFlowText(
            binding.ivIcon2,
            binding.tvMessage2,
            display,
            sistr2
        )
        // The third text gets a single span over 42 to 61, is not passed through FlowTextHelper,
        // and its return value is ignored.
        setSpan(
            binding.tvMessage3,
            viewModel.text3,
            viewModel.greenColor,
            42,
            61
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    /**
     * This applies one colour and bold to the same range, sets the text on v, and returns the
     * Spannable so the caller can reuse it.
     */
    private fun setSpan(
        v: TextView,
        str1: String,
        color: Int,
        st: Int,
        end: Int,
    ): Spannable {
        val sistr = SpannableString(str1)
        sistr.setSpan(
            ForegroundColorSpan(color),
            st,
            end,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sistr.setSpan(
            StyleSpan(Typeface.BOLD),
            st,
            end,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        v.text = sistr
        return sistr
    }

    /**
     * This is the two-range variant: colorG and bold on st1 to end1, colorR and bold on st2 to
     * end2. The ranges are applied in that order.
     */
    private fun setSpan(
        v: TextView,
        str1: String,
        colorG: Int,
        colorR: Int,
        st1: Int,
        end1: Int,
        st2: Int,
        end2: Int,
    ): Spannable {
        val sistr = SpannableString(str1)
        sistr.setSpan(
            ForegroundColorSpan(colorG),
            st1,
            end1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sistr.setSpan(
            StyleSpan(Typeface.BOLD),
            st1,
            end1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sistr.setSpan(
            ForegroundColorSpan(colorR),
            st2,
            end2,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sistr.setSpan(
            StyleSpan(Typeface.BOLD),
            st2,
            end2,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        v.text = sistr
        return sistr
    }
}
