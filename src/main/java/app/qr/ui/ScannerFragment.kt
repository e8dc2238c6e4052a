/*
 * Hosts the camera preview for QR scanning and ties the host activity, the view model and the
 * click and observer helpers together. onAttach must store the activity as SocketListener before
 * any click or observed result calls it. onViewCreated registers StateObserver and the button
 * listeners, then onStart hands the SurfaceView's holder to the view model.
 */
package app.qr.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.qr.detect.SocketListener
import app.qr.viewmodel.ScannerViewModel
import app.transition.resolveViewModel
import org.fenvinia.acid.R

/**
 * Camera view that scans for QR codes and reports them to the hosting activity
 */
class ScannerFragment : Fragment() {
    lateinit var listener: SocketListener

    val viewModel: ScannerViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        resolveViewModel(null, ScannerViewModel::class, null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host context does not implement SocketListener.
        listener = context as? SocketListener
            ?: throw IllegalStateException(
                "Activity must implement CameraFragmentListener")
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?,
        state: Bundle?): View =
        inflater.inflate(R.layout.camera_layout, parent, false)

    override fun onStart() {
        super.onStart()
        // Runs on every start, and each run builds a new camera and swaps the detection processor.
        viewModel.start(requireView().findViewById<SurfaceView>(R.id.camera_view).holder)
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        // The view lifecycle owner drops the observer when the view is destroyed.
        viewModel.results.observe(viewLifecycleOwner, StateObserver(this))
        view.findViewById<View>(R.id.qr_code_pass).setOnClickListener(PassClickListener(this))
        view.findViewById<View>(R.id.qr_code_open_file).setOnClickListener(OpenFileClickListener(this))
    }

    /**
     * Idle look: black hint, pass button at half alpha and not clickable; StateObserver calls this
     * on camera ready or lost detections.
     */
    fun resetHints() {
        requireView().findViewById<View>(R.id.qr_code_hint).setBackgroundResource(R.drawable.qr_hint_black)
        requireView().findViewById<View>(R.id.qr_code_pass).alpha = 0.5f
        requireView().findViewById<View>(R.id.qr_code_pass).isClickable = false
    }
}
