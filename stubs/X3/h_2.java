// Stands in for Tink's MonitoringClient.Logger (renamed X3.h): a primitive's monitoring logger.
package X3;

public interface h_2 {
}
