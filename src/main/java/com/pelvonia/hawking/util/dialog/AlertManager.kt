/*
 * Builds and shows Android AlertDialogs for errors, version notices, retry prompts and yes/no
 * questions, and tracks each shown dialog so they can be closed together. The public methods all
 * lead to two builders: a one-button alert and a two-button question dialog. Each builder shows
 * the dialog, adds it to a shared set and registers a dismiss callback. That callback runs the
 * caller's AlertDismissListener and then drops the dialog from the set. presentWebApiError first
 * turns a throwable into message text and then shows it as an error alert.
 */
package com.pelvonia.hawking.util.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.pelvonia.hawking.R
import com.pelvonia.hawking.parser.ApplicationParseException
import com.pelvonia.synkron.webAPI.WebAPIErrorType
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.WebAPIResponseCode

class AlertManager(
    private val context: Context
) {

    /**
     * Dialogs that have been shown and whose dismiss callback has not yet run; only the builders
     * add to it and only the dismiss callbacks remove from it.
     */
    private val dialogs = mutableSetOf<DialogInterface>()

    /**
     * Asks each tracked dialog to close; the set entries are cleared by each dialog's dismiss
     * callback, not by this loop.
     */
    fun dismissAll() {
        dialogs.forEach {
            it.dismiss()
        }
    }

    fun presentError(
        title: String,
        message: String? = null,
        listener: AlertInteractionListener? = null,
        cancelable: Boolean = true,
        dismissListener: AlertDismissListener? = null
    ): AlertDialog {
        return presentAlertDialog(title, message, listener, cancelable, dismissListener)
    }

    /**
     * Two-button prompt whose positive button runs update; the negative button closes the dialog
     * and does nothing else.
     */
    fun presentApplicationNewVersion(update: () -> Unit): AlertDialog {
        val title = context.getString(R.string.new_version_available)
        val message = context.getString(R.string.new_version_available_message)
        val cancel = context.getString(R.string.new_version_cancel)
        val entitle = context.getString(R.string.new_version_update)

        return presentQuestionDialog(
            title,
            message,
            entitle,
            cancel,
            object : QuestionInteractionListener {
                override fun onOkPressed() {
                    update()
                }

                override fun onCancelPressed() = Unit
            })
    }

    /**
     * Both types share one title and differ only in the message string chosen below.
     */
    fun presentAppVersionAlertWithType(
        type: AppVersionAlertType,
        dismissListener: AlertDismissListener? = null
    ): AlertDialog {
        val title = context.getString(R.string.error_title_unsupported_version)
        val message = when (type) {
            AppVersionAlertType.VERSION ->
                context.getString(R.string.error_message_version_application)
            AppVersionAlertType.APPLICATION -> context.getString(R.string.error_message_version)
        }
        return presentAlertDialog(title, message, dismissListener = dismissListener)
    }

    /**
     * Same shape as presentApplicationNewVersion, but the positive button runs retry and the
     * negative label is the app's generic cancel text.
     */
    fun presentRetryDefaultValue(retry: () -> Unit): AlertDialog {
        val title = context.getString(R.string.failed_to_set_default_value)
        val message = context.getString(R.string.retry_default_value_message)
        val cancel = context.getString(R.string.dialog_button_cancel)
        val ok = context.getString(R.string.retry_default_value)

        return presentQuestionDialog(
            title,
            message,
            ok,
            cancel,
            object : QuestionInteractionListener {
                override fun onOkPressed() {
                    retry()
                }

                override fun onCancelPressed() = Unit
            })
    }

    /**
     * Uses the platform OK string as the button label and passes everything else through
     * unchanged.
     */
    fun presentAlertDialog(
        title: String,
        message: String?,
        listener: AlertInteractionListener? = null,
        cancelable: Boolean = true,
        dismissListener: AlertDismissListener? = null
    ): AlertDialog {
        val ok = context.getString(android.R.string.ok)
        return presentAlertDialog(title, message, ok, listener, cancelable, dismissListener)
    }

    /**
     * With a null listener the button only closes the dialog, and a null message shows the title
     * alone.
     */
    fun presentAlertDialog(
        title: String,
        message: String?,
        buttonText: String,
        listener: AlertInteractionListener? = null,
        cancelable: Boolean = true,
        dismissListener: AlertDismissListener? = null
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(buttonText) { _, _ ->
                listener?.onOkPressed()
            }
            .setOnDismissListener {
                // Runs however the dialog closes: its button, back or an outside touch when
                // cancelable, or dismissAll.
                onAlertDismissed(dismissListener, it)
            }
            .show()
        // The dialog is added only after show(), so a dialog that was never shown is never
        // tracked.
        dialogs.add(dialog)

        return dialog
    }

    private fun onAlertDismissed(listener: AlertDismissListener?, di: DialogInterface) {
        listener?.onDismiss()
        // Keeps the set limited to dialogs that are still open, so dismissAll never reaches closed
        // ones.
        dialogs.remove(di)
    }

    /**
     * Uses the platform "yes" label, and the four-argument overload then adds the platform "no"
     * label.
     */
    fun presentQuestionDialog(
        title: String,
        message: String,
        listener: QuestionInteractionListener
    ): AlertDialog {
        val yes = context.getString(android.R.string.yes)
        return presentQuestionDialog(title, message, yes, listener)
    }

    fun presentQuestionDialog(
        title: String,
        message: String,
        okBtnText: String,
        cancelText: String,
        listener: QuestionInteractionListener,
        dismissListener: AlertDismissListener? = null
    ): AlertDialog {
        // Not cancelable, so back and outside touches do nothing; the user has to pick one of the
        // two buttons.
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(okBtnText) { _, _ ->
                listener.onOkPressed()
            }
            .setNegativeButton(cancelText) { _, _ ->
                listener.onCancelPressed()
            }
            .setOnDismissListener {
                onQuestionDismissed(dismissListener, it)
            }
            .show()

        dialogs.add(dialog)

        return dialog
    }

    /**
     * Same as onAlertDismissed: the caller's listener runs first, then the dialog leaves the set.
     */
    private fun onQuestionDismissed(listener: AlertDismissListener?, di: DialogInterface) {
        listener?.onDismiss()
        dialogs.remove(di)
    }

    /**
     * Uses the platform "no" label for the negative button and registers no caller dismiss
     * listener.
     */
    fun presentQuestionDialog(
        title: String,
        message: String,
        okBtnText: String,
        listener: QuestionInteractionListener
    ): AlertDialog {
        val no = context.getString(android.R.string.no)
        return presentQuestionDialog(title, message, okBtnText, no, listener, null)
    }

    fun presentWebApiError(
        throwable: Throwable,
        title: String,
        messages: Map<WebAPIResponseCode, String?>,
        dismissListener: AlertDismissListener? = null
    ) {
        // Picks the alert text. A mapped message is used only for an ErrorResponse whose code is
        // in messages; a code mapped to null shows the title alone. Other WebAPIException types
        // use the unexpected-error text. A parse failure uses the broken-application text, and any
        // other throwable uses the connection-problem text.
        val message: String? = when (throwable) {
            is WebAPIException -> {
                val error = throwable.type
                val errorMessage = context.getString(R.string.error_message_unexpected)
                // containsKey separates an absent code from one mapped to null: absent gives the
                // unexpected-error text, and mapped to null gives a null message.
                if (error is WebAPIErrorType.ErrorResponse && messages.containsKey(error.responseCode)) {
                    messages[error.responseCode]
                } else {
                    errorMessage
                }
            }
            is ApplicationParseException -> {
                context.getString(R.string.error_message_broken_application)
            }
            else -> {
                context.getString(R.string.error_message_connect_problem)
            }
        }
        // The shown dialog is not returned, unlike the other present methods.
        presentError(title, message, dismissListener = dismissListener)
    }

    interface AlertInteractionListener {
        fun onOkPressed()
    }

    interface QuestionInteractionListener {
        /**
         * Both callbacks default to no-ops, so implementers override only the buttons they care
         * about.
         */
        fun onOkPressed() = Unit
        fun onCancelPressed() = Unit
    }

    /**
     * A fun interface, so callers can pass a lambda for the dismiss callback.
     */
    fun interface AlertDismissListener {
        fun onDismiss()
    }

    enum class AppVersionAlertType {
        VERSION,
        APPLICATION
    }
}
