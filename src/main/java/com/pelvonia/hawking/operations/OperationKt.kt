package com.pelvonia.hawking.operations
