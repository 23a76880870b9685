/*
 * Keeps one shared text value for the whole app; the private constructor means instance, created
 * on first access, is the only way to reach it.
 */
package com.pa.modelreleaseapp

class LicenseManager private constructor() {

    var text = ""

    companion object {
        private var singleton: LicenseManager? = null

        // Lazily creates the shared instance on first access
        val instance: LicenseManager?
            get() {
                if (singleton == null) {
                    singleton = LicenseManager()
                }
                return singleton
            }
    }
}
