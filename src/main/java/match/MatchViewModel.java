package match;

/** The model behind the knock-knock page's layout (R.layout.activity_match); the page keeps its state itself, so it holds none. */
public class MatchViewModel {
}
