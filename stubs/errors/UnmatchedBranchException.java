// Stands in for Kotlin's when-without-match error: hands on to kotlin-stdlib.
package errors;

public class UnmatchedBranchException extends kotlin.NoWhenBranchMatchedException {
}
