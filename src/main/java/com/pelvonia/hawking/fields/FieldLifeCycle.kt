package com.pelvonia.hawking.fields

import android.content.Intent
import android.os.Bundle

// lifecycle handling interface compatible with the fragments
// this is not meant to be a lifecycle owner and only provide a basic callback
interface FieldLifeCycle
{
    // Every callback defaults to a no-op, so implementers override only what they need.
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}

    fun onLowMemory() {}

    fun onNewIntent(intent: Intent) {}
}
