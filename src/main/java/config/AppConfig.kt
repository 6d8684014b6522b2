/*
 * Holds one build-wide Config instance; all its flags are fixed at construction except payMethod,
 * which code can reassign at runtime.
 */
package config

/** The build's settings. */
object AppConfig {
    class Config(
        val showAgreement: Boolean = false,
        val hidePhoneLcn: Boolean = false,
        /** How the order dialog pays: this build's payment channel. */
        var payMethod: PayMethod = PayMethod.SCAN,
        /** Hides the login and account rows of the order dialog. */
        val hidePerson: Boolean = false
    )

    val config = Config()
}
