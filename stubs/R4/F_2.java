// Stands in for Tink's AesSivKey proto class (renamed R4.F): the key class of the AES-SIV key manager.
package R4;

public final class F_2 {
    private F_2() {
    }
}
