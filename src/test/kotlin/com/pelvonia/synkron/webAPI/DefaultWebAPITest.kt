/*
 * Calls DefaultWebAPI against the stub server through its callback methods, using TestHost.value
 * to wait for a success and the local refusal helper to wait for a failure. The first test looks
 * up the application from its URL and signs in as admin with the returned app token. It then walks
 * through the read calls, attachment and thumbnail downloads, and an upload. The second test
 * checks the response codes for a wrong password, an unknown account, a missing credential, an
 * unknown application, a missing attachment and a duplicate upload.
 */
package com.pelvonia.synkron.webAPI

import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.TestHost
import com.pelvonia.synkron.TestHost.result
import com.pelvonia.synkron.TestHost.value
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.util.DeviceId
import com.pelvonia.synkron.util.Either
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import com.pelvonia.testing.ServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DefaultWebAPITest {

    @get:Rule
    val serverRule = ServerRule()

    private val server get() = serverRule.server

    private val items = LocalId("t0000001")
    private val red = GlobalId("a00000000000000000000000001")

    @Before
    fun setUp() = TestHost.initialize()

    @Test
    fun callsThePlatformAPI() {
        // webApi returns an unauthenticated API together with the application description, and
        // that API's config is reused by the signed-in ones below.
        val (anonymous, application) = value { DefaultWebAPI.webApi(URL(server.applicationUrl()), DeviceId.createForTesting(), null, it) }
        assertEquals("pstubapplication00000000001" to 1, application.id.stringRepresentation to application.version)
        val (user, appToken) = value { anonymous.authenticate("admin", "admin", it) }
        // The credential wraps the app token in Either.Right; the other credentials in this file
        // pass a plain password string.
        val api = DefaultWebAPI(anonymous.config, Credential(user.id, Either.Right(appToken)), null)

        assertEquals(6, value(api::application).feature)
        // Only the first two bytes of the package are compared, against PK.
        assertEquals("PK", String(value(api::applicationPackage).copyOf(2)))
        assertTrue(value(api::currentUser).isEqualToAuthenticatedUser(user))
        assertEquals(listOf("admin", "bob"), value(api::users).map { it.name })
        // With no earlier etag, bob's avatar comes back with its image bytes and a new etag.
        val (avatar, etag) = value { api.avatar(LocalId("u0000002"), null, it) }
        assertTrue(avatar.isNotEmpty() && etag != null)
        assertEquals(1, value<Int> { api.numberOfRecords(items, Query("milk"), it) })
        val endpoint = value(api::applicationEndpoint)
        // The endpoint reports the stub server's loopback host and echoes the device id from the
        // config.
        assertEquals("127.0.0.1" to anonymous.config.deviceId.id, endpoint.host to endpoint.deviceId.id)

        val redPng = File("stubs/server/data/assets/red.png").readBytes()
        val (attachment, data) = value { api.attachment(items, red, it) }
        assertEquals("image/png", attachment.contentType)
        assertArrayEquals(redPng, data)
        assertArrayEquals(redPng, value { api.thumbnail(items, red, ThumbnailSize.small, it) })
        val note = File(RuntimeEnvironment.getApplication().filesDir, "note.txt").apply { writeText("hello") }
        // Uploads the five-byte note under a newly generated a-prefixed id; the server returns its
        // name and size 5.
        val uploaded = value { api.insertAttachment(items, GlobalId.generate("a"), "my note.txt", "text/plain", note, it) }
        assertEquals("my note.txt" to 5L, uploaded.name to uploaded.size)

        // This is a password credential for bob on the same config.
        val bob = DefaultWebAPI(anonymous.config, Credential(LocalId("u0000002"), "bob"), null)
        assertEquals("bob", value(bob::currentUser).name)
    }

    @Test
    fun reportsTheServersRefusals() {
        val (anonymous, _) = value { DefaultWebAPI.webApi(URL(server.applicationUrl()), DeviceId.createForTesting(), null, it) }
        val wrongPassword = refusal { anonymous.authenticate("admin", "nimda", it) }
        assertTrue(wrongPassword.isResponseCode(WebAPIResponseCode.AUTHENTICATION_FAILED) && wrongPassword.isAuthenticationError())
        assertTrue(refusal { anonymous.authenticate("carol", "carol", it) }.isResponseCode(WebAPIResponseCode.ACCOUNT_NOT_FOUND))
        assertTrue(refusal(anonymous::currentUser).isResponseCode(WebAPIResponseCode.AUTHENTICATION_REQUIRED))
        // Replacing pstub in the URL points at an application the server doesn't know.
        val unknown = URL(server.applicationUrl().replace("pstub", "other"))
        assertTrue(refusal { DefaultWebAPI.webApi(unknown, DeviceId.createForTesting(), null, it) }.isResponseCode(WebAPIResponseCode.APPLICATION_NOT_FOUND))

        val api = DefaultWebAPI(anonymous.config, Credential(LocalId("u0000001"), "admin"), null)
        val missing = refusal { api.attachment(items, GlobalId("a00000000000000000000000099"), it) }
        assertTrue(missing.isResponseCode(WebAPIResponseCode.ATTACHMENT_NOT_FOUND) && !missing.isAuthenticationError())
        val note = File(RuntimeEnvironment.getApplication().filesDir, "red.png").apply { writeText("red") }
        // Uploading under red's id is refused with DUPLICATED_ATTACHMENT, and the error body
        // carries an attachment object whose name is red.png.
        val duplicated = refusal { api.insertAttachment(items, red, "red.png", "image/png", note, it) }.type as WebAPIErrorType.ErrorResponse
        assertEquals(WebAPIResponseCode.DUPLICATED_ATTACHMENT, duplicated.responseCode)
        assertEquals("red.png", duplicated.body!!.getJSONObject("attachment").getString("name"))
    }

    /**
     * Waits for the callback and requires a Left holding a WebAPIException; a success makes the
     * cast to Either.Left throw, which fails the test.
     */
    private fun <T> refusal(call: ((Either<Exception, T>) -> Unit) -> Any) = (result(call) as Either.Left).left as WebAPIException
}
