// Stands in for Play services' OnFailureListener (renamed t4.e).
package t4;

public interface e_2 {
    void onFailure(Exception e);
}
