/*
 * Turns touch gestures on the current target activity into recorded user steps. Both detectors are
 * built on the application context, and their inner-class listeners call recordGesture on this
 * instance with a gesture type and screen coordinates. recordGesture finds the deepest view under
 * the point in the activity's decor view. A fling is re-labelled as a scroll or swipe on the
 * nearest scrollable or swipeable container, or dropped if there is none. It then reads a short
 * text and the resource name, and, depending on two feature states, adds a UserStep to
 * StepRecorder, a visual step, both or neither.
 */
package com.instabug.library.e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsSeekBar;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.instabug.library.Feature;
import com.instabug.library.FeatureManager;
import com.instabug.library.Instabug;
import com.instabug.library.model.UserStep;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.tracking.StepRecorder;
import com.instabug.library.util.InstabugDateFormatter;
import com.instabug.library.util.StringUtility;
import com.instabug.library.visualusersteps.VisualUserSteps;

public final class GestureTracker {

    /**
     * The static-field-leak lint warning is silenced for the shared instance; the detectors it
     * holds are bound to the application context rather than to an activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static GestureTracker instance;
    public final GestureDetector tapDetector;
    public final ScaleGestureDetector pinchDetector;

    public GestureTracker() {
        tapDetector = new GestureDetector(Instabug.getApplicationContext(), new TapListener());
        pinchDetector = new ScaleGestureDetector(Instabug.getApplicationContext(), new PinchListener());
    }

    /**
     * Expects raw screen coordinates, the space findTouchedView compares against. It returns
     * without recording anything when there is no target activity or no view lies under the point.
     */
    @VisibleForTesting
    final void recordGesture(UserStep.GestureType gestureType, float x, float y) {
        final Activity activity = InstabugInternalTrackingDelegate.getInstance().getTargetActivity();
        if (activity == null) {
            return;
        }
        final View rootView = activity.getWindow().getDecorView();
        // The float coordinates are truncated toward zero, so 120.9 becomes 120.
        View view = findTouchedView(rootView, (int) x, (int) y);
        if (view == null) {
            return;
        }

        String textContent = null;
        // handle scroll inside a UI scrollable
        boolean fling = gestureType == UserStep.GestureType.FLING;
        // Only FLING is remapped. The touched view is tried first, then each ancestor in turn, and
        // the first scrollable or swipeable match becomes the recorded view.
        if (fling) {
            ScrollTarget scrollTarget = null;
            // the fling was on a scrollable UI (or scrollable UI children)
            if (isScrollable(view)) {
                scrollTarget = ScrollTarget.ofScrollable(view);
            } else if (isSwipeable(view)) {
                scrollTarget = ScrollTarget.ofSwipeable(view);
            } else {

                // try to find scrollable parent
                ViewParent viewParent = view.getParent();
                // The walk ends at the first parent that is not a ViewGroup, which is the top of
                // the window's view hierarchy.
                while (viewParent != null && viewParent instanceof ViewGroup) {
                    ViewGroup parentViewGroup = (ViewGroup) viewParent;
                    if (isScrollable(parentViewGroup)) {
                        scrollTarget = ScrollTarget.ofScrollable(parentViewGroup);
                        break;
                    } else if (isSwipeable(parentViewGroup)) {
                        scrollTarget = ScrollTarget.ofSwipeable(parentViewGroup);
                        break;
                    } else {
                        viewParent = viewParent.getParent();
                    }
                }
            }
            // A fling with no scrollable or swipeable view on the whole ancestor path is not
            // recorded at all.
            if (scrollTarget == null) {
                return;
            }
            // From here the container stands in for the touched child. A fling on a TextView row
            // inside a ListView is recorded as SCROLL on the ListView, so the text and resource
            // name describe the list.
            view = scrollTarget.view;
            if (scrollTarget.type == ScrollTarget.TargetType.SCROLLABLE) {
                gestureType = UserStep.GestureType.SCROLL;
            } else if (scrollTarget.type == ScrollTarget.TargetType.SWIPEABLE) {
                gestureType = UserStep.GestureType.SWIPE;
            }
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Only plain String text is kept; any other CharSequence, such as styled text, leaves
            // textContent null.
            if (textView.getText() instanceof String) {
                textContent = (String) textView.getText();
                final String trimmedTextContent = StringUtility.trimString(textContent, 15);
                // The "..." marker is added only when trimString actually shortened the text; text
                // it returns unchanged is kept whole.
                if (trimmedTextContent.length() < textContent.length()) {
                    textContent = trimmedTextContent + "...";
                }
            }
        }

        if (view != null) {
            // A view without an id (-1) gets a null resource name.
            String resourceName = getResourceName(activity, view.getId());

            // The two feature checks are independent, so one gesture can produce a text step, a
            // visual step, both or neither.
            final boolean isTrackSteps = FeatureManager.getInstance().getState(Feature.TRACK_USER_STEPS) == Feature.State.ENABLED;
            if (isTrackSteps) {
                String viewType = view.getClass().getName();
                String activityName = activity.getClass().getName();
                String description = createUserStepDescription(viewType, activityName, textContent, resourceName, gestureType);
                StepRecorder stepRecorder = StepRecorder.getInstance();
                UserStep userStep = new UserStep();
                userStep.type = gestureType;
                userStep.message = description;
                userStep.timeStamp = InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds();
                userStep.viewType = viewType;
                userStep.viewText = textContent;
                userStep.activityName = activityName;
                // Each new step is added to the recorder's steps list straight after
                // prepareForNewStep.
                stepRecorder.prepareForNewStep();
                stepRecorder.steps.add(userStep);
            }

            final boolean isTrackVisualSteps = FeatureManager.getInstance().getState(Feature.REPRO_STEPS) == Feature.State.ENABLED;
            if (isTrackVisualSteps) {
                String title;
                // The visual title prefers the text, then the resource name, then the view's class
                // name. A pinch always uses the activity's simple name instead, since it is not
                // about a single view.
                if (textContent != null && !textContent.isEmpty()) {
                    title = textContent;
                } else {
                    title = resourceName != null ? resourceName : view.getClass().getName();
                }
                if (gestureType == UserStep.GestureType.PINCH) {
                    title = activity.getClass().getSimpleName();
                }
                VisualUserSteps.getInstance().record(gestureType, activity.getClass().getSimpleName(), title);
            }
        }
    }

