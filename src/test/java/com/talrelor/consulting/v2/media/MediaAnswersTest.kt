/*
 * Drives the audio, video and photo questions of a loaded survey through SurveyQuestionsActivity.
 * Each helper taps a form button, runs the screen it started (the audio recorder, the video
 * picker, or a simulated camera) and hands that screen's result back to the form. The @Before step
 * clears FileProvider's cache, grants the media permissions and feeds the shadow microphone a
 * tone, so recordings hold real samples. Tests then check the recorder's timer, where files land
 * under external storage, the failure paths, draft restore, and the files attached to a submission
 * received by TestSupport.server. NATIVE graphics mode lets BitmapFactory report the real decoded
 * sizes.
 */
package com.talrelor.consulting.v2.media

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.app.AlertDialog
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.activity.AudioRecordActivity
import com.talrelor.consulting.v2.activity.survey.SurveyQuestionsActivity
import com.talrelor.consulting.v2.items.SurveyForm
import com.talrelor.consulting.v2.view.form.AUDFormView
import com.talrelor.consulting.v2.view.form.IMGFormView
import com.talrelor.consulting.v2.view.form.VIDFormView
import valrerix.present.realtimenetworkchecker.NetworkChecker
import com.squareup.picasso.PicassoProvider
import net.alhazmy13.mediapicker.Video.VideoPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.sin

