package cache;

/**
 * Application-wide registry the application object holds; no caller reads from it yet.
 */
public class Registry {
}
