package com.pelvonia.hawking.util
