// Stands in for the OAID SDK's renamed result holder: the id a vendor service answered.
package oaid;

public final class Result {
    public final String value;

    public Result(String value) {
        this.value = value;
    }
}
