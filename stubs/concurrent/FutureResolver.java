// Stands in for the futures library's resolver: attaches the completer, answers a debug tag.
package concurrent;

public interface FutureResolver {
    Object attachCompleter(FutureCompleter completer) throws Exception;
}
