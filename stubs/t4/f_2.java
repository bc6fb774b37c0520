// Stands in for Play services' OnSuccessListener (renamed t4.f).
package t4;

public interface f_2 {
    void onSuccess(Object result);
}
