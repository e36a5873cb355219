// Stand-in for the wheel library, which no registry serves: what a wheel tells its listeners.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
