// Stands in for Play services' OnFailureListener (renamed tasks): the same as t4.e_2.
package tasks;

public interface FailureListener extends t4.e_2 {
}
