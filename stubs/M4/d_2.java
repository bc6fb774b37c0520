// Stands in for Tink's MonitoringClient (renamed M4.d).
package M4;

public interface d_2 {
}
