package com.pelvonia.hawking.model