/** J13 audio, J14 video, J15 photo answers of survey 101 (seq 18..20), from their buttons to the submitted parts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaAnswersTest {
  @Before
  fun grantAndFeedMicrophone() {
    // FileProvider keeps each authority's roots in a static cache; every test has new storage folders
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // Media permissions are granted up front so the buttons go straight to their screens. The
    // video test denies the camera itself.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    // the microphone hears a 440 Hz tone in real time
    var t = 0L
    ShadowAudioRecord.setSourceProvider {
      object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, block: Boolean): Int {
          // 16-bit mono at 8000 samples per second is 16000 bytes per second, or 16 bytes per ms.
          // A 3200-byte read therefore sleeps 200 ms, which paces reads like a real microphone.
          Thread.sleep(size / 16L)
          for (i in 0 until size / 2) {
            // Sample t of a 440 Hz sine at an 8000 Hz sample rate, with peak amplitude 8000. This
            // stays well inside the signed 16-bit range.
            val v = (8000 * sin(2 * Math.PI * 440 * t++ / 8000)).toInt()
            // Each sample is written little-endian: the low byte first, then the high byte.
            audioData[offset + 2 * i] = v.toByte(); audioData[offset + 2 * i + 1] = (v shr 8).toByte()
          }
          // Reports only whole 2-byte samples; an odd trailing byte is not counted.
          return size - size % 2
        }
      }
    }
  }

  private fun path(a: SurveyQuestionsActivity, id: Int) = a.findViewById<EditText>(id).text.toString()

  /** Taps [button] of the form and returns the screen it starts for a result (the record of started screens is shared). */
  private fun tap(a: SurveyQuestionsActivity, button: Int): ShadowActivity.IntentForResult {
    // Drains intents started earlier so the one returned below comes from this tap.
    while (shadowOf(a).nextStartedActivityForResult != null) Unit
    a.findViewById<View>(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(a).nextStartedActivityForResult
  }

  private fun recordAudio(a: SurveyQuestionsActivity, timer: (String) -> Unit = {}) {
    val request = tap(a, R.id.btn_record_audio)
    val recorder = Robolectric.buildActivity(AudioRecordActivity::class.java, request.intent).setup().get()
    fun click(id: Int) = recorder.findViewById<View>(id).performClick()
    fun time() = recorder.findViewById<TextView>(R.id.timer).text.toString()
    // Sleeping in real time lets the recording thread start before virtual main-looper time is
    // advanced.
    click(R.id.recordButton)
    Thread.sleep(300)
    ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
    timer(time())
    click(R.id.pauseButton)
    // Five seconds pass while paused. The timer is expected to stay at 2 seconds, then reach 3
    // after one more recorded second.
    ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
    timer(time())
    click(R.id.startButton)
    Thread.sleep(300)
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
    timer(time())
    click(R.id.pauseButton)
    click(R.id.stopButton)
    assertTrue(recorder.isFinishing)
    // The recorder's result goes back under the original request intent, as the form expects for
    // its own request.
    shadowOf(a).receiveResult(request.intent, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)
  }

  @Test
  fun audioIsRecordedWithPausableTimerAndConvertedToMp3() {
    SurveyForm.load()
    val a = SurveyForm.open().get()
    val times = ArrayList<String>()
    recordAudio(a) { times.add(it) }
    // paused time is not counted
    assertEquals(listOf("00:00:02", "00:00:02", "00:00:03"), times)
    // MP3 conversion runs in the background, and the path field is filled only when it finishes,
    // hence the wait of up to 60000 ms.
    TestSupport.waitFor(60000) { path(a, R.id.edt_audio_path).isNotEmpty() }
    val mp3 = File(path(a, R.id.edt_audio_path))
    assertEquals("RetaConsulting/Audio", mp3.parentFile.relativeTo(Environment.getExternalStorageDirectory()).path)
    // The WAV beside the MP3 must be longer than 44 bytes, the size of a canonical PCM WAV header,
    // so it holds samples.
    assertTrue(mp3.name.endsWith(".mp3") && mp3.length() > 0 && File(mp3.path.replace(".mp3", ".wav")).length() > 44)
  }

  @Test
  fun audioWithoutRecordingShowsTheConversionFailure() {
    SurveyForm.load()
    val a = SurveyForm.open().get()
    val request = tap(a, R.id.btn_record_audio)
    // Reports success with no recording ever made, so the conversion has no WAV file to read.
    shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, request.intent)
    TestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null }
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File not found"))
    assertEquals("", path(a, R.id.edt_audio_path))
    assertFalse(SurveyForm.view<AUDFormView>(a).onValidateKecakView())
  }

  /** Leaving the recorder while it records stops the recording: the WAV file is finished. */
  @Test
  fun leavingTheRecorderFinishesTheFile() {
    SurveyForm.load()
    val request = tap(SurveyForm.open().get(), R.id.btn_record_audio)
    // The controller is kept so the test can drive pause, stop and destroy after the back press.
    val recorder = Robolectric.buildActivity(AudioRecordActivity::class.java, request.intent).setup()
    recorder.get().findViewById<View>(R.id.recordButton).performClick()
    Thread.sleep(300)
    recorder.get().onBackPressed()
    recorder.pause().stop().destroy()
    // The recorder writes to the path that the form passed in the FILE_PATH extra.
    val wav = File(request.intent.getStringExtra(AudioRecordActivity.FILE_PATH)!!)
    // A finished WAV file begins with the "RIFF" chunk id.
    assertEquals("RIFF", String(wav.readBytes().copyOf(4)))
  }

  /** The camera refused with a reason offered: the dialog's retry asks for the camera again. */
  @Test
  fun videoPermissionRetryAsksForTheCamera() {
    SurveyForm.load()
    val a = SurveyForm.open().get()
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
    // The camera is denied and a rationale is requested, so the form explains the refusal instead
    // of asking again at once.
    shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
    a.findViewById<View>(R.id.btn_take_video).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val request = shadowOf(a).lastRequestedPermission
    // Reports every requested permission as denied, which leads to the rationale dialog.
    a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
    shadowOf(Looper.getMainLooper()).idle()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // Clicking retry issues a new permission request, for the camera alone.
    assertNotSame(request, shadowOf(a).lastRequestedPermission)
    assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
  }

  private fun recordVideo(a: SurveyQuestionsActivity) {
    val request = tap(a, R.id.btn_take_video)
    assertEquals(53213, request.requestCode)
    val picker = Robolectric.buildActivity(VideoPickerActivity::class.java, request.intent).setup().get()
    // The picker starts the camera's video capture for a result as soon as it is set up.
    val camera = shadowOf(picker).nextStartedActivityForResult
    assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.action)
    // A 4096-byte clip, whose length is later compared with the file the form stores.
    val clip = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
    shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
    shadowOf(a).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun videoPathFromThePickerIsShown() {
    SurveyForm.load()
    val a = SurveyForm.open().get()
    recordVideo(a)
    val video = File(path(a, R.id.edt_video_path))
    assertEquals("RetaConsulting/Video", video.parentFile.relativeTo(Environment.getExternalStorageDirectory()).path)
    // The full 4096 bytes land under the app's Video folder, not just a reference to the temporary
    // clip.
    assertEquals(4096L, video.length())
  }

  /** The camera app writes a 2560x1920 photo to the picker's FileProvider Uri. */
  private fun takePhoto(a: SurveyQuestionsActivity) {
    val camera = tap(a, R.id.btn_take_image)
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
    // the FileProvider Uri names a file under the app's external files (res/xml/file_paths.xml)
    val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
    val file = File(a.getExternalFilesDir(null), output.path!!.removePrefix("/external_files/"))
    // A blank 2560x1920 JPEG stands in for what the camera writes.
    ImageIO.write(BufferedImage(2560, 1920, BufferedImage.TYPE_INT_RGB), "jpg", file)
    // The data intent is null because the camera writes to EXTRA_OUTPUT rather than returning a
    // Uri.
    shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null)
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun photoIsCompressedAndShownWithTheIllustration() {
    val illustration = File.createTempFile("house", ".png").apply { ImageIO.write(BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "png", this) }
    // Question 1018's illustration is pointed at a local 32x24 PNG, so the loaded image can be
    // recognised by its width.
    SurveyForm.load(mapOf(1018 to mapOf("url_image" to Uri.fromFile(illustration).toString())))
    // the platform creates the manifest's providers; Robolectric leaves that to the test
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.talrelor.consulting.v2.com.squareup.picasso")
    val a = SurveyForm.open().get()
    takePhoto(a)
    val shown = Uri.parse(path(a, R.id.edt_image_path))
    assertEquals("file", shown.scheme)
    val photo = File(shown.path!!)
    assertEquals("RetaConsulting/Images/Compressed", photo.parentFile.relativeTo(Environment.getExternalStorageDirectory()).path)
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(photo.path, bounds)
    // The 2560x1920 photo is expected at 640x480: a quarter of each side, with the 4:3 shape kept.
    assertEquals("640x480", "${bounds.outWidth}x${bounds.outHeight}")
    assertEquals(View.VISIBLE, a.findViewById<ImageView>(R.id.ilustration_image).visibility)
    val image = a.findViewById<ImageView>(R.id.ilustration_image_url)
    // Picasso hands finished images on in batches after a delay: let main-looper time pass while waiting
    TestSupport.waitFor { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); (image.drawable as? BitmapDrawable)?.bitmap?.width == 32 }
  }

  @Test
  fun draftKeepsOnlyFilesThatStillExist() {
    SurveyForm.load()
    // The controller, not just the activity, is passed to saveDraft.
    val screen = SurveyForm.open()
    recordVideo(screen.get())
    takePhoto(screen.get())
    val video = File(path(screen.get(), R.id.edt_video_path))
    SurveyForm.saveDraft(screen)
    // The video is deleted after the draft is saved, so reopening the draft has to notice that it
    // is missing.
    assertTrue(video.delete())
    val draft = SurveyForm.open(draft = true).get()
    // The missing file's path is dropped and the question fails validation, while the photo, still
    // on disk, is restored.
    assertEquals("", path(draft, R.id.edt_video_path))
    assertFalse(SurveyForm.view<VIDFormView>(draft).onValidateKecakView())
    assertTrue(File(Uri.parse(path(draft, R.id.edt_image_path)).path!!).isFile)
  }

  @Test
  fun submittedSurveyCarriesTheFiles() {
    // the other questions are hidden by the submit button's condition; the rank, always answered, shows the button
    SurveyForm.load(mapOf(1021 to mapOf("condition" to (1..17).joinToString(",")), 1017 to mapOf("condition" to "21")))
    val a = SurveyForm.open().get()
    recordVideo(a)
    takePhoto(a)
    recordAudio(a)
    TestSupport.waitFor(60000) { path(a, R.id.edt_audio_path).isNotEmpty() }
    // Feeds the screen a WIFI network state before submitting.
    a.onNetworkStateChanged(NetworkChecker.WIFI)
    // The server's earlier submissions are counted so the wait below notices only this one.
    val before = TestSupport.server.submissions().size
    a.findViewById<View>(R.id.btn_submit_survey).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog)
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    TestSupport.waitFor(60000) { TestSupport.server.submissions().size > before }
    val sent = TestSupport.server.submissions().last()
    // Exactly three parts are sent. The checks below tie 1020 to the video by its length and 1019
    // to the MP3.
    assertEquals(setOf("1018", "1019", "1020"), sent.files.keys)
    assertEquals(File(path(a, R.id.edt_video_path)).length(), sent.files["1020"]!!.toFile().length())
    assertTrue(sent.files["1019"]!!.toString().endsWith(".mp3"))
  }
}
