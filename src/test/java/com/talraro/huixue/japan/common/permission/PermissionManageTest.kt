/*
 * Tests PermissionManage, a screen started from a host to ask for permissions. requestPermissions
 * returns false and starts the screen when the permissions are missing, and the screen then
 * requests them. Its result handler runs the callback when both are granted. An empty result
 * closes the screen without the callback. A denial shows a dialog naming the missing permission,
 * and its positive button opens the app's settings. checkPermissions with the permissions already
 * held calls back at once and starts nothing.
 */
package com.talraro.huixue.japan.common.permission

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionManageTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Counts callback runs. JUnit makes a new instance for each test, so it starts at 0.
     */
    private var granted = 0

    /**
     * Asks for camera and microphone; false means they are not held yet. It builds the started
     * screen and checks that both were requested in order, which Robolectric also records as a
     * start of the system request-permissions action.
     */
    private fun request(): PermissionManage {
        assertFalse(PermissionManage.requestPermissions(host, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) { granted++ })
        val intent = shadowOf(host).nextStartedActivity
        val screen = Robolectric.buildActivity(PermissionManage::class.java, intent).setup().get()
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).nextStartedActivity.action)
        return screen
    }

    @Test
    fun grantRunsTheCallbackOnce() {
        val screen = request()
        screen.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(screen.isFinishing)
        assertEquals(1, granted)
        // A granted result does not change what the shadow application holds, so the grant is made
        // here. checkPermissions then calls back synchronously and opens no screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        assertTrue(PermissionManage.checkPermissions(host, arrayOf(Manifest.permission.CAMERA)) { granted++ })
        assertEquals(2, granted)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun anInterruptedRequestClosesWithoutTheCallback() {
        val screen = request()
        // Empty arrays, as the system delivers for an interrupted request, finish the screen and
        // leave granted at 0.
        screen.onRequestPermissionsResult(1000, arrayOf(), intArrayOf())
        assertTrue(screen.isFinishing)
        assertEquals(0, granted)
    }

    @Test
    fun denialNamesWhatIsMissingAndOffersTheSettings() {
        val screen = request()
        // Camera granted, microphone denied: the dialog names only the microphone. Its positive
        // button opens the details settings with data package: followed by this package's name.
        // The screen finishes without the callback.
        screen.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("需要开启麦克风权限才能使用此功能", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + screen.packageName, settings.dataString)
        assertTrue(screen.isFinishing)
        assertEquals(0, granted)
    }
}
