package app.di

/**
 * The server addresses come from system properties, so a run or a test points them at servers on
 * this machine.
 */
object ConfigKey {
    fun applicationName(): String = "org.fenvinia.acid"

    /**
     * When the property is unset, the server is taken to run on this machine.
     */
    fun baseTimeKeyServerUrl(): String =
        System.getProperty("acid.timekey.server", "http://127.0.0.1:8090/")

    fun basePermanentKeyServerUrl(): String =
        System.getProperty("acid.key.server", "http://127.0.0.1:8089/")
}
