package com.pelvonia.synkron.util

import android.os.Handler
import android.os.Looper

// Executes on main thread
class MainThreadExecutor : HandlerExecutor(Handler(Looper.getMainLooper()))
