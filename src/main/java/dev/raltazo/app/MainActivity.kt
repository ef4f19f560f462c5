/*
 * Android entry activity that lays content out edge to edge behind the system bars, then hands the
 * whole window to the LvwsApp composable tree.
 */
package dev.raltazo.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            LvwsApp()
        }
    }
}
