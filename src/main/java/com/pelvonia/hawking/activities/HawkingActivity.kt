/*
 * Supplies shared setup and helpers for the app's screens. In onCreate it pins phones to portrait
 * unless a subclass allows landscape, creates the alert manager, picks status-bar flags from
 * lightStatusBar(), and sends the top system inset to the base view model. Subclasses read launch
 * parameters through getActivityParam, which copies intent extras into the saved-state view model.
 * Later they can use the error dialog, the click debouncer and the tablet-only orientation lock.
 */
package com.pelvonia.hawking.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.pelvonia.hawking.ApplicationContainer
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.lockOrientation
import com.pelvonia.hawking.util.unlockOrientation
import com.pelvonia.hawking.viewmodels.HawkingActivityBaseViewModel
import com.pelvonia.hawking.viewmodels.HawkingActivitySavedStateViewModel
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger

abstract class HawkingActivity : AppCompatActivity() {

    /**
     * Storage behind getActivityParam and getOneTimeActivityParam: each intent extra that is read
     * is copied here under its own key.
     */
    protected val savedStateViewModel: HawkingActivitySavedStateViewModel by viewModels()
    /**
     * Receives the top system-window inset from the listener set up in onCreate.
     */
    protected val hawkingActivityBaseViewModel: HawkingActivityBaseViewModel by viewModels()

    protected val applicationContainer: ApplicationContainer by lazy {
        HawkingApplication.instance.applicationContainer
    }

    /**
     * Read lazily, so the first access happens in onCreate through setScreenModePortraitIfNeed,
     * when resources are available.
     */
    protected val isTablet: Boolean by lazy {
        resources.getBoolean(R.bool.isTablet)
    }

    /**
     * Assigned in onCreate, so calling showErrorMessage before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    internal lateinit var alertManager: AlertManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenModePortraitIfNeed()
        ApplicationLogger.instance().log("Activity onCreate: ${javaClass.name}")

        alertManager = AlertManager(this)

        // Both branches draw the layout behind the status bar with stable insets. Only the
        // light-status-bar flag differs, and it switches the status-bar icons to dark.
        if (lightStatusBar()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        // Only the top inset is forwarded. The insets are returned unchanged, so the content view
        // still receives them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(android.R.id.content)!!) { _, insets ->
            hawkingActivityBaseViewModel.applyTopWindowsInset(insets.systemWindowInsetTop)
            insets
        }
    }

    override fun onDestroy() {
        ApplicationLogger.instance().log("Activity onDestroy: ${javaClass.name}")
        super.onDestroy()
    }

    /**
     * Starts at 0, so the first click passes the interval check.
     */
    private var lastTimeClicked: Long = 0

    fun showErrorMessage(title: String,
                         message: String,
                         cancelable: Boolean,
                         result: (activity: HawkingActivity, quitApp: Boolean) -> Unit) {
        // A cancelable dialog has two buttons: OK reports quitApp = true and cancel reports false.
        // A non-cancelable dialog has only OK, so it always reports true. Both use the logout
        // label on the OK button.
        if (cancelable) {
            val okBtnText = getString(R.string.dialog_button_logout)
            val cancelBtnText = getString(R.string.dialog_button_close)
            alertManager.presentQuestionDialog(title, message, okBtnText, cancelBtnText, object:
                AlertManager.QuestionInteractionListener {
                override fun onOkPressed() {
                    result(this@HawkingActivity, true)
                }

                override fun onCancelPressed() {
                    result(this@HawkingActivity, false)
                }
            })
        } else {
            val okBtnText = getString(R.string.dialog_button_logout)
            alertManager.presentAlertDialog(title, message, okBtnText, object:
                AlertManager.AlertInteractionListener {
                override fun onOkPressed() {
                    result(this@HawkingActivity, true)
                }
            }, false)
        }
    }

    protected fun performSingleClick(method: () -> Unit) {
        // Example: a click accepted at 10 000 ms blocks a tap at 10 300 ms (300 < 500), while a
        // tap at 10 600 ms runs.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < DEFAULT_INTERVAL) {
            return
        }
        // Only accepted clicks move the timestamp, so taps ignored inside the window do not extend
        // it.
        lastTimeClicked = SystemClock.elapsedRealtime()
        method()
    }

    protected fun lockOrientationIfNeed() {
        // Both lock helpers do nothing on phones, whose orientation is fixed only by
        // setScreenModePortraitIfNeed.
        if(isTablet) {
            lockOrientation()
        }
    }

    protected fun unlockOrientationIfNeed() {
        if(isTablet) {
            unlockOrientation()
        }
    }

    //If there's no landscape mode then application should be opened in portrait mode on all smartphones
    private fun setScreenModePortraitIfNeed() {
        // Tablets are never forced to portrait. Phones are forced unless the subclass returns
        // true.
        if (!isTablet && !isLandscapeAllowedScreen()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    /**
     * HawkingActivities that also support landscape layouts on smartphones should
     * override this method to true.
     */
    protected open fun isLandscapeAllowedScreen(): Boolean {
        return false;
    }

    /**
     * Most of HawkingActivities support light status bar and should override this method
     * to false if they don't.
     */
    protected open fun lightStatusBar(): Boolean {
        return true;
    }

    /*
    * Returns the activity parameter value. Tries to get it first from activity
    * arguments and stores it in the saved state; otherwise returns the value saved
    * in the saved state under the key. If nothing found it returns null
    * */
    @Suppress("UNCHECKED_CAST")
    fun <T> getActivityParam(key: String): T? {
        // An intent extra takes precedence and is written to the saved state on every read. The
        // cast to T is not checked here, so a type mismatch shows up only where the caller uses
        // the value.
        return ((this.intent?.extras?.get(key))
            ?.also {
                savedStateViewModel.set(key, it)
            } as T?)
            ?: savedStateViewModel.get(key)
    }

    /*
    * Returns the activity parameter value and removes it from the saved state.
    * */
    fun <T> getOneTimeActivityParam(key: String): T? {
        val value = getActivityParam<T>(key)
        // Only the saved-state copy is removed; the intent extras are left as they are.
        savedStateViewModel.remove<T>(key)
        return value
    }

    companion object {
        /**
         * Milliseconds, compared against SystemClock.elapsedRealtime() in performSingleClick.
         */
        private const val DEFAULT_INTERVAL = 500
    }
}
