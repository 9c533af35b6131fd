/*
 * Acts as the app's entry screen: on first run it shows child-lock tips and opens onboarding,
 * otherwise it opens Home, passing along its own intent's data, action and extras. onCreate sets a
 * process-wide instance flag, disables the playback session, records the screen layout and starts
 * a background task that fetches and parses categories, falling back to local "en" categories.
 * onResume decides what happens next: hard exit, the EXIT message, skipping one relaunch after a
 * result, or initScreen. The companion flags are shared by every instance of this activity and are
 * reset in onDestroy.
 */
package com.dalnolor.kidsvideoplayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.dalnolor.kidsvideoplayer.onboarding.OnboardingActivity

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class LaunchActivitynew : Activity() {
    /**
     * Read from the "mode" extra in onCreate and onNewIntent; it becomes null when extras exist
     * but lack "mode", and onResume sets it to null after showing the exit message once.
     */
    private var launchMode: String? = "LAUNCH"
    /** Set when a result has just opened Home, so the following onResume does not open it again. */
    private var homeStartedFromResult = false
    /**
     * Log tag only; onCreate rebuilds it so each created instance logs with its own creation time.
     */
    private var instanceTag: String =
        "LaunchActivity" + System.currentTimeMillis()
    /**
     * Nullable because it is only assigned in onCreate, so calls on it use safe calls.
     */
    private var settings: PlaybackSession? = null
    private lateinit var utility: Utility

    /**
     * Chooses between the first-run path (tips plus onboarding) and going straight to Home, based
     * on the stored first-time setting.
     */
    private fun initScreen() {
        Utility.logDebug("init", instanceTag)
        val frmLayout = findViewById<View>(ResourceIds.loadingLayout) as LinearLayout
        val childLockLayout = findViewById<View>(ResourceIds.childLockLayout) as RelativeLayout

        // First run: the loading view is hidden behind the child-lock tips while onboarding runs,
        // and onActivityResult handles what it returns under request code 8819.
        if (Utility.isFirstTime(applicationContext)) {
            childLockLayout.visibility = View.VISIBLE
            val tvChildLockTips = findViewById<View>(ResourceIds.textViewChildLock) as TextView
            tvChildLockTips.setText(StringResources.firstTimeTips)
            frmLayout.visibility = View.INVISIBLE

            val intent = Intent(this, OnboardingActivity::class.java)
            // If onboarding is already in the task, the activities above it are cleared rather
            // than a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // request code for the onboarding screen
            startActivityForResult(intent, 8819)

        } else {
            frmLayout.visibility = View.VISIBLE
            childLockLayout.visibility = View.INVISIBLE
            Toast.makeText(
                applicationContext,
                StringResources.starting_kidsHome,
                Toast.LENGTH_SHORT
            ).show()
            showKidsHome()
        }
    }

    /**
     * Relays the data, action and extras of this activity's intent to Home; since onNewIntent does
     * not call setIntent, these stay the ones from the intent that created the activity.
     */
    private fun showKidsHome() {
        try {
            val home = Intent(applicationContext, Home::class.java)
            if (intent.data != null) {
                home.data = intent.data
            }
            if (intent.action != null) {
                home.action = intent.action
            }
            if (intent.extras != null) {
                val extras = intent.extras
                home.putExtras(extras!!)
            }
            // request code for the Home screen
            startActivityForResult(home, 998)

        } catch (e: Exception) {
            Utility.logException("showKidsHome", instanceTag, e)
        }
    }

    /**
     * Any non-null button clears the first-time setting, even one matching neither id; a view that
     * is not a Button fails the cast, and the exception is logged.
     */
    fun btnClickHandler(vw: View?) {
        try {
            val btn = vw as Button?
            if (btn != null) {
                Utility.setFirstTimeSetting(applicationContext, false)
                // The child-lock button also turns child lock on before opening Home; the
                // stand-alone button only opens Home.
                if (btn.id == ResourceIds.btnEnableChildLock) {
                    Utility.setChildLockSetting(applicationContext, true)
                    showKidsHome()
                    Utility.trackPage("/ChildLockEnabledMode", applicationContext)
                }
                if (btn.id == ResourceIds.btnStandAlone) {
                    showKidsHome()
                    Utility.trackPage("/StandAloneMode", applicationContext)
                }
            }
        } catch (e: Exception) {
            Utility.logException("btnClickHandler", instanceTag, e)
        }
    }

    /**
     * A RESULT_CANCELED result is ignored here, so the next onResume finds homeStartedFromResult
     * false and runs initScreen again.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Utility.logDebug("onActivityResult", instanceTag)
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 998) {
                // Home asked for the whole app to exit
                if (resultCode == Home.RESULT_EXIT) {
                    hardExit = true
                    Utility.logDebug(
                        "onActivityResult::hardExit",
                        instanceTag
                    )
                    finish()
                }
                // RESULT_OK from Home reopens Home; any other non-cancelled result closes this
                // activity together with the activities below it that share its affinity.
                if (resultCode == RESULT_OK) {
                    homeStartedFromResult = true
                    showKidsHome()
                } else {
                    finishAffinity()
                }
            } else if (requestCode == 8819) {
                // Onboarding finishing with RESULT_OK leads to Home; any other non-cancelled
                // result closes the app's activities in this task.
                if (resultCode == RESULT_OK) {
                    homeStartedFromResult = true
                    showKidsHome()
                } else {
                    finishAffinity()
                }
            }
        }
    }

    /**
     * Configuration changes delivered here are only logged; the layout is not reloaded.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Utility.logDebug("onConfigurationChanged", instanceTag)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instanceTag = "LaunchActivity" + System.currentTimeMillis()
        Utility.logDebug("onCreate", instanceTag)
        settings = PlaybackSession.getInstance(applicationContext)


        // The flag only changes the log message; a second instance still runs the rest of
        // onCreate.
        if (instanceExists) {
            Utility.logDebug(
                "onCreate:Instance already exist.",
                instanceTag
            )
        } else {
            Utility.logDebug("onCreate:First instance.", instanceTag)
            instanceExists = true
        }
        utility = Utility.getInstance()
        setContentView(LayoutIds.launch)
        try {
            // The result is discarded; an exception from the call is logged and creation
            // continues.
            Utility.isFirstTime(applicationContext)
        } catch (ex: Exception) {
            Utility.logException("onCreate::Eula/shortcut:", instanceTag, ex)
        }

        val extras = intent.extras
        launchMode = if (extras != null) extras.getString("mode") else "LAUNCH"

        // Playback is disabled and the screen-layout bits are stored before the category load
        // begins.
        settings?.setEnabled(false)
        val config = resources.configuration
        if (config != null) {
            settings?.setPosition(config.screenLayout)
        }
        PlaybackSession.setLoading(false)
        // The task keeps a reference to this activity until it finishes, but it uses only the
        // application context when storing categories.
        CategoryLoadTask(this).execute()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Both shared flags are cleared so that the next launch starts from a clean state.
        instanceExists = false
        Utility.logDebug("onDestory:Finishing", instanceTag)
        hardExit = false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        // Only launchMode is refreshed, so a new intent with mode "EXIT" takes effect on the
        // onResume that follows.
        launchMode = if (extras != null) extras.getString("mode") else "LAUNCH"
        Utility.logDebug("onNewIntent", instanceTag)
    }

    public override fun onPause() {
        Utility.logDebug("onPause", instanceTag)
        super.onPause()
        try {
            // The view may be missing from the layout, so the lookup is nullable and any exception
            // is swallowed.
            val tvExit = findViewById<View>(ResourceIds.textViewExit) as TextView?
            tvExit?.visibility = View.INVISIBLE
        } catch (e: Exception) {
        }
    }

    public override fun onResume() {
        Utility.logDebug("onResume", instanceTag)
        super.onResume()
        try {
            Utility.logDebug("onResume::hardExit: $hardExit", instanceTag)
            // hardExit was set when Home asked to exit; here it is cleared and this activity
            // finishes without showing anything.
            if (!hardExit) {
                val loadingLayout = findViewById<View>(ResourceIds.loadingLayout) as LinearLayout
                loadingLayout.visibility = View.VISIBLE
                // The comparison ignores case, so "exit" and "Exit" also show the exit message.
                if (launchMode != null && launchMode.equals("EXIT", ignoreCase = true)
                ) {
                    try {
                        val childLockLayout =
                            findViewById<View>(ResourceIds.childLockLayout) as RelativeLayout
                        // Cleared first so that the following resume goes on to initScreen instead
                        // of showing the exit message again.
                        launchMode = null
                        val tvExit = findViewById<View>(ResourceIds.textViewExit) as TextView
                        tvExit.visibility = View.VISIBLE
                        loadingLayout.visibility = View.INVISIBLE
                        childLockLayout.visibility = View.INVISIBLE
                    } catch (ex: Exception) {
                        Utility.logException(
                            "onResume::Exit:",
                            instanceTag,
                            ex
                        )
                    }
                } else if (homeStartedFromResult) {
                    // Skips exactly one initScreen call, because onActivityResult has already
                    // opened Home.
                    homeStartedFromResult = false
                } else {
                    initScreen()
                }
            } else {
                hardExit = false
                finish()
            }
        } catch (e: Exception) {
            Log.e(instanceTag, "onResume: " + e.localizedMessage)
        }
    }

    /**
     * doInBackground runs loadCategories on a worker thread, and onPostExecute hands the result to
     * applyCategories on the main thread.
     */
    private class CategoryLoadTask(private val context: Context) :
        AsyncTask<Void?, Void?, ArrayList<CategoryItem?>?>() {
        override fun doInBackground(vararg params: Void?): ArrayList<CategoryItem?>? {
            return loadCategories(*params)
        }

        override fun onPostExecute(result: ArrayList<CategoryItem?>?) {
            applyCategories(result)
        }

        /**
         * Sends a request to a fixed HTTPS endpoint and reads the body line by line; only a 200
         * response is parsed.
         */
        private fun loadCategories(vararg params: Void?): ArrayList<CategoryItem?>? {
            try {
                val url =
                    URL("https://accounts.google.com/o/oauth2/token")
                val urlConnection = url.openConnection() as HttpURLConnection
                val status = urlConnection.responseCode
                if (status == HttpURLConnection.HTTP_OK) {
                    val inputStream =
                        urlConnection.inputStream
                    if (inputStream != null) {
                        val bufferedReader =
                            BufferedReader(InputStreamReader(inputStream))
                        val stringBuffer = StringBuffer()
                        // trimIndent runs on the text after interpolation, so each line has its
                        // leading whitespace stripped and a newline appended: "  {" becomes "{\n".
                        // An empty body gives "null\n", which then fails JSON parsing.
                        stringBuffer.append(
                            """
                            ${bufferedReader.readLine()}
                            
                            """.trimIndent()
                        )
                        while (true) {
                            val appendString = bufferedReader.readLine()
                            // Cancellation stops reading early, and the partial text still goes on
                            // to parsing.
                            if (appendString == null || isCancelled) {
                                break
                            }
                            stringBuffer.append(
                                """
                                $appendString
                                
                                """.trimIndent()
                            )
                        }
                        bufferedReader.close()
                        inputStream.close()
                        val objOfJsonArray: JSONObject
                        val responseJson = stringBuffer.toString()
                        Utility.logDebug(
                            "responseJson: $responseJson",
                            TAG
                        )
                        try {
                            objOfJsonArray = JSONObject(responseJson)
                            // A JSON parse failure returns null, which applyCategories treats as a
                            // reason to load local categories.
                            return Utility.parseCategories(objOfJsonArray)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            return null
                        }
                    } else {
                        Utility.logDebug("CategoryListGetterTask stream is null", TAG)
                    }
                } else {
                    Utility.logDebug(
                        "CategoryListGetterTask status not success: $status",
                        TAG
                    )
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                Utility.logDebug("CategoryListGetterTask got exception", TAG)
            } catch (e: IOException) {
                e.printStackTrace()
                Utility.logDebug("CategoryListGetterTask got exception", TAG)
            }
            // Reached on a non-200 status, a null stream, or a URL or I/O error.
            return null
        }

        fun applyCategories(result: ArrayList<CategoryItem?>?) {
            super.onPostExecute(result)
            // A null or empty result falls back to the local "en" category list, so the session
            // gets categories even when the request fails.
            if (result != null && result.size > 0) {
                PlaybackSession.getInstance(context.applicationContext)
                    .setCategoryItems(result)
            } else {
                PlaybackSession.getInstance(context.applicationContext)
                    .setCategoryItems(Utility.loadCategories("en", context.applicationContext))
            }
        }

        companion object {
            private val TAG = CategoryLoadTask::class.java.simpleName
        }
    }

    companion object {
        /**
         * Static so that it outlives the finish call in onActivityResult; onResume consumes it,
         * and onDestroy clears it.
         */
        private var hardExit = false

        /**
         * Set by the first onCreate and cleared in onDestroy; it only affects logging.
         */
        private var instanceExists = false
    }
}
