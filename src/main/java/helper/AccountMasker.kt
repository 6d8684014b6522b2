/*
 * Masks account names for display; input shorter than seven characters keeps only its first
 * character, so "abcdef" becomes "a*****".
 */
package helper

/** Hides the middle of an account name or phone number: 13800138000 -> 138****8000. */
object AccountMasker {
    fun mask(account: String?): String {
        if (account.isNullOrEmpty()) return ""
        if (account.length < 7) return account.take(1) + "*".repeat(account.length - 1)
        return account.take(3) + "****" + account.takeLast(4)
    }
}
