// The app's exit screen: DashboardActivity opens it when the user confirms "Do you want to exit?".
package com.melveno.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Started only to close the app: it shows nothing, since onCreate finishes it at once.
 */
class ExitActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Required before finishing; Android rejects an onCreate that skips super.
        super.onCreate(savedInstanceState)
        // Finishes this activity and every activity below it in the task, which ends the app.
        finishAffinity()
    }
}
