package di;

/**
 * Marks a class that makes one of the app component's objects through its static create().
 */
public interface Factory<T> {
}
