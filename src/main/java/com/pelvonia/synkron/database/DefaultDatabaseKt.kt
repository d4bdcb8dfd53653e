package com.pelvonia.synkron.database
