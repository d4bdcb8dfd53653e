package com.pelvonia.synkron.util.crashlytics

/**
 * Singleton log reporter.
 *
 * Usage:
 *   ApplicationLogger.initialize { message -> Timber.e(message) }
 *   ApplicationLogger.instance().log("error")
 */
interface ApplicationLogger {

	/** Logs a message to the instance. */
	fun log(message: String)

	companion object {
		// Calling instance() before initialize() throws UninitializedPropertyAccessException, and
		// a second initialize() replaces the earlier logger.
		private lateinit var instance:ApplicationLogger

		fun initialize(logMethod:(String)->Unit) {
			instance = object: ApplicationLogger {
				override fun log(message:String) {
					logMethod(message)
				}
			}
		}

		fun instance(): ApplicationLogger = instance
	}
}