    /**
     * For TAP on a TextView with text "Login" in MainActivity, this builds: Tap in "Login" of type
     * "android.widget.TextView" in "MainActivity" (with full class names). A gesture type the
     * outer switch does not list yields an empty string.
     */
    private static String createUserStepDescription(String viewType, String activityName,
                                                    String viewText, String resourceName,
                                                    UserStep.GestureType gestureType) {
        StringBuilder builder = new StringBuilder();

        switch (gestureType) {
            case TAP:
            case DOUBLE_TAP:
            case LONG_PRESS:
            case SCROLL:
            case SWIPE:
                String title = "";
                switch (gestureType) {
                    case TAP:
                        title = "Tap";
                        break;
                    case DOUBLE_TAP:
                        title = "Double tap";
                        break;
                    case LONG_PRESS:
                        title = "Long press";
                        break;
                    case SCROLL:
                        title = "Scroll";
                        break;
                    case SWIPE:
                        title = "Swipe";
                        break;
                    case PINCH:
                        title = "Pinch";
                        break;
                }
                // The view is named by its text if non-empty, else by its resource name, else by
                // its type alone.
                builder.append(title).append(" in ");

                // if the view is a textview and has a content
                if (viewText != null && !viewText.isEmpty()) {
                    builder.append("\"").append(viewText).append("\"")
                            .append(" of type ")
                            .append("\"").append(viewType).append("\"");

                    // if no text content, display resource name instead (if exist)
                } else if (resourceName != null) {
                    builder.append("\"").append(resourceName).append("\"")
                            .append(" of type ")
                            .append("\"").append(viewType).append("\"");

                    // last resort, only view type
                } else {
                    builder.append("\"").append(viewType).append("\"");
                }
                builder
                        .append(" in ")
                        .append("\"").append(activityName).append("\"");

                break;
            // Unlike the view gestures, the activity name here is not wrapped in quotes.
            case SHAKE:
                builder.append("The user shook the phone in ").append(activityName);
                break;
            case PINCH:
                builder.append("Pinch in ").append(activityName);
                break;
        }
        return builder.toString();

    }


    /**
     * Holds the container that stands in for the touched view after a fling and whether it scrolls
     * or swipes. It is created only through the two factory methods.
     */
    static final class ScrollTarget {

        enum TargetType {
            SCROLLABLE, SWIPEABLE
        }

        View view;
        TargetType type;

        private ScrollTarget(TargetType type, View view) {
            this.view = view;
            this.type = type;
        }

        static ScrollTarget ofScrollable(View view) {
            return new ScrollTarget(TargetType.SCROLLABLE, view);
        }

        static ScrollTarget ofSwipeable(View view) {
            return new ScrollTarget(TargetType.SWIPEABLE, view);
        }
    }

