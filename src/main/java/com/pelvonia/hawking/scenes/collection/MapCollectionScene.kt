package com.pelvonia.hawking.scenes.collection
