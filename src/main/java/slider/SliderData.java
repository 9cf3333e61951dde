package slider;

/**
 * Marks the plain data classes that the app turns into JSON and back (request bodies, replies,
 * shared payloads); it declares no members.
 */
public interface SliderData {
}
