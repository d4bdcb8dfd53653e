/*
 * Drives the application selector through its main paths: opening an application by a URL that
 * carries its credential, resuming the stored last application, signing in through the login
 * screen, resetting a password, and setting and clearing a proxy. Each test starts from
 * HawkingHost.start and the stub server of ServerRule. Screens are operated through their views
 * and AppHost, and each following screen is awaited with AppHost.next in the order it is expected
 * to start.
 */
package com.pelvonia.hawking.activities

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.hawking.views.ClearableEditText
import com.pelvonia.hawking.views.LoadingButton
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.testing.AppHost
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApplicationSelectorActivityTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun opensAnApplicationByUrlWithItsCredentialAndShowsTheBundles() {
        // setup() takes the selector to resumed, so its views exist before they are filled in.
        val activity = Robolectric.buildActivity(ApplicationSelectorActivity::class.java).setup().get()
        // The user name and password go into the URL's user-info part, so no login screen should
        // appear.
        val url = server.applicationUrl.replace("http://", "http://admin:admin@")
        activity.findViewById<ClearableEditText>(R.id.etApplicationUrl).setText(url)
        // The click goes to the label inside the LoadingButton, which takes the clicks.
        activity.findViewById<LoadingButton>(R.id.btnStartApplication).findViewById<View>(R.id.tvLoadingButtonLabel).performClick()

        var started: Intent? = null
        // Polls until the selector has started an activity; Robolectric removes each started
        // intent from its queue as it is read.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { started = it } != null }
        assertEquals(BundlesActivity::class.java.name, started!!.component!!.className)
    }

    @Test
    fun resumesTheLastApplicationAtStartWithoutSigningIn() {
        // A stored signed-in application, restored before the selector is built, lets the selector
        // skip the login screen.
        AppHost.storeSignedInApplication(server.applicationUrl, "bob")
        AppHost.restoreLastApplication()

        Robolectric.buildActivity(ApplicationSelectorActivity::class.java).setup()
        val bundles = AppHost.next(BundlesActivity::class.java)
        // The plain user's name shows that the stored session was resumed.
        assertEquals("bob", bundles.findViewById<TextView>(R.id.tvUserName).text.toString())
    }

    @Test
    fun signsInThroughTheLoginScreenAndRefusesAWrongPassword() {
        // Without a credential in the URL, the launch goes to the login screen.
        val selector = AppHost.launch(server.applicationUrl)
        val login = AppHost.next(LoginActivity::class.java)

        AppHost.enter(login, R.id.btnLogin, R.id.etUsername to "admin", R.id.etPassword to "wrong")
        // A wrong password keeps the login screen open and reports the credentials-mismatch
        // message.
        assertEquals(login.getString(R.string.error_message_credentials_dont_match), AppHost.answer())
        // Only the password is typed again; the user name entered before stays in its field.
        AppHost.enter(login, R.id.btnLogin, R.id.etPassword to "admin")
        waitUntil { login.isFinishing }

        // Robolectric does not pass results between activities, so the login result is handed to
        // the selector by hand, which then opens the bundle list.
        shadowOf(selector).receiveResult(login.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        val bundles = AppHost.next(BundlesActivity::class.java)
        assertEquals("admin", bundles.findViewById<TextView>(R.id.tvUserName).text.toString())
    }

    @Test
    fun resetsAPasswordFromTheLoginScreen() {
        AppHost.launch(server.applicationUrl)
        AppHost.tap(AppHost.next(LoginActivity::class.java).findViewById(R.id.btnResetPassword))
        val reset = AppHost.next(ResetPasswordActivity::class.java)

        AppHost.enter(reset, R.id.btnResetPassword, R.id.etEmail to "nobody@example.com")
        // An address the server does not know is refused with the invalid-email message.
        assertEquals(reset.getString(R.string.reset_password_email_invalid), AppHost.answer())
        AppHost.enter(reset, R.id.btnResetPassword, R.id.etEmail to "bob@example.com")
        assertEquals(reset.getString(R.string.reset_password_email_sent, "bob@example.com"), AppHost.answer())
        // A known address gets the sent message, and the reset screen finishes.
        assertTrue(reset.isFinishing)
    }

    @Test
    fun setsAProxyAndResetsIt() {
        // Robolectric's AlertController inflates a dialog's own view with the application's context, not the
        // dialog's: the application gets the activities' theme, which the dialog's Material fields need.
        RuntimeEnvironment.getApplication().setTheme(R.style.AppTheme)
        val selector = Robolectric.buildActivity(ApplicationSelectorActivity::class.java).setup().get()
        val storage = HawkingApplication.instance.applicationContainer.authStorage
        AppHost.tap(selector.findViewById(R.id.btnProxyConfig))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // A password alone, with no user name, to check that the dialog refuses it.
        dialog.findViewById<EditText>(R.id.tvProxyPassword).setText("secret")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A refused proxy leaves the dialog showing.
        assertTrue("a proxy without a user name is refused", dialog.isShowing)
        dialog.findViewById<EditText>(R.id.tvProxyUsername).setText("proxy")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The proxy is stored as JSON under the applicationProxy key; rebuilding it gives an equal
        // ProxyAuthentication.
        assertEquals(ProxyAuthentication("proxy", "secret"), ProxyAuthentication.build(storage.get<JSONObject>("applicationProxy")))
        assertEquals(selector.getString(R.string.proxy_config_custom_has_been_set), ShadowToast.getTextOfLatestToast())

        AppHost.tap(selector.findViewById(R.id.btnProxyConfig))
        // Reopening the dialog fills in the stored user name.
        assertEquals("proxy", ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.tvProxyUsername).text.toString())
        // The neutral button clears the stored proxy, so the key then reads null.
        AppHost.answer(AlertDialog.BUTTON_NEUTRAL)
        assertNull(storage.get<JSONObject>("applicationProxy"))
    }
}
