package com.pelvonia.synkron.model
