// Stand-in for the kankan WheelView library (kankan.wheel.widget), which no registry here serves:
// the base of the app's own wheel adapters.
package kankan.wheel.widget.adapters;

public abstract class AbstractWheelAdapter implements WheelViewAdapter {
}
