package com.pelvonia.hawking.views

/**
 * Loading button status:
 * 1. Pending. Wait for submit action.
 * 2. Loading.  Loading current operation. Can be cancelled or completed (switched to pending)
 * 3. Error.    Error status.
 */
