/*
 * A map overlay control that lets the user either jump to the device's current location or type a
 * place query. Queries go through Places autocomplete and a place-details fetch to get
 * coordinates, which are handed to a Delegate. The host must call initialize once with a Delegate
 * before any listener can fire. The listeners then expand or collapse the search field through
 * ConstraintSet changes and report results through the delegate. One CancellationTokenSource is
 * shared by the location lookup and the place search, so starting either one cancels whichever is
 * pending. The cancel button and detaching from the window also cancel it.
 */
package com.pelvonia.hawking.views

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.common.base.Preconditions.checkState
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ViewMapSearchControlsBinding
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.dialog.adapter.TitleDescriptionAdapter
import com.pelvonia.hawking.util.location.PlacesUtil
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.touch.setSingleClickListener

/**
 * Location calls are guarded at runtime by hasLocationPermission rather than by lint's static
 * permission check.
 */
@SuppressLint("MissingPermission")
class MapSearchControls @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    internal val alertManager: AlertManager by lazy { AlertManager(context) }

    /**
     * Created lazily, so no Places client is built until the first query or place fetch.
     */
    internal val placesClient: PlacesClient by lazy { PlacesUtil.getClient(context) }

    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Inflating with this as the parent attaches the layout's views directly into this
     * ConstraintLayout, which is why the ConstraintSet code below can clone it and find
     * clSearchContainer.
     */
    private val binding: ViewMapSearchControlsBinding =
        ViewMapSearchControlsBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Reading this before initialize throws; initialize also uses isInitialized to reject a second
     * call.
     */
    internal lateinit var delegate: Delegate
    /**
     * Null when no lookup is pending. Each new lookup replaces it after cancelling the previous
     * one, so only the latest request carries a live token.
     */
    private var cancellationTokenSource: CancellationTokenSource? = null

    /**
     * Cancels any pending location or place lookup before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        cancellationTokenSource?.cancel()
        cancellationTokenSource = null
        super.onDetachedFromWindow()
    }

    /**
     * onFindCurrentLocation fires when a current-location lookup starts, before its result
     * arrives. Keyboard showing and hiding are left to the host.
     */
    interface Delegate {
        fun onFindCurrentLocation()
        fun onCurrentLocationFound(currentLocation: LatLng)
        fun onLocationSelected(selectedLocation: LatLng)
        fun showKeyboardForSearch(editText: EditText)
        fun hideKeyboard()
    }

    init {
        // Automatically animate changes in the layout of the view
        layoutTransition = LayoutTransition()
    }

    /**
     * Wires every click and editor listener, so none of the controls respond until this has run.
     */
    fun initialize(delegate: Delegate) {
        checkState(!::delegate.isInitialized, "initialize may only be called once")
        this.delegate = delegate

        // Initialize the view
        binding.clSearchContainer.background = ShapeDrawable(RectShape()).apply {
            paint.color = Color.BLACK
            // An alpha of 180 out of 255 makes the black background about 70% opaque.
            paint.alpha = 180
        }

        // Runs on each layout of the search trigger and rounds the container to half the trigger's
        // width. For example, a 96 px wide trigger gives 48 on all eight radii (an x and a y
        // radius for each corner).
        binding.ibSearchTrigger.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            val cornerRadius = (right - left) / 2f
            // Only the shape of the existing drawable is replaced, so the background set above
            // must still be a ShapeDrawable.
            checkState(
                binding.clSearchContainer.background is ShapeDrawable,
                "clSearchContainer background has been changed. It should be a ShapeDrawable instance"
            )
            (binding.clSearchContainer.background as ShapeDrawable).shape =
                RoundRectShape(FloatArray(8) { cornerRadius }, null, null)
        }

        binding.ibCurrentLocationButton.setSingleClickListener {
            if (!hasLocationPermission()) {
                alertManager.presentError(context.getString(R.string.error_message_location_permission_revoked))
                return@setSingleClickListener
            }
            // Spin the button while the location is being looked up
            it.startAnimation(RotateAnimation(0f, 360f, it.pivotX, it.pivotY).apply {
                duration = 1000
                repeatCount = Animation.INFINITE
                // fillAfter keeps the rotated state until the completion listener below calls
                // clearAnimation.
                fillAfter = true
                interpolator = LinearInterpolator()
            })
            // Find current device location
            delegate.onFindCurrentLocation()
            // Cancelling the earlier lookup makes its completion listener see isCanceled and
            // return early, so only the newest lookup reports a result.
            cancellationTokenSource?.cancel()
            cancellationTokenSource = CancellationTokenSource()
            fusedLocationClient.getCurrentLocation(
                LocationRequest.PRIORITY_HIGH_ACCURACY,
                cancellationTokenSource!!.token
            ).addOnCompleteListener { task ->
                binding.ibCurrentLocationButton.clearAnimation()
                // A cancelled lookup was superseded or abandoned, so it reports nothing.
                if (task.isCanceled) return@addOnCompleteListener
                // A failed task or a null location (no fix available) shows an error instead of
                // moving the map.
                if (!task.isSuccessful || task.result == null) {
                    alertManager.presentError(context.getString(R.string.fetch_current_location_failed))
                    return@addOnCompleteListener
                }
                task.result.apply {
                    delegate.onCurrentLocationFound(LatLng(latitude, longitude))
                }
            }
        }

        binding.ibSearchTrigger.setSingleClickListener {
            if (!hasLocationPermission()) {
                alertManager.presentError(context.getString(R.string.error_message_location_permission_revoked))
                return@setSingleClickListener
            }
            expandSearchInput()
            displayKeyboard()
        }

        // Cancelling a pending location lookup still runs its completion listener, which stops the
        // spinning button.
        binding.bSearchCancel.setSingleClickListener {
            cancellationTokenSource?.cancel()
            cancellationTokenSource = null
            collapseSearchInput()
            delegate.hideKeyboard()
        }

        // The permission check runs before the action type is examined. Any editor action while
        // permission is missing therefore collapses the field and is consumed.
        binding.etSearchInput.setOnEditorActionListener { textView, actionId, event ->
            if (!hasLocationPermission()) {
                alertManager.presentError(context.getString(R.string.error_message_location_permission_revoked))
                collapseSearchInput()
                return@setOnEditorActionListener true
            }
            val textToSearch = textView.text
            // Only the search IME action or an Enter key-down starts a search. Blank text is
            // consumed without searching, and other actions return false so default handling
            // applies.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (!textToSearch.isBlank()) {
                    findLocation(textToSearch.toString())
                    delegate.hideKeyboard()
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * A request to become VISIBLE without location permission is turned into INVISIBLE, which
     * keeps the control's layout space. GONE and INVISIBLE pass through unchanged.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE && !hasLocationPermission()) {
            super.setVisibility(INVISIBLE)
        } else {
            super.setVisibility(visibility)
        }
    }

    private fun hasLocationPermission(): Boolean =
        permissionsGranted(context, Permissions.PERMISSIONS_LOCATION)

    private fun findLocation(query: String) {
        cancellationTokenSource?.cancel()
        cancellationTokenSource = CancellationTokenSource()
        // Create a new token for the autocomplete session. Pass this to FindAutocompletePredictionsRequest,
        // and once again when the user makes a selection (for example when calling fetchPlace()).
        val cancellationToken = cancellationTokenSource!!.token
        // The same session token is used for the predictions request and for any fetchPlace that
        // follows, so both count as one autocomplete session.
        val token: AutocompleteSessionToken = AutocompleteSessionToken.newInstance()

        // Use the builder to create a FindAutocompletePredictionsRequest.
        val request = FindAutocompletePredictionsRequest.builder()
            .setSessionToken(token)
            .setCancellationToken(cancellationToken)
            .setQuery(query)
            .build()

        // Fetches only LAT_LNG for the chosen prediction. On success it reports the coordinates
        // and collapses the field; on failure it shows an error and leaves the field open.
        val fetchDetailsAndSelect: (AutocompletePrediction) -> Task<FetchPlaceResponse> = { prediction ->
            val placeRequest = FetchPlaceRequest.builder(prediction.placeId, listOf(Place.Field.LAT_LNG))
                .setSessionToken(token)
                .setCancellationToken(cancellationToken)
                .build()
            displayLoadingIndicator()
            placesClient.fetchPlace(placeRequest)
                .addOnSuccessListener { response ->
                    clearLoadingIndicator()
                    // The non-null assertion relies on LAT_LNG being the requested field.
                    delegate.onLocationSelected(response.place.latLng!!)
                    collapseSearchInput()
                }
                .addOnFailureListener {
                    clearLoadingIndicator()
                    alertManager.presentError(
                        context.getString(R.string.error_message_fetch_coordinates_failed)
                    )
                }
        }

        displayLoadingIndicator()
        placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener { response ->
                val predictions = response.autocompletePredictions
                clearLoadingIndicator()

                // With zero predictions an error is shown, and OK reopens the keyboard for a
                // retry. Exactly one prediction is selected directly, and two or more open a
                // picker.
                if (predictions.isEmpty())
                    alertManager.presentError(
                        context.getString(R.string.error_message_location_query_no_result),
                        null,
                        object : AlertManager.AlertInteractionListener {
                            override fun onOkPressed() {
                                displayKeyboard()
                            }
                        }
                    )
                else if (predictions.size == 1) fetchDetailsAndSelect(predictions[0])
                else buildPredictionPicker(predictions) { prediction ->
                    fetchDetailsAndSelect(prediction)
                }.show()
            }
            .addOnFailureListener {
                clearLoadingIndicator()
                alertManager.presentError(context.getString(R.string.error_message_location_query_no_result))
            }
    }

    private fun buildPredictionPicker(
        predictions: List<AutocompletePrediction>,
        predictionSelectedCallback: (target: AutocompletePrediction) -> Unit
    ): AlertDialog {
        // Each row is a map with title and description keys. Passing null to getPrimaryText and
        // getSecondaryText applies no style spans.
        val predictionPickerAdapter = TitleDescriptionAdapter(context, predictions.map { prediction ->
            mapOf(
                "title" to (prediction.getPrimaryText(null) as CharSequence),
                "description" to (prediction.getSecondaryText(null) as CharSequence)
            )
        })
        // The picker index which refers to the same predictions list the adapter was built from,
        // so rows and predictions line up.
        val predictionPicker = AlertDialog.Builder(context)
            .setOnDismissListener {}
            .setNegativeButton(context.getString(R.string.general_cancel)) { dialog, which ->
                dialog.dismiss()
                // Cancelling the picker reopens the keyboard so the user can edit the query.
                displayKeyboard()
            }
            .setAdapter(predictionPickerAdapter) { dialog, which ->
                predictionSelectedCallback(predictions[which])
            }
            .create()
        return predictionPicker
    }

    internal fun displayKeyboard() {
        delegate.showKeyboardForSearch(binding.etSearchInput)
    }

    /**
     * The indicator goes in the right-hand compound drawable slot, index 2 of compoundDrawables.
     * The cast assumes that resource is an AnimationDrawable, which must be started explicitly to
     * animate.
     */
    internal fun displayLoadingIndicator() {
        binding.etSearchInput.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.loading_indicator_small,
            0
        )
        (binding.etSearchInput.compoundDrawables[2] as AnimationDrawable)
            .start()
    }

    /**
     * Clearing all four compound drawables removes the loading indicator.
     */
    internal fun clearLoadingIndicator() =
        binding.etSearchInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

    /**
     * A width of 0 makes clSearchContainer match its constraints, so it stretches across the view.
     * The input's end is then attached to the cancel button, which becomes visible as the trigger
     * and location buttons hide.
     */
    private fun expandSearchInput() {
        ConstraintSet().apply {
            clone(this@MapSearchControls)
            constrainWidth(R.id.clSearchContainer, 0)
            applyTo(this@MapSearchControls)
        }
        ConstraintSet().apply {
            clone(binding.clSearchContainer)
            connect(R.id.etSearchInput, ConstraintSet.END, R.id.bSearchCancel, ConstraintSet.START)
            applyTo(binding.clSearchContainer)
        }
        binding.ibCurrentLocationButton.setVisible(false)
        binding.ibSearchTrigger.setVisible(false)
        binding.etSearchInput.setVisible(true)
        binding.bSearchCancel.setVisible(true)
    }

    /**
     * Reverses expandSearchInput by returning to WRAP_CONTENT width and reattaching the input's
     * end to the trigger. It also clears the text and loading indicator so a reopened field starts
     * empty.
     */
    internal fun collapseSearchInput() {
        binding.etSearchInput.text = null
        clearLoadingIndicator()
        ConstraintSet().apply {
            clone(this@MapSearchControls)
            constrainWidth(R.id.clSearchContainer, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            applyTo(this@MapSearchControls)
        }
        ConstraintSet().apply {
            clone(binding.clSearchContainer)
            connect(
                R.id.etSearchInput,
                ConstraintSet.END,
                R.id.ibSearchTrigger,
                ConstraintSet.START
            )
            applyTo(binding.clSearchContainer)
        }
        binding.ibCurrentLocationButton.setVisible(true)
        binding.ibSearchTrigger.setVisible(true)
        binding.etSearchInput.setVisible(false)
        binding.bSearchCancel.setVisible(false)
    }
}
