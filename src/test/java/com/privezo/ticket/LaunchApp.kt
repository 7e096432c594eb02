/*
 * Walks the app from its launcher activity through the phone-state permission and the guide to the
 * home screen and its menu. Each screen is saved as a PNG under target/screens, and its visible
 * texts are printed. Native graphics mode makes Robolectric draw real pixels for these images.
 */
package com.privezo.ticket

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import com.privezo.ticket.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The launch example: the app from its launcher to the home screen, a PNG and the texts of each screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {
    private fun show(name: String, activity: Activity) {
        // Idling first lets posted layout work run, so the decor view has a size when the bitmap
        // is created; createBitmap throws for a zero width or height.
        idle(100)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality argument of 100 is ignored.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name ($png): " + texts(root))
    }

    @Test
    fun launch() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = start(Class.forName(launcher.component!!.className) as Class<Activity>, launcher)
        show("1-splash", splash)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The grant is reported straight to the splash screen with request code 200, because no
        // system dialog runs here.
        splash.onRequestPermissionsResult(200, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val guide = next()
        show("2-guide", guide)
        // After 3 s of looper time the guide is expected to have started MainActivity by itself.
        idle(3000)
        val main = next() as MainActivity
        // Home counts as loaded once any visible text starts with ¥, the mark of a price.
        waitUntil("goods") { texts(main.window.decorView).any { it.startsWith("¥") } }
        show("3-home", main)
        main.slidingMenu.toggle()
        show("4-menu", main)
    }
}
