/*
 * Builds and shows a non-cancelable proxy credentials dialog, then hands the created dialog to
 * ProxyDialogHolder, which wires up the views and buttons once the dialog appears.
 */
package com.pelvonia.hawking.dialogs.proxy

import android.app.AlertDialog
import android.content.Context
import com.pelvonia.hawking.R
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication

object ProxyConfigurationDialog {
    fun build(
        context: Context,
        proxy: ProxyAuthentication?,
        successCallback: (ProxyAuthentication) -> Unit,
        resetCallback: () -> Unit
    ) {
        val builder = AlertDialog.Builder(context).apply {
            setTitle(context.getString(R.string.proxy_config_label))
            setView(R.layout.dialog_proxy_config)
            setCancelable(false)
            setPositiveButton(context.getString(R.string.save_action), null)
            setNegativeButton(context.getString(R.string.general_cancel)) { dialogInterface, _ -> }
            setNeutralButton(context.getString(R.string.proxy_config_action_reset)) { dialogInterface, _ -> }
        }
        val customDialog = builder.create()
        // The holder registers its show listener in its constructor, so it must be created before
        // show() or the listener would miss the show event.
        ProxyDialogHolder(context, customDialog, proxy, successCallback, resetCallback)
        customDialog.show()
    }
}
