// Stands in for the network library's renamed cache interface: the same entry store as
// app.cache.CacheStore, which CacheTask pairs with its handler.
package anet.channel.b;

public interface a_2 extends app.cache.CacheStore {
}