    /**
     * check if a view is a scrollable (has scrolling capabilities)
     *
     * @param view target view
     * @return {@code true}: is scrollable <br> {@code false}: otherwise
     */
    private static boolean isScrollable(View view) {
        // RecyclerView and TabLayout are matched by exact class name, so their subclasses are not
        // counted. Subclasses of the other listed types are counted, because instanceof is used.
        return (view instanceof ScrollView ||
                view instanceof HorizontalScrollView ||
                view instanceof GridView ||
                view instanceof ListView ||
                view instanceof WebView ||
                view instanceof NestedScrollView ||
                view.getClass().getName().equals("androidx.recyclerview.widget.RecyclerView") ||
                view.getClass().getName().equals("com.google.android.material.tabs.TabLayout")
        );
    }

    /**
     * check if a view is swipeable (swipe left/right to navigate changes the view UI)
     *
     * @param view target view
     * @return {@code true}: is swipeable <br> {@code false}: otherwise
     */
    private static boolean isSwipeable(View view) {
        // These views change state or page on a sideways drag, so a fling on them is recorded as
        // SWIPE rather than SCROLL.
        return view instanceof SwitchCompat || view instanceof AbsSeekBar || view instanceof ViewPager;
    }

    /**
     * Returns the deepest view whose screen bounds contain the point, or null if the point lies
     * outside this view. Edges count as inside. Children are tried in index order and the first
     * hit wins, so with overlapping siblings the lower index is chosen, not the one drawn on top.
     * A group that contains the point but none of whose children do is returned itself.
     */
    private View findTouchedView(View view, int x, int y) {
        // getLocationOnScreen fills loc with the view's left and top in screen pixels.
        final int[] loc = new int[2];
        // Get the location of this view
        // on the screen
        view.getLocationOnScreen(loc);
        // Compares the point with this view's position on the screen, the space of the raw event
        // coordinates that callers pass.
        if (y < loc[1] || x < loc[0] || y > loc[1] + view.getHeight() ||
                x > loc[0] + view.getWidth()) {
            return null;
        }
        //Is a view group check if its children
        //is touched
        View iv = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // A child that is a group is searched recursively. A null result keeps the
                // previous value of iv, which is still null at that point because the loop stops
                // at the first hit.
                if (((ViewGroup) view).getChildAt(i) instanceof ViewGroup) {
                    View childView = findTouchedView(((ViewGroup) view).getChildAt(i), x, y);
                    if (childView == null) {
                        childView = iv;
                    }
                    iv = childView;
                } else {
                    final View tv = findTouchedView(((ViewGroup) view).getChildAt(i), x, y);
                    if (tv != null) {
                        iv = tv;
                    }
                }
                if (iv != null) {
                    break;
                }
            }
            if (iv != null) {
                view = iv;
            }
        }
        return view;
    }

    /**
     * The id -1 marks a view with no id. An id with no resource entry, such as one generated at
     * runtime, throws NotFoundException and yields null.
     */
    private static String getResourceName(Context context, int id) {
        if (id == -1) return null;
        try {
            if (context != null && context.getResources() != null) {
                return context.getResources().getResourceEntryName(id);
            }
            return null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Records one PINCH when a scale gesture starts, not on each scale update. Returning true lets
     * the detector keep tracking the gesture, and it reports the focus point between the fingers
     * as the location.
     */
    final class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            recordGesture(UserStep.GestureType.PINCH, detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    final class TapListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Holds the most recent down event, so onFling has a start point when the detector passes
         * a null start event.
         */
        private MotionEvent lastDownEvent;

        @Override
        public boolean onDown(MotionEvent event) {
            lastDownEvent = event;
            return super.onDown(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (event != null) {
                // Raw coordinates are used because findTouchedView compares against screen
                // positions. Returning false reports the event as not consumed.
                recordGesture(UserStep.GestureType.TAP, (int) event.getRawX(), (int) event.getRawY());
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (event != null) {
                recordGesture(UserStep.GestureType.DOUBLE_TAP, (int) event.getRawX(), (int) event.getRawY());
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (event != null) {
                // A long press is recorded at the point where the finger stayed down.
                recordGesture(UserStep.GestureType.LONG_PRESS, (int) event.getRawX(), (int) event.getRawY());
            }
        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            if (startEvent == null) {
                startEvent = lastDownEvent;
            }
            if (startEvent != null) {
                // The fling is located at its start point, so the view where the finger first
                // touched is looked up, not the one where it lifted.
                recordGesture(UserStep.GestureType.FLING, (int) startEvent.getRawX(), (int) startEvent.getRawY());
            }
            return false;
        }
    }

}
