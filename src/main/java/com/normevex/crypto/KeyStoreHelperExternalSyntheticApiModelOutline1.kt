/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.normevex.crypto

class KeyStoreHelperExternalSyntheticApiModelOutline1 {
}
