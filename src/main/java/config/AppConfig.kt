package config

/** The build's settings. */
object AppConfig {
    class Config(val showAgreement: Boolean = false, val hidePhoneLcn: Boolean = false, val hidePerson: Boolean = false)

    val config = Config()
}
